/*
 * Fetches the task's URL as text with HttpURLConnection, giving https connections a socket factory
 * from HttpClientFactory. doGet sets the stored cookie and the task headers, turns off caching and
 * automatic redirects, and connects. On success it decodes the body with a charset taken from
 * Content-Type, param.charset or defaultCharset. Error bodies are read as UTF-8 when
 * param.needErrorInfo is set. Cookies from every response are saved against the URL that returned
 * them. The connection, url and inputStream fields are what cancel closes and then clears.
 */
package com.uzmap.pkg.uzkit.fineHttp;

import android.text.TextUtils;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzkit.net.HttpClientFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 * Issues a GET through HttpURLConnection and follows 301, 302 and 307 itself. Every finished call
 * delivers one Response, after the redirects it followed.
 */
class UrlConnectionTask extends BaseHttpTask {
	
	/**
	 * These fields describe the current hop, and a redirect hop replaces them.
	 */
	protected InputStream inputStream;
	protected HttpURLConnection connection;
	protected URL url;

	public UrlConnectionTask(RequestParam p) {
		super(p);
	}

	@Override
	public String executeSync() {
		return doGet();
	}
	
	@Override
	public void run() {
		if (cancelled) {
			return;
		}
		doGet();
	}
	
	/**
	 * Returns the decoded body on success and the error text otherwise. It returns an empty string
	 * when cancelled, when url is null, or when a redirect is refused.
	 */
	public String doGet() {
		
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
		
		// A redirect hop sets redirected and redirectUrl, so a recursive doGet requests the
		// Location target instead of param.url.
		String curUrl = (redirected && redirectUrl != null) ? redirectUrl : param.url; 
		curUrl = resolveUrl(curUrl);
		// isHttps also chooses the error text, so an IOException on an https URL is reported as
		// "unauthorized!".
		boolean isHttps = curUrl.startsWith("https");
		// A redirect hop sets connection to its own; finally disconnects this hop's.
		HttpURLConnection hopConnection = null;
		
		try {
			url = new URL(curUrl);
			if (!isHttps) {
				connection = (HttpURLConnection) url.openConnection();
			} else {
				connection = (HttpsURLConnection)url.openConnection();
				SSLSocketFactory sslsf = HttpClientFactory.createSslSocketFactory(null, null);
				((HttpsURLConnection)connection).setSSLSocketFactory(sslsf);
			}
			hopConnection = connection;
			connection.setRequestMethod("GET");
			String cookie = UZCoreUtil.getCookie(curUrl);
			if (cookie != null) {
				connection.setRequestProperty("Cookie", cookie);
			}
			applyHeaders();
			connection.setUseCaches(false);
			connection.setReadTimeout(param.timeout);
			connection.setConnectTimeout(param.timeout);
			// Redirects are handled by the switch below, so cookies are saved on each hop and
			// MAX_REDIRECTS bounds the chain.
			connection.setInstanceFollowRedirects(false);
			connection.connect();
			responseCode = connection.getResponseCode();
			Map<String, List<String>> heads = connection.getHeaderFields();
			// Headers are parsed for every status, so redirects and errors also deliver them.
			responseHeaders = parseHeaders(heads);
			switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
			case HttpURLConnection.HTTP_CREATED:
			case HttpURLConnection.HTTP_ACCEPTED:
			case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
			case HttpURLConnection.HTTP_NO_CONTENT:
			case HttpURLConnection.HTTP_RESET:
			case HttpURLConnection.HTTP_PARTIAL:
			case HttpStatus.SC_MULTI_STATUS:
				int contentLength = connection.getContentLength();
				final String contentEncoding = connection.getContentEncoding();
				// Only the token gzip, in any letter case, turns on decompression in readBytes,
				// and other encodings are read as they are.
				final boolean isGzipContent = (contentEncoding != null) &&  "gzip".equalsIgnoreCase(contentEncoding);
				inputStream = connection.getInputStream();
				Charset charset = parseCharset(connection.getContentType());
				byte[] respBytes = readBytes(inputStream, contentLength, isGzipContent);
				// When hasBomHeader reports a leading mark for this charset, the first 3 bytes are
				// skipped. A 10-byte body then decodes from offset 3 for 7 bytes.
				if (!hasBomHeader(respBytes, charset)) {
					result = new String(respBytes, charset);
				} else {
					result = new String(respBytes, 3, respBytes.length - 3, charset);
				}
				break;
			case HttpURLConnection.HTTP_MOVED_PERM:
			case HttpURLConnection.HTTP_MOVED_TEMP:
			case HttpStatus.SC_TEMPORARY_REDIRECT:
				// Only the first Location value is used, looked up under the exact key "Location".
				List<String> urls = heads.get("Location");
				// The count is read before it is incremented, so a hop is followed only while the
				// earlier count is below MAX_REDIRECTS. Otherwise result stays empty and the 3xx
				// status is delivered.
				if (urls != null && urls.size()>0 && redirects++ < MAX_REDIRECTS) {
					redirectUrl = urls.get(0);
					redirected = true;
					// Cookies are stored before recursing so the next hop can send them. The
					// recursive call delivers the Response, so this call returns without
					// delivering.
					saveCookies(curUrl, heads);
					result = doGet();
					return result;
				}
				break;

			default:
				if (param.needErrorInfo) {
					// getErrorStream is read with length 0 and no gzip.
					inputStream = connection.getErrorStream();
					byte[] bytes = readBytes(inputStream, 0, false);
					result = new String(bytes, "UTF-8");
				} else {
					result = "error:" + responseCode;
				}
				break;
			}
			saveCookies(curUrl, heads);
		} catch (Exception e) {
			e.printStackTrace();
			// responseCode keeps any status already read, so a failure while reading the body is
			// delivered with that status and this message.
			if (e instanceof IOException && isHttps) {
				result = "unauthorized!";
			} else {
				result = "net work error or timeout!";
			}
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
			if (hopConnection != null) {
				hopConnection.disconnect();
			}
			
			
		}
		Response r = new Response(responseCode);
		r.setHeaders(responseHeaders);
		// A success result is attached as content, and any other status carries it as the error.
		if (isSuccess(responseCode)) {
			r.setContent(result);
		} else {
			r.setError(result);
		}
	    deliver(r);
		return result;
	}
	
	
	/**
	 * For "text/html; Charset=UTF-8" this yields "utf-8", the text after the 8-character
	 * "charset=". With no usable value it falls back to param.charset, then defaultCharset.
	 * Unknown names are ignored.
	 */
	protected Charset parseCharset(String contentType) {
		Charset defaultCh = defaultCharset;
		if (contentType != null) {
			contentType = contentType.toLowerCase();
			final int pos = contentType.indexOf("charset=");
			String charsetStr = null;
			if (pos != -1) {
				charsetStr = contentType.substring(pos + 8);
				// A trailing "]" is stripped, but any later text stays. So "charset=utf-8; q=1"
				// gives a name that Charset.forName rejects, and defaultCharset is used, not
				// param.charset.
				charsetStr = charsetStr.replace("]", "");
			}
			// With no "charset=" in the header this becomes null, so param.charset is tried next.
			contentType = charsetStr;
		}
	
		if (TextUtils.isEmpty(contentType)) {
			contentType = param.charset;
		}
	
		if (!TextUtils.isEmpty(contentType)) {
			try {
				defaultCh = Charset.forName(contentType);
			} catch (Exception e) {
			}
		}
		return defaultCh;
	}
	
	/**
	 * Stores every value of the first non-empty header among Set-Cookie, set-cookie, Cookie,
	 * cookie, Cookie2 and cookie2, keyed to the URL of the response. A null map stores nothing.
	 */
	protected void saveCookies(String url, Map<String, List<String>> headers) {
		if (null == headers)
			return;
		// check Set-Cookie
		List<String> cookies = headers.get("Set-Cookie");
		if (cookies != null && cookies.size() > 0) {
			for (String v : cookies) {
				UZCoreUtil.setCookie(url, v);
			}
			return;
		}
		// check set-cookie
		cookies = headers.get("set-cookie");
		if (cookies != null && cookies.size() > 0) {
			for (String v : cookies) {
				UZCoreUtil.setCookie(url, v);
			}
			return;
		}
		// check Cookie
		cookies = headers.get("Cookie");
		if (cookies != null && cookies.size() > 0) {
			for (String v : cookies) {
				UZCoreUtil.setCookie(url, v);
			}
			return;
		}
		// check cookie
		cookies = headers.get("cookie");
		if (cookies != null && cookies.size() > 0) {
			for (String v : cookies) {
				UZCoreUtil.setCookie(url, v);
			}
			return;
		}
		// check Cookie2
		cookies = headers.get("Cookie2");
		if (cookies != null && cookies.size() > 0) {
			for (String v : cookies) {
				UZCoreUtil.setCookie(url, v);
			}
			return;
		}
	
		// check cookie2
		cookies = headers.get("cookie2");
		if (cookies != null) {
			for (String v : cookies) {
				UZCoreUtil.setCookie(url, v);
			}
			return;
		}
	}
	
	@Override
	public void cancel() {
		cancelled = true;
		// url is set only once doGet has built the URL, so an earlier cancel only sets the flag.
		if (url == null) {
			return;
		}
		try {
			if (inputStream != null) {
				inputStream.close();
			}
			if (connection != null) {
				connection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clearing url here makes a second cancel return right after setting the flag.
		connection = null;
		url = null;
		future = null;
	}
	
	
	/**
	 * Must run after the connection is opened and before connect, because setRequestProperty is
	 * rejected once the connection is made.
	 */
	protected void applyHeaders() {
		if (connection == null) {
			return;
		}
		if(param.heads!=null){
			// Entries from param.heads replace same-named entries in headers. A "Cookie" entry
			// here overrides the stored cookie set just before.
			headers.putAll(param.heads);
		}
		Set<String> keys = headers.keySet();
		for (String key : keys) {
			String value = headers.get(key);
			connection.setRequestProperty(key, value);
		}
	}
	
	
}
