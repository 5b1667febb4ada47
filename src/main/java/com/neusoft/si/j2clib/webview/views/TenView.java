/*
 * Hosts a web page inside a vertical layout made of an optional title bar and a TenWebView, and
 * gives that page native services through a JavaScript bridge. The page calls handlers named
 * "Native.*" with string data, which is usually JSON parsed by fastjson. Each handler does its
 * work: navigation through the hosting TenBaseSiWebViewActivity, HTTP via Retrofit, key-value
 * storage, speech input, photo picking, PDF viewing or QR scanning. Most handlers acknowledge with
 * an empty bridge callback, and results go back by loading "javascript:J2C.*" URLs into the same
 * WebView. The hosting activity must be a TenBaseSiWebViewActivity and must forward its lifecycle
 * calls and onActivityResult to the ten* methods, because several results arrive only through that
 * path.
 */
package com.neusoft.si.j2clib.webview.views;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.hyy.jsbridge.BridgeCallback;
import com.hyy.jsbridge.BridgeHandler;
import com.iflytek.cloud.SpeechError;
import com.neusoft.si.j2clib.AppResources;
import com.neusoft.si.j2clib.base.speech.FileUtils;
import com.neusoft.si.j2clib.base.speech.JsonUtils;
import com.neusoft.si.j2clib.base.speech.SpeechListener;
import com.neusoft.si.j2clib.base.speech.DisplayUtils;
import com.neusoft.si.j2clib.base.speech.SpeechHelper;
import com.neusoft.si.j2clib.base.speech.UrlUtils;
import com.neusoft.si.j2clib.base.pdf.Pdf2Activity;
import com.neusoft.si.j2clib.base.storage.AppStorage;
import com.neusoft.si.j2clib.bdspeech.core.exception.BdspeechException;
import com.neusoft.si.j2clib.bdspeech.manager.BdSpeechManager;
import com.neusoft.si.j2clib.webview.BaseQrcodeActivity;
import com.neusoft.si.j2clib.webview.TenBaseSiWebViewActivity;
import com.neusoft.si.j2clib.webview.api.NetworkApi;
import com.neusoft.si.j2clib.webview.bean.NativeStorage;
import com.neusoft.gopaync.jtjWeb.data.StatusObjDTO;
import com.neusoft.si.j2clib.webview.bean.ToastBean;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.iwf.photopicker.PhotoPicker;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The long constructor assigns its fields before init runs, because setupViews reads hideTitleBar,
 * titleText and initialUrl while building the views.
 */
public class TenView extends LinearLayout {
	/**
	 * Created by createWebView during setupViews. Its fileUploadCallback and filePathCallback are
	 * filled by the WebView's file chooser and are consumed and cleared in tenOnActivityResult.
	 */
	public TenWebView webView;
	public String initialUrl;
	/**
	 * JSON object text. ensurePageId normalizes it so it always carries a pageId key. It is pasted
	 * unquoted into J2C.onFetchParamSuccessed and J2C.onCustomBackAction, so it must stay valid
	 * object text.
	 */
	public String pageParams;
	public String titleText;
	public String pageTitle;
	public boolean hideTitleBar;
	Context context;
	private LayoutInflater inflater;
	/**
	 * Set only by the long constructor. The Native.pickPhotos handler takes its count from the
	 * page data instead of from this field.
	 */
	public int photoLimit;
	private View titleBar;
	private LinearLayout contentLayout;
	private ImageView backButton;
	private final String methodPost = "POST";
	private final String methodGet = "GET";
	private final String methodPut = "PUT";
	private final String methodDelete = "DELETE";
	/**
	 * Turned on by callJsReplaceBackResult and never turned off in this class.
	 */
	public boolean customBackAction = false;
	/**
	 * Applied to the connect, write and read timeouts of the OkHttpClient built for each request.
	 */
	private final long timeoutSeconds = 60;
	/**
	 * Keyed by the "feature" value. Registering the same feature again replaces the earlier JSON
	 * object.
	 */
	public Map<String, JSONObject> registeredBroadcasts = new HashMap<String, JSONObject>();

	/**
	 * Hands the back press to the host activity. The cast fails if the context is not a
	 * TenBaseSiWebViewActivity.
	 */
	public void tellBackPressed(){
		((TenBaseSiWebViewActivity)getmContext()).handleBackProcess();
	}

	/**
	 * With this constructor every page field keeps its default. The title bar is therefore shown,
	 * with no title text.
	 */
	public TenView(Context context) {
		super(context);
		this.context = context;
		init(null, 0);
	}

	public TenView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(attrs, 0);
	}

	public TenView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init(attrs, defStyleAttr);
	}

	/**
	 * setupViews loads the URL before ensurePageId rewrites pageParams. This works because WebView
	 * loading is asynchronous, so bridge calls reach the handlers only after the constructor has
	 * returned.
	 */
	private void init(AttributeSet attrs, int defStyle) {
		setupViews();
		ensurePageId();
		initExtra();
	}

	/**
	 * Fields are set before init because setupViews reads them. Setting them after init would
	 * build the title bar and load the page with default values.
	 */
	public TenView(Context context,String initialUrl, String pageTitle, String pageParams, int photoLimit,
			String titleText, boolean hideTitleBar){
		super(context);
		this.context = context;
		this.photoLimit = photoLimit; // 设备拍摄或照片选择最大个数;
		this.initialUrl = initialUrl; // 加载初始url;
		this.pageTitle = pageTitle; // 页面title;
		this.pageParams = pageParams; // 初始化页面参数;
		this.titleText = titleText; // title业务名称;
		this.hideTitleBar = hideTitleBar; // 是否隐藏bar;
		init(null, 0);
	}

	public TenWebView getTenWebView() {
		return this.webView;
	}

	/**
	 * Forward these from the host activity's matching lifecycle callbacks.
	 */
	public void tenOnPause() {
		this.webView.onPause();
	}

	public void tenOnResume() {
		this.webView.onResume();
	}

	/**
	 * WebView.pauseTimers is process-wide, so this pauses JavaScript timers in every WebView of
	 * the app, not only this one.
	 */
	public void tenPauseTimers() {
		this.webView.pauseTimers();
	}

	public void tenResumeTimers() {
		this.webView.resumeTimers();
	}

	public void tenReload() {
		this.webView.reload();
	}

	public void loadTenURL(String url) {
		this.webView.loadUrl(url);
	}

	public void loadTenWithHtml(){

	}

	public void postTenURL() {

	}

	public void tenDestroy() {
		this.webView.destroy();
	}

	public boolean tenCanGoBack() {
		return this.webView.canGoBack();
	}

	public void tenGoBack() {
		this.webView.goBack();
	}

	// 233/666: photo picker, 234: web page file chooser, 99: face scan, 12138: QR code scan
	public void tenOnActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch depends on resultCode first. OK with 233 or 666 goes to the photo result, OK
		// with 234 feeds the web file chooser, CANCELED with 99, 233 or 234 is handled below, and
		// a resultCode of 12138 means a QR result. Any other combination is ignored.
		Log.e("Tenview", "tenOnActivityResult invoked");
		if (resultCode == Activity.RESULT_OK
				&& (requestCode == 233 || requestCode == 666)) {
			onPickPhotosResult(data);
		} else if (resultCode == Activity.RESULT_OK && requestCode == 234) {
			// The single-value callback receives only the first selected path.
			if (this.webView.fileUploadCallback != null) {
				if (resultCode == Activity.RESULT_OK && requestCode == 234) {
					ArrayList<String> photos = data
							.getStringArrayListExtra("SELECTED_PHOTOS");
					File imageFile = new File(photos.get(0));

					// Can be null when the file is missing and MediaStore has no row for it.
					Uri inputuri = getImageContentUri(context, imageFile);
					this.webView.fileUploadCallback.onReceiveValue(inputuri);
					// Cleared after delivery so a later result cannot be sent to a callback the
					// WebView has already used.
					this.webView.fileUploadCallback = null;
				} else {
					this.webView.fileUploadCallback.onReceiveValue(null);
				}
			}

			// The array keeps the picker's order, with one content Uri per selected path. An entry
			// may be null for a missing file.
			if (this.webView.filePathCallback != null) {
				if (resultCode == Activity.RESULT_OK && requestCode == 234) {
					ArrayList<String> selectedPhotos = data
							.getStringArrayListExtra("SELECTED_PHOTOS");
					Uri selectedResults[] = new Uri[selectedPhotos.size()];
					for (int i = 0; i < selectedPhotos.size(); i++) {
						File imageFile = new File(selectedPhotos.get(i));

						Uri inputuri = getImageContentUri(context, imageFile);
						selectedResults[i] = inputuri;
						Log.e("photos" + i, selectedPhotos.get(i));
						Log.e("selectedResults" + i, selectedResults[i]
								.toString());
					}
					this.webView.filePathCallback.onReceiveValue(selectedResults);
					this.webView.filePathCallback = null;
				} else {
					this.webView.filePathCallback.onReceiveValue(null);
				}
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// A cancelled face scan is still reported. onScanFaceResult treats missing data as a
			// "fail" result.
			if (requestCode == 99) {
				onScanFaceResult(data);
			} else if (requestCode == 233) {
				// Answering with null ends the pending chooser. WebView will not show another file
				// chooser until the earlier callback has been answered.
				if (this.webView.fileUploadCallback != null) {
					this.webView.fileUploadCallback.onReceiveValue(null);
					this.webView.fileUploadCallback = null;
				}
				if (this.webView.filePathCallback != null) {
					this.webView.filePathCallback.onReceiveValue(null);
					this.webView.filePathCallback = null;
				}
			} else if (requestCode == 234) {
				if (this.webView.fileUploadCallback != null) {
					this.webView.fileUploadCallback.onReceiveValue(null);
					this.webView.fileUploadCallback = null;
				}
				if (this.webView.filePathCallback != null) {
					this.webView.filePathCallback.onReceiveValue(null);
					this.webView.filePathCallback = null;
				}
			}
		} else if (resultCode == 12138) {
			// This branch tests resultCode, not requestCode, so BaseQrcodeActivity must finish
			// with result code 12138 for the scan text to reach the page.
			onQrCodeResult(data);
		}
	}

	/**
	 * Turns a file path into an image content Uri. It first looks for a MediaStore row whose DATA
	 * column equals the absolute path. If none exists but the file does, it inserts a new row. If
	 * the file is missing it returns null.
	 */
	public static Uri getImageContentUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context
				.getContentResolver()
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media._ID },
						MediaStore.Images.Media.DATA + "=? ",
						new String[] { filePath }, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			Uri baseUri = Uri.parse("content://media/external/images/media");
			return Uri.withAppendedPath(baseUri, "" + id);
		} else {
			if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				// The Uri of the new row comes from the insert itself and can be null if the
				// insert is refused.
				return context.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}

	public Context getmContext() {
		return context;
	}

	/**
	 * Overridable. The back icon calls the activity's handleBackProcess until
	 * callJsReplaceBackResult replaces that listener. The close icon always finishes the activity.
	 */
	protected View createTitleBar(LayoutInflater inflater) {
		View titleBar = inflater.inflate(AppResources.LayoutIds.j2clib_a1_title_and_back, null);
		TextView title = (TextView) titleBar.findViewById(AppResources.ViewIds.textViewTitle);
		title.setText(this.titleText);

		this.backButton = (ImageView) titleBar.findViewById(AppResources.ViewIds.imageViewBack);
 		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((TenBaseSiWebViewActivity)getmContext()).handleBackProcess();
			}
		});
		ImageView closeButton = (ImageView) titleBar.findViewById(AppResources.ViewIds.imageViewClose);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden while this view is still attached, because hideKeyboard
				// needs its window token.
				hideKeyboard();
				((TenBaseSiWebViewActivity)getmContext()).finish();
			}
		});
		return titleBar;
	}
	/**
	 * Uses this view's window token. No flags are passed.
	 */
	private void hideKeyboard() {
		InputMethodManager imm =  (InputMethodManager) getmContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}
		/**
		 * The layout's root must be a TenWebView, or the cast throws.
		 */
		protected TenWebView createWebView(LayoutInflater inflater) {
		return (TenWebView) inflater.inflate(AppResources.LayoutIds.j2clib_ten_webview, null);
	}

	/**
	 * The title bar is always created, even when hidden, so buildTitleButtons and backButton still
	 * have views to work on. Its height is fixed at 50dp and the WebView fills the rest.
	 */
	private void setupViews() {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		contentLayout = (LinearLayout) inflater.inflate(AppResources.LayoutIds.j2clib_ten_view, null);

		titleBar = createTitleBar(inflater);
		webView = createWebView(inflater);
		titleBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						DisplayUtils.dp2px(getmContext(), 50.0f)));
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
		if(!hideTitleBar) {
			contentLayout.addView(titleBar);
		}
		contentLayout.addView(webView);

		// Handlers are registered before the view is added and before loadUrl, so the page's first
		// bridge calls find them.
		registerJsHandlers();
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		addView(contentLayout);
		webView.loadUrl(this.initialUrl);
	}

	/**
	 * Parses pageParams and writes it back with pageId present. For example, {"a":1} becomes
	 * {"a":1,"pageId":""} and a null pageParams becomes {"pageId":""}. An existing pageId is kept.
	 */
	private void ensurePageId() {
		JSONObject jObj = JSON.parseObject(this.pageParams);
		if(jObj == null) {
			jObj = new JSONObject();
			jObj.put("pageId", "");
		} else {
			// get also returns null when the key is present with a JSON null value, so that case
			// is replaced with "" too.
			if(jObj.get("pageId") == null) {
				jObj.put("pageId", "");
			}
		}
		this.pageParams = JSON.toJSONString(jObj);
	}

	private void initExtra() {
	}

	/**
	 * Handlers that finish their work call callback.onCallBack(null) as a bare acknowledgement.
	 * When they throw, they only log, so the page gets no acknowledgement. Data results go back
	 * separately through J2C.* calls. Subclasses may override this to add more handlers.
	 */
	protected void registerJsHandlers() {
		webView.registerHandler("Native.registerJ2CReadyCallback", new BridgeHandler() {
			@Override
			public void handler(String data, BridgeCallback callback) {
				// Does not use the bridge callback. It answers by calling J2C.j2cReadyCallback
				// with a fixed name string.
				TenView.this.webView.loadUrl("javascript:J2C.j2cReadyCallback('jtcReadyCallback')");
			}
		});

		webView.registerHandler("Native.buildTitleButtonGroup", new BridgeHandler() {
			@Override
			public void handler(String data, BridgeCallback callback) {
				try {
					JSONArray jbutton = JSON.parseArray(data);
					// The data must be a JSON array of button descriptions.
					buildTitleButtons(jbutton);
					callback.onCallBack(null);
				} catch(Exception ex){
					Log.e("Tenview", ex.getMessage());
				}
			}
		});

		webView.registerHandler("Native.sendBroadcast", new BridgeHandler() {
			@Override
			public void handler(String data, BridgeCallback callback) {
				try {
					JSONObject jObj = JSON.parseObject(data);
					sendBroadcast(jObj);
					callback.onCallBack(null);
				} catch(Exception ex){
					Log.e("Tenview", ex.getMessage());
				}
			}
		});

		webView.registerHandler("Native.registerBroadcast", new BridgeHandler() {
			@Override
			public void handler(String data, BridgeCallback callback) {
				try {
					JSONObject jObj = JSON.parseObject(data);
					registerBroadcast(jObj);
					callback.onCallBack(null);
				} catch(Exception ex){
					Log.e("Tenview", ex.getMessage());
				}
			}
		});

		webView.registerHandler("Native.openInBrowser", new BridgeHandler() {
			@Override
			public void handler(String data, BridgeCallback callback) {
				try {
					JSONObject jData = JSON.parseObject(data);
					// Without a "url" key, a short toast about missing parameters is shown and the
					// page still gets its acknowledgement.
					if(jData.containsKey("url")) {
						openBrowser(getmContext(), jData.getString("url"));
					}
					else {
						Toast.makeText(context, "缺少必要参数，请检查！", Toast.LENGTH_SHORT).show();
					}
					callback.onCallBack(null);
				} catch(Exception ex){
					Log.e("Tenview", ex.getMessage());
				}
			}
		});

		webView.registerHandler("Native.backToPage", new BridgeHandler() {
			@Override
			public void handler(String data, BridgeCallback callback) {
				try {
					JSONObject jData = JSON.parseObject(data);
					// The whole object goes to the activity, which decides which page to return
					// to.
					if(jData.containsKey("toPageId")) {
						((TenBaseSiWebViewActivity)context).receivedBackSignal(jData);
					}
					else {
						Toast.makeText(context, "缺少必要参数，请检查！", Toast.LENGTH_SHORT).show();
					}
					callback.onCallBack(null);
				} catch(Exception ex){
					Log.e("Tenview", ex.getMessage());
				}
			}
		});

		webView.registerHandler("Native.showToast", new BridgeHandler() {
			@Override
			public void handler(String data, BridgeCallback callback) {
				try {
					// The data is decoded into a ToastBean, and its param text is shown.
					ToastBean decode = JsonUtils.decode(data, ToastBean.class);
					Toast.makeText(context, decode.getParam(), Toast.LENGTH_SHORT).show();
					callback.onCallBack(null);
				} catch(Exception ex){
					Log.e("Tenview", ex.getMessage());
				}
			}
		});

		webView.registerHandler("Native.createNewWebPage", new BridgeHandler() {
			@Override
			public void handler(String data, BridgeCallback callback) {
				try {
					JSONObject jData = JSON.parseObject(data);
					// Both "pageId" and "url" are required before the activity is asked to open
					// the new page.
					if(jData.containsKey("pageId") && jData.containsKey("url")) {
						((TenBaseSiWebViewActivity)context).receivedOpenSignal(jData);
					}
					else {
						Toast.makeText(context, "缺少必要参数，请检查！", Toast.LENGTH_SHORT).show();
					}
					callback.onCallBack(null);
				} catch(Exception ex){
					Log.e("Tenview", ex.getMessage());
				}
			}
		});

		webView.registerHandler("Native.fetchParam", new BridgeHandler() {
			@Override
			public void handler(String data, BridgeCallback callback) {
				try {
					// Ignores the data and pushes the current pageParams to the page.
					callJsFetchParamResult();
					callback.onCallBack(null);
				} catch(Exception ex){
					Log.e("Tenview", ex.getMessage());
				}
			}
		});

		webView.registerHandler("Native.sendResultToOtherPage", new BridgeHandler() {
			@Override
			public void handler(String data, BridgeCallback callback) {
				try {
					// No keys are checked here. The parsed object goes to the activity unchanged.
					JSONObject jObj = JSON.parseObject(data);
					((TenBaseSiWebViewActivity)context).receivedSendSignal(jObj);
					callback.onCallBack(null);
				} catch(Exception ex){
					Log.e("Tenview", ex.getMessage());
				}
			}
		});

		webView.registerHandler("Native.requestNet", new BridgeHandler() {
			@Override
			public void handler(String data, BridgeCallback callback) {
				try {
					JSONObject jObj = JSONObject.parseObject(data);
					// Without serialNum the request is dropped silently. No path of this handler
					// invokes the bridge callback, so the page learns the outcome only from
					// J2C.onRequestNetSuccessed, which carries the same serialNum.
					if(jObj.containsKey("serialNum")) {
						requestNet(jObj);
						return;
					} else {
						return;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					return;
				}
			}
		});

		webView.registerHandler("Native.saveNativeStorage", new BridgeHandler() {
			@Override
			public void handler(String data, BridgeCallback callback) {
				try {
					JSONObject jObj = JSONObject.parseObject(data);
					saveNativeStorage(jObj);
					callback.onCallBack(null);
				} catch(Exception ex){
					Log.e("Tenview", ex.getMessage());
				}
			}
		});

		webView.registerHandler("Native.getNativeStorage", new BridgeHandler() {
			@Override
			public void handler(String data, BridgeCallback callback) {
				try {
					// The data is the raw storage key, not JSON.
					getNativeStorage(data);
					callback.onCallBack(null);
				} catch(Exception ex){
					Log.e("Tenview", ex.getMessage());
				}
			}
		});

		webView.registerHandler("Native.startXunfeiYuYin", new BridgeHandler() {
			@Override
			public void handler(String data, BridgeCallback callback) {
				// Speech events are pushed to J2C.onstartXunfeiYuYined as JSON. "state" carries
				// volume or partial text, and "endCountDown" carries the final result or an error.
				SpeechHelper.build(context,data).startListening(new SpeechListener() {
					@Override
					public void onError(SpeechError speechError) {
							JSONObject jobj = new JSONObject();
							jobj.put("flag", "endCountDown");
							jobj.put("error", speechError.getErrorDescription());
							String params = "javascript:J2C.onstartXunfeiYuYined(" + jobj.toJSONString() + ")";
							webView.loadUrl(params);
					}

					@Override
					public void onVolumeChange(int vol) {
							JSONObject jobj = new JSONObject();
							jobj.put("flag", "state");
							// The volume is sent as a string here, while the handler using
							// BdSpeechManager sends it as a number.
							jobj.put("vol", String.valueOf(vol));
							String params = "javascript:J2C.onstartXunfeiYuYined(" + jobj.toJSONString() + ")";
							webView.loadUrl(params);
					}

					@Override
					public void onTempResult(String temp) {
							JSONObject jobj = new JSONObject();
							jobj.put("flag", "state");
							jobj.put("temresult", String.valueOf(temp));
							String params = "javascript:J2C.onstartXunfeiYuYined(" + jobj.toJSONString() + ")";
							webView.loadUrl(params);
					}

					@Override
					public void onOver(String s) {
						// The final text is read from the helper's accumulated sentence, not from
						// the listener's argument. The helper is then stopped and reset so the
						// next session starts empty.
						String resultSentence = "";
						if (SpeechHelper.getSingleton(context) == null) {
							resultSentence = "";
						} else {
							resultSentence = SpeechHelper.getSingleton(context).getResultSentence();
						}
						JSONObject jobj = new JSONObject();
						jobj.put("result", resultSentence);
						jobj.put("flag", "endCountDown");
						if (SpeechHelper.getSingleton(context) == null) {
							webView.loadUrl("javascript:J2C.onstartXunfeiYuYined(undefine)");
						} else {
							SpeechHelper.getSingleton(context).stopListening();
							SpeechHelper.getSingleton(context).resetResultSentence();
							if(resultSentence != null){
								String params = "javascript:J2C.onstartXunfeiYuYined(" + jobj.toJSONString() + ")";
								webView.loadUrl(params);
							} else {
								webView.loadUrl("javascript:J2C.onstartXunfeiYuYined(undefine)");
							}
						}
					}
				});
				// startCountDown is sent as soon as startListening returns, without waiting for
				// the engine to report that it is ready.
				JSONObject jobj = new JSONObject();
				jobj.put("flag", "startCountDown");
				String params = "javascript:J2C.onstartXunfeiYuYined(" + jobj.toJSONString() + ")";
				webView.loadUrl(params);
				callback.onCallBack(null);
			}
		});

		webView.registerHandler("Native.endXunfeiYuYin", new BridgeHandler() {
			@Override
			public void handler(String data, BridgeCallback callback) {
				try {
					// Sets the helper's over flag, then stops listening. No result is sent here,
					// so the page depends on the listener registered at start.
					SpeechHelper.getSingleton(context).setOVER_FLAG(true);
					SpeechHelper.getSingleton(context).stopListening();
					callback.onCallBack(null);
				} catch(Exception ex){
					Log.e("Tenview", ex.getMessage());
				}
			}
		});

		webView.registerHandler("Native.cancelXunfeiYuYin", new BridgeHandler() {
			@Override
			public void handler(String data, BridgeCallback callback) {
				try {
					// The fallback text is used when there is no helper singleton. Otherwise
					// listening is cancelled, the accumulated sentence is cleared, and
					// endCountDown is sent with no result.
					JSONObject jobj = new JSONObject();
					jobj.put("flag", "endCountDown");
					String params = "javascript:J2C.onstartXunfeiYuYined(undefine)";
					if (SpeechHelper.getSingleton(context) != null) {
						SpeechHelper.getSingleton(context).cancelListening();
						SpeechHelper.getSingleton(context).resetResultSentence();
						params =  "javascript:J2C.onstartXunfeiYuYined(" + jobj.toJSONString() + ")";
					}
					webView.loadUrl(params);
					callback.onCallBack(null);
				} catch(Exception ex){
					Log.e("Tenview", ex.getMessage());
				}
			}
		});

		webView.registerHandler("Native.pickPhotos", new BridgeHandler() {
			@Override
			public void handler(String data, BridgeCallback callback) {
				try {
					// The data must be a bare integer string such as "9". Anything else fails in
					// parseInt and is only logged, and no picker opens.
					int limit = Integer.parseInt(data);
					pickPhotos(limit);
					callback.onCallBack(null);
				} catch(Exception ex){
					Log.e("Tenview", ex.getMessage());
				}
			}
		});

		webView.registerHandler("Native.viewPdf", new BridgeHandler() {
			@Override
			public void handler(String data, BridgeCallback callback) {
				try {
					JSONObject jobj = JSONObject.parseObject(data);
					openPdf(jobj);
					callback.onCallBack(null);
				} catch(Exception ex){
					Log.e("Tenview", ex.getMessage());
				}
			}
		});

		webView.registerHandler("Native.scanFace", new BridgeHandler() {
			@Override
			public void handler(String data, BridgeCallback callback) {
				try {
					JSONObject jobj = JSONObject.parseObject(data);
					scanFace(jobj);
					callback.onCallBack(null);
				} catch(Exception ex){
					Log.e("Tenview", ex.getMessage());
				}
			}
		});

		webView.registerHandler("Native.replaceBackBtnAction", new BridgeHandler() {
			@Override
			public void handler(String data, BridgeCallback callback) {
				try {
					callJsReplaceBackResult();
					callback.onCallBack(null);
				} catch(Exception ex){
					Log.e("Tenview", ex.getMessage());
				}
			}
		});

		webView.registerHandler("Native.startQRCode", new BridgeHandler() {
			@Override
			public void handler(String data, BridgeCallback callback) {
				try {
					startQrcodeScan();
					callback.onCallBack(null);
				} catch(Exception ex){
					Log.e("Tenview", ex.getMessage());
				}
			}
		});

		webView.registerHandler("Native.startBaiduYuYin", new BridgeHandler() {
			@Override
			public void handler(String data, BridgeCallback callback) {
				// The bridge callback is not used. Events go to J2C.onstartBaiduYuYined, and
				// startCountDown waits for onReady instead of being sent right away.
				BdSpeechManager.getInstance(context).start(new com.neusoft.si.j2clib.bdspeech.manager.SpeechListener() {

					@Override
					public void onError(String error) {
						Log.i("Tenview", "bdspeech onError: " + error);
						JSONObject jobj = new JSONObject();
						jobj.put("flag", "endCountDown");
						jobj.put("error", error);
						String params = "javascript:J2C.onstartBaiduYuYined(" + jobj.toJSONString() + ")";
						webView.loadUrl(params);
					}

					@Override
					public void onVolumeChange(int vol) {
						Log.i("Tenview", "bdspeech onVolumeChange: " + vol);
						JSONObject jobj = new JSONObject();
						jobj.put("flag", "state");
						// The volume is put as a number, unlike the string used by the other
						// speech handler.
						jobj.put("vol", vol);
						String params = "javascript:J2C.onstartBaiduYuYined(" + jobj.toJSONString() + ")";
						webView.loadUrl(params);
					}

					@Override
					public void onTempResult(String temp) {
						Log.i("Tenview", "bdspeech onTempResult: " + temp);
						JSONObject jobj = new JSONObject();
						jobj.put("flag", "state");
						jobj.put("temresult", String.valueOf(temp));
						String params = "javascript:J2C.onstartBaiduYuYined(" + jobj.toJSONString() + ")";
						webView.loadUrl(params);
					}

					@Override
					public void onOver(String s) {
						Log.i("Tenview", "bdspeech onOver: " + s);
						JSONObject jobj = new JSONObject();
						jobj.put("result", s);
						jobj.put("flag", "endCountDown");
						// A null final result is reported with the fallback literal instead of a
						// JSON object.
						if(s != null){
							String params = "javascript:J2C.onstartBaiduYuYined(" + jobj.toJSONString() + ")";
							webView.loadUrl(params);
						} else {
							webView.loadUrl("javascript:J2C.onstartBaiduYuYined(undefine)");
						}
					}

					@Override
					public void onReady() {
						Log.i("Tenview", "bdspeech onReady: 引擎就绪");
						JSONObject jobj = new JSONObject();
						jobj.put("flag", "startCountDown");
						String params = "javascript:J2C.onstartBaiduYuYined(" + jobj.toJSONString() + ")";
						webView.loadUrl(params);
					}
				});
			}
		});

		webView.registerHandler("Native.endBaiduYuYin", new BridgeHandler() {
			@Override
			public void handler(String data, BridgeCallback callback) {
				try {
					// A successful stop sends nothing, and a failure is reported as endCountDown
					// with the exception's description. Neither path acknowledges through the
					// bridge callback.
					BdSpeechManager.getInstance(context).stop();
				} catch (BdspeechException e) {
					JSONObject jobj = new JSONObject();
					jobj.put("flag", "endCountDown");
					jobj.put("error", e.getDes());
					String params = "javascript:J2C.onstartBaiduYuYined(" + jobj.toJSONString() + ")";
					webView.loadUrl(params);
				}
			}
		});
	}

	/**
	 * The context must be an Activity. The scan text comes back only if the host forwards
	 * onActivityResult to tenOnActivityResult.
	 */
	public void startQrcodeScan() {
		Intent intent = new Intent();
		intent.setClass(context, BaseQrcodeActivity.class);
		((Activity) context).startActivityForResult(intent, 12138);
	}

	/**
	 * After this, the title-bar back icon sends pageParams to J2C.onCustomBackAction instead of
	 * asking the activity to go back. tellBackPressed and the close icon are unchanged.
	 */
	public void callJsReplaceBackResult() {
		customBackAction = true;
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String params = "javascript:J2C.onCustomBackAction(" + TenView.this.pageParams + ")";
				webView.loadUrl(params);
			}
		});
	}

	public void callJsFetchParamResult() {
		// pageParams is inserted as a JavaScript object literal, which is valid because
		// ensurePageId re-serialized it as JSON.
		String params = "javascript:J2C.onFetchParamSuccessed(" + this.pageParams + ")";
		webView.loadUrl(params);
	}

	/**
	 * Serializes the given object and passes it to J2C.onReceiverResult.
	 */
	public void callJsReceiverResult(JSONObject param) {
		String params = "javascript:J2C.onReceiverResult(" + param.toJSONString() + ")";
		webView.loadUrl(params);
	}

	/**
	 * The method names must match exactly, so "post" matches nothing and is dropped with no reply.
	 * A missing requestMethod throws, and the bridge handler's catch absorbs it.
	 */
	private void requestNet(JSONObject jObj) {
		//接口标识 requestMethod
		if(jObj.getString("requestMethod").equals(methodPost)) {
			postRequest(jObj);
			return;
		}
		if(jObj.getString("requestMethod").equals(methodGet)) {
			getRequest(jObj);
			return;
		}
		if(jObj.getString("requestMethod").equals(methodPut)) {
			putRequest(jObj);
			return;
		}
		if(jObj.getString("requestMethod").equals(methodDelete)) {
			deleteRequest(jObj);
			return;
		}
	}

	/**
	 * The base URL is built from the scheme, host and port of requestUrl, and the full requestUrl
	 * is passed as the endpoint. A new OkHttpClient and Retrofit instance are built for each call.
	 */
	private void deleteRequest(JSONObject jObj) {
		try {
			//BaseUrl,域名和端口号
			String baseUrl = buildBaseUrl(jObj.getString("requestUrl"));
			String endpointPath = jObj.getString("requestUrl");
			//requestHeaders
			HashMap<String, String> deleteHeaders = JsonUtils.decode(jObj.getString("requestHeaders"), new TypeReference<HashMap<String, String>>() {
			});
			// The serial travels as a request header so that onNetResponse and onNetFailure can
			// read it back from call.request() and tag the reply for the page.
			deleteHeaders.put("serialNum", jObj.getString("serialNum"));// 删除请求 header 中携带序列号
			//requestBody
			RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jObj.getString("requestBody"));
			//HttpClient
			OkHttpClient httpClient = new OkHttpClient.Builder()
					.connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
					.writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
					.readTimeout(timeoutSeconds, TimeUnit.SECONDS)
					.build();
			//RequestBuilder
			Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient);
			//Execute request
			retrofitBuilder.build().create(NetworkApi.class).
					requestNetDelete(endpointPath, deleteHeaders, requestBody).enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					onNetResponse(call, response);
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					onNetFailure(call, t);
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Same flow as the other request methods, but with query parameters and no body.
	 */
	private void getRequest(JSONObject jObj) {
		try {
			//BaseUrl,域名和端口号
			String baseUrl = buildBaseUrl(jObj.getString("requestUrl"));
			String endpointPath = jObj.getString("requestUrl");
			//requestHeaders
			HashMap<String, String> deleteHeaders = JsonUtils.decode(jObj.getString("requestHeaders"), new TypeReference<HashMap<String, String>>() {
			});
			deleteHeaders.put("serialNum", jObj.getString("serialNum"));// 请求 header 中携带序列号
			//requestQueries
			HashMap<String, String> requestQueries = JsonUtils.decode(jObj.getString("requestQueries"), new TypeReference<HashMap<String, String>>() {
			});
			// Missing queries become an empty map, so the call gets no query parameters rather
			// than a null argument.
			requestQueries = requestQueries == null ? new HashMap<String, String>() : requestQueries;
			//HttpClient
			OkHttpClient httpClient = new OkHttpClient.Builder()
					.connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
					.writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
					.readTimeout(timeoutSeconds, TimeUnit.SECONDS)
					.build();
			//RequestBuilder
			Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient);
			//Execute request
			retrofitBuilder.build().create(NetworkApi.class).
					requestNetGet(endpointPath, deleteHeaders, requestQueries).enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					onNetResponse(call, response);
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					onNetFailure(call, t);
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Same flow as deleteRequest, with the body sent as JSON text.
	 */
	private void postRequest(JSONObject jObj) {
		try {
			//BaseUrl,域名和端口号
			String baseUrl = buildBaseUrl(jObj.getString("requestUrl"));
			String endpointPath = jObj.getString("requestUrl");
			//requestHeaders
			HashMap<String, String> deleteHeaders = JsonUtils.decode(jObj.getString("requestHeaders"), new TypeReference<HashMap<String, String>>() {
			});
			deleteHeaders.put("serialNum", jObj.getString("serialNum"));// 请求 header 中携带序列号
			//requestBody
			RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jObj.getString("requestBody"));
			//HttpClient
			OkHttpClient httpClient = new OkHttpClient.Builder()
					.connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
					.writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
					.readTimeout(timeoutSeconds, TimeUnit.SECONDS)
					.build();
			//RequestBuilder
			Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient);
			//Execute request
			retrofitBuilder.build().create(NetworkApi.class).
					requestNetPost(endpointPath, deleteHeaders, requestBody).enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					onNetResponse(call, response);
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					onNetFailure(call, t);
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Same flow as postRequest, with PUT as the method.
	 */
	private void putRequest(JSONObject jObj) {
		try {
			//BaseUrl,域名和端口号
			String baseUrl = buildBaseUrl(jObj.getString("requestUrl"));
			String endpointPath = jObj.getString("requestUrl");
			//requestHeaders
			HashMap<String, String> deleteHeaders = JsonUtils.decode(jObj.getString("requestHeaders"), new TypeReference<HashMap<String, String>>() {
			});
			deleteHeaders.put("serialNum", jObj.getString("serialNum"));// 请求 header 中携带序列号
			//requestBody
			RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jObj.getString("requestBody"));
			//HttpClient
			OkHttpClient httpClient = new OkHttpClient.Builder()
					.connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
					.writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
					.readTimeout(timeoutSeconds, TimeUnit.SECONDS)
					.build();
			//RequestBuilder
			Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient);
			//Execute request
			retrofitBuilder.build().create(NetworkApi.class).
					requestNetPut(endpointPath, deleteHeaders, requestBody).enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					onNetResponse(call, response);
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					onNetFailure(call, t);
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Every HTTP status, including error codes, is reported through J2C.onRequestNetSuccessed as
	 * four arguments: the quoted serial, the status object, the body and the headers. For example,
	 * serial 7 with the plain-text body ok gives '7',<status>,"ok",{...}. The page must check the
	 * status code to tell success from failure.
	 */
	private void onNetResponse(Call call, Response<ResponseBody> response) {
		try {
			String origin = call.request().header("serialNum");// header 中获取序列号
			StatusObjDTO s = new StatusObjDTO();
			s.setCode(response.code());
			if (response.errorBody() != null) {
				// string() reads the error body's stream. The body branch below reuses
				// getErrormsg() instead of reading that stream a second time.
				s.setErrormsg(response.errorBody().string());
			} else {
				s.setErrormsg(response.message());
			}
			String headersJson = headersToJson(response.headers());
			String responseBody = "";
			if(response.body() != null) {
				// Decoded with the platform default charset.
				responseBody = new String(response.body().bytes());
			} else {
				// a failed request has no body; its error text is passed on instead
				if (response.errorBody() != null) {
					responseBody = s.getErrormsg();
				}
			}
			String result = "";
			if(TextUtils.isEmpty(responseBody)) {
				// An empty body is sent as an empty object so that the third argument is always
				// valid JavaScript.
				responseBody = "{}";
			}
			String statusObjDTO = s.toString();
			try {
				// Parsed only as a check. Object or array text is pasted as it is, and anything
				// else falls through to being quoted.
				JSONObject.parseObject(responseBody);
				result = "'"+ origin +"',"+ statusObjDTO +","+ responseBody + "," + headersJson;
			}
			catch (Exception ex){
				try {
					JSONArray.parseArray(responseBody);
					result = "'"+ origin +"',"+ statusObjDTO +","+ responseBody + "," + headersJson;
				}
				catch (Exception ex1){
					// plain text is passed as an escaped string literal
					result = "'"+ origin +"',"+ statusObjDTO +","+ JSON.toJSONString(responseBody) + "," + headersJson;
				}
			}
			if(result!=null)
			{
				String params = "javascript:J2C.onRequestNetSuccessed(" + result + ")";
				webView.loadUrl(params);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A transport failure, such as a timeout or an unreachable host, is reported through the same
	 * J2C function with code 999, the throwable's message, and empty body and headers.
	 */
	private void onNetFailure(Call call, Throwable t) {
		try {
			String origin = call.request().header("serialNum");// header 中获取序列号
			StatusObjDTO s = new StatusObjDTO();
			s.setCode(999);
			s.setErrormsg(t.getLocalizedMessage());
			String result = "'"+ origin +"',"+ s.toString() +","+ "{}".toString() + "," +"{}".toString();
			String params = "javascript:J2C.onRequestNetSuccessed(" + result + ")";
			webView.loadUrl(params);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Headers with the same name overwrite one another, so only the last value is kept. Two
	 * Set-Cookie headers, for example, yield just the second.
	 */
	private String headersToJson(Headers headers) {
		JSONObject result = new JSONObject();
		int len = headers.size();
		for(int i=0; i<len; i++) {
			try{
				result.put(headers.name(i), headers.value(i));
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
		return result.toString();
	}

	private String buildBaseUrl(String requestUrl) throws MalformedURLException {
		URL url = new URL(requestUrl);
		return url.getProtocol()+"://"+url.getHost()+":"+(url.getPort() != -1 ? url.getPort() : url.getDefaultPort());
	}

	/**
	 * Each top-level key is stored as a string. Strings are kept, objects and arrays become JSON
	 * text, booleans become "1" or "0", and numbers use their text form. For example,
	 * {"a":true,"b":2} stores a="1" and b="2". A null value or any other type stores "".
	 */
	private void saveNativeStorage(JSONObject json) {
		NativeStorage storage = NativeStorage.get(getmContext());
		for (Map.Entry<String, Object> entry : json.entrySet()) {
			String key = entry.getKey();
			String value = "";

			try {
				if(entry.getValue() instanceof String){
					value = (String)entry.getValue();
				} else if(entry.getValue() instanceof JSONObject){
					value = ((JSONObject) entry.getValue()).toJSONString();
				}  else if(entry.getValue() instanceof Boolean){
					value = ((boolean) entry.getValue()) ? "1" : "0";
				} else if(entry.getValue() instanceof JSONArray){
					value = ((JSONArray) entry.getValue()).toJSONString();
				} else if(entry.getValue() instanceof Number){
					value = String.valueOf(entry.getValue());
				}
			} catch (Exception ex) {
				value = String.valueOf(entry.getValue());
			}
			storage.put(key, value);
		}
	}

	/**
	 * A missing key is answered with undefined. A stored object or array is returned as JSON, and
	 * any other text as a quoted string. A boolean saved earlier as "1" or "0" therefore does not
	 * come back as a boolean.
	 */
	private void getNativeStorage(String key) {
		NativeStorage storage = NativeStorage.get(getmContext());
		String target = storage.getAsString(key);
		if(target == null) {
			String params = "javascript:J2C.onGetNativeStorageSuccessed(undefined)";
			webView.loadUrl(params);
			return;
		}
		try{
			target = "javascript:J2C.onGetNativeStorageSuccessed(" + JSON.parseObject(target).toJSONString() + ")";
		}catch (RuntimeException e1) {
			try{
				target = "javascript:J2C.onGetNativeStorageSuccessed(" + JSONObject.parseArray(target).toJSONString() + ")";
			}catch (RuntimeException e2) {
				// plain text is passed as an escaped string literal
				target = "javascript:J2C.onGetNativeStorageSuccessed(" + JSON.toJSONString(target) + ")";
			}
		}
		webView.loadUrl(target);
	}

	/**
	 * Request code 233 sends the result to onPickPhotosResult via tenOnActivityResult. The camera
	 * and GIFs are offered, and preview is off.
	 */
	private void pickPhotos(int limit) {
		PhotoPicker.builder()
				.setPhotoCount(limit)
				.setShowCamera(true)
				.setShowGif(true)
				.setPreviewEnabled(false)
				.start((Activity)context, 233);
	}

	/**
	 * Copies each picked file into the app's picture folder under its own file name, then reports
	 * two values per file: "dis", a display URL built from the current page URL, and "use", the
	 * local copy's path. Two picks with the same file name from different folders map to one
	 * destination, and the later copy overwrites the earlier. With no data or no list, nothing is
	 * sent.
	 */
	private void onPickPhotosResult(Intent data) {
		JSONArray jArr = new JSONArray();
		List<String> photos = null;
		if (data != null) {
			photos = data
					.getStringArrayListExtra("SELECTED_PHOTOS");
		}
		if (photos != null) {
			for(String filepath : photos){
				File srcFile = new File(filepath);
				String destPath = AppStorage.getInstance(context).getStoragePicPath()+File.separator+srcFile.getName();
				Log.e("Tenview", filepath);
				Log.e("Tenview", destPath);
				FileUtils.copyFile(filepath, destPath);
				String relDisUrl = UrlUtils.generateDisUrl(getTenWebView().getUrl(), destPath);
				JSONObject jObj = new JSONObject();
				jObj.put("dis", relDisUrl);
				jObj.put("use", destPath);
				jArr.add(jObj);
			}
			String params = "javascript:J2C.onPickPhotosSuccessed(" + JSON.toJSONString(jArr) + ")";
			webView.loadUrl(params);
		}
	}

	/**
	 * Headers and queries are passed as HashMap extras. rightName is added only when it is
	 * non-empty. Any exception is only logged, and the page is not told.
	 */
	private void openPdf(JSONObject jobj) {
		try {
			String url = jobj.getString("url");
			String titleName = jobj.getString("titleName");
			HashMap<String, String> headers = JsonUtils.decode(jobj.getString("requestHeaders"), new TypeReference<HashMap<String, String>>() {
			});
			HashMap<String, String> queries = JsonUtils.decode(jobj.getString("requestQueries"), new TypeReference<HashMap<String, String>>() {
			});
			String rightName = jobj.getString("rightName");
			Intent intent = new Intent();
			intent.setClass(getmContext(), Pdf2Activity.class);
			intent.putExtra("url", url);
			intent.putExtra("titleName", titleName);
			intent.putExtra("requestHeaders", headers);
			intent.putExtra("requestQueries", queries);
			if(!TextUtils.isEmpty(rightName)) {
				intent.putExtra("rightName", rightName);
			}
			((Activity)getmContext()).startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a VIEW intent through a chooser only when some activity can handle the URI. Otherwise
	 * a toast is shown asking the user to install a browser.
	 */
	public static void openBrowser(Context context,String url){
		Intent intent= new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri contentUrl = Uri.parse(url);
		intent.setData(contentUrl);
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			// The resolved component is used only for logging.
			ComponentName componentName = intent.resolveActivity(context.getPackageManager());
			Log.d("componentName = ", "" + componentName.getClassName());
			context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
		} else {
			Toast.makeText(context.getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
		}
	}

	private void scanFace(JSONObject jobj) {
		if("yiwei".equals(jobj.getString("type"))){

		}
	}

	/**
	 * Success depends only on whether image bytes came back. NO_WRAP keeps the Base64 text on one
	 * line so that it fits inside the injected JavaScript.
	 */
	private void onScanFaceResult(Intent data) {
		String result = data != null ? data.getStringExtra("resp") : null;
		byte[] bis = data != null ? data.getByteArrayExtra("image") : null;
		String base64 = null;
		if (bis != null) {
			base64 = Base64.encodeToString(bis,  Base64.NO_WRAP);
		}
		JSONObject jObj = new JSONObject();
		if(base64 != null) {
			jObj.put("result", "success");
			jObj.put("face", base64);
			jObj.put("type", "yiwei");
		} else {
			jObj.put("result", "fail");
			jObj.put("face", "");
			jObj.put("type", "yiwei");
		}
		String params = "javascript:J2C.onScanFaceSuccessed(" + JSON.toJSONString(jObj) + ")";
		webView.loadUrl(params);
	}

	private void onQrCodeResult(Intent data) {
		JSONObject result = new JSONObject();
		result.put("qrResult", data.getStringExtra("result"));
		// The scanned text goes under "qrResult", and JSON.toJSONString escapes it for the
		// JavaScript call.
		String params = "javascript:J2C.onstartQRCodeSuccessed(" + JSON.toJSONString(result) + ")";
		webView.loadUrl(params);
	}

	/**
	 * The group is cleared first, so each call replaces the buttons instead of adding to them.
	 * Only entries of type "image" that buildImageButton recognizes appear, each in a 40dp square
	 * centered in the group.
	 */
	private void buildTitleButtons(JSONArray jarr) {
		LinearLayout rootButton = (LinearLayout) titleBar
				.findViewById(AppResources.ViewIds.titleButtonGroup);
		rootButton.removeAllViews();
		ImageView curButton = null;
		for(int i=0; i<jarr.size(); i++) {
			JSONObject jbutton = jarr.getJSONObject(i);
			if ("image".equals(jbutton.getString("type"))) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtils.dp2px(
						getmContext(), 40.0f), DisplayUtils.dp2px(getmContext(), 40.0f));
				lp.gravity = Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL;
				curButton = buildImageButton(jbutton);
				if(curButton != null) {
					rootButton.addView(curButton, lp);
				}
			}
		}
	}
	/**
	 * Only the content value IMG_ME produces a button, and anything else returns null. The entry's
	 * id is stored as the view tag, so a click sends that id back to
	 * J2C.onBuildTitleButtonGroupSuccessed.
	 */
	private ImageView buildImageButton(JSONObject jbutton) {
		ImageView curButton = null;
		if("IMG_ME".equals(jbutton.getString("content"))) {
			curButton = new ImageView(getmContext());
			curButton.setImageDrawable(getmContext().getDrawable(AppResources.DrawableIds.actionbar_ico_mine));
			curButton.setTag(jbutton.getString("id"));
			curButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String curId = (String) view.getTag();
					JSONObject jObj = new JSONObject();
					jObj.put("id", curId);
					String params = "javascript:J2C.onBuildTitleButtonGroupSuccessed(" + JSON.toJSONString(jObj) + ")";
					webView.loadUrl(params);
				}
			});
		}
		return curButton;
	}

	private void registerBroadcast(JSONObject jobj) {
		String feature = jobj.getString("feature");
		String serial = jobj.getString("serialNum");
		// The whole registration object is stored under its feature key.
		registeredBroadcasts.put(feature, jobj);
	}

	/**
	 * The object is handed unchanged to the host activity.
	 */
	private void sendBroadcast(JSONObject jobj) {
		((TenBaseSiWebViewActivity)getmContext()).receivedBroadcastSignal(jobj);
	}

	public void onSendBroadcastInovked(String whichPage, JSONObject result) {
		String serial = whichPage;
		JSONObject jObj = result;
		// whichPage is wrapped in single quotes without escaping. For example, "p1" with {"k":1}
		// gives J2C.onBroadcastInvoked('p1',{"k":1}).
		String temp = "'" + serial + "'," + jObj.toJSONString();
		String params = "javascript:J2C.onBroadcastInvoked(" + temp + ")";
		webView.loadUrl(params);
	}
}
