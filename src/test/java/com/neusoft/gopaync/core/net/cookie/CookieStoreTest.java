/*
 * Checks that cookies written through one CookieStore are seen by any later instance on the same
 * context, and by AppCookieStore. Lookups honour host, expiry and the secure flag. Each step
 * builds a fresh instance where it matters, so only stored state can carry results between steps.
 * Config swaps in a plain Application, so the app's own application class does not run here.
 */
package com.neusoft.gopaync.core.net.cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.neusoft.gopaync.core.net.util.CookieUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CookieStoreTest {

	/**
	 * Every store in these tests is built on this one application context.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void tokenCookieSurvivesNewInstanceAndGoesOnlyToItsHost() throws Exception {
		URI base = new URI("http://api.example.org/app");
		// A throwaway instance adds the cookie, so what a later instance sees must come from
		// storage.
		new CookieStore(context).add(base, CookieUtils.genCookie(base, "token", "t1"));
		// A second add of the same name replaces the first.
		new CookieStore(context).add(base, CookieUtils.genCookie(base, "token", "t2"));

		// AppCookieStore finds the token written through CookieStore, and a deeper path on the
		// same host still receives it.
		List<HttpCookie> cookies = new AppCookieStore(context)
				.get(new URI("http://api.example.org/app/user/info.do"));
		assertEquals(1, cookies.size());
		// One result, holding the value from the second add.
		assertEquals("token=t2", cookies.get(0).toString());

		assertTrue(new CookieStore(context).get(new URI("http://other.example.org/app")).isEmpty());
		// badapi.example.org ends with the cookie's host as plain text yet receives nothing, so
		// matching is not a bare string suffix.
		assertTrue(new CookieStore(context).get(new URI("http://badapi.example.org/")).isEmpty());
	}

	@Test
	public void removeByNameAndRemoveAllTakeEffectForLaterInstances() throws Exception {
		URI base = new URI("http://api.example.org/app");
		URI passport = new URI("http://passport.example.org/");
		CookieStore store = new CookieStore(context);
		store.add(base, CookieUtils.genCookie(base, "token", "t1"));
		// The same name on two hosts is kept as two separate cookies.
		store.add(passport, CookieUtils.genCookie(passport, "token", "t1"));

		// As at logout: a bare cookie of that name removes the one stored for the uri's host.
		assertTrue(store.remove(passport, new HttpCookie("token", "t1")));
		// Only the passport host loses its token; the api host keeps one.
		assertTrue(new CookieStore(context).get(passport).isEmpty());
		assertEquals(1, new CookieStore(context).get(base).size());

		// removeAll returns true here while a cookie is still stored, and later instances see the
		// store empty.
		assertTrue(store.removeAll());
		assertTrue(new CookieStore(context).get(base).isEmpty());
	}

	@Test
	public void expiredAndSecureCookiesAreNotSent() throws Exception {
		URI uri = new URI("http://api.example.org/");
		HttpCookie gone = new HttpCookie("gone", "1");
		// Max-age 0 marks the cookie expired at once, so get leaves it out.
		gone.setMaxAge(0);
		HttpCookie secure = new HttpCookie("sec", "1");
		secure.setSecure(true);
		CookieStore store = new CookieStore(context);
		store.add(uri, gone);
		store.add(uri, secure);

		// Over http neither cookie comes back. Over https only the secure one does, one result,
		// while the expired cookie stays out.
		assertTrue(store.get(uri).isEmpty());
		assertEquals(1, store.get(new URI("https://api.example.org/")).size());
	}
}
