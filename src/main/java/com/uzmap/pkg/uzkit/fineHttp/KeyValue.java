package com.uzmap.pkg.uzkit.fineHttp;

/** A form value (name, text) or a file (field name, path) of a RequestParam. */
public class KeyValue {
	private final String key;
	private final String value;

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
