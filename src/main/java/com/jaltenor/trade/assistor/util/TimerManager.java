/*
 * Provides two-minute countdowns whose remaining time is published through public static fields,
 * so any screen can check whether a cooldown is still running. Each getter builds a fresh
 * CountDownTimer tied to one field. The caller must call start() on it. On every tick the timer
 * writes the remaining milliseconds to its field, and when it finishes it resets that field to 0.
 */
package com.jaltenor.trade.assistor.util;

import android.os.CountDownTimer;


public class TimerManager {

	/**
	 * Holds only the most recently built timer, whichever getter built it. Earlier timers keep
	 * running but are no longer referenced here.
	 */
	private static CountDownTimer timer = null;
	/**
	 * Remaining milliseconds of the getTimer countdown. A value of 0 means it was never started or
	 * has finished. The other timeml4Type fields follow the same rule for their own getter.
	 */
	public static long timeml = 0;
	public static long timeml4Type70 = 0;
	public static long timeml4Type77 = 0;
	public static long timeml4Type74 = 0;
	public static long timeml4Type75 = 0;
	public static long timeml4Type76 = 0;
	public static long timeml4Type78 = 0;
	public static long timeml4Type79 = 0;
	public static long timeml4Type79_new = 0;
	public static long timeml4Type80 = 0;
	public static long timeml4Type81 = 0;

	private TimerManager() {
	}

	/**
	 * A 120000 ms countdown that ticks about every 1020 ms. Each call replaces the shared timer
	 * reference without cancelling an earlier countdown, and both keep writing timeml.
	 */
	public static CountDownTimer getTimer() {
		timer = new CountDownTimer(2 * 60 * 1000, 1020) {

			@Override
			public void onFinish() {
				// Reset to 0 only when the countdown runs out. Calling cancel() does not call
				// onFinish, so after a cancel the field keeps its last tick value.
				timeml = 0;
			}

			@Override
			public void onTick(long millisUntilFinished) {

				// Callers read this to show or check the remaining wait. For example, roughly
				// 60000 means about one minute is left.
				timeml = millisUntilFinished;

			}
		};
		return timer;
	}


	/**
	 * Same countdown as getTimer, but it writes timeml4Type70. The remaining getters differ only
	 * in the field they update.
	 */
	public static CountDownTimer getTimer4Type70() {
		timer = new CountDownTimer(2 * 60 * 1000, 1020) {

			@Override
			public void onFinish() {
				timeml4Type70 = 0;
			}

			@Override
			public void onTick(long millisUntilFinished) {

				timeml4Type70 = millisUntilFinished;

			}
		};
		return timer;
	}


	public static CountDownTimer getTimer4Type77() {
		timer = new CountDownTimer(2 * 60 * 1000, 1020) {

			@Override
			public void onFinish() {
				timeml4Type77 = 0;
			}

			@Override
			public void onTick(long millisUntilFinished) {

				timeml4Type77 = millisUntilFinished;

			}
		};
		return timer;
	}

	public static CountDownTimer getTimer4Type74() {
		timer = new CountDownTimer(2 * 60 * 1000, 1020) {

			@Override
			public void onFinish() {
				timeml4Type74 = 0;
			}

			@Override
			public void onTick(long millisUntilFinished) {

				timeml4Type74 = millisUntilFinished;

			}
		};
		return timer;
	}

	public static CountDownTimer getTimer4Type75() {
		timer = new CountDownTimer(2 * 60 * 1000, 1020) {

			@Override
			public void onFinish() {
				timeml4Type75 = 0;
			}

			@Override
			public void onTick(long millisUntilFinished) {

				timeml4Type75 = millisUntilFinished;

			}
		};
		return timer;
	}

	public static CountDownTimer getTimer4Type76() {
		timer = new CountDownTimer(2 * 60 * 1000, 1020) {

			@Override
			public void onFinish() {
				timeml4Type76 = 0;
			}

			@Override
			public void onTick(long millisUntilFinished) {

				timeml4Type76 = millisUntilFinished;

			}
		};
		return timer;
	}

	public static CountDownTimer getTimer4Type78() {
		timer = new CountDownTimer(2 * 60 * 1000, 1020) {

			@Override
			public void onFinish() {
				timeml4Type78 = 0;
			}

			@Override
			public void onTick(long millisUntilFinished) {

				timeml4Type78 = millisUntilFinished;

			}
		};
		return timer;
	}


	public static CountDownTimer getTimer4Type79() {
		timer = new CountDownTimer(2 * 60 * 1000, 1020) {

			@Override
			public void onFinish() {
				timeml4Type79 = 0;
			}

			@Override
			public void onTick(long millisUntilFinished) {

				timeml4Type79 = millisUntilFinished;

			}
		};
		return timer;
	}


	/**
	 * Writes timeml4Type79_new, which is separate from timeml4Type79, so the two countdowns run
	 * independently.
	 */
	public static CountDownTimer getTimer4Type79_New() {
		timer = new CountDownTimer(2 * 60 * 1000, 1020) {

			@Override
			public void onFinish() {
				timeml4Type79_new = 0;
			}

			@Override
			public void onTick(long millisUntilFinished) {

				timeml4Type79_new = millisUntilFinished;

			}
		};
		return timer;
	}

	public static CountDownTimer getTimer4Type80() {
		timer = new CountDownTimer(2 * 60 * 1000, 1020) {

			@Override
			public void onFinish() {
				timeml4Type80 = 0;
			}

			@Override
			public void onTick(long millisUntilFinished) {

				timeml4Type80 = millisUntilFinished;

			}
		};
		return timer;
	}

	public static CountDownTimer getTimer4Type81() {
		timer = new CountDownTimer(2 * 60 * 1000, 1020) {

			@Override
			public void onFinish() {
				timeml4Type81 = 0;
			}

			@Override
			public void onTick(long millisUntilFinished) {

				timeml4Type81 = millisUntilFinished;

			}
		};
		return timer;
	}

}
