/*
 * Static helpers that turn a caller's ActionBar into a custom bar with a back icon and a centred
 * title, optionally with a text action on the right. Both methods follow the same order: switch
 * the bar to custom-view mode and hide its home, title and logo, remove the shadow on API 21+,
 * inflate the layout, then find its views and wire listeners and text. The views must be looked up
 * only after setCustomView, because getCustomView returns the inflated layout. Each method returns
 * the same ActionBar it was given.
 */
package com.neusoft.si.j2clib.base.actionbar;

import android.app.ActionBar;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.si.j2clib.R;

public class  ActionBarUtils {
    /**
     * 标题和返回键
     */
    public static ActionBar getTitleAndBackActionBar(ActionBar actionBar, View.OnClickListener onBackClickListener, String title) {
        // Custom-view mode is enabled and the built-in home, title and logo are turned off so that
        // only the inflated layout is drawn.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);

        // setElevation only exists from API 21, so older devices keep their default shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }

        // The layout must contain views with ids imageViewBack and textViewTitle, or the casts and
        // calls below fail.
        actionBar.setCustomView(R.layout.j2clib_actionbar_title_and_back);
        ImageView imageViewBack = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewBack);

        imageViewBack.setOnClickListener(onBackClickListener);

        TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
        textViewTitle.setText(title);

        return actionBar;
    }

    /**
     * 标题、返回键、右上角另一个操作项
     */
    public static ActionBar getTitleAndBackAndExportActionBar(ActionBar actionBar, View.OnClickListener onBackClickListener, View.OnClickListener onExportClickListener, String title, String exportText) {
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }

        // This layout must also contain textViewExport next to the back and title views.
        actionBar.setCustomView(R.layout.j2clib_actionbar_title_and_back_and_export);

        ImageView imageViewBack = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewBack);
        TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
        TextView textViewExport = (TextView) actionBar.getCustomView().findViewById(R.id.textViewExport);

        ((ImageView) actionBar.getCustomView().findViewById(R.id.imageViewBack)).setOnClickListener(onBackClickListener);
        ((TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle)).setText(title);

        // With a null or empty exportText the action view is made INVISIBLE rather than GONE, so
        // it keeps its space and the title stays in the same place; no click listener is set in
        // that case.
        if(TextUtils.isEmpty(exportText)){
            actionBar.getCustomView().findViewById(R.id.textViewExport).setVisibility(View.INVISIBLE);
        }else{
            actionBar.getCustomView().findViewById(R.id.textViewExport).setVisibility(View.VISIBLE);
            ((TextView) actionBar.getCustomView().findViewById(R.id.textViewExport)).setText(exportText);
            ((TextView) actionBar.getCustomView().findViewById(R.id.textViewExport)).setOnClickListener(onExportClickListener);
        }

        // Returning the ActionBar lets a caller chain further setup.
        return actionBar;
    }

}
