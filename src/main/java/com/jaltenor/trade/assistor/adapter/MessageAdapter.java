/*
 * Lists messages with a plain-text title, a date, an unread dot and a delete checkbox, on top of
 * StatusbarAdapter's loading list. getView shows a loading or error footer at the last position
 * according to getFooterMode and binds all other positions through a ViewHolder kept in the row
 * tag. Checkbox states are remembered per message id in checkedCache, which callers reach through
 * getCheckedCache. Checkboxes only get a state and a handler once setCheckBoxOnClickListener has
 * been called.
 */
package com.jaltenor.trade.assistor.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.dorrevik.android.base.adapter.StatusbarAdapter;
import com.dorrevik.android.base.data.model.ListLoader;
import com.jaltenor.trade.assistor.data.to.MessageItemTO;
import com.jaltenor.trade.assistor.ui.widget.DGLoading;

import java.util.HashMap;
import java.util.Map;

/***
 * 消息适配器
 *
 */
public class MessageAdapter extends StatusbarAdapter<MessageItemTO> {

	private String tag = MessageAdapter.class.getSimpleName().toString();//没有任何内用的tag
	private View.OnClickListener mCheckBoxOnClickListener;
	/**
	 * Maps message id to checked state; an entry is added as false the first time a row with that
	 * id is bound while a listener is set.
	 */
	private Map<Long, Boolean> checkedCache = new HashMap<Long, Boolean>();// checkbox缓存
	private Context mContext;
	
	public MessageAdapter(Context context, ListLoader<MessageItemTO> loader) {
		super(loader);
		mContext = context;

	}

	// 获取缓存
	public Map<Long, Boolean> getCheckedCache() {
		// Returns the adapter's own map, so callers' changes affect what bindView shows next.
		return checkedCache;
	}

	/***
	 * 点击自身
	 */
	public void setCheckBoxOnClickListener(View.OnClickListener checkBoxOnClickListener) {
		// Until a listener is set, bindView leaves checkboxes untouched and adds nothing to
		// checkedCache.
		mCheckBoxOnClickListener = checkBoxOnClickListener;
	}

	//点击尾部更新
	@Override
	protected View getErrorFooterView(View convertView, ViewGroup parent,
			View.OnClickListener retryOnClickListener) {

		// A recycled view that is not a DGLoading is dropped so that the footer is a fresh
		// DGLoading rather than a reused message row.
		if (convertView != null && !(convertView instanceof DGLoading)) {
			convertView.destroyDrawingCache();
			convertView = null;
		}

		View result;

		if (convertView == null) {
			result = new DGLoading(mContext);
		} else {
			result = (DGLoading) convertView;
		}

		((DGLoading) result).showLoadedErrorItem();
		((DGLoading) result).setRetryOnClick(mRetryClickListener);
		
		result.setFocusable(false);//当前view不接受焦点
		
		return result;
	}

	@Override
	protected View getLoadingFooterView(View convertView, ViewGroup parent) {
		if (convertView != null && !(convertView instanceof DGLoading)) {
			convertView.destroyDrawingCache();
			convertView = null;
		}
		
		DGLoading result;
		if (convertView == null) {
			result = new DGLoading(mContext);
		} else {
			result = (DGLoading) convertView;
		}
		result.showLoadingItem();
		return result;
	}

	@Override
	protected View bindView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only views tagged with a ViewHolder are reused; anything else, such as a footer, causes
		// a new inflate.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.message_list_adapter,
					null);
			holder.mTitle = (TextView) convertView
					.findViewById(R.id.message_item_listview_title);
			holder.mCreatedDate = (TextView) convertView
					.findViewById(R.id.message_item_listview_createdDate);
			holder.mCheckDelete = (CheckBox) convertView
					.findViewById(R.id.message_check_delete);//checkBox
			holder.mIsRead = (ImageView) convertView
					.findViewById(R.id.message_unread_point);
	
			convertView.setTag(holder);
		}

		MessageItemTO infoTo = getItem(position);
		if (infoTo != null) {
			//去除Html
			Spanned spanned = Html.fromHtml(infoTo.content);
	
			
			// Html.fromHtml parses the content, and toString drops its spans, so markup is removed
			// and only the text is shown.
			holder.mTitle.setText(spanned.toString());
			holder.mCreatedDate.setText(infoTo.createdDate);
			// The checkbox's view id becomes the message id narrowed from long to int, so a click
			// handler can tell which message it belongs to.
			holder.mCheckDelete.setId((int) infoTo.id);//保证每次获取到checkbox都是对应的

			// Only isRead equal to 1 hides the dot, and any other value shows it; both branches
			// set visibility because rows are recycled.
			if (infoTo.isRead == 1) {// 已经读了就不再显示提示小提示
				holder.mIsRead.setVisibility(View.GONE);
			} else {
				holder.mIsRead.setVisibility(View.VISIBLE);
			}

			if (mCheckBoxOnClickListener != null) {
				// Unseen ids default to unchecked, so the get below never returns null.
				if (!checkedCache.containsKey(infoTo.id)) {
					checkedCache.put(infoTo.id, false);
				}
				// The state comes from the cache rather than the recycled checkbox, so a reused
				// row does not carry another message's tick.
				holder.mCheckDelete.setChecked(checkedCache.get(infoTo.id));
				holder.mCheckDelete.setOnClickListener(mCheckBoxOnClickListener);// 点击checkBox
			}
		}
		return convertView;
	}

	//重写此方法，作用是位置判断
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	        // The base getCount is kept and there is no no-data view; a footer mode other than
	        // LOADING or ERROR falls through to bindView.
	        if (position == getCount() - 1) {// 判断是否是最后一个view
	        		switch (getFooterMode()) {
		            case LOADING:
		                return getLoadingFooterView(convertView, parent);
		            case ERROR:
		                return getErrorFooterView(convertView, parent, mRetryClickListener);
		            default:
	            }
	        }
	        return bindView(position, convertView, parent);
	}

	
	static class ViewHolder {
		TextView mTitle;//标题
		TextView mCreatedDate;
		CheckBox mCheckDelete;//checkBox
		ImageView mIsRead;//是否读过
	}

	
	
}
