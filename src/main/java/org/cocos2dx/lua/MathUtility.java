package org.cocos2dx.lua;

public class MathUtility {

    /**
     * Text that is not an integer, the empty string included, gives 0.
     */
    public static int parseInt(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
