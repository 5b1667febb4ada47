/*
 * Builds custom ActionBar contents for the app's screens, one public method per bar style. Every
 * method except the three that delegate starts with setCustomView, which clears the stock bar and
 * inflates a layout. It then looks up child views by id in that layout and attaches the caller's
 * texts, images and listeners. getHomeSearchActionBar and getDrugSearchActionBar both go through
 * getSearchInputActionBar, and getCartEditActionBar reuses getTitleBackButtonActionBar. The
 * methods keep no state between calls, so each call replaces whatever bar was shown before.
 */
package com.neusoft.gopaync.function.actionbar;

import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopaync.R;

/**
 * ActionBar构建工具
 * <p>
 * Each method replaces the bar's content with a custom layout (home, title and logo hidden), fills
 * in its texts and click listeners and returns the same ActionBar, whose getCustomView() then
 * gives the inflated layout.
 */
public class ActionBarHelper {

    /**
     * 标题 + 返回按钮
     */
    public static ActionBar getTitleAndBackActionBar(ActionBar actionBar, OnClickListener backListener,
                                                     String title) {
        // Inflating first is required, because every findViewById below searches this new layout.
        // A layout without the looked-up id would give null there and fail with a
        // NullPointerException.
        View view = setCustomView(actionBar, R.layout.actionbar_title_back);
        // The back icon only runs the caller's listener; nothing here finishes the screen, so the
        // listener must do that itself.
        view.findViewById(R.id.imageViewBack).setOnClickListener(backListener);
        ((TextView) view.findViewById(R.id.textViewTitle)).setText(title);
        return actionBar;
    }

    /**
     * 标题 + 关闭按钮（左侧）
     */
    public static ActionBar getTitleAndCloseActionBar(ActionBar actionBar, OnClickListener closeListener,
                                                      String title) {
        View view = setCustomView(actionBar, R.layout.actionbar_title_close);
        view.findViewById(R.id.imageViewClose).setOnClickListener(closeListener);
        ((TextView) view.findViewById(R.id.textViewTitle)).setText(title);
        return actionBar;
    }

    /**
     * 标题 + 返回按钮 + 右侧文字按钮
     */
    public static ActionBar getTitleBackButtonActionBar(ActionBar actionBar, OnClickListener backListener,
                                                        OnClickListener buttonListener, String buttonText,
                                                        String title) {
        View view = setCustomView(actionBar, R.layout.actionbar_title_back_button);
        view.findViewById(R.id.imageViewBack).setOnClickListener(backListener);
        ((TextView) view.findViewById(R.id.textViewTitle)).setText(title);
        // The cast requires the layout's buttonRight to be a Button, otherwise a
        // ClassCastException is thrown.
        Button button = (Button) view.findViewById(R.id.buttonRight);
        button.setText(buttonText);
        button.setOnClickListener(buttonListener);
        return actionBar;
    }

    /**
     * 标题 + 返回按钮 + 右侧图片按钮
     */
    public static ActionBar getTitleBackImgbtnActionBar(ActionBar actionBar, OnClickListener backListener,
                                                        OnClickListener imageListener, String title,
                                                        int imageResId) {
        View view = setCustomView(actionBar, R.layout.actionbar_title_back_imgbtn);
        view.findViewById(R.id.imageViewBack).setOnClickListener(backListener);
        ((TextView) view.findViewById(R.id.textViewTitle)).setText(title);
        ImageView imageButton = (ImageView) view.findViewById(R.id.imageViewBtn);
        // imageResId must be a drawable resource id; it is passed straight to setImageResource.
        imageButton.setImageResource(imageResId);
        imageButton.setOnClickListener(imageListener);
        return actionBar;
    }

    /**
     * 标题 + 返回按钮 + 右侧添加按钮
     */
    public static ActionBar getTitleBackAddActionBar(ActionBar actionBar, OnClickListener backListener,
                                                     OnClickListener addListener, String title) {
        View view = setCustomView(actionBar, R.layout.actionbar_title_back_add);
        view.findViewById(R.id.imageViewBack).setOnClickListener(backListener);
        // The add and back icons are independent; each gets only its own listener.
        view.findViewById(R.id.imageViewAdd).setOnClickListener(addListener);
        ((TextView) view.findViewById(R.id.textViewTitle)).setText(title);
        return actionBar;
    }

    /**
     * 标题 + 返回按钮 + 右侧关闭按钮
     */
    public static ActionBar getTitleBackCloseActionBar(ActionBar actionBar, OnClickListener backListener,
                                                       OnClickListener closeListener, String title) {
        // This layout has both back and close icons, unlike getTitleAndCloseActionBar, which has
        // only a close icon on the left.
        View view = setCustomView(actionBar, R.layout.actionbar_title_back_close);
        view.findViewById(R.id.imageViewBack).setOnClickListener(backListener);
        view.findViewById(R.id.imageViewClose).setOnClickListener(closeListener);
        ((TextView) view.findViewById(R.id.textViewTitle)).setText(title);
        return actionBar;
    }

    /**
     * 标题 + 返回按钮 + 右侧“更多”按钮
     *
     * @param moreSelected 更多按钮是否显示为选中状态
     */
    public static ActionBar getTitleAndBackMoreActionBar(ActionBar actionBar, OnClickListener backListener,
                                                         OnClickListener moreListener, String title,
                                                         boolean moreSelected) {
        View view = setCustomView(actionBar, R.layout.actionbar_title_back_more);
        view.findViewById(R.id.imageViewBack).setOnClickListener(backListener);
        ((TextView) view.findViewById(R.id.textViewTitle)).setText(title);
        View more = view.findViewById(R.id.imageViewMore);
        // The selected state is applied once, when the bar is built. This helper never toggles it
        // on click, so a caller that wants it to change must update the view returned by
        // getCustomView() or rebuild the bar.
        more.setSelected(moreSelected);
        more.setOnClickListener(moreListener);
        return actionBar;
    }

    /**
     * 返回按钮 + 居中Logo
     */
    public static ActionBar getLogoAndBackActionBar(ActionBar actionBar, OnClickListener backListener,
                                                    Drawable logo) {
        // The logo is a ready Drawable rather than a resource id, and this bar shows no title
        // text.
        View view = setCustomView(actionBar, R.layout.actionbar_logo_back);
        view.findViewById(R.id.imageViewBack).setOnClickListener(backListener);
        ((ImageView) view.findViewById(R.id.imageViewLogo)).setImageDrawable(logo);
        return actionBar;
    }

    /**
     * 首页：左侧搜索按钮 + 应用名 + 右侧“我的”按钮
     */
    public static ActionBar getMainActionBar(ActionBar actionBar, OnClickListener searchListener,
                                             OnClickListener meListener) {
        // Only the search and "me" icons get listeners; any app name text comes from the layout
        // itself.
        View view = setCustomView(actionBar, R.layout.actionbar_main);
        view.findViewById(R.id.imageViewSearch).setOnClickListener(searchListener);
        view.findViewById(R.id.imageViewMe).setOnClickListener(meListener);
        return actionBar;
    }

    /**
     * 综合搜索：返回按钮 + 搜索输入框 + 搜索按钮
     */
    public static ActionBar getHomeSearchActionBar(ActionBar actionBar, OnClickListener backListener,
                                                   OnClickListener searchListener) {
        // Uses the same layout and wiring as getDrugSearchActionBar; the two differ only by name.
        return getSearchInputActionBar(actionBar, backListener, searchListener);
    }

    /**
     * 药品搜索：返回按钮 + 搜索输入框 + 搜索按钮
     */
    public static ActionBar getDrugSearchActionBar(ActionBar actionBar, OnClickListener backListener,
                                                   OnClickListener searchListener) {
        // Reads the entered text is the caller's job: it finds the input in getCustomView() when
        // searchListener fires.
        return getSearchInputActionBar(actionBar, backListener, searchListener);
    }

    /**
     * 药店列表搜索：返回按钮 + 检索图标按钮 + 搜索输入框 + 清除按钮（清除按钮由调用方控制）
     */
    public static ActionBar getStoreSearchActionBar(ActionBar actionBar, OnClickListener backListener,
                                                    OnClickListener searchListener) {
        // Only the back and search icons are wired here. The input and clear button in this layout
        // are left to the caller, who finds them through getCustomView().
        View view = setCustomView(actionBar, R.layout.actionbar_store_search);
        view.findViewById(R.id.imageViewBack).setOnClickListener(backListener);
        view.findViewById(R.id.imageViewSearch).setOnClickListener(searchListener);
        return actionBar;
    }

    /**
     * 店内搜索：返回按钮 + 点击打开搜索画面的搜索框
     */
    public static ActionBar getInStoreSearchActionBar(ActionBar actionBar, OnClickListener backListener,
                                                      OnClickListener searchListener) {
        View view = setCustomView(actionBar, R.layout.actionbar_instore_search);
        view.findViewById(R.id.imageViewBack).setOnClickListener(backListener);
        // The listener goes on a text view, so tapping the search box opens search through the
        // caller's code instead of taking keyboard input.
        view.findViewById(R.id.textViewSearch).setOnClickListener(searchListener);
        return actionBar;
    }

    /**
     * 购物车：返回按钮 + 标题 + 右侧编辑按钮
     */
    public static ActionBar getCartEditActionBar(ActionBar actionBar, OnClickListener editListener,
                                                 OnClickListener backListener, String editText, String title) {
        // The parameter order differs from the delegate's. editListener goes into the right-button
        // slot and backListener into the back slot, so for example (bar, onEdit, onBack, "Edit",
        // "Cart") builds the bar with onBack on the back icon and onEdit on the "Edit" button.
        return getTitleBackButtonActionBar(actionBar, backListener, editListener, editText, title);
    }

    /**
     * The shared body for both search-input bars, so the layout and wiring live in one place.
     */
    private static ActionBar getSearchInputActionBar(ActionBar actionBar, OnClickListener backListener,
                                                     OnClickListener searchListener) {
        View view = setCustomView(actionBar, R.layout.actionbar_search_input);
        view.findViewById(R.id.imageViewBack).setOnClickListener(backListener);
        view.findViewById(R.id.buttonSearch).setOnClickListener(searchListener);
        return actionBar;
    }

    /**
     * Shows only the given layout in the bar, stretched over its full width, and returns it.
     */
    private static View setCustomView(ActionBar actionBar, int layoutResId) {
        // Custom display must be on, or the view set on the bar below would not be shown.
        actionBar.setDisplayShowCustomEnabled(true);
        // Home, title and logo are turned off so the stock elements do not sit beside the custom
        // layout.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        // Uses the bar's themed context so the inflated views pick up the bar's theme. The root is
        // null, so the layout's own root size attributes are not applied, which is why explicit
        // LayoutParams follow.
        View view = LayoutInflater.from(actionBar.getThemedContext()).inflate(layoutResId, null);
        // MATCH_PARENT in both directions stretches the layout across the whole bar instead of
        // wrapping its content.
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        // The inflated view is returned so callers can look up its children straight away, without
        // going through getCustomView().
        return view;
    }
}
