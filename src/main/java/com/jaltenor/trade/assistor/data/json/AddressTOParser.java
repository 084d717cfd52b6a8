/*
 * Maps an address response, with its result message, onto an AddressTO. Absent strings read as
 * empty, and an absent id or resultCode reads as -1.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.AddressTO;

import org.json.JSONObject;

public class AddressTOParser implements JsonParser<AddressTO> {

	@Override
	public String getDataType() {
		return Clz.AddressTO.name();
	}

	@Override
	public AddressTO parseObject(JSONObject o) throws ParserException {
		AddressTO to = new AddressTO();
		to.clz = Clz.AddressTO;
		to.dataType = DataType.Dir;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		to.resultMsg = o.optString("resultMsg", "");
		// optInt yields -1 both for a missing id and for one that is not a number.
		to.id = o.optInt("id", -1);
		to.name = o.optString("name", "");
		to.province = o.optString("province", "");
		to.city = o.optString("city", "");
		to.district = o.optString("district", "");
		to.street = o.optString("street", "");
		to.postcode = o.optString("postcode", "");
		to.phone = o.optString("phone", "");
		return to;
	}

}
