/*
 * Defines the base of one dynamic form field: subclasses build and own the View and read or write
 * its value as a string. The base keeps the context, an inflater and the required flag taken from
 * the model, and checkCorrect combines that flag with the subclass's getValue.
 */
package com.jaltenor.trade.assistor.ui.widget.controls.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.jaltenor.trade.assistor.data.to.ModelViewItemTo;
import com.jaltenor.trade.assistor.util.TextUtils;

/**
 * 动态表单控件基类: one form field built from a ModelViewItemTo.
 */
public abstract class ControlsBaseView {
	protected Context mContext;
	protected LayoutInflater mInflater;
	/** 是否必填 */
	protected boolean mIsRequestFlag;

	public ControlsBaseView(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Subclasses that override this need to call it, or mIsRequestFlag stays false and
	 * checkCorrect passes even for a required field left empty.
	 */
	public void createViewFromModel(ModelViewItemTo model) {
		mIsRequestFlag = model.required;
	}

	public abstract View getView();

	public abstract String getValue();

	public abstract void setValue(String value);

	public abstract void recycle();

	/**
	 * False only when the field is required and its value is empty.
	 */
	public boolean checkCorrect() {
		return !mIsRequestFlag || TextUtils.isNotEmpty(getValue());
	}
}
