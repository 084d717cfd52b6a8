/*
 * A tab strip for chat sessions: a Gallery shows one item per recipient from the shared
 * NewMsgSettings list, with arrow buttons and shadow views on each side that step the selection.
 * The constructor reads the list, builds the views and registers a weakly held listener so that
 * unread-count changes call refresh(). If no recipients are cached yet, it loads them in the
 * background, stores them in the settings and then refreshes. refresh() re-reads the list,
 * resolves a key passed to showByKey into mChoosedPosition, picks the arrow drawables from where
 * unread sessions lie, redraws the items and tells the OnItemChoosedListener when the chosen
 * position changes.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.dorrevik.android.base.DLog;
import com.dorrevik.android.base.R;
import com.dorrevik.android.base.data.AsyncCallback;
import com.dorrevik.android.base.data.extra.JsonRequest;
import com.dorrevik.android.base.data.model.BackgroundModel;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.api.ModelRequest;
import com.jaltenor.trade.assistor.data.model.NewMsgSettings;
import com.jaltenor.trade.assistor.data.to.IMRecipientsTO;
import com.jaltenor.trade.assistor.data.to.IMSessionKeyTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.widget.item.IMGalleryItem;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class IMGallery extends MCRelativeLayout {
	private Gallery gallery;
	/**
	 * Fixed ids let the RelativeLayout rules below place the shadows with RIGHT_OF and LEFT_OF
	 * relative to the arrows.
	 */
	private static final int ID_LEFT_IMAGE_1 = 1304181411;
	private static final int ID_LEFT_IMAGE_2 = 1304181412;
	private static final int ID_RIGHT_IMAGE_1 = 1304181413;
	private static final int ID_RIGHT_IMAGE_2 = 1304181414;
	private static final int ID_GALLERY = 1304181415;
	private View rightImage1;
	private View rightImage2;
	private View leftImage1;
	private View leftImage2;
	/**
	 * Index of the highlighted recipient, starting at 0. It is set by taps and by key lookup in
	 * refresh(), and it is independent of the Gallery's own selected position.
	 */
	private int mChoosedPosition;
	/**
	 * Starts at -1 so that the first redraw counts as a change and reports position 0 if that
	 * session exists.
	 */
	private int mLastPosition = -1;
	private OnItemChoosedListener mOnItemChoosedListener;
	private IMRecipientsTO mIMRecipientsTO;
	/**
	 * Session key waiting to be resolved. showByKey sets it, and refresh() clears it once the list
	 * is non-empty, whether or not a session matched.
	 */
	private String mKey;
	public IMGallery(Context context) {
		super(context);
		setBackgroundResource(R.drawable.bg_im_gallery_top);
		mIMRecipientsTO = NewMsgSettings.getInstance(context).getRecipients();
		initGallery();
		initLeftImage();
		initRightImage();
		NewMsgSettings.getInstance(context).addNewMsgListener(newImCntListener(this));
		// The fetch only runs when nothing usable is cached. In every other case the strip relies
		// on later onImCntChange calls to refresh it.
		if(mIMRecipientsTO == null || mIMRecipientsTO.recipients == null || mIMRecipientsTO.recipients.size() == 0){
			final JaltenorApp app = JaltenorApp.get();
			final Uri u = UriHelper.getIMNewUri();
			BackgroundModel<IMRecipientsTO> m = new BackgroundModel<IMRecipientsTO>(
					app.getRequestQueue(), u, new AsyncCallback<IMRecipientsTO>() {

						@Override
						public void onSuccess(IMRecipientsTO result) {
							// refresh() reads the list back from NewMsgSettings and ignores
							// result, so the result must be stored first.
							app.getNewMsgSettings().putImNewMsg(result);
							app.post(new Runnable() {
								
								@Override
								public void run() {
									refresh();
								}
							});
						}

						@Override
						public void onFailure(Throwable t) {
							DLog.v("onFailure in IMGallery");
						}
					}) {
				// Builds the request as a ModelRequest that uses the app's API context.
				protected JsonRequest<IMRecipientsTO> makeRequest() {
					return new ModelRequest<IMRecipientsTO>(app.getApiContext(), mUri,
							getCallback());
				}
			};
			m.startLoad();
		}
	}
	/**
	 * Builds the settings listener holding this view only weakly, so the shared settings do not
	 * keep a discarded gallery or its context alive.
	 */
	private static NewMsgSettings.NewMsgListener newImCntListener(IMGallery view){
		final WeakReference<IMGallery> ref = new WeakReference<IMGallery>(view);
		return new NewMsgSettings.NewMsgListener(){
			public void onMsgCntChange(int count){
				
			}
			public void onImCntChange(int count){
				IMGallery g = ref.get();
				if(g != null){
					g.refresh();
				}
			}
		};
	}
	private void initLeftImage(){
		leftImage1 = new View(context);
		leftImage1.setId(ID_LEFT_IMAGE_1);
		LayoutParams lp = new LayoutParams(getIntForScalX(21), getIntForScalX(32));
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.leftMargin = getIntForScalX(3);
		leftImage1.setLayoutParams(lp);
		leftImage1.setVisibility(View.GONE);
		leftImage1.setBackgroundResource(R.drawable.select_btn_im_geallery_left);
		
		leftImage2 = new View(context);
		leftImage2.setBackgroundResource(R.drawable.shadow_left_gallery_im);
		leftImage2.setId(ID_LEFT_IMAGE_2);
		leftImage2.setVisibility(View.GONE);
		lp = new LayoutParams(getIntForScalX(20), getIntForScalX(79));
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.RIGHT_OF, ID_LEFT_IMAGE_1);
		leftImage2.setLayoutParams(lp);
		this.addView(leftImage1);
		this.addView(leftImage2);
		
		leftImage1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Steps one item left. Nothing happens on an empty strip or at the first item.
				if(gallery.getCount() <= 0 || gallery.getSelectedItemPosition() == 0){
				}else{
					gallery.setSelection(gallery.getSelectedItemPosition() - 1);
				}
			}
		});
	}
	
	private void initRightImage(){
		rightImage1 = new View(context);
		rightImage1.setId(ID_RIGHT_IMAGE_1);
		LayoutParams lp = new LayoutParams(getIntForScalX(21), getIntForScalX(32));
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.rightMargin = getIntForScalX(4);
		rightImage1.setLayoutParams(lp);
		rightImage1.setBackgroundResource(R.drawable.select_btn_im_geallery_right);
		rightImage1.setVisibility(View.GONE);
		
		rightImage2 = new View(context);
		rightImage2.setBackgroundResource(R.drawable.shadow_right_gallery_im);
		rightImage2.setId(ID_RIGHT_IMAGE_2);
		rightImage2.setVisibility(View.GONE);
		lp = new LayoutParams(getIntForScalX(20), getIntForScalX(79));
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.LEFT_OF, ID_RIGHT_IMAGE_1);
		rightImage2.setLayoutParams(lp);
		this.addView(rightImage1);
		this.addView(rightImage2);
		rightImage1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Steps one item right. Nothing happens on an empty strip or at the last item.
				if(gallery.getCount() <= 0 || gallery.getSelectedItemPosition() == gallery.getCount()-1){
				}else{
					gallery.setSelection(gallery.getSelectedItemPosition() + 1);
				}
			}
		});
	}
	
	private void initGallery(){
		// IMGallert replaces the Gallery's click handling, so the item listener set below is only
		// called from its onSingleTapUp.
		gallery = new IMGallert(context);
		gallery.setId(ID_GALLERY);
		gallery.setUnselectedAlpha(1.1f);
		gallery.setFadingEdgeLength(0);
		gallery.setSpacing(getIntForScalX(0));
		RelativeLayout.LayoutParams galleryLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// The side margins keep the items between the arrow and shadow views placed at each edge.
		galleryLP.leftMargin = getIntForScalX(40);
		galleryLP.rightMargin = galleryLP.leftMargin;
		gallery.setLayoutParams(galleryLP);
		
		this.addView(gallery);
		gallery.setAdapter(mAdapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long id) {
				// The tap only takes effect if the listener runs this Runnable. It then records
				// the position and calls refresh(mIMRecipientsTO), which redraws the highlight and
				// reports the new session.
				mOnItemChoosedListener.makesureSwtich(new Runnable() {
					@Override
					public void run() {
						mChoosedPosition = position;
						refresh(mIMRecipientsTO);						
					}
				});
			}
		});
	}
	public Gallery getGallery(){
		return gallery;
	}
	/**
	 * A Gallery that dispatches item clicks itself from the touched position, and that cannot be
	 * dragged while it holds five items or fewer.
	 */
	private class IMGallert extends Gallery{

		public IMGallert(Context context) {
			super(context);
		}
		
		private AdapterView.OnItemClickListener mListener;
		
		@Override
		public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
			// The listener is kept here and never passed to Gallery.
			mListener = listener;
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// After a successful dispatch this returns false. If the reflective read fails,
			// Gallery's default tap handling runs instead, which does not reach mListener. A
			// negative position means no item was touched, so no click is sent. The parent and
			// view are passed as null, and the id as 0.
			boolean r = false;
			try {
				// reads the touched item position from Gallery's private field
				Field f = IMGallert.class.getSuperclass().getDeclaredField("mDownTouchPosition");
				f.setAccessible(true);
				int position = f.getInt(this);
				if(mListener != null && position >= 0){
					mListener.onItemClick(null, null, position, 0);
				}
			}catch(Exception e2){
				r = super.onSingleTapUp(e);
			}
			return r;
		}
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// With five items or fewer, only down and up events reach Gallery, so taps still
			// register but moves are dropped and the strip cannot be dragged. Any other action
			// returns false.
			if(mAdapter == null || mAdapter.getCount() <= 5){
				boolean r = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:{
					r = super.onTouchEvent(event);
					break;
				}
				case MotionEvent.ACTION_UP: {
					r = super.onTouchEvent(event);
					break;
				}
				case MotionEvent.ACTION_MOVE:{
					break;
				}
				default: {
					break;
				}
				}
				return r;
			}
			return super.onTouchEvent(event);
		}
	}
	/**
	 * Returns null when there is no list or the position is past its end.
	 */
	private IMSessionKeyTO getIMSessionKeyTO(int position){
		return mIMRecipientsTO != null 
				&& mIMRecipientsTO.recipients != null
				&& mIMRecipientsTO.recipients.size() > position ? mIMRecipientsTO.recipients.get(position) : null;
	}
	
	/** 刷新我的正在进行的信息列表 */
	public void refresh(){
		// This check uses the adapter count from before the list is re-read. After construction
		// the arrows are only ever made visible, never hidden again.
		if(mAdapter != null && mAdapter.getCount() > 5){
			rightImage1.setVisibility(View.VISIBLE);
			rightImage2.setVisibility(View.VISIBLE);
			leftImage1.setVisibility(View.VISIBLE);
			leftImage2.setVisibility(View.VISIBLE);
		}
		mIMRecipientsTO = NewMsgSettings.getInstance(context).getRecipients();
		// The key is resolved only against a non-empty list. If no session matches,
		// mChoosedPosition keeps its old value. If the list is empty, the key is kept for a later
		// refresh().
		if(mIMRecipientsTO != null && mIMRecipientsTO.recipients != null && mIMRecipientsTO.recipients.size() > 0 && mKey != null){
			if(mIMRecipientsTO.recipients.size() > 5){
				rightImage1.setVisibility(View.VISIBLE);
				rightImage2.setVisibility(View.VISIBLE);
				leftImage1.setVisibility(View.VISIBLE);
				leftImage2.setVisibility(View.VISIBLE);
			}
			for(int i=0; i< mIMRecipientsTO.recipients.size(); i++){
				IMSessionKeyTO to = mIMRecipientsTO.recipients.get(i);
				if(to.sessionKey.equals(mKey)){
					mChoosedPosition = i;
					break;
				}
			}
			mKey = null;
		}
		// Only sessions with unread messages count. For example, with the selected index at 5, an
		// unread session at index 2 (less than 3) switches the left arrow's drawable, and one at
		// index 8 (more than 7) switches the right arrow's. Indices 3 to 7 affect neither arrow.
		boolean isLeftPublic = false;
		boolean isRightPublic = false;
		int currentIndex = gallery.getSelectedItemPosition();
		if(mIMRecipientsTO != null && mIMRecipientsTO.recipients != null){
			for(int i=0; i< mIMRecipientsTO.recipients.size(); i++){
				IMSessionKeyTO to = mIMRecipientsTO.recipients.get(i);
				if (to.unreadCnt > 0 && i < currentIndex - 2) {
					isLeftPublic = true;
				} else if (to.unreadCnt > 0 && i > currentIndex + 2) {
					isRightPublic = true;
				}
			}
		}
		if (isLeftPublic) {
			leftImage1.setBackgroundResource(R.drawable.arrows_ngindex_left_1);
		} else {
			leftImage1.setBackgroundResource(R.drawable.select_btn_im_geallery_left);
		}
		if (isRightPublic) {
			rightImage1.setBackgroundResource(R.drawable.arrows_ngindex_right_1);
		} else {
			rightImage1.setBackgroundResource(R.drawable.select_btn_im_geallery_right);
		}
		refresh(mIMRecipientsTO);
		// If the choice lies more than two items from the selection, the selection moves exactly
		// two steps toward it. For example, selection 2 with choice 7 moves to 4.
		int selection = gallery.getSelectedItemPosition();
		if(mChoosedPosition < selection - 2){
			gallery.setSelection(selection - 2);
		}else if(mChoosedPosition > selection + 2){
			gallery.setSelection(selection + 2);
		}
	}
	
	private void refresh(IMRecipientsTO iMRecipientsTO){
		mIMRecipientsTO = iMRecipientsTO;
		// Notifying the adapter makes getView redraw the unread points and the highlight for the
		// current list.
		mAdapter.notifyDataSetChanged();
		// Listeners hear only about changes. mLastPosition advances even when there is no listener
		// or no session at that index, so that change is not reported later.
		if(mLastPosition != mChoosedPosition){
			if(mOnItemChoosedListener != null){
				IMSessionKeyTO to = getChoosedIMSessionKeyTO();
				if(to != null)
					mOnItemChoosedListener.onItemChoosed(to);
			}
			mLastPosition = mChoosedPosition;
		}
	}
	
	public void showByKey(String key){
		mKey = key;
		refresh();
		// The position is chosen after refresh() has resolved the key. A list of 3 or fewer
		// selects the last item, which gives -1 for an empty list. A choice of 4 or less selects
		// 2, and a larger choice selects two before it, so choice 7 selects 5.
		int s = mChoosedPosition;
		int count = mAdapter.getCount();
		if (count <= 3) {
			s = count - 1;
		} else {
			if (mChoosedPosition <= 4) {
				s = 2;
			} else {
				s = mChoosedPosition - 2;
			}
		}
		gallery.setSelection(s);
	}
	
	/**
	 * onItemChoosed receives the session whenever the chosen position changes. makesureSwtich
	 * receives a Runnable that applies a tapped choice, and the listener decides whether and when
	 * to run it.
	 */
	public interface OnItemChoosedListener{
		public void onItemChoosed(IMSessionKeyTO to);
		public void makesureSwtich(Runnable runnable);
	}
	public IMSessionKeyTO getChoosedIMSessionKeyTO(){
		return getIMSessionKeyTO(mChoosedPosition);
	}

	/**
	 * The item and id are just the position. The count comes from mIMRecipientsTO, so the count is
	 * 0 while there is no list.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return mIMRecipientsTO != null 
					&& mIMRecipientsTO.recipients != null 
					? mIMRecipientsTO.recipients.size() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IMGalleryItem item = null;
			if (convertView == null) {
				item = new IMGalleryItem(context);
			} else {
				// Only IMGalleryItem views are created here, so a recycled view can be cast back
				// to one.
				item = (IMGalleryItem) convertView;
			}
			IMSessionKeyTO to = getIMSessionKeyTO(position);
			if(to != null){
				item.setNameAndIcon(to.tabname,	to.iconUri);
				if(to.unreadCnt > 0)
					item.showPoint();
				else
					item.hidePoint();
			}
			// The highlight follows mChoosedPosition, not the Gallery's selected item.
			if(mChoosedPosition == position){
				item.onChoosed();
			}else{
				item.onUnChoosed();
			}
			return item;
		}
	};
	
	public void setOnItemChoosedListener(OnItemChoosedListener l){
		mOnItemChoosedListener = l;
	}
}
