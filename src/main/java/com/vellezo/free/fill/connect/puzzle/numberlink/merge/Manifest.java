/*
 * Exposes one fully qualified permission name as a compile-time String constant.
 */
package com.vellezo.free.fill.connect.puzzle.numberlink.merge;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.vellezo.free.fill.connect.puzzle.numberlink.merge.permission.C2D_MESSAGE";
    }
}
