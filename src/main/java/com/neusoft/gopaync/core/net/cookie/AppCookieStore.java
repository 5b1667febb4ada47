package com.neusoft.gopaync.core.net.cookie;

import android.content.Context;

/**
 * The app's cookie store under the name some pages use. It is the same persistent store as
 * CookieStore, so requests made with it carry the login token saved there.
 */
public class AppCookieStore extends CookieStore {

	public AppCookieStore(Context context) {

		super(context);
	}
}
