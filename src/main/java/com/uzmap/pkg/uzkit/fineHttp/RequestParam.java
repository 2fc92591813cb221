package com.uzmap.pkg.uzkit.fineHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One request's parameters. The body is chosen from what is set: values alone go as a form, body
 * alone as a string, a single file with no field name (null key) as the raw body, and any other
 * files as multipart together with the values.
 */
public class RequestParam {
	public String url;
	/** Connect and read timeout in milliseconds. */
	public int timeout = 30000;
	/** Charset for a response that names none; null leaves it to the task's default (UTF-8). */
	public String charset;
	public Map<String, String> heads;
	public List<KeyValue> values = new ArrayList<KeyValue>();
	public List<KeyValue> files = new ArrayList<KeyValue>();
	public String body;
	/** Read the body of an error status into the Response's error instead of "error:" + code. */
	public boolean needErrorInfo;
	/** Send a POST's upload progress and outcome as JSON reports (Listener.onReport), not a Response. */
	public boolean report;

	public RequestParam(String url) {
		this.url = url;
	}

	boolean onlyStream() {
		return values.isEmpty() && body == null && files.size() == 1 && files.get(0).getKey() == null;
	}

	boolean onlyValue() {
		return !values.isEmpty() && files.isEmpty() && body == null;
	}

	boolean onlyBody() {
		return body != null && values.isEmpty() && files.isEmpty();
	}

	boolean multi() {
		return !files.isEmpty();
	}
}
