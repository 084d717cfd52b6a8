/*
 * Holds one process-wide map from data type to parser. getInstance(list) adds parsers to it, and
 * parse hands each answer object to the matching parser.
 */
package com.dorrevik.android.base.data.extra;

import com.dorrevik.android.base.exception.ParserException;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of JSON parsers by data type. An answer is read by the parser its "CLZ" names; with
 * no CLZ or no such parser the answer itself is the result.
 */
public class JsonRawParserFactory {
    private static final JsonRawParserFactory INSTANCE = new JsonRawParserFactory();

    /**
     * A ConcurrentHashMap, so parsers may be registered and looked up from different threads. It
     * rejects null keys, which getParser avoids by answering null for a null type.
     */
    private final Map<String, JsonParser> mParsers = new ConcurrentHashMap<String, JsonParser>();

    /** Registers the parsers; a parser of a data type already known replaces the old one. */
    public static JsonRawParserFactory getInstance(List<JsonParser> parsers) {
        for (JsonParser parser : parsers) {
            INSTANCE.mParsers.put(parser.getDataType(), parser);
        }
        return INSTANCE;
    }

    public static JsonRawParserFactory getInstance() {
        return INSTANCE;
    }

    public JsonParser getParser(String dataType) {
        return dataType == null ? null : mParsers.get(dataType);
    }

    public Object parse(JSONObject answer) throws ParserException {
        // optString with a null fallback gives null when "CLZ" is absent. getParser then returns
        // null, and the raw JSONObject is returned unchanged.
        JsonParser parser = getParser(answer.optString("CLZ", null));
        return parser == null ? answer : parser.parseObject(answer);
    }
}
