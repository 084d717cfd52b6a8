/*
 * Maps a page's items array to CouponListItemTO entries with a long id, title, price, counts,
 * validity date and notice. It returns a list that is empty when the array is missing.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.CouponListItemTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of coupons (ibox/coupon, order/coupon): only the items are returned.
 */
public class CouponListTOParser implements JsonParser<List<CouponListItemTO>> {

	@Override
	public String getDataType() {
		return Clz.CouponListTO.name();
	}

	@Override
	public List<CouponListItemTO> parseObject(JSONObject o) throws ParserException {
		List<CouponListItemTO> list = new ArrayList<CouponListItemTO>();
		JSONArray jsonArray = o.optJSONArray("items");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject j = jsonArray.optJSONObject(i);
				if (j != null) {
					CouponListItemTO t = new CouponListItemTO();
					t.clz = Clz.CouponListTO;
					t.dataType = DataType.Item;
					// Each item also reads its own "resultcode" and token keys.
					t.resultCode = (short) j.optInt("resultcode", -1);
					t.token = j.optString("token", "");
					// id is -1 when absent.
					t.id = j.optLong("id", -1);
					t.title = j.optString("title", "");
					t.price = j.optString("price", "");
					// The counts stay strings, so remainCnt and validCnt must be parsed before any
					// arithmetic. Absent counts are empty strings.
					t.remainCnt = j.optString("remainCnt", "");
					t.validCnt = j.optString("validCnt", "");
					t.validDate = j.optString("validDate", "");
					t.notice = j.optString("notice", "");
					list.add(t);
				}
			}
		}
		return list;
	}

}
