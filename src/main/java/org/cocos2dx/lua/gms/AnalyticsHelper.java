/*
 * Sends Google Analytics screen views and events through a single tracker that is created on first
 * use and then shared by every call. Either kind of hit is skipped when its string argument is
 * empty.
 */
package org.cocos2dx.lua.gms;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.cocos2dx.lua.pluginHelper;

public class AnalyticsHelper {
    private static Tracker mTracker;

	/**
	 * Synchronized so that concurrent first calls build only one tracker from the plugin activity.
	 */
	synchronized public static Tracker getDefaultTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics
					.getInstance(pluginHelper.getActivity());
			mTracker = analytics.newTracker("");
		}

		return mTracker;
	}

    public static void sendTrackMsg(String screenName, String category, String action, String label, long value)
    {
        // A non-empty screen name sets the tracker's screen and then sends a screen-view hit.
        if (screenName.length() > 0) {
            getDefaultTracker().setScreenName(screenName);
            getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
        }

        // The event is sent only for a non-empty category, independently of the screen view.
        if (category.length() > 0) {
            getDefaultTracker().send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());
        }
    }
}
