package com.neusoft.gopaync.core.net.util;

import java.net.HttpCookie;
import java.net.URI;

/**
 * Builds the cookies the app puts into its cookie store itself, such as the login token.
 */
public class CookieUtils {

	/**
	 * A cookie for the whole host of the uri: domain is the uri's host, path is "/", and it has
	 * no expiry. Version 0 makes it go out as a plain name=value pair.
	 */
	public static HttpCookie genCookie(URI uri, String name, String value) {

		HttpCookie cookie = new HttpCookie(name, value);
		cookie.setDomain(uri.getHost());
		cookie.setPath("/");
		cookie.setVersion(0);
		return cookie;
	}
}
