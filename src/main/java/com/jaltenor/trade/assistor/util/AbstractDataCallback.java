/*
 * Wraps an asynchronous request in a progress dialog: onStartLoading shows it, onLoaded dismisses
 * it, and subclasses receive the result through onSuccess. reLogin clears the stored session and
 * token and reopens the home screen with a notice.
 */
package com.jaltenor.trade.assistor.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.ui.HomeActivity;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;

public abstract class AbstractDataCallback<T> {

	private ProgressDialog mDialog;
	private Context mContext;
	public AbstractDataCallback(ProgressDialog dialog, Context context) {
		mDialog = dialog;
		mContext = context;
	}

	public void onStartLoading() {
		// With no dialog given, the context must be a BaseActivity or the cast throws. The
		// activity's loading dialog is reused; otherwise a cancelable indeterminate one is built
		// and kept so onLoaded dismisses the same dialog.
		if (mDialog == null) {
			/*优先使用当前Activity的加载框*/
			ProgressDialog LoadingDialog = ((BaseActivity) mContext).getmLoadingDialog();
			if (LoadingDialog!=null) {
				mDialog=LoadingDialog;
			}else{				
				mDialog = new ProgressDialog(mContext);
				mDialog.setMessage("正在处理中，请稍候…");
				mDialog.setIndeterminate(true);
				mDialog.setCancelable(true);
				mDialog.setCanceledOnTouchOutside(false);
			}
		}
		mDialog.show();
	}
	
	public boolean isLoading(){
		// Returns false while no dialog was passed and onStartLoading has not yet run.
		return mDialog!=null?mDialog.isShowing():false;
	}

	public abstract void onSuccess(T result);
	
	public void onSucess4JSONObject(T jobj, int err_code, String err_msg) {
	};

	public void onLoaded() {
		if (mDialog != null)
			mDialog.dismiss();
	}

	public void onError(Throwable e) {
		// Only prints the stack trace; subclasses override this to react to failures.
		e.printStackTrace();
	}

	public void reLogin(){
		JaltenorApp.isLogin = false;
		if (JaltenorApp.get().getCurrentActivity() != null && JaltenorApp.get().getCurrentActivity() instanceof HomeActivity) {
			((HomeActivity) JaltenorApp.get().getCurrentActivity()).onLoginOut();
		}
		PreferenceUtil mPreferences = PreferenceUtil.getInstance(JaltenorApp.get());
		mPreferences.saveLong("APPUID", -1L);
		JaltenorApp.get().stopCheckNewMsg();
		/*no login刷新为首页*/
		Intent intent=new Intent();
		intent.setClass(mContext, HomeActivity.class);
		mContext.startActivity(intent);
		Toast.makeText(mContext, "您的当前会话已失效，请重新登录", Toast.LENGTH_SHORT).show();

		/*删除本地保存的TOKEN*/
		mPreferences.getString("USERNAME", "");
		mPreferences.remove("TOKEN");
		JaltenorApp.token = null;
	}
}
