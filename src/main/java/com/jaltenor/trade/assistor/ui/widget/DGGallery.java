package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;

/**
 * 引导页画廊：即 MCGallery，每次滑动只翻一页。
 */
public class DGGallery extends MCGallery {

	public DGGallery(Context context) {
		super(context);
	}
}
