/*
 * Shows the member's favourite items in a list loaded through BaseListLoader and
 * MemberFavorAdapter, opens an item's detail on tap, and offers deletion on long press. Both
 * listeners first store the row's itemId and title in mCurrentId and mTitle. dealInfo,
 * dealSumbitDlg and dealSumbit read those fields, so they depend on a row having been clicked
 * first. A tap fetches the item info and, on 200, opens GameItemDetailActvity. A long press shows
 * a one-entry dialog whose choice posts a delete and refreshes the list on success. onResume
 * starts the first load and refreshes on later resumes, and back navigation depends on the screen
 * that opened this one.
 */
package com.jaltenor.trade.assistor.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.MemberFavorAdapter;
import com.jaltenor.trade.assistor.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.FavorListItemTO;
import com.jaltenor.trade.assistor.data.to.ItemTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MemberFavorActivity extends BaseActivity {
	private Context mContext;
	private ListView mListView;
	private MemberFavorAdapter mAdapter;
	private BaseListLoader<FavorListItemTO> mBaseListLoader;
	private View mView;
	/**
	 * Item id of the last tapped or long-pressed row, read by both the detail request and the
	 * delete request.
	 */
	private  String mCurrentId;
	private Dialog mDialog;
	private String mSkipActivityName; //来源页面
	private String mTitle;
	/**
	 * True until the first onResume, which decides between the initial load and a refresh.
	 */
	private boolean mIsFirst = true;
	@Override
	protected View getMainViewInOnCreateMethod() {
		init();
		return mView;
	}

	@Override
	protected View getMainView() {
		return null;
	}

	private void init() {
		mContext = this;
		// Compared with "GAME_ITEM_ACTVITY" in onBackPressed to choose where back goes.
		mSkipActivityName = getIntent().getStringExtra("KEY_INTENT_WHICH_ACTIVITY");
		mView = View.inflate(mContext, R.layout.member_activity, null);
		mListView = (ListView) mView.findViewById(R.id.member_item_listview);

		mBaseListLoader = new BaseListLoader<FavorListItemTO>(JaltenorApp.get()
				.getRequestQueue(), UriHelper.getMemberFavorUri(
				20, 0), true);
		mAdapter = new MemberFavorAdapter(mContext, mBaseListLoader);
		mAdapter.setListView(mListView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(onListClickListenr);
		mListView.setOnItemLongClickListener(onListLongClickListenr);
		// Blocking focus on row children keeps inner views from taking the touch, so the row click
		// and long-click listeners receive it.
		mListView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);

	}

	// 设置item监听器
	AdapterView.OnItemClickListener onListClickListenr = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int arg2,
				long arg3) {
			// Guards against clicks while the adapter is empty; a null item at that position is
			// skipped as well.
			if (parent.getAdapter().getCount() > 0) {
				FavorListItemTO mFavorListItemTO = (FavorListItemTO) parent.getAdapter().getItem(arg2);
				if(mFavorListItemTO != null){
					mCurrentId = mFavorListItemTO.itemId;
					mTitle = mFavorListItemTO.title;
					dealInfo();
				}
			}

		}
	};

	// 设置item长按监听器
	AdapterView.OnItemLongClickListener onListLongClickListenr = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (parent.getAdapter().getCount() > 0) {
				FavorListItemTO mFavorListItemTO = (FavorListItemTO) parent.getAdapter().getItem(position);
				if(mFavorListItemTO != null){
					mCurrentId = mFavorListItemTO.itemId;
					mTitle = mFavorListItemTO.title;
					dealSumbitDlg();
				}
				
			}
			// Returning true consumes the long press, so the plain click listener does not also
			// fire and open the detail.
			return true;
		}
	};

	
	private void dealInfo() {
        // The request uses mCurrentId set just before by the click listener, and mTitle is passed
        // on with the result.
        DetailModel<ItemTO> model = new DetailModel<ItemTO>(JaltenorApp.get()
                .getRequestQueue(), UriHelper.getShopGameItemInfoUri(mCurrentId), JaltenorApp.get().getApiContext(), null);
        DetailModelUtil.getData(model, new AbstractDataCallback<ItemTO>(null,
                mContext) {
            @Override
            public void onSuccess(ItemTO t) {
                if(t.resultCode == 200){
                    Intent intent = new Intent(mContext,GameItemDetailActvity.class);
                	// Marks this screen as the origin so the detail screen can tell where it was
                	// opened from.
                	intent.putExtra("KEY_INTENT_WHICH_ACTIVITY", "MEMBER_FAVOR_ACTVITY");
                	intent.putExtra("ItemTO", t);
                	// The favourite's itemId is sent under the key "gameId".
                	intent.putExtra("gameId", mCurrentId);
                	intent.putExtra("title", mTitle);
                	startActivity(intent);
                }else{
                	Toast.makeText(mContext, "获取详情失败  ", Toast.LENGTH_SHORT).show();
                }
                
            }

        });
    }
	
	
	// 长按后弹出对话框中列表的点击监听器
	AdapterView.OnItemClickListener mDialogListOnItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The dialog has a single entry, so any pick means delete; it is dismissed first so it
			// does not stay open over the request.
			mDialog.dismiss();
			dealSumbit();

		}
	};

	private void dealSumbit() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", UriHelper.getToken());
		map.put("itemId", mCurrentId);
		DetailModel<JSONObject> model = new DetailModel<JSONObject>(JaltenorApp
				.get().getRequestQueue(), UriHelper.getMemberFavordeleteUri(),
				JaltenorApp.get().getApiContext(), map);
		DetailModelUtil.getData(model, new AbstractDataCallback<JSONObject>(
				null, mContext) {
			@Override
			public void onSucess4JSONObject(JSONObject t, int resultcode,
					String resultmsg) {
				if (resultcode == 200) {
					// On success the list is reloaded so the removed favourite disappears; on
					// failure the list is left as it was.
					mBaseListLoader.refresh();
				}else{
					Toast.makeText(mContext, "取消收藏失败  ", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(JSONObject t) {
			}

		});

	}

	private void dealSumbitDlg() {
		View view = View.inflate(mContext, R.layout.dialog_layout, null);
		ListView mDialogListview = (ListView) view
				.findViewById(R.id.member_item_dialog_listview);
		mDialogListview.setCacheColorHint(Color.TRANSPARENT);
		mDialogListview.setOnItemClickListener(mDialogListOnItemClick);

		String[] stringArray;
		List<String> list = new ArrayList<String>();
		list.add("删除该收藏");
		// The option list is copied into an array because ArrayAdapter is built from a String[]
		// here.
		stringArray = new String[list.size()];
		list.toArray(stringArray);
		ArrayAdapter<String> mDialogAdapter = new ArrayAdapter<String>(mContext,
				R.layout.simple_list_item, stringArray);
		mDialogListview.setAdapter(mDialogAdapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View titleView = View.inflate(mContext,
				R.layout.member_item_dialoga_title, null);
		TextView title_name = (TextView) titleView
				.findViewById(R.id.Dialog_Adapter_Title);
		// The dialog title shows the long-pressed item's title taken from mTitle.
		title_name.setText(mTitle);
		builder.setCustomTitle(titleView);
		builder.setView(view);
		mDialog = builder.create();
		mDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("我的收藏",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		
		// The first resume starts loading; later resumes refresh, for example after returning from
		// the detail screen.
		if (mIsFirst) {
			mBaseListLoader.startLoadItems();
			mIsFirst = false;
		} else {
			mBaseListLoader.refresh();
		}
	}

	@Override
	public void onBackPressed() {
		// Only when opened from "GAME_ITEM_ACTVITY" does back close this screen; otherwise it
		// starts AccountOverviewActivity and this activity stays on the stack.
		if(TextUtils.isNotEmpty(mSkipActivityName) && mSkipActivityName.equals("GAME_ITEM_ACTVITY")){
			finish();
		}else{
			Intent intent = new Intent();
			intent.setClass(this, AccountOverviewActivity.class);
			startActivity(intent);
		}
	}
	
}
