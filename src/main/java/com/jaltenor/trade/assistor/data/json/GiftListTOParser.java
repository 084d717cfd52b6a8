/*
 * Reads a gift list response into a GiftListTO that carries the token, the result code and one
 * GiftListItemTO per object in the "gifts" array. Each array element goes through
 * parseGiftListItem. Non-object elements are dropped, and a missing array leaves giftItemList
 * empty but non-null.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.GiftListItemTO;
import com.jaltenor.trade.assistor.data.to.GiftListTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftListTOParser implements JsonParser<GiftListTO> {

	@Override
	public String getDataType() {
		
		return Clz.GiftListTO.name();
	}

	@Override
	public GiftListTO parseObject(JSONObject o) throws ParserException {
		GiftListTO to=new GiftListTO();
		to.clz=Clz.GiftListTO;
		// At the list level a missing token becomes an empty string, while the item fields below
		// default to null.
		to.token=o.optString("token","");
		to.resultCode= (short) o.optInt("resultCode", -1);
		to.dataType=DataType.Dir;
		to.giftItemList=new ArrayList<GiftListItemTO>();
		JSONArray jsonArray=o.optJSONArray("gifts");
		if(jsonArray!=null){
			for(int i=0;i<jsonArray.length();i++){
				GiftListItemTO giftItemTO=new GiftListItemTO();
				// Null here means the element is missing or not an object, so it is skipped and
				// the list can be shorter than the array.
				JSONObject itemJson=jsonArray.optJSONObject(i);
				if(itemJson!=null){
					giftItemTO=parseGiftListItem(itemJson);
					to.giftItemList.add(giftItemTO);
				}
			}
		}
		return to;
	}

	private GiftListItemTO parseGiftListItem(JSONObject o) {
		GiftListItemTO t=new GiftListItemTO();
		t.dataType=DataType.Item;
        t.clz=Clz.GiftListTO;
        // A missing id gives 0.
        t.id=o.optLong("id", 0); 
        t.title=o.optString("title", null); 
        t.detail=o.optString("detail", null); 
        t.price=o.optString("price", null); 
        t.oriPrice=o.optString("oriPrice", null); 
        t.token=o.optString("token", null); 
        // Each item reads its own code from the lowercase key "resultcode", which is separate from
        // the list's "resultCode".
        t.resultCode=(short) o.optInt("resultcode", -1);

		return t;
	}

}
