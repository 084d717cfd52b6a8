/*
 * Reads a chat history response into an IMHistoryTO whose tweets list holds one IMChatItemTO per
 * object in the "tweets" array. Each item keeps the "from" value exactly as received, with no
 * prefix splitting. Non-object elements are skipped, and a missing array gives an empty list.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.IMChatItemTO;
import com.jaltenor.trade.assistor.data.to.IMHistoryTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMHistoryTOParser implements JsonParser<IMHistoryTO> {

	@Override
	public String getDataType() {
		return Clz.IMHistoryTO.name();
	}

	@Override
	public IMHistoryTO parseObject(JSONObject o) throws ParserException {
		IMHistoryTO to=new IMHistoryTO();
		to.clz=Clz.IMHistoryTO;
        to.dataType=DataType.Dir;
        to.sessionKey=o.optString("sessionKey", "");
        to.presence=o.optString("presence", "");
        to.resultCode= (short) o.optInt("resultCode", -1);
        // The list is created before parsing, so it is empty rather than null when "tweets" is
        // absent.
        to.tweets=new ArrayList<IMChatItemTO>();
        
        JSONArray array=o.optJSONArray("tweets");
        if(array!=null){
        	for(int i=0;i<array.length();i++){
        		IMChatItemTO t=new IMChatItemTO();
        		JSONObject ob=array.optJSONObject(i);
        		// Elements that are missing or not objects are dropped, so list positions can
        		// differ from array indexes.
        		if(ob!=null){
        			t=parseIMChatItemTO(ob);
        			to.tweets.add(t);
        		}
        	}
        }
		return to;
	}

	private IMChatItemTO parseIMChatItemTO(JSONObject o) {
		IMChatItemTO to=new IMChatItemTO();
		to.clz=Clz.IMChatItemTO;
        to.dataType=DataType.Item;
        // A missing id gives -1.
        to.id=o.optLong("id", -1);
        to.content=o.optString("content", "");
        to.creatdDate=o.optString("createdDate", "");
        // The raw sender string is stored as is, and is empty when absent.
        to.from=o.optString("from","");
		return to;
	}

}
