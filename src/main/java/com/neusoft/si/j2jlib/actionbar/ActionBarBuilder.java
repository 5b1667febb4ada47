/*
 * Sets up a platform ActionBar to show a custom layout in place of its built-in home icon, title
 * and logo, with one static method per layout resource. Each builder sets the same four display
 * flags, installs its layout with setCustomView, then looks up child views of that layout by id to
 * set title text, action text, bitmaps, visibility and click listeners, and returns the ActionBar
 * it was given. The last three methods only change visibility, and they need getWebViewActionBar
 * to have installed its layout on the same bar first, since they look up ids from that layout.
 */
package com.neusoft.si.j2jlib.actionbar;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.si.j2jlib.R;

/**
 * ActionBarBuilder ActionBar建造者
 * 
 * 提供各种不同样式的ActionBar的实现方法和自定义布局的方法
 * 
 */
public class ActionBarBuilder {

	/**
	 * 标题显示,并提供一段操作文字
	 * 
	 * @param actionBar
	 *            actionBar
	 * @param title
	 *            要显示的标题
	 * @param leftText
	 *            操作文字
	 * @return actionBar
	 */
	public static ActionBar getTitleAndLeftTextActionBar(ActionBar actionBar,
			String title, String leftText) {
		// Custom view display is turned on and the built-in home, title and logo are turned off so
		// that only the inflated layout shows; every builder below repeats these four calls, and
		// the title goes into a TextView of the layout rather than through setTitle.
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		// setCustomView with a layout id inflates that layout and replaces any earlier custom
		// view, so the lookups below must come after it; getCustomView then returns the new root,
		// and views wired by an earlier builder call on this bar are no longer shown.
		actionBar.setCustomView(R.layout.actionbar_title_and_left_text);
		((TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle))
				.setText(title);
		((TextView) actionBar.getCustomView().findViewById(
				R.id.textViewAction)).setText(leftText);
		// The same instance is returned, so a caller can assign or chain the configured bar.
		return actionBar;
	}

	/**
	 * Title显示，并提供Me点击按钮操作
	 * 
	 * @param actionBar
	 *            actionBar
	 * @param title
	 *            显示的Title
	 * @param l
	 *            Me的按钮点击事件
	 * @return actionBar
	 */
	public static ActionBar getHomeAndMeActionBar(ActionBar actionBar,
			String title, OnClickListener l) {
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		// Both the title view and the image that gets the listener come from this layout; a null
		// listener leaves the image with no click handler.
		actionBar.setCustomView(R.layout.actionbar_home);
		((TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle))
				.setText(title);
		((ImageView) actionBar.getCustomView()
				.findViewById(R.id.imageViewMe)).setOnClickListener(l);
		return actionBar;
	}

	/**
	 * 标题显示,并提供搜索点击按钮操作以及添加返回按钮
	 * 
	 * @param actionBar
	 *            actionBar
	 * @param title
	 *            要显示的标题
	 * @return actionBar
	 */
	public static ActionBar getHomeAndSearchActionBar(ActionBar actionBar,
			OnClickListener actionListener, OnClickListener fireSearchListener,
			OnClickListener backListener, String title) {
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		// Three listeners go to three different views: actionListener to the search image,
		// fireSearchListener to the button and backListener to the back image, so the parameter
		// order does not match the order in which the views are wired.
		actionBar.setCustomView(R.layout.actionbar_title_and_search);
		((TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle))
				.setText(title);
		((ImageView) actionBar.getCustomView().findViewById(
				R.id.imageViewSearch)).setOnClickListener(actionListener);
		((ImageView) actionBar.getCustomView().findViewById(R.id.imageViewBack))
				.setOnClickListener(backListener);
		((Button) actionBar.getCustomView().findViewById(R.id.btnFireSearch))
				.setOnClickListener(fireSearchListener);
		return actionBar;
	}

	/**
	 * 标题显示并提供文字点击按钮操作
	 * 
	 * @param actionBar
	 *            actionBar
	 * @param title
	 *            title
	 * @param actionTxt
	 *            actionTxt
	 * @return actionBar
	 */
	public static ActionBar getHomeAndTextActionBar(ActionBar actionBar,
			OnClickListener actionListener, String title, String actionTxt) {
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		// The action text view gets both its text and the click listener, so the label itself is
		// the tap target.
		actionBar.setCustomView(R.layout.actionbar_home_and_text);
		((TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle))
				.setText(title);
		((TextView) actionBar.getCustomView().findViewById(
				R.id.textViewAction)).setText(actionTxt);
		((TextView) actionBar.getCustomView().findViewById(R.id.textViewAction))
				.setOnClickListener(actionListener);
		return actionBar;
	}

	/**
	 * 标题显示并提供首页按钮和搜索按钮的ActionBar
	 * 
	 * @param actionBar
	 *            ActionBar
	 * @param title
	 *            标题
	 * @param searchListener
	 *            搜索图标点击事件
	 * @return actionBar
	 */
	public static ActionBar getSearchAndHomeActionBar(ActionBar actionBar,
			OnClickListener searchListener, OnClickListener homeListener,
			String title) {
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		// searchListener goes to the search image and homeListener to the home image of this
		// layout.
		actionBar.setCustomView(R.layout.actionbar_search_and_home);
		((TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle))
				.setText(title);
		((ImageView) actionBar.getCustomView().findViewById(
				R.id.imageViewSearch)).setOnClickListener(searchListener);
		((ImageView) actionBar.getCustomView()
				.findViewById(R.id.imageViewHome)).setOnClickListener(homeListener);
		return actionBar;
	}

	public static ActionBar getTitleActionBar(ActionBar actionBar, String title) {
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		// ActionBar.setElevation exists only from API level 21 (LOLLIPOP), so the call is guarded;
		// an elevation of 0 removes the shadow under the bar, while older devices keep the theme
		// default. This builder and three others flatten the bar this way.
		if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
			actionBar.setElevation(0);
		}
		actionBar.setCustomView(R.layout.actionbar_title);
		((TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle))
				.setText(title);
		return actionBar;
	}

	/**
	 * 包含列表按钮和返回按钮
	 */
	public static ActionBar getHomeAndListActionBar(ActionBar actionBar,
			OnClickListener searchListener, OnClickListener backListener,
			String title) {
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		// The first listener, named searchListener, is attached to the list image, and
		// backListener to the back image.
		actionBar.setCustomView(R.layout.actionbar_title_and_list);
		((TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle))
				.setText(title);
		((ImageView) actionBar.getCustomView()
				.findViewById(R.id.imageViewList))
				.setOnClickListener(searchListener);
		((ImageView) actionBar.getCustomView().findViewById(R.id.imageViewBack))
				.setOnClickListener(backListener);
		return actionBar;
	}

	/**
	 * 包含后退按钮
	 */
	public static ActionBar getTitleAndBackActionBar(ActionBar actionBar,
			OnClickListener backListener, String title) {
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
			actionBar.setElevation(0);
		}
		actionBar.setCustomView(R.layout.actionbar_title_and_back);
		((ImageView) actionBar.getCustomView().findViewById(R.id.imageViewBack))
				.setOnClickListener(backListener);
		((TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle))
				.setText(title);
		return actionBar;
	}

	/**
	 * 自定义背景的ActionBar
	 */
	public static ActionBar getTitleAndCustomBackgroundActionBar(
			ActionBar actionBar, String title, Bitmap left, Bitmap right,
			OnClickListener leftl, OnClickListener rightl, int leftVisibility,
			int rightVisibility) {
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
			actionBar.setElevation(0);
		}
		// leftVisibility and rightVisibility are passed straight to setVisibility, so they are
		// expected to be View.VISIBLE, View.INVISIBLE or View.GONE.
		actionBar.setCustomView(R.layout.actionbar_title_and_custom_background);
		((TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle))
				.setText(title);
		((ImageView) actionBar.getCustomView().findViewById(R.id.imageViewLeft))
				.setImageBitmap(left);
		// The left image is looked up again for each step; bitmap, visibility and listener are set
		// independently, so for example leftVisibility = View.GONE with a non-null leftl hides the
		// image while its listener stays attached but cannot be tapped.
		actionBar.getCustomView().findViewById(R.id.imageViewLeft)
				.setVisibility(leftVisibility);
		actionBar.getCustomView().findViewById(R.id.imageViewLeft)
				.setOnClickListener(leftl);
		((ImageView) actionBar.getCustomView()
				.findViewById(R.id.imageViewRight)).setImageBitmap(right);
		// On the right side the listener is set before the visibility, the reverse of the left
		// side; both orders give the same final state.
		actionBar.getCustomView().findViewById(R.id.imageViewRight)
				.setOnClickListener(rightl);
		actionBar.getCustomView().findViewById(R.id.imageViewRight)
				.setVisibility(rightVisibility);
		return actionBar;
	}

	/**
	 * 自定义一条信息显示的actionBar
	 */
	public static ActionBar getTitleAndMessageActionBar(ActionBar actionBar,
			String title) {
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
			actionBar.setElevation(0);
		}
		// Only the title is filled in here; other views in this layout keep whatever the layout
		// resource defines.
		actionBar.setCustomView(R.layout.actionbar_title_and_message);
		((TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle))
				.setText(title);
		return actionBar;
	}

	/**
	 * 带扫一扫按钮和Me按钮的ActionBar
	 */
	public static ActionBar getScanAndMeActionBar(ActionBar actionBar,
			OnClickListener leftListener, String title,
			OnClickListener rightListener) {
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setCustomView(R.layout.actionbar_scan_and_me);
		// setOnClickListener is declared on View, so these lookups need no cast; only the title
		// lookup is cast to TextView for setText.
		actionBar.getCustomView().findViewById(R.id.imageViewScan)
				.setOnClickListener(leftListener);
		actionBar.getCustomView().findViewById(R.id.imageViewMe)
				.setOnClickListener(rightListener);
		((TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle))
				.setText(title);
		return actionBar;
	}

	public static ActionBar getWebViewActionBar(ActionBar actionBar,
			OnClickListener clickBack, String title, OnClickListener clickClose,
			OnClickListener clickRefresh) {
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		// This layout supplies the ids that the three visibility setters below look up.
		actionBar.setCustomView(R.layout.j2jlib_actionbar_webview);
		// The back listener is attached to the ll_layout_actionbar container rather than to a
		// single image, so a tap anywhere inside that container fires clickBack;
		// setActionBarBackBtnShow shows or hides this same container.
		actionBar.getCustomView()
				.findViewById(R.id.ll_layout_actionbar)
				.setOnClickListener(clickBack);
		actionBar.getCustomView()
				.findViewById(
						R.id.actionBar_webView_close)
				.setOnClickListener(clickClose);
		((TextView) actionBar
				.getCustomView()
				.findViewById(R.id.actionBar_webView_title))
				.setText(title);
		actionBar
				.getCustomView()
				.findViewById(R.id.actionBar_webView_refresh)
				.setOnClickListener(clickRefresh);
		return actionBar;
	}

	/**
	 * Must run after getWebViewActionBar on the same bar, because it looks up an id from that
	 * layout; with another custom view findViewById returns null and the call throws
	 * NullPointerException. Passing false uses GONE, which unlike INVISIBLE also frees the
	 * container's space in the bar.
	 */
	public static void setActionBarBackBtnShow(ActionBar actionBar, boolean isShow) {
		if (isShow) {
			actionBar.getCustomView()
					.findViewById(R.id.ll_layout_actionbar)
					.setVisibility(View.VISIBLE);
		} else {
			actionBar.getCustomView()
					.findViewById(R.id.ll_layout_actionbar)
					.setVisibility(View.GONE);
		}
	}

	public static void setActionBarCloseBtnShow(ActionBar actionBar,
			boolean isShow) {
		// Same pattern for the close view: true makes it VISIBLE, false makes it GONE, and the
		// listener set by getWebViewActionBar stays attached in both cases.
		if (isShow) {
			actionBar.getCustomView()
					.findViewById(
							R.id.actionBar_webView_close)
					.setVisibility(View.VISIBLE);
		} else {
			actionBar.getCustomView()
					.findViewById(
							R.id.actionBar_webView_close)
					.setVisibility(View.GONE);
		}
	}

	public static void setActionBarRefreshBtnShow(ActionBar actionBar,
			boolean isShow) {
		// Same pattern for the refresh view; hiding it does not remove clickRefresh, so showing it
		// again restores the tap without wiring it again.
		if (isShow) {
			actionBar.getCustomView()
					.findViewById(
							R.id.actionBar_webView_refresh)
					.setVisibility(View.VISIBLE);
		} else {
			actionBar.getCustomView()
					.findViewById(
							R.id.actionBar_webView_refresh)
					.setVisibility(View.GONE);
		}
	}
}
