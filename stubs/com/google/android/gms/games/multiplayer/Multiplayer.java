/*
 * Plain stand-in for Google Play Games services' multiplayer keys, which are not served here: the
 * key of an invitation in a connection hint.
 */
package com.google.android.gms.games.multiplayer;

public interface Multiplayer {
    String EXTRA_INVITATION = "invitation";
}
