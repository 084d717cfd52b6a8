/*
 * Bank remittance details with status and amount kept as strings; hashCode keys on clz, dataType
 * and bankName, so remits to one bank hash alike.
 */
package com.jaltenor.trade.assistor.data.to;

public class RemitTO extends ResTO {
	 public String  bankName;
	 public String  remitAccountNo;
	 public String  remitAccountName;
	 public String  remitBank;
	 public String  status;
	 public String  remitBankOfDeposit;
	 public String  token;
	 public String  money;
	 public short resultCode;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name()+"_"+dataType.name()+"_"+bankName;
	}

}
