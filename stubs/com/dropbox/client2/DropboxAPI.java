// Stand-in for the Dropbox library's API (see a_2 for the local folder that stands for the app's
// Dropbox folder): the session, the listing of a path and the download of a file.
package com.dropbox.client2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxServerException;

public class DropboxAPI<S extends AndroidAuthSession> extends a_2<S> {

	public DropboxAPI(S session) {
		super(session);
	}

	/** The session. */
	public S a() {
		return session;
	}

	/**
	 * The entry of the path; with list, a folder's entry holds its children (at most fileLimit,
	 * else 406). A missing path gives 404.
	 */
	public Entry a(String path, int fileLimit, String hash, boolean list, String rev)
			throws DropboxException {
		File file = file(path);
		if (!file.exists()) {
			throw new DropboxServerException(404, "Path not found", null);
		}
		Entry entry = new Entry(path, file.isDirectory());
		if (list && entry.d) {
			String[] names = file.list();
			if (names.length > fileLimit) {
				throw new DropboxServerException(406, "Too many entries", null);
			}
			Arrays.sort(names);
			entry.n = new ArrayList<Entry>();
			for (String name : names) {
				entry.n.add(new Entry(new File(path, name).getPath(), new File(file, name).isDirectory()));
			}
		}
		return entry;
	}

	/** Writes the bytes of the file at the path to the stream and flushes it. */
	public void a(String path, String rev, OutputStream out, ProgressListener listener) throws DropboxException {
		File file = file(path);
		if (!file.isFile()) {
			throw new DropboxServerException(404, "File not found", null);
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				copy(in, out, file.length(), listener, null);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new DropboxIOException(e);
		}
	}

	/** A file or folder in the folder. */
	public static class Entry {
		/** Is a folder. */
		public boolean d;
		/** The children of a listed folder. */
		public List<Entry> n;
		/** The path. */
		public String g;

		Entry(String path, boolean folder) {
			g = path;
			d = folder;
		}

		/** The file name. */
		public String a() {
			return new File(g).getName();
		}
	}
}
