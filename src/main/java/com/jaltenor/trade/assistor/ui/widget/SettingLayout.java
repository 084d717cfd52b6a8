/*
 * Builds a scrollable settings screen in code and keeps the notification and gesture-password
 * switches consistent with the preferences store. init creates a ScrollView holding one
 * RelativeLayout, then three titled boxes stacked by BELOW rules on fixed view ids: notification
 * options, gesture options, then upgrade and about. The notice flag and the checked state of the
 * ring, shake and follow-system items are shared by the remind touch handler, the checkbox
 * listeners and the two save methods. Each save maps the current checkbox combination to a
 * NoticeKey name. Callers attach click handlers and push outside state through the public setters.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.constant.NoticeKey;
import com.jaltenor.trade.assistor.ui.widget.item.SettingItem;
import com.jaltenor.trade.assistor.util.PreferenceUtil;
import com.jaltenor.trade.assistor.util.UiUtils;

/**
 * Every item and box is created in the constructor, so the public setters and getters can be used
 * as soon as an instance exists.
 */
public class SettingLayout extends MCRelativeLayout {

	ScrollView scrollView;
	RelativeLayout relativeLayout;
	/**
	 * Ids for the titles and boxes, which the RelativeLayout rules use to stack each title below
	 * the box before it and each box below its title; they must stay distinct from each other.
	 */
	private final static int ID_TOPTITLE = 1305160401;
	private final static int ID_TOPBOX = 1305160402;
	private final static int ID_MIDDLETITLE = 1305160405;
	private final static int ID_MIDDLEBOX = 1305160406;
	private final static int ID_BOTTOMTITLE = 1305160403;
	private final static int ID_BOTTOMBOX = 1305160404;
	private TextView topTitle, bottomTitle, middleTitle;
	private LinearLayout topBox, bottomBox, middleBox;
	private SettingItem remind, followSystem, ring, shake,
			gestureRecognize,timeArea, upgrade, aboutUs,setGestureRecognize;
	private LinearLayout.LayoutParams remindLP, followSystemLP, ringLP,
			shakeLP,
			gestureRecognizeLP, setGestureRecognizeLP,timeAreaLP, upgradeLP, aboutUsLP;
	private RelativeLayout.LayoutParams topTitleLP, bottomTitleLP,
			middleTitleLP, topBoxLP, bottomBoxLP, middleBoxLP;
	/**
	 * Master notification switch, on by default; while false, saveNotice always stores NO_NOTICE.
	 */
	private boolean notice = true;
	/**
	 * Unscaled row height for every SettingItem, raised from 60 to 80 in init on pads before any
	 * row is built.
	 */
	private int HEIGHT = 60;
	/**
	 * Gesture-password switch state; only setGestureIsOpenFlag changes it, and only
	 * saveGestureIsOpenFlag writes it out.
	 */
	private  boolean mGestureIsOpenFlag=true;

	public SettingLayout(Context context) {
		super(context);
		init();
	}

	/**
	 * HEIGHT must be adjusted before the init calls below, because each row reads it when it
	 * creates its layout params.
	 */
	private void init() {
		if (JaltenorApp.isPad) {
			HEIGHT = 80;
		}
		scrollView = new ScrollView(context);
		scrollView.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		relativeLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams relativeLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(relativeLP);

		addView(scrollView);
		scrollView.addView(relativeLayout);

		// Each box is placed below its own title and each later title below the previous box, so
		// the rows end up in top, middle, bottom order.
		initTopTitle();
		initTopBox();

		initMiddleTitle();
		initMiddleBox();

		initBottomTitle();
		initBottomBox();
		initBottomBoxLine();
		// Must run last: the listeners it registers touch ring, shake and followSystem, which
		// exist only after initTopBox.
		addListener();
	}

	/**
	 * Adds an empty vertical LinearLayout below the bottom box, with 50 scaled units of margin
	 * above and below, which leaves blank space at the end of the scrolling content.
	 */
	private void initBottomBoxLine() {
		RelativeLayout.LayoutParams bottomLineLP = new RelativeLayout.LayoutParams(
				getIntForScalX(400), LayoutParams.WRAP_CONTENT);
		bottomLineLP.addRule(RelativeLayout.BELOW, ID_BOTTOMBOX);
		bottomLineLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bottomLineLP.setMargins(0, getIntForScalX(50), 0, getIntForScalX(50));
		LinearLayout bottomLine = new LinearLayout(context);
		bottomLine.setOrientation(LinearLayout.VERTICAL);
		bottomLine.setLayoutParams(bottomLineLP);
		relativeLayout.addView(bottomLine);
	}

	/**
	 * Bottom box is 400 scaled units wide, centered, 10 below its title, and holds the upgrade
	 * row, a divider and the about row.
	 */
	private void initBottomBox() {
		bottomBoxLP = new RelativeLayout.LayoutParams(
				getIntForScalX(400), LayoutParams.WRAP_CONTENT);
		bottomBoxLP.addRule(RelativeLayout.BELOW, ID_BOTTOMTITLE);
		bottomBoxLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bottomBoxLP.setMargins(0, getIntForScalX(10), 0, 0);

		bottomBox = new LinearLayout(context);
		bottomBox.setOrientation(LinearLayout.VERTICAL);
		bottomBox.setBackgroundResource(R.drawable.bg_setting_box);
		bottomBox.setId(ID_BOTTOMBOX);
		bottomBox.setLayoutParams(bottomBoxLP);
		relativeLayout.addView(bottomBox);
		initBottomBoxItem();
	}

	private void initBottomBoxItem() {

		initUpgrade();
		initAboutUs();
	}

	/**
	 * About row is the last row in the bottom box, so no divider follows it.
	 */
	private void initAboutUs() {
		aboutUsLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				getIntForScalX(HEIGHT));
		aboutUs = new SettingItem(context);
		aboutUs.setAboutUsStyle();
		aboutUs.setLayoutParams(aboutUsLP);
		bottomBox.addView(aboutUs);
	}

	/**
	 * The divider after the upgrade row separates it from the about row added next.
	 */
	private void initUpgrade() {

		upgradeLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				getIntForScalX(HEIGHT));
		upgrade = new SettingItem(context);
		upgrade.setUpgradeStyle();
		upgrade.setLayoutParams(upgradeLP);
		bottomBox.addView(upgrade);

		addLine(bottomBox);

	}

	/**
	 * Bottom section title, aligned left with 20 scaled units of margin and placed below the
	 * gesture box.
	 */
	private void initBottomTitle() {
		bottomTitleLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bottomTitleLP.addRule(RelativeLayout.BELOW, ID_MIDDLEBOX);
		bottomTitleLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bottomTitleLP.setMargins(getIntForScalX(20), getIntForScalX(20), 0, 0);
		bottomTitle = new TextView(context);
		// Text size is 26 multiplied by scalX and divided by density; the same formula is used for
		// all three titles.
		bottomTitle.setTextSize(26 * scalX
				/ density);
		bottomTitle.setTextColor(getResources().getColor(R.color.blue_text));
		bottomTitle.setText("示例应用");
		bottomTitle.setId(ID_BOTTOMTITLE);
		bottomTitle.setLayoutParams(bottomTitleLP);
		relativeLayout.addView(bottomTitle);

	}

	/**
	 * Top box uses the same width, centering and spacing as the other boxes and holds the
	 * notification rows.
	 */
	private void initTopBox() {
		topBoxLP = new RelativeLayout.LayoutParams(getIntForScalX(400),
				LayoutParams.WRAP_CONTENT);
		topBoxLP.addRule(RelativeLayout.BELOW, ID_TOPTITLE);
		topBoxLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		topBoxLP.setMargins(0, getIntForScalX(10), 0, 0);

		topBox = new LinearLayout(context);
		topBox.setOrientation(LinearLayout.VERTICAL);
		topBox.setBackgroundResource(R.drawable.bg_setting_box);
		topBox.setId(ID_TOPBOX);
		topBox.setLayoutParams(topBoxLP);
		relativeLayout.addView(topBox);

		initTopBoxItem();
	}

	/**
	 * 显示版本更新时新标志
	 */
	public void setNewUpagradeVisble() {
		upgrade.setSpareDiscriptionVisible(View.VISIBLE);
	}

	/**
	 * Row order in the top box is remind, follow system, ring, shake, then time area; each of the
	 * first four adds a divider after itself, so the time area row has none below it.
	 */
	private void initTopBoxItem() {

		
		initRemind();
		initFollowSystem();
		initRing();
		initShake();
		initTimeArea();
		
	}
	
	
	/**
	 * Updates the flag and enables or disables the three mode items, but leaves their checked
	 * state alone and writes nothing to preferences.
	 */
	public void setNotice(boolean notice) {
		this.notice = notice;
		Log.i("zz", "SettingLayout setNotice notice = " + notice);
		if (notice) {
			remind.setBtnBackground(R.drawable.remind_open_setting);
			// On larger screens the big drawable replaces the one set just above.
			if (UiUtils.isGreater854x480()) {
				remind.setBtnBackground(R.drawable.remind_open_setting_big);
			}
			ring.setCheckEnabled(true);
			shake.setCheckEnabled(true);
			followSystem.setCheckEnabled(true);
			}else{
				remind.setBtnBackground(R.drawable.remind_close_setting);
				if (UiUtils.isGreater854x480()) {
					remind.setBtnBackground(R.drawable.remind_close_setting_big);
				}
				ring.setCheckEnabled(false);
				shake.setCheckEnabled(false);
				followSystem.setCheckEnabled(false);
			}
		}
	
	
	/**
	 * Time area row; callers set its text through setTimeAreaText and its click handler through
	 * setTimeAreaOnClickListener.
	 */
	private void initTimeArea() {
		timeAreaLP=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				getIntForScalX(HEIGHT));
		timeArea=new SettingItem(context);
		timeArea.setTimeAreaStyle();
		timeArea.setLayoutParams(timeAreaLP);
		topBox.addView(timeArea);
	}

	private void initShake() {
		shakeLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				getIntForScalX(HEIGHT));
		shake = new SettingItem(context, 2);
		shake.setShakeStyle();
		shake.setLayoutParams(shakeLP);
		topBox.addView(shake);
		addLine(topBox);
	}

	private void initRing() {
		ringLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				getIntForScalX(HEIGHT));
		ring = new SettingItem(context, 2);
		ring.setRingStyle();
		ring.setLayoutParams(ringLP);
		topBox.addView(ring);
		addLine(topBox);
	}

	/**
	 * Remind row holds the master switch; its touch handler is the only code here that flips
	 * notice from user input.
	 */
	private void initRemind() {
		remindLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				getIntForScalX(HEIGHT));
		remind = new SettingItem(context);
		remind.setRemindStyle();
		remind.setLayoutParams(remindLP);
		// Toggles notifications; turning them back on restores the last saved notice mode
		remind.getBtn().setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the release of a touch toggles the switch, so a single tap changes state
				// once.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (notice) {
						remind.setBtnBackground(R.drawable.remind_close_setting);
				if (UiUtils.isGreater854x480()) {
					remind.setBtnBackground(R.drawable.remind_close_setting_big);
				}
						notice = false;
						// Stores the mode before the checkboxes are cleared below, because
						// saveLastNotice reads their checked state; doing it later would find
						// nothing checked and save nothing.
						saveLastNotice();
						ring.setCheckEnabled(false);
						shake.setCheckEnabled(false);
						followSystem.setCheckEnabled(false);
						ring.setChecked(false);
						shake.setChecked(false);
						followSystem.setChecked(false);
						// With notice now false, saveNotice ends by writing NO_NOTICE to
						// KEY_NOTICE.
						saveNotice();
					 	
					}else{
						notice = true;
						PreferenceUtil ps = PreferenceUtil.getInstance(context);
						// Falls back to RING_NOTICE when no previous mode was stored, so turning
						// the switch on checks only ring in that case.
						String lastSetting = ps.getString(
								"KEY_LAST_NOTICE",
								NoticeKey.RING_NOTICE.name());
						Log.i("zz", "setting = " + lastSetting);
						remind.setBtnBackground(R.drawable.remind_open_setting);
						if (UiUtils.isGreater854x480()) {
							remind.setBtnBackground(R.drawable.remind_open_setting_big);
						}
						ring.setCheckEnabled(true);
						shake.setCheckEnabled(true);
						followSystem.setCheckEnabled(true);
						// Example: a stored SHOCK_RING_NOTICE checks ring and shake and clears
						// follow system; a stored value matching none of the four branches leaves
						// the checkboxes as they are.
						if (NoticeKey.RING_NOTICE.name().equals(lastSetting)) {
							ring.setChecked(true);
							shake.setChecked(false);
							followSystem.setChecked(false);
						} else if (NoticeKey.SHOCK_RING_NOTICE.name().equals(
								lastSetting)) {
							ring.setChecked(true);
							shake.setChecked(true);
							followSystem.setChecked(false);
						} else if (NoticeKey.SHOCK_NOTICE.name().equals(
								lastSetting)) {
							ring.setChecked(false);
							shake.setChecked(true);
							followSystem.setChecked(false);
						} else if (NoticeKey.FOLLOW_SYSTEM_NOTICE.name().equals(
								lastSetting)) {
							ring.setChecked(false);
							shake.setChecked(false);
							followSystem.setChecked(true);
						}
						// Writes the restored combination to KEY_NOTICE so it replaces the
						// NO_NOTICE written when the switch was turned off.
						saveNotice();
					}
				}
				// Returning true consumes every touch event on the button, not only the release.
				return true;
			}
		});
		topBox.addView(remind);
		addLine(topBox);
	}

	public boolean getNotice() {
		return notice;
	}

	/**
	 * Follow-system row; addListener makes it exclusive with ring and shake.
	 */
	private void initFollowSystem() {
		followSystemLP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getIntForScalX(HEIGHT));
		followSystem = new SettingItem(context);
		followSystem.setFollowSystemStyle();
		followSystem.setLayoutParams(followSystemLP);

		topBox.addView(followSystem);
		addLine(topBox);
	}

	/**
	 * Top title is pinned to the top left of the scrolling layout and anchors the whole stack
	 * below it.
	 */
	private void initTopTitle() {

		topTitleLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		topTitleLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topTitleLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		topTitleLP.setMargins(getIntForScalX(20), getIntForScalX(20), 0, 0);
		topTitle = new TextView(context);
		topTitle.setTextSize(26 * scalX
				/ density);
		topTitle.setTextColor(getResources().getColor(R.color.blue_text));
		topTitle.setText("推送通知设置");
		topTitle.setId(ID_TOPTITLE);
		topTitle.setLayoutParams(topTitleLP);
		relativeLayout.addView(topTitle);

	}

	/**
	 * Middle title is placed below the notification box.
	 */
	private void initMiddleTitle() {

		middleTitleLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		middleTitleLP.addRule(RelativeLayout.BELOW, ID_TOPBOX);
		middleTitleLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		middleTitleLP.setMargins(getIntForScalX(20), getIntForScalX(20), 0, 0);
		middleTitle = new TextView(context);
		middleTitle.setTextSize(26 * scalX
				/ density);
		middleTitle.setTextColor(getResources().getColor(R.color.blue_text));
		middleTitle.setText("安全设置");
		middleTitle.setId(ID_MIDDLETITLE);
		middleTitle.setLayoutParams(middleTitleLP);
		relativeLayout.addView(middleTitle);

	}

	/**
	 * Middle box holds the gesture switch, a divider and the gesture setup row.
	 */
	private void initMiddleBox() {
		middleBoxLP = new RelativeLayout.LayoutParams(
				getIntForScalX(400), LayoutParams.WRAP_CONTENT);
		middleBoxLP.addRule(RelativeLayout.BELOW, ID_MIDDLETITLE);
		middleBoxLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		middleBoxLP.setMargins(0, getIntForScalX(10), 0, 0);

		middleBox = new LinearLayout(context);
		middleBox.setOrientation(LinearLayout.VERTICAL);
		middleBox.setBackgroundResource(R.drawable.bg_setting_box);
		middleBox.setId(ID_MIDDLEBOX);
		middleBox.setLayoutParams(middleBoxLP);
		relativeLayout.addView(middleBox);

		initMiddleBoxItem();
	}

	private void initMiddleBoxItem() {
		initGestureRecognize();
		initsetGestureRecognize();
	}

	/**
	 * Gesture switch row; its button drawable is set from setGestureIsOpenFlag, and callers reach
	 * the row through getGestureRecognizeItem.
	 */
	private void initGestureRecognize() {
		gestureRecognizeLP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getIntForScalX(HEIGHT));
		gestureRecognize = new SettingItem(context);
		gestureRecognize.setGestureRecognizeStyle();
		gestureRecognize.setLayoutParams(gestureRecognizeLP);
		middleBox.addView(gestureRecognize);
		addLine(middleBox);
	}

	
	/**
	 * Gesture setup row; it is enabled only while the gesture flag is true.
	 */
	private void initsetGestureRecognize() {
		setGestureRecognizeLP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getIntForScalX(HEIGHT));
		setGestureRecognize = new SettingItem(context);
		setGestureRecognize.setGestureRecognizeSetStyle();
		setGestureRecognize.setLayoutParams(setGestureRecognizeLP);
		middleBox.addView(setGestureRecognize);
	}
	
	/**
	 * Stores the flag, swaps the button drawable and enables or disables the setup row; persisting
	 * it needs a separate call to saveGestureIsOpenFlag.
	 */
	public void setGestureIsOpenFlag(boolean gestureRflag) {
		
			this.mGestureIsOpenFlag=gestureRflag;
		if(mGestureIsOpenFlag){	
			gestureRecognize.setBtnBackground(R.drawable.remind_open_setting);
			if (UiUtils.isGreater854x480()) {
				gestureRecognize.setBtnBackground(R.drawable.remind_open_setting_big);
			}
			setGestureRecognize.setCheckEnabled(true);
			}else{
			gestureRecognize.setBtnBackground(R.drawable.remind_close_setting);
				if (UiUtils.isGreater854x480()) {
					gestureRecognize.setBtnBackground(R.drawable.remind_close_setting_big);
				}
				setGestureRecognize.setCheckEnabled(false);
			}
		}
	
	public boolean getGestureIsOpenFlag(){
		return mGestureIsOpenFlag;	
	}

	/**
	 * Appends a divider one pixel high that spans the full width of the given box.
	 */
	private void addLine(ViewGroup vg) {

		LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		ImageView line = new ImageView(context);
		line.setImageResource(R.drawable.gray_login_layout);
		line.setLayoutParams(lineLP);
		vg.addView(line);
	}
	
	/**
	 * Exposes the gesture switch row so callers can attach their own handlers to it.
	 */
	public SettingItem getGestureRecognizeItem(){
		return gestureRecognize;
	}
	
	
	
	public void setGestureRecognizSetOnClickListener(OnClickListener listener) {
		setGestureRecognize.setOnClickListener(listener);
	}
	
	
	public void setTimeAreaOnClickListener(OnClickListener listener){
	timeArea.setOnClickListener(listener);	
	}

	/**
	 * Sets a listener for the right-hand button of the remind row.
	 */
	public void setNocticeLintener(OnClickListener listener) {
		remind.setRightBtnOnClickListener(listener);
	}

	public void setFollowSystemBtnListener(MCCheckBox.OnCheckedChangeListener listener) {
		followSystem.setCheckBoxCheckListener(listener);
	}

	public void setRingBtnListener(MCCheckBox.OnCheckedChangeListener listener) {
		ring.setCheckBoxCheckListener(listener);
	}

	public void setShockBtnListener(MCCheckBox.OnCheckedChangeListener listener) {
		shake.setCheckBoxCheckListener(listener);
	}


	/**
	 * The three checkbox listeners keep the modes consistent: follow system excludes ring and
	 * shake, and an uncheck by the user never leaves all three options cleared.
	 */
	private void addListener() {
		setNocticeLintener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		setFollowSystemBtnListener(new MCCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(MCCheckBox checkBox, boolean isChecked) {
				// Checking follow system clears ring and shake; unchecking it checks shake, so one
				// mode stays selected.
				if (isChecked) {
					ring.setChecked(false);
					shake.setChecked(false);
				} else {
					shake.setChecked(true);
				}
				saveNotice();
			}
		});
		setRingBtnListener(new MCCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(MCCheckBox checkBox, boolean isChecked) {
				if (isChecked) {
					followSystem.setChecked(false);
				} else if (!shake.isChecked()) {
					followSystem.setChecked(true);
				}
				saveNotice();
			}
		});
		// Mirrors the ring listener, with the roles of ring and shake swapped.
		setShockBtnListener(new MCCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(MCCheckBox checkBox, boolean isChecked) {
				if (isChecked) {
					followSystem.setChecked(false);
				} else if (!ring.isChecked()) {
					followSystem.setChecked(true);
				}
				saveNotice();
			}
		});

	}
	
	/**
	 * Shows the given text as the time area row's secondary description.
	 */
	public void setTimeAreaText(String text){
		timeArea.setSpareDiscription(text);
	}

	/**
	 * Records the mode in effect under KEY_LAST_NOTICE for the remind handler to restore later; if
	 * nothing is checked, the previous value is kept.
	 */
	private void saveLastNotice() {
		Log.i("zz", "SettingLayout saveLastNotice");
		PreferenceUtil ps = PreferenceUtil.getInstance(context);
		if (ring.isChecked() && shake.isChecked()) {
			ps.saveString("KEY_LAST_NOTICE",
					NoticeKey.SHOCK_RING_NOTICE.name());
		} else if (ring.isChecked()) {
			ps.saveString("KEY_LAST_NOTICE",
					NoticeKey.RING_NOTICE.name());
		} else if (shake.isChecked()) {
			ps.saveString("KEY_LAST_NOTICE",
					NoticeKey.SHOCK_NOTICE.name());
		} else if (followSystem.isChecked()) {
			ps.saveString("KEY_LAST_NOTICE",
					NoticeKey.FOLLOW_SYSTEM_NOTICE.name());
		}
	}

	/**
	 * Checks run in priority order, so ring and shake together map to SHOCK_RING_NOTICE before
	 * either one alone is tested; if none is checked and notice is true, KEY_NOTICE is left
	 * unchanged.
	 */
	private void saveNotice() {
		Log.i("zz", "SettingLayout saveNotice");
		PreferenceUtil ps = PreferenceUtil.getInstance(context);
		if (ring.isChecked() && shake.isChecked()) {
			ps.saveString("KEY_NOTICE",
					NoticeKey.SHOCK_RING_NOTICE.name());
		} else if (ring.isChecked()) {
			ps.saveString("KEY_NOTICE",
					NoticeKey.RING_NOTICE.name());
		} else if (shake.isChecked()) {
			ps.saveString("KEY_NOTICE",
					NoticeKey.SHOCK_NOTICE.name());
		} else if (followSystem.isChecked()) {
			ps.saveString("KEY_NOTICE",
					NoticeKey.FOLLOW_SYSTEM_NOTICE.name());
		}
		// Runs after the mode mapping, so while notifications are off the stored value is always
		// NO_NOTICE, whatever is checked.
		if (!notice) {
			ps.saveString("KEY_NOTICE",
					NoticeKey.NO_NOTICE.name());
		}
	}
	
	/**
	 * 手势密码开关变化是写入相应的文件中去
	 */
	public void  saveGestureIsOpenFlag(){

		// Writes the flag as last set through setGestureIsOpenFlag, true if it was never set.
		PreferenceUtil ps = PreferenceUtil.getInstance(context);
		ps.saveBoolean("KEY_GESTURE_PW_ISOPEN", mGestureIsOpenFlag);
		
	}

	/**
	 * The upgrade row's "new" mark is shown separately through setNewUpagradeVisble.
	 */
	public void setUpgradeOnClickListener(OnClickListener listener) {
		upgrade.setOnClickListener(listener);
	}

	public void setAboutUsOnClickListener(OnClickListener listener) {
		aboutUs.setOnClickListener(listener);
	}
	
	/**
	 * These three setters check an item without writing to preferences themselves.
	 */
	public void setRingChecked(){
		ring.setChecked(true);
	}
	
	
	public void setShockChecked(){
		shake.setChecked(true);
	}
	
	public void setFollowSystemChecked(){
		followSystem.setChecked(true);
	}

	
	

}
