/*
 * Static helpers that the game calls for Android platform work: immersive full screen, the store
 * page for rating, share and follow intents, device identifiers, small key-value settings,
 * vibration, a locale test and delayed local notifications. The class keeps no instance state, so
 * every method takes a Context or Activity and works through system services, the PackageManager
 * or SharedPreferences. Settings written by writePlatConfig go to the private preferences file
 * metaPlatform_sf and are read back by readPlatConfig, which UserAnalysis also uses. Notifications
 * are alarm broadcasts to NotificationReceiver, each keyed by its data URI, so scheduling again
 * with the same URI first cancels the earlier alarm.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * NewApi lint is suppressed for the whole class, so calls above the minimum API level are not
 * flagged anywhere in it.
 */
@SuppressLint("NewApi")
public class BasePlatform {
	private static Map<String, Object> notisMap=new HashMap<String, Object>();

	public static void enterFullScreen(Activity context) {
		// Hide-navigation and fullscreen remove both bars, and the layout flags let content draw
		// where the bars were. Immersive-sticky shows the bars only briefly after an edge swipe.
		context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	public static void onWindowFocusChanged(boolean hasFocus, Activity context) {
		// Reapplying on each focus gain restores full screen after another window, such as a
		// dialog or the share chooser, has taken focus.
		if (hasFocus) {
			enterFullScreen(context);
		}
	}

	//////////////////////////////////rate/////////////////////////////////////////////////////////////////
	public static void rate(Activity context) {

		try {
			// The package name is this app's own, so the URL is always its own store details page.
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="
					+ pinfo.packageName);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// When the store app is installed, the intent is bound to its launch component so the
			// page opens there instead of in a browser; otherwise the https URL goes to whatever
			// handles it.
			if (isGooglePlayEnable(context)) {
				ComponentName component = context.getPackageManager()
						.getLaunchIntentForPackage("com.android.vending")
						.getComponent();
				intent.setComponent(component);
			}
			// NEW_TASK starts the store in its own task rather than on top of the game's.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the store package com.android.vending is installed; when it is
	 * missing, getPackageInfo throws NameNotFoundException and flag stays false.
	 */
	public static boolean isGooglePlayEnable(Context context) {
		boolean flag = false;
		PackageInfo packageInfo = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			packageInfo = packageManager.getPackageInfo("com.android.vending", 0);
			if (packageInfo != null) {
				flag = true;
			} else {
				flag = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return flag;
	}

	////////////////// share ///////////////////////////////
	private static String sdcardSharePath =Environment.getExternalStorageDirectory().getAbsolutePath() + "/share/";

	 public static void share(Activity context,String message,String imgPath) {
	 shareInternal(context,message,imgPath);
	 }

	 private static void shareInternal(Context context,String message,String imgPath) {
		 // A null or empty imgPath gives a text-only share. Otherwise the string is parsed as a
		 // URI as given, not wrapped with Uri.fromFile as internalShareTarget does.
		 Uri imgUri = TextUtils.isEmpty(imgPath) ? null : Uri.parse(imgPath);
		 Intent shareIntent =new Intent(Intent.ACTION_SEND);
		 if (imgUri!= null) {
		 shareIntent.setType("image/*");
		 shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
		 } else {
		 shareIntent.setType("text/plain");
		 }
		 if (message != null) {
		 shareIntent.putExtra(Intent.EXTRA_TEXT, message+" ");
		 }
		 try {
		 // The system chooser lists every app that accepts this ACTION_SEND; a failure to start it
		 // is only printed.
		 context.startActivity(Intent.createChooser(shareIntent, "Share Funny Game via"));
		 }catch (Exception e) {e.printStackTrace();}
	 }

	 //////////////// twitter
	 public static void twFollow(Context context,String userUrl) {
	 // Opens userUrl for viewing. If an activity from a package starting with com.twitter.android
	 // can handle it, the intent is bound to that activity, the last such match winning; otherwise
	 // the default handler, e.g. a browser, opens it.
	 Intent shareInt;
	 shareInt= new Intent(Intent.ACTION_VIEW, Uri.parse(userUrl));
	 PackageManager packManager = context.getPackageManager();
	 List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(
	 shareInt, PackageManager.MATCH_DEFAULT_ONLY);

	 for (ResolveInfo resolveInfo : resolvedInfoList) {
	 if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
	 shareInt.setClassName(resolveInfo.activityInfo.packageName,
	 resolveInfo.activityInfo.name);
	 }
	 }
	 context.startActivity(shareInt);
	 }

	 private static Intent createTwitterIntent(Context context,String message, Uri imageUri, URL url) {
	 // Create intent for sharing a message or image to Twitter.
	 Intent intent =new Intent(Intent.ACTION_SEND);
	 StringBuilder sb = new StringBuilder();
	 if (!TextUtils.isEmpty(message)) {
	 sb.append(message);
	 }
	 if (null != url) {
	 if (sb.length() > 0) {
	 sb.append(" ");
	 }
	 sb.append(url.toString());
	 }
	 // Put message and site URL into intent.
	 intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
	 intent.setType("text/plain");
	 // If we have an image URI, put it into the intent.
	 if (null != imageUri) {
	 intent.putExtra(Intent.EXTRA_STREAM, imageUri);
	 intent.setType("image/jpeg");
	 }

	 // Verify that there is a Twitter client on the device before returning the sharing intent.
	 PackageManager packManager = context.getPackageManager();
	 List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(
	 intent, PackageManager.MATCH_DEFAULT_ONLY);
	 for (ResolveInfo resolveInfo : resolvedInfoList) {
	 if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
	 intent.setClassName(resolveInfo.activityInfo.packageName,
	 resolveInfo.activityInfo.name);
	 return intent;
	 }
	 }
	 return null;
	 }
	 
	 
	 /**
	  * Fills the tweet web page's text and url query parameters with the encoded message and URL;
	  * a null message or URL gives an empty parameter, e.g. text=&url=.
	  */
	 private static Intent createWebIntent(String message, Uri imageUri, URL url) {

	 String shareUrl = "";
	 if (null != url) {
	 shareUrl = url.toString();
	 }

	 String WEB_INTENT_FORMAT =
	 "https://twitter.com/intent/tweet?text=%s&url=%s";


	 String webIntent = String.format(WEB_INTENT_FORMAT,
	 urlEncode(message),
	 urlEncode(shareUrl));
	 return new Intent(Intent.ACTION_VIEW, Uri.parse(webIntent));
	 }
	 private static String urlEncode(String s) {
	 if (null == s) {
	 return "";
	 }
	 try {
	 // Form-style encoding: spaces become + and other reserved characters become %XX escapes.
	 return URLEncoder.encode(s, "UTF8");
	 } catch (UnsupportedEncodingException e) {
	 throw new RuntimeException(e.getMessage(), e);
	 }
	 }
	 
	

	 //////////////// facebook/////////////////////////////////////////////
	 public static void fbLike(Activity context,String pageUrl) {
		 // Opens pageUrl with whichever app handles it; NEW_TASK lets it start outside the game's
		 // task.
		 Intent fbIntent = new Intent(Intent.ACTION_VIEW);
		 fbIntent.setData(Uri.parse(pageUrl));
		 fbIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 context.startActivity(fbIntent);
	 }

	 public static void fbShare(Context context,String message,String imgPath) {
		 // The target "facebook" is matched against package and activity names in
		 // internalShareTarget.
		 BasePlatform.internalShareTarget(context, "facebook", imgPath, message);
	 }

	 private static void internalShareTarget(Context context,String target,String imgPath,String message) {
		 try {
			 Intent share;
			 // Gathers one separate share intent for each installed app whose names match target.
			 List<Intent> targetedShareIntents = new ArrayList<Intent>();
			 share =new Intent(Intent.ACTION_SEND);
			 share.setType("image/jpeg");
			 // Lists every activity that accepts an ACTION_SEND of type image/jpeg.
			 List<ResolveInfo> resInfo = context.getPackageManager()
					 .queryIntentActivities(share, 0);

			 if (!resInfo.isEmpty()) {
				 for (ResolveInfo info : resInfo) {
					 Intent targetedShare =new Intent(Intent.ACTION_SEND);
					 targetedShare.setType("image/jpeg");

					 // Only the candidate names are lowercased before contains(), so target must
					 // already be lowercase to match.
					 if (info.activityInfo.packageName.toLowerCase().contains(
							 target)
							 || info.activityInfo.name.toLowerCase().contains(
							 target)) {
						 targetedShare.putExtra(Intent.EXTRA_SUBJECT, message);
						 targetedShare.putExtra(Intent.EXTRA_TEXT, message);
						 targetedShare.putExtra(Intent.EXTRA_STREAM,
								 Uri.fromFile(new File(imgPath)));
						 targetedShareIntents.add(targetedShare);
					 }
				 }

				 // remove(0) takes the first matching intent as the chooser's base intent; the
				 // rest are passed as initial intents, which the chooser shows first.
				 Intent chooserIntent = Intent.createChooser(
						 targetedShareIntents.remove(0), "Select app to Share");
				 chooserIntent
						 .putExtra(
								 Intent.EXTRA_INITIAL_INTENTS,
								 targetedShareIntents.toArray(new Parcelable[]{}));
				 context.startActivity(chooserIntent);
			 }
		 } catch (Exception e) {
		 }
	 }

	 public static String getCutScreenPath() {
	 File imgFile = new File(sdcardSharePath, "share.png");
	 // Deletes any earlier share.png and makes sure the directory exists, so the returned path,
	 // e.g. /storage/emulated/0/share/share.png, starts free for a new capture.
	 if (imgFile.exists()) imgFile.delete();
	 new File(sdcardSharePath).mkdirs();
	 return sdcardSharePath + "share.png";
	 }

	public static String getIemiKey(Context context) {
		// The key is a fixed prefix, then the Wi-Fi MAC address, then the telephony device ID.
		// String concatenation turns a null from either lookup into the text "null".
		String iemi = "bitch,do not change!!!";
		iemi = iemi + getLocalMacAddress(context);
		iemi = iemi + getIMEI(context);
		return iemi;
	}
	private static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Reads the MAC of the current Wi-Fi connection info, which needs the Wi-Fi state
		// permission.
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	private static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission and throws SecurityException without it.
		return tm.getDeviceId();
	}

	public static void writePlatConfig(Context con,String _k,String _v) {
		SharedPreferences msf = con.getSharedPreferences("metaPlatform_sf", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = msf.edit();
		editor.putString(_k, _v);
		// commit writes to disk before returning, so a readPlatConfig right after sees the new
		// value.
		editor.commit();
	}

	public static String readPlatConfig(Context con,String _k,String _default){
		SharedPreferences msf = con.getSharedPreferences("metaPlatform_sf", Context.MODE_PRIVATE);
		// Returns _default when _k has never been written.
		return msf.getString(_k, _default);
	}
	public static String readAppMetaValue(Context con,String _k) throws PackageManager.NameNotFoundException {
		PackageManager pm = con.getPackageManager();
		// GET_META_DATA fills metaData from the manifest's meta-data entries. When the manifest
		// has none, metaData is null and the next line throws NullPointerException, and getString
		// gives null when the value under _k is not a string.
		ApplicationInfo info = pm.getApplicationInfo(con.getPackageName(), PackageManager.GET_META_DATA);
		return info.metaData.getString(_k);

	}

	public static String getVersionCode(Context con) {
		try {
			// The integer versionCode as text, e.g. 42 becomes "42"; a failed lookup returns an
			// empty string.
			return String.valueOf(con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void Vibrate(Context con,long _t) {
		Vibrator vibrator = (Vibrator) con.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for _t milliseconds; this needs the VIBRATE permission.
		vibrator.vibrate(_t);
	}

	public static boolean getIsChineseUser(){
		// Compares the default locale's string form with Locale.CHINA's, zh_CN, so other Chinese
		// locales such as zh_TW or a bare zh give false.
		return (Locale.getDefault()+"").toUpperCase().equalsIgnoreCase((Locale.CHINA+"").toUpperCase());
	}

	public static String getApplicationName(Context context) {
		ApplicationInfo applicationInfo = null;
		PackageManager packageManager = null;
		try {
			packageManager = context.getPackageManager();
			// Looks up this app's own ApplicationInfo so its label can be read from the
			// PackageManager.
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	/**
	 * Schedules one wake-up alarm _delaySec seconds from now that broadcasts _c to
	 * NotificationReceiver. PendingIntents match on component and data, not extras, so _uri names
	 * the alarm: an earlier alarm with the same URI is cancelled first, while one with a different
	 * URI stays scheduled.
	 */
	public static void scheduleNewNotification(Context con,String _uri,String _c,int _delaySec,int _id) {
		removeSingleNotification(con,_uri);
		Intent intent = new Intent(con, NotificationReceiver.class);
		intent.setClass(con, NotificationReceiver.class);
		intent.setData(Uri.parse(_uri));
		intent.putExtra("content", _c);
		// FLAG_UPDATE_CURRENT keeps a single PendingIntent per URI and replaces its content extra
		// with the latest text.
		PendingIntent broadcast = PendingIntent.getBroadcast(con, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar cal = Calendar.getInstance();
		// E.g. a _delaySec of 3600 sets the alarm one hour after the current wall-clock time.
		cal.add(Calendar.SECOND, _delaySec);
		AlarmManager am = (AlarmManager) con.getSystemService(Activity.ALARM_SERVICE);

		// RTC_WAKEUP uses wall-clock time and wakes the device. Since API 19, set() is inexact and
		// the system may deliver the alarm later to batch it.
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);
		System.out.println("_invokeNative,notifica : send");
	}

	public static void removeSingleNotification(Context con,String _uri){
		// Builds an intent that matches the scheduled one on component and data URI, so cancel
		// removes exactly that alarm; a URI that was never scheduled cancels nothing.
		Intent intent = new Intent(con, NotificationReceiver.class);
		intent.setClass(con, NotificationReceiver.class);
		intent.setData(Uri.parse(_uri));
		PendingIntent broadcast = PendingIntent.getBroadcast(con, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) con.getSystemService(Activity.ALARM_SERVICE);
		am.cancel(broadcast);
		System.out.println("_invokeNative,notifica : cancel");
	}

	public static String getMailSubject(Activity cont) {
		String verName = "";
		try {
			verName = cont.getApplicationContext().getPackageManager().getPackageInfo(
					cont.getApplicationContext().getPackageName(), 0).versionName;
		} catch (Exception ex) {

		}
		// Joins versionName, device model and OS release with commas, e.g. version 1.2 on release
		// 11 gives "1.2,", the model, then ",11". A failed lookup leaves the first field empty.
		return verName + "," + Build.MODEL + "," + Build.VERSION.RELEASE;
	}



}
