/*
 * Reads one kind of answer; JsonRawParserFactory files each parser under the type it reports.
 */
package com.dorrevik.android.base.data.extra;

import com.dorrevik.android.base.exception.ParserException;

import org.json.JSONObject;

/**
 * Reads a JSON answer whose "CLZ" is {@link #getDataType()}.
 */
public interface JsonParser<T> {
    String getDataType();

    T parseObject(JSONObject o) throws ParserException;
}
