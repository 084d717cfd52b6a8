/*
 * One message in a list, with a selection flag and Android Parcel support; equals and hashCode
 * both key on toString, so two items match when clz, dataType and id match, whatever their
 * content.
 */
package com.jaltenor.trade.assistor.data.to;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * "id": 55,
 * "content": "你是谁",
 * "createdDate": 1340100162000,
 * "isRead": 0
 */
public class MessageItemTO extends ResTO {
	public long id;
	public short resultCode;
	public String token;
	public String content;
	public String createdDate;
	public short isRead;
	
	/**
	 * Not parceled, so a copy made from a parcel starts unselected.
	 */
	public boolean isSelected =false;

	
	public MessageItemTO(){
		super();
	}
	
	@Override
	public boolean equals(Object o) {
		return o instanceof MessageItemTO ?o.toString().equals(toString()) : false; 
	}
	
	/**
	 * Reads fields in the exact order writeToParcel writes them; the shorts travel as ints and are
	 * cast back.
	 */
	public MessageItemTO(Parcel in) {
		super();
		id = in.readLong();
		resultCode = (short) in.readInt();
		token = in.readString();
		content = in.readString();
		createdDate = in.readString();
		isRead = (short) in.readInt();
	}

	public static final Parcelable.Creator<MessageItemTO> CREATOR = new Creator<MessageItemTO>() {  
        public MessageItemTO createFromParcel(Parcel source) {  
        	MessageItemTO mInfo = new MessageItemTO(source);  
            return mInfo;  
        }  
  
        public MessageItemTO[] newArray(int size) {  
            return new MessageItemTO[size];  
        }  
    };  	
    
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return clz.name()+"_"+dataType.name()+"_"+id;
	}
	 
	/**
	 * ResTO's clz, dataType and isValid are not written here, so only these six fields cross the
	 * parcel.
	 */
	@Override  
    public void writeToParcel(Parcel dest, int flags) {  
	  
        dest.writeLong(id);  
        dest.writeInt(resultCode);  
        dest.writeString(token);  
        dest.writeString(content);  
        dest.writeString(createdDate);  
        dest.writeInt(isRead);
       
    }  
  
}
