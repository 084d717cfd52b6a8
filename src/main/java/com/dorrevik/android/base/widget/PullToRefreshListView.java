/*
 * A ListView whose first row is a header, hidden by a negative top padding and revealed as the
 * user drags down from the top. onTouchEvent turns the drag into a header offset and one of three
 * states. setState shows each state's text, arrow and spinner, and when settling it also places
 * the header. Releasing past the header's height switches to the refreshing state and calls the
 * OnRefreshListener. The app ends the refresh with onRefreshComplete, and until then the header
 * stays fully shown.
 */
package com.dorrevik.android.base.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.android.base.R;

/**
 * A ListView whose first header is pulled down to ask for a refresh. The header comes from the
 * ptr_header layout (a plain text row when that resource is missing); item click positions are
 * given without the headers.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * PULL_TO_REFRESH covers a hidden header or a pull shorter than its height, and
     * RELEASE_TO_REFRESH a longer pull. REFRESHING lasts from release until onRefreshComplete.
     */
    private static final int PULL_TO_REFRESH = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;

    private View mHeader;
    private TextView mText;
    private View mImage;
    private View mSpinner;
    /**
     * The header's measured natural height: the pull needed to arm a refresh, and the offset that
     * hides the header.
     */
    private int mHeaderHeight;
    /**
     * The layout's own top padding, kept as the base that setHeaderOffset adds to.
     */
    private int mHeaderTop;
    /**
     * Defaults, replaced in init by the ptr_ string resources when they exist, and later by the
     * setText methods.
     */
    private String mPullText = "下拉刷新";
    private String mReleaseText = "释放刷新";
    private String mRefreshingText = "刷新中...";
    private int mState = PULL_TO_REFRESH;
    /**
     * Y of the touch the pull is measured from, or -1 while no pull is tracked.
     */
    private float mDownY = -1;
    /**
     * Set once a move has actually pulled the header, so the closing event can be turned into a
     * cancel.
     */
    private boolean mPulled;
    private boolean mLockScrollWhileRefreshing;
    private OnRefreshListener mOnRefreshListener;

    public PullToRefreshListView(Context context) {
        super(context);
        init();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        try {
            mHeader = LayoutInflater.from(getContext()).inflate(R.layout.ptr_header, this, false);
            mText = (TextView) mHeader.findViewById(R.id.ptr_id_text);
            mImage = mHeader.findViewById(R.id.ptr_id_image);
            mSpinner = mHeader.findViewById(R.id.ptr_id_spinner);
            Resources res = getResources();
            mPullText = res.getString(R.string.ptr_pull_to_refresh);
            mReleaseText = res.getString(R.string.ptr_release_to_refresh);
            mRefreshingText = res.getString(R.string.ptr_refreshing);
        } catch (Resources.NotFoundException e) {
            mText = new TextView(getContext());
            mText.setPadding(0, 20, 0, 20);
            mText.setGravity(Gravity.CENTER);
            mText.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mHeader = mText;
        }
        // Added as the first header and not selectable. It is added in the constructor, before any
        // adapter is set, so it sits at list position 0.
        addHeaderView(mHeader, null, false);
        // Measured unconstrained to learn the header's natural height before any layout pass.
        mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderHeight = mHeader.getMeasuredHeight();
        mHeaderTop = mHeader.getPaddingTop();
        // Settles into PULL_TO_REFRESH, which sets the offset to -mHeaderHeight so the header
        // starts hidden.
        setState(PULL_TO_REFRESH);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /** Shows the header in its refreshing state; the listener is not called. */
    public void setRefreshing() {
        // Pair it with onRefreshComplete, since nothing else leaves REFRESHING except a release of
        // a pull.
        setState(REFRESHING);
    }

    /** Hides the header again after a refresh. */
    public void onRefreshComplete() {
        setState(PULL_TO_REFRESH);
    }

    public boolean isRefreshing() {
        return mState == REFRESHING;
    }

    /**
     * Re-applying the current state shows the new text at once, and also re-settles the header
     * position for that state.
     */
    public void setTextPullToRefresh(String text) {
        mPullText = text;
        setState(mState);
    }

    public void setTextReleaseToRefresh(String text) {
        mReleaseText = text;
        setState(mState);
    }

    public void setTextRefreshing(String text) {
        mRefreshingText = text;
        setState(mState);
    }

    /** true ignores touches while refreshing. */
    public void setLockScrollWhileRefreshing(boolean lock) {
        mLockScrollWhileRefreshing = lock;
    }

    /** The listener gets positions counted without the header views. */
    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the header count: with the single pull header, list position 1 reaches
                // the listener as 0.
                listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mState == REFRESHING) {
            // While refreshing, no pull is tracked. With the lock on, every touch is consumed and
            // ignored; otherwise the list handles it normally.
            return mLockScrollWhileRefreshing || super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Tracking starts only when the list shows its first row, the header, so a touch
            // further down the list cannot pull.
            mDownY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            // A scroll that reaches the top during a move starts tracking from that point.
            if (mDownY < 0 && getFirstVisiblePosition() == 0) {
                mDownY = event.getY();
            }
            if (mDownY >= 0) {
                // The finger's travel is halved. With a 100 px header, a 300 px drag gives pulled
                // 150 and offset min(150, 200) - 100 = 50, in RELEASE_TO_REFRESH. A 120 px drag
                // gives pulled 60 and offset -40, still PULL_TO_REFRESH.
                int pulled = (int) ((event.getY() - mDownY) / 2);
                if (pulled > 0) {
                    mPulled = true;
                    setHeaderOffset(Math.min(pulled, 2 * mHeaderHeight) - mHeaderHeight);
                    // settle is false so the finger-driven offset set just above is kept.
                    setState(pulled > mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH, false);
                    // Consuming the move keeps the list from scrolling while the header is being
                    // pulled.
                    return true;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mPulled) {
                // the list saw no move: without this it would take the pull for a tap
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
            mPulled = false;
            mDownY = -1;
            // A release past the threshold settles the header fully open and calls the listener
            // once. Any other release snaps the header hidden.
            if (mState == RELEASE_TO_REFRESH) {
                setState(REFRESHING);
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh();
                }
            } else {
                setState(PULL_TO_REFRESH);
            }
            break;
        default:
            break;
        }
        // Down, up and cancel events, and moves that pull nothing, still reach ListView so it can
        // scroll and click.
        return super.onTouchEvent(event);
    }

    private void setState(int state) {
        setState(state, true);
    }

    /** Shows state in the header; settle places the header fully open (refreshing) or hidden. */
    private void setState(int state, boolean settle) {
        mState = state;
        mText.setText(state == REFRESHING ? mRefreshingText
                : state == RELEASE_TO_REFRESH ? mReleaseText : mPullText);
        if (mImage != null) {
            mImage.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
            // The arrow turns 180 degrees while releasing would refresh, and is hidden while
            // refreshing.
            mImage.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
        }
        if (mSpinner != null) {
            mSpinner.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
        }
        if (settle) {
            // Settling shows the whole header when refreshing (offset 0) and hides it for the
            // other states (offset -height).
            setHeaderOffset(state == REFRESHING ? 0 : -mHeaderHeight);
        }
    }

    /** Moves the header's top by offset: -height hides it, 0 shows it whole. */
    private void setHeaderOffset(int offset) {
        // Only the top padding changes, measured from the layout's own top padding, so the side
        // and bottom padding stay as laid out.
        mHeader.setPadding(mHeader.getPaddingLeft(), mHeaderTop + offset, mHeader.getPaddingRight(),
                mHeader.getPaddingBottom());
    }
}
