/*
 * Stand-in for Baidu's FrontiaApplication (closed Baidu push/Frontia SDK). Only the call the app
 * makes; there is no cloud service behind it.
 */
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {

	public static void initFrontiaApplication(Context context) {
	}
}
