/*
 * Lets the user supply front and back photos of an identity card, from the camera or from a
 * content picker, and uploads each photo as soon as it is chosen. It then submits the two returned
 * image addresses. A tap on either image records the wanted side in direction and shows a chooser
 * dialog. The dialog's listeners start the camera or picker with request code 1 or 2 for the
 * front, and ten times that for the back. onActivityResult hands each result to a new
 * FileUploaderTaskLoader, which resolves a local file path in the background and posts it as a
 * multipart upload; its callback stores the original address in frontPic or backPic and shows the
 * thumbnail, and send proceeds only once both are held.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.android.base.data.extra.JsonRequest;
import com.dorrevik.android.base.data.model.BaseModel;
import com.dorrevik.android.base.data.model.ChangedListener;
import com.dorrevik.android.base.exception.ServerException;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.SelectIdCardLayout;
import com.jaltenor.trade.assistor.util.DialogHelper;
import com.jaltenor.trade.assistor.util.Logger;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdCardActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_IC_front;
	private ImageView iv_IC_back;
	private Button bt_IC_submit;

	private Context mContext;
	/**
	 * Request codes for the front side; the back side uses each value multiplied by 10, so
	 * onActivityResult tells the sides apart by whether the code is below 10.
	 */
	private int ACTIVITY_GET_IMAGE = 1;
	private int ACTIVITY_IMAGE_CAPTURE = 2;
	private View rootView;
	/**
	 * Source of the picture being processed: the camera output file Uri set before launching the
	 * camera, or the picked content Uri set in onActivityResult.
	 */
	private Uri originalUri;
	private View.OnClickListener cameraClickListener;
	private View.OnClickListener photoClickListener;
	/**
	 * True while the front side is being chosen and false for the back; set in onClick and read by
	 * the camera and picker listeners.
	 */
	private boolean direction;
	/**
	 * Camera output file, created in external storage with a millisecond-timestamp name.
	 */
	private File tmpFile = null;
	/**
	 * Original-size image addresses returned by the upload server; send requires both to be
	 * non-empty.
	 */
	private String frontPic;
	private String backPic;

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		rootView = View.inflate(mContext, R.layout.id_card_activity, null);
		initView();
		setEvent();
		return rootView;
	}
	private void setEvent() {
		iv_IC_front.setOnClickListener(this);
		iv_IC_back.setOnClickListener(this);
		bt_IC_submit.setOnClickListener(this);
		cameraClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogHelper.dissmissInputPwConfirmDialog();
				Intent imageCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The Uri is stored before launching because the camera result may arrive with no
				// data Intent, in which case onActivityResult and the loader fall back to
				// originalUri.
				tmpFile = new File(Environment.getExternalStorageDirectory(),
						System.currentTimeMillis() + ".jpg");
				setOriginalUri(Uri.fromFile(tmpFile));
				imageCapture.putExtra(MediaStore.EXTRA_OUTPUT,
						getOriginalUri());
				imageCapture
						.putExtra("filepath", tmpFile.getAbsolutePath());
				// Front photos use code 2 and back photos use 20.
				if (direction) {
					startActivityForResult(imageCapture,
							ACTIVITY_IMAGE_CAPTURE);
				} else {
					startActivityForResult(imageCapture,
							ACTIVITY_IMAGE_CAPTURE * 10);
				}
			}
		};

		photoClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogHelper.dissmissInputPwConfirmDialog();
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
				getImage.addCategory(Intent.CATEGORY_OPENABLE);
				getImage.setType("image/*");
				// Front picks use code 1 and back picks use 10.
				if (direction) {
					startActivityForResult(getImage, ACTIVITY_GET_IMAGE);
				} else {
					startActivityForResult(getImage, ACTIVITY_GET_IMAGE * 10);
				}
			}
		};
	}
	private void initView() {
		iv_IC_front = (ImageView) rootView.findViewById(R.id.iv_IC_front);
		iv_IC_back = (ImageView) rootView.findViewById(R.id.iv_IC_back);
		bt_IC_submit = (Button) rootView.findViewById(R.id.bt_IC_submit);
	}
	@Override
	protected View getMainView() {
		return null;
	}
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("身份验证", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, MemberInfoActivity.class);
		startActivity(intent);
	}

	public Uri getOriginalUri() {
		return originalUri;
	}

	public void setOriginalUri(Uri originalUri) {
		this.originalUri = originalUri;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_IC_front:
			direction = true;
			DialogHelper.showSelectIdCardLayoutDialog(new SelectIdCardLayout(
					mContext), cameraClickListener, photoClickListener);
			break;
		case R.id.iv_IC_back:
			direction = false;
			DialogHelper.showSelectIdCardLayoutDialog(new SelectIdCardLayout(
					mContext), cameraClickListener, photoClickListener);
			break;
		case R.id.bt_IC_submit:
			send();
			break;
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		setGestureInOnCreate(true);
		// The size check runs only when a data Intent is present; a camera result with no Intent
		// skips it and uploads the file at originalUri.
		if (resultCode == RESULT_OK) {
			if (data==null || !isExceed(data.getData())) {
				setLoadingBarVisibility(View.VISIBLE);
				// Picker results replace originalUri with the chosen content Uri, while camera
				// results keep the file Uri stored before launch.
				if (requestCode == ACTIVITY_GET_IMAGE || requestCode == ACTIVITY_GET_IMAGE*10) {
					setOriginalUri(data.getData());
				}
				// Codes 1 and 2 fill the front image and codes 10 and 20 fill the back. For
				// example, a back photo from the picker arrives as 10 and takes only the second
				// branch.
				if (requestCode < 10) {
					FileUploaderTaskLoader loader = new FileUploaderTaskLoader(mContext,requestCode,getOriginalUri(),new FileUploaderCallback() {
						@Override
						public void loadingUrl(String urlIcon, String oriIcon) {
							Logger.w("url", urlIcon);
							IdCardActivity.this.frontPic = oriIcon;
							iv_IC_front.setBackgroundResource(0);
							DetailBinderFactory.bindIcon(iv_IC_front, urlIcon);
						}
					});
					// Each result builds a fresh loader, and startLoading leads to forceLoad, so
					// every result starts exactly one upload.
					if (loader.isStarted()) {
						loader.reset();
					}
					loader.startLoading();
				}
				if (requestCode >= 10) {
					FileUploaderTaskLoader loader2 = new FileUploaderTaskLoader(mContext,requestCode,getOriginalUri(),new FileUploaderCallback() {
						@Override
						public void loadingUrl(String urlIcon, String oriIcon) {
							Logger.w("url", urlIcon);
							IdCardActivity.this.backPic = oriIcon;
							iv_IC_back.setBackgroundResource(0);
							DetailBinderFactory.bindIcon(iv_IC_back, urlIcon);
						}
					});
					if (loader2.isStarted()) {
						loader2.reset();
					}
					loader2.startLoading();
				}
			}else{
				Toast.makeText(getApplicationContext(), "上传图片过大", Toast.LENGTH_SHORT).show();
			}
		}
	}
	private void send() {
		// Both sides must be uploaded before submitting; the front is checked first, so only one
		// toast is shown.
		if (TextUtils.isEmpty(frontPic)) {
			Toast.makeText(getApplicationContext(), "请上传身份证正面照", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(backPic)) {
			Toast.makeText(getApplicationContext(), "请上传身份证背面照", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Utils.isNetworkConnected(this)) {
			Toast.makeText(getApplicationContext(), "联网失败,请检查网络",Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		JaltenorApp app = JaltenorApp.get();
		params.put("token", UriHelper.getToken());
		params.put("frontPic", frontPic);
		params.put("backPic",backPic);
		final DetailModel<JSONObject> sendResult = new DetailModel<JSONObject>(
				app.getRequestQueue(), UriHelper.getAddIDCardPicUri(),
				app.getApiContext(), params);
		sendResult.addChangedListener(new ChangedListener() {
			
			@Override
			public void onChanged() {
				// resultCode 200 means the submission was accepted and returns to
				// MemberInfoActivity; any other code, including the -1 default when the field is
				// missing, shows a failure toast.
				JSONObject o = sendResult.getData();
				int code = o.optInt("resultCode", -1);
                if (code == 200) {
                	Toast.makeText(mContext, "上传成功，审核将需要5个工作日", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(IdCardActivity.this, MemberInfoActivity.class);
					startActivity(intent);
                }else{
                	Toast.makeText(mContext, "上传失败", Toast.LENGTH_LONG).show();
                }
				setLoadingBarVisibility(View.GONE);
			}
			
			@Override
			public void onError(Throwable ex) {
				if (ex instanceof ServerException) {
					ServerException serverException= (ServerException) ex;
				    // A 555 response whose resultCode header is "502" calls reLogin and returns
				    // before the loading bar is hidden or any failure toast is shown.
				    if (serverException.getResponseCode() == 555 && 
				    		"502".equals(serverException.getHeader("resultCode"))) {
				    	reLogin();
				    	return;
				    }
				}
				Toast.makeText(getApplicationContext(), "上传失败",Toast.LENGTH_SHORT).show();
				setLoadingBarVisibility(View.GONE);
			}
		});
		sendResult.startLoad();
	}
	
	/**
	 * Looks up the picked image's file path through the media DATA column and reports whether it
	 * exceeds 5 whole megabytes. An empty path or a failed size read counts as not too large.
	 */
	private boolean isExceed(Uri originalUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor imagecursor = managedQuery(originalUri, proj, null, null, null);
		int actual_image_column_index = imagecursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		imagecursor.moveToFirst();
		String img_path = imagecursor
				.getString(actual_image_column_index);
		if (TextUtils.isEmpty(img_path)) {
			return false;
		}
		File file = new File(img_path);
		long fileSize = 0;
		try {
			fileSize = getFileSizes(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// fileSize is truncated to whole MB, so a 5.9 MB file gives 5 and passes, while a 6.2 MB
		// file gives 6 and is rejected.
		if (fileSize > 5) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 获取指定文件大小（MB）
	 */
	public long getFileSizes(File f) throws Exception {
		long size = 0;
		// available() on a stream over a regular file serves as its byte count; a missing file is
		// created empty and reports 0.
		if (f.exists()) {
			FileInputStream fis = new FileInputStream(f);
			try {
				size = fis.available();
			} finally {
				fis.close();
			}
		} else {
			f.createNewFile();
		}
		// Integer division by 1048576 (1024 × 1024) rounds down, so 3,500,000 bytes gives 3.
		return size / 1048576;
	}
	
	/**
	 * Runs once per picked or captured image. loadInBackground turns the source into a readable
	 * local file path, and deliverResult uploads that file and reports the returned addresses
	 * through mCallback.
	 */
	class FileUploaderTaskLoader extends AsyncTaskLoader<String> {
		private FileUploaderCallback mCallback;
		private int requestCode;
		private Uri data;
		/**
		 * Copy of picker content that had no file path; it is deleted once the upload answers or
		 * the load is cancelled.
		 */
		private File tmpFile = null;

		public FileUploaderTaskLoader(Context context) {
			super(context);
		}

		public FileUploaderTaskLoader(Context context, int requestCode,Uri data,FileUploaderCallback callback) {
			super(context);
			this.requestCode = requestCode;
			this.data = data;
			this.mCallback = callback;
		}

		@Override
		public String loadInBackground() {
			String imgFile = null;
			// For picker results the path comes from the media DATA column. When that is null or
			// blank, the content is copied in 1024-byte chunks into a new external-storage file,
			// and that file's path is used instead.
			if (requestCode == ACTIVITY_GET_IMAGE || requestCode == ACTIVITY_GET_IMAGE*10) {
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(data, proj, null,
						null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = cursor.getString(column_index);
				if (path == null || path.trim().length() == 0) {
					try {
						InputStream is = getContext().getContentResolver()
								.openInputStream(getOriginalUri());
						tmpFile = new File(
								Environment.getExternalStorageDirectory(),
								System.currentTimeMillis() + ".jpg");
						FileOutputStream fos = new FileOutputStream(tmpFile);
						byte[] buffer = new byte[1024];
						int pos = 0;
						while ((pos = is.read(buffer)) != -1) {
							fos.write(buffer, 0, pos);
						}
						fos.close();
						is.close();
						path = tmpFile.getAbsolutePath();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				imgFile = path;
			}else if (requestCode == ACTIVITY_IMAGE_CAPTURE || requestCode == ACTIVITY_IMAGE_CAPTURE*10) {
				// For camera results the path is taken from the file Uri set before the camera was
				// launched.
				imgFile = getOriginalUri().getEncodedPath();
			}
			return imgFile;
		}

		@Override
		public void deliverResult(String imgFile) {
			// A null path, as left by a failed copy, or a path whose file no longer exists stops
			// here with a toast.
			if (imgFile == null || !new File(imgFile).exists()) {
				setLoadingBarVisibility(View.GONE);
				Toast.makeText(mContext, "该图片实体不存在，无法上传", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (imgFile != null && imgFile.trim().length() > 0) {
				Uri uri = Uri.parse(com.jaltenor.trade.assistor.data.api.Api.at("http://upload.example:28055/upload"));
				final String picPath = imgFile;
				final BaseModel<JSONObject> model = 
						new BaseModel<JSONObject>(JaltenorApp.get().getRequestQueue(), uri) {
					@Override
					protected JsonRequest<JSONObject> makeRequest() {
						JsonRequest<JSONObject> request = new JsonRequest<JSONObject>(
								uri, new DataCallback<JSONObject>() {
									@Override
									public void onSuccess(JSONObject result) {
										Log.e("DataCallback success", "result:"+result);
										try {
											int statusCode = result.getInt("statusCode");
											// Status 1 with at least one fileList entry is a
											// success. The entry's url is the original address and
											// the first iconUrls element is the thumbnail, passed
											// to the callback as (thumbnail, original).
											if (1 == statusCode) {
												JSONArray array = result.getJSONArray("fileList");
												if (array.length() == 0) {
													uploadError(statusCode);
													setLoadingBarVisibility(View.GONE);
													return;
												}
												JSONObject o = (JSONObject) array.get(0);
												String oriIcon = o.getString("url");
												JSONArray iconArr = o.getJSONArray("iconUrls");
												String icon = iconArr.getString(0);
												mCallback.loadingUrl(icon, oriIcon);
												setLoadingBarVisibility(View.GONE);
											} else {
												setLoadingBarVisibility(View.GONE);
												uploadError(statusCode);
											}
										} catch (Exception e) {
											setLoadingBarVisibility(View.GONE);
											e.printStackTrace();
										}
										// The copied temporary file is removed whatever the
										// outcome; camera files are never held in this field, so
										// they are kept.
										if (tmpFile != null) {
											tmpFile.delete();
										}
									}
									private void uploadError(int statusCode) {
										Toast.makeText(mContext, "上传失败",
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onFailure(Throwable e) {
										Log.e("DataCallback success", e.getMessage(), e);
										Toast.makeText(mContext, "上传失败",
												Toast.LENGTH_SHORT).show();
										if (tmpFile != null) {
											tmpFile.delete();
										}
									}
								});
						// The file goes out as multipart part file0 together with the fixed form
						// fields below, including a check value and a token.
						request.setMultipartFile("file0", new File(picPath));
						String limitFileSize = "5242880,6291456";
						String fileExt = "jpg,gif,png";
						String timestamp = new SimpleDateFormat("yyMMddHHmmss")
								.format(new Date());
						String responseType = "json";
						request.addPostParam("ls", limitFileSize);
						request.addPostParam("ex", fileExt);
						request.addPostParam("ts", timestamp);
						request.addPostParam("resp", responseType);
						request.addPostParam("rs", "0");
						request.addPostParam("is", "160,0");
						request.addPostParam("wm", "0");
						// 校验码：各上传参数加盐后的 MD5
						request.addPostParam("vc", Utils.md5(String.format(
								"%s,%s,%s,%s,%s", limitFileSize, fileExt,
								timestamp, responseType, "UPLOAD_SALT_PLACEHOLDER")));
						request.addPostParam("token", "UPLOAD_TOKEN_PLACEHOLDER");
						request.setShouldCache(false);
						return request;
					}
				};
				model.startLoad();
			}
		}

		@Override
		protected void onStartLoading() {
			// The default onStartLoading does nothing, so forcing the load here is what makes
			// startLoading run loadInBackground.
			forceLoad();
		}

		@Override
		public void onCanceled(String data) {
			if (tmpFile != null) {
				tmpFile.delete();
			}
		}
	}
	
	/**
	 * Implemented in onActivityResult to keep the original address for send and to show the
	 * thumbnail on the matching side's image.
	 */
	interface FileUploaderCallback {
	    /**
	     * @param urlIcon 图片缩略地址
	     * @param oriIcon 图片原始地址
	     */
	    public void loadingUrl(String urlIcon,String oriIcon);
	}
}
