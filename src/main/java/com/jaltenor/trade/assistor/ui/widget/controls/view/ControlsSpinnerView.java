/*
 * Builds a drop-down field. createViewFromModel sets the HTML title, shows or hides the notice
 * line, and fills a Spinner through SpinnerAdapter with the model's values. The selection listener
 * copies the chosen value's id into mValue, which getValue returns, and checkCorrect validates
 * that value and shows a toast when it fails. createViewFromModel must run before checkCorrect,
 * which reads mItemModel.
 */
package com.jaltenor.trade.assistor.ui.widget.controls.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.data.to.ModelViewItemTo;
import com.jaltenor.trade.assistor.data.to.ModelViewValues;
import com.jaltenor.trade.assistor.ui.widget.controls.ControlsBaseAdapter;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.List;

public class ControlsSpinnerView extends ControlsBaseView 
{
	private Spinner mSpinner;
	private View mLayout;
	private TextView mTitleTV;
	private TextView mPromptTV;
	/**
	 * Stays null until the Spinner reports a selection through mSelectedClick.
	 */
	private String mValue;
	private ModelViewItemTo mItemModel;
	
	public ControlsSpinnerView(Context context) 
	{
		super(context);
        mContext = context; 
        mLayout = mInflater.inflate(R.layout.param_spinner_view_layout, null);
        mTitleTV = (TextView)mLayout.findViewById(R.id.param_text_view);
        mSpinner = (Spinner)mLayout.findViewById(R.id.param_spinner_view);
        mPromptTV = (TextView)mLayout.findViewById(R.id.param_text_view_prompt);
	}

	/**
	 * Shows each entry by the name of its ModelViewValues object.
	 */
	class SpinnerAdapter extends ControlsBaseAdapter
	{
		public SpinnerAdapter(Context context, int textViewResourceId,
				List objects) 
		{
			super(context, textViewResourceId, objects);
		}

		@Override
		public String getItemString(Object ItemObject) 
		{
			ModelViewValues item = (ModelViewValues)ItemObject;
			return item.name;
		}

	}
	
	private AdapterView.OnItemSelectedListener mSelectedClick = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
		{
			ModelViewValues values = (ModelViewValues)parent.getAdapter().getItem(position);
			mValue = values.id;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
			
		}
	};
	
	@Override
	public void createViewFromModel(ModelViewItemTo model) 
	{
		super.createViewFromModel(model);
		mItemModel = model;
		Spanned fromHtmlTitle = Html.fromHtml(model.title + ":");
		mTitleTV.setText(fromHtmlTitle);
		// An empty notice hides the prompt line with GONE, so it takes no space.
		if (TextUtils.isEmpty(model.notice)) 
		{
		    mPromptTV.setVisibility(View.GONE);
		}
		else 
		{
		    Spanned fromHtmlNotice = Html.fromHtml(model.notice);
	        mPromptTV.setText(fromHtmlNotice);
		    mPromptTV.setVisibility(View.VISIBLE);
		}

        SpinnerAdapter adapter = new SpinnerAdapter(mContext, R.layout.simple_spinner_item, model.values);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        // From here on, every selection the Spinner reports replaces mValue with that entry's id.
        mSpinner.setOnItemSelectedListener(mSelectedClick);
        List<ModelViewValues> values = model.values;
		if(values != null)
		{
			int size = values.size();
			for(int i=0; i < size; i++)
			{
				ModelViewValues item = values.get(i);
				// When several values are marked selected, the last one wins, because each
				// setSelection call replaces the previous one.
				if(item.isSelected)
				{//设置默认选择
					mSpinner.setSelection(i);
				}
			}
		}
		
	}

	@Override
	public View getView() 
	{
		return mLayout;
	}

	@Override
	public String getValue() 
	{
		return mValue;
	}

	@Override
	public void setValue(String value) 
	{
		
	}

	@Override
	public void recycle()
	{
		
	}

	@Override
	public boolean checkCorrect() 
	{
		boolean flag = super.checkCorrect();
		String toastStr = mItemModel.regexError;
		// When no regexError is given, the message is built from the title instead.
		if(TextUtils.isEmpty(toastStr))
		{
			toastStr = mItemModel.title + "为必填项，请重新选择";
		}
		// A required field that fails the base check gets the toast. Otherwise, a chosen id of
		// "-1" still fails, with the same toast.
		if(!flag && mIsRequestFlag)
		{
			Toast.makeText(mContext, toastStr, Toast.LENGTH_SHORT).show();
		}
		else 
		{
			if("-1".equals(getValue()))
			{
				Toast.makeText(mContext, toastStr, Toast.LENGTH_SHORT).show();
				flag = false;
			}
			if(TextUtils.isNotEmpty(mItemModel.regex))
			{
				
			}
		}
		return flag;
	}

}
