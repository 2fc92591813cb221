/*
 * Encodes a multipart form value to UTF-8 bytes once, when the part is built. length() therefore
 * counts bytes rather than characters, so two CJK characters report 6, and writeData sends exactly
 * those bytes after the text/plain headers.
 */
package com.uzmap.pkg.uzkit.fineHttp;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** A form value in a multipart body, sent as UTF-8. */
class TextPart extends Part {
	private final byte[] data;

	TextPart(String name, String value) {
		super(name);
		data = value.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	String headers() {
		return "Content-Disposition: form-data; name=\"" + name + "\"\r\n"
				+ "Content-Type: text/plain; charset=UTF-8\r\n";
	}

	@Override
	long length() {
		return data.length;
	}

	@Override
	void writeData(OutputStream out) throws IOException {
		out.write(data);
	}
}
