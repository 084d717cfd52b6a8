/*
 * Frames every screen of the app. onCreate inflates a shared layout holding a top navigation bar,
 * the subclass's main view and a bottom tab bar, then adds it to the activity's root. Subclasses
 * supply content either once through getMainViewInOnCreateMethod or on each resume through
 * getMainView. The lifecycle callbacks also keep app-wide state in JaltenorApp in step: the
 * gesture visibility flag, the unread-count badges, the one-time upgrade and uninstall checks,
 * new-message polling tied to connectivity, and whether Baidu push work runs. A local "EXIT"
 * broadcast finishes every instance that registered for it.
 */
package com.jaltenor.trade.assistor.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.constant.NoticeKey;
import com.jaltenor.trade.assistor.data.db.DataStore;
import com.jaltenor.trade.assistor.data.model.NewMsgSettings;
import com.jaltenor.trade.assistor.ui.ForceUpgradeActivity;
import com.jaltenor.trade.assistor.ui.GameItemActvity;
import com.jaltenor.trade.assistor.ui.LoginActivity3;
import com.jaltenor.trade.assistor.ui.WebviewActivity;
import com.jaltenor.trade.assistor.ui.widget.BaseRelativeLayout;
import com.jaltenor.trade.assistor.ui.widget.NavigationBarWidget;
import com.jaltenor.trade.assistor.ui.widget.SlideNavigationBar;
import com.jaltenor.trade.assistor.ui.widget.UninstallDialogLayout;
import com.jaltenor.trade.assistor.ui.widget.UpgradeDialog;
import com.jaltenor.trade.assistor.util.ApkUtils;
import com.jaltenor.trade.assistor.util.DialogHelper;
import com.jaltenor.trade.assistor.util.Logger;
import com.jaltenor.trade.assistor.util.PreferenceUtil;
import com.jaltenor.trade.assistor.util.Utils;
import com.jaltenor.trade.assistor.util.ZoomUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 基类Activity,所有Activity必须从此类继承,控制了:
 * 1.统一的界面风格
 * 2.提供获取layout中主界面的抽象方法,子类和必须实现该方法
 */
public abstract class BaseActivity extends Activity{
    protected static final String TAG = "BaseActivity";
    protected BaseRelativeLayout mainLayout;

    /**
     * Scaled through ZoomUtil.getIntForScalY and used as the bottom margin of a view added in
     * onCreate; views added in onResume get no margin.
     */
    protected int bottomMargin=-10;
    private NavigationBarWidget navigationBarWidget;
    protected SlideNavigationBar bottomNavigationBar;
    /**
     * beforeKill is set first so that the onStop following finish skips baiduPush and leaves push
     * work resumed.
     */
    protected BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            beforeKill = true;
            if(!PushManager.isPushEnabled(mContext)){
                PushManager.resumeWork(mContext);
            }
            JaltenorApp.get().beforeKill();
            finish();
        }
    };
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * the activity, not only while visible. When the network drops, polling stops; when it
     * returns, polling restarts only for a logged-in user. Either way the matching subclass hook
     * is called.
     */
    protected BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!Utils.isNetworkConnected(context)){
                try {
                    JaltenorApp.get().stopCheckNewMsg();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NetWorkDisabled();
            }else{
                try {
                    if (JaltenorApp.isLogin)
                    {
                        JaltenorApp.get().startCheckNewMsg();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                NetWorkEnabled();
            }
        }};
    private ProgressBar loadingBar;
    private ProgressDialog mLoadingDialog;
    private Context mContext;
    private boolean fromNotification;

    /**
     * Only the exit broadcast sets this; once true, baiduPush does nothing for this instance.
     */
    private boolean beforeKill;

    /**
     * 子类在onResume中提供的主界面,返回null时保留原有主界面
     */
    protected abstract View getMainView();

    /**
     * The content view now inside mainLayout, kept so onResume can remove it before adding a
     * replacement.
     */
    private View mainView;

    /**
     * 子类重写该方法来提供onCreate中包裹的主界面
     */
    protected View getMainViewInOnCreateMethod(){
        return null;
    }

    public ProgressDialog getmLoadingDialog()
    {
        return mLoadingDialog;
    }

    public ProgressBar getLoadingBar()
    {
        return loadingBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A screen opened from a notification skips setting the gesture flag to true, so
        // JaltenorApp.isVisible keeps its current value.
        fromNotification = getIntent().getBooleanExtra("fromNotification", false);
        if (!fromNotification){
            setGestureInOnCreate(true);
        }

        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.main);

        mActivityLayout = (RelativeLayout) findViewById(R.id.activity_layout);

        /**
         * mainLayout用于包裹标题,子类的主界面,底部的标签
         */
        mainLayout = (BaseRelativeLayout) View.inflate(this, R.layout.base, null);
        navigationBarWidget = (NavigationBarWidget) mainLayout.findViewById(R.id.navigationbarWidget);
        // A subclass may assign bottomNavigationBar before this runs; the bar from the base layout
        // is used only when the field is still null.
        if (bottomNavigationBar==null) {
            bottomNavigationBar = (SlideNavigationBar) mainLayout.findViewById(R.id.bottom_navigationbar);
        }
        View view = getMainViewInOnCreateMethod();
        if (view != null) {
            mainView = view;
            mainView.setBackgroundResource(R.drawable.bg_base);
            RelativeLayout.LayoutParams detailViewLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            detailViewLP.bottomMargin= ZoomUtil.getIntForScalY(bottomMargin);
            // Placing the view between the two bars relies on both having ids in the base layout,
            // so subclasses never position their own content.
            detailViewLP.addRule(RelativeLayout.ABOVE, bottomNavigationBar.getId());
            detailViewLP.addRule(RelativeLayout.BELOW, navigationBarWidget.getId());
            mainView.setLayoutParams(detailViewLP);
            mainLayout.addView(mainView);
        }
        mainLayout.setOnKeyboardStateChangedListener(new BaseRelativeLayout.IOnKeyboardStateChangedListener(){

            @Override
            public void onKeyboardStateChanged(int state) {
                switch(state)
                {
                    //键盘显示
                    case -3: {
                        // The visibility change is posted to run on a later message instead of
                        // inside the layout's callback.
                        new Handler().postDelayed(new Runnable(){
                            public void run() {
                                bottomNavigationBar.setVisibility(View.GONE);
                            }
                        },1);
                    }
                    break;
                    //键盘隐藏
                    case -2:
                        // 此界面不显示tab
                        if(!WebviewActivity.class.getCanonicalName().equals(JaltenorApp.get().mCurrentActivityClassName)
                                && !GameItemActvity.class.getCanonicalName().equals(JaltenorApp.get().mCurrentActivityClassName)){
                            // The tab bar comes back only when the activity name JaltenorApp
                            // records is neither WebviewActivity nor GameItemActvity, so those
                            // screens stay without tabs after the keyboard closes.
                            new Handler().postDelayed(new Runnable(){
                                public void run() {
                                    bottomNavigationBar.setVisibility(View.VISIBLE);
                                }
                            },1);

                        }
                        break;
                    default:
                        break;
                }
            }});

        registerNetWorkStateReciever();
        registerSystemReceiver();

        RelativeLayout.LayoutParams loadingBarLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        loadingBarLP.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Added to mainLayout in onResume, not here. setLoadingBarVisibility never touches it;
        // only removeLoadingBar does.
        loadingBar = new ProgressBar(this);
        loadingBar.setVisibility(View.GONE); // 默认隐藏
        loadingBar.setLayoutParams(loadingBarLP);
        loadingBar.setFocusable(true);
        loadingBar.setFocusableInTouchMode(true);

        // 进度条显示
        mLoadingDialog = new ProgressDialog(this);
        // Built once here, and setLoadingBarVisibility rebuilds it with the same settings only if
        // it is null. The back key can cancel it, but a touch outside cannot.
        mLoadingDialog.setMessage("正在处理中，请稍候…");
        mLoadingDialog.setIndeterminate(true);
        mLoadingDialog.setCancelable(true);
        mLoadingDialog.setCanceledOnTouchOutside(false);

        mActivityLayout.addView(mainLayout);
    }


    /**
     * 设置手势的visible值
     * OnCreate()中用
     */
    protected void setGestureInOnCreate(boolean isVisible) {
        // Writes an app-wide flag, so the last activity to call this decides its value.
        JaltenorApp.isVisible = isVisible;
    }

    public RelativeLayout getParentView() {
        return mainLayout;
    }
    private RelativeLayout mActivityLayout;
    public RelativeLayout getActivityLayout(){
        return mActivityLayout;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with MobclickAgent.onResume in onResume for analytics session tracking.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Undoes the two registrations made in onCreate.
        unregisterSystemReceiver();
        unRegisterNetWorkStateReciever();

        super.onDestroy();
    }

    protected void reLogin() {
        // Starts the login screen without finishing the current one.
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity3.class);
        this.startActivity(intent);
        Toast.makeText(this, "您的当前会话已失效，请重新登录", Toast.LENGTH_SHORT).show();
    }

    /**
     * NewMsgSettings calls this when counts change. A positive count shows the badge with that
     * number, zero or less hides it, and a logged-out user never sees it.
     */
    private NewMsgSettings.NewMsgListener newMsgListener=new NewMsgSettings.NewMsgListener() {

        @Override
        public void onMsgCntChange(int cnt) {

            bottomNavigationBar.mMessageBadge.setText(cnt + "");
            if (cnt > 0) {
                bottomNavigationBar.mMessageBadge.show(false);
            } else {
                if (bottomNavigationBar.mMessageBadge.isShown()) {
                    bottomNavigationBar.mMessageBadge.increment(1);
                }
                bottomNavigationBar.mMessageBadge.setVisibility(View.GONE);
            }

            if (!JaltenorApp.isLogin)
                bottomNavigationBar.mMessageBadge.setVisibility(View.GONE);
        }

        @Override
        public void onImCntChange(int cnt) {

            bottomNavigationBar.mIMBadge.setText(cnt + "");
            if (cnt > 0) {

                bottomNavigationBar.mIMBadge.show(false);
            } else {
                if (bottomNavigationBar.mIMBadge.isShown()) {
                    bottomNavigationBar.mIMBadge.increment(1);
                }
                bottomNavigationBar.mIMBadge.setVisibility(View.GONE);
            }
            if (!JaltenorApp.isLogin)
                bottomNavigationBar.mIMBadge.setVisibility(View.GONE);

        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        // 1.构造mainView，清除mainLayout的旧mainView
        View mainViewOnResume = getMainView();
        // A null result leaves the existing mainView in place.
        if (mainViewOnResume != null) {
            if (mainView != null) {
                mainLayout.removeView(mainView);
            }
        }
        // The bar is removed before it is re-added below, because addView on a view that already
        // has a parent throws. Adding it last also puts it above the content.
        if (loadingBar != null) {
            mainLayout.removeView(loadingBar);
        }
        if (mainViewOnResume != null) {
            mainView = mainViewOnResume;
            mainView.setBackgroundResource(R.drawable.bg_base);
            RelativeLayout.LayoutParams detailViewLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Unlike onCreate, no bottom margin is applied here.
            detailViewLP.addRule(RelativeLayout.ABOVE, bottomNavigationBar.getId());
            detailViewLP.addRule(RelativeLayout.BELOW, navigationBarWidget.getId());
            mainView.setLayoutParams(detailViewLP);

            mainLayout.addView(mainView);
        }
        mainLayout.addView(loadingBar);

        // These checks run on the first resume after isFirstCreatActivity was set. The flag is
        // cleared below, so later resumes skip them.
        if (JaltenorApp.isFirstCreatActivity) {
            PreferenceUtil pu = PreferenceUtil.getInstance(this);
            // A missing stored code reads as -1 and never exceeds the installed version. For
            // example, a stored 12 against an installed 10 opens ForceUpgradeActivity if
            // UPGRADE_FORCE is 1; otherwise it shows an UpgradeDialog on the current activity.
            if (pu.getInt("UPGRADE_CODE", -1) > JaltenorApp.get().getApiContext().getVersionCode()) {
                if (pu.getInt("UPGRADE_FORCE", 0) == 1) {
                    Intent intent = new Intent(this, ForceUpgradeActivity.class);
                    startActivity(intent);
                } else {
                    UpgradeDialog mUpgradedialog = new UpgradeDialog(JaltenorApp.get().getCurrentActivity());
                    DialogHelper.showUpgradeDialog(mUpgradedialog, BaseActivity.this);

                }
            }

            // Only under that exact package name does ApkUtils look up another package, using the
            // same name plus a trailing dot; a non-null result leads to the uninstall dialog.
            if (JaltenorApp.get().getPackageName().equals("com.jaltenor.trade.assistor")) {
                mPackageInfo = ApkUtils.UninstallPackName(BaseActivity.this, "com.jaltenor.trade.assistor.");
                if (mPackageInfo != null) {
                    cancelAtion();
                }
            }
        }

        JaltenorApp.isFirstCreatActivity = false;

        // Badges are refreshed from NewMsgSettings on every resume and this screen's listener is
        // added; when logged out, both badges are hidden.
        if (JaltenorApp.isLogin) {
            NewMsgSettings newMsgSettings = JaltenorApp.get().getNewMsgSettings();
            int newMsgCnt = -1;
            int newIMCnt = -1;
            if (JaltenorApp.isLogin) {
                newMsgCnt = newMsgSettings.getNewMsgCnt();
            }
            if (newMsgCnt > 0) {
                bottomNavigationBar.mMessageBadge.setText(newMsgCnt + "");
                bottomNavigationBar.mMessageBadge.show(false);
            } else {
                if (bottomNavigationBar.mMessageBadge.isShown()) {
                    bottomNavigationBar.mMessageBadge.increment(1);
                }
                bottomNavigationBar.mMessageBadge.setVisibility(View.GONE);
            }

            if (JaltenorApp.isLogin) {
                newIMCnt = newMsgSettings.getNewIMCnt();
            }
            if (newIMCnt > 0) {
                bottomNavigationBar.mIMBadge.setText(newIMCnt + "");
                bottomNavigationBar.mIMBadge.show(false);
            } else {
                if (bottomNavigationBar.mIMBadge.isShown()) {
                    bottomNavigationBar.mIMBadge.increment(1);
                }
                bottomNavigationBar.mIMBadge.setVisibility(View.GONE);
            }
            newMsgSettings.addNewMsgListener(newMsgListener);
        } else {
            bottomNavigationBar.mIMBadge.setVisibility(View.GONE);
            bottomNavigationBar.mMessageBadge.setVisibility(View.GONE);
        }
    }

    protected void registerSystemReceiver() {
        IntentFilter exitFilter = new IntentFilter("EXIT");
        // Registered through JaltenorApp rather than with registerReceiver, unlike the network
        // receiver.
        JaltenorApp.get().registerLocalReceiver(exitFilter, exitReceiver);
    }

    protected void unregisterSystemReceiver() {
        JaltenorApp.get().unregisterLocalReceiver(exitReceiver);
    }

    /*
     * 主要负责显示进度条
     */
    public void setLoadingBarVisibility(int visible) {
        // Despite its name, this shows or hides mLoadingDialog, not loadingBar. It skips show when
        // the dialog is already showing and dismiss when it is not, so calling it twice in a row
        // has no further effect.
        if(visible == View.VISIBLE)
        {
            if (mLoadingDialog == null) {
                // 进度条显示
                mLoadingDialog = new ProgressDialog(this);
                mLoadingDialog.setMessage("正在处理中，请稍候…");
                mLoadingDialog.setIndeterminate(true);
                mLoadingDialog.setCancelable(true);
                mLoadingDialog.setCanceledOnTouchOutside(false);
            }
            if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        }
        else
        {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }
    /**
     * 直接从mainLayout中移除进度条
     */
    protected void removeLoadingBar(){
        mainLayout.removeView(loadingBar);
    }

    private PackageInfo mPackageInfo;

    /**
     * Shows the uninstall prompt for mPackageInfo, using its application label for both the web
     * content and the confirm text. Confirming sets isFirstCreatActivity again so the next resume
     * repeats the checks, then starts uninstall with a "package:" URI. The other button only
     * dismisses the dialog.
     */
    private void cancelAtion() {
        PackageManager pManager = getPackageManager();
        String label = pManager.getApplicationLabel(mPackageInfo.applicationInfo).toString();

        UninstallDialogLayout mUninstallDialog = new UninstallDialogLayout(mContext);
        mUninstallDialog.setWebContent(label);
        mUninstallDialog.seConfirmContent(label);


        DialogHelper.showUninstallDialog(mUninstallDialog, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                JaltenorApp.isFirstCreatActivity = true;
                DialogHelper.dissmissuninstallDialog();
                ApkUtils.Uninstall(mContext, "package:" + mPackageInfo.packageName);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (DialogHelper.uninstallDialog != null && DialogHelper.uninstallDialog.isShowing()) {
                    DialogHelper.dissmissuninstallDialog();
                }
            }
        }, keylistener);
        // This works only because DialogHelper.showUninstallDialog has just assigned
        // DialogHelper.uninstallDialog.
        DialogHelper.uninstallDialog.setCanceledOnTouchOutside(false);
    }
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean flag = false;
            // Only the first back key event (repeat count 0) is consumed. Returning true stops the
            // dialog's own back handling, while repeats from a held key fall through.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                if (DialogHelper.uninstallDialog != null && DialogHelper.uninstallDialog.isShowing()) {
                    DialogHelper.dissmissuninstallDialog();
                }
                flag = true;
            }
            return flag;
        }
    };

    protected void registerNetWorkStateReciever() {
        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkStateReceiver, networkFilter);
    }

    protected void unRegisterNetWorkStateReciever() {
        unregisterReceiver(networkStateReceiver);
    }

    /**
     * 网络断开事件处理
     */
    protected void NetWorkDisabled()
    {
        // Empty by default; subclasses override it to react when networkStateReceiver sees no
        // connection.
        ;
    }

    /**
     * 网络连接事件处理
     */
    protected void NetWorkEnabled()
    {
        // Empty by default; subclasses override it to react when networkStateReceiver sees a
        // connection.
        ;
    }

    @Override
    protected void onStop() {
        // Any activity stopping sets the shared gesture flag to false.
        setGestureInOnStop(false);

        // baiduPush also runs from onStart, so push state is re-checked each time a screen is
        // shown or hidden.
        baiduPush();
        super.onStop();
    }

    private void baiduPush() {
        if (!beforeKill) {
            // The system-notice preference defaults to true. When it is on, push stops if
            // isNotBackgroundRunning returns true and resumes otherwise; when it is off, push is
            // stopped. Each branch checks isPushEnabled first, so stopWork and resumeWork are
            // called only when the state would change.
            boolean pushFlag = PreferenceUtil.getInstance(mContext).getBoolean(NoticeKey.FOLLOW_SYSTEM_NOTICE.name(), true);
            if(pushFlag){
                boolean isBack = JaltenorApp.get().isNotBackgroundRunning();
                if (isBack) {
                    if(PushManager.isPushEnabled(mContext)){
                        PushManager.stopWork(mContext);
                    }
                } else {
                    if(!PushManager.isPushEnabled(mContext)){
                        PushManager.resumeWork(mContext);
                    }
                }
            }else{
                if(PushManager.isPushEnabled(mContext)){
                    PushManager.stopWork(mContext);
                }
            }
        }
    }

    /**
     * 设置手势的visible值
     * OnStop()中用
     */
    protected void setGestureInOnStop(boolean isVisible) {
        JaltenorApp.isVisible = isVisible;
    }


    @Override
    protected void onStart() {
        // Dismisses the input-password confirm dialog before the activity becomes visible.
        DialogHelper.dissmissInputPwConfirmDialog();
        super.onStart();
        baiduPush();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code with RESULT_OK takes this path, not one particular request.
        if (resultCode == RESULT_OK){
            // 登录5次错误后 进行弹框
            JaltenorApp.isVisible = true;
            JaltenorApp.isLogin=false;
            DataStore.getInstance(this).deleteTables();
            // Preferences are cleared before APPUID is written, so the -1 survives the wipe.
            PreferenceUtil.getInstance(this).clearData();
            PreferenceUtil.getInstance(JaltenorApp.get()).saveLong("APPUID", -1L);
            JaltenorApp.get().stopCheckNewMsg();
            Intent intent = new Intent();
            // Login starts from the activity JaltenorApp reports as current, which may not be this
            // one.
            intent.setClass(JaltenorApp.get().getCurrentActivity(), LoginActivity3.class);

            JaltenorApp.get().getCurrentActivity().startActivity(intent);
            Logger.w(TAG, "则删除之前保存的全部登录信息，跳到登录页");
            Toast.makeText(this, R.string.error5times, Toast.LENGTH_SHORT).show();
            return;
        }
    }

    public SlideNavigationBar getBottomNavigationBar() {
        return bottomNavigationBar;
    }

    public NavigationBarWidget getNavigationBarWidget() {
        return navigationBarWidget;
    }
}
