package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.GameItemDetialTO;
import com.jaltenor.trade.assistor.data.to.ItemListTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the "items" array into a plain list of GameItemDetialTO and returns only that list.
 * parseGameItemDetialTO fills each item, including two string lists read from the "icons" and
 * "goodsIcons" arrays. Non-object items are skipped, and a missing array returns an empty list.
 */
public class ItemListTOParser implements JsonParser<List<GameItemDetialTO>> {

	@Override
	public String getDataType() {
		return Clz.ItemListTO.name();
	}

	@Override
	public List<GameItemDetialTO> parseObject(JSONObject o)
			throws ParserException {
		// ItemListTO serves only as a holder here. Just its items list is returned, so the token
		// and result code set on it do not reach the caller.
		ItemListTO to=new ItemListTO();
        to.clz=Clz.BalanceHistoryTO;
        to.dataType=DataType.Dir;
        to.resultCode= (short) o.optInt("resultCode", -1);
        to.token=o.optString("token", "");
        to.items=new ArrayList<GameItemDetialTO>();
        JSONArray jsonArray=o.optJSONArray("items");
        if(jsonArray!=null){
        	for(int i=0;i<jsonArray.length();i++){
        		GameItemDetialTO sdl=new GameItemDetialTO();
        		JSONObject j=jsonArray.optJSONObject(i);
        		if(j!=null){
        			sdl=parseGameItemDetialTO(j);
        			to.items.add(sdl);
        		}
        	}
        }
		return to.items;
	}

	private GameItemDetialTO parseGameItemDetialTO(JSONObject j) {
		GameItemDetialTO gid=new GameItemDetialTO();
		gid.dataType=DataType.Item;
		gid.id=j.optInt("id",-1);
		gid.title=j.optString("title","");
		gid.icons=new ArrayList<String>();
		// Icons keep array order, one string per element, and a missing "icons" array leaves an
		// empty list.
		JSONArray jsonArray=j.optJSONArray("icons");
		if(jsonArray!=null){
			int k=jsonArray.length();
			for(int i=0;i<k;i++){
				gid.icons.add(jsonArray.optString(i, ""));
			}
		}
		gid.price=j.optString("price","");
		gid.type=j.optString("type","");
		// typeId and serverId are -1 when missing, and the string fields are empty.
		gid.typeId=j.optInt("typeId",-1);
		gid.serverId=j.optInt("serverId",-1);
		gid.server=j.optString("server","");
		gid.goodsIcons=new ArrayList<String>();
		// Read the same way as icons, so goodsIcons is never null.
		JSONArray js=j.optJSONArray("goodsIcons");
		if(js!=null){
			int k=js.length();
			for(int i=0;i<k;i++){
				gid.goodsIcons.add(js.optString(i, ""));
			}
		}
		gid.itemIntro=j.optString("itemIntro","");
		return gid;
	}

}
