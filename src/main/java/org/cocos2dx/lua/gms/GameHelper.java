/*
 * Manages game-services sign-in around one GoogleApiClient. setup builds the client and must come
 * before every other call, since they all use it. onStart connects and onStop disconnects, and the
 * client answers through onConnected or onConnectionFailed. A failed connection started by
 * beginUserInitiatedSignIn may open a resolution screen, and the activity must pass that screen's
 * outcome back through onActivityResult so the helper can reconnect or record the failure. The
 * listener hears of each success, and of each failure along with the reason kept for
 * getSignInError.
 */
package org.cocos2dx.lua.gms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;

/**
 * Signs the player in to the game services: builds the API client for the clients asked for,
 * connects it while the activity is started and when the user asks, and tells one listener how
 * each sign-in ended.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    /**
     * A bit flag: setup adds the games API when the clients value given to the constructor has
     * this bit set.
     */
    public static final int CLIENT_GAMES = 1;

    // Request code of the screen that resolves a failed sign-in
    private static final int RC_RESOLVE = 9001;
    private static final String TAG = "GameHelper";

    public interface GameHelperListener
    {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    /**
     * The connection's error code, and the result code of the resolution screen the user left
     * (Activity.RESULT_OK when no such screen ended it).
     */
    public static class SignInFailureReason
    {
        private final int mServiceErrorCode;
        private final int mActivityResultCode;

        SignInFailureReason(int serviceErrorCode, int activityResultCode)
        {
            mServiceErrorCode = serviceErrorCode;
            mActivityResultCode = activityResultCode;
        }

        public int getServiceErrorCode()
        {
            return mServiceErrorCode;
        }

        public int getActivityResultCode()
        {
            return mActivityResultCode;
        }

        @Override
        public String toString()
        {
            return "SignInFailureReason(" + mServiceErrorCode + ", " + mActivityResultCode + ")";
        }
    }

    private final int mClients;
    private Activity mActivity;
    private GoogleApiClient mClient;
    private GameHelperListener mListener;
    private boolean mDebugLog;
    /**
     * Set by beginUserInitiatedSignIn and cleared when a sign-in ends either way, so only that one
     * attempt may show a resolution screen.
     */
    private boolean mUserInitiated;
    /**
     * The last connection error, kept so that a failure reported later by the resolution screen
     * still carries it.
     */
    private int mErrorCode;
    private SignInFailureReason mError;
    private String mInvitationId;

    public GameHelper(Activity activity, int clients)
    {
        mActivity = activity;
        mClients = clients;
    }

    public void setup(GameHelperListener listener)
    {
        mListener = listener;
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
        // For example, clients 1 gives 1 & 1 = 1, so the games API is added; clients 0 builds a
        // client with no API.
        if ((mClients & CLIENT_GAMES) != 0) {
            builder.addApi(Games.API);
        }
        mClient = builder.build();
    }

    public GoogleApiClient getApiClient()
    {
        return mClient;
    }

    public void onStart(Activity activity)
    {
        mActivity = activity;
        mClient.connect();
    }

    public void onStop()
    {
        mClient.disconnect();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != RC_RESOLVE) {
            return;
        }
        // The user resolved the problem on the screen, so a new connection is tried. Any other
        // result, such as RESULT_CANCELED (0), becomes the failure reason's activity result code.
        if (resultCode == Activity.RESULT_OK) {
            mClient.connect();
        }
        else {
            signInFailed(resultCode);
        }
    }

    public boolean isSignedIn()
    {
        return mClient.isConnected();
    }

    public void beginUserInitiatedSignIn()
    {
        mUserInitiated = true;
        // Connecting with the flag set lets onConnectionFailed start a resolution screen if the
        // failure has one.
        mClient.connect();
    }

    public void signOut()
    {
        mClient.disconnect();
    }

    public Dialog makeSimpleDialog(String message)
    {
        return makeSimpleDialog(null, message);
    }

    public Dialog makeSimpleDialog(String title, String message)
    {
        return new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).create();
    }

    public void enableDebugLog(boolean enabled)
    {
        mDebugLog = enabled;
    }

    /**
     * The id of the invitation the player accepted to start the game, or null.
     */
    public String getInvitationId()
    {
        return mInvitationId;
    }

    public void reconnectClient()
    {
        mClient.disconnect();
        mClient.connect();
    }

    public boolean hasSignInError()
    {
        return mError != null;
    }

    public SignInFailureReason getSignInError()
    {
        return mError;
    }

    @Override
    public void onConnected(Bundle connectionHint)
    {
        Invitation invitation = null;
        if (connectionHint != null) {
            invitation = connectionHint.getParcelable(Multiplayer.EXTRA_INVITATION);
        }
        // With no hint, or no invitation in it, the id is reset to null, so a later sign-in
        // doesn't report an old invitation.
        mInvitationId = invitation == null ? null : invitation.getInvitationId();
        // A success clears the user flag and any earlier failure, so hasSignInError turns false.
        mUserInitiated = false;
        mError = null;
        debugLog("signed in");
        mListener.onSignInSucceeded();
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        // The client reconnects by itself, and onConnected follows.
        debugLog("connection suspended: " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        mErrorCode = result.getErrorCode();
        // Only a sign-in the user asked for may show a screen to resolve the failure.
        if (mUserInitiated && result.hasResolution()) {
            try {
                // The return leaves the outcome to the screen's result, which comes back through
                // onActivityResult with RC_RESOLVE.
                result.startResolutionForResult(mActivity, RC_RESOLVE);
                return;
            } catch (IntentSender.SendIntentException e) {
                debugLog("resolution not started: " + e);
            }
        }
        // RESULT_OK here marks a failure that no resolution screen ended, whether no screen was
        // shown or it couldn't start.
        signInFailed(Activity.RESULT_OK);
    }

    private void signInFailed(int activityResultCode)
    {
        // Cleared so that a later automatic connect from onStart can't open a resolution screen.
        mUserInitiated = false;
        mError = new SignInFailureReason(mErrorCode, activityResultCode);
        debugLog("sign-in failed: " + mError);
        mListener.onSignInFailed();
    }

    private void debugLog(String message)
    {
        if (mDebugLog) {
            Log.d(TAG, message);
        }
    }
}
