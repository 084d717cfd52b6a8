package com.jaltenor.trade.assistor.ui.widget.controls;

import android.content.Context;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.data.to.ModelViewItemTo;
import com.jaltenor.trade.assistor.ui.widget.controls.view.ControlsBaseView;
import com.jaltenor.trade.assistor.ui.widget.controls.view.ControlsRadioButtonView;
import com.jaltenor.trade.assistor.ui.widget.controls.view.ControlsSpinnerView;
import com.jaltenor.trade.assistor.ui.widget.controls.view.ControlsTextView;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态表单管理类: builds one control per ModelViewItemTo, chosen by its "view"
 * ("text", "radio", "spinner", anything else an input box), and collects name -> value.
 */
public class ControlsViewManger {
	private Context mContext;
	private List<ControlsBaseView> mViews = new ArrayList<ControlsBaseView>();
	private List<ModelViewItemTo> mModels = new ArrayList<ModelViewItemTo>();
	private String mGoodsId;

	public ControlsViewManger(Context context) {
		mContext = context;
	}

	public void setGoodsId(String goodsId) {
		mGoodsId = goodsId;
	}

	public View getViewFromData(List<ModelViewItemTo> models) {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (ModelViewItemTo model : models) {
			ControlsBaseView control;
			if ("text".equals(model.view)) {
				control = new ControlsTextView(mContext);
			} else if ("radio".equals(model.view)) {
				control = new ControlsRadioButtonView(mContext);
			} else if ("spinner".equals(model.view)) {
				control = new ControlsSpinnerView(mContext);
			} else {
				control = new ControlsEditView(mContext);
			}
			control.createViewFromModel(model);
			mViews.add(control);
			mModels.add(model);
			layout.addView(control.getView());
		}
		return layout;
	}

	/**
	 * name -> value of every control that has a value; null while a control fails its check.
	 */
	public Map<String, String> getValueOfViews() {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < mViews.size(); i++) {
			ControlsBaseView control = mViews.get(i);
			if (!control.checkCorrect()) {
				return null;
			}
			if (control.getValue() != null) {
				map.put(mModels.get(i).name, control.getValue());
			}
		}
		return map;
	}

	public void recycle() {
		for (ControlsBaseView control : mViews) {
			control.recycle();
		}
		mViews.clear();
		mModels.clear();
	}

	/**
	 * 输入框 (layout param_edit_view_layout)
	 */
	private static class ControlsEditView extends ControlsBaseView {
		private View mLayout;
		private EditText mEditText;
		private ModelViewItemTo mItemModel;

		ControlsEditView(Context context) {
			super(context);
			mLayout = mInflater.inflate(R.layout.param_edit_view_layout, null);
			mEditText = (EditText) mLayout.findViewById(R.id.param_edit_view);
		}

		@Override
		public void createViewFromModel(ModelViewItemTo model) {
			super.createViewFromModel(model);
			mItemModel = model;
			((TextView) mLayout.findViewById(R.id.param_text_view)).setText(Html.fromHtml(model.title + ":"));
			TextView prompt = (TextView) mLayout.findViewById(R.id.param_text_view_prompt);
			prompt.setText(Html.fromHtml(model.notice));
			prompt.setVisibility(TextUtils.isEmpty(model.notice) ? View.GONE : View.VISIBLE);
			if (TextUtils.isNotEmpty(model.maxLength)) {
				mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.parseInt(model.maxLength)) });
			}
			mEditText.setText(model.value);
		}

		@Override
		public View getView() {
			return mLayout;
		}

		@Override
		public String getValue() {
			return mEditText.getText().toString().trim();
		}

		@Override
		public void setValue(String value) {
			mEditText.setText(value);
		}

		@Override
		public void recycle() {
		}

		@Override
		public boolean checkCorrect() {
			boolean flag = super.checkCorrect();
			if (flag && TextUtils.isNotEmpty(mItemModel.regex) && TextUtils.isNotEmpty(getValue())) {
				flag = getValue().matches(mItemModel.regex);
			}
			if (!flag) {
				String toastStr = mItemModel.regexError;
				if (TextUtils.isEmpty(toastStr)) {
					toastStr = mItemModel.title + "为必填项，请重新输入";
				}
				Toast.makeText(mContext, toastStr, Toast.LENGTH_SHORT).show();
			}
			return flag;
		}
	}
}
