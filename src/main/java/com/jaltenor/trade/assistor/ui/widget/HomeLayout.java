/*
 * Builds the home screen in code inside a vertical scroll view. From top to bottom it holds an
 * image ad gallery, a dot indicator row, a button row with message, customer-service and phone
 * top-up buttons plus unread-count badges, and a text ad gallery, all added by init in that order.
 * Sizes and margins pass through getIntForScalX, and every child view gets a fixed id. After
 * construction, callers supply adapters, dot counts and listeners through the setters. Selecting
 * an item in the top gallery moves the dot indicator using the count stored by setTopDotSize.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.util.UiUtils;

/**
 * 主页统一布局类
 */
public class HomeLayout extends MCLinearLayout {

    ScrollView  scrollview;

    private LinearLayout optionsLayout;

    private LinearLayout linearLayout;

    private TextAdGallery bottomGallery;

    private ImageAdGallery topGallery;

    private ImageTextBtn messageBtn;

    private ImageTextBtn imBtn;

    private ImageAdGalleryDot dot;
    
    private TextView messageNum;
    
    private TextView imNum;
    
    private Button settingBtn;

    /**
     * Number of top gallery items, set by setTopDotSize; while it is 0, gallery selections leave
     * the dots unchanged.
     */
    private int count;

    /**
     * Fixed ids for the views built here. They are distinct from one another, so each child can be
     * identified by its id.
     */
    private static final int ID_BOTTOM_GALLERY = 1304181201;

    private static final int ID_TOP_GALLERY = 1304181202;

    private static final int ID_MESSAGE_BTN = 1304181203;

    private static final int ID_IM_BTN = 1304181204;

    private static final int ID_SETTING_BTN = 1304181205;
    
    private static final int ID_BTNS_LAYOUT = 1304181206;
    
    private static final int ID_MESSAGE_NUM = 1304181207;
    
    private static final int ID_IM_NUM = 1304181208;
    
    private static final int ID_GALLERY_DOT = 1304181209;
    
    /**
     * Image layout shared by the message and customer-service buttons; initOptionBtn creates it
     * before calling the button init methods that read it.
     */
    private LinearLayout.LayoutParams imageLP;

    private LinearLayout.LayoutParams imBtnLP;

    private LinearLayout.LayoutParams messageBtnLP;

    private LinearLayout.LayoutParams topGalleryLP;

    private LinearLayout.LayoutParams bottomGalleryLP;

    private LinearLayout.LayoutParams btnsLayoutLP;

    private LinearLayout.LayoutParams messageNumLP;

    private LinearLayout.LayoutParams imNumLP;
    
    private LinearLayout.LayoutParams settingBtnLP;
    
    private LinearLayout.LayoutParams dotLP;

    /**
     * For each count, -1 or 0 hides its badge and any value above 99 is shown as "99+".
     */
    public HomeLayout(Context context, int newMsgCnt, int imMsgCnt) {
        super(context);
        init(newMsgCnt, imMsgCnt);
    }

    public void setGalleryChange() {
        topGallery.setGalleryChange();
        bottomGallery.setGalleryChange();
    }

    private void init(int newMsgCnt, int imMsgCnt) {
        scrollview = new ScrollView(context);
        scrollview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        linearLayout = new LinearLayout(context);
        ViewGroup.LayoutParams linearLayoutLP = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        linearLayout.setLayoutParams(linearLayoutLP);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollview.addView(linearLayout);
        addView(scrollview);
        // The call order sets the vertical order: top gallery, dots, button row, then bottom
        // gallery.
        initTopGallery();
        initDot();
        initOptionBtn(newMsgCnt, imMsgCnt);
        initBottomGallery();

    }

    private void initOptionBtn(int newMsgCnt, int imMsgCnt) {
        imageLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, getIntForScalX(130));
        // The scaled negative top margin (-10) and bottom margin (-20) let the button images
        // extend past their slots vertically.
        imageLP.setMargins(getIntForScalX(6), getIntForScalX(-10), 0, getIntForScalX(-20));
        btnsLayoutLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, getIntForScalX(170));
        optionsLayout = new LinearLayout(context);
        optionsLayout.setBackgroundResource(R.drawable.bg_btns);
        optionsLayout.setLayoutParams(btnsLayoutLP);
        optionsLayout.setId(ID_BTNS_LAYOUT);
        linearLayout.addView(optionsLayout);

        // Each badge is added right after its button, so the row reads: message, its badge,
        // customer service, its badge, then the top-up button.
        initMessageBtn(newMsgCnt);
        initIMBtn(imMsgCnt);
        initMobileFeeBtn();
    }

    private void initMobileFeeBtn() {
        settingBtnLP = new LinearLayout.LayoutParams(getIntForScalX(140), getIntForScalX(170));
        settingBtnLP.setMargins(getIntForScalX(8), getIntForScalX(0), getIntForScalX(8),
                getIntForScalX(0));
        settingBtn = new Button(context);
        settingBtn.setGravity(Gravity.CENTER);
        settingBtn.setText("话费直充");
        settingBtn.setId(ID_SETTING_BTN);
        settingBtn.setLayoutParams(settingBtnLP);
        optionsLayout.addView(settingBtn);
    }

    private void initMessageBtn(int msgCnt) {
        messageBtnLP = new LinearLayout.LayoutParams(getIntForScalX(140), getIntForScalX(170));
        messageBtnLP.setMargins(getIntForScalX(40), getIntForScalX(0), getIntForScalX(8),
                getIntForScalX(0));
        messageBtn = new ImageTextBtn(context);
        messageBtn.setGravity(Gravity.CENTER);
        messageBtn.setText("消息");
        messageBtn.setId(ID_MESSAGE_BTN);
        messageBtn.setImage(R.drawable.btn_message);
        if(UiUtils.isGreater854x480()) {
            messageBtn.setImage(R.drawable.btn_message_big);
        }
        messageBtn.setImageLayoutParams(imageLP);
        messageBtn.setLayoutParams(messageBtnLP);
        optionsLayout.addView(messageBtn);
        messageNumLP = new LinearLayout.LayoutParams(getIntForScalX(40), getIntForScalX(40));
        // The scaled -50 left margin pulls the 40-wide badge back over the right edge of the
        // message button, and the top margin of 10 lowers it slightly.
        messageNumLP.setMargins(getIntForScalX(-50), getIntForScalX(10), 0, 0);
        messageNum = new TextView(context);
        messageNum.setGravity(Gravity.CENTER);
        messageNum.setSingleLine();
        messageNum.setBackgroundResource(R.drawable.bg_message_num);
        messageNum.setTextColor(getColor(R.color.white));
        messageNum.setTextSize(18f * scalX / density);
        // Examples: -1 gives an empty hidden badge, 0 gives "0" but hidden, 5 shows "5", and 150
        // shows "99+".
        messageNum.setText(msgCnt == -1 ? "" : String.valueOf(msgCnt));
        if(msgCnt > 99) {
        	messageNum.setText("99+");
        }
        messageNum.setPadding(0, 0, getIntForScalX(3), 0);
        messageNum.setLayoutParams(messageNumLP);
        messageNum.setId(ID_MESSAGE_NUM);
        if(msgCnt == -1 || msgCnt == 0) {
        	messageNum.setVisibility(View.GONE);
        }
        optionsLayout.addView(messageNum);
    }

    private void initIMBtn(int imMsgCnt) {
        imBtnLP = new LinearLayout.LayoutParams(getIntForScalX(140), getIntForScalX(170));
        imBtnLP.setMargins(0, 0, getIntForScalX(8), getIntForScalX(0));
        imBtn = new ImageTextBtn(context);
        imBtn.setGravity(Gravity.CENTER);
        imBtn.setText("客服");
        imBtn.setId(ID_IM_BTN);
        imBtn.setLayoutParams(imBtnLP);
        imBtn.setImage(R.drawable.btn_im);
        if(UiUtils.isGreater854x480()) {
        	imBtn.setImage(R.drawable.btn_im_big);
        }
        imBtn.setImageLayoutParams(imageLP);
        optionsLayout.addView(imBtn);
        imNumLP = new LinearLayout.LayoutParams(getIntForScalX(40), getIntForScalX(40));
        // Same overlap placement as the message badge, this time over the customer-service button.
        imNumLP.setMargins(getIntForScalX(-50), getIntForScalX(10), 0, 0);
        imNum = new TextView(context);
        imNum.setGravity(Gravity.CENTER);
        imNum.setSingleLine();
        imNum.setBackgroundResource(R.drawable.bg_im_num);
        imNum.setTextColor(getColor(R.color.white));
        imNum.setTextSize(18f * scalX / density);
        // Same count rules as the message badge: -1 or 0 hides it and any value above 99 becomes
        // "99+".
        imNum.setText(imMsgCnt == -1 ? "" : String.valueOf(imMsgCnt));
        if(imMsgCnt > 99) {
        	imNum.setText("99+");
        }
        imNum.setPadding(0, 0, getIntForScalX(3), 0);
        imNum.setLayoutParams(imNumLP);
        imNum.setId(ID_IM_NUM);
        if(imMsgCnt == -1 || imMsgCnt == 0) {
        	imNum.setVisibility(View.GONE);
        }
        optionsLayout.addView(imNum);
    }

    private void initTopGallery() {
        topGalleryLP = new LinearLayout.LayoutParams(getIntForScalX(480), getIntForScalX(184));
        topGallery = new ImageAdGallery(context);
        topGallery.setId(ID_TOP_GALLERY);
        topGallery.setLayoutParams(topGalleryLP);
        topGallery.setGalleryItemSelectedLsn(gallerySelectedLsn);
        linearLayout.addView(topGallery);
    }
    
    AdapterView.OnItemSelectedListener gallerySelectedLsn = new AdapterView.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Nothing happens until setTopDotSize supplies a non-zero item count.
			if(count != 0) {
				dot.setPosition(position, count);
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
    
    private void initDot() {
    	// The container row is 8 units tall after scaling, and the dot strip inside it is 4 units
    	// tall.
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,getIntForScalX(8));
    	LinearLayout dotLayout = new LinearLayout(getContext());
    	dotLayout.setId(ID_GALLERY_DOT);
    	dotLayout.setLayoutParams(lp);
        dotLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, getIntForScalX(4));
        dot = new ImageAdGalleryDot(context);
        dot.setBackgroundResource(R.drawable.bg_home_image_ad);
        dot.setLayoutParams(dotLP);
        dotLayout.addView(dot);
        linearLayout.addView(dotLayout);
    }

    private void initBottomGallery() {
        bottomGalleryLP = new LinearLayout.LayoutParams(getIntForScalX(480), getIntForScalX(420));
        // The scaled -30 top margin pulls the bottom gallery up over the lower edge of the button
        // row.
        bottomGalleryLP.setMargins(0, getIntForScalX(-30), 0, 0);
        bottomGallery = new TextAdGallery(context);
        bottomGallery.setId(ID_BOTTOM_GALLERY);
        bottomGallery.setLayoutParams(bottomGalleryLP);
        linearLayout.addView(bottomGallery);
    }

    public void setTopDotSize(int size) {
        // This only stores the count; the dots move on the next gallery selection.
        count = size;
    }

    public void setTopGalleryAdapter(BaseAdapter adapter) {
        topGallery.setAdapter(adapter);
    }

    public void setBottomGalleryAdapter(BaseAdapter adapter) {
        bottomGallery.setAdapter(adapter);
    }

    public void setBottomDotSize(int size) {
        bottomGallery.setDotSize(size);
    }

    public void setIMOnClickListener(View.OnClickListener listener) {
        imBtn.setOnClickListener(listener);
    }

    public void setTopGalleryOnItemClickListener(AdapterView.OnItemClickListener listener) {
        topGallery.setOnItemClickListener(listener);
    }
    
    public void setTopGalleryOnTouchLsn(View.OnTouchListener lsn) {
        topGallery.setOnTouchLsn(lsn);
    }

    public void setMessageOnClickListener(View.OnClickListener listener) {
        messageBtn.setOnClickListener(listener);
    }
    
    public void setSettingOnClickListener(View.OnClickListener listener) {
        settingBtn.setOnClickListener(listener);
    }

    /**
     * 设置新消息数目
     * 
     * @param num 新消息数目
     */
    public void setNewMsgNumber(int num) {
    	// Here only 0 hides the badge. Any other value, negatives included, is shown, and values
    	// above 99 appear as "99+".
    	if(num == 0) 
    		messageNum.setVisibility(View.GONE);
        else {
        	messageNum.setText(String.valueOf(num));
        	if(num > 99) 
        		messageNum.setText("99+");
        	messageNum.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 设置新客服消息数目
     * 
     * @param num 新客服消息数目
     */
    public void setNewImNumber(int num) {
    	// Same rules as setNewMsgNumber, applied to the customer-service badge.
    	if(num == 0) 
    		imNum.setVisibility(View.GONE);
        else {
        	imNum.setText(String.valueOf(num));
        	if(num > 99) 
        		imNum.setText("99+");
        	imNum.setVisibility(View.VISIBLE);
        }
    }
    
    public void setBottomGalleryOnTouchLsn(View.OnTouchListener lsn) {
        bottomGallery.setOnTouchLsn(lsn);
    }

}
