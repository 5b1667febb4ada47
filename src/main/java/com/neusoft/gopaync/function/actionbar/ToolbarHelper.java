/*
 * Sets up a Toolbar whose layout has its own title TextView and action views. Each method clears
 * the built-in title and writes the given text into textViewTitle. It attaches the given listeners
 * to the back or action views and returns the same toolbar. The layout must contain every id a
 * method looks up, or findViewById yields null and the call throws.
 */
package com.neusoft.gopaync.function.actionbar;

import android.support.v7.widget.Toolbar;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.neusoft.gopaync.R;

public class ToolbarHelper {

    public static Toolbar getTitleAndBackToolBar(Toolbar toolbar, OnClickListener backOnClickListener, String title) {
        // Clearing the built-in title stops it from showing next to the custom textViewTitle.
        toolbar.setTitle(null);
        TextView textViewTitle = (TextView) toolbar.findViewById(R.id.textViewTitle);
        textViewTitle.setText(title);
        toolbar.findViewById(R.id.imageViewBack).setOnClickListener(backOnClickListener);
        return toolbar;
    }

    public static Toolbar getTitleToolBar(Toolbar toolbar, String title) {
        toolbar.setTitle(null);
        TextView textViewTitle = (TextView) toolbar.findViewById(R.id.textViewTitle);
        textViewTitle.setText(title);
        return toolbar;
    }

    /**
     * The listener goes to imageButtonAction; no back listener is set here.
     */
    public static Toolbar getTitleAndImageButton(Toolbar toolbar, OnClickListener buttonOnClickListener, String title) {
        toolbar.setTitle(null);
        TextView textViewTitle = (TextView) toolbar.findViewById(R.id.textViewTitle);
        textViewTitle.setText(title);
        toolbar.findViewById(R.id.imageButtonAction).setOnClickListener(buttonOnClickListener);
        return toolbar;
    }

    /**
     * backOnClickListener is attached to imageViewBack, and buttonOnClickListener to
     * textButtonAction, whose label becomes btnTitle.
     */
    public static Toolbar getTitleAndTextButton(Toolbar toolbar, OnClickListener backOnClickListener,
                                                OnClickListener buttonOnClickListener, String title,
                                                String btnTitle) {
        toolbar.setTitle(null);
        TextView textViewTitle = (TextView) toolbar.findViewById(R.id.textViewTitle);
        textViewTitle.setText(title);
        toolbar.findViewById(R.id.imageViewBack).setOnClickListener(backOnClickListener);
        toolbar.findViewById(R.id.textButtonAction).setOnClickListener(buttonOnClickListener);
        ((TextView) toolbar.findViewById(R.id.textButtonAction)).setText(btnTitle);
        return toolbar;
    }

}
