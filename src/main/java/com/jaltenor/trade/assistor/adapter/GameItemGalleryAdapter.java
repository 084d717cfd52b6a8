/*
 * Feeds a Gallery with one page per image URL, each showing its image and a counter such as 3/10.
 * The fullScreen flag chosen at construction sets both the page width and how the image is scaled.
 * A Handler owned by the adapter refreshes every page when it receives message 0.
 */
package com.jaltenor.trade.assistor.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.constant.DataConstant;

import java.util.List;

public class GameItemGalleryAdapter extends BaseAdapter {
	public GameItemGalleryAdapter(List<String> scaleImageUrls, Context context,
			boolean fullScreen) {
		imageUrls = scaleImageUrls;
		this.context = context;
		self = this;
		this.mFullscreen = fullScreen;
	}

	private List<String> imageUrls;
	private Context context;
	/**
	 * Same object as this, kept so the anonymous Handler can reach the adapter.
	 */
	private GameItemGalleryAdapter self;
	private boolean mFullscreen = false;

	public int getCount() {
		return imageUrls.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the URL.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Gallery.LayoutParams lp;
		if (convertView == null) {
			convertView = (View) LayoutInflater.from(context).inflate(
					R.layout.gallery_item, null);
			// Layout params are set only when a page is inflated: in full screen the page fills
			// the Gallery, otherwise it is 400 px wide.
			if (mFullscreen)
				lp = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,
						Gallery.LayoutParams.FILL_PARENT);
			else
				lp = new Gallery.LayoutParams(400, Gallery.LayoutParams.FILL_PARENT);

			convertView.setLayoutParams(lp);
		}

		TextView text = (TextView) convertView.findViewById(R.id.gallery_text);

		// The counter is 1-based: position 2 of 10 URLs reads 3/10.
		text.setText(String.valueOf(position + 1) + "/" + imageUrls.size());

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.gallery_image);
		DetailBinderFactory.bindIconFromGallery(imageView,
				imageUrls.get(position), DataConstant.defaultIcon3, true, 0);

		if (mFullscreen) {
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} else {
			imageView.setScaleType(ImageView.ScaleType.CENTER);
		}

		return convertView;
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the adapter; any exception thrown while handling a message is swallowed.
	 */
	private Handler mHandler = new Handler() // 收到消息0时刷新列表
	{
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:

					self.notifyDataSetChanged(); // 刷新Gallery里面的每个Item图片

					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {

			}
		}
	};

}
