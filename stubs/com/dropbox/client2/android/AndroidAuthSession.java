// Stand-in for the Dropbox library's sign-in session: no account and no browser; it keeps the link
// state only. startAuthentication(Context) starts linking, authenticationSuccessful() answers true
// from then until finishAuthentication() finishes it with a fresh token pair, isLinked() tells
// whether it is linked, unlink() unlinks. A session built with stored tokens starts linked. The
// files live in a local folder (see com.dropbox.client2.DropboxAPI).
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
	public void startAuthentication(Context context) {
		linking = true;
	}

	/** Linking has succeeded and awaits finishAuthentication(). */
	public boolean authenticationSuccessful() {
		return linking;
	}

	/** Finishes linking. */
	public void finishAuthentication() {
		if (!linking) {
			throw new IllegalStateException("linking was not started");
		}
		linking = false;
		tokens = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
	}

	/** The token pair, null while not linked. */
	public AccessTokenPair getAccessTokenPair() {
		return tokens;
	}

	/** Is linked. */
	public boolean isLinked() {
		return tokens != null;
	}

	/** Unlinks. */
	public void unlink() {
		tokens = null;
		linking = false;
	}
}
