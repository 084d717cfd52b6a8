/*
 * Lists articles for one game in one category and opens a tapped article in WebviewActivity. The
 * game id and the category label come from the launching Intent's "id" and "type" extras. The
 * label picks the category code for the list request, and once the list arrives the label becomes
 * the navigation bar title. A tap fetches the item's own url and passes the returned title and
 * content on.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.AreaNewsAdapter;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.NewsListItemTo;
import com.jaltenor.trade.assistor.data.to.NewsListTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class AreaNewsActivity extends BaseActivity {

	private View mView;
	private Context mContext;
	private String mType;
	private String mGameId;
	private RelativeLayout mListEmptyView;
	private ListView mListview;
	private AreaNewsAdapter mAdapter;

	@Override
	protected View getMainViewInOnCreateMethod() {

		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		init();
		initDate();
		return mView;
	}

	@Override
	protected View getMainView() {
		return null;
	}

	private void init() {
		mContext = this;
		// The "type" extra must be present, because initDate calls equals on it.
		mType = this.getIntent().getStringExtra("type");
		mGameId = getIntent().getStringExtra("id");
		mView = View.inflate(mContext, R.layout.area_news_activity, null);
		mListview = (ListView) mView.findViewById(R.id.area_news_listview);
		mListEmptyView = (RelativeLayout) mView
				.findViewById(R.id.listview_empty);
		mListview.setOnItemClickListener(onItemClickedListener);
	}

    private void initDate() {
        String type = "1";
        // Any label other than this one, including an unknown one, falls back to category "1".
        if(mType.equals("攻略技巧")){	//1： 新闻栏  2： 攻略
            type = "2";
        }

        DetailModel<NewsListTO> model = new DetailModel<NewsListTO>(JaltenorApp.get().getRequestQueue(), UriHelper.getAreaNewsUri(mGameId, type), JaltenorApp
                .get().getApiContext(), null);

        DetailModelUtil.getData(model, new AbstractDataCallback<NewsListTO>(null, mContext) {

            @Override
            public void onSuccess(NewsListTO t) {
                if (t.resultCode == 200) {
                    initList(t.newsItemList);
                } else {
                    Toast.makeText(mContext, "获取资讯失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

	/**
	 * A null or empty list attaches the empty view and leaves mAdapter unset. Otherwise the
	 * adapter is built from the list.
	 */
	private void initList(ArrayList<NewsListItemTo> array) {
		getNavigationBarWidget().setDynamicSettingTitle(mType);
		if (array == null || (array != null && array.size() == 0)) {
			mListview.setEmptyView(mListEmptyView);
		} else {
			mAdapter = new AreaNewsAdapter(mContext, array);
			mListview.setAdapter(mAdapter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	/**
	 * The JSONObject callback does the work here, while the plain onSuccess is left empty. A
	 * result code other than 200 opens nothing and shows no message. A missing "content" becomes
	 * an empty string, and a missing "title" falls back to the default text.
	 */
	private void action(NewsListItemTo infoTo) {
		DetailModelUtil.getData(Uri.parse(infoTo.url), null,
				new AbstractDataCallback<JSONObject>(null, this) {
					@Override
					public void onSuccess(JSONObject t) {

					}

					@Override
					public void onSucess4JSONObject(JSONObject t,
							int resultCode, String resultMsg) {
						if (resultCode == 200) {
							String content = t.optString("content", "");
							String title = t.optString("title", "示例手机助手");
							Intent intent = new Intent(mContext,
									WebviewActivity.class);
							intent.putExtra("title", title);
							intent.putExtra("content", content);
							startActivity(intent);
						}
					}
				});

	}

	/**
	 * Uses mAdapter, which initList only sets when the list is non-empty. With an empty list there
	 * are no rows to tap.
	 */
	AdapterView.OnItemClickListener onItemClickedListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			NewsListItemTo infoTo = mAdapter.getItem(position);
			action(infoTo);
		}

	};

}
