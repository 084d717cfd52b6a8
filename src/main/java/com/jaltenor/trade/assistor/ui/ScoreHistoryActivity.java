/*
 * Lists the account's score history. A BaseListLoader is built for page 0 of the score-history URI
 * and handed to ScoreAdapter, which fills the ListView. Loading starts in onResume, so each return
 * to the screen calls startLoadItems again. Back opens AccountOverviewActivity.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.ScoreAdapter;
import com.jaltenor.trade.assistor.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.data.to.ScoreDetialTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;

import java.util.List;

public class ScoreHistoryActivity extends BaseActivity{

	private Context mContext;
	private View view;
	private ListView lv_SH;

	private BaseListLoader<ScoreDetialTO> baseListLoader;

	private ScoreAdapter adapter;
	List<ScoreDetialTO> itemList;
	
	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext=this;
		view=View.inflate(mContext,R.layout.score_history_activity, null);
		lv_SH=(ListView) view.findViewById(R.id.lv_SH);

		// The loader is created once here, and every later onResume reuses it to start loading.
		baseListLoader=new BaseListLoader<ScoreDetialTO>(JaltenorApp.get().getRequestQueue(), UriHelper.getScoreHistoryUri(0),true);
		adapter = new ScoreAdapter(mContext,baseListLoader);
        // Apply adapter
        lv_SH.setAdapter(adapter);
        // Stops row children from taking focus, so clicks and focus go to the list rows
        // themselves.
        lv_SH.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		return view;
	}
	
	@Override
	protected View getMainView() {
		return null;
	}
	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("积分明细", new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
        // Runs on every resume, not only the first, so the list is loaded again each time the
        // screen comes back.
        baseListLoader.startLoadItems();
	}
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(mContext, AccountOverviewActivity.class);
		startActivity(intent);
	}
}
