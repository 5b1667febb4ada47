/*
 * Turns the app web view into a search screen: a custom action bar with a back icon and a search
 * box, and web handling inherited from AppTenView. Pressing send or Enter, or tapping the search
 * icon with non-blank text, hands the box's text to the hosting JTJAppSiWebViewActivity's
 * handleSearchProcess. Tapping the icon with blank text shows a toast instead. The keyboard is
 * opened once, 500 ms after the bar is built, from a Timer task.
 */
package com.neusoft.gopaync.jtjWeb.jtcWeb.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.jtjWeb.jtcWeb.JTJAppSiWebViewActivity;

import java.util.Timer;
import java.util.TimerTask;

public class RootTenView extends AppTenView {

	public RootTenView(Context context) {
		super(context);
	}

	public RootTenView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public RootTenView(Context context, String appImgUrl, String title, String homepageurl, int isAppView, String preLoadUrl) {
		super(context, appImgUrl, title, homepageurl, isAppView, preLoadUrl);
	}

	private String searchText = "";

	@Override
	protected View createActionBar(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.a1_title_and_search, null);

		ImageView back = (ImageView) v.findViewById(R.id.imageViewBack);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back icon goes through interceptBackPress instead of finishing directly.
				interceptBackPress();
			}
		});
		ImageView searchRight = (ImageView) v.findViewById(R.id.imageViewSearchRight);
		final AutoCompleteTextView searchEdit = (AutoCompleteTextView) v.findViewById(R.id.edittextSearch);
		searchEdit.requestFocus();
		searchEdit.setFocusableInTouchMode(true);
		// 设置编辑框回车按钮响应
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// Accepts the IME send action, or any key event with KEYCODE_ENTER, so hardware
				// Enter also searches. This path does not check for empty text.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String key = searchEdit.getText().toString();
					((JTJAppSiWebViewActivity) getmContext()).handleSearchProcess(key);
					return true;
				}
				return false;
			}
		});
		// The delay gives the just-inflated search box time to be attached before the keyboard is
		// requested. The task runs once, on the Timer's background thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(searchEdit, 2);
			}

		}, 500);
		searchRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only non-blank text is searched, but the untrimmed text is what gets passed on.
				if (searchEdit.getText().toString().trim() != null &&
						!searchEdit.getText().toString().trim().equals("")) {
					String key = searchEdit.getText().toString();
					((JTJAppSiWebViewActivity) getmContext()).handleSearchProcess(key);
				} else {
					Toast.makeText(context, "请输入要搜素关键词！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return v;
	}


	@Override
	public void tellBackPressed() {
		super.tellBackPressed();
	}
}
