/*
 * Holds a response's account data: available and unavailable balance, score, seller and buyer
 * credit, withdrawal flags, remit step and auth links.
 */
package com.jaltenor.trade.assistor.data.to;

import java.util.List;

public class AccountTO extends ResTO {

	public String availBalance;

	public String unavailBalance;

	public String score;
	
	public String salerCreditPoint;
	public String salerCreditTitle;
	public String salerCreditUrl;
	public String buyerCreditPoint;
	public String buyerCreditTitle;
	public String buyerCreditUrl;


	public boolean hasWithdraw;
	public boolean hasTodayWithdraw;

	public int remitStep;

	public String payPasswordAuthUrl;
	public List<String> accountAuthUrl;
	
	public short resultCode;
	public String token;

	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * The hash key uses only score besides clz and dataType, so two accounts with equal score give
	 * the same text; both inherited values must be non-null, or name() throws.
	 */
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + score;
	}
}
