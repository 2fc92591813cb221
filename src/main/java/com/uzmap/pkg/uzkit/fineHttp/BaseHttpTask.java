package com.uzmap.pkg.uzkit.fineHttp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the four request tasks, which FineHttp creates and runs. A task runs once; cancel() stops
 * it before it starts or aborts its connection while it runs.
 */
public abstract class BaseHttpTask implements Runnable {
	protected final RequestParam param;
	protected volatile boolean cancelled;
	protected boolean redirected;
	protected String redirectUrl;
	/** Redirect hops followed so far; a task follows at most MAX_REDIRECTS, then delivers the redirect. */
	protected int redirects;
	protected static final int MAX_REDIRECTS = 20;
	/** Request headers; the request's heads are added to them before sending. */
	protected final Map<String, String> headers = new HashMap<String, String>();
	protected final Charset defaultCharset = Charset.forName("UTF-8");
	/** Set by FineHttp when the task runs on its executor. */
	protected Future<?> future;
	FineHttp.Listener listener;
	private String currentUrl;

	BaseHttpTask(RequestParam param) {
		this.param = param;
	}

	/** Runs the request on the calling thread; returns the body text or the error text. */
	public abstract String executeSync();

	public abstract void cancel();

	protected void deliver(Response response) {
		listener.onResponse(response);
	}

	protected void notifyJson(int state, JSONObject json) {
		listener.onReport(state, json);
	}

	/** Resolves a redirect's Location, which may be relative, against the previous hop's URL. */
	protected String resolveUrl(String url) {
		try {
			currentUrl = currentUrl == null ? url : new URL(new URL(currentUrl), url).toString();
		} catch (IOException e) {
			currentUrl = url;
		}
		return currentUrl;
	}

	protected JSONObject parseHeaders(Header[] heads) throws JSONException {
		JSONObject json = new JSONObject();
		for (Header h : heads) {
			putHeader(json, h.getName(), h.getValue());
		}
		return json;
	}

	/** The null key of HttpURLConnection's map, its status line, is left out. */
	protected JSONObject parseHeaders(Map<String, List<String>> heads) throws JSONException {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, List<String>> e : heads.entrySet()) {
			if (e.getKey() != null) {
				putHeader(json, e.getKey(), String.join(", ", e.getValue()));
			}
		}
		return json;
	}

	private static void putHeader(JSONObject json, String name, String value) throws JSONException {
		String prev = json.optString(name, null);
		json.put(name, prev == null ? value : prev + ", " + value);
	}

	/** Reads the stream to its end; size is a hint (0 or -1 when unknown). */
	protected byte[] readBytes(InputStream in, int size, boolean gzip) throws IOException {
		if (gzip) {
			in = new GZIPInputStream(in);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(size > 0 ? size : 1024);
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** True when the bytes are to be read as UTF-8 and start with its byte order mark. */
	protected boolean hasBomHeader(byte[] bytes, Charset charset) {
		return bytes.length >= 3 && (bytes[0] & 0xff) == 0xef && (bytes[1] & 0xff) == 0xbb
				&& (bytes[2] & 0xff) == 0xbf && "UTF-8".equals(charset.name());
	}

	protected boolean isSuccess(int code) {
		return code >= 200 && code < 300;
	}
}
