/*
 * One withdrawal account: id, account, bank, type and fee notice.
 */
package com.jaltenor.trade.assistor.data.to;

public class WithdrawAccountInfoTO extends ResTO {

	public int id;
	public String  account;
	public String  bankName;
	public String  type;
	public String  feeNotice;
}
