/*
 * Shows every image in external storage, newest first, in a grid. The user ticks up to imageNum
 * images, and the ticked paths go to UpLoadUtil with the item id. mList holds one CustomGallery
 * per image; a tap flips its isSeleted flag and redraws the grid, and getSelected rebuilds the
 * path list from those flags each time it is called.
 */
package com.jaltenor.trade.assistor.ui;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.to.CustomGallery;
import com.jaltenor.trade.assistor.util.UpLoadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选图片并上传为商品截图 (action "Jaltenor.ACTION_MULTIPLE_PICK"); extras "id" (item id) and
 * "imageNum" (how many may still be uploaded). UpLoadUtil closes this screen when it is done.
 */
public class CustomGalleryActivity extends Activity {
	private List<CustomGallery> mList = new ArrayList<CustomGallery>();
	private BaseAdapter mAdapter;
	private String mId;
	private int mImageNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		mId = getIntent().getStringExtra("id");
		// With the default of 0, the limit check in onItemClick is already met, so every first tap
		// is refused with the toast.
		mImageNum = getIntent().getIntExtra("imageNum", 0);
		// Must run before the next line, because the empty view is chosen from the list it fills.
		loadPhotos();
		findViewById(R.id.imgNoMedia).setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
		GridView grid = (GridView) findViewById(R.id.gridGallery);
		mAdapter = new BaseAdapter() {
			public int getCount() {
				return mList.size();
			}

			public Object getItem(int position) {
				return mList.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				if (view == null) {
					view = View.inflate(CustomGalleryActivity.this, R.layout.gallery_item_multiple, null);
				}
				CustomGallery item = mList.get(position);
				// The image loader is given a file URI, because sdcardPath is a bare filesystem
				// path.
				JaltenorApp.get().imageLoader.displayImage("file://" + item.sdcardPath,
						(ImageView) view.findViewById(R.id.imgQueue));
				view.findViewById(R.id.imgQueueMultiSelected).setVisibility(item.isSeleted ? View.VISIBLE : View.GONE);
				return view;
			}
		};
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CustomGallery item = mList.get(position);
				// The limit applies only to ticking; unticking is always allowed. With imageNum 3
				// and three ticked, a fourth tap shows the toast and a tap on a ticked image
				// unticks it.
				if (!item.isSeleted && getSelected().size() >= mImageNum) {
					Toast.makeText(CustomGalleryActivity.this, "最多只能选择" + mImageNum + "张图片", Toast.LENGTH_SHORT).show();
					return;
				}
				item.isSeleted = !item.isSeleted;
				mAdapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.btnGalleryOk).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				List<String> paths = getSelected();
				if (paths.isEmpty()) {
					Toast.makeText(CustomGalleryActivity.this, "请选择要上传的图片", Toast.LENGTH_SHORT).show();
					return;
				}
				// Paths follow grid order, newest image first, not the order of the taps.
				UpLoadUtil.getInstance(CustomGalleryActivity.this).upLoadSrc(paths.toArray(new String[paths.size()]), mId);
			}
		});
	}

	private void loadPhotos() {
		// Reads only the file path column, sorted by descending media id, synchronously in
		// onCreate.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media._ID + " DESC");
		// A null cursor leaves mList empty, so the no-media view is shown.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			CustomGallery item = new CustomGallery();
			item.sdcardPath = cursor.getString(0);
			mList.add(item);
		}
		cursor.close();
	}

	private List<String> getSelected() {
		List<String> paths = new ArrayList<String>();
		for (CustomGallery item : mList) {
			if (item.isSeleted) {
				paths.add(item.sdcardPath);
			}
		}
		return paths;
	}
}
