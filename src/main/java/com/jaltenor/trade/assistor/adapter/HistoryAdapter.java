/*
 * Shows a paged list of BalanceDetialTO records, each as HTML text with a date, in a
 * StatusbarAdapter with a loading or error footer row. getView sends the last position to the
 * empty-content view when isNull is set, otherwise to a footer builder, and every other position
 * to bindView. The isAvailableBalance flag given at construction picks one of two divider
 * drawables for all rows.
 */
package com.jaltenor.trade.assistor.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.dorrevik.android.base.adapter.StatusbarAdapter;
import com.dorrevik.android.base.data.model.ListLoader;
import com.jaltenor.trade.assistor.data.to.BalanceDetialTO;
import com.jaltenor.trade.assistor.ui.widget.DGLoading;
import com.jaltenor.trade.assistor.ui.widget.MCRelativeLayout;

public class HistoryAdapter extends StatusbarAdapter<BalanceDetialTO> {

    private Context mContext;
    private boolean mIsAvailableBalance;
    /**
     * When true, the last row is replaced by the empty-content view whatever the footer mode.
     */
    private boolean isNull=false;

    public HistoryAdapter(Context context, ListLoader<BalanceDetialTO> dataLoader, boolean isAvailableBalance) {
        super(dataLoader);
        mContext = context;
        mIsAvailableBalance = isAvailableBalance;
    }
    
    /**
     * 根据convertView是否为空和是否需要改变错误和加载界面显示来取得Loading加载View
     * @param convertView
     * @param parent
     * @param retryOnClickListener
     * @return
     */
    @Override
    protected View getErrorFooterView(View convertView, ViewGroup parent, View.OnClickListener retryOnClickListener) {
        // Any non-DGLoading view is released and dropped, so the cast below only ever sees null or
        // a DGLoading.
        if (convertView != null && !(convertView instanceof DGLoading)) {
            // Destroy the old view to release bitmaps
            convertView.destroyDrawingCache();
            convertView = null;
        }

        View v = (DGLoading) convertView;
        if (convertView == null) {
            v = new DGLoading(mContext);
        }
        
        ((DGLoading) v).showLoadedErrorItem();
        ((DGLoading) v).setRetryOnClick(mRetryClickListener);
        // The retry action is the inherited mRetryClickListener, not the retryOnClickListener
        // argument, and the footer row itself takes no focus.
        v.setFocusable(false);
        return v;
    }
    
    /**
     * 根据convertView是否为空和是否需要改变错误和加载界面显示来取得Loading加载View
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    protected View getLoadingFooterView(View convertView, ViewGroup parent) {
        View v = convertView;    // get old view
        // Same reuse rule as the error footer: only a recycled DGLoading is kept, and anything
        // else is released and replaced.
        if (convertView != null && !(convertView instanceof DGLoading)) {
            // Destroy the old view to release bitmaps
            v.destroyDrawingCache();
            v = null;
        }

        if (v == null) {
            v = new DGLoading(mContext);
        }

        ((DGLoading) v).showLoadingItem();
        return v;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row whose tag is not a ViewHolder, such as a footer built above, is inflated afresh
        // rather than reused.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.detail_item, null);
            holder.iv_line=(ImageView) convertView.findViewById(R.id.iv_DI_detailLine);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_DetailMsg); //交易内容
            holder.tv_createdDate = (TextView) convertView.findViewById(R.id.tv_DetailTime);  //交易时间
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BalanceDetialTO to = getItem(position);
        // The content is parsed as HTML, and LinkMovementMethod lets its links respond to taps.
        Spanned detail = Html.fromHtml(to.content);
        holder.tv_createdDate.setText(to.createdDate);
        holder.tv_content.setText(detail);

        holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        
        // The divider image is set on every bind from the constructor flag, so recycled rows
        // always match it.
        if(mIsAvailableBalance)
        	holder.iv_line.setBackgroundResource(R.drawable.zijinmingxi);
        else
        	holder.iv_line.setBackgroundResource(R.drawable.un_zijinmingxi);
        return convertView;
    }
    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For the last row, isNull is checked before the footer mode; LOADING and ERROR give
        // footers, and any other mode binds it as a normal item.
        if (position == getCount() - 1) {
        	if(isNull){
        		return getNoneView();
        	}else{
	            switch (getFooterMode()) {
	                case LOADING:
	                    return getLoadingFooterView(convertView, parent);
	
	                case ERROR:
	                    return getErrorFooterView(convertView, parent, mRetryClickListener);
	
	                default:
	                    break;
	            }
        	}
        }

        return bindView(position, convertView, parent);
    }
    
    static class ViewHolder {
    	
    	ImageView iv_line;  //分割线
        TextView tv_content;   //交易内容 
        TextView tv_createdDate;   //创建时间
    }
    
    //增加暂无内容
    private View getNoneView(){
		// Built in code on every call with no recycling: a full-width spacer at the top, the
		// msg_null image centred and aligned to the bottom, and a centred label with a top margin.
		// Each size is passed through MCRelativeLayout.getIntForScalX.
		MCRelativeLayout listView=new MCRelativeLayout(mContext);
		
		View t= new View(mContext);
		RelativeLayout.LayoutParams tParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, MCRelativeLayout.getIntForScalX(200));
		t.setLayoutParams(tParams);
		listView.addView(t);
		View nullTop= new View(mContext);
    	final int NULL_TOP_ID=1001;
    	nullTop.setId(NULL_TOP_ID);
    	android.widget.RelativeLayout.LayoutParams imageViewParams=new android.widget.RelativeLayout.LayoutParams(MCRelativeLayout.getIntForScalX(351), MCRelativeLayout.getIntForScalX(17));
    	imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	imageViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	nullTop.setLayoutParams(imageViewParams);
    	nullTop.setBackgroundResource(R.drawable.msg_null);
    	listView.addView(nullTop);
    	
		TextView textView = new TextView(mContext);
		android.widget.RelativeLayout.LayoutParams textViewParams=new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textViewParams.topMargin=MCRelativeLayout.getIntForScalX(126);
		textView.setLayoutParams(textViewParams);
		textView.setGravity(Gravity.CENTER);
		textView.setText("【暂无内容】");
		// Text size and colour come from the container's own getTextSize and getColor helpers.
		textView.setTextSize(listView.getTextSize(36));
		textView.setTextColor(listView.getColor(R.color.msg_null));
		listView.addView(textView);
		
		return listView;
	}
}
