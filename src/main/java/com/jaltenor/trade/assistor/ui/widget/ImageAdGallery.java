/*
 * An ad banner holding one MCGallery, sized by getIntForScalX to 480 by 200 scaled units. It
 * accepts an adapter only once, passes selection, click and touch listeners through, and
 * setGalleryChange moves it one item forward, wrapping from the last item back to the first.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public class ImageAdGallery extends MCRelativeLayout {
	private MCGallery gallery;
	private LayoutParams galleryPortLP;

	public ImageAdGallery(Context context) {
		super(context);
		init();
		this.setLayoutParams(new LayoutParams(this.getIntForScalX(480),
				this.getIntForScalX(200)));
	}

	public ImageAdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		this.setLayoutParams(new LayoutParams(this.getIntForScalX(480),
				this.getIntForScalX(200)));
	}

	private void init() {
		initGallery();
	}

	private void initGallery() {
		galleryPortLP = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		gallery = new MCGallery(context);
		gallery.setFadingEdgeLength(0);
		// A spacing of -1 makes neighbouring items overlap by one pixel.
		gallery.setSpacing(-1);
		gallery.setLayoutParams(galleryPortLP);
		
		// With a duration of 0, Gallery moves between items without a visible slide.
		gallery.setAnimationDuration(0);

		this.addView(gallery);
	}

	public void setAdapter(BaseAdapter adapter) {
		// Once an adapter is set, later calls are ignored.
		if (gallery.getAdapter() == null)
			gallery.setAdapter(adapter);
	}

	public void setGalleryItemSelectedLsn(AdapterView.OnItemSelectedListener lsn) {
		gallery.setOnItemSelectedListener(lsn);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		gallery.setOnItemClickListener(listener);
	}
	public void setGalleryChange(){
		int j = gallery.getSelectedItemPosition();
		// At the last item it jumps back to 0, so with 4 items and 3 selected the selection
		// becomes 0. Otherwise a right D-pad key makes Gallery advance by one.
		if (j + 1 >= gallery.getCount()){
			gallery.setSelection(0, true);
		}
		else{
			gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
	}
	public void setOnTouchLsn(OnTouchListener lsn){
		gallery.setOnTouchListener(lsn);
	}
}
