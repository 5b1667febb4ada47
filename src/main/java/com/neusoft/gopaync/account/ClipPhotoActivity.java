/*
 * Lets the user crop the image given as the intent data, saves the crop as a JPEG in the cache
 * directory, uploads it, and returns the server's id and the file URI to the caller. The int extra
 * type picks one of two crop layouts, and onResume and saveCroppedImage both follow that choice.
 * Confirming runs saveCroppedImage and then uploadPhoto; cancelling finishes with no result set.
 */
package com.neusoft.gopaync.account;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.headimagecliper.ClipViewLayout;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.v4.SiFragmentActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import retrofit.client.Header;
import retrofit.mime.TypedFile;

public class ClipPhotoActivity extends SiFragmentActivity implements View.OnClickListener {
	private ClipViewLayout clipLayoutOne;
	private ClipViewLayout clipLayoutTwo;
	private TextView cancelButton;
	private TextView okButton;
	/**
	 * Defaults to 1; 1 selects clipLayoutOne and any other value clipLayoutTwo.
	 */
	private int imageType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_clip_image);

		imageType = getIntent().getIntExtra("type", 1);

		initView();

		initData();

		initEvent();
	}

	@Override
	public void initView(){
		clipLayoutOne = (ClipViewLayout) findViewById(R.id.clipViewLayout1);
		clipLayoutTwo = (ClipViewLayout) findViewById(R.id.clipViewLayout2);
		cancelButton = (TextView) findViewById(R.id.btn_cancel);
		okButton = (TextView) findViewById(R.id.bt_ok);
	}

	@Override
	protected void initData() {
		ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                finish();
			}
		}, this.getResources().getString(R.string.accinfo_accinfo_clip_image));
	}

	@Override
	protected void initEvent() {
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The image is loaded into the chosen layout on every resume, not only the first.
		if(imageType == 1){
			clipLayoutOne.setVisibility(View.VISIBLE);
			clipLayoutTwo.setVisibility(View.GONE);
			clipLayoutOne.setImageSrc(getIntent().getData());
		}else{
			clipLayoutTwo.setVisibility(View.VISIBLE);
			clipLayoutOne.setVisibility(View.GONE);
			clipLayoutTwo.setImageSrc(getIntent().getData());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_ok:
				saveCroppedImage();
				break;
			case R.id.btn_cancel:
				finish();
				break;
		}
	}

	/**
	 * 剪切图片
	 */
	private void saveCroppedImage() {
		Bitmap zoomedCropBitmap;
		if(imageType == 1){
			zoomedCropBitmap = clipLayoutOne.clip();
		}else{
			zoomedCropBitmap = clipLayoutTwo.clip();
		}
		// A null crop stops here with a log entry and no upload.
		if (zoomedCropBitmap == null) {
			Log.e("android", "zoomedCropBitmap == null");
			return;
		}
		File mediaStorageDir = getCacheDir();
		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();
		}

		// The millisecond timestamp gives each crop its own file name, in the form
		// cropped_<millis>.jpg.
		Uri saveUri = Uri.fromFile(new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg"));
		if (saveUri != null) {
			OutputStream outputStream = null;
			try {
				outputStream = getContentResolver().openOutputStream(saveUri);
				if (outputStream != null) {
					// Written as JPEG at quality 90 out of 100.
					zoomedCropBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
				}
			} catch (IOException ex) {
				Log.e("android", "Cannot open file: " + saveUri, ex);
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException ex1) {
						ex1.printStackTrace();

					}
				}
			}
			// The upload starts only after the stream has been closed.
			uploadPhoto(saveUri);
		}
	}

	public void uploadPhoto(final Uri uri){
		CookieStore store = new CookieStore(this);
		// Uses the service interface nested in AccountManagementActivity; a null service ends the
		// upload with no message.
		AccountManagementActivity.MemberService memberService = (AccountManagementActivity.MemberService)new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this), AccountManagementActivity.MemberService.class).setCookie(store).create();
		if(memberService==null){
			return;
		}
		String realpath = uri.toString();
		// A content URI is turned into a path by reading column 1 of the first row, while a file
		// URI only has its scheme removed; URIs built by saveCroppedImage take the file branch.
		if(realpath.startsWith("content://")){
			ContentResolver contentResolver = this.getContentResolver();
			Cursor cursor = contentResolver.query(uri, null, null, null, null);
			cursor.moveToFirst();
			realpath = cursor.getString(1);
			cursor.close();
		}
		if(realpath.startsWith("file://"))
			realpath = realpath.replace("file://", "");
		File file = new File(realpath);
		// Sent as a TypedFile with MIME type image/jpg.
		memberService.uploadUserPhoto(new TypedFile("image/jpg", file), new ApiCallback<String>(this, String.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, String entity) {
				// An empty id counts as failure: a toast is shown and the screen stays open for
				// another try.
				if (StringUtils2.isEmpty(entity)) {
					Toast.makeText(ClipPhotoActivity.this, "保存失败，请稍候重试", Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent();
					// The caller receives the id as the id extra and the local file URI as the
					// intent data.
					intent.putExtra("id",entity);//头像id
					intent.setData(uri);
					ClipPhotoActivity.this.setResult(RESULT_OK, intent);
					ClipPhotoActivity.this.finish();
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable e) {
				// Messages are shown only for error codes from -9 to 9; every failure is logged
				// and the screen stays open.
				if(errorCode>-10&&errorCode<10){
					if(StringUtils2.isNotEmpty(errorMessage)){
						Toast.makeText(ClipPhotoActivity.this, errorMessage, Toast.LENGTH_LONG).show();
					}
				}
				Logger.e(ClipPhotoActivity.class, errorMessage);
			}
		});
	}
}
