/*
 * A browser-compatible multipart entity that counts the bytes it writes and passes the running
 * total to a listener while it is sent. writeTo wraps the output stream in a counting filter, and
 * each write reports the total so far.
 */
package com.ralvato.cardcar.util.uploader;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * ProgressMultipartEntity Progress展示.
 * 
 */
public class ProgressMultipartEntity extends MultipartEntity {

	private ProgressListener listener;

	public ProgressMultipartEntity(final ProgressListener listener) {
		super(HttpMultipartMode.BROWSER_COMPATIBLE);
		this.listener = listener;
	}

	private OutputStream target;
	private CountingOutputStream countingStream;

	private class CountingOutputStream extends FilterOutputStream {
		private long bytesWritten = 0;

		public CountingOutputStream(final OutputStream out) {
			super(out);
			delegate = out;
		}

		private OutputStream delegate;

		@Override
		public void write(int b) throws java.io.IOException {
			delegate.write(b);
			this.bytesWritten += 1;

			if (listener != null) {
				listener.onProgress(this.bytesWritten);
			}
		}

		/**
		 * Overriding the array write sends each chunk to the delegate in one call and counts it
		 * once, instead of taking FilterOutputStream's path through write(int) one byte at a time.
		 */
		@Override
		public void write(byte[] b, int off, int len) throws java.io.IOException {
			delegate.write(b, off, len);
			this.bytesWritten += len;
			if (listener != null) {
				listener.onProgress(this.bytesWritten);
			}
		}
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// reuse the counting wrapper while the target stream stays the same
		if (target == null || target != outstream) {
			// A different stream gets a new wrapper, so the count starts again from zero; a
			// repeated write to the same stream keeps adding to the old total.
			target = outstream;
			countingStream = new CountingOutputStream(outstream);
		}

		super.writeTo(countingStream);
	}
}
