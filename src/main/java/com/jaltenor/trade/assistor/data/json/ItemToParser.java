/*
 * Builds an ItemTO from the JSON object for one listed item, reading every field with a fallback
 * so absent keys never throw. Scalar values are copied first, then three arrays: "icons" and
 * "snapshots" become string lists, and each object in "viewSnapshots" goes through
 * parseGameDetialImageUrl. That helper's two URLs are split into two parallel lists. getDataType
 * returns the Clz name of the type this parser produces.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.GameDetialImageUrl;
import com.jaltenor.trade.assistor.data.to.ItemTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemToParser implements JsonParser<ItemTO> {

	@Override
	public String getDataType() {
		return Clz.ItemTO.name();
	}

	@Override
	public ItemTO parseObject(JSONObject o) throws ParserException {
		ItemTO to = new ItemTO();
		to.dataType = DataType.Dir;
		to.clz = Clz.ItemTO;
		// The code is narrowed to short, so a missing key gives -1 and a value outside the short
		// range wraps around.
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.status = o.optInt("status", -1);
		to.sellStatus = o.optInt("sellStatus", -1);
		to.id = o.optLong("id",0L);
		to.isOnlineTrade = o.optBoolean("isOnlineTrade", false);
		to.isFavor  = o.optBoolean("isFavor", false);
		to.isStock  = o.optBoolean("isStock", false);
		to.isMyGoods  = o.optBoolean("isMyGoods", false);
		to.token = o.optString("token", "");
		to.gameId = o.optString("gameId", "");
		to.title = o.optString("title", "");
		to.server = o.optString("server", "");
	
		to.type = o.optString("type", "");
		to.tradeCnt = o.optString("tradeCnt", "");
		to.sallerDesc = o.optString("sallerDesc", "");
		to.jaltenorDesc = o.optString("jaltenorDesc", ""); 
		to.rewardPoint = o.optString("rewardPoint", "");
		to.expireDate = o.optString("expireDate", "");
		to.price = o.optString("price", "");
		to.salerCreditPoint = o.optString("salerCreditPoint", "");
		to.safePoint = o.optString("safePoint", "");
		to.stockCnt = o.optString("stockCnt", "");
		to.gameLogo = o.optString("gameLogo", "");
		to.canBargain  = o.optBoolean("canBargain", false);
		
		to.snapshotCnt = o.optInt("snapshotCnt", -1);
		to.sallerDescHTML = o.optString("sallerDescHTML", "");
		
		// The icons list is left unset when "icons" is absent or not an array. Otherwise each
		// index yields one entry, so the list length equals the array length.
		JSONArray  iconArray = o.optJSONArray("icons");
		if(iconArray != null){
			to.icons = new ArrayList<String>();
			int k=iconArray.length();
			for(int i=0;i<k;i++){
				to.icons.add(iconArray.optString(i, ""));
			}
		}
		
		JSONArray  jsonArray = o.optJSONArray("snapshots");
		if(jsonArray != null){
			to.snapshots = new ArrayList<String>();
			int k=jsonArray.length();
			for(int i=0;i<k;i++){
				to.snapshots.add(jsonArray.optString(i, ""));
			}
		}
		
		// Both view-snapshot lists are created before the null check, so callers get empty lists
		// rather than null when "viewSnapshots" is missing.
		JSONArray ja = o.optJSONArray("viewSnapshots");
		to.viewSnapshots_ori = new ArrayList<String>();
		to.viewSnapshots_app = new ArrayList<String>();

		if(ja != null){
			for(int i=0;i<ja.length();i++){
				GameDetialImageUrl gameDetialImageUrl = new GameDetialImageUrl();

			JSONObject itemObj = ja.optJSONObject(i);
				// Entries that are not objects are skipped. Both lists receive one value per kept
				// entry, so index i in viewSnapshots_ori and viewSnapshots_app describes the same
				// image.
				if(itemObj != null) {
					gameDetialImageUrl = parseGameDetialImageUrl(itemObj);

					to.viewSnapshots_ori.add(gameDetialImageUrl.originalUrl);
					to.viewSnapshots_app.add(gameDetialImageUrl.appUrl);
				}
			
			}
	
		}

		return to;
	}

	/**
	 * Maps "url" to appUrl and "originalUrl" to originalUrl, each falling back to an empty string.
	 */
	private GameDetialImageUrl parseGameDetialImageUrl(JSONObject o) {
		GameDetialImageUrl t = new GameDetialImageUrl();
		t.dataType =DataType.Item;
		t.appUrl = o.optString("url", "");
		t.originalUrl = o.optString("originalUrl", "");
		
		return t;
	}



}
