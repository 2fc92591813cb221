/*
 * Sends an HTTP PUT through the same steps as PostRequest: it picks the URL, creates a client for
 * each hop, chooses a body builder, adds cookies and headers, and decodes the reply. It reuses the
 * inherited entity builders and the task fields shared with the base class. Unlike the POST path,
 * it ignores param.report and always delivers a Response, so the JSON report is never sent from
 * here.
 */
package com.uzmap.pkg.uzkit.fineHttp;

import com.uzmap.pkg.uzcore.UZCoreUtil;

import java.nio.charset.Charset;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

import com.uzmap.pkg.uzkit.net.HttpClientFactory;

/**
 * Only doRequest is overridden; a multipart PUT still registers this object as the progress
 * listener, and onProgress sends updates only when param.report is set.
 */
final class PutRequest extends PostRequest {
    
    public PutRequest(RequestParam param) {
        super(param);
    }
    
    @Override
    public String doRequest() {
        
        String result = "";
        // -1 stays in place when no response arrives, so the delivered Response carries -1 after
        // an exception.
        int status = -1;
        JSONObject responseHeaders = null;
        
        if (cancelled) {
            return result;
        }
        
        if (param.url == null) {
            deliver(new Response(status).setError("url is empty!"));
            return result;
        }
        
        String curUrl;
        // Redirect hops re-enter this override on the same object, so every hop is sent as a PUT
        // with a freshly built body.
        if (redirected && redirectUrl != null) {
            curUrl = redirectUrl;
        } else {
            curUrl = param.url;
        }
        
        curUrl = resolveUrl(curUrl);
        
        if (curUrl.startsWith("https")) {
            client = HttpClientFactory.createHttpsClient(param.timeout);
        } else {
            client = HttpClientFactory.createHttpClient(param.timeout);
        }
        
        if (client == null) {
            deliver(new Response(status).setError("client is empty!"));
            return result;
        }
        
        HttpEntity entity = null;
        
        // The body is chosen in the same fixed order as in PostRequest; if nothing matches, the
        // PUT is sent without a body.
        if (param.onlyStream()) {
            entity = buildStreamEntity();
        } else if (param.onlyValue()) {
            entity = buildFormEntity();
        } else if (param.onlyBody()) {
            entity = buildStringEntity();
        } else if (param.multi()) {
            entity = buildMultipartEntity();
        } 
        
        request = new HttpPut(curUrl);
        if (entity != null) {
            ((HttpPut)request).setEntity(entity);
        }

        String cookie = UZCoreUtil.getCookie(curUrl);
        if (cookie != null) {
            request.addHeader("Cookie", cookie);
        }
        
        applyHeaders();
        // A redirect hop sets the fields to its own client and request; finally releases this hop's.
        final HttpClient hopClient = client;
        final HttpRequestBase hopRequest = request;
        
        try {
            HttpResponse response = client.execute(request);
            status = response.getStatusLine().getStatusCode();
            Header[] allHeaders = response.getAllHeaders();
            responseHeaders = parseHeaders(allHeaders);
            
            switch (status) {
                case HttpStatus.SC_OK:
                case HttpStatus.SC_CREATED:
                case HttpStatus.SC_ACCEPTED:
                case HttpStatus.SC_NON_AUTHORITATIVE_INFORMATION:
                case HttpStatus.SC_NO_CONTENT:
                case HttpStatus.SC_RESET_CONTENT:
                case HttpStatus.SC_PARTIAL_CONTENT:
                case HttpStatus.SC_MULTI_STATUS:
                    
                    HttpEntity respEntity = response.getEntity();
                    // 204 and 205 carry no entity: the content is empty.
                    if (respEntity == null) {
                        break;
                    }
                    
                    Charset charset = parseCharset(respEntity);
                    
                    int totalSize = (int) respEntity.getContentLength();
                    Header contentEncoding = respEntity.getContentEncoding();
                    
                    boolean isGzip = false;
                    if (contentEncoding != null) {
                        isGzip = "gzip".equalsIgnoreCase(contentEncoding.getValue());
                    }
                    
                    inputStream = respEntity.getContent();
                    
                    byte[] respBytes = readBytes(inputStream, totalSize, isGzip);
                    
                    if (!hasBomHeader(respBytes, charset)) {
                        result = new String(respBytes, charset);
                    } else {
                        // skip the 3-byte BOM
                        result = new String(respBytes, 3, respBytes.length - 3, charset);
                    }
                    
                    respEntity.consumeContent();
                    break;
                case HttpStatus.SC_MOVED_PERMANENTLY:
                case HttpStatus.SC_MOVED_TEMPORARILY:
                case HttpStatus.SC_TEMPORARY_REDIRECT:
                    Header locationHeader = response.getFirstHeader("Location");
                    String newUrl = locationHeader.getValue();
                    // Counting works as in PostRequest: at most MAX_REDIRECTS hops are followed,
                    // and the count rises only when the Location value is non-empty.
                    if (newUrl != null && newUrl.length() > 0 && redirects++ < MAX_REDIRECTS) {
                        redirectUrl = newUrl;
                        redirected = true;
                        saveCookies(curUrl, response);
                        return doRequest();
                    }
                    
                    // An unfollowed redirect leaves result empty, and the Response below carries
                    // the 3xx status with content or error chosen by isSuccess.
                    break;
                default:
                    // With needErrorInfo set, the server's error body is decoded as UTF-8;
                    // otherwise the text is "error:" followed by the status code.
                    if (param.needErrorInfo) {
                        inputStream = response.getEntity().getContent();
                        byte[] bytes = readBytes(inputStream, 0, false);
                        result = new String(bytes, "UTF-8");
                    } else {
                        result = "error:" + status;
                    }
                    break;
            }
            
            saveCookies(curUrl, response);
            
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the POST path, this fixed message is prefixed with "error:".
            result = "error:net work error or timeout!";
        } finally {
            hopRequest.abort();
            hopClient.getConnectionManager().shutdown();
        }
        
        
        // Every path that reaches this point delivers exactly one Response, whatever param.report
        // holds.
        Response resp = new Response(status);
        resp.setHeaders(responseHeaders);
        if (isSuccess(status)) {
            resp.setContent(result);
        } else {
            resp.setError(result);
        }
        deliver(resp);
        
        return result;
    }
    
}
