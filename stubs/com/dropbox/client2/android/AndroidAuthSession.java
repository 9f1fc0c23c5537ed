// Stand-in for the Dropbox library's sign-in session: no account and no browser; it keeps the
// link state only. a(Context) starts linking, a() answers true from then until b() finishes it
// with a fresh token pair, h() tells whether it is linked, c() unlinks. A session built with
// stored tokens starts linked. The files live in a local folder (see com.dropbox.client2.DropboxAPI).
package com.dropbox.client2.android;

import java.util.UUID;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession {
	private AccessTokenPair tokens;
	private boolean linking;

	public AndroidAuthSession(AppKeyPair appKeys, Session.AccessType type) {
	}

	public AndroidAuthSession(AppKeyPair appKeys, Session.AccessType type, AccessTokenPair tokens) {
		this.tokens = tokens;
	}

	/** Starts linking. */
	public void a(Context context) {
		linking = true;
	}

	/** Linking has succeeded and awaits b(). */
	public boolean a() {
		return linking;
	}

	/** Finishes linking. */
	public void b() {
		if (!linking) {
			throw new IllegalStateException("linking was not started");
		}
		linking = false;
		tokens = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
	}

	/** The token pair, null while not linked. */
	public AccessTokenPair e() {
		return tokens;
	}

	/** Is linked. */
	public boolean h() {
		return tokens != null;
	}

	/** Unlinks. */
	public void c() {
		tokens = null;
		linking = false;
	}
}
