/*
 * Finds an installed package by name prefix and asks the system to uninstall a package given as a
 * package uri.
 */
package com.jaltenor.trade.assistor.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

public class ApkUtils {

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** An installed package whose name starts with packagePrefix (another build of the app), or null. */
	public static PackageInfo UninstallPackName(Context context, String packagePrefix) {
		// Returns the first match in the package manager's list order; the prefix test also
		// matches longer names, so "com.a" matches "com.ab".
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			if (info.packageName.startsWith(packagePrefix)) {
				return info;
			}
		}
		return null;
	}

	/** Asks the system to uninstall the package named by a "package:..." uri. */
	public static void Uninstall(Context context, String packageUri) {
		context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse(packageUri)));
	}
}
