/*
 * Builds the member-info menu from server data. The screen starts empty, requests member details,
 * and dealTo appends one MemberInfoItem row per available action once the reply arrives. Members
 * without a phone get only bind-phone and change-login-password rows. Members with a phone get
 * login password, pay password, real name, ID card and, depending on status, ID-card upload rows;
 * several of these pass a masked phone number in the "safeNum" extra. A member with
 * JaltenorApp.isInitPhoneMember set enters a login password in a dialog instead, after which the
 * screen is reopened so the rows match the new state.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.to.MemberInfoTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.MemberInfoItem;
import com.jaltenor.trade.assistor.ui.widget.SetPwConfirmLayout;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.DialogHelper;
import com.jaltenor.trade.assistor.util.PreferenceUtil;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * DES:会员信息界面,修改用户相关信息的界面
 * 
 */
public class MemberInfoActivity extends BaseActivity {
	private LinearLayout mRootview;
	private Context mContext;
	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		mRootview = (LinearLayout) View.inflate(mContext,
				R.layout.memberinfo_activity, null);
		// The root is returned before the reply arrives. Rows are added only from onSuccess
		// through dealTo, and the request sends no parameters.
		DetailModelUtil.getData(UriHelper.getMemberUri(),null,
				new AbstractDataCallback<MemberInfoTO>(null, mContext) {
					@Override
					public void onSuccess(MemberInfoTO result) { 
						dealTo(result);
					}
				});
		return mRootview;
	}

	/**
	 * Rows appear on screen in the order of the addView calls. result is final because the click
	 * listeners read its phone number and flags later, on each tap.
	 */
	protected void dealTo(final MemberInfoTO result) {
		Resources resources = getResources();
		MemberInfoItem mMyMenu;
		// An empty phone number means no phone is bound, and only two rows are offered.
		if(TextUtils.isEmpty(result.phoneNum)){
			// 未绑定手机
			// 绑定手机号
			mMyMenu = new MemberInfoItem(mContext,resources.getString(R.string.BindPhoneTitle), resources.getString(R.string.BindPhoneContext));
			mRootview.addView(mMyMenu);
			mMyMenu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							MemberBindNoPhoneActivity.class);
					startActivity(intent);
				}
			});
			// 修改登录密码
			mMyMenu = new MemberInfoItem(mContext,resources.getString(R.string.UpDateLoginPwTitle), resources.getString(R.string.UpDateLoginPwContext));
			mMyMenu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							MemberLoginPwdModifyActivity.class);
					startActivity(intent);
				}
			});
			mRootview.addView(mMyMenu);
		}else{
			// 已绑定手机号
			String title;
			// The same flag picks this title and the click behaviour below, so both change
			// together once it is cleared.
			if(JaltenorApp.isInitPhoneMember){
				title ="添加登录密码";
			}else{
				title = resources.getString(R.string.UpDateLoginPwTitle);
			}
			// 修改登录密码
			mMyMenu = new MemberInfoItem(mContext,title, resources.getString(R.string.UpDateLoginPwContext));
			mMyMenu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(JaltenorApp.isInitPhoneMember){
						final SetPwConfirmLayout confirmLayout =  new SetPwConfirmLayout(mContext);
						
						DialogHelper.showSetPwConfirmDialog(confirmLayout, new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Runs when the dialog is confirmed. Invalid input gets a toast
								// from checkPw and nothing is sent.
								String newPw = confirmLayout.getInput();
								if(checkPw(newPw)){
									PreferenceUtil preferenceUtil  = PreferenceUtil.getInstance(mContext);
									String username = preferenceUtil.getString("USERNAME", "");
									// The saved password is read from the username plus
									// "_PASSWORD" key in encoded form and decoded before it is
									// sent as oldPwd. When nothing is saved, both reads give an
									// empty string.
									String oldPw = preferenceUtil.getString(username+"_PASSWORD", "");
									Map<String, String> params = new HashMap<String, String>();
									params.put("token",JaltenorApp.token);
									params.put("oldPwd", TextUtils.decode(oldPw));
									params.put("pwd",newPw);
									DetailModelUtil.getData(UriHelper.getSetLoginPwdUri(),params,
											new AbstractDataCallback<JSONObject>(null,mContext) {
										@Override
										public void onSuccess(JSONObject result) { 
										}
										@Override
										public void onSucess4JSONObject(JSONObject obj,int resultCode, String resultMsg) {
											// On success the flag is cleared, the screen is
											// reopened and this instance finished. The rebuilt
											// list then shows the change-password title and opens
											// MemberLoginPwdModifyActivity.
											if(resultCode == 200){
												JaltenorApp.isInitPhoneMember =false;
												if (TextUtils.isNotEmpty(oldPw)) // a saved password (auto-login) follows the change
													preferenceUtil.saveString(username+"_PASSWORD", TextUtils.encode(newPw));
												Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
												Intent intent = new Intent(mContext,
														MemberInfoActivity.class);
												mContext.startActivity(intent);
												finish();
											}else{
												Toast.makeText(mContext, resultMsg, Toast.LENGTH_SHORT).show();
											}
										  }
									});
									}
								}
							// Only two rules apply: not empty and at least four characters. So abc
							// is refused and abcd is accepted.
							private boolean checkPw(String newPw){
								boolean flag = false;
								if(TextUtils.isEmpty(newPw)){
									Toast.makeText(mContext, "新密码不允许为空",Toast.LENGTH_SHORT).show();
									return flag;
								}
								if(newPw.length()<4){
									Toast.makeText(mContext, "密码位数不能小于4位",Toast.LENGTH_SHORT).show();
									return flag;
								}
								flag = true;
								return flag;
							}
						});
					}else{
						Intent intent = new Intent(mContext,
								MemberLoginPwdModifyActivity.class);
						startActivity(intent);
					}
				}
			});
			mRootview.addView(mMyMenu);
			//修改支付密码
			if (result.hasPayPwd) {
				mMyMenu = new MemberInfoItem(mContext, "修改支付密码", "支付密码在您交易时需要使用");
			}else{
				mMyMenu = new MemberInfoItem(mContext, "添加支付密码", "支付密码在您交易时需要使用");
			}
			mMyMenu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							MemberPayPwdModifyActivity.class);
					// 根据当前是否添加支付密码传递intentExtra
					intent.putExtra("safeNum", "当前已绑定的手机："+ result.phoneNum.substring(0, 3)+"*******"+result.phoneNum.substring(10));
					intent.putExtra("hasPayPwd", result.hasPayPwd);
					startActivity(intent);
				}
			});
			mRootview.addView(mMyMenu);
			//添加/修改真实姓名
			if(TextUtils.isEmpty(result.realname)){
				mMyMenu = new MemberInfoItem(mContext, "添加真实姓名",
						"在您提现时使用，添加后无法修改");
				mMyMenu.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								MemberRealnameModifyActivity.class);
						intent.putExtra("safeNum", "当前已绑定的手机："+ result.phoneNum.substring(0, 3)+"*******"+result.phoneNum.substring(10));
						startActivity(intent);
					}
				});
			}else{
				mMyMenu = new MemberInfoItem(mContext, "姓名已添加", "在您提现时使用，添加后无法修改");
				mMyMenu.setArrowVisibility(false);
			}
			mRootview.addView(mMyMenu);
			//添加/查询身份证号
			if(!result.hasIdCardNo){
				mMyMenu = new MemberInfoItem(mContext, "添加身份证号","在您提现时使用，添加后无法修改");
				mMyMenu.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								MemberIdCardModifyActivity.class);
						intent.putExtra("safeNum", "当前已绑定的手机："+ result.phoneNum.substring(0, 3)+"*******"+result.phoneNum.substring(10));
						startActivity(intent);
					}
				});
			}else{
				mMyMenu = new MemberInfoItem(mContext, "身份证已添加","在您提现时使用，添加后无法修改");
				mMyMenu.setArrowVisibility(false);
			}
			mRootview.addView(mMyMenu);
			//上传身份证
			int picStatus = result.idCardPicStatus;
			if(picStatus!=0){
				if(picStatus==1){
					mMyMenu = new MemberInfoItem(mContext, "身份证上传", "上传身份证并通过认证的用户出售商品有特殊标记");
					mMyMenu.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									IdCardActivity.class);
							startActivity(intent);
						}
					});
					mRootview.addView(mMyMenu);
				}else if(picStatus == 2){
					mMyMenu = new MemberInfoItem(mContext, "身份证已上传", "上传身份证并通过认证的用户出售商品有特殊标记");
					mMyMenu.setArrowVisibility(false);
					mRootview.addView(mMyMenu);
				}
			}
			
		}
	}

	@Override
	protected View getMainView() {
		return null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle(
				"资料修改", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onBackPressed();
					}
				});
	}
	/**
	 * Back always opens AccountOverviewActivity and does not call super, so the default back
	 * handling is skipped.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(mContext,
				AccountOverviewActivity.class);
		startActivity(intent);
	}

}
