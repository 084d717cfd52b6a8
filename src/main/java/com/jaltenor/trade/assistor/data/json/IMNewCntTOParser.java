/*
 * Reads an unread-count response into an IMNewCntTO: a token, a result code and one IMNewItemTO
 * per object in the "recipients" array. Each item holds a session key and its unread count.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.IMNewCntTO;
import com.jaltenor.trade.assistor.data.to.IMNewItemTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMNewCntTOParser implements JsonParser<IMNewCntTO> {

	@Override
	public String getDataType() {
		return Clz.IMNewCntTO.name();
	}

	@Override
	public IMNewCntTO parseObject(JSONObject o) throws ParserException {
		IMNewCntTO to=new IMNewCntTO();
        to.dataType=DataType.Dir;
        to.clz=Clz.IMNewCntTO;
        to.token=o.optString("token", "");
        to.resultCode= (short) o.optInt("resultCode", -1);
        to.recipients=new ArrayList<IMNewItemTO>();
        JSONArray array=o.optJSONArray("recipients");
        // A missing array leaves recipients empty, and elements that are not objects are skipped.
        if(array!=null){
        	for(int i=0;i<array.length();i++){
        		IMNewItemTO t=new IMNewItemTO();
        		JSONObject itemJson=array.optJSONObject(i);
        		if(itemJson!=null){
        			t=parseIMNewItemTO(itemJson);
        			to.recipients.add(t);
        		}
        	}
        }
		return to;
	}

	/**
	 * Public, so a single recipient object can also be parsed outside parseObject.
	 */
	public IMNewItemTO parseIMNewItemTO(JSONObject o) {
		IMNewItemTO to=new IMNewItemTO();
        to.dataType=DataType.Item;
        to.clz=Clz.IMNewItemTO;
        to.sessionKey=o.optString("sessionKey", "");
        // A missing count gives -1, which tells absence apart from a real zero.
        to.unReadCnt=o.optInt("unReadCnt", -1);
		return to;
	}

}
