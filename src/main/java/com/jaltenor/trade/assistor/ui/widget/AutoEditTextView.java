/*
 * Turns an autocomplete field into a search box backed by a comma-separated history string stored
 * under SEARCH_HISTORY through PreferenceUtil. Both constructors build the dropdown and its
 * adapter from that history. A touch shows the dropdown when history exists, and the keyboard
 * search action calls search. search moves the keyword to the front of the history, rebuilds the
 * adapter, clears the field and opens SearchResultActivity with the keyword.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.ui.SearchResultActivity;
import com.jaltenor.trade.assistor.util.PreferenceUtil;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

public class AutoEditTextView extends AutoCompleteTextView {

	private ArrayAdapter<String> adapter;
	private Context mContext;

	public AutoEditTextView(Context context) {
		super(context);
		this.mContext = context;
		initAutoComplete(null, this);

	}

	public AutoEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initAutoComplete(null, this);
	}

	/**
	 * 初始化自动补全：下拉框样式、搜索历史适配器以及触摸和搜索事件
	 */
	private void initAutoComplete(String field, AutoCompleteTextView auto) {
		// 设置autocompletetextview下拉框的宽高和背景
		auto.setDropDownWidth(500);
		this.setDropDownBackgroundResource(R.drawable.bg_base);
		this.setDropDownVerticalOffset(1);
		adapter = reLoad();
		auto.setAdapter(adapter);
		auto.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A threshold of 1 lets suggestions filter after a single typed character.
		auto.setThreshold(1);
		auto.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				String longhistory = PreferenceUtil.getInstance(mContext)
						.getString("SEARCH_HISTORY", "");
				if (TextUtils.isNotEmpty(longhistory)) {
					AutoCompleteTextView view = (AutoCompleteTextView) v;
					if (!view.isPopupShowing()) {
						view.showDropDown();
					}
				}
				// Returning false lets the field's default touch handling still run after the
				// dropdown is shown.
				return false;
			}
		});
		auto.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
				}
				return false;
			}
		});
	}

	/**
	 * 加载新的数据
	 * 
	 * @return
	 */
	private ArrayAdapter<String> reLoad() {
		String longhistory = PreferenceUtil.getInstance(mContext).getString(
				"SEARCH_HISTORY", "");
		// split drops trailing empty strings, so a stored value like b,a, gives two entries; only
		// the first five, the newest, go into the adapter, while the stored history keeps every
		// entry.
		String[] hisArrays = longhistory.split(",");
		adapter = new ArrayAdapter<String>(this.mContext,
				R.layout.search_item, hisArrays);
		if (hisArrays.length > 5) {
			String[] newArrays = new String[5];
			System.arraycopy(hisArrays, 0, newArrays, 0, 5);
			adapter = new ArrayAdapter<String>(this.mContext,
					R.layout.search_item, newArrays);
		}
		return adapter;

	}

	/**
	 * 搜索事件
	 */
	public void search() {
		// 获取搜索关键字
		String key = this.getText().toString();
		if (TextUtils.isEmpty(key)) {
			Toast.makeText(mContext, "关键字不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// The history is saved before the field is cleared, because saveHistory reads the
			// keyword from the field text.
			saveHistory(this);
			adapter = reLoad();
			setAdapter(adapter);
			this.setText("");//清空数据
			clearFocus();//失去焦点
			// 进入搜索页面
			Intent intent = new Intent(mContext, SearchResultActivity.class);
			intent.putExtra("key", key);
			// NEW_TASK lets the activity start even when mContext is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}

	/**
	 * 保存搜索内容到本地
	 * 
	 * @param auto
	 */
	private void saveHistory(AutoCompleteTextView auto) {
		String text = auto.getText().toString();
		PreferenceUtil pu = PreferenceUtil.getInstance(mContext);
		String[] arrays = pu.getString("SEARCH_HISTORY", "").split(",");
		LinkedList<String> linkedList = new LinkedList<String>(Arrays.asList(arrays));
		Iterator<String> iterator = linkedList.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			// Removes the first existing copy of the keyword so a repeated search moves it to the
			// front instead of duplicating it; history b,a, searched with a becomes a,b,.
			if (text.equals(key)) {
				iterator.remove();
				break;
			}
		}
		linkedList.addFirst(text);
		StringBuilder sb = new StringBuilder();
		for (String s : linkedList) {
			// Every entry, the last included, gets a trailing comma, which split ignores on the
			// next read.
			sb.append(s).append(",");
		}
		pu.saveString("SEARCH_HISTORY", sb.toString());
	}
}
