/*
 * Binds a list of redeemable awards, each with an icon, two texts, three collectible cards with
 * count badges and an exchange button, plus a DGLoading footer while the StatusbarAdapter base is
 * loading or has failed. getView sends the last position to a footer builder in those modes and
 * every other position to bindView, which reuses rows through a ViewHolder kept as the view tag.
 * Each card is styled as held or not from its count string, and the button is enabled only when
 * all three cards are held. The exchange listener comes from setOnclickListenr and is attached to
 * each button as its row is bound.
 */
package com.jaltenor.trade.assistor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.dorrevik.android.base.adapter.StatusbarAdapter;
import com.dorrevik.android.base.data.model.ListLoader;
import com.jaltenor.trade.assistor.data.to.AwardCardsItemTO;
import com.jaltenor.trade.assistor.ui.widget.BadgeView;
import com.jaltenor.trade.assistor.ui.widget.DGLoading;
import com.jaltenor.trade.assistor.util.TextUtils;

/**
 * 兑换奖品ListView的adapter
 * 
 */
public class RedeemPrizesAdapter extends StatusbarAdapter<AwardCardsItemTO> {

    private Context mContext = null;
    private View.OnClickListener mCardExchangeListener = null;
    /**
     * Holds the holder of the row most recently bound; bindView reassigns it before any use, so it
     * carries nothing from one row to the next.
     */
    private ViewHolder mHolder = null;
    /**
     * Award icons indexed by award id minus one: id 1 uses prizes_cards_id1 and id 16 uses
     * prizes_cards_id16.
     */
    private final int[] resId = { R.drawable.prizes_cards_id1, R.drawable.prizes_cards_id2, R.drawable.prizes_cards_id3, R.drawable.prizes_cards_id4, 
            R.drawable.prizes_cards_id5, R.drawable.prizes_cards_id6, R.drawable.prizes_cards_id7, R.drawable.prizes_cards_id8, 
            R.drawable.prizes_cards_id9, R.drawable.prizes_cards_id10, R.drawable.prizes_cards_id11, R.drawable.prizes_cards_id12, 
            R.drawable.prizes_cards_id13, R.drawable.prizes_cards_id14, R.drawable.prizes_cards_id15, R.drawable.prizes_cards_id16 };

    public RedeemPrizesAdapter(Context context, ListLoader<AwardCardsItemTO> loader) {
        super(loader);
        this.mContext = context;
    }

    @Override
    protected View getErrorFooterView(View convertView, ViewGroup parent, View.OnClickListener retryOnClickListener) {
        // A reused item row is not a DGLoading and is discarded, so the casts below never see
        // another view type.
        if (null != convertView && !(convertView instanceof DGLoading)) {
            convertView.destroyDrawingCache();
            convertView = null;
        }

        if (null == convertView) {
            convertView = new DGLoading(mContext);
        }
        ((DGLoading) convertView).showLoadedErrorItem();
        ((DGLoading) convertView).setRetryOnClick(mRetryClickListener);
        convertView.setFocusable(false);

        return convertView;
    }

    @Override
    protected View getLoadingFooterView(View convertView, ViewGroup parent) {
        if (null != convertView && !(convertView instanceof DGLoading)) {
            convertView.destroyDrawingCache();
            convertView = null;
        }

        if (null == convertView) {
            convertView = new DGLoading(mContext);
        }
        ((DGLoading) convertView).showLoadingItem();

        return convertView;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        // A view without a ViewHolder tag, such as a footer, is replaced by a newly inflated row;
        // its three badges are created only here, each attached to its card view with text size 8
        // and no margin, and later binds just show, hide or retext them.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            mHolder = (ViewHolder) convertView.getTag();
        } else {
            mHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.redeem_prizes_adapter_item, null);
            mHolder.mIcon = (ImageView) convertView.findViewById(R.id.redeemPrizes_item_icon);
            mHolder.mTitle = (TextView) convertView.findViewById(R.id.redeemPrizes_item_title);
            mHolder.mPrompt = (TextView) convertView.findViewById(R.id.redeemPrizes_item_prompt);
            mHolder.mCard1 = (TextView) convertView.findViewById(R.id.redeemPrizes_item_card1);
            mHolder.mCard2 = (TextView) convertView.findViewById(R.id.redeemPrizes_item_card2);
            mHolder.mCard3 = (TextView) convertView.findViewById(R.id.redeemPrizes_item_card3);
            mHolder.mCardExchange = (Button) convertView.findViewById(R.id.redeemPrizes_item_button);
            mHolder.mCardBadgeView1 = new BadgeView(mContext, mHolder.mCard1);
            mHolder.mCardBadgeView1.setTextSize(8);
            mHolder.mCardBadgeView1.setBadgeMargin(0);
            mHolder.mCardBadgeView2 = new BadgeView(mContext, mHolder.mCard2);
            mHolder.mCardBadgeView2.setTextSize(8);
            mHolder.mCardBadgeView2.setBadgeMargin(0);
            mHolder.mCardBadgeView3 = new BadgeView(mContext, mHolder.mCard3);
            mHolder.mCardBadgeView3.setTextSize(8);
            mHolder.mCardBadgeView3.setBadgeMargin(0);
            convertView.setTag(mHolder);
        }

        // Starts true and is cleared by any card whose count is empty or not above zero, so it
        // ends true only when all three cards are held.
        boolean haveCard = true;// 当前的item还有卡片
        AwardCardsItemTO item = getItem(position);
        if (item != null) {
            // id is parsed as an integer, so a non-numeric id throws NumberFormatException; an id
            // outside 1 to 16 sets no icon, leaving whatever the reused row showed. A null item
            // skips all of this and leaves the reused row's content unchanged.
            int id = Integer.valueOf(item.id).intValue();
            if(id >= 1 && id <= 16) {
                mHolder.mIcon.setBackgroundResource(resId[id - 1]);// 奖品图标
            }
            mHolder.mTitle.setText(item.awardExplain);// 奖品简介
            mHolder.mPrompt.setText(item.cardExplain);// 兑换提示
            // The button carries its item as tag so the listener can tell which award to exchange;
            // a disabled button delivers no clicks, so the listener only fires on rows holding all
            // three cards.
            mHolder.mCardExchange.setTag(item);
            mHolder.mCardExchange.setOnClickListener(mCardExchangeListener);

            // 卡1
            int card1Color = mContext.getResources().getColor(R.color.prizes_cards_normal_font_color);
            int card1BgId = R.drawable.prizes_text_view_normal_bg;
            // An empty count is treated as not held without parsing, but a non-numeric count
            // throws NumberFormatException. A count above zero shows its badge with that same
            // string and switches the card to the selected color and background.
            if (TextUtils.isNotEmpty(item.cardOneCnt) && Integer.valueOf(item.cardOneCnt).intValue() > 0) {// 有卡片
                mHolder.mCardBadgeView1.setText(item.cardOneCnt);
                mHolder.mCardBadgeView1.show(true);
                card1Color = mContext.getResources().getColor(R.color.prizes_cards_select_font_color);
                card1BgId = R.drawable.prizes_text_view_select_bg;
            } else {
                haveCard = false;
                mHolder.mCardBadgeView1.hide();
            }
            mHolder.mCard1.setText(item.cardOneName);// 卡1名字
            mHolder.mCard1.setTextColor(card1Color);
            mHolder.mCard1.setBackgroundResource(card1BgId);

            // 卡2
            int card2Color = mContext.getResources().getColor(R.color.prizes_cards_normal_font_color);
            int card2BgId = R.drawable.prizes_text_view_normal_bg;
            if (TextUtils.isNotEmpty(item.cardTwoCnt) && Integer.valueOf(item.cardTwoCnt).intValue() > 0) {// 有卡片
                mHolder.mCardBadgeView2.setText(item.cardTwoCnt);
                mHolder.mCardBadgeView2.show(true);
                card2Color = mContext.getResources().getColor(R.color.prizes_cards_select_font_color);
                card2BgId = R.drawable.prizes_text_view_select_bg;
            } else {
                haveCard = false;
                mHolder.mCardBadgeView2.hide();
            }
            mHolder.mCard2.setText(item.cardTwoName);// 卡2名字
            mHolder.mCard2.setTextColor(card2Color);
            mHolder.mCard2.setBackgroundResource(card2BgId);

            // 卡3
            int card3Color = mContext.getResources().getColor(R.color.prizes_cards_normal_font_color);
            int card3BgId = R.drawable.prizes_text_view_normal_bg;
            if (TextUtils.isNotEmpty(item.cardThreeCnt) && Integer.valueOf(item.cardThreeCnt).intValue() > 0) {// 有卡片
                mHolder.mCardBadgeView3.setText(item.cardThreeCnt);
                mHolder.mCardBadgeView3.show(true);
                card3Color = mContext.getResources().getColor(R.color.prizes_cards_select_font_color);
                card3BgId = R.drawable.prizes_text_view_select_bg;
            } else {
                haveCard = false;
                mHolder.mCardBadgeView3.hide();
            }
            mHolder.mCard3.setText(item.cardThreeName);// 卡3名字
            mHolder.mCard3.setTextColor(card3Color);
            mHolder.mCard3.setBackgroundResource(card3BgId);

            // Example: counts "2", "0" and "1" clear haveCard at card 2, so cards 1 and 3 still
            // show badges and the selected style, but the button is disabled with the gray
            // background.
            if (haveCard) {
                mHolder.mCardExchange.setEnabled(true);
                mHolder.mCardExchange.setBackgroundResource(R.drawable.prizes_btn_select_bg);
            } else {
                mHolder.mCardExchange.setEnabled(false);
                mHolder.mCardExchange.setBackgroundResource(R.drawable.prizes_btn_gary);
            }
        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (position) {
            default:
                // Only the last position can become a footer, and only in LOADING or ERROR mode;
                // otherwise it is bound as an award row.
                if (position == getCount() - 1) {
                    switch (getFooterMode()) {
                        case LOADING:
                            return getLoadingFooterView(convertView, parent);
                        case ERROR:
                            return getErrorFooterView(convertView, parent, mRetryClickListener);
                    }
                }
                return bindView(position, convertView, parent);
        }
    }

    public void setOnclickListenr(View.OnClickListener onClickListener) {
        this.mCardExchangeListener = onClickListener;
    }

    // 奖品简介viewholder
    public static class ViewHolder {
        public ImageView mIcon;
        public TextView mTitle;
        public TextView mPrompt;
        public TextView mCard1;
        public BadgeView mCardBadgeView1;
        public TextView mCard2;
        public BadgeView mCardBadgeView2;
        public TextView mCard3;
        public BadgeView mCardBadgeView3;
        public Button mCardExchange;
    }
}
