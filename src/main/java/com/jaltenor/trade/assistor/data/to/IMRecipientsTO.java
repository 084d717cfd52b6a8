/*
 * Carries the chat sessions of a response, with an upload URL, result code and token, and sums
 * their unread counts.
 */
package com.jaltenor.trade.assistor.data.to;

import com.jaltenor.trade.assistor.data.Clz;

import java.util.List;

public class IMRecipientsTO extends ResTO {
	public short resultCode;
	public String token;
	public String uploadUrl;
	public List<IMSessionKeyTO> recipients;
	
	/**
	 * The clz value is set here so that toString and hashCode have a type name to use.
	 */
	public IMRecipientsTO() {
		clz=Clz.IMRecipientsTO;
	}
	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + recipients;
	}
	
	/**
	 * Adds up every session's unreadCnt; counts 2, 0 and 5 give 7, and an absent list gives 0.
	 */
	public int getUnreadTotalCnt(){
		int total=0;
		
		if(recipients!=null)
		for (IMSessionKeyTO num : recipients) {
			total += num.unreadCnt;
		}
		return total;
	}
}
