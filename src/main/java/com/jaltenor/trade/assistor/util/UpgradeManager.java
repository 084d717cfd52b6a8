/*
 * Downloads the upgrade APK with the system DownloadManager and starts the install when it
 * finishes. downAPK reads the URL from preferences, builds and enqueues the request, and registers
 * a completion receiver on the application context. The receiver acts only on the broadcast
 * matching the stored download ID. It unregisters itself and passes the local file URI to
 * Utils.startAkps.
 */
package com.jaltenor.trade.assistor.util;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.jaltenor.trade.assistor.JaltenorApp;

public class UpgradeManager {

	private static UpgradeManager instance;
	private DownloadManager manager;
	private Request down;
	private DownloadCompleteReceiver receiver;
	/**
	 * Remains -1 until startDown enqueues a download. While it is -1, the receiver ignores every
	 * broadcast.
	 */
	private long downloadId = -1;

	private UpgradeManager() {

	}

	public static UpgradeManager getInstance() {
		if (instance == null) {
			instance = new UpgradeManager();
		}
		return instance;
	}

	/**
	 * Does nothing when UPGRADE_URL is empty or missing.
	 */
	public void downAPK(Context context) {
		String URL = PreferenceUtil.getInstance(JaltenorApp.get().getContext())
				.getString("UPGRADE_URL", "");

		if (TextUtils.isNotEmpty(URL)) {
			manager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			down = new Request(Uri.parse(URL));
			// Only one receiver is registered at a time. A repeated call drops the old receiver
			// before registering a new one.
			if (receiver != null) {
				context.getApplicationContext().unregisterReceiver(receiver);
			}
			receiver = new DownloadCompleteReceiver();
			context.getApplicationContext().registerReceiver(receiver, new IntentFilter(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			down.setAllowedNetworkTypes(Request.NETWORK_MOBILE
					| Request.NETWORK_WIFI);

			down.setVisibleInDownloadsUi(false);
			// With storage mounted, the file goes to the app's external Downloads folder.
			// Otherwise it goes to the root of the app's external files folder. The file name is
			// jaltenor.apk in both cases.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				down.setDestinationInExternalFilesDir(context,
						Environment.DIRECTORY_DOWNLOADS, "jaltenor.apk");
			} else {
				down.setDestinationInExternalFilesDir(context, null,
						"jaltenor.apk");
			}

			startDown();
		}
	}

	/**
	 * Requires downAPK to have set manager and down first. Its return ID is what the receiver
	 * matches against.
	 */
	public void startDown() {
		downloadId = manager.enqueue(down);
	}

	class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				long completedId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// Completion broadcasts for other apps' or earlier downloads are skipped, so the
				// receiver stays registered for the right one.
				if (downloadId == -1 || completedId != downloadId) {
					return;
				}
				// Unregistered before the query, so a finished download is handled once.
				context.getApplicationContext().unregisterReceiver(this);
				receiver = null;
				Query query = new DownloadManager.Query()
						.setFilterById(downloadId)
						.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
				DownloadManager manager = UpgradeManager.this.manager;
				Cursor c = manager.query(query);
				// The filter admits only successful downloads. A failed download gives an empty
				// cursor and nothing is installed.
				if (c.moveToFirst()) {
					int columnIndex = c
							.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
					String path = c.getString(columnIndex);
					Utils.startAkps(path);

				}
			}
		}
	};

}
