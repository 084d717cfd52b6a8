/*
 * Describes one form field of a model view: its label, value, input limits, validation regex and
 * choice values.
 */
package com.jaltenor.trade.assistor.data.to;

import java.util.List;

public class ModelViewItemTo extends ResTO {
	public short resultCode;
	public String token;
	public String name;
	public String value;
	public String url;
	public String view;
	public String typeLimit;
	public String notice;
	public String innerValue;
	public String maxLength;
	public String title;
	public String regex;
	public String regexError;

	public List<ModelViewValues> values;
	
	public boolean required ;

	/**
	 * Items count as equal when clz, dataType and view match, so two fields with the same view
	 * string collide in sets.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof ModelViewItemTo ?o.toString().equals(toString()) : false; 
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return clz.name()+"_"+dataType.name()+"_"+view;
	}

}
