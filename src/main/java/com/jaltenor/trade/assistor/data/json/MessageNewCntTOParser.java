/*
 * Turns a new-message-count response into a MessageNewCntTO. A missing count is -1, distinct from
 * a real count of 0.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.MessageNewCntTO;

import org.json.JSONObject;

/**
 * 获取消息新数
 */
public class MessageNewCntTOParser implements JsonParser<MessageNewCntTO> {

	@Override
	public String getDataType() {
		return Clz.MessageNewCntTO.name();
	}


	@Override
	public MessageNewCntTO parseObject(JSONObject jsonObject)
			throws ParserException {
		MessageNewCntTO t = new MessageNewCntTO();
		t.dataType = DataType.Item;
		t.clz = Clz.MessageNewCntTO;
		// -1 lets callers tell an absent count apart from zero unread messages.
		t.unReadCnt = jsonObject.optInt("unReadCnt", -1);
		t.token = jsonObject.optString("token","");
		t.resultCode = (short) jsonObject.optInt("resultCode", -1);
		return t;
	}

	

}
