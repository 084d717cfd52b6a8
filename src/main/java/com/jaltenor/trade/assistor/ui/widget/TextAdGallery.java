/*
 * Advertisement carousel made of a Gallery that fills the width, with a dot indicator laid over
 * its bottom centre. Selecting a gallery item moves the indicator using the dot count from
 * setDotSize, not the adapter's count. Each call to setGalleryChange steps the gallery forward by
 * one item and wraps to the first after the last.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.dorrevik.android.base.R;

/**
 * 文字广告图库，带圆点指示器
 *
 */
public class TextAdGallery extends MCRelativeLayout {

	private int count;

	private static final int ID_GALLERY = 1302181426;

	private RelativeLayout.LayoutParams galleryPortLP;
	private RelativeLayout.LayoutParams dotLP;

	private TextAdGalleryDot dot;
	private MCGallery gallery;

	public TextAdGallery(Context context) {
		super(context);
		init();
	}

	private void init() {
		initGallery();
		initDot();
	}

	/**
	 * 图库
	 */
	private void initGallery() {
		galleryPortLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		gallery = new MCGallery(context);
		gallery.setFadingEdgeLength(0);
		// Negative spacing makes neighbouring items overlap by one pixel, so no gap shows between
		// them.
		gallery.setSpacing(-1);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Skipped until setDotSize has given a count. The dot takes position modulo that
				// count, so an adapter longer than the dot count still maps onto the dots.
				if (count != 0)
					dot.setPosition(position, count);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		gallery.setLayoutParams(galleryPortLP);
		gallery.setId(ID_GALLERY);
		addView(gallery);
	}

	/**
	 * littleDot
	 */
	private void initDot() {

		// The dot strip is 80 scaled units wide and is pinned to the bottom centre with a 27-unit
		// bottom margin.
		dotLP = new RelativeLayout.LayoutParams(getIntForScalX(80),
				RelativeLayout.LayoutParams.MATCH_PARENT);
		dotLP.setMargins(0, 0, 0, getIntForScalX(27));
		dotLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		dotLP.addRule(RelativeLayout.CENTER_HORIZONTAL);

		dot = new TextAdGalleryDot(context);
		dot.setBackgroundResource(R.drawable.bg_home_textad);

		dot.setLayoutParams(dotLP);
		addView(dot);
	}

	public void setAdapter(BaseAdapter adapter) {
		// Only the first adapter is accepted; later calls are ignored while one is set.
		if (null == gallery.getAdapter()) {
			gallery.setAdapter(adapter);
		}
	}

	public void setDotSize(int size) {
		count = size;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener lsn) {
		gallery.setOnItemClickListener(lsn);
	}

	public void setGalleryChange() {
		int current = getSelection();
		// At the last item it jumps back to 0 with animation; otherwise a right D-pad key press
		// makes the Gallery scroll to the next item. For example, with 5 items and item 4
		// selected, 4 + 1 >= 5, so the selection returns to 0.
		if (current + 1 >= gallery.getCount()) {
			gallery.setSelection(0, true);
		} else {
			gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
	}

	public void setSelection(int position) {
		gallery.setSelection(position);
	}

	public int getSelection() {
		return gallery.getSelectedItemPosition();
	}

	public Gallery getGallery() {
		return this.gallery;
	}

	public void setOnTouchLsn(View.OnTouchListener lsn) {
		gallery.setOnTouchListener(lsn);
	}

	public TextAdGalleryDot getDot() {
		return dot;
	}
}
