/*
 * Decides how to alert the user about an event and then posts a status-bar notification. notice
 * reads the stored alert mode and a quiet-hours window from preferences. It downgrades the mode to
 * silent when the current time falls in that window, then dispatches to ring, shock, ringAndShock
 * or followSystem. Each of these ends in noticeTop, which posts the notification. Every path posts
 * under the same notification ID, so a new alert replaces the one before it.
 */
package com.jaltenor.trade.assistor.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.os.Vibrator;
import android.util.Log;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.constant.NoticeKey;

import java.util.Date;

public class NoticeManager {


	/**
	 * Shared by every shock call: the delayed cancel thread reads this field when it fires. If a
	 * second shock starts within two seconds, that thread cancels whichever Vibrator was stored
	 * last.
	 */
	private static Vibrator vibrator;

	/**
	 * Entry point. The intent becomes the notification's tap target. Its flags are overwritten in
	 * noticeTop.
	 */
	public static void notice(String title, String text, Intent intent,
			Context context) {
		PreferenceUtil mPreferenceUtil = PreferenceUtil.getInstance(JaltenorApp
				.get());

		// NoticeKey.valueOf throws IllegalArgumentException if the stored string is not exactly a
		// constant name. When nothing is stored, the default is RING_NOTICE.
		NoticeKey noticeKey = NoticeKey.valueOf(mPreferenceUtil.getString(
				"KEY_NOTICE", NoticeKey.RING_NOTICE.name()));
		// Start and end are minutes since midnight. The defaults are 23:00 (1380) and 08:00 (480).
		int starttime = mPreferenceUtil.getInt(
				"SILINCE_STARTTIME", 23 * 60);
		int endtime = mPreferenceUtil.getInt(
				"SILINCE_ENDTIME", 8 * 60);

		Long phoneTime = System.currentTimeMillis();

		Date PhoneDate = new Date(phoneTime);

		// Minutes since midnight in the device's default time zone, so it can be compared directly
		// with starttime and endtime.
		int nowTime = PhoneDate.getHours() * 60 + PhoneDate.getMinutes();

		// NO_NOTICE is never replaced by SILENCE_NOTICE, so the quiet window cannot turn "no
		// notice" into a posted notification.
		if (NoticeKey.NO_NOTICE != noticeKey) {

			// An empty window (start equal to end) is treated as silent all day.
			if (starttime == endtime) {
				noticeKey = NoticeKey.SILENCE_NOTICE;
			} else if (starttime > endtime) {
				if (nowTime >= starttime || nowTime <= endtime) {
					noticeKey = NoticeKey.SILENCE_NOTICE;
				}
			} else if (starttime == 23 * 60 + 59 && endtime == 0) {

			} else if (nowTime >= starttime && nowTime <= endtime) {
				// Same-day window, inclusive at both ends. With 720 to 840, a time of 13:00 (780)
				// is silenced and 14:01 (841) is not.
				noticeKey = NoticeKey.SILENCE_NOTICE;
			}

		}
		Log.i("zz", "NoticeManager notice key:" + noticeKey.name() + " "
				+ title);
		// NO_NOTICE reaches default, so nothing is played, vibrated or posted.
		switch (noticeKey) {
		case SHOCK_RING_NOTICE:
			ringAndShock(title, text, intent, context);
			break;
		case SHOCK_NOTICE:
			shock(title, text, intent, context);
			break;
		case RING_NOTICE:
			ring(title, text, intent, context);
			break;
		case FOLLOW_SYSTEM_NOTICE:
			followSystem(title, text, intent, context);
			break;
		case SILENCE_NOTICE:
			noticeTop(title, text, intent, context);
			break;
		default:

		}
	}

	private static void ringAndShock(String title, String text, Intent intent,
			Context context) {
		// The sound plays asynchronously, so it overlaps the vibration that shock starts right
		// after.
		PlayRingTone(context, RingtoneManager.TYPE_NOTIFICATION);
		shock(title, text, intent, context);
	}

	private static void followSystem(String title, String text, Intent intent,
			Context context) {
		int ringerMode = getAudioManagerMode(context);
		// getAudioManagerMode returns -1 when the mode cannot be read. That matches no case, so no
		// notification is posted at all.
		switch (ringerMode) {
		case AudioManager.RINGER_MODE_SILENT:
			noticeTop(title, text, intent, context);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			shock(title, text, intent, context);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			ring(title, text, intent, context);
			break;
		}
	}

	private static void ring(String title, String text, Intent intent,
			Context context) {
		PlayRingTone(context, RingtoneManager.TYPE_NOTIFICATION);
		noticeTop(title, text, intent, context);
	}

	private static void shock(String title, String text, Intent intent,
			Context context) {
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Off 100 ms, on 1000 ms, twice. Repeat index 2 loops back to the second "off 100" step,
		// so the vibration would run forever without the cancel below.
		long[] patter = { 100, 1000, 100, 1000 };
		vibrator.vibrate(patter, 2);

		// Stops the looping vibration after about two seconds, which makes it roughly one and a
		// half on-off cycles.
		Thread thread = new Thread() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				vibrator.cancel();
			}
		};
		thread.start();

		noticeTop(title, text, intent, context);
	}

	public static Uri getDefaultRingtoneUri(Context ctx, int type) {
		return RingtoneManager.getActualDefaultRingtoneUri(ctx, type);
	}

	public Ringtone getDefaultRingtone(Context ctx, int type) {
		return RingtoneManager.getRingtone(ctx,
				RingtoneManager.getActualDefaultRingtoneUri(ctx, type));
	}

	/**
	 * Plays the user's current default sound of the given RingtoneManager type once. Any exception
	 * is swallowed, including a failed MediaPlayer.create, so a missing sound never stops the
	 * notification that follows.
	 */
	public static void PlayRingTone(Context ctx, int type) {
		try {
			MediaPlayer mMediaPlayer = MediaPlayer.create(ctx,
					NoticeManager.getDefaultRingtoneUri(ctx, type));
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Frees the player once playback ends, because no reference is kept anywhere
					// else.
					mp.release();
				}
			});
			mMediaPlayer.start();
		} catch (Exception e) {
		}
	}

	public static int getAudioManagerMode(Context context) {
		// Returned when the audio service is unavailable or throws; it matches none of the
		// AudioManager ringer modes.
		int result = -1;
		try {
			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				result = audioManager.getRingerMode();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void noticeTop(String title, String text, Intent intent,
			Context context) {

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(android.app.Service.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.app_icon,
				title, System.currentTimeMillis());
		// The notification is removed when the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		// The request code and FLAG_UPDATE_CURRENT reuse one PendingIntent slot, so the latest
		// intent's extras replace earlier ones.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, text, pendingIntent);
		// A fixed ID, so each call replaces the previous notification instead of stacking.
		notificationManager.notify(R.string.app_name, notification);

	}
}
