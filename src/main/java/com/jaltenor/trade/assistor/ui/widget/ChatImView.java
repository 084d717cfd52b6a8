/*
 * Builds a vertical panel with a title, a dashed divider image and a list of IM recipients read
 * from NewMsgSettings, and tracks which recipient is chosen. refresh() rereads the recipients,
 * maps a key passed to showByKey to its index, redraws the list and reports a changed choice to
 * the OnItemChoosedListener. A row click is handed to the listener's makesureSwtich as a Runnable
 * that closes the sliding menu and moves the choice. While drawing the last row, the adapter sends
 * message 1 or 0 to the handler, depending on whether a drawn row showed an unread mark. A
 * NewMsgSettings listener refreshes the panel when the IM count changes, and if no recipients are
 * cached at construction, they are fetched in the background and stored.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.android.base.DLog;
import com.dorrevik.android.base.R;
import com.dorrevik.android.base.data.AsyncCallback;
import com.dorrevik.android.base.data.extra.JsonRequest;
import com.dorrevik.android.base.data.model.BackgroundModel;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.data.api.ModelRequest;
import com.jaltenor.trade.assistor.data.model.NewMsgSettings;
import com.jaltenor.trade.assistor.data.to.IMRecipientsTO;
import com.jaltenor.trade.assistor.data.to.IMSessionKeyTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.ZoomUtil;
import com.slidingmenu.lib.SlidingMenu;

public class ChatImView extends LinearLayout {

	/**
	 * Menu closed after a row click; set only by the four-argument constructor.
	 */
	private SlidingMenu mSlidingMenuContainer;
	private ListView mImChatItemListView;
	
	private IMRecipientsTO mIMRecipientsTO;
	private OnItemChoosedListener mOnItemChoosedListener;
	/**
	 * Receives message 1 or 0 after the last row is drawn; set only by the four-argument
	 * constructor.
	 */
	private Handler mHandler;
	/**
	 * Key from showByKey, waiting for refresh() to find its index; cleared once refresh() runs
	 * with a non-empty recipient list.
	 */
	private String mKey;
	/**
	 * Session set by refreshView whose row never shows the unread mark.
	 */
	private String mCurrentKey;
	
	/**
	 * Index into the recipient list, starting at 1, so with fewer than two recipients there is no
	 * chosen recipient to report until the position changes.
	 */
	private int mChoosedPosition = 1;
	/**
	 * Index last passed to onItemChoosed; -1 makes the first valid choice count as a change.
	 */
	private int mLastPosition = -1;
	/**
	 * Set by getView when any row shows an unread mark and cleared only by refreshView, so plain
	 * refresh() calls keep it set.
	 */
	private boolean mUnreadCntFlag;
	/** Removed on detach and added again on attach, so a closed screen's panel is not kept and refreshed. */
	private NewMsgSettings.NewMsgListener mImCntListener;
	private Context mContext;
	
	public ChatImView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	public ChatImView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	public ChatImView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	/**
	 * The only constructor that sets the sliding menu and handler, which row clicks and the
	 * last-row draw use.
	 */
	public ChatImView(Context context, SlidingMenu slidingMenuContainer, Handler handler) {
		super(context);
		mContext = context;
		mSlidingMenuContainer = slidingMenuContainer;
		mHandler = handler;
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.drawable.bg_base);
		
		mIMRecipientsTO = NewMsgSettings.getInstance(mContext).getRecipients();
		addTitle();
		addLine();
		addListView();
		// Runs before any listener can be set, so this first refresh notifies nobody.
		refresh();
		
		mImCntListener = new NewMsgSettings.NewMsgListener() {
			
			@Override
			public void onMsgCntChange(int cnt) {
			}
			
			@Override
			public void onImCntChange(int cnt) {
				refresh();
			}
		};
		NewMsgSettings.getInstance(mContext).addNewMsgListener(mImCntListener);
		
		// With no cached recipients, loads them from the IM URI; on success they are stored with
		// putImNewMsg and a refresh is posted through the app instead of being run inside the
		// callback.
		if (mIMRecipientsTO == null
				||mIMRecipientsTO.recipients == null
				||mIMRecipientsTO.recipients.size() == 0) {
        final JaltenorApp app = JaltenorApp.get();
        final Uri mIMSessionUri = UriHelper.getIMNewUri();
        final BackgroundModel<IMRecipientsTO> mIMSessionModel = new BackgroundModel<IMRecipientsTO>(app.getRequestQueue(),
                mIMSessionUri, new AsyncCallback<IMRecipientsTO>() {

            @Override
            public void onSuccess(IMRecipientsTO imNewTO) {
            	app.getNewMsgSettings().putImNewMsg(imNewTO);
            	app.post(new Runnable() {
                	
                	@Override
                	public void run() {
                		refresh();
                	}
                });
            }

            @Override
            public void onFailure(Throwable tr) {
                DLog.v("onFailure in IMGallery");
            }
        }) {
            @Override
            protected JsonRequest<IMRecipientsTO> makeRequest() {
                // Builds the request from the app's API context and the model's own URI.
                return new ModelRequest<IMRecipientsTO>(app.getApiContext(),mUri, getCallback());
            }
        };
        mIMSessionModel.startLoad();
		}
	}
	
	/**
	 * Adds a title row whose height comes from list_view_height, with the same dimension used for
	 * both its side margins and its side padding.
	 */
	private void addTitle() {
		TextView title = new TextView(mContext);
		title.setText("选择客服");
		title.setTextColor(mContext.getResources().getColor(R.color.im_light_gray_text));
		title.setTextSize(ZoomUtil.getTextSize(24));

    	RelativeLayout.LayoutParams titleViewLP = new RelativeLayout.LayoutParams(
    			ViewGroup.LayoutParams.MATCH_PARENT, (int)mContext.getResources().getDimension(R.dimen.list_view_height));
        titleViewLP.leftMargin = (int) mContext.getResources().getDimension(R.dimen.main_external_padding_margins);
        titleViewLP.rightMargin = titleViewLP.leftMargin;

        title.setGravity(Gravity.CENTER_VERTICAL);
        int titlePadding = (int) mContext.getResources().getDimension(R.dimen.main_external_padding_margins);
        title.setPadding(titlePadding,0,titlePadding,0);
        title.setLayoutParams(titleViewLP);
        addView(title);
	}

	private void addLine() {

    	RelativeLayout.LayoutParams lineLP = new RelativeLayout.LayoutParams(
    			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lineLP.leftMargin = (int) mContext.getResources().getDimension(R.dimen.main_external_padding_margins);
        lineLP.rightMargin = lineLP.leftMargin;
        ImageView line = new ImageView(mContext);
        line.setImageResource(R.drawable.xuxian);
        line.setLayoutParams(lineLP);
        addView(line);
	}

	/**
	 * Adds the list below the title and divider, using the same divider drawable between rows and
	 * the same side margins.
	 */
	private void addListView() {

        mImChatItemListView = new ListView(mContext);
    	RelativeLayout.LayoutParams listViewLP = new RelativeLayout.LayoutParams(
    			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listViewLP.leftMargin = (int) mContext.getResources().getDimension(R.dimen.main_external_padding_margins);
        listViewLP.rightMargin = listViewLP.leftMargin;
        mImChatItemListView.setLayoutParams(listViewLP);
        addView(mImChatItemListView);
        mImChatItemListView.setAdapter(mAdapter);
        mImChatItemListView.setDivider(getContext().getResources().getDrawable(R.drawable.xuxian));
        
        mImChatItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            	// The listener decides whether and when the action runs, and it must be set before
            	// the first click; only inside the action do the menu close and the choice move.
            	mOnItemChoosedListener.makesureSwtich(new Runnable() {
					
					@Override
					public void run() {
		            	colseRightMenu();
		                mChoosedPosition = position;
		                // Redraws with the data already held, not a fresh read, and reports the
		                // new position if it differs from the last one reported.
		                refresh(mIMRecipientsTO);		            
		            }
            	});
            }
        });
	}

    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder = null;
        	// A recycled row is reused only when its tag is a ViewHolder; otherwise a new row is
        	// inflated and tagged.
        	if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
        		holder = new ViewHolder();
        		convertView = View.inflate(mContext, R.layout.im_chat_item, null);
        		holder.mChatIcon = (ImageView) convertView.findViewById(R.id.im_listview_item_icon);
        		holder.mChatName = (TextView) convertView.findViewById(R.id.im_listview_item_name);
        		holder.mChatStae = (ImageView) convertView.findViewById(R.id.im_listview_item_state);
        		
        		convertView.setTag(holder);
        	} else {
        		holder = (ViewHolder) convertView.getTag();
        	}
        	
        	IMSessionKeyTO info = getIMSessionKeyTO(position);
        	
        	if (info != null) {
        		String iconUrl = info.iconUri;
        		if (TextUtils.isNotEmpty(iconUrl)) {
        			DetailBinderFactory.bindIconNoRoundCorner(holder.mChatIcon, iconUrl, null);
        		}
        		
        		String name = info.tabname;
        		if (TextUtils.isNotEmpty(name)) {
        			holder.mChatName.setText(name);
        		}
        		// The unread mark needs a positive count and a session other than mCurrentKey;
        		// showing it also sets mUnreadCntFlag for the last-row report.
        		if (info.unreadCnt > 0 && !info.sessionKey.equals(mCurrentKey)) {
					mUnreadCntFlag = true;
        			holder.mChatStae.setVisibility(View.VISIBLE);
        		} else {
        			holder.mChatStae.setVisibility(View.GONE);
        		}
        	}
        	if (mChoosedPosition == position) {
        		holder.mChatName.setTextColor(mContext.getResources().getColor(R.color.im_blue_text));
        	} else {
        		holder.mChatName.setTextColor(mContext.getResources().getColor(R.color.im_gray_text));
        	}
        	
    		// On the last index, for example position 2 when getCount() is 3, reports 1 if any row
    		// since the last refreshView showed an unread mark, else 0.
    		if (mAdapter != null && position == mAdapter.getCount() -1) {
    			if (mUnreadCntFlag) {
    				mHandler.sendEmptyMessage(1);
    			} else {
    				mHandler.sendEmptyMessage(0);
    			}
    		}
        	return convertView;
        }

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the recipient; callers use getIMSessionKeyTO for
			// the data.
			return position;
		}

		@Override
		public int getCount() {
			return mIMRecipientsTO != null && mIMRecipientsTO.recipients != null ? mIMRecipientsTO.recipients.size() : 0;
		}

    };
    
    static class ViewHolder {
    	ImageView mChatIcon;
    	TextView mChatName;
    	ImageView mChatStae;
    }
    
    public ListView getListView() {
    	return mImChatItemListView;
    }
    
    public BaseAdapter getListAdapter() {
    	return mAdapter;
    }
    
    /**
     * Returns null when the list is missing or the position is at or past its size.
     */
    public IMSessionKeyTO getIMSessionKeyTO(int position) {
    	return mIMRecipientsTO != null && mIMRecipientsTO.recipients != null && mIMRecipientsTO.recipients.size() > position ? mIMRecipientsTO.recipients.get(position) : null;
    }
    
    /**
     * Rereads the recipients and, if showByKey left a key, picks the first recipient with that
     * session key; the key is cleared even when none matches, leaving the choice unchanged.
     */
    public void refresh() {
		mIMRecipientsTO = NewMsgSettings.getInstance(mContext).getRecipients();
		if (mIMRecipientsTO != null 
				&& mIMRecipientsTO.recipients != null 
				&& mIMRecipientsTO.recipients.size() > 0
				&& mKey != null) {
			for (int i = 0; i < mIMRecipientsTO.recipients.size(); i ++) {
				IMSessionKeyTO to = mIMRecipientsTO.recipients.get(i);
				if (to.sessionKey.equals(mKey)) {
					mChoosedPosition = i;
					break;
				}
			}
			mKey = null;
		}
    	refresh(mIMRecipientsTO);
    }
    
    /**
     * Redraws before reporting, so the list already shows the new choice when onItemChoosed runs.
     */
    private void refresh(IMRecipientsTO tos) {
		mIMRecipientsTO =  tos;
		mAdapter.notifyDataSetChanged();
    	// Notifies only when the choice differs from the last one reported; with no listener or no
    	// recipient at that index yet, the choice stays unreported until a later refresh.
    	if(mLastPosition != mChoosedPosition) {
    		if (mOnItemChoosedListener != null) {
    			IMSessionKeyTO to = getChoosedIMSessionKeyTO();
    			if (to != null) {
    				mOnItemChoosedListener.onItemChoosed(to);
    				mLastPosition  = mChoosedPosition;
    			}
    		}
    	}
    }
    
    /**
     * Unlike refresh(), only marks the current session and redraws; it resets the unread flag so
     * the next last-row draw recomputes it, and reports no choice.
     */
    public void refreshView(String key) {
    	mCurrentKey = key;
    	mUnreadCntFlag = false;
		mIMRecipientsTO = NewMsgSettings.getInstance(mContext).getRecipients();
		mAdapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	NewMsgSettings.getInstance(mContext).addNewMsgListener(mImCntListener);
    }

    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	NewMsgSettings.getInstance(mContext).removeListener(mImCntListener);
    }

    public void showByKey(String key) {
    	// For example, with recipients keyed A, B, C, showByKey("C") sets the choice to index 2
    	// and reports it if that differs from the last report.
    	mKey = key;
    	refresh();
    }
    
    public IMSessionKeyTO getChoosedIMSessionKeyTO() {
		return getIMSessionKeyTO(mChoosedPosition);
    }
    
    /**
     * Changes the choice without redrawing or reporting; the next refresh reports it if it differs
     * from the last reported index.
     */
    public void setChoosedPosition(int choosedPosition) {
    	mChoosedPosition = choosedPosition;
    }

    public void setOnItemChoosedListener(OnItemChoosedListener l) {
    	mOnItemChoosedListener = l;
    }
    
    /**
     * onItemChoosed receives the newly chosen recipient; makesureSwtich receives the click's
     * action to run or withhold.
     */
    public interface OnItemChoosedListener {
    	void onItemChoosed(IMSessionKeyTO to);
    	void makesureSwtich(Runnable action);
    }
    
    private void colseRightMenu() {
        // Needs the sliding menu from the four-argument constructor.
        mSlidingMenuContainer.dimissRightMenu();
    }
}
