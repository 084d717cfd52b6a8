/*
 * Shows a mailing-address form that, on each resume, loads the saved address from the server and
 * then lets the user create, update or delete it. The views are looked up once in
 * getMainViewInOnCreateMethod, so they exist before onResume's callbacks touch them. The load
 * decides the layout: a result code of 304 shows only the add button, and any other code fills the
 * fields and shows the update area. The id returned by that load is kept in addressId, and a later
 * save sends it so the server can tell an update from a new address. Successful saves and deletes
 * go to ProfileActivity.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.dorrevik.android.base.data.model.ChangedListener;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.AddressTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddressActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private View rootView;
	/**
	 * Form inputs, filled by initData when an address exists and read back by AddUpdateAddress
	 * when the user saves.
	 */
	private EditText et_A_name, et_A_province, et_A_city, et_A_county,
			et_A_street, et_A_post, et_A_phone;
	private Button bt_A_add, bt_A_save, bt_A_del;
	private LinearLayout bt_A_updataArea;
	/**
	 * Stays -1 until a load completes. While it is -1, addAddress sends no "id" parameter.
	 */
	protected int addressId = -1;

	/**
	 * Builds the content view and binds it. initView must run before setEvent, because setEvent
	 * attaches listeners to the buttons that initView finds.
	 */
	@Override
	protected View getMainViewInOnCreateMethod() {

		mContext = this;
		rootView = View.inflate(mContext, R.layout.address_activity, null);
		initView();
		setEvent();
		return rootView;
	}

	private void setEvent() {
		bt_A_add.setOnClickListener(this);
		bt_A_del.setOnClickListener(this);
		bt_A_save.setOnClickListener(this);
	}

	private void initView() {
		et_A_name = (EditText) rootView.findViewById(R.id.et_A_name);
		et_A_province = (EditText) rootView.findViewById(R.id.et_A_province);
		et_A_city = (EditText) rootView.findViewById(R.id.et_A_city);
		et_A_county = (EditText) rootView.findViewById(R.id.et_A_county);
		et_A_street = (EditText) rootView.findViewById(R.id.et_A_street);
		et_A_post = (EditText) rootView.findViewById(R.id.et_A_post);
		et_A_phone = (EditText) rootView.findViewById(R.id.et_A_phone);

		bt_A_add = (Button) rootView.findViewById(R.id.bt_A_add);
		bt_A_save = (Button) rootView.findViewById(R.id.bt_A_save);
		bt_A_del = (Button) rootView.findViewById(R.id.bt_A_del);

		bt_A_updataArea = (LinearLayout) rootView
				.findViewById(R.id.bt_A_updataArea);
	}

	@Override
	protected View getMainView() {
		return null;
	}

	/**
	 * Reloads the address on every resume, so returning to this screen shows the server's current
	 * data.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("增加邮寄地址",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		// A null parameter map is passed, so this load carries no form values, unlike the save in
		// addAddress.
		final DetailModel<AddressTO> dm = new DetailModel<AddressTO>(JaltenorApp
				.get().getRequestQueue(), UriHelper.getAddressUri(), JaltenorApp
				.get().getApiContext(), null);
		dm.addChangedListener(new ChangedListener() {
			@Override
			public void onError(Throwable ex) {
				Toast.makeText(mContext, "邮寄地址信息获取失败",
						Toast.LENGTH_LONG).show();
				setLoadingBarVisibility(View.GONE);
			}

			@Override
			public void onChanged() {
				// The finally block hides the loading bar on every path through this callback,
				// including a failed cast or a null result.
				try {
					AddressTO aTo = (AddressTO) dm.getData();
					if (aTo.resultCode == 304) {
						bt_A_add.setVisibility(View.VISIBLE);
					} else {
						initData(aTo);
						bt_A_updataArea.setVisibility(View.VISIBLE);
					}
					// Set on both branches, so it also runs for the 304 case where only the add
					// button is shown.
					addressId = aTo.id;
				} catch (Exception e) {
					e.printStackTrace();
					setLoadingBarVisibility(View.GONE);
					Toast.makeText(mContext, "邮寄地址信息获取失败",
							Toast.LENGTH_LONG).show();
				} finally {
					setLoadingBarVisibility(View.GONE);
				}
			}

		});
		dm.startLoad();

	}

	protected void initData(AddressTO aTo) {
		et_A_name.setText(aTo.name);
		et_A_province.setText(aTo.province);
		et_A_city.setText(aTo.city);
		et_A_county.setText(aTo.district);
		et_A_street.setText(aTo.street);
		et_A_post.setText(aTo.postcode);
		et_A_phone.setText(aTo.phone);
	}

	/**
	 * Opens ProfileActivity in place of the default back behaviour. The navigation bar's back
	 * arrow also goes through this method.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, ProfileActivity.class);
		this.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Add and save share one path. Whether the server creates or updates is decided by
		// addressId in addAddress, not by which button was pressed.
		case R.id.bt_A_add:
			AddUpdateAddress();
			break;
		case R.id.bt_A_save:
			AddUpdateAddress();
			break;
		case R.id.bt_A_del:
			delAddress();
			break;
		default:
			break;
		}

	}

	/**
	 * Checks the fields in form order and stops at the first failure, showing one toast per
	 * failure. Only when every field passes is addAddress called. For example, a name of 2
	 * characters passes, while 9 characters fails the 2-5 range. Street must be at most 50
	 * characters. A postcode of 5 characters such as "10001" is rejected because the length must
	 * be exactly 6. Phone is only checked for being non-empty.
	 */
	private void AddUpdateAddress() {
		String name = et_A_name.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(mContext, "请输入姓名", Toast.LENGTH_SHORT).show();
		} else if (name.length() < 2 || name.length() > 5) {
			Toast.makeText(mContext, "姓名2-5个字", Toast.LENGTH_SHORT).show();
		} else {
			String province = et_A_province.getText().toString();
			if (TextUtils.isEmpty(province)) {
				Toast.makeText(mContext, "请输入省", Toast.LENGTH_SHORT).show();
			} else {
				String city = et_A_city.getText().toString();
				if (TextUtils.isEmpty(city)) {
					Toast.makeText(mContext, "请输入市", Toast.LENGTH_SHORT).show();
				} else {
					String district = et_A_county.getText().toString();
					if (TextUtils.isEmpty(district)) {
						Toast.makeText(mContext, "请输入区县", Toast.LENGTH_SHORT)
								.show();
					} else {
						String street = et_A_street.getText().toString();
						if (TextUtils.isEmpty(street)) {
							Toast.makeText(mContext, "请输入街道",
									Toast.LENGTH_SHORT).show();
						} else if (street.length() > 50) {
							Toast.makeText(mContext, "街道50字以内",
									Toast.LENGTH_SHORT).show();
						} else {
							String postcode = et_A_post.getText().toString();
							if (TextUtils.isEmpty(postcode)) {
								Toast.makeText(mContext, "请输入邮编",
										Toast.LENGTH_SHORT).show();
							} else if (postcode.length() != 6) {
								Toast.makeText(mContext, "请输入6位邮编",
										Toast.LENGTH_SHORT).show();
							} else {
								String phone = et_A_phone.getText().toString();
								if (TextUtils.isEmpty(phone)) {
									Toast.makeText(mContext, "请输入手机号",
											Toast.LENGTH_SHORT).show();
								} else {
									addAddress(name, city, province, district,
											street, postcode, phone);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sends the delete request with no parameters. Success is judged only by the resultCode field
	 * of the returned JSON.
	 */
	private void delAddress() {
		final DetailModel<JSONObject> dm = new DetailModel<JSONObject>(
				JaltenorApp.get().getRequestQueue(),
				UriHelper.getDeleteAddressUri(), JaltenorApp.get()
						.getApiContext(), null);
		dm.addChangedListener(new ChangedListener() {
			@Override
			public void onError(Throwable ex) {
				Toast.makeText(mContext, "删除失败", Toast.LENGTH_LONG).show();
				setLoadingBarVisibility(View.GONE);
			}

			@Override
			public void onChanged() {
				try {
					JSONObject json = (JSONObject) dm.getData();
					// A missing resultCode falls back to -1, so it is treated as a failure.
					int code = json.optInt("resultCode", -1);
					if (code != 200) {
						Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(mContext,
								ProfileActivity.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
					setLoadingBarVisibility(View.GONE);
					Toast.makeText(mContext, "删除失败", Toast.LENGTH_LONG).show();
				} finally {
					setLoadingBarVisibility(View.GONE);
				}
			}

		});
		dm.startLoad();
	}

	@SuppressWarnings("unchecked")
	private void addAddress(String name, String city, String province,
			String district, String street, String postcode, String phone) {

		// The token is read from the static JaltenorApp.token at send time.
		final Map<String, String> map = new HashMap<String, String>();
		map.put("token", JaltenorApp.token);
		map.put("name", name);
		map.put("city", city);
		map.put("province", province);
		map.put("district", district);
		map.put("street", street);
		map.put("postcode", postcode);
		map.put("phone", phone);
		// Sending the id turns the request into an update of the loaded address. Without it, the
		// request carries only the form values.
		if (addressId != -1) {
			map.put("id", String.valueOf(addressId));
		}
		final DetailModel<AddressTO> dm = new DetailModel<AddressTO>(JaltenorApp
				.get().getRequestQueue(), UriHelper.getSetAddressUri(),
				JaltenorApp.get().getApiContext(), map);
		dm.addChangedListener(new ChangedListener() {
			@Override
			public void onError(Throwable ex) {
				Toast.makeText(mContext, "保存失败", Toast.LENGTH_LONG).show();
				setLoadingBarVisibility(View.GONE);
			}

			@Override
			public void onChanged() {
				try {
					AddressTO addressTO = (AddressTO) dm.getData();
					if (addressTO.resultCode != 200) {
						// On a non-200 code, the toast shows the server's resultMsg rather than a
						// fixed message.
						Toast.makeText(mContext, addressTO.resultMsg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(mContext,
								ProfileActivity.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
					setLoadingBarVisibility(View.GONE);
					Toast.makeText(mContext, "保存失败", Toast.LENGTH_LONG).show();
				} finally {
					setLoadingBarVisibility(View.GONE);
				}
			}

		});
		dm.startLoad();

	}
}
