/*
 * Shows a screen that blocks normal use until the user upgrades or exits. The bottom navigation
 * bar is hidden and the layout shows the upgrade text stored under "UPGRADE_INFO". Confirm opens
 * UpgradeActivity and cancel broadcasts an exit; back exits only on a second press within five
 * seconds.
 */
package com.jaltenor.trade.assistor.ui;

import BroadcastHelper.BroadcastHelper;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.ForceUpgradeLayout;
import com.jaltenor.trade.assistor.util.PreferenceUtil;

public class ForceUpgradeActivity extends BaseActivity {
    
    ForceUpgradeLayout layout;
    
    @Override
    protected View getMainView() {
        getBottomNavigationBar().setVisibility(View.GONE);
        layout = new ForceUpgradeLayout(this);
        return layout;
    }
    
    // 返回按钮相关,防止用户不注意误点二次确定退出
    private long lastExitTime = 0;
    
    @Override
    protected void onResume() {
        super.onResume();
        JaltenorApp.get().setCurrentActivity(this);
        getNavigationBarWidget().setCustomStyle("魔游游手机网游交易", null);
        // The upgrade text is read on each resume; when no text is stored, an empty string is
        // shown.
        layout.setWebInfo(PreferenceUtil.getInstance(this).getString("UPGRADE_INFO",""));
        layout.setConfirm(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                final Intent auIntent = new Intent();
                // The upgrade screen is started from whichever activity is registered as current,
                // which onResume sets to this one.
                auIntent.setClass(JaltenorApp.get().getCurrentActivity(),  UpgradeActivity.class);
                JaltenorApp.get().getCurrentActivity().startActivity(auIntent);
            }
        });
        
        layout.setCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BroadcastHelper.sendExit();
            }
        });
    }
    
    /**
     * 按返回键响应
     */
    @Override
    public void onBackPressed() {
        // 与上次点击返回键时刻作差
        long currentTime = System.currentTimeMillis();
        // lastExitTime starts at 0, so the first press only shows the toast; for example, a second
        // press 3000 ms later exits, while one 6000 ms later shows the toast again and restarts
        // the window.
        if ((currentTime - lastExitTime) < 5000) {
            BroadcastHelper.sendExit();
        } else {
            lastExitTime = currentTime;
            Toast.makeText(this, "再按一次退出魔游游", Toast.LENGTH_SHORT).show();
        }
    }
}
