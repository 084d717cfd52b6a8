/*
 * Builds one chat row entirely in code. A horizontal outer row holds an inner row with a loading
 * spinner, a failure icon, an avatar and a bubble, and the bubble holds a text view and an image
 * view. The message's from field picks one of two looks. TextUtils.parseTextAndImage splits the
 * message content into parts, and the number of parts decides whether the row shows text, an image
 * or both. The constructor and setItemTO run the same binding steps, so an existing row can be
 * rebound to another message; success and load switch the send-status icons afterwards.
 */
package com.jaltenor.trade.assistor.ui.widget.item;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.data.to.IMChatItemTO;
import com.jaltenor.trade.assistor.ui.widget.MCLinearLayout;
import com.jaltenor.trade.assistor.util.DialogHelper;
import com.jaltenor.trade.assistor.util.TextUtils;

public class IMListItem extends MCLinearLayout {
	LinearLayout linearLayout;

	private ImageView fail;
	ProgressBar loading;
	ImageView avatar;
	TextView content;
	ImageView image;
	LinearLayout contentBox;

	LinearLayout.LayoutParams loadingLP;
	LinearLayout.LayoutParams failLP;
	LinearLayout.LayoutParams avatarLP;
	LinearLayout.LayoutParams contentBoxLP;
	LinearLayout.LayoutParams contentLP;
	LinearLayout.LayoutParams imageLP;
	private static final int STYLE_CLIENT = 1;
	private static final int STYLE_SERVER = 2;
	/**
	 * This field is static, so all rows share one value, and it only holds the style of the most
	 * recent binding; the constructor and setItemTO write it before reading it.
	 */
	private static int itemStyle = 1;
	private String mIcon;

	public IMListItem(Context context, IMChatItemTO item, String icon) {
		super(context);
		final String[] textAndImage;
		// Assigned before init() because initAvatar reads mIcon to choose between loading this
		// icon and the bundled default picture.
		this.mIcon = icon;
		init();
		// Only "recipient" gives the server look with the avatar on the left; any other value
		// gives the client look. A null from would throw here.
		if (item.from.equals("recipient")) {
			itemStyle = 2;
		} else {
			itemStyle = 1;
		}
		// The style has to be applied before bindImage, because both style methods hide the image
		// view and bindImage is what makes it visible again.
		setItemStyle(itemStyle, item);

		content.setVisibility(View.VISIBLE);
		textAndImage = TextUtils.parseTextAndImage(item.content);
		// Three parts mean an image-only message: index 1 is loaded into the image view, the text
		// view is hidden, and a tap passes index 2 to the dialog. With two parts both the image
		// and the text of index 0 show; with one part only the text shows.
		if (textAndImage.length == 3) {
			bindImage(textAndImage[1]);
			content.setVisibility(View.GONE);

			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					DialogHelper.showImageIMWebViewDialog(textAndImage[2]);

				}
			});
		} else {
			if (textAndImage.length > 1)
				bindImage(textAndImage[1]);
			content.setText(TextUtils.getSpanned(textAndImage[0]));
		}
	}

	/**
	 * Makes the image view visible, then hands the url to DetailBinderFactory to load into it.
	 */
	private void bindImage(String url) {
		setImageStyle();
		DetailBinderFactory.bindIcon(image, url);

	}

	/**
	 * 
	 * @param style
	 *            1 客户端 2 服务商
	 * @param item
	 */
	private void setItemStyle(int style, IMChatItemTO item) {
		// Any style other than 1 or 2 leaves the views as init built them.
		if (style == STYLE_CLIENT) {
			setClient(item);
		}
		if (style == STYLE_SERVER)
			setServer();
	}

	/**
	 * Server look: a narrower inner row aligned left, the avatar shown, both send-status icons
	 * hidden and the server bubble background.
	 */
	private void setServer() {
		fail.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);
		avatar.setVisibility(View.VISIBLE);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				getIntForScalX(300), LayoutParams.WRAP_CONTENT));
		this.setGravity(Gravity.LEFT);
		linearLayout.setGravity(Gravity.LEFT);

		contentLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		contentLP.setMargins(getIntForScalX(5), 0, 0, 0);
		contentBox.setBackgroundResource(R.drawable.bg_server_item_im);
		content.setLayoutParams(contentLP);
		imageLP = new LinearLayout.LayoutParams(getIntForScalX(140),
				getIntForScalX(100));
		imageLP.setMargins(getIntForScalX(5), 0, 0, 0);
		image.setLayoutParams(imageLP);

		linearLayout.setPadding(getIntForScalX(20), getIntForScalX(10), 0,
				getIntForScalX(10));
		content.setPadding(getIntForScalX(16), getIntForScalX(4),
				getIntForScalX(8), getIntForScalX(8));
		image.setPadding(getIntForScalX(4), getIntForScalX(6),
				getIntForScalX(4), getIntForScalX(4));
		contentBox.setPadding(0, getIntForScalX(-2), 0, 0);
		image.setVisibility(View.GONE);

	}

	/**
	 * Client look: a wider inner row aligned right and the avatar hidden. A status of 1 shows the
	 * spinner, 2 shows the failure icon, and any other value hides both. Because the spinner and
	 * the icon were added before the bubble, they sit to its left.
	 */
	private void setClient(IMChatItemTO item) {
		fail.setVisibility(item.status == 2 ? View.VISIBLE : View.GONE);
		loading.setVisibility(item.status == 1 ? View.VISIBLE : View.GONE);
		avatar.setVisibility(View.GONE);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				getIntForScalX(360), LayoutParams.WRAP_CONTENT));
		this.setGravity(Gravity.RIGHT);
		linearLayout.setGravity(Gravity.RIGHT);

		contentLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		contentLP.setMargins(getIntForScalX(5), 0, getIntForScalX(5), 0);
		contentBox.setBackgroundResource(R.drawable.bg_client_item_im);

		imageLP = new LinearLayout.LayoutParams(getIntForScalX(140),
				getIntForScalX(100));
		imageLP.setMargins(0, 0, getIntForScalX(5), 0);
		image.setLayoutParams(imageLP);
		linearLayout.setPadding(0, getIntForScalX(10), getIntForScalX(20),
				getIntForScalX(10));
		content.setPadding(getIntForScalX(12), getIntForScalX(4),
				getIntForScalX(18), getIntForScalX(8));
		image.setPadding(getIntForScalX(4), getIntForScalX(6),
				getIntForScalX(12), getIntForScalX(4));
		contentBox.setPadding(0, getIntForScalX(-2), 0, 0);
		image.setVisibility(View.GONE);

	}

	/**
	 * Rebinds this row to another message and icon with the constructor's steps. It also resets
	 * the image click listener and reloads the avatar, since init loaded the avatar only once.
	 */
	public void setItemTO(IMChatItemTO item, String icon) {
		this.mIcon = icon;

		if (item.from.equals("recipient")) {
			itemStyle = 2;
		} else {
			itemStyle = 1;
		}
		setItemStyle(itemStyle, item);

		content.setVisibility(View.VISIBLE);
		final String[] textAndImage = TextUtils.parseTextAndImage(item.content);
		if (textAndImage.length == 3) {
			Log.d("jls", "" + textAndImage[0] + "文本");
			bindImage(textAndImage[1]);
			content.setVisibility(View.GONE);
			// A new listener replaces any earlier one, so the click always opens the url of the
			// current message. Other rows clear the listener.
			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					DialogHelper.showImageIMWebViewDialog(textAndImage[2]);

				}
			});
		} else {
			// Clears a listener that an earlier image-only message may have left, so tapping the
			// image of this row opens nothing.
			image.setOnClickListener(null);
			image.setClickable(false);
			if (textAndImage.length > 1)
				bindImage(textAndImage[1]);
			content.setText(TextUtils.getSpanned(textAndImage[0]));
		}
		// An empty icon falls back to the bundled default picture.
		if (TextUtils.isNotEmpty(this.mIcon)) {
			DetailBinderFactory.bindIcon(avatar, this.mIcon);
		} else {
			avatar.setImageResource(R.drawable.servicer_consult_gallery_default_im);
		}
	}

	/**
	 * The build order fixes the left-to-right order of children in the inner row: spinner, failure
	 * icon, avatar, then bubble. AbsListView layout params let the row be used directly as a list
	 * item.
	 */
	private void init() {
		this.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.setBackgroundResource(R.drawable.transparent);
		this.setOrientation(HORIZONTAL);

		linearLayout = new LinearLayout(context);
		linearLayout.setBackgroundResource(R.drawable.transparent);
		linearLayout.setOrientation(HORIZONTAL);
		this.addView(linearLayout);
		initLoading();
		initFail();
		initAvatar();
		initCotentBox();
	}

	private void initLoading() {
		loadingLP = new LinearLayout.LayoutParams(getIntForScalX(30),
				getIntForScalX(30));
		loadingLP.setMargins(0, getIntForScalX(2), 0, 0);
		loading = new ProgressBar(context);
		loading.setLayoutParams(loadingLP);
		// The spinner starts visible; the style methods then decide for each message whether it
		// stays.
		loading.setVisibility(View.VISIBLE);
		linearLayout.addView(loading);
	}

	private void initFail() {
		failLP = new LinearLayout.LayoutParams(getIntForScalX(30),
				getIntForScalX(30));
		failLP.setMargins(0, getIntForScalX(2), 0, 0);
		fail = new ImageView(context);
		fail.setImageResource(R.drawable.fail);
		fail.setLayoutParams(failLP);
		fail.setVisibility(View.GONE);
		linearLayout.addView(fail);
	}

	/**
	 * contentBox is created here, so initContent and initImage, which add into it, have to run
	 * after it.
	 */
	private void initCotentBox() {
		contentBoxLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		contentBoxLP.setMargins(0, 0, getIntForScalX(5), 0);

		contentBox = new LinearLayout(context);
		contentBox.setOrientation(HORIZONTAL);
		contentBox.setBackgroundResource(R.drawable.bg_client_item_im);
		contentBox.setLayoutParams(contentBoxLP);
		contentBox.setPadding(0, getIntForScalX(-2), 0, 0);

		linearLayout.addView(contentBox);

		initContent();
		initImage();
	}

	private void initContent() {
		contentLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		content = new TextView(context);
		content.setTextColor(Color.BLACK);
		// LinkMovementMethod lets links in the spanned text from TextUtils.getSpanned respond to
		// taps.
		content.setMovementMethod(LinkMovementMethod.getInstance());
		content.setLayoutParams(contentLP);
		content.setFocusable(true);
		content.setFocusableInTouchMode(true);
		content.setClickable(true);
		content.setPadding(getIntForScalX(12), getIntForScalX(4),
				getIntForScalX(8), getIntForScalX(8));
		contentBox.addView(content);
	}

	private void initImage() {

		imageLP = new LinearLayout.LayoutParams(getIntForScalX(140),
				getIntForScalX(100));
		image = new ImageView(context);
		image.setImageResource(R.drawable.icon_null);
		image.setLayoutParams(imageLP);
		// Hidden until bindImage shows it.
		image.setVisibility(View.GONE);
		image.setPadding(getIntForScalX(4), getIntForScalX(4),
				getIntForScalX(10), getIntForScalX(4));
		contentBox.addView(image);
	}

	/**
	 * Hides both send-status icons; load hides the failure icon and shows the spinner again.
	 * Neither method changes the bubble or the style.
	 */
	public void success() {
		fail.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);
	}

	public void load() {
		fail.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
	}

	/**
	 * The listener goes on the whole row rather than on the failure icon, so a tap anywhere on the
	 * row fires it.
	 */
	public void setFailOnClickLsn(OnClickListener lsn) {
		this.setOnClickListener(lsn);
	}

	private void initAvatar() {
		avatarLP = new LinearLayout.LayoutParams(getIntForScalX(40),
				getIntForScalX(40));
		avatar = new ImageView(context);
		// By construction time the constructor has already set mIcon. A non-empty value is loaded
		// through DetailBinderFactory; otherwise the default picture is used.
		if (TextUtils.isNotEmpty(this.mIcon)) {
			DetailBinderFactory.bindIcon(avatar, this.mIcon);
		} else {
			avatar.setImageResource(R.drawable.servicer_consult_gallery_default_im);
		}
		avatar.setLayoutParams(avatarLP);
		linearLayout.addView(avatar);
	}

	/**
	 * Only changes visibility; loading a picture is left to the caller, as bindImage does.
	 */
	public void setImageStyle() {
		image.setVisibility(View.VISIBLE);
	}

	public void setContent(String c) {
		content.setText(c);
	}

	public void setContent(Spanned c) {
		content.setText(c);
	}

	public void setAvatar(int resId) {
		avatar.setImageResource(resId);
	}

	public void setImage(int resId) {
		image.setImageResource(resId);
	}

	/**
	 * Returns the text view's current text as a plain string, dropping any spans.
	 */
	public String getFailText() {
		return content.getText().toString();
	}

}
