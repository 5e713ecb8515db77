/*
 * Plain stand-in for a Google Play Games services multiplayer invitation, which is not served here.
 */
package com.google.android.gms.games.multiplayer;

import android.os.Parcelable;

public interface Invitation extends Parcelable {
    String getInvitationId();
}
