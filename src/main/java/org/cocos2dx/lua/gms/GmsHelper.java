/*
 * Exposes Google Play Games leaderboards, achievements and sign-in as static calls backed by one
 * GmsHelper instance that wraps a GameHelper. initGms must run first. After that, the query and
 * navigation methods return quietly when there is no instance or helper, and act only when the API
 * client is connected. When not connected, gotoRank and gotoAchievement store their activity and
 * target in static fields and start sign-in, and onSignInSucceeded replays that stored request.
 * getScore answers asynchronously by passing a JSON string to pluginHelper.callbackToLua.
 */
package org.cocos2dx.lua.gms;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.cocos2dx.lua.pluginHelper;

public class GmsHelper implements GameHelper.GameHelperListener
{
	public static final int CLIENT_GAMES 	= 1;
	
	private static final String	TAG					= "GmsHelper";
	/**
	 * Replaced on every initGms call, and every static method reaches the GameHelper through it.
	 */
	private	static GmsHelper	instance			= null;
	protected GameHelper 		mHelper				= null;
	/**
	 * Passed to the GameHelper constructor when the helper is first built.
	 */
	protected int 				mRequestedClients 	= CLIENT_GAMES;
	/**
	 * Applied when the helper is created, and later through enableDebugLog.
	 */
	protected boolean 			mDebugLog			= true;
    // Request to replay once sign-in succeeds
    private static boolean      needShowAchievement;
    /**
     * Activity kept between a deferred navigation request and sign-in success, cleared once it is
     * replayed or when a new request starts.
     */
    private static Activity     mActivity;
    /**
     * A null value means no rank request is pending, which differs from an empty string meaning
     * all leaderboards.
     */
    private static String       mIdentify;

    private GmsHelper()
    {}

    /**
     * A fresh instance always has a null mHelper, so the helper is built with this activity, and
     * setup registers the instance as the listener that receives onSignInSucceeded.
     */
    static public void initGms(Activity $activity)
    {
        instance = new GmsHelper();
        if (instance.mHelper == null) {
            instance.getGameHelper($activity);
        }
        instance.mHelper.setup(instance);
    }

    /**
     * When the client is disconnected the score is dropped, not queued.
     */
    public static void updateScore(int iScore, String leaderboardID)
    {
        if (instance == null || instance.mHelper == null) {
            return;
        }

        // The null activity is never used, because mHelper is already non-null after the check
        // above.
        if (instance.getGameHelper(null).getApiClient().isConnected()) {
            Games.Leaderboards.submitScore(instance.getGameHelper(null).getApiClient(), leaderboardID, iScore);
        }
    }

    public static void updateArchive(String achievementID)
    {
        if (instance == null || instance.mHelper == null) {
            return;
        }

        if (instance.getGameHelper(null).getApiClient().isConnected()) {
            Games.Achievements.unlock(instance.getGameHelper(null).getApiClient(), achievementID);
        }

    }

    /**
     * Clearing every pending field first means only the latest request is replayed; a later
     * gotoAchievement likewise cancels a pending rank request.
     */
    public static void gotoRank(Activity $activity, String identify)
    {
        mActivity = null;
        mIdentify = null;
        needShowAchievement = false;

        if (instance == null || instance.mHelper == null) {
            return;
        }

        if (instance.getGameHelper(null).getApiClient().isConnected()) {
            // An empty identifier opens the list of all leaderboards, and any other value opens
            // that single leaderboard.
            if (identify.equals("")) {
                $activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(instance.getGameHelper(null).getApiClient()), 1);
            }
            else {
                $activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(instance.getGameHelper(null).getApiClient(), identify), 1);
            }
        }
        else {
            // Stored for gotoRankAfterSign, which runs once sign-in succeeds.
            mActivity = $activity;
            mIdentify = identify;
            instance.beginUserInitiatedSignIn();
        }
    }

    public static void gotoAchievement(Activity $activity)
    {
        mActivity = null;
        mIdentify = null;
        needShowAchievement = false;

        if (instance == null || instance.mHelper == null) {
            return;
        }

        if (instance.getGameHelper(null).getApiClient().isConnected()) {
            $activity.startActivityForResult(Games.Achievements.getAchievementsIntent(instance.getGameHelper(null).getApiClient()), 1);
        }
        else {
            mActivity = $activity;
            needShowAchievement = true;
            instance.beginUserInitiatedSignIn();
        }
    }

    /**
     * Returns the part before the last '@' of the first Google account on the device, or an empty
     * string when disconnected or when no such account exists.
     */
    public static String getUserName()
    {
        if (instance == null || instance.mHelper == null) {
            return "";
        }

        if (!instance.getGameHelper(null).getApiClient().isConnected()) {
            return "";
        }

        Account[] accounts = AccountManager.get(pluginHelper.getActivity()).getAccountsByType("com.google");
        Account account = null;
        if (accounts.length > 0) {
            account = accounts[0];
        }

        if (account != null) {
            String name = account.name;
            return name.substring(0, name.lastIndexOf("@"));
        }

        return "";
    }

    public static void gameSignIn()
    {
        if (instance == null || instance.mHelper == null) {
            return;
        }

        if (!instance.getGameHelper(null).getApiClient().isConnected()) {
            instance.beginUserInitiatedSignIn();
        }
    }

    public static void getScore(final String identify)
    {
        if (instance == null || instance.mHelper == null) {
            return;
        }

        if (instance.getGameHelper(null).getApiClient().isConnected()) {
            Games.Leaderboards.loadCurrentPlayerLeaderboardScore(instance.getGameHelper(null).getApiClient(), identify, 2, 0)
                    .setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                        @Override
                        public void onResult(Leaderboards.LoadPlayerScoreResult result) {
                            // A missing score entry is reported as 0, so the JSON sent might be
                            // {"leaderboardID": "id", "score": "0"}, with the score quoted as a
                            // string.
                            long iValue = result.getScore() == null ? 0 : result.getScore().getRawScore();
                            String jp = String.format("{\"leaderboardID\": \"%s\", \"score\": \"%d\"}", identify, iValue);
                            pluginHelper.callbackToLua("getScore", jp);
                        }
                    });
        }
    }

    /**
     * Requires both mActivity and mIdentify, so a pending achievement request, which leaves
     * mIdentify null, is skipped here.
     */
    private static void gotoRankAfterSign()
    {
        if (instance == null || instance.mHelper == null || mActivity == null || mIdentify == null) {
            return;
        }

        if (instance.getGameHelper(null).getApiClient().isConnected()) {
            // gotoRank clears the pending fields itself and then opens the leaderboard, because
            // the client is now connected.
            gotoRank(mActivity, mIdentify);
            mActivity = null;
            mIdentify = null;
        }
    }

    private static void gotoAchievementAfterSign()
    {
        // Runs only when the needShowAchievement flag set by gotoAchievement is still true.
        if (instance == null || instance.mHelper == null || mActivity == null || !needShowAchievement) {
            return;
        }

        if (instance.getGameHelper(null).getApiClient().isConnected()) {
            mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(instance.getGameHelper(null).getApiClient()), 1);
            mActivity = null;
            needShowAchievement = false;
        }
    }

	/**
	 * The activity is used only on the first call, when the helper is created, and later callers
	 * pass null.
	 */
	public GameHelper getGameHelper(Activity $activity)
    {
		if (mHelper == null) {
			mHelper = new GameHelper($activity, mRequestedClients);
			mHelper.enableDebugLog(mDebugLog);
		}
		
		return mHelper;
	}
	
	/**
	 * These lifecycle forwarders, unlike the static queries, assume initGms has already run.
	 */
	public static void onStart(Activity $activity)
    {
		instance.mHelper.onStart($activity);
	}
	
	public static void onStop()
    {
		instance.mHelper.onStop();
	}
	
	public static void onActivityResult(int $requestCode, int $resultCode, Intent $data)
    {
		instance.mHelper.onActivityResult($requestCode, $resultCode, $data);
	}
	
	protected GoogleApiClient getApiClient()
    {
		return mHelper.getApiClient();
	}

	protected boolean isSignedIn()
    {
		return mHelper.isSignedIn();
	}

	protected void beginUserInitiatedSignIn()
    {
		mHelper.beginUserInitiatedSignIn();
	}

	protected void signOut()
    {
		mHelper.signOut();
	}

	protected void showAlert(String message)
    {
		mHelper.makeSimpleDialog(message).show();
	}

	protected void showAlert(String title, String message)
    {
		mHelper.makeSimpleDialog(title, message).show();
	}

	/**
	 * The flag is stored so that a helper created later picks it up as well.
	 */
	protected void enableDebugLog(boolean enabled)
    {
		mDebugLog = enabled;
		if (mHelper != null) {
			mHelper.enableDebugLog(enabled);
		}
	}
	
	@Deprecated
	protected void enableDebugLog(boolean enabled, String tag)
    {
		Log.w(TAG, "BaseGameActivity.enabledDebugLog(bool,String) is deprecated. Use enableDebugLog(boolean)");
		enableDebugLog(enabled);
	}

	protected String getInvitationId()
    {
		return mHelper.getInvitationId();
	}

	protected void reconnectClient()
    {
		mHelper.reconnectClient();
	}

	protected boolean hasSignInError()
    {
		return mHelper.hasSignInError();
	}

	protected GameHelper.SignInFailureReason getSignInError()
    {
		return mHelper.getSignInError();
	}

	@Override
	public void onSignInFailed()
	{}

	/**
	 * Both replays run, but each request clears the other's pending fields, so at most one of them
	 * acts.
	 */
	@Override
	public void onSignInSucceeded()
	{
        gotoRankAfterSign();
        gotoAchievementAfterSign();
    }

}
