/*
 * Shows the messages of a ChatModel as IMListItem rows. The adapter registers itself as the
 * model's change listener, so each change or load error redraws the list. The icon URI set through
 * setIMIcon is passed to every row.
 */
package com.jaltenor.trade.assistor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorrevik.android.base.data.model.ChangedListener;
import com.jaltenor.trade.assistor.data.model.ChatModel;
import com.jaltenor.trade.assistor.data.to.IMChatItemTO;
import com.jaltenor.trade.assistor.ui.widget.item.IMListItem;

public class ChatAdapter extends BaseAdapter implements ChangedListener {

	private Context mContext;

	private View.OnClickListener listener;

	private ChatModel mModel;
	private String mIconUri;

	public ChatAdapter(Context ctx, ChatModel model,
			View.OnClickListener lsn) {
		mContext = ctx;
		mModel = model;
		listener = lsn;
		mModel.addChangedListener(this);
	}

	public void setModel(ChatModel model) {
		// Unregistering from the old model first stops it from refreshing this adapter after the
		// switch.
		if (null != mModel) {
			mModel.removeChangedListener(this);
			mModel = null;
		}

		mModel = model;
		mModel.addChangedListener(this);
	}

	public void setIMIcon(String iconUri) {
		mIconUri = iconUri;
	}

	@Override
	public int getCount() {
		// Without a model the list has no rows.
		return null != mModel ? mModel.getCount() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null != mModel ? mModel.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IMListItem view = (null == convertView) ? null : (IMListItem) convertView;

		if (null != view && !(view instanceof IMListItem)) {
			view.destroyDrawingCache();
			view = null;
		}

		IMChatItemTO to = mModel.getItem(position);
		// A new row is built from the message, while a recycled row is rebound with setItemTO;
		// both get the current icon URI.
		if (view == null) {
			view = new IMListItem(mContext, to, mIconUri);
		} else {
			view.setItemTO(to, mIconUri);
		}

		// 状态为2时设置失败项的点击监听
		if (to.status == 2) {
			view.setFailOnClickLsn(listener);
		}

		return view;
	}

	@Override
	public void onChanged() {
		notifyDataSetChanged();
	}

	@Override
	public void onError(Throwable ex) {
		// A load error redraws as well, so the list always shows what the model holds now.
		notifyDataSetChanged();
	}


}
