/*
 * Adds an optional file upload to the base Request. After setMultipartFile, getBody replaces the
 * base body with a multipart entity: each post parameter becomes a UTF-8 text part and the file is
 * added as a binary part. With no file set, the base body is used unchanged.
 */
package com.dorrevik.android.base.data.extra;

import android.net.Uri;

import com.dorrevik.android.base.AsyncObserver;
import com.dorrevik.android.base.data.Request;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A request whose JSON answer is read by the parser its "CLZ" names (the JSONObject itself when
 * there is none).
 */
public class JsonRequest<D> extends Request<D> {
    private String mFileField;
    private File mFile;

    public JsonRequest(Uri uri, AsyncObserver<D, Throwable> callback) {
        super(uri, callback);
    }

    /** Subclasses are JSON requests too. */
    @Override
    public String getBaseClazz() {
        // Uses JsonRequest.class rather than getClass(), so every subclass reports the same base
        // class name.
        return JsonRequest.class.getSimpleName();
    }

    /** Sends the request as a multipart POST carrying file under fieldName beside the post params. */
    public void setMultipartFile(String fieldName, File file) {
        mFileField = fieldName;
        mFile = file;
    }

    @Override
    protected HttpEntity getBody() {
        // mFile is null until setMultipartFile gives a file, and the body the base class builds is
        // used while it stays null.
        if (mFile == null) {
            return super.getBody();
        }
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // Text parts are declared text/plain in UTF-8 so parameter values keep non-ASCII
        // characters.
        ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
        for (Map.Entry<String, String> e : getPostParams().entrySet()) {
            builder.addTextBody(e.getKey(), e.getValue(), text);
        }
        builder.addBinaryBody(mFileField, mFile);
        return builder.build();
    }
}
