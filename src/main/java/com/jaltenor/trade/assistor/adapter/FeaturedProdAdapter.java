/*
 * Adapts a paged list of ItemRecommendTO recommendations into ListView rows, with a loading or
 * error row at the end chosen by the footer mode of the StatusbarAdapter base class. getView sends
 * the last position to one of the two footer builders and every other position to bindView, which
 * fills a new or recycled row through its ViewHolder. After each bind, the hosting ListView passed
 * in through setListView is resized to fit all its rows. setListView must therefore be called
 * before any row is bound.
 */
package com.jaltenor.trade.assistor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.dorrevik.android.base.adapter.StatusbarAdapter;
import com.dorrevik.android.base.data.model.ListLoader;
import com.jaltenor.trade.assistor.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.data.to.ItemRecommendTO;
import com.jaltenor.trade.assistor.ui.widget.DGLoading;
import com.jaltenor.trade.assistor.util.TextUtils;

public class FeaturedProdAdapter extends StatusbarAdapter<ItemRecommendTO> {
    
	/**
	 * ListView whose layout height is set on every row bind; it stays null until setListView is
	 * called.
	 */
	private ListView mListView;
	
    private Context mContext;

    public FeaturedProdAdapter(Context context, ListLoader<ItemRecommendTO> dataLoader) {
        super(dataLoader);
        mContext = context;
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
        // A recycled item row has its drawing cache released and a new DGLoading is built as the
        // footer.
        if (convertView != null && !(convertView instanceof DGLoading)) {
            // Destroy the old view to release bitmaps
            convertView.destroyDrawingCache();
        }

        
        // A recycled DGLoading is reused as it is, and a null or other view is replaced by a new
        // DGLoading, so the casts below cannot fail; the retry action comes from the inherited
        // mRetryClickListener field, not from the retryOnClickListener argument.
        View v = convertView;
        if (!(convertView instanceof DGLoading)) {
            v = new DGLoading(mContext);
        }
        
        ((DGLoading) v).showLoadedErrorItem();
        ((DGLoading) v).setRetryOnClick(mRetryClickListener);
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
        // Unlike the error footer, an unusable recycled view is released and then dropped by
        // nulling v, so the single null check below handles both a missing view and a wrong one.
        View v = convertView;    // get old view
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


    /**
     * 绑定物品推荐列表项
     * @param position
     * @param convertView
     * @param parent listview
     */
    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is rebuilt when nothing is recycled or when the recycled view's tag is not a
        // ViewHolder; the footers built above never get this tag here, so they are not reused as
        // item rows.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.featured_prod_view_item, null);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.featured_prod_view_item_icon);//图标
            holder.mGameName = (TextView) convertView.findViewById(R.id.featured_prod_view_item_title);//游戏名称
            holder.mCommodityName = (TextView) convertView.findViewById(R.id.featured_prod_view_item_info); //商品名称
            holder.mServerName = (TextView) convertView.findViewById(R.id.featured_prod_view_item_servername);//服务器名称
            holder.mPrice = (TextView) convertView.findViewById(R.id.featured_prod_view_item_price);//价格
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // When the item is null, the row's views keep whatever a recycled row showed before.
        ItemRecommendTO InfoTo = getItem(position);
        
        //获取Icon并显示
        if(InfoTo != null) {

            String iconUrl = InfoTo.icon;
            // An empty icon URL skips binding, so a recycled row keeps its previous image.
            if(TextUtils.isNotEmpty(iconUrl)) {
                DetailBinderFactory.bindIconNoRoundCorner(holder.mIcon, iconUrl, null);
            }
            // Name and type are joined inside brackets: name "X" with type "Y" shows as [XY]. The
            // server gets a fixed label prefix and the price a yen sign.
            holder.mGameName.setText("[" + InfoTo.name + InfoTo.type + "]");
            holder.mCommodityName.setText(InfoTo.title);
            holder.mServerName.setText("服务器:"+InfoTo.server);
            holder.mPrice.setText("￥" + InfoTo.price);
        }
        

        // This runs on every bind, so the list height is recomputed each time a row is drawn, and
        // mListView must already be set.
        setListViewHeightBasedOnChildren(mListView); //根据子项预算调整listview的长度

        return convertView;
    }
    
    
    /**
     * Holds the five child views looked up once at inflation and stored as the row's tag.
     */
    public static class ViewHolder {
        public ImageView mIcon;//游戏图标
        public TextView mCommodityName;//商品名称
        public TextView mGameName;//游戏名称
        public TextView mPrice; //价格
        public TextView mServerName;
    }
    
    
    /**
     * 动态设置ListView的高度
     * @param  listView
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // Every entry is counted at the fixed list_view_big_height dimension, not at its measured
        // height, so the loop just multiplies that value by the adapter count.
        int height = (int) mContext.getResources().getDimension(R.dimen.list_view_big_height);
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            totalHeight += height; // 统计所有子项的总高度
        }
        
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        
        // listView.getDividerHeight()获取子项间分隔符的高度
        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        
        // Passing the params back is what makes the ListView lay itself out again at the new
        // height.
        listView.setLayoutParams(params);

    }
    
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The last position becomes a footer only in LOADING or ERROR mode; in any other mode it
        // falls through to bindView as an ordinary item.
        if (position == getCount() - 1) {
            switch (getFooterMode()) {
                case LOADING:
                    return getLoadingFooterView(convertView, parent);

                case ERROR:
                    return getErrorFooterView(convertView, parent, mRetryClickListener);

                default:
                    // No Footer needed.
                    break;
            } 
        }

        return bindView(position, convertView, parent);
    }

	public void setListView(ListView listView) {
		mListView = listView;
	}
}
