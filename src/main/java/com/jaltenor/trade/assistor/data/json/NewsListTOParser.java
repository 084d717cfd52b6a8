/*
 * Builds a NewsListTO from a response whose "news" array holds news entries. Each object entry is
 * turned into a NewsListItemTo by parseAreaNewsItemfo and appended in array order.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.NewsListItemTo;
import com.jaltenor.trade.assistor.data.to.NewsListTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListTOParser implements JsonParser<NewsListTO>{

	@Override
	public String getDataType() {
		return Clz.NewsListTO.name();
	}

	@Override
	public NewsListTO parseObject(JSONObject o) throws ParserException {
		NewsListTO to = new NewsListTO();
		to.dataType = DataType.Dir;
		// The id is taken as a string, so a numeric value arrives as its text form.
		to.id = o.optString("id","");
		to.token = o.optString("token","");
		to.resultCode = (short) o.optInt("resultCode", -1);
		// Creating the list first guarantees an empty, non-null list when "news" is missing.
		to.newsItemList = new ArrayList<NewsListItemTo>();

		JSONArray jsonArray = o.optJSONArray("news");
		if(jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				NewsListItemTo areaNewsto = new NewsListItemTo(); 
				JSONObject itemObj = jsonArray.optJSONObject(i);
				
				// Elements that are not objects are skipped, so positions in newsItemList may not
				// match positions in the array.
				if(itemObj != null) {
					areaNewsto = parseAreaNewsItemfo(itemObj);
					to.newsItemList.add(areaNewsto);
				}
			}
		}
		
		return to;
	}

	/**
	 * Every field of an entry falls back to an empty string, including url and releaseDate.
	 */
	private NewsListItemTo parseAreaNewsItemfo(JSONObject o) {
		NewsListItemTo t = new NewsListItemTo();
		t.dataType = DataType.Item;
		t.id = o.optString("id","");
		t.title = o.optString("title","");
		t.releaseDate = o.optString("releaseDate","");
		t.url = o.optString("url","");
		return t;
	}


}
