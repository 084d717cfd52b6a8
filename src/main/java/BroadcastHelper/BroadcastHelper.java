/*
 * Static senders for app-wide event intents: each public method builds a new Intent carrying only
 * an action string and routes it through sendBroadcastAsync, which forwards it to
 * JaltenorApp.get(). The class keeps no state and is never instantiated.
 */
package BroadcastHelper;

import android.content.Intent;

import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.constant.BroadcastConstant;

/**
 * 广播帮助类 <br>
 * ===============================<br>
 */
public abstract class BroadcastHelper implements BroadcastConstant {

    /**
     * Sent through the app's LocalBroadcastManager, so only receivers registered in this process
     * get the "EXIT" intent.
     */
    public static void sendExit() {
        sendBroadcastAsync(new Intent("EXIT"));
    }

    /**
     * Receivers must register for the exact action text "TIME_CHANGED"; no extras are attached.
     */
    public static void sendTimeChanged() {
        sendBroadcastAsync(new Intent("TIME_CHANGED"));
    }

    public static void sendBackgroundRunning() {
        sendBroadcastAsync(new Intent("BACKGROUND_RUNNING"));
    }

    /**
     * Requires JaltenorApp.onCreate to have run; before that get() or its broadcast manager is null.
     */
    private static void sendBroadcastAsync(Intent intent) {
        JaltenorApp.get().sendBroadcastAsync(intent);
    }
}
