/*
 * Turns the alarm broadcasts scheduled by BasePlatform into a visible notification, with the app
 * label as title and the content extra as text. On API 26 and later it first creates a channel
 * group and a channel, then builds on that channel. Tapping opens the app's launch activity and
 * removes the notification. Every notification uses ID 1, so a new one replaces any still shown.
 */
package org.cocos2dx.lua;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NotificationReceiver extends BroadcastReceiver {
	private final String CHANNEL_ID="mn_channel_id";//通知渠道id
	private final String CHANNEL_NAME="mn_channel_name";//通知渠道名称
	private final String CHANNEL_GROUP="mn_channel_group_id";//通知渠道组id
	private final String CHANNEL_GROUP_NAME="mn_channel_group_name";//通知渠道组名称

	@Override
	public void onReceive(Context con,Intent intent) {
		System.out.println("_invokeNative,notifica : reciver");
		String content=intent.getStringExtra("content");
		NotificationManager manager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder;


		if(Build.VERSION.SDK_INT>=26){
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			// Re-creating an existing channel only updates its name and description, so lights,
			// badge and vibration take effect from the first creation; the description follows the
			// latest content text.
			NotificationChannel channel =new NotificationChannel(CHANNEL_ID,CHANNEL_NAME,importance);
			channel.enableLights(true);
			channel.setLightColor(Color.RED);
			channel.setShowBadge(true);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			channel.setDescription(content);
			channel.setVibrationPattern(new long[]{100,200,300,400,500,600});
			channel.setBypassDnd(true);
			NotificationChannelGroup group=new NotificationChannelGroup(CHANNEL_GROUP,CHANNEL_GROUP_NAME);
			manager.createNotificationChannelGroup(group);//创建渠道组

			channel.setGroup(CHANNEL_GROUP);//给渠道添加渠道组
			manager.createNotificationChannel(channel);//创建渠道

			builder =new NotificationCompat.Builder(con,CHANNEL_ID);//构造Notification对象
		}else {
			builder =new NotificationCompat.Builder(con);//构造Notification对象
		}

		// The small icon is found by name as drawable/icon in this package.
		Notification note=builder.setSmallIcon(con.getResources().getIdentifier("icon","drawable",con.getPackageName()))
				.setTicker(content) 
				.setContentTitle(BasePlatform.getApplicationName(con)) 
				.setContentText(content) 
				.setContentIntent(PendingIntent.getActivity(con,0,con.getPackageManager().getLaunchIntentForPackage(con.getPackageName()),0)) 
				.setNumber(1) 
				.setDefaults(Notification.DEFAULT_ALL) //手机声音，LED灯，振动器 
				.setOngoing(false)
				.getNotification();
		// FLAG_AUTO_CANCEL removes the notification when the user taps it.
		note.flags|=Notification.FLAG_AUTO_CANCEL;
		manager.notify(1, note);

	}
}
