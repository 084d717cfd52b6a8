/*
 * Runs a DetailModel load and relays it to an AbstractDataCallback: onStartLoading, then
 * onSuccess, onSucess4JSONObject or onError, then onLoaded; a null model only gets onError with a
 * NullPointerException. A static list holds models whose load is pending, and a ServerException
 * destroys and clears all of them, with response code 555 also calling reLogin. The Uri overload
 * builds the model from the app's request queue and API context.
 */
package com.jaltenor.trade.assistor.util;

import android.net.Uri;

import com.dorrevik.android.base.data.model.ChangedListener;
import com.dorrevik.android.base.exception.ServerException;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DetailModelUtil {
	private static List<DetailModel> modeList = new ArrayList<DetailModel>();

	public static <T> void getData(final DetailModel<T> model,
			final AbstractDataCallback<T> callBack) {
		if (model == null) {
			callBack.onError(new NullPointerException());
		} else {
			callBack.onStartLoading();
			model.addChangedListener(new ChangedListener() {

				@Override
				public void onError(Throwable ex) {
					callBack.onError(ex);
					if (callBack != null) {
						callBack.onLoaded();
					}
					if (ex instanceof ServerException) {
						for (DetailModel model : modeList) {
							model.onDestory();
						}
						modeList.clear();
						ServerException se = (ServerException) ex;
						if (se.getResponseCode() == 555) {
							callBack.reLogin();
						}
					}
					ex.printStackTrace();
					modeList.remove(model);
				}

				@Override
				public void onChanged() {
					try {
						T t = model.getData();
						if (t instanceof JSONObject) {
							JSONObject jo = (JSONObject) t;
							// Result fields fall back to -1 and an empty string when the JSON
							// lacks them.
							int resultCode = jo.optInt("resultCode", -1);
							String resultMsg = jo.optString("resultMsg", "");
							callBack.onSucess4JSONObject(t, resultCode,
									resultMsg);
						} else {
							callBack.onSuccess(t);
						}
					} finally {
						callBack.onLoaded();
						modeList.remove(model);
					}
				}
			});
			// Registered before startLoad, so a load that completes at once still finds the model
			// in the list to remove.
			modeList.add(model);
			model.startLoad();
		}
	}

	public static <T> void getData(Uri uri, Map<String, String> params,
			AbstractDataCallback<T> callBack) {
		DetailModel<T> model = new DetailModel<T>(JaltenorApp.get()
				.getRequestQueue(), uri, JaltenorApp.get().getApiContext(), params);
		getData(model, callBack);
	}

}
