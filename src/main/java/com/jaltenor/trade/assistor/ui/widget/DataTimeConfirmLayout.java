package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorrevik.android.base.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择框(汇款时间)：上面是日期和时间选择器，下面是确认、取消按钮。
 */
public class DataTimeConfirmLayout extends MCLinearLayout {

	private DatePicker datePicker;
	private TimePicker timePicker;
	private TextView confirm, cancel;
	private boolean timeIsChanged;

	public DataTimeConfirmLayout(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundResource(R.drawable.bg_logout_confirm_window);

		View pickers = View.inflate(context, R.layout.data_picker_layout, null);
		datePicker = (DatePicker) pickers.findViewById(R.id.datePicker1);
		timePicker = (TimePicker) pickers.findViewById(R.id.timePicker1);
		timePicker.setIs24HourView(true);
		addView(pickers);

		LinearLayout btnLayout = new LinearLayout(context);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLayout.setGravity(Gravity.CENTER);
		btnLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getIntForScalX(100)));
		addView(btnLayout);

		LinearLayout.LayoutParams confirmLP = new LinearLayout.LayoutParams(
				getIntForScalX(145), getIntForScalX(55));
		confirmLP.setMargins(0, 0, getIntForScalX(10), getIntForScalX(10));
		confirm = new TextView(context);
		confirm.setGravity(Gravity.CENTER);
		confirm.setText("确认");
		confirm.setTextSize(24 * scalX / density);
		confirm.setTextColor(Color.WHITE);
		confirm.setBackgroundResource(R.drawable.select_btn_login);
		btnLayout.addView(confirm, confirmLP);

		LinearLayout.LayoutParams cancelLP = new LinearLayout.LayoutParams(
				getIntForScalX(145), getIntForScalX(55));
		cancelLP.setMargins(getIntForScalX(10), 0, 0, getIntForScalX(10));
		cancel = new TextView(context);
		cancel.setGravity(Gravity.CENTER);
		cancel.setText("取消");
		cancel.setTextSize(24 * scalX / density);
		cancel.setTextColor(getColor(R.color.im_gray_text));
		cancel.setBackgroundResource(R.drawable.select_btn_findpwd);
		btnLayout.addView(cancel, cancelLP);
	}

	/**
	 * 选择器置为当前时间，并记为"未修改"；之后用户每次改动日期或时间都记为已修改。
	 */
	public void setCurrentTimeIs0() {
		Calendar c = Calendar.getInstance();
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year, int month, int day) {
						timeIsChanged = true;
					}
				});
		timePicker.setOnTimeChangedListener(null);
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				timeIsChanged = true;
			}
		});
		timeIsChanged = false;
	}

	/** yyyy-MM-dd HH:m (the minute unpadded: sumbit_remitStep3 pads it) */
	public String getTime() {
		return String.format(Locale.US, "%04d-%02d-%02d %02d:%d", datePicker.getYear(),
				datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute());
	}

	public boolean getTimeIsChanged() {
		return timeIsChanged;
	}

	public void setConfirm(View.OnClickListener listener) {
		confirm.setOnClickListener(listener);
	}

	public void setCancel(View.OnClickListener listener) {
		cancel.setOnClickListener(listener);
	}
}
