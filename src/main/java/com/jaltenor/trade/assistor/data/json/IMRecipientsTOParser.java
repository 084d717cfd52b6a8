/*
 * Reads a recipient list response into an IMRecipientsTO with a token, result code, upload URL and
 * one IMSessionKeyTO per object in the "recipients" array. Each entry carries session, presence,
 * table name, unread count, icon and item details. Missing strings become empty, and non-object
 * elements are skipped.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.IMRecipientsTO;
import com.jaltenor.trade.assistor.data.to.IMSessionKeyTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMRecipientsTOParser implements JsonParser<IMRecipientsTO> {

	@Override
	public String getDataType() {
		return Clz.IMRecipientsTO.name();
	}

	@Override
	public IMRecipientsTO parseObject(JSONObject o) throws ParserException {
		IMRecipientsTO to=new IMRecipientsTO();
		to.clz=Clz.IMRecipientsTO;
        to.dataType=DataType.Dir;
        to.token=o.optString("token", "");
        to.resultCode= (short) o.optInt("resultCode", -1);
        // The upload URL is empty when absent.
        to.uploadUrl=o.optString("uploadUrl", "");
        to.recipients=new ArrayList<IMSessionKeyTO>();
        JSONArray array=o.optJSONArray("recipients");
        if(array!=null){
        	for(int i=0;i<array.length();i++){
        		IMSessionKeyTO t=new IMSessionKeyTO();
        		JSONObject ob=array.optJSONObject(i);
        		if(ob!=null){
        			t=parseIMSessionKeyTO(ob);
        			to.recipients.add(t);
        		}
        	}
        }
		return to;
	}

	private IMSessionKeyTO parseIMSessionKeyTO(JSONObject o) {
		IMSessionKeyTO to=new IMSessionKeyTO();
		to.clz=Clz.IMSessionKeyTO;
        to.dataType=DataType.Item;
        to.sessionKey=o.optString("sessionKey", "");
        to.presence=o.optString("presence", "");
        // The JSON key is "tableName", stored in tabname.
        to.tabname=o.optString("tableName", "");
        // A missing count gives 0 here, so absence and zero unread look the same.
        to.unreadCnt=o.optInt("unReadCnt", 0);
        // The "icon" value is kept as the raw string in iconUri.
        to.iconUri=o.optString("icon", "");
        to.itemPrice=o.optString("itemPrice","");
        to.itemTitle=o.optString("itemTitle","");
		return to;
	}

}
