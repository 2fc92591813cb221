package com.uzmap.pkg.uzkit.fineHttp;

import java.io.IOException;
import java.io.OutputStream;

/** One part of a multipart/form-data body: its header lines, then its data. */
abstract class Part {
	protected final String name;

	Part(String name) {
		this.name = name;
	}

	/** The part's header lines, each ending in CRLF, without the blank line after them. */
	abstract String headers();

	abstract long length();

	abstract void writeData(OutputStream out) throws IOException;
}
