// Stand-in for the Dropbox library's API: a local folder stands for the app's Dropbox folder.
// The folder is the system property "dropbox.folder" when set, else "Dropbox" in java.io.tmpdir
// (on a device that is the app's cache dir); a path "/x" is the file x in it. Calls while the
// session is not linked throw DropboxUnlinkedException. It gives the session, the listing of a
// path, the download of a file and the upload of one.
package com.dropbox.client2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

public class DropboxAPI<S extends AndroidAuthSession> {
	protected final S session;

	public DropboxAPI(S session) {
		this.session = session;
	}

	/** The file or folder at the path, after checking the link; the folder is made when missing. */
	protected File file(String path) throws DropboxUnlinkedException {
		if (!session.isLinked()) {
			throw new DropboxUnlinkedException();
		}
		File folder = new File(System.getProperty("dropbox.folder",
				new File(System.getProperty("java.io.tmpdir"), "Dropbox").getPath()));
		folder.mkdirs();
		return new File(folder, path);
	}

	/**
	 * Copies up to length bytes, telling the listener at most every progressInterval() ms and at
	 * the end.
	 */
	static long copy(InputStream in, OutputStream out, long length, ProgressListener listener,
			UploadRequest request) throws DropboxException {
		byte[] buffer = new byte[8192];
		long done = 0;
		long told = 0;
		try {
			int n;
			while (done < length && (n = in.read(buffer, 0, (int) Math.min(buffer.length, length - done))) > 0) {
				if (request != null && request.aborted) {
					throw new DropboxPartialFileException();
				}
				out.write(buffer, 0, n);
				done += n;
				if (listener != null && (done == length || System.currentTimeMillis() - told >= listener.progressInterval())) {
					told = System.currentTimeMillis();
					listener.onProgress(done, length);
				}
			}
			out.flush();
		} catch (IOException e) {
			if (request != null && request.aborted) {
				throw new DropboxPartialFileException();
			}
			throw new DropboxIOException(e);
		}
		return done;
	}

	/** The session. */
	public S getSession() {
		return session;
	}

	/**
	 * The entry of the path; with list, a folder's entry holds its children (at most fileLimit,
	 * else 406). A missing path gives 404.
	 */
	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
			throws DropboxException {
		File file = file(path);
		if (!file.exists()) {
			throw new DropboxServerException(404, "Path not found", null);
		}
		Entry entry = new Entry(path, file.isDirectory());
		if (list && entry.isDir) {
			String[] names = file.list();
			if (names.length > fileLimit) {
				throw new DropboxServerException(406, "Too many entries", null);
			}
			Arrays.sort(names);
			entry.contents = new ArrayList<Entry>();
			for (String name : names) {
				entry.contents.add(new Entry(new File(path, name).getPath(), new File(file, name).isDirectory()));
			}
		}
		return entry;
	}

	/** Writes the bytes of the file at the path to the stream and flushes it. */
	public void getFile(String path, String rev, OutputStream out, ProgressListener listener)
			throws DropboxException {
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

	/** An upload of length bytes from the stream to the path; upload() runs it. */
	public UploadRequest putFileOverwriteRequest(String path, InputStream in, long length,
			ProgressListener listener)
			throws DropboxException {
		return new UploadRequest(file(path), in, length, listener);
	}

	/** An upload request: upload() copies the stream into the folder, abort() aborts it. */
	public static class UploadRequest {
		private final File target;
		private final InputStream in;
		private final long length;
		private final ProgressListener listener;
		volatile boolean aborted;

		UploadRequest(File target, InputStream in, long length, ProgressListener listener) {
			this.target = target;
			this.in = in;
			this.length = length;
			this.listener = listener;
		}

		/** Aborts the upload; a running or later upload() throws DropboxPartialFileException. */
		public void abort() {
			aborted = true;
		}

		/** Runs the upload; an aborted one leaves no file behind. */
		public void upload() throws DropboxException {
			if (aborted) {
				throw new DropboxPartialFileException();
			}
			File part = new File(target.getPath() + ".part");
			try {
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(part);
				try {
					copy(in, out, length, listener, this);
				} finally {
					out.close();
					in.close();
				}
				if (aborted) {
					throw new DropboxPartialFileException();
				}
				if (!part.renameTo(target)) {
					throw new IOException("cannot write " + target);
				}
			} catch (IOException e) {
				throw new DropboxIOException(e);
			} finally {
				part.delete();
			}
		}
	}

	/** A file or folder in the folder. */
	public static class Entry {
		/** Is a folder. */
		public boolean isDir;
		/** The children of a listed folder. */
		public List<Entry> contents;
		/** The path. */
		public String path;

		Entry(String path, boolean folder) {
			this.path = path;
			isDir = folder;
		}

		/** The file name. */
		public String fileName() {
			return new File(path).getName();
		}
	}
}
