/*
 * Score history list; toString embeds the list's string, so hashing walks every detail's toString
 * and changes when the list does.
 */
package com.jaltenor.trade.assistor.data.to;

import java.util.List;

public class ScoreTO extends ResTO{

	public short resultCode;
	public String  token;
	public List<ScoreDetialTO> scoreDetialList ;
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name()+"_"+dataType.name()+"_"+scoreDetialList;
	}
}
