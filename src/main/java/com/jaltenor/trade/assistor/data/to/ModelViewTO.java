/*
 * A model view form holding its field items plus ids and agreement text, with equality keyed on
 * token.
 */
package com.jaltenor.trade.assistor.data.to;

import java.util.ArrayList;

public class ModelViewTO extends ResTO {

	public ArrayList<ModelViewItemTo> modelViewListTo;
	public String path;
	public String sgId;
	public String groupType;
	public String goodsId;
	public String agreement;
	public short resultCode;
	public String token;

	@Override
	public boolean equals(Object o) {
		return o instanceof ModelViewTO ?o.toString().equals(toString()) : false; 
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	/**
	 * Views sharing clz, dataType and token are equal however their item lists differ; a null
	 * token prints as null.
	 */
	@Override
	public String toString() {
		return clz.name()+"_"+dataType.name()+"_"+token;
	}
}
