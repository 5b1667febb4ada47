package com.neusoft.gopaync.jtjWeb;

import android.widget.Toast;

import com.neusoft.si.j2jlib.webview.BaseSiWebViewActivity;

/**
 * The app's base for J2J web pages. It keeps the library's native methods and then lets the
 * subclass register its own JS handlers in registerJsHandlers, which runs once, after the page
 * has started loading in onCreate.
 */
public class LocalBaseSiWebViewActivity extends BaseSiWebViewActivity {

    @Override
    protected void registerNativeMethod4J2J() {
        super.registerNativeMethod4J2J();
        registerJsHandlers();
    }

    /**
     * Subclasses register their handlers on webView here; call super first.
     */
    protected void registerJsHandlers() {
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
