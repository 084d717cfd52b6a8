/*
 * Starts the upgrade download by launching DownloadService, which does the download work itself.
 */
package com.jaltenor.trade.assistor.util;

import android.content.Context;
import android.content.Intent;

import com.jaltenor.trade.assistor.service.DownloadService;

public class UpgradeManager2 {

	private static UpgradeManager2 instance;

	private UpgradeManager2() {

	}

	public static UpgradeManager2 getInstance() {
		if (instance == null) {
			instance = new UpgradeManager2();
		}
		return instance;
	}

	public void downAPK(Context context) {

		Intent intent = new Intent(context, DownloadService.class);
		context.startService(intent);
	}

}
