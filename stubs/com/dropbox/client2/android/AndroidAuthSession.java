// Stand-in for the Dropbox library's sign-in session: no account and no browser; it keeps the
// link state only. a(Context) starts linking, a() answers true from then until b() finishes it
// with a fresh token pair, h() tells whether it is linked, c() unlinks. A session built with
// stored tokens starts linked. The files live in a local folder (see com.dropbox.client2.a_2).
package com.dropbox.client2.android;

import java.util.UUID;

import android.content.Context;

public class AndroidAuthSession {
	private com.dropbox.client2.c.b tokens;
	private boolean linking;

	public AndroidAuthSession(com.dropbox.client2.c.c appKeys, com.dropbox.client2.c.d.a type) {
	}

	public AndroidAuthSession(com.dropbox.client2.c.c appKeys, com.dropbox.client2.c.d.a type,
			com.dropbox.client2.c.b tokens) {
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
		tokens = new com.dropbox.client2.c.b(UUID.randomUUID().toString(), UUID.randomUUID().toString());
	}

	/** The token pair, null while not linked. */
	public com.dropbox.client2.c.b e() {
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
