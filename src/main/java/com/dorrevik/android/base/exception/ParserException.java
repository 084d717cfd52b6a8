/*
 * A checked exception thrown by JsonParser.parseObject and passed on by
 * JsonRawParserFactory.parse. Its three constructors mirror those of Exception.
 */
package com.dorrevik.android.base.exception;

/**
 * A JSON answer that a parser cannot read.
 */
public class ParserException extends Exception {

    public ParserException(String message) {
        super(message);
    }

    public ParserException(String message, Throwable cause) {
        super(message, cause);
    }

    public ParserException(Throwable cause) {
        super(cause);
    }
}
