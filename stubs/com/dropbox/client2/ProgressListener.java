// Stand-in for the Dropbox library's progress listener (see com.dropbox.client2.DropboxAPI).
package com.dropbox.client2;

public abstract class ProgressListener {

	/** The least time between two progress reports, in ms. */
	public long progressInterval() {
		return 500;
	}

	/** So many bytes of the total have been copied. */
	public abstract void onProgress(long bytes, long total);
}
