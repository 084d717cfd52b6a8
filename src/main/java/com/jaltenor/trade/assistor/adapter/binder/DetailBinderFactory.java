/*
 * Loads remote images into list and ad views through the app-wide BitmapLoader. Each icon binder
 * first reads the BitmapContainer kept in the view's tag and cancels its pending request. It then
 * asks the loader for the url, passing a placeholder bitmap and a BitmapDecorator that reshapes
 * the download. The binder shows whatever bitmap the container holds at once and stores the new
 * container back in the tag, and the response callback later swaps in a live bitmap. The gallery
 * and game-detail binders check ImageFileCache first and write decorated bitmaps into it. The two
 * ad binders fill ImageAdLayout and TextAdLayout from an AdvItemTO through these icon binders.
 */
package com.jaltenor.trade.assistor.adapter.binder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.android.base.bitmap.BitmapContainer;
import com.dorrevik.android.base.bitmap.BitmapDecorator;
import com.dorrevik.android.base.bitmap.BitmapLoadedCallback;
import com.dorrevik.android.base.bitmap.BitmapLoader;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.constant.DataConstant;
import com.jaltenor.trade.assistor.data.to.AdvItemTO;
import com.jaltenor.trade.assistor.data.to.ResTO;
import com.jaltenor.trade.assistor.ui.widget.ImageAdLayout;
import com.jaltenor.trade.assistor.ui.widget.TextAdLayout;
import com.jaltenor.trade.assistor.util.BitmapManager;
import com.jaltenor.trade.assistor.util.ImageFileCache;
import com.jaltenor.trade.assistor.util.PreferenceUtil;
import com.jaltenor.trade.assistor.util.Utils;

public class DetailBinderFactory {

	public static final String TAG = "DetailBinderFactory";
	static final PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(JaltenorApp.get());

	public static View bindView(final ResTO resTO, View convertView) {
		switch (resTO.clz) {
			default :
				break;

		}

		return null;
	}

	/**
	 * 圆角处理
	 * 
	 * @param imageView
	 * @param url
	 */
	public static void bindIcon(final ImageView imageView, final String url) {
		// The tag must be null or a BitmapContainer left by an earlier bind; any other tag object
		// makes this cast throw ClassCastException.
		BitmapContainer bitmapContainer = (BitmapContainer) imageView.getTag();

		// A container without a request url has nothing to cancel; otherwise the previous bind's
		// request, possibly for another url, is cancelled before this view is reused.
		if (bitmapContainer != null && bitmapContainer.getRequestUrl() != null) {
			bitmapContainer.cancelRequest();
		}

		BitmapLoader bitmapLoader = JaltenorApp.get().getBitmapLoader();
		// The loader gets the placeholder DataConstant.defaultIcon and a decorator that rounds the
		// downloaded bitmap with radius 10.0f.
		bitmapContainer = bitmapLoader.get(url, DataConstant.defaultIcon, new BitmapLoadedCallback(bitmapLoader, url, new BitmapDecorator() {
			@Override
			public Bitmap decorate(Bitmap oriBitmap) {
				Bitmap newBitmap = null;
				// Any Throwable from rounding, OutOfMemoryError included, is swallowed and the
				// decorator returns null.
				try {
					newBitmap = BitmapManager.toRoundCorner(oriBitmap, 10.0f);
				} catch (Throwable e) {
				}
				return newBitmap;
			}
		}) {
			@Override
			public void onResponse(BitmapContainer container) {
				Bitmap bitmap = container.getBitmap();
				// A null or recycled bitmap is skipped, since drawing a recycled bitmap throws on
				// Android.
				if (bitmap != null && !bitmap.isRecycled()) {
					imageView.setImageBitmap(bitmap);
				}

			}
		});

		// Shows the container's current bitmap right away, before any response, then keeps the
		// container in the tag for the next bind to cancel.
		imageView.setImageBitmap(bitmapContainer.getBitmap());
		imageView.setTag(bitmapContainer);
	}

	public static void bindIconNoRoundCorner(final ImageView imageView, final String url, Bitmap defaultIcon) {
		BitmapContainer container = (BitmapContainer) imageView.getTag();
		if (container != null && container.getRequestUrl() != null) {
			container.cancelRequest();
		}

		BitmapLoader bitmapLoader = JaltenorApp.get().getBitmapLoader();
		// A null defaultIcon falls back to the shared DataConstant.defaultIcon as the loading
		// image.
		Bitmap loadingBitmap = DataConstant.defaultIcon;
		if (defaultIcon != null) {
			loadingBitmap = defaultIcon;
		}
		container = bitmapLoader.get(url, loadingBitmap, new BitmapLoadedCallback(bitmapLoader, url, new BitmapDecorator() {
			@Override
			public Bitmap decorate(Bitmap oriBitmap) {
				Bitmap newBitmap = null;
				try {
					newBitmap = BitmapManager.toNoRoundCorner(oriBitmap);
				} catch (Throwable e) {
				}
				return newBitmap;
			}
		}) {
			@Override
			public void onResponse(BitmapContainer container) {
				Bitmap bitmap = container.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					imageView.setImageBitmap(bitmap);
				}

			}
		});

		imageView.setImageBitmap(container.getBitmap());
		imageView.setTag(container);
	}

	/**
	 * 页卡或图片库图片加载，可选择是否圆角或半圆角处理
	 * 
	 * @param imageView
	 * @param url
	 * @param defaultIcon
	 * @param roundCornerFlag true为圆角处理，false为半圆角处理
	 * @param type 文件缓存类型
	 */
	public static void bindIconFromGallery(final ImageView imageView, final String url, Bitmap defaultIcon, final boolean roundCornerFlag ,final int type) {
		BitmapContainer container = (BitmapContainer) imageView.getTag();
		if (container != null && container.getRequestUrl() != null) {
			container.cancelRequest();
		}

		BitmapLoader bitmapLoader = JaltenorApp.get().getBitmapLoader();
		Bitmap loadingBitmap = DataConstant.defaultIcon;
		if (defaultIcon != null) {
			loadingBitmap = defaultIcon;
		}
		// The same url and type key both the lookup below and the save inside the decorator.
		final ImageFileCache fileCache = ImageFileCache.getInstance();
		// The file cache is checked first. On a hit, no network request is made and the tag is
		// left unchanged. The view's previous bitmap is not recycled: it is the shared loading
		// icon or the loader's cached bitmap, which other views still draw.
		Bitmap bmp = fileCache.getImage(url , type);
		if(bmp != null){
			//圆角或半圆角处理
			if(roundCornerFlag){
				bmp = BitmapManager.toRoundCorner(bmp, 5.0f);
			}else{
				bmp = BitmapManager.toHalfRoundCorner(bmp, 15.0f);
			}
			imageView.setImageBitmap(bmp);
		}else{
			container = bitmapLoader.get(url, loadingBitmap, new BitmapLoadedCallback(bitmapLoader, url, new BitmapDecorator() {
				@Override
				public Bitmap decorate(Bitmap oriBitmap) {
					Bitmap newBitmap = null;
					try {
						if(roundCornerFlag){
							newBitmap = BitmapManager.toRoundCorner(oriBitmap, 5.0f);
						}else{
							newBitmap = BitmapManager.toHalfRoundCorner(oriBitmap, 15.0f);
						}
						//写入文件缓存
						fileCache.saveBitmap(newBitmap, url ,type);
					} catch (Throwable e) {
						newBitmap = null;
					}
					return newBitmap;
				}
			}) {
				@Override
				public void onResponse(BitmapContainer container) {
					Bitmap bitmap = container.getBitmap();
					if (bitmap != null && !bitmap.isRecycled()) {
						imageView.setImageBitmap(bitmap);
					}
	
				}
			});
	
			imageView.setImageBitmap(container.getBitmap());
			imageView.setTag(container);
		}

	}
	
	//为游戏详情中的游戏相关图片做优化
	public static void bindIconFromGameDetail(final ImageView imageView, final String url, Bitmap defaultIcon , final int type) {
		BitmapContainer container = (BitmapContainer) imageView.getTag();
		if (container != null && container.getRequestUrl() != null) {
			container.cancelRequest();
		}

		BitmapLoader bitmapLoader = JaltenorApp.get().getBitmapLoader();
		Bitmap loadingBitmap = DataConstant.defaultIcon;
		if (defaultIcon != null) {
			loadingBitmap = defaultIcon;
		}
		final ImageFileCache fileCache = ImageFileCache.getInstance();
		Bitmap bmp = fileCache.getImage(url , type);
		// A file-cache hit is shown as stored, without reshaping, and leaves the tag unchanged.
		if(bmp != null){
			imageView.setImageBitmap(bmp);
		}else{
			container = bitmapLoader.get(url, loadingBitmap, new BitmapLoadedCallback(bitmapLoader, url, new BitmapDecorator() {
				@Override
				public Bitmap decorate(Bitmap oriBitmap) {
					Bitmap newBitmap = null;
					try {
						// Downloads get toNoRoundCorner and are saved under url and type before
						// display; on a throw the stack trace is printed and null is returned.
						newBitmap = BitmapManager.toNoRoundCorner(oriBitmap);
						//写入文件缓存
						fileCache.saveBitmap(newBitmap, url ,type);
					} catch (Throwable e) {
						e.printStackTrace();
						newBitmap = null;
					}
					return newBitmap;
				}
			}) {
				@Override
				public void onResponse(BitmapContainer container) {
					Bitmap bitmap = container.getBitmap();
					if (bitmap != null && !bitmap.isRecycled()) {
						imageView.setImageBitmap(bitmap);
					}
	
				}
			});
	
			imageView.setImageBitmap(container.getBitmap());
			imageView.setTag(container);
		}

	}

	/**
	 * 顶部滚动广告条
	 * 
	 * @param advItemTO
	 * @param view
	 * @return
	 */
	public static View bindTopGallery(final AdvItemTO advItemTO, final ImageAdLayout view, Bitmap defaultIcon , boolean isFromGallery , boolean roundCornerFlag) {	
		// isFromGallery picks the file-cached path with cache type 0 and roundCornerFlag;
		// otherwise bindIconNoRoundCorner skips the file cache and ignores roundCornerFlag.
		if(isFromGallery){
			bindIconFromGallery(view.getImageView(), advItemTO.icon, defaultIcon, roundCornerFlag ,0);
		}else{
			bindIconNoRoundCorner(view.getImageView(), advItemTO.icon, defaultIcon);
		}

		return view;

	}


	/**
	 * 底部滚动窗体
	 * @param advItemTO
	 * @param view
	 * @return
	 */
	public static View bindBottomGallery(final AdvItemTO advItemTO, final TextAdLayout view) {
		// Text fields come straight from advItemTO; the icon goes through bindIcon, so it gets
		// radius-10 rounding and the placeholder DataConstant.defaultIcon.
		view.setTitle(advItemTO.title);
		view.setUrl(advItemTO.url);
		view.setDiscription(advItemTO.description);
		bindIcon(view.getImageView(),advItemTO.icon);
		// Each bind installs a new listener capturing this advItemTO, replacing the previous one,
		// so a reused view opens the current item's url and title.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.startBrowserWithLoginInfo(advItemTO.url, advItemTO.title, false);
			}
		});
		return view;
	}
	
	/**
	 * 加载TextView的圆角背景图片
	 */
	public static void bindIconTextView(final TextView textView, final String url, final Context context) {
		// Same request pattern as bindIcon, but the result becomes the TextView's background; the
		// tag must again be null or a BitmapContainer.
		BitmapContainer bitmapContainer = (BitmapContainer) textView.getTag();

		if (bitmapContainer != null && bitmapContainer.getRequestUrl() != null) {
			bitmapContainer.cancelRequest();
		}

		BitmapLoader bitmapLoader = JaltenorApp.get().getBitmapLoader();
		bitmapContainer = bitmapLoader.get(url, DataConstant.defaultIcon, new BitmapLoadedCallback(bitmapLoader, url, new BitmapDecorator() {
			@Override
			public Bitmap decorate(Bitmap oriBitmap) {
				Bitmap newBitmap = null;
				try {
					newBitmap = BitmapManager.toRoundCorner(oriBitmap, 10.0f);
				} catch (Throwable e) {
				}
				return newBitmap;
			}
		}) {
			@Override
			public void onResponse(BitmapContainer container) {
				Bitmap bitmap = container.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					// context supplies the Resources so the drawable is scaled for the screen
					// density.
					BitmapDrawable bd = new BitmapDrawable(context.getResources(),bitmap);
					textView.setBackgroundDrawable(bd);
				}

			}
		});

        // The background is set at once from the container's current bitmap, which may be the
        // placeholder until onResponse replaces it.
        BitmapDrawable bd = new BitmapDrawable(context.getResources(),bitmapContainer.getBitmap());
		textView.setBackgroundDrawable(bd);
		textView.setTag(bitmapContainer);
	}
}
