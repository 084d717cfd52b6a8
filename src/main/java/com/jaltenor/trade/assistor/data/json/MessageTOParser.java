/*
 * Returns the "messages" array of a response as a plain list of MessageItemTO rather than a
 * wrapper TO. parseObject walks the array in order and hands each object element to
 * parseMessageItem.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.MessageItemTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 站内消息
 */
public class MessageTOParser implements JsonParser<List<MessageItemTO>> {

	@Override
	public String getDataType() {
		return Clz.MessageTO.name();
	}


	@Override
	public List<MessageItemTO> parseObject(JSONObject o)
			throws ParserException {
		// The list is returned even when "messages" is absent, so the result is never null but may
		// be empty.
		List<MessageItemTO> messageList = new ArrayList<MessageItemTO>();

		JSONArray arr = o.optJSONArray("messages");
		if(arr != null) {
			for (int i = 0; i < arr.length(); i++) {

				MessageItemTO mesageItemTO = new MessageItemTO();
				JSONObject itemObj = arr.optJSONObject(i);
				// Non-object elements are skipped, so the list can hold fewer items than the
				// array.
				if(itemObj != null) {
					mesageItemTO = parseMessageItem(itemObj);
					messageList.add(mesageItemTO);
				}


			}
		}
		return messageList;
	}

	private MessageItemTO parseMessageItem(JSONObject o) {
		MessageItemTO t = new MessageItemTO();
		t.dataType = DataType.Item;
		t.clz = Clz.MessageItemTO;
		t.id =  o.optLong("id", 0L);
		// Unlike the other parsers, absent content, createdDate and token come back as null, not
		// as empty strings.
		t.content = o.optString("content", null);
		t.createdDate = o.optString("createdDate", null);
		t.token  = o.optString("token", null);
		t.resultCode = (short) o.optInt("resultcode", -1);
		// isRead is narrowed to short and is -1 when the key is absent.
		t.isRead = (short) o.optInt("isRead", -1);
		return t;
	}


}
