/*
 * Uploads a batch of local images for a goods listing, one multipart request per file. Each
 * request carries signed form parameters. Building an instance shows a progress dialog right away.
 * upLoadSrc sets the expected total, and each request callback, success or failure, adds one to a
 * completion counter. When that counter reaches the total, a toast reports the number of
 * successful uploads, the dialog closes and the hosting Activity finishes.
 */
package com.jaltenor.trade.assistor.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.android.base.data.extra.JsonRequest;
import com.dorrevik.android.base.data.model.BaseModel;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.api.Api;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.widget.GameDetailMiddleView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class UpLoadUtil {

    public static UpLoadUtil instance;
    private Context          mContext;
    /**
     * Number of files expected in the current batch.
     */
    public int               sum;
    /**
     * Number of callbacks received so far. Reaching sum triggers the finish step.
     */
    public int               times                                    ;
    public boolean           isFirst     = true;
    private ProgressDialog   mDialog;
    /**
     * Counts uploads the server answered with resultCode 200. It is shown in the final toast.
     */
    private int              successTimes = 0; 

    private UpLoadUtil(Context context) {
        mContext = context;
        showDialog();
    }
    
    /**
     * Every call builds a new instance and so opens a new dialog. The static field only keeps the
     * latest one. context must be an Activity, because completion casts it to finish the screen.
     */
    public static UpLoadUtil getInstance(Context context) {
        instance = new UpLoadUtil(context);
        return instance;
    }

    private void showDialog() {
        mDialog = new ProgressDialog(mContext);
        mDialog.setMessage("正在上传图片，请稍候…");
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Counters are reset before any request starts, so callbacks from this batch are counted
     * against this batch's size.
     */
    public void upLoadSrc(String[] src, String id) {
        times = 0;
        sum = src.length;
        for (String imgFile : src) {
            upLoad(imgFile, id);
        }
    }

    public void upLoad(String imgFile, String id) {
        File file = new File(imgFile);
        // Returns before any request is made, so no callback counts this file toward times.
        if (!file.exists()) {
            Toast.makeText(mContext, "该图片实体不存在，无法上传", Toast.LENGTH_SHORT).show();
            return;
        }
        if (imgFile != null && imgFile.trim().length() > 0) {

            final Uri uri = Uri.parse(Api.at("http://upload.example:28055/upload"));
            BaseModel<JSONObject> model = new BaseModel<JSONObject>(JaltenorApp.get()
                    .getRequestQueue(), uri) {

                @Override
                protected JsonRequest<JSONObject> makeRequest() {

                    JsonRequest<JSONObject> jsonRequest = new JsonRequest<JSONObject>(uri,
                            new DataCallback<JSONObject>() {

                                @Override
                                public void onSuccess(JSONObject result) {
                                    Log.e("DataCallback success", "result:" + result);
                                    // A missing or non-200 resultCode (optInt gives -1) is not
                                    // counted as a success, but it still counts as a completed
                                    // request.
                                    if (result.optInt("resultCode", -1) == 200) {
                                        successTimes++;
                                        // Keeps GameDetailMiddleView's shared image count in step
                                        // with images that were actually stored.
                                        GameDetailMiddleView.imageNum--;
                                    }
                                    isOK();
                                }

                                // Called from both onSuccess and onFailure. With three files, the
                                // third callback makes times equal sum and runs the finish step
                                // exactly once.
                                private synchronized void isOK() {
                                    times++;
                                    if (sum == times) {
                                        Toast.makeText(mContext, successTimes+"张图片上传成功", Toast.LENGTH_SHORT).show();
                                        times = 0;
                                        mDialog.dismiss();
                                        ((Activity) mContext).finish();
                                    }
                                }

                                @Override
                                public void onFailure(Throwable t) {

                                    Log.e("DataCallback success", t.getMessage(), t);
                                    isOK();

                                }

                            });
                    // The file is attached under the form field name "file0".
                    jsonRequest.setMultipartFile("file0", new File(imgFile));

                    String ls = "5242880,6291456";
                    String ex = "jpg,gif,png";
                    // A 12-digit local timestamp, two digits each for year, month, day, hour,
                    // minute and second. It is also part of the signed string.
                    String ts = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
                    String resp = "json";

                    // The callback address sent as rd: the API base, a slash, then the encoded
                    // scheme-specific part of the selling-goods picture URI for this id.
                    String rd = Api.BASE_URI
							+ "/"
							+ UriHelper
									.getAddSellingGoodsPicUri(id)
									.getEncodedSchemeSpecificPart();

                    String rs = "0";
                    String is = "120,120;480,318";
                    String wm = "0";

                    // The signed string joins ls, ex, ts, resp and a fixed constant with commas.
                    // Because ls and ex already contain commas, the result is one comma-separated
                    // list. Changing any of those four values without matching the server breaks
                    // the signature.
                    String s = String.format("%s,%s,%s,%s,%s",
                            ls, ex,
                            ts,
                            resp,
                            "<UPLOAD_SIGN_SALT>");

                    // vc is the MD5 of that string and is sent with the plain values so the server
                    // can recompute and compare it.
                    String vc = Utils.md5(s);

                    jsonRequest.addPostParam("ls", ls);
                    jsonRequest.addPostParam("ex", ex);
                    jsonRequest.addPostParam("ts", ts);
                    jsonRequest.addPostParam("resp", resp);
                    jsonRequest.addPostParam("rd", rd);
                    jsonRequest.addPostParam("rs", rs);
                    jsonRequest.addPostParam("is", is);
                    jsonRequest.addPostParam("wm", wm);
                    jsonRequest.addPostParam("vc", vc);
                    jsonRequest.setShouldCache(false);
                    System.out.println("rd----------" + rd);
                    return jsonRequest;
                }

            };
            
            model.startLoad();
        }
    }
}
