/*
 * Builds a FileShare from a Builder and sends the file through an ACTION_SEND chooser. All three
 * settings are final, so a built instance never changes, and later Builder calls affect only the
 * next build.
 */
package com.neusoft.si.j2clib.base.pdf.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 通过系统分享面板分享一个文件
 * <p>
 * new FileShare.Builder(activity).setContentType("application/pdf").setShareFileUri(uri).build()
 * .shareBySystem(); the receiving app is granted read access to the uri.
 */
public class FileShare {

    private final Activity activity;
    private final String contentType;
    private final Uri shareFileUri;

    private FileShare(Builder builder) {
        this.activity = builder.activity;
        this.contentType = builder.contentType;
        this.shareFileUri = builder.shareFileUri;
    }

    public void shareBySystem() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(contentType);
        intent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser is started instead of the intent itself, so the user picks the receiving app
        // each time.
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }

    public static class Builder {
        private final Activity activity;
        /**
         * Defaults to any type when setContentType is never called.
         */
        private String contentType = "*/*";
        /**
         * Left null unless setShareFileUri is called; build does not check it.
         */
        private Uri shareFileUri;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public FileShare build() {
            return new FileShare(this);
        }
    }
}
