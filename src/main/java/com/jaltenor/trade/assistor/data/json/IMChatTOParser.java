/*
 * Reads a chat response into an IMChatTO with session data, result fields and a list of messages
 * taken from the "tweets" array. Each object element is parsed by parseIMChatItemTO, which splits
 * the "from" value into a sender kind and a numeric id. Non-object elements are skipped.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.IMChatItemTO;
import com.jaltenor.trade.assistor.data.to.IMChatTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMChatTOParser implements JsonParser<IMChatTO> {

	@Override
	public String getDataType() {
		return Clz.IMChatTO.name();
	}

	@Override
	public IMChatTO parseObject(JSONObject o) throws ParserException {
		IMChatTO to=new IMChatTO();
		to.clz=Clz.IMChatTO;
        to.dataType=DataType.Dir;
        // Missing string fields become empty strings, never null.
        to.sessionKey=o.optString("sessionKey", "");
        to.presence=o.optString("presence", "");
        to.resultCode= (short) o.optInt("resultCode", -1);
        to.tweets=new ArrayList<IMChatItemTO>();
        to.extInfo=o.optString("extInfo", "");
        to.resultMsg=o.optString("resultMsg", "");
        
        JSONArray array=o.optJSONArray("tweets");
        if(array!=null){
        	for(int i=0;i<array.length();i++){
        		IMChatItemTO t=new IMChatItemTO();
        		JSONObject ob=array.optJSONObject(i);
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
        to.id=o.optLong("id", -1);
        to.content=o.optString("content", "");
        to.creatdDate=o.optString("createdDate", "");
        // Missing "from" gives an empty string, which matches neither prefix below.
        String fromValue=o.optString("from", "");
        if(fromValue.startsWith("user")){
        	to.from="user";
        	// "user" is four characters, and substring(5) skips one more, so "user:42" gives 42.
        	// If the rest is not a number, Long.valueOf throws NumberFormatException, which
        	// escapes parseObject unchecked.
        	to.KeyOrId=Long.valueOf(fromValue.substring(5));
        }else if(fromValue.startsWith("recipient")){
        	to.from="recipient";
        	// "recipient" is nine characters, and substring(10) skips one more, so "recipient:7"
        	// gives 7.
        	to.KeyOrId=Long.valueOf(fromValue.substring(10));
        }
		// Any other "from" value leaves from and KeyOrId unset.
		return to;
	}

}
