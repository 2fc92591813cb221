/*
 * Builds a multipart/form-data body from parts and writes it to a stream. Each part is written as
 * a boundary line, its headers, a blank line, its data and a CRLF, and a closing boundary ends the
 * body. getContentLength adds up the same pieces in UTF-8 bytes, so each part's length must match
 * what it writes. writeTo counts bytes through a wrapping stream and reports the percent to the
 * progress listener.
 */
package com.uzmap.pkg.uzkit.fineHttp;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * A multipart/form-data body of text and file parts. While it is written, the progress listener
 * gets the percent of its length written so far.
 */
class MultipartBuilder extends AbstractHttpEntity {
	/**
	 * A random UUID is 36 characters, so the tail "--boundary--\r\n" is 42 bytes.
	 */
	private final String boundary = UUID.randomUUID().toString();
	private final List<Part> parts = new ArrayList<Part>();
	private ProgressListener progressListener;

	MultipartBuilder() {
		setContentType("multipart/form-data; boundary=" + boundary);
	}

	void addPart(Part part) {
		parts.add(part);
	}

	void setProgressListener(ProgressListener listener) {
		progressListener = listener;
	}

	private byte[] head(Part part) {
		return ("--" + boundary + "\r\n" + part.headers() + "\r\n").getBytes(StandardCharsets.UTF_8);
	}

	private byte[] tail() {
		return ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public long getContentLength() {
		long length = tail().length;
		for (Part part : parts) {
			// The 2 is the CRLF written after each part's data.
			length += head(part).length + part.length() + 2;
		}
		return length;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		final double total = getContentLength();
		OutputStream counting = new FilterOutputStream(out) {
			private long written;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				written += len;
				// Reports the percent as a double: 542 of 1084 bytes gives 50.0.
				progressListener.onProgress(written * 100 / total);
			}
		};
		for (Part part : parts) {
			counting.write(head(part));
			part.writeData(counting);
			counting.write(new byte[] { '\r', '\n' });
		}
		counting.write(tail());
		counting.flush();
	}

	@Override
	public boolean isRepeatable() {
		// Each writeTo rebuilds the heads from the parts, so the body can be written more than
		// once.
		return true;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	/** Not supported: the body is only written. */
	@Override
	public InputStream getContent() {
		throw new UnsupportedOperationException();
	}
}
