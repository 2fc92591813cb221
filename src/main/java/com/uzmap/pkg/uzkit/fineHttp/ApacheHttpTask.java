/*
 * Sends a HEAD request through Apache HttpClient and delivers one Response with the status code,
 * plus the response headers for the listed 2xx codes and 207. doRequest builds a fresh client for
 * each hop and attaches the stored cookie and the task headers. It follows 301, 302 and 307 by
 * calling itself with redirectUrl set, so only the last hop delivers. Cookies from each response
 * are written back through UZCoreUtil. The client, request and inputStream fields are shared with
 * cancel, which closes and aborts whatever hop they currently hold.
 */
package com.uzmap.pkg.uzkit.fineHttp;

import android.text.TextUtils;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzkit.net.HttpClientFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Per-hop networking state lives in fields so cancel can reach it, and each doRequest call
 * overwrites client and request.
 */
class ApacheHttpTask extends BaseHttpTask {
	
	/**
	 * Within this class it is assigned only when an error body is read, and it is closed in
	 * doRequest's finally and by cancel.
	 */
	protected InputStream inputStream;
	protected HttpClient client;
	protected HttpRequestBase request;

	public ApacheHttpTask(RequestParam p) {
		super(p);
	}

	@Override
	public String executeSync() {
		return doRequest();
	}
	
	@Override
	public void run() {
		if (cancelled) {
			return;
		}
		doRequest();
	}
	
	/**
	 * Returns text only for failures and non-success statuses, because a success leaves result
	 * empty and the HEAD reply has no body to read. A cancelled call returns without delivering,
	 * while a null url delivers an error Response with code -1.
	 */
	protected String doRequest() {
		String result = "";
		
		int responseCode = -1;
		
		JSONObject responseHeaders = null;
		
		if (cancelled) {
			return result;
		}
		
		if (param.url == null) {
			deliver(new Response(responseCode).setError("url is empty!"));
			return result;
		}
		
		// A redirect hop reads redirectUrl here, so the recursive call requests the Location
		// target instead of param.url.
		String curUrl = (redirected && redirectUrl != null) ? redirectUrl : param.url; 
		curUrl = resolveUrl(curUrl);
		// The scheme is picked by a plain prefix test, and param.timeout goes to both factories.
		boolean isHttps = curUrl.startsWith("https");
		if (isHttps) {
			client = HttpClientFactory.createHttpsClient(param.timeout);
		} else {
			client = HttpClientFactory.createHttpClient(param.timeout);
		}
		
		if (client == null) {
			deliver(new Response(responseCode).setError("client is empty!"));
			return result;
		}
		request = new HttpHead(curUrl);
		String cookie = UZCoreUtil.getCookie(curUrl);
		if (cookie != null) {
			request.addHeader("Cookie", cookie);
		}
		// applyHeaders uses addHeader, which appends, so a Cookie entry in the task headers is
		// sent beside the stored cookie instead of replacing it.
		applyHeaders();
		// A redirect hop sets the fields to its own client and request; finally releases this hop's.
		final HttpClient hopClient = client;
		final HttpRequestBase hopRequest = request;
		try {
			HttpResponse response = client.execute(request);
			final int statusCode = response.getStatusLine().getStatusCode();
			responseCode = statusCode;
			// Headers are parsed only for the codes listed here, so redirects and errors deliver
			// null headers.
			switch (statusCode) {
			case HttpURLConnection.HTTP_OK:
			case HttpURLConnection.HTTP_CREATED:
			case HttpURLConnection.HTTP_ACCEPTED:
			case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
			case HttpURLConnection.HTTP_NO_CONTENT:
			case HttpURLConnection.HTTP_RESET:
			case HttpURLConnection.HTTP_PARTIAL:
			case HttpStatus.SC_MULTI_STATUS:
				Header[] heads = response.getAllHeaders();
				responseHeaders = parseHeaders(heads);
				break;
			case HttpURLConnection.HTTP_MOVED_PERM:
			case HttpURLConnection.HTTP_MOVED_TEMP:
			case HttpStatus.SC_TEMPORARY_REDIRECT:
				Header header = response.getFirstHeader("Location");
				String reUrl = header.getValue();
				// redirects is compared before it grows, so a hop is followed only while its
				// earlier count is below MAX_REDIRECTS. A refused hop still increments it and
				// falls through with an empty result.
				if (reUrl != null && reUrl.length() > 0 && redirects++ < MAX_REDIRECTS) {
					redirectUrl = reUrl;
					redirected = true;
					// Cookies from the redirecting response are stored first, so the next hop's
					// getCookie can send them.
					saveCookies(curUrl, response);
					// This call's finally still runs after the hop returns, so this hop's client is
					// shut down only once the whole chain is done.
					result = doRequest();
					return result;
				}
				break;

			default:
				if (param.needErrorInfo) {
					HttpEntity entity = response.getEntity();
					inputStream = entity.getContent();
					// Length 0 and no gzip are passed, and the bytes are decoded as UTF-8 whatever
					// the Content-Type says.
					byte[] error = readBytes(inputStream, 0, false);
					result = new String(error, "UTF-8");
				} else {
					result = "error:" + statusCode;
				}
				break;
			}
			saveCookies(curUrl, response);
		} catch (Exception e) {
			// Any failure replaces result with a fixed message, while responseCode keeps whatever
			// status was already read.
			e.printStackTrace();
			result = "net work error or timeout!";
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
			hopRequest.abort();
			hopClient.getConnectionManager().shutdown();
		}
		// Only the last hop of a redirect chain gets here, so each call delivers one Response. A
		// success carries status and headers but no content.
		Response r = new Response(responseCode);
		r.setHeaders(responseHeaders);
		if (!isSuccess(responseCode)) {
			r.setError(result);
		}
	    deliver(r);
		return result;
	}
	
	
	/**
	 * Stores every value of the first header name found, checking Set-Cookie, then set-cookie,
	 * then Cookie or cookie, then Cookie2. Each value is stored against the URL that produced the
	 * response.
	 */
	protected void saveCookies(String url, HttpResponse response) {
		
		// check Set-Cookie
		Header[] cookies = response.getHeaders("Set-Cookie");
		if (cookies != null && cookies.length > 0) {
			int size = cookies.length;
			for (int i = 0; i < size; i++) {
				UZCoreUtil.setCookie(url, cookies[i].getValue());
			}
			return;
		}
		// check set-cookie
		cookies = response.getHeaders("set-cookie");
		if (cookies != null && cookies.length > 0) {
			int size = cookies.length;
			for (int i = 0; i < size; i++) {
				UZCoreUtil.setCookie(url, cookies[i].getValue());
			}
			return;
		}
		// check Cookie; when present, Cookie2 is still checked afterwards
		cookies = response.getHeaders("Cookie");
		if (cookies != null && cookies.length > 0) {
			int size = cookies.length;
			for (int i = 0; i < size; i++) {
				UZCoreUtil.setCookie(url, cookies[i].getValue());
			}
		} else {
			// check cookie
			cookies = response.getHeaders("cookie");
			if (cookies != null && cookies.length > 0) {
				int size = cookies.length;
				for (int i = 0; i < size; i++) {
					UZCoreUtil.setCookie(url, cookies[i].getValue());
				}
				return;
			}
		}
		// check Cookie2
		cookies = response.getHeaders("Cookie2");
		if (cookies != null && cookies.length > 0) {
			int size = cookies.length;
			for (int i = 0; i < size; i++) {
				UZCoreUtil.setCookie(url, cookies[i].getValue());
			}
			return;
		}
	}
	
	
	/**
	 * Uses the charset from the entity's Content-Type, then param.charset, then defaultCharset.
	 * Unknown names are ignored.
	 */
	protected Charset parseCharset(HttpEntity entity) {
		Charset defaultCh = defaultCharset;
		String charsetName = "";
		try {
			// A failure here is swallowed and leaves the empty name, so param.charset is tried
			// next.
			charsetName = EntityUtils.getContentCharSet(entity);
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(charsetName)) {
			charsetName = param.charset;
		}
		
		if (!TextUtils.isEmpty(charsetName)) {
			try {
				defaultCh = Charset.forName(charsetName);
			} catch (Exception e) {
			}
		}
		return defaultCh;
	}
	
	@Override
	public void cancel() {
		// The flag is set first so that run and doRequest return early if they check it later.
		cancelled = true;
		// Before doRequest has created a client there is nothing to close, and only cancelled is set.
		if (client != null) {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (request != null) {
				request.abort();
			}
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}
	
	/**
	 * headers is a base-class map that param.heads is merged into on every call. Task entries
	 * therefore win over same-named ones and stay in the map for later hops.
	 */
	protected void applyHeaders() {
		if (request == null) {
			return;
		}
		if(param.heads!=null){
			headers.putAll(param.heads);
		}
		Set<String> keys = headers.keySet();
		for (String key : keys) {
			String value = headers.get(key);
			request.addHeader(key, value);
		}
	}
	

}
