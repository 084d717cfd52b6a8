package com.jaltenor.trade.assistor.constant;

/**
 * Marks the broadcast helpers; the broadcasts themselves ("EXIT", "TIME_CHANGED",
 * "BACKGROUND_RUNNING") are named where they are sent.
 */
public interface BroadcastConstant {
}
