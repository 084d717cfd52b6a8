/*
 * Shows and dismisses the app's modal dialogs, each built from a caller-supplied layout view and
 * attached to the activity JaltenorApp reports as current. Most dialogs are kept in static fields,
 * and each show method checks its field first: if that dialog is already showing, the call does
 * nothing, so repeated taps cannot stack copies. Several show methods use the same field, so only
 * one of them can be on screen at a time, and its dismiss methods close whichever is showing. The
 * logout, upgrade and time-range confirm handlers also write preferences, and the logout handler
 * switches to the login screen.
 */
package com.jaltenor.trade.assistor.util;

import BroadcastHelper.BroadcastHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.ui.HomeActivity;
import com.jaltenor.trade.assistor.ui.LoginActivity3;
import com.jaltenor.trade.assistor.ui.widget.ConfirmCancaelLayout;
import com.jaltenor.trade.assistor.ui.widget.ConfirmGameDeleteLayout;
import com.jaltenor.trade.assistor.ui.widget.ConfirmGameUpdatePriceLayout;
import com.jaltenor.trade.assistor.ui.widget.DataTimeConfirmLayout;
import com.jaltenor.trade.assistor.ui.widget.IMEvaluateView;
import com.jaltenor.trade.assistor.ui.widget.InfoMationConfirmLayout;
import com.jaltenor.trade.assistor.ui.widget.InfoQAConfirmLayout;
import com.jaltenor.trade.assistor.ui.widget.InputPwConfirmLayout;
import com.jaltenor.trade.assistor.ui.widget.LogoutConfirmLayout;
import com.jaltenor.trade.assistor.ui.widget.OrderArbitrationConfirmLayout;
import com.jaltenor.trade.assistor.ui.widget.OrderDifferenceConfirmLayout;
import com.jaltenor.trade.assistor.ui.widget.RedeemPrizesDialogLayout;
import com.jaltenor.trade.assistor.ui.widget.SelectIdCardLayout;
import com.jaltenor.trade.assistor.ui.widget.SetPwConfirmLayout;
import com.jaltenor.trade.assistor.ui.widget.TimeAreaDialog;
import com.jaltenor.trade.assistor.ui.widget.UninstallDialogLayout;
import com.jaltenor.trade.assistor.ui.widget.UpdateConfirmLayout;
import com.jaltenor.trade.assistor.ui.widget.UpgradeDialog;

public class DialogHelper {
	/**
	 * Each field holds the last dialog built for its slot, or null before the first show and after
	 * destroy(); a dismissed dialog stays referenced until the next show replaces it.
	 */
	private static Dialog timeAreaDialog;
	private static Dialog upgradeDialog;
	/**
	 * Shared slot used by the logout, password input, update, ID-card picker and date-time
	 * dialogs, so opening any one of them blocks the others while it is visible.
	 */
	private static Dialog logoutConfirmDialog;
	private static Dialog imageIMWebViewDialog;
	private static Dialog infoMationDialog;
	/**
	 * Shared by all three showConfirmCancaelDialog overloads.
	 */
	private static Dialog confirmCancelDialog;
	/**
	 * Public, so other classes can read or reset these fields directly, not only through the
	 * helper methods.
	 */
	public static Dialog uninstallDialog;
	public static Dialog orderDifferenceDialog;
	public static Dialog orderArbitrationDialog;
	public static Dialog evaluateDialog;
	public static Dialog qADialog;
	public static Dialog redeemPrizesDialog;
	public static Dialog setPwDialog;

	/**
	 * Drops every static reference without calling dismiss(); a dialog that is still visible stays
	 * on screen, but the helpers can no longer reach it.
	 */
	public static void destroy(){
		timeAreaDialog = null;
		upgradeDialog = null;
		logoutConfirmDialog = null;
		imageIMWebViewDialog = null;
		infoMationDialog = null;
		confirmCancelDialog = null;
		uninstallDialog = null;
		orderDifferenceDialog = null;
		orderArbitrationDialog = null;
		evaluateDialog = null;
		qADialog = null;
		redeemPrizesDialog = null;
		setPwDialog = null;
	}

	/**
	 * Builds a full-screen dialog holding only a WebView that loads url, using the current
	 * activity as the context.
	 */
	public static void showImageIMWebViewDialog(String url) {
		Context context = JaltenorApp.get().getCurrentActivity();
		// Show pattern used throughout: build a fresh Dialog only when none exists or the old one
		// is hidden; otherwise return without touching the visible one.
		if (imageIMWebViewDialog == null|| !imageIMWebViewDialog.isShowing()) {
			imageIMWebViewDialog = new Dialog(context, R.style.dialog_with_title);
			imageIMWebViewDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			// The transparent background and MATCH_PARENT window size let the WebView fill the
			// whole screen.
			imageIMWebViewDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			WebView webView = new WebView(context);
			WebSettings settings = webView.getSettings();
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			// LOAD_NO_CACHE always fetches from the network, so reopening the dialog shows current
			// content.
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			settings.setBuiltInZoomControls(true);
			settings.setUseWideViewPort(true);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSupportZoom(true);
			webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			webView.loadUrl(url);
			imageIMWebViewDialog.setContentView(webView);
			imageIMWebViewDialog.show();
		}
	}

	/**
	 * Like the other dismiss methods, this is a no-op when the field is null or the dialog is
	 * already hidden, so it is safe to call twice.
	 */
	public static void dissmissImageIMWebViewDialog() {
		if (imageIMWebViewDialog != null && imageIMWebViewDialog.isShowing()) {
			imageIMWebViewDialog.dismiss();
		}
	}


	/**
	 * The logout dialog wires its own confirm and cancel handlers; callers only supply the layout.
	 */
	public static void showLogoutConfirmDialog(LogoutConfirmLayout layout) {
		if (logoutConfirmDialog == null|| !logoutConfirmDialog.isShowing()) {
			logoutConfirmDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			logoutConfirmDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			logoutConfirmDialog.setContentView(layout);
			logoutConfirmDialog.show();
			// Listeners are attached after show(); this works because no click can arrive before
			// this method returns on the UI thread.
			layout.setConfirm(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getCurrentActivity() is read again at click time, so the activity checked
					// here is whichever is current when the user confirms, not when the dialog
					// opened.
					JaltenorApp.isLogin=false;
					if(JaltenorApp.get().getCurrentActivity()!=null&&JaltenorApp.get().getCurrentActivity() instanceof HomeActivity){
						((HomeActivity)JaltenorApp.get().getCurrentActivity()).onLoginOut();
					}
					
					PreferenceUtil pre = PreferenceUtil.getInstance(JaltenorApp.get());
					// -1 is the user id written on logout.
					pre.saveLong("APPUID", -1L);
					dissmisslogoutConfirmDialog();
					JaltenorApp.get().stopCheckNewMsg();
					// The saved-password flag is keyed by username, so the name must be read from
					// preferences before the flag is cleared.
					String onLoginUserNameString = pre.getString("USERNAME", "");
					pre.saveBoolean(onLoginUserNameString + "_IS_SAVE_PWD", false);//清空密码的保存	
					pre.saveString("TOKEN", "");
					JaltenorApp.token=null;
					// Opens the login screen and finishes the current activity, so Back does not
					// return to the logged-in screen.
					Intent intent = new Intent();
					intent.setClass(JaltenorApp.get().getCurrentActivity(),LoginActivity3.class);
					JaltenorApp.get().getCurrentActivity().startActivity(intent);
					JaltenorApp.get().getCurrentActivity().finish();
				}
			});
			layout.setCancel(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dissmisslogoutConfirmDialog();
				}
			});
		}
	}

	public static void dissmisslogoutConfirmDialog() {
		if (logoutConfirmDialog != null && logoutConfirmDialog.isShowing()) {
			logoutConfirmDialog.dismiss();
		}
	}

	/**
	 * Precondition: context must be an Activity (it is cast), and et should be attached to a
	 * window so its token can hide the soft keyboard before the shared dialog closes.
	 */
	public static void dissmisslogoutConfirmDialog(Context context,EditText et) { 
		InputMethodManager imm = (InputMethodManager)(((Activity)context).getSystemService(Context.INPUT_METHOD_SERVICE));
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		if (logoutConfirmDialog != null && logoutConfirmDialog.isShowing()) {
			logoutConfirmDialog.dismiss();
		}
	}
	
	public static void dissmissInfoMationDialog() {
		if (infoMationDialog != null && infoMationDialog.isShowing()) {
			infoMationDialog.dismiss();
		}
	}
	
	public static void dissmisQADialog() {
		if (qADialog != null && qADialog.isShowing()) {
			qADialog.dismiss();
		}
	}
	
	public static void dissmisRedeemPrizesDialog() {
		if (redeemPrizesDialog != null && redeemPrizesDialog.isShowing()) {
			redeemPrizesDialog.dismiss();
		}
	}
	public static void dissmissConfirmCancelDialog() {
		if (confirmCancelDialog != null && confirmCancelDialog.isShowing()) {
			confirmCancelDialog.dismiss();
		}
	}
	
	public static void dissmissuninstallDialog() {
		if (uninstallDialog != null && uninstallDialog.isShowing()) {
			uninstallDialog.dismiss();
		}
	}
	
	public static void dissmissOrderDifferenceDialog() {
		if (orderDifferenceDialog != null && orderDifferenceDialog.isShowing()) {
			orderDifferenceDialog.dismiss();
		}
	}
	
	public static void dissmissOrderArbitrationDialog() {
		if (orderArbitrationDialog != null && orderArbitrationDialog.isShowing()) {
			orderArbitrationDialog.dismiss();
		}
	}
	
	public static void dissmissEvaluateDialog() {
		if (evaluateDialog != null && evaluateDialog.isShowing()) {
			evaluateDialog.dismiss();
		}
	}
	
	public static void dissmissSetPwDialog() {
		if (setPwDialog != null && setPwDialog.isShowing()) {
			setPwDialog.dismiss();
		}
	}
	
	
	/**
	 * Uses the shared logoutConfirmDialog slot; the caller's listener handles confirm, while
	 * cancel only dismisses.
	 */
	public static void showInputPwConfirmDialog(InputPwConfirmLayout layout,View.OnClickListener listener) {
		if (logoutConfirmDialog == null|| !logoutConfirmDialog.isShowing()) {
			logoutConfirmDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			logoutConfirmDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			logoutConfirmDialog.setContentView(layout);
			logoutConfirmDialog.show();
			layout.setConfirm(listener);
			layout.setCancel(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dissmisslogoutConfirmDialog();
				}
			});
		}
	}
	
	/**
	 * Confirm goes to the caller's listener, which is responsible for closing the dialog through
	 * dissmissSetPwDialog() if needed.
	 */
	public static void showSetPwConfirmDialog(SetPwConfirmLayout layout,View.OnClickListener listener) {
		if (setPwDialog == null|| !setPwDialog.isShowing()) {
			setPwDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			setPwDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			setPwDialog.setContentView(layout);
			setPwDialog.show();
			layout.setConfirm(listener);
			layout.setCancel(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dissmissSetPwDialog();
				}
			});
		}
	}
	
	/**
	 * Only the cancel action is wired here; it dismisses the dialog.
	 */
	public static void showQADialog(InfoQAConfirmLayout layout,View.OnClickListener listener) {
		if (qADialog == null|| !qADialog.isShowing()) {
			qADialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			qADialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			qADialog.setContentView(layout);
			qADialog.show();
			layout.setCancel(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dissmisQADialog();
				}
			});
		}
	}
	
	/**
	 * As with the Q&A dialog, only cancel is wired, and it dismisses.
	 */
	public static void showInfoMationDialog(InfoMationConfirmLayout layout,View.OnClickListener listener) {
		if (infoMationDialog == null|| !infoMationDialog.isShowing()) {
			infoMationDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			infoMationDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			infoMationDialog.setContentView(layout);
			infoMationDialog.show();  
			layout.setCancel(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dissmissInfoMationDialog();
				}
			});
		}
	}
	
	/**
	 * The three overloads differ only in layout type; each binds confirm to the caller's listener
	 * and cancel to dismiss.
	 */
	public static void showConfirmCancaelDialog(ConfirmCancaelLayout layout,View.OnClickListener listener) {
		if (confirmCancelDialog == null|| !confirmCancelDialog.isShowing()) {
			confirmCancelDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			confirmCancelDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			confirmCancelDialog.setContentView(layout);
			confirmCancelDialog.show();
			layout.setConfirm(listener);
			layout.setCancel(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dissmissConfirmCancelDialog();
				}
			});
		} 
	}
	
	public static void showConfirmCancaelDialog(ConfirmGameDeleteLayout layout,View.OnClickListener listener) {
		if (confirmCancelDialog == null|| !confirmCancelDialog.isShowing()) {
			confirmCancelDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			confirmCancelDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			confirmCancelDialog.setContentView(layout);
			confirmCancelDialog.show();
			layout.setConfirm(listener);
			layout.setCancel(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dissmissConfirmCancelDialog();
				}
			});
		} 
	}
	
	public static void showConfirmCancaelDialog(ConfirmGameUpdatePriceLayout layout,View.OnClickListener listener) {
		if (confirmCancelDialog == null|| !confirmCancelDialog.isShowing()) {
			confirmCancelDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			confirmCancelDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			confirmCancelDialog.setContentView(layout);
			confirmCancelDialog.show();
			layout.setConfirm(listener);
			layout.setCancel(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dissmissConfirmCancelDialog();
				}
			});
		} 
	}
	
	/**
	 * Not cancelable: Back and outside touches do not close it, and both buttons run caller
	 * listeners, so the caller must call dissmissuninstallDialog() itself; key events go to
	 * keylistener.
	 */
	public static void showUninstallDialog(UninstallDialogLayout layout,View.OnClickListener confirmListener,View.OnClickListener cancelListener,DialogInterface.OnKeyListener keylistener) {
		if (uninstallDialog == null|| !uninstallDialog.isShowing()) {
			uninstallDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			uninstallDialog.setOnKeyListener(keylistener);
			uninstallDialog.setCancelable(false);
			uninstallDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			uninstallDialog.setContentView(layout);
			uninstallDialog.show();
			layout.setConfirm(confirmListener);
			layout.setCancel(cancelListener);
		} 
	}
	
	/**
	 * Confirm runs the caller's listener and cancel dismisses; the arbitration dialog below
	 * follows the same pattern.
	 */
	public static void showOrderDifferenceDialog(OrderDifferenceConfirmLayout layout,View.OnClickListener listener) {
		if (orderDifferenceDialog == null|| !orderDifferenceDialog.isShowing()) {
			orderDifferenceDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			orderDifferenceDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			orderDifferenceDialog.setContentView(layout);
			orderDifferenceDialog.show();
			layout.setConfirm(listener);
			layout.setCancel(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dissmissOrderDifferenceDialog();
				}
			});
		} 
	}
	
	public static void showOrderArbitrationDialog(OrderArbitrationConfirmLayout layout,View.OnClickListener listener) {
		if (orderArbitrationDialog == null|| !orderArbitrationDialog.isShowing()) {
			orderArbitrationDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			orderArbitrationDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			orderArbitrationDialog.setContentView(layout);
			orderArbitrationDialog.show();
			layout.setConfirm(listener);
			layout.setCancel(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dissmissOrderArbitrationDialog();
				}
			});
		} 
	}


	/**
	 * Uses the shared slot, so it will not appear while a logout or password dialog is visible.
	 */
	public static void showUpdateDialog(UpdateConfirmLayout layout,View.OnClickListener listener) {
		if (logoutConfirmDialog == null|| !logoutConfirmDialog.isShowing()) {
			logoutConfirmDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			logoutConfirmDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			logoutConfirmDialog.setContentView(layout);
			logoutConfirmDialog.show();
			layout.setConfirm(listener);
			layout.setCancel(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dissmisslogoutConfirmDialog();
				}
			});
		}
	}
	/**
	 * The child listeners are set before the guard's dialog is built; the layout needs at least
	 * two children or getChildAt returns null.
	 */
	public static void showSelectIdCardLayoutDialog(SelectIdCardLayout layout,View.OnClickListener camListener,View.OnClickListener phoListener) {

		if (logoutConfirmDialog == null|| !logoutConfirmDialog.isShowing()) {
			// first child opens the camera, second child the photo picker
			layout.getChildAt(0).setOnClickListener(camListener);
			layout.getChildAt(1).setOnClickListener(phoListener);
			logoutConfirmDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			logoutConfirmDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			logoutConfirmDialog.setContentView(layout);
			logoutConfirmDialog.show();
		}
	}

	/**
	 * Shares logoutConfirmDialog; cancel closes it through dissmisslogoutConfirmDialog().
	 */
	public static void dataTimeConfirmDialog(DataTimeConfirmLayout layout,View.OnClickListener listener) {
		if (logoutConfirmDialog == null|| !logoutConfirmDialog.isShowing()) {
			logoutConfirmDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			logoutConfirmDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			logoutConfirmDialog.setContentView(layout);
			logoutConfirmDialog.show();
			layout.setConfirm(listener);
			layout.setCancel(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dissmisslogoutConfirmDialog();
				}
			});
		}
	}

	/**
	 * Closes the same shared slot as dissmisslogoutConfirmDialog().
	 */
	public static void dissmissInputPwConfirmDialog() {
		if (logoutConfirmDialog != null && logoutConfirmDialog.isShowing()) {
			logoutConfirmDialog.dismiss();
		}
	}

	//update用户操作
	public static void showUpgradeDialog(UpgradeDialog upgradeLayout,final Context context) {
		// Showing the dialog also stores UPGRADE_IGNORE as true and fills the layout with the
		// saved UPGRADE_INFO text, or an empty string if none is stored.
		if (upgradeDialog == null|| !upgradeDialog.isShowing()) {
			upgradeDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			upgradeDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			upgradeDialog.setContentView(upgradeLayout);
			upgradeDialog.show();
			PreferenceUtil pu=PreferenceUtil.getInstance(JaltenorApp.get().getContext());
			pu.saveBoolean("UPGRADE_IGNORE", true);
			upgradeLayout.setWebInfo(pu.getString("UPGRADE_INFO", ""));
			upgradeLayout.setConfirm(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogHelper.dissmissUpgradeDialog();
					// The download uses the context passed to this method, captured as final for
					// the listener, not the activity that is current at click time.
					UpgradeManager2.getInstance().downAPK(context);
				}
			});
			upgradeLayout.setCancel(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogHelper.dissmissUpgradeDialog();
				}
			});
		}
	}

	//时间段用户操作
	public static void showTimeAreaDialog(final TimeAreaDialog timeArealayout) {
		// Confirm persists the chosen range and notifies listeners; cancel only dismisses.
		if (timeAreaDialog == null || !timeAreaDialog.isShowing()) {
			timeAreaDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			timeAreaDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			timeAreaDialog.setContentView(timeArealayout);
			timeAreaDialog.show();
			timeArealayout.setConfirm(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					DialogHelper.dissmissTimeAreaDialog();
					// The three values are saved before the broadcast, so receivers of
					// sendTimeChanged read the new range.
					PreferenceUtil pu = PreferenceUtil.getInstance(JaltenorApp.get().getCurrentActivity());
					pu.saveInt("SILINCE_STARTTIME",timeArealayout.getStartProgress());
					pu.saveInt("SILINCE_ENDTIME",timeArealayout.getEndProgress());
					pu.saveString("SILENCE_NOTICE_TIME", timeArealayout.getTitleText());
					BroadcastHelper.sendTimeChanged();
				}
			});
			
			timeArealayout.setCancel(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogHelper.dissmissTimeAreaDialog();
				}
			});
		}
	}


	/**
	 * A null successListener leaves confirm unbound; a null failListener falls back to plain
	 * dismissal.
	 */
	public static void showRedeemPrizesDialog(RedeemPrizesDialogLayout layout,View.OnClickListener successListener,View.OnClickListener failListener) {
		if (redeemPrizesDialog == null|| !redeemPrizesDialog.isShowing()) {
			redeemPrizesDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.dialog_with_title);
			redeemPrizesDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			redeemPrizesDialog.setContentView(layout);
			redeemPrizesDialog.show();
			if(successListener!=null){
			   layout.setConfirm(successListener);
			}
			View.OnClickListener fListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dissmisRedeemPrizesDialog();
				}
			};
			// A caller-supplied fail listener replaces the default entirely, so it must call
			// dissmisRedeemPrizesDialog() itself if the dialog should close.
			if(failListener!=null){
				fListener = failListener;
			}
			layout.setCancel(fListener);
		}
	}

	public static void dissmissTimeAreaDialog() {
		if (timeAreaDialog != null && timeAreaDialog.isShowing()) {
			timeAreaDialog.dismiss();
		}
	}

	public static void dissmissUpgradeDialog() {
		if (upgradeDialog != null && upgradeDialog.isShowing()) {
			upgradeDialog.dismiss();
		}
	}

	/**
	 * Built fresh on each call and not stored, so repeated calls can stack several copies.
	 */
	public static void showLoseMessageAlertDialog(Context context,final Runnable okRunnable){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("消息提示");
		builder.setMessage("检测到当前有消息正在发送,切换页面会导致消息丢失,确定切换?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				// Only the positive button runs okRunnable; the negative button has an empty
				// handler and the dialog simply closes.
				okRunnable.run();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				
			}
		});
		Dialog d = builder.create();
		d.show();
	}
	/**
	 * Uses the EvaluateDialog style and is not cancelable, so the caller closes it with
	 * dissmissEvaluateDialog(); Back presses reach keylistener.
	 */
	public static void showEvaluateDialog(IMEvaluateView layout, DialogInterface.OnKeyListener keylistener) {
		if (evaluateDialog == null|| !evaluateDialog.isShowing()) {
			evaluateDialog = new Dialog(JaltenorApp.get().getCurrentActivity(), R.style.EvaluateDialog);
			evaluateDialog.setOnKeyListener(keylistener);
			evaluateDialog.setCancelable(false);
			evaluateDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			evaluateDialog.setContentView(layout);
			evaluateDialog.show();
			Context context = JaltenorApp.get().getCurrentActivity();
			// The width is set after show(): 450 is scaled by UiUtils.getIntForScalX for the
			// current activity, and the height wraps the content.
			evaluateDialog.getWindow().setLayout(UiUtils.getIntForScalX(context, 450), ViewGroup.LayoutParams.WRAP_CONTENT);
		} 
	}
	
	/**
	 * Not cached in a field; the dialog is returned so the caller can dismiss it, because the
	 * button only runs the given listener.
	 */
	public static Dialog showNoticeDialog(Context context,String title,ListAdapter adapter,String btnText,View.OnClickListener listener){
		View view = View.inflate(context, R.layout.notice_dialog, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvDialogTitle);
		tvTitle.setText(title);
		ListView lvNotice = (ListView) view.findViewById(R.id.lvNoticeDialog);
		lvNotice.setAdapter(adapter);
		// FOCUS_BLOCK_DESCENDANTS stops row children from taking focus, so the list itself keeps
		// focus and row handling.
		lvNotice.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS); 
		Button btEnter = (Button) view.findViewById(R.id.btDialogEnter);
		btEnter.setText(btnText);
		btEnter.setOnClickListener(listener);
		final Dialog dialog = new Dialog(context, R.style.dialog_with_title);
		dialog.setContentView(view);
		// Back closes the dialog, but touches outside it do not.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
		
	}
}
