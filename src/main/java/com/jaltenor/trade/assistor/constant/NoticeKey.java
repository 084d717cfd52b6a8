/*
 * Six ways to announce a message. Renaming a constant breaks the values already stored.
 */
package com.jaltenor.trade.assistor.constant;

/**
 * How a new message is announced; stored by name() under "KEY_NOTICE" / "KEY_LAST_NOTICE".
 */
public enum NoticeKey {
	SHOCK_RING_NOTICE, SHOCK_NOTICE, RING_NOTICE, FOLLOW_SYSTEM_NOTICE, SILENCE_NOTICE, NO_NOTICE
}
