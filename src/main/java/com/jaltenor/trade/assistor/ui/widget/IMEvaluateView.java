/*
 * Shows a rating panel for a finished session: three choices (good, average, poor) and a text
 * field, inflated from a layout resource. Each choice's click handler stores 1, 2 or 3 in
 * mEvaluateSelectTag and calls setSelectBg, which shows only that choice's marker. The confirm
 * button sends the current tag and text, with the app token and the session key, through
 * DetailModelUtil. A result code of 200 runs the success runnable; any other code shows a toast
 * and runs the failure runnable.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IMEvaluateView extends LinearLayout {
	private Context mContext;
	private View mView;
	private LinearLayout mEvaluateGood;
	private LinearLayout mEvaluateAverage;
	private LinearLayout mEvaluatePoor;
	private TextView mEvaluateGoodSelectBg;
	private TextView mEvaluateAverageSelectBg;
	private TextView mEvaluatePoorSelectBg;
	private AutoCompleteTextView mEvaluateContent;
    private TextView mEvaluateTtile;
	private Button mEvaluateConfirm;
	/** 1. 好评 2. 中评 3. 差评*/
	private int mEvaluateSelectTag = 1;
    private String mSessionKey;
    private String mFinishTabname;
    private Runnable mSuccessRunnable,mFailureRunnable;
    
	/**
	 * This constructor sets none of the session fields; only the five-argument constructor
	 * supplies the session key, tab name and runnables.
	 */
	public IMEvaluateView(Context context) {
		super(context);
		init(context);
	}
	
	public IMEvaluateView(Context context,String sessionKey,String finishTabname, Runnable successRunnable, Runnable failureRunnable){
		super(context);
		// These fields are assigned before init because initView writes mFinishTabname into the
		// title.
		mSessionKey = sessionKey;
		mFinishTabname = finishTabname;
		mSuccessRunnable = successRunnable;
		mFailureRunnable = failureRunnable;
        init(context);
	}

	/**
	 * 初始化
	 */
	private void init(Context context){
		this.mContext = context;
		// The layout is inflated with no parent and then added to this view, so the layout params
		// on the layout's root element are not applied.
		mView = View.inflate(mContext, R.layout.im_evaluate_view, null);
		this.addView(mView);
		// initView must come before setEvent, since the listeners are attached to the views it
		// looks up.
		initView();
		setEvent();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		mEvaluateGood = (LinearLayout)mView.findViewById(R.id.im_evaluate_good);
		mEvaluateAverage = (LinearLayout)mView.findViewById(R.id.im_evaluate_average);
		mEvaluatePoor = (LinearLayout)mView.findViewById(R.id.im_evaluate_poor);
		mEvaluateGoodSelectBg = (TextView)mView.findViewById(R.id.im_evaluate_good_select_bg);
		mEvaluateAverageSelectBg = (TextView)mView.findViewById(R.id.im_evaluate_average_select_bg);
		mEvaluatePoorSelectBg = (TextView)mView.findViewById(R.id.im_evaluate_poor_select_bg);
		mEvaluateContent = (AutoCompleteTextView)mView.findViewById(R.id.im_evaluate_content);
		mEvaluateConfirm = (Button)mView.findViewById(R.id.im_evaluate_confirm);
		mEvaluateTtile = (TextView)mView.findViewById(R.id.im_evaluate_title);
        // The title is the resource string, then the tab name, then a fixed suffix.
        mEvaluateTtile.setText(mContext.getResources().getString(R.string.IM_Evaluate_Title) + mFinishTabname + "评价:");
		mEvaluateContent.setHintTextColor(mContext.getResources().getColor(R.color.gray_Fliter));
		mEvaluateContent.setTextColor(mContext.getResources().getColor(R.color.gray_Fliter));
	}
	
	/**
	 * 初始化事件
	 */
	private void setEvent(){
		
		mEvaluateGood.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the tag changes here; the value is read again when confirm is pressed, so
				// the last choice tapped is the one sent.
				mEvaluateSelectTag = 1;
				setSelectBg();
			}
		});
		
		mEvaluateAverage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEvaluateSelectTag = 2;
				setSelectBg();
			}
		});
		
		mEvaluatePoor.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEvaluateSelectTag = 3;
				setSelectBg();
			}
		});

		mEvaluateConfirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is sent as typed, and an empty field sends an empty content value.
				String content = mEvaluateContent.getText().toString();
				commentEvaluate(content);
			}
		});
	}
    
	/**
	 * 发送评价请求
	 */
	private void commentEvaluate(String content){
		
        Map<String, String> map = new HashMap<String, String>();
        
        map.put("token", JaltenorApp.token);
        map.put("sessionKey",mSessionKey);
        // The tag is sent as a decimal string, for example "2" for the average choice.
        map.put("rate","" + mEvaluateSelectTag);
        map.put("content",content);
        
        DetailModel<JSONObject> model = new DetailModel<JSONObject>(JaltenorApp
                .get().getRequestQueue(), UriHelper.getCommentEvaluateUri(),
                JaltenorApp.get().getApiContext(), map);
        
        // Results arrive in onSucess4JSONObject; the onSuccess override is left empty.
        DetailModelUtil.getData(model,new AbstractDataCallback<JSONObject>(null,
                mContext) {

             @Override
            public void onSuccess(JSONObject t) {
             }

             @Override
             public void onSucess4JSONObject(JSONObject t, int resultCode,
                    String resultMsg) {
                if (resultCode == 200) {
                	mSuccessRunnable.run();
                } else {
                    // When the server message is empty, a fixed built-in message is shown instead.
                    resultMsg = TextUtils.isEmpty(resultMsg) ? "\u8bc4\u4ef7\u5931\u8d25"
                            : resultMsg;
                    Toast.makeText(mContext, resultMsg, Toast.LENGTH_SHORT)
                            .show();
                    // The toast is shown before the failure runnable runs.
                    mFailureRunnable.run();
                }
            }
        });
	}

   private void setSelectBg(){
	   // For tags 1 to 3, exactly one marker is visible afterwards; any other value leaves all
	   // three unchanged. This is not called during setup, so the first markers shown are whatever
	   // the layout declares, even though the tag starts at 1.
	   switch (mEvaluateSelectTag) {
	    case 1:
	    	mEvaluateGoodSelectBg.setVisibility(VISIBLE);
	    	mEvaluateAverageSelectBg.setVisibility(GONE);
	    	mEvaluatePoorSelectBg.setVisibility(GONE);
	    	break;
	    case 2:
	    	mEvaluateGoodSelectBg.setVisibility(GONE);
	    	mEvaluateAverageSelectBg.setVisibility(VISIBLE);
	    	mEvaluatePoorSelectBg.setVisibility(GONE);
	    	break;	
			
        case 3:
        	mEvaluateGoodSelectBg.setVisibility(GONE);
	    	mEvaluateAverageSelectBg.setVisibility(GONE);
	    	mEvaluatePoorSelectBg.setVisibility(VISIBLE);
        	break;    
		}
   }
}
