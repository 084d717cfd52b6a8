/*
 * Turns a JSON response into a GameRecommendTO whose games list holds one GameRecommendItemTO per
 * object in the "games" array. getDataType gives the Clz name the parser answers to. parseObject
 * fills the directory-level record and hands each array element to the private item parser.
 * Elements that are not JSON objects are skipped, and a missing array leaves an empty list.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.GameRecommendItemTO;
import com.jaltenor.trade.assistor.data.to.GameRecommendTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameRecommendTOParser implements JsonParser<GameRecommendTO>{

	@Override
	public String getDataType() {
		return Clz.GameRecommendTO.name();
	}

	@Override
	public GameRecommendTO parseObject(JSONObject o) throws ParserException {
		
		GameRecommendTO to=new GameRecommendTO();
        to.clz=Clz.GameRecommendTO;
        // A missing or non-numeric resultCode yields -1, and the cast to short keeps only the low
        // 16 bits, so 70000 would become 4464.
        to.resultCode= (short) o.optInt("resultCode", -1);
        to.dataType=DataType.Dir;
        // The list is created before the array check, so callers get an empty list rather than
        // null when "games" is absent.
        to.games=new ArrayList<>();
        
        JSONArray jsonArray=o.optJSONArray("games");
        if(jsonArray!=null){
        	for(int i=0;i<jsonArray.length();i++){
        		GameRecommendItemTO itemTO=new GameRecommendItemTO();
        		// optJSONObject returns null for elements that are not objects; the check below
        		// drops those without adding a placeholder.
        		JSONObject itemJson=jsonArray.optJSONObject(i);
        		if(itemJson!=null){
        			itemTO=parseGameRecommendItemTO(itemJson);
        			to.games.add(itemTO);
            	}
        	}
        }
        return to;
	}

	private GameRecommendItemTO parseGameRecommendItemTO(JSONObject o) {

		GameRecommendItemTO t=new GameRecommendItemTO();
		 t.dataType=DataType.Item;
	     t.clz=Clz.BargainListTO;
	     // A missing title or package stays null, and a missing gameId gives -1.
	     t.title=o.optString("title", null); 
		 t.id=o.optInt("gameId",-1);
		 t.packageName=o.optString("package", null);
		
		return t;
	}

}
