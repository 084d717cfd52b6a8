/*
 * Builds one row of a settings screen as a relative layout. The row holds a title, a right-hand
 * image button, a check box in the same right-hand slot, a grey line under the title, and a spare
 * text beside the button or title. The constructor creates and adds all five children once. Each
 * setXxxStyle call afterwards switches their visibility, texts and images to one preset. Style
 * calls never reset layout params, backgrounds or images left by earlier style calls.
 */
package com.jaltenor.trade.assistor.ui.widget.item;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.ui.widget.MCCheckBox;
import com.jaltenor.trade.assistor.ui.widget.MCRelativeLayout;
import com.jaltenor.trade.assistor.util.UiUtils;

/**
 * 设置页中的一项布局
 * 提供多种样式
 *
 */
public class SettingItem extends MCRelativeLayout{

	/**
	 * These ids are the same in every instance and only need to be unique among one item's
	 * children so its RelativeLayout rules resolve. A lookup by id in a parent holding several
	 * items finds only the first match.
	 */
	private static final int ID_CHECKBOX = 1305160305;
	private static final int ID_SPAREDISCRIPTION = 1305160304;
	private static final int ID_DISCRIPTION = 1305160303;
	private static final int ID_BTN = 1305160302;
	private static final int ID_TITLE = 1305160301;
	private TextView title;
	private ImageView btn;
	private TextView discription;
	private TextView spareDiscription;
	private RelativeLayout.LayoutParams titleLP;
	private RelativeLayout.LayoutParams btnLP;
	private RelativeLayout.LayoutParams discriptionLP;
	private RelativeLayout.LayoutParams spareDiscriptionLP;
	private MCCheckBox checkBox;
	
	/**
	 * Only read when the check box is built, where it is passed unchanged to MCCheckBox.
	 */
	private int model;
	private RelativeLayout.LayoutParams checkBoxLP;

	public SettingItem(Context context) {
		// Uses model 1 for the check box.
		this(context, 1);
	}

	public SettingItem(Context context, int models) {
		super(context);
		this.model = models;
		init();
	}

	/**
	 * Children draw in the order they are added, so the check box, which overlaps the button, is
	 * drawn over it. Every style setter assumes all five views exist, which this call from the
	 * constructor ensures.
	 */
	private void init(){
		initTitle();
		initBtn();
		initCheckBox();
		initDiscription();
		initSpareDiscription();
	}
	
	private void initCheckBox() {
		// The check box gets the same size, alignment and right margin as the button from initBtn.
		// The two share one slot, and each style shows at most one of them.
		checkBoxLP = new RelativeLayout.LayoutParams(getIntForScalX(60), getIntForScalX(40));
		checkBoxLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		checkBoxLP.addRule(RelativeLayout.CENTER_VERTICAL);
		checkBoxLP.setMargins(0, 0, getIntForScalX(10), 0);
		checkBox = new MCCheckBox(context,model);
		checkBox.setId(ID_CHECKBOX);
		checkBox.setLayoutParams(checkBoxLP);
		addView(checkBox);
		// It stays hidden until a check-box style such as setRingStyle shows it.
		checkBox.setVisibility(GONE);
	}

	/**
	 * The id getters let callers build LayoutParams with rules such as BELOW or LEFT_OF against
	 * these children and pass them to the setXxxLP methods.
	 */
	public int gettitleId(){
		return ID_TITLE;
	}

	public int getBtnId() {
		return ID_BTN;
	}

	public int getDiscriptionId() {
		return ID_DISCRIPTION;
	}

	public int getSpareDiscriptionId() {
		return ID_SPAREDISCRIPTION;
	}
	
	public void setTitleText(String s){
		title.setText(s);
	}

	public void setBtnImage(int id) {
		btn.setImageResource(id);
	}

	public void setDiscription(String s){
		discription.setText(s);
	}

	public void setSpareDiscription(String s){
		spareDiscription.setText(s);
	}
	
	public void setSpareDiscriptionTextColor(int color){
		spareDiscription.setTextColor(color);
	}
	
	public void setSpareDiscriptionBg(int id){
		spareDiscription.setBackgroundResource(id);
	}

	/**
	 * The setXxxLP methods replace the view's params but leave the matching xxxLP field untouched.
	 * Style methods that relocate a view overwrite those fields with fresh params instead.
	 */
	public void setTitleLP(RelativeLayout.LayoutParams lp) {
		title.setLayoutParams(lp);
	}

	public void setBtnLP(RelativeLayout.LayoutParams lp) {
		btn.setLayoutParams(lp);
	}

	public void setDiscriptionLP(RelativeLayout.LayoutParams lp) {
		discription.setLayoutParams(lp);
	}

	public void setSpareDiscriptionLP(RelativeLayout.LayoutParams lp) {
		spareDiscription.setLayoutParams(lp);
	}

	private void initTitle() {
		titleLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleLP.addRule(RelativeLayout.CENTER_VERTICAL);
		titleLP.setMargins(getIntForScalX(10), 0, 0, 0);

		title = new TextView(context);
		// Font sizes follow one formula in every text view: a base of 22 here, 16 for the
		// description and 18 for the spare text, each times scalX divided by density.
		title.setTextSize(22 * scalX / density);
		title.setTextColor(Color.BLACK);
		title.setId(ID_TITLE);
		title.setLayoutParams(titleLP);
		addView(title);
	}
	
	public void setCheckEnabled(boolean p){
		checkBox.setEnabled(p);
	}

	private void initBtn() {
		// The default params are getIntForScalX(60) by getIntForScalX(40) with a scaled right
		// margin of 10. Several styles replace them with a smaller, margin-free 40 by 30 box.
		btnLP = new RelativeLayout.LayoutParams(getIntForScalX(60), getIntForScalX(40));
		btnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnLP.addRule(RelativeLayout.CENTER_VERTICAL);
		btnLP.setMargins(0, 0, getIntForScalX(10), 0);
		btn = new ImageView(context);
		btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btn.setId(ID_BTN);
		btn.setLayoutParams(btnLP);
		addView(btn);
	}

	private void initDiscription() {
		discriptionLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The description is placed below the vertically centred title, so it hangs under the
		// row's middle line rather than being centred with it.
		discriptionLP.addRule(RelativeLayout.BELOW, ID_TITLE);
		discriptionLP.setMargins(getIntForScalX(10), 0, 0, 0);

		discription = new TextView(context);
		discription.setTextSize(16 * scalX / density);
		discription.setTextColor(Color.GRAY);
		discription.setId(ID_DISCRIPTION);
		discription.setLayoutParams(discriptionLP);
		addView(discription);
	}

	private void initSpareDiscription() {
		spareDiscriptionLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The negative right margin of 4 pulls the text slightly toward or over the button. With
		// no vertical centring rule, the top margin of 14 sets its height in the row.
		spareDiscriptionLP.addRule(RelativeLayout.LEFT_OF, ID_BTN);
		spareDiscriptionLP.setMargins(getIntForScalX(10), getIntForScalX(14), getIntForScalX(-4), 0);

		spareDiscription = new TextView(context);
		spareDiscription.setTextSize(18 * scalX / density);
		spareDiscription.setTextColor(Color.BLACK);
		spareDiscription.setId(ID_SPAREDISCRIPTION);
		spareDiscription.setLayoutParams(spareDiscriptionLP);
		addView(spareDiscription);
	}
	
	/**
	 * Hides every child except the title and blanks its text, leaving a bare row until
	 * setTitleText is called.
	 */
	public void setOnlyTitleStyle(){
		btn.setVisibility(GONE);
		discription.setVisibility(GONE);
		spareDiscription.setVisibility(GONE);
		checkBox.setVisibility(GONE);
		title.setText("");
	}
	
	/**
	 * The switch drawable goes into the button's background, not its image, so a later
	 * setImageResource would draw on top of it. The larger drawable replaces the first one when
	 * UiUtils.isGreater854x480() returns true.
	 */
	public void setRemindStyle(){
		btn.setVisibility(VISIBLE);
		discription.setVisibility(GONE);
		spareDiscription.setVisibility(GONE);
		checkBox.setVisibility(GONE);
		title.setText("消息通知");
		btn.setBackgroundResource(R.drawable.remind_open_setting);
		
		if(UiUtils.isGreater854x480()){
			btn.setBackgroundResource(R.drawable.remind_open_setting_big);
		}
		
	}
	
	/**
	 * This and the ring and shake styles differ only in title text, and none of them changes the
	 * checked state.
	 */
	public void setFollowSystemStyle(){
		btn.setVisibility(GONE);
		discription.setVisibility(GONE);
		spareDiscription.setVisibility(GONE);
		checkBox.setVisibility(VISIBLE);
		title.setText("推送通知方式跟随手机");
	}
	
	public void setRingStyle(){
		btn.setVisibility(GONE);
		discription.setVisibility(GONE);
		spareDiscription.setVisibility(GONE);
		checkBox.setVisibility(VISIBLE);
		title.setText("铃声");
	}
	
	public void setShakeStyle(){
		btn.setVisibility(GONE);
		discription.setVisibility(GONE);
		spareDiscription.setVisibility(GONE);
		checkBox.setVisibility(VISIBLE);
		title.setText("震动");
	}
	
	public void setTimeAreaStyle(){
		btn.setVisibility(VISIBLE);
		discription.setVisibility(GONE);
		spareDiscription.setVisibility(VISIBLE);
		checkBox.setVisibility(GONE);
		title.setText("静音时间段");
		
		// The new 40 by 30 params drop the right margin set in initBtn. Because the field keeps
		// them, a later style that does not rebuild btnLP, such as setRemindStyle, inherits this
		// size.
		btnLP = new RelativeLayout.LayoutParams(getIntForScalX(40), getIntForScalX(30));
		btnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnLP.addRule(RelativeLayout.CENTER_VERTICAL);
		btn.setLayoutParams(btnLP);
		
		btn.setImageResource(R.drawable.arrow_enter_setting);
		if(UiUtils.isGreater854x480()){
			btn.setImageResource(R.drawable.arrow_enter_setting_big);
		}
		
		spareDiscription.setText("今日23：00--次日8：00");
		// The spare text moves from left of the button to right of the title and is centred
		// vertically, replacing the params made in initSpareDiscription.
		spareDiscriptionLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getIntForScalX(30));
		spareDiscriptionLP.addRule(RelativeLayout.RIGHT_OF, ID_TITLE);
		spareDiscriptionLP.addRule(RelativeLayout.CENTER_VERTICAL);
		spareDiscriptionLP.setMargins(getIntForScalX(10), 0, 0, 0);
		spareDiscription.setGravity(Gravity.CENTER);
		spareDiscription.setLayoutParams(spareDiscriptionLP);
		
	}
	
	public void setUpgradeStyle(){
		btn.setVisibility(VISIBLE);
		discription.setVisibility(GONE);
		spareDiscription.setVisibility(VISIBLE);
		checkBox.setVisibility(GONE);
		title.setText("版本更新");
		
		btnLP = new RelativeLayout.LayoutParams(getIntForScalX(40), getIntForScalX(30));
		btnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnLP.addRule(RelativeLayout.CENTER_VERTICAL);
		btn.setLayoutParams(btnLP);
		
		btn.setImageResource(R.drawable.arrow_enter_setting);
		if(UiUtils.isGreater854x480()){
			btn.setImageResource(R.drawable.arrow_enter_setting_big);
		}
		
		// This builds a fixed 50 by 30 badge right of the title, with the new_upgrade_setting
		// background and white centred text.
		spareDiscriptionLP = new RelativeLayout.LayoutParams(getIntForScalX(50), getIntForScalX(30));
		spareDiscriptionLP.addRule(RelativeLayout.RIGHT_OF, ID_TITLE);
		spareDiscriptionLP.addRule(RelativeLayout.CENTER_VERTICAL);
		spareDiscriptionLP.setMargins(getIntForScalX(10), 0, 0, 0);
		spareDiscription.setBackgroundResource(R.drawable.new_upgrade_setting);
		spareDiscription.setGravity(Gravity.CENTER);
		spareDiscription.setTextColor(Color.WHITE);
		spareDiscription.setText("NEW");
		// The badge ends hidden even though it was made visible above.
		// setSpareDiscriptionVisible(View.VISIBLE) shows it.
		spareDiscription.setVisibility(View.GONE);
		spareDiscription.setLayoutParams(spareDiscriptionLP);
		
	}

	public void setAboutUsStyle() {
		btn.setVisibility(VISIBLE);
		discription.setVisibility(GONE);
		spareDiscription.setVisibility(GONE);
		checkBox.setVisibility(GONE);
		title.setText("关于我们");
		btnLP = new RelativeLayout.LayoutParams(getIntForScalX(40), getIntForScalX(30));
		btnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnLP.addRule(RelativeLayout.CENTER_VERTICAL);
		btn.setLayoutParams(btnLP);
		btn.setImageResource(R.drawable.arrow_enter_setting);
		if(UiUtils.isGreater854x480()){
			btn.setImageResource(R.drawable.arrow_enter_setting_big);
		}
	}
	
	/**
	 * Same switch-drawable setup as setRemindStyle, under a different title.
	 */
	public void setGestureRecognizeStyle() {
		btn.setVisibility(VISIBLE);
		discription.setVisibility(GONE);
		spareDiscription.setVisibility(GONE);
		checkBox.setVisibility(GONE);
		title.setText("手势解锁");
		btn.setBackgroundResource(R.drawable.remind_open_setting);
		
		if(UiUtils.isGreater854x480()){
			btn.setBackgroundResource(R.drawable.remind_open_setting_big);
		}
		
	}

	/**
	 * Same arrow params and drawables as setAboutUsStyle, under a different title.
	 */
	public void setGestureRecognizeSetStyle() {
		btn.setVisibility(VISIBLE);
		discription.setVisibility(GONE);
		spareDiscription.setVisibility(GONE);
		checkBox.setVisibility(GONE);
		title.setText("设置手势解锁图案");
		btnLP = new RelativeLayout.LayoutParams(getIntForScalX(40), getIntForScalX(30));
		btnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnLP.addRule(RelativeLayout.CENTER_VERTICAL);
		btn.setLayoutParams(btnLP);
		btn.setImageResource(R.drawable.arrow_enter_setting);
		if(UiUtils.isGreater854x480()){
			btn.setImageResource(R.drawable.arrow_enter_setting_big);
		}
	}

	/**
	 * The listener goes only on the image button, and a GONE view gets no clicks, so it does
	 * nothing under check-box styles.
	 */
	public void setRightBtnOnClickListener(View.OnClickListener listener){
		btn.setOnClickListener(listener);
	}
	
	public void setBtnBackground(int src){
		btn.setBackgroundResource(src);
	}

	/**
	 * Listener and state calls on the check box work whether or not a style has made it visible.
	 */
	public void setCheckBoxCheckListener(MCCheckBox.OnCheckedChangeListener listener) {
		checkBox.setOnCheckedChangeListener(listener);
	}

	public ImageView getBtn() {
		return btn;
	}

	public void setChecked(boolean b) {
		checkBox.setChecked(b);
	}
	
	public boolean isChecked() {
		return checkBox.isChecked();
	}

	/**
	 * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public void setSpareDiscriptionVisible(int i) {
		spareDiscription.setVisibility(i);
	}

	public TextView getTitle() {
		return title;
	}
}
