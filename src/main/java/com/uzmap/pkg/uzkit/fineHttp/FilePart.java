/*
 * Writes one file as a multipart part: its header lines name the form field and the file, and its
 * data is the file's bytes, copied in 4 KB blocks from a stream opened anew on each write.
 */
package com.uzmap.pkg.uzkit.fineHttp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A file in a multipart body, sent under its own name as application/octet-stream. */
class FilePart extends Part {
	private final File file;

	FilePart(String name, File file) {
		super(name);
		this.file = file;
	}

	@Override
	String headers() {
		// Only the file's last path component goes in filename, so "/x/a.png" is sent as "a.png".
		return "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n";
	}

	@Override
	long length() {
		// Must equal what writeData sends, since the body's content length adds it up.
		return file.length();
	}

	@Override
	void writeData(OutputStream out) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		}
	}
}
