/*
 * On each power-connected broadcast, reads the last stored run time from preferences. When more
 * than six hours have passed, it saves the current time and calls Utils.saveUpgradeInfo(null), so
 * that call runs at most once per six-hour window.
 */
package com.jaltenor.trade.assistor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltenor.trade.assistor.util.PreferenceUtil;
import com.jaltenor.trade.assistor.util.Utils;

public class ChargeReceiver extends BroadcastReceiver {

    private static Long lastChargeTime = -1L;
    /**
     * 6 * 3600 * 1000 = 21,600,000 ms, which is six hours.
     */
    private static final long SCAN_CYCLE = 6 * 3600 * 1000L;
    private static final String PREFERENCE_KEY_LAST_CHARGE_TIME = "PREFERENCE_KEY_LAST_CHARGE_TIME";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {

            // Reloaded from preferences on every broadcast; the default of 0 makes the first
            // charge ever pass the check.
            lastChargeTime =
                            PreferenceUtil.getInstance(context).getLong(
                                            PREFERENCE_KEY_LAST_CHARGE_TIME, 0);
            long currentTimeMillis = System.currentTimeMillis();
            synchronized (lastChargeTime) {
                // For example, a stored time 7 hours ago gives 25,200,000 > 21,600,000, so the
                // time is updated; 2 hours ago does nothing.
                if (currentTimeMillis - lastChargeTime > SCAN_CYCLE) {
                    PreferenceUtil.getInstance(context).saveLong(PREFERENCE_KEY_LAST_CHARGE_TIME, currentTimeMillis);
                    Utils.saveUpgradeInfo(null);
                }
            }
        }
    }
}
