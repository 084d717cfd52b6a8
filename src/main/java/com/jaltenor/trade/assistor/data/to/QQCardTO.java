/*
 * Card face-price list with a notice; toString ends with a bare underscore, so all instances with
 * one clz and dataType hash the same.
 */
package com.jaltenor.trade.assistor.data.to;

import java.util.List;

public class QQCardTO extends ResTO {
	public short resultCode;
	public String notice;
	public String token;

	public List<FacePriceDetialTO> facePrices ;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return clz.name()+"_"+dataType.name()+"_" ;
	}
}
