/*
 * Parses the "items" array straight into a list of ItemRecommendTO, with no wrapper record.
 * Top-level fields such as a result code are not read. Each object element goes through
 * parseFeaturedProdItem, non-object elements are skipped, and a missing array returns an empty
 * list.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.ItemRecommendTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemRecommendTOParser implements JsonParser<List<ItemRecommendTO>> {

	@Override
	public String getDataType() {
		
		return Clz.ItemRecommendTO.name();
	}

	
	@Override
	public List<ItemRecommendTO> parseObject(JSONObject o) throws ParserException {
		
		List<ItemRecommendTO> list=new ArrayList<ItemRecommendTO>();
		
		JSONArray arr=o.optJSONArray("items");
		if(arr!=null){
			
			for(int i=0;i<arr.length();i++){
				
				ItemRecommendTO to=new ItemRecommendTO();
				JSONObject itemJson=arr.optJSONObject(i);
				if(itemJson!=null){
					// Null here means the element is missing or not an object, so it is left out
					// of the list.
					to=parseFeaturedProdItem(itemJson);
					list.add(to);
				}
			}
		}
		return list;
	}

	
	private ItemRecommendTO parseFeaturedProdItem(JSONObject o) {
		ItemRecommendTO t=new ItemRecommendTO();
		t.dataType=DataType.Item;
        t.clz=Clz.ItemRecommendTO;
        // A missing id gives 0, and each missing string field stays null.
        t.id=o.optLong("id", 0); 
        t.title=o.optString("title", null); 
        t.name=o.optString("name", null); 
        t.type=o.optString("type", null); 
        t.server=o.optString("server", null); 
        t.price=o.optString("price", null); 
        t.icon=o.optString("icon", null); 
        t.token=o.optString("token", null); 
        // Each item reads its code from the lowercase key "resultcode", with -1 when absent.
        t.resultCode=(short) o.optInt("resultcode", -1);

		return t;
	}

}
