/*
 * Adds nothing to the support-library FileProvider, so it behaves exactly as FileProvider does.
 */
package com.neusoft.gopaync.function.provider;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
