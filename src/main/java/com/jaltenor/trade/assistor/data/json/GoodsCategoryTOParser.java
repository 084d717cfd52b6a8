/*
 * Builds a category tree from nested "items" arrays. parseObject turns each top-level object into
 * a GoodsCategoryItemTO at level 0, marked expanded. parseGoodsCategoryItem then recurses into any
 * child "items" array, placing children one level deeper and collapsed. The tree is as deep as the
 * JSON nests. Elements that are not objects are skipped at every depth, and missing strings become
 * empty strings.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.GoodsCategoryItemTO;
import com.jaltenor.trade.assistor.data.to.GoodsCategoryTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsCategoryTOParser implements JsonParser<GoodsCategoryTO> {

	@Override
	public String getDataType() {
		
		return Clz.GoodsCategoryTO.name();
	}

	@Override
	public GoodsCategoryTO parseObject(JSONObject o) throws ParserException {
		GoodsCategoryTO to=new GoodsCategoryTO();
		to.clz=Clz.GoodsCategoryTO;
		to.token=o.optString("token","");
		to.resultCode= (short) o.optInt("resultCode", -1);
		to.dataType=DataType.Dir;
		to.goodsCategoryItemTO=new ArrayList<GoodsCategoryItemTO>();
		JSONArray jsonArray=o.optJSONArray("items");
		if(jsonArray!=null){
			
			for(int i=0;i<jsonArray.length();i++){
				
				GoodsCategoryItemTO itemTO=new GoodsCategoryItemTO();
				JSONObject itemJson=jsonArray.optJSONObject(i);
				if(itemJson!=null){
					// Top-level entries start at level 0 and expanded. hasChild is decided inside
					// the method from the presence of an "items" array.
					itemTO=parseGoodsCategoryItem(itemJson, 0, true, false);
					to.goodsCategoryItemTO.add(itemTO);
				}
			}
		}
		return to;
	}

	/**
	 * Recursive: each call creates its own node and child list, so sibling subtrees share no
	 * state.
	 */
	private GoodsCategoryItemTO parseGoodsCategoryItem(JSONObject o,int level,boolean expanded,boolean hasChild) {
		GoodsCategoryItemTO t=new GoodsCategoryItemTO();
		t.dataType=DataType.Item;
        t.clz=Clz.GoodsCategoryTO;
        t.cId=o.optString("cId", "");
        t.goodsId=o.optString("goodsId","");
        t.name=o.optString("name","");
        t.token=o.optString("token","");
        t.resultCode= (short) o.optInt("resultcode", -1);
        
        // The child list is always created, so a leaf has an empty list rather than null.
        t.goodsCategoryItemTO=new ArrayList<GoodsCategoryItemTO>();
        t.level=level;
        t.expanded=expanded;
		JSONArray jsonArray=o.optJSONArray("items");
		// hasChild becomes true whenever an "items" array is present, even an empty one; otherwise
		// this method leaves it unassigned.
		if(jsonArray!=null){
			
			// A child of a top-level node gets level 1 and its own children get level 2; only
			// level-0 nodes are expanded.
			int tempLevel=level+1;
			t.hasChild=true;
			for(int i=0;i<jsonArray.length();i++){
				
				GoodsCategoryItemTO itemTO=new GoodsCategoryItemTO();
				JSONObject itemJson=jsonArray.optJSONObject(i);
				if(itemJson!=null){
					itemTO=parseGoodsCategoryItem(itemJson, tempLevel,false, false);
					t.goodsCategoryItemTO.add(itemTO);
				}
			}	
		}
		
		return t;
	}

}
