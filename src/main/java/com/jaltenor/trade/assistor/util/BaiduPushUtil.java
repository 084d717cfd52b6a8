/*
 * Sends one request that registers a member's push user id, channel id and package name with the
 * server, built by UriHelper and run on the app's shared request queue.
 */
package com.jaltenor.trade.assistor.util;

import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.net.UriHelper;

import android.content.Context;

import org.json.JSONObject;

/**
 * Tells the server which push user and channel belong to a member (and the notify style); the
 * answer is not read.
 */
public class BaiduPushUtil {

	/**
	 * The context is not used.
	 */
	public BaiduPushUtil(Context context) {
	}

	public void addBaiduCloudUser(String memberId, String baiduUserId, String channelId, String packageName) {
		// Not through DetailModelUtil: its callback shows a loading dialog on an activity, and the
		// push receiver calls this without one.
		DetailModel<JSONObject> model = new DetailModel<JSONObject>(JaltenorApp.get().getRequestQueue(),
				UriHelper.getAddBaiduCloudUserUri(memberId, baiduUserId, channelId, packageName),
				JaltenorApp.get().getApiContext(), null);
		// With a null callback the request is fired and whatever it returns is ignored.
		model.startLoad();
	}
}
