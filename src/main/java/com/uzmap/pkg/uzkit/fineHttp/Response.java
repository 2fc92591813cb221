package com.uzmap.pkg.uzkit.fineHttp;

import org.json.JSONObject;

/**
 * The outcome of one request: the status code (-1 when no answer came), the response headers as
 * JSON (null when no answer came), and either the content (2xx) or the error text.
 */
public class Response {
	public final int code;
	public String content;
	public String error;
	public JSONObject headers;

	public Response(int code) {
		this.code = code;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Response setError(String error) {
		this.error = error;
		return this;
	}

	public void setHeaders(JSONObject headers) {
		this.headers = headers;
	}
}
