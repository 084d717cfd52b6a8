/*
 * Builds a ModelViewTO from a JSON description of a set of form fields. The top-level values are
 * read first. Then each object in "ModelView" becomes a ModelViewItemTo through
 * parseModelViewListTO, which in turn turns each object in that item's "values" array into a
 * ModelViewValues through parseValuesTO. Every list is created before its array is read, so all
 * lists are non-null.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.ModelViewItemTo;
import com.jaltenor.trade.assistor.data.to.ModelViewTO;
import com.jaltenor.trade.assistor.data.to.ModelViewValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 角色信息实体解析类
 */
public class ModelViewTOParser implements JsonParser<ModelViewTO> {

	@Override
	public String getDataType() {
		return Clz.ModelViewTO.name();
	}


	@Override
	public ModelViewTO parseObject(JSONObject o)
			throws ParserException {
		ModelViewTO to = new ModelViewTO();
		to.clz = Clz.ModelViewTO;
		to.token = o.optString("token", "");
		// goodsId and sgId stay strings, with an empty string when absent.
		to.goodsId = o.optString("goodsId", "");
		to.sgId = o.optString("sgId", "");
		to.groupType = o.optString("groupType", "");
		to.agreement = o.optString("agreement", ""); 
		to.path= o.optString("path", "");
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.dataType = DataType.Dir;
		to.modelViewListTo = new ArrayList<ModelViewItemTo>();

		// The key is read with an upper-case M, exactly as spelled here.
		JSONArray jsonArray = o.optJSONArray("ModelView");
		if(jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				ModelViewItemTo model = new ModelViewItemTo();
				JSONObject j = jsonArray.optJSONObject(i);
				// Array elements that are not objects are left out of modelViewListTo.
				if(j != null) {
					model = parseModelViewListTO(j);
					to.modelViewListTo.add(model);
				}
			}
		}


		return to;
	}

	/**
	 * Parses one entry of the "ModelView" array, including its selectable "values".
	 */
	private ModelViewItemTo parseModelViewListTO(JSONObject o) {
		ModelViewItemTo to = new ModelViewItemTo();
		to.dataType = DataType.Item;
		to.view = o.optString("view","");
		to.name = o.optString("name","");
		to.title = o.optString("title","");
		// maxLength is kept as a string; callers that need a number must convert it.
		to.maxLength = o.optString("maxLength","");
		to.value = o.optString("value","");
		
		// regex, regexError and notice fall back to empty strings, and required falls back to
		// false when absent.
		to.regex=o.optString("regex","");
		to.regexError=o.optString("regexError","");
		to.notice=o.optString("notice","");
		to.required=o.optBoolean("required",false);
		to.innerValue=o.optString("innerValue","");
		to.url=o.optString("url","");
		to.typeLimit=o.optString("typeLimit","");
		// The values list always exists, so an item without "values" has an empty list.
		to.values = new ArrayList<ModelViewValues>();
		JSONArray jsonArray = o.optJSONArray("values");
		if(jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				ModelViewValues model = new ModelViewValues();
				JSONObject j = jsonArray.optJSONObject(i);
				if(j != null) {
					model = parseValuesTO(j);
					to.values.add(model);
				}
			}
		}
	    return to;
	}

	/**
	 * Reads one selectable option: name and id as strings, and isSelected defaulting to false.
	 */
	private ModelViewValues parseValuesTO(JSONObject j) {
		ModelViewValues value = new ModelViewValues();
		value.dataType = DataType.Item;
		value.name= j.optString("name","");
		value.id = j.optString("id","");
		value.isSelected=j.optBoolean("isSelected",false);
		
		return value;
	}




	

}
