/*
 * Holds one chat message with its sender, content, date text, key or id and send status, and can
 * build a pending outgoing message.
 */
package com.jaltenor.trade.assistor.data.to;

import android.text.format.DateFormat;

import com.jaltenor.trade.assistor.data.Clz;

public class IMChatItemTO extends ResTO {
	
	/**
	 * Status for a message still being sent; SEND_FAILD marks one that failed.
	 */
	public static final int SEND_PENDING = 1; 
	public static final int SEND_FAILD = 2;
	
	
	public long id;
	public String from;
	public String content;
	public String creatdDate;
	public long KeyOrId;
	public int status;
	
	public IMChatItemTO() {
		clz=Clz.IMChatItemTO;
	}
	
	/**
	 * The id is drawn in the range -999999 to 0 because of the negative factor and cast; for
	 * example, 0.25 gives -250000. creat is a time in milliseconds, turned into year, month, day,
	 * hour and minute text.
	 */
	public IMChatItemTO(String form,String content,long keyOrId,long creat) {
		
		this.id=(long)(Math.random()*-1000000);
		this.from=form;
		this.content=content;
		this.KeyOrId=keyOrId;
		this.creatdDate=DateFormat.format("yyyy-MM-dd kk:mm", creat).toString();
		this.status=SEND_PENDING;
	}

	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * The key uses id, so two messages with the same random id hash alike.
	 */
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + id;
	}
}
