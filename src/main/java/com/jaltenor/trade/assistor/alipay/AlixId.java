/*
 * Final holder of int codes for the payment flow, adding no behaviour; BASE_ID is zero and the
 * four RQF codes are distinct.
 */
package com.jaltenor.trade.assistor.alipay;

/**
 * alixpay全局常量标识<br>
 * <br>BASE_ID=0<br>
 * <li>RQF_PAY=1
 * <li>RQF_INSTALL_CHECK=2
 * <li>RQF_DOWNLOAD_FAILED=3
 * <li>RQF_INSTALL_WITHOUT_DOWNLOAD=4
 */
public final class AlixId {
	public static final int BASE_ID = 0;
	public static final int RQF_PAY = 1;
	public static final int RQF_INSTALL_CHECK = 2;
	public static final int RQF_DOWNLOAD_FAILED = 3;
	public static final int RQF_INSTALL_WITHOUT_DOWNLOAD = 4;
}
