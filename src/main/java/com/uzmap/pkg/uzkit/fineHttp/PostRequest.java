/*
 * Sends an HTTP POST built from a RequestParam and hands back the outcome either as a Response
 * through deliver or as a JSON report through notifyJson. doRequest picks the URL (a redirect
 * target or param.url), creates a fresh HTTP or HTTPS client for each hop, builds the body with
 * one of four entity builders according to which parts of param are set, attaches cookies and
 * headers, then executes and decodes the reply. A 301, 302 or 307 response re-enters doRequest on
 * the same object with redirectUrl set, up to MAX_REDIRECTS times. Multipart uploads register this
 * object as a progress listener; onProgress throttles its updates and shares progressJson with the
 * final report that sendReport sends.
 */
package com.uzmap.pkg.uzkit.fineHttp;

import android.text.TextUtils;

import com.uzmap.pkg.uzcore.UZCoreUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.uzmap.pkg.uzkit.net.HttpClientFactory;

/**
 * Implements ProgressListener so that buildMultipartEntity can register this task with the
 * MultipartBuilder it creates.
 */
class PostRequest extends ApacheHttpTask implements ProgressListener {
    
    /**
     * Time in milliseconds of the last progress update sent; it starts at 0, so the first
     * onProgress call always passes the 500 ms gate.
     */
    private long lastReportTime;
    /**
     * A single JSON object reused for every progress update and for the final report; each send
     * overwrites the same keys rather than building a new object.
     */
    private JSONObject progressJson = new JSONObject();
    
    public PostRequest(RequestParam param) {
        super(param);
    }

    @Override
    public String doRequest() {
        
        // Stays empty and is returned as is when the task is cancelled or fails before any request
        // is sent.
        String result = "";
        // -1 marks that no HTTP status was received: it is used for the early failures and stays
        // in place when execute throws.
        int status = -1;
        
        // Used only on the report path; the deliver path decides success from isSuccess(status)
        // instead.
        boolean suc = true;
        JSONObject responseHeaders = null;
        
        // Checked once, before any network work; a cancelled task neither delivers nor reports
        // anything.
        if (cancelled) {
            return result;
        }
        
        if (param.url == null) {
            deliver(new Response(status).setError("url is empty!"));
            return result;
        }
        
        String curUrl;
        // A redirect hop runs on this same object, so the Location value stored in redirectUrl
        // replaces the original URL.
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
        
        // The body is chosen in a fixed order: raw file stream, then form values, then a string
        // body, then multipart; if none applies, the POST is sent with no body.
        if (param.onlyStream()) {
            entity = buildStreamEntity();
        } else if (param.onlyValue()) {
            entity = buildFormEntity();
        } else if (param.onlyBody()) {
            entity = buildStringEntity();
        } else if (param.multi()) {
            entity = buildMultipartEntity();
        } 
        
        request = new HttpPost(curUrl);
        if (entity != null) {
            ((HttpPost)request).setEntity(entity);
        }
        
        // Stored cookies for this exact URL go out with the request; saveCookies later stores the
        // reply's cookies, including on each redirect hop before it recurses.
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
                    
                    // Content length is -1 when the server does not state it; the value goes to
                    // readBytes unchanged, together with the gzip flag.
                    int totalSize = (int) respEntity.getContentLength();
                    Header contentEncoding = respEntity.getContentEncoding();
                    
                    boolean isGzip = false;
                    if (contentEncoding != null) {
                        isGzip = "gzip".equalsIgnoreCase(contentEncoding.getValue());
                    }
                    
                    inputStream = respEntity.getContent();
                    
                    byte[] respBytes = readBytes(inputStream, totalSize, isGzip);
                    
                    // The BOM is stripped only when hasBomHeader reports one; for example, a
                    // 10-byte body that starts with a BOM decodes bytes 3 to 9, which is 7 bytes.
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
                    // The post-increment compares the old count before raising it, so hops with
                    // counts 0 through MAX_REDIRECTS - 1 are followed; the counter is not touched
                    // when the Location value is empty.
                    if (newUrl != null && newUrl.length() > 0 && redirects++ < MAX_REDIRECTS) {
                        redirectUrl = newUrl;
                        redirected = true;
                        saveCookies(curUrl, response);
                        // The recursive result is returned directly, so this hop neither delivers
                        // nor reports, and its finally block runs only after the whole redirect
                        // chain returns.
                        return doRequest();
                    }
                    // A redirect that is not followed fails the report too.
                    suc = false;
                    break;
                // Any status not listed above, 4xx and 5xx included, counts as a failure.
                default:
                    suc = false;                
                    if (param.needErrorInfo) {
                        // With needErrorInfo set, the error body is decoded as UTF-8 whatever
                        // charset the response declares.
                        inputStream = response.getEntity().getContent();
                        byte[] bytes = readBytes(inputStream, 0, false);
                        result = new String(bytes, "UTF-8");
                    } else {
                        result = "error:" + status;
                    }
                    break;
            }
            
            // Cookies are saved for success, error and unfollowed-redirect replies alike, but not
            // when execute or the reading step throws.
            saveCookies(curUrl, response);
            
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one raised while reading the body, replaces whatever result
            // held with this fixed message.
            result = "net work error or timeout!";
            suc = false;
        } finally {
            // inputStream is a field shared with the base class; it is closed here even after
            // consumeContent has run on the success path.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            hopRequest.abort();
            hopClient.getConnectionManager().shutdown();
        }
        
        // With param.report set, the outcome goes out only as a JSON report and no Response is
        // delivered.
        if (param.report) {
            sendReport(status, result, suc);
        } else {
            Response resp = new Response(status);
            resp.setHeaders(responseHeaders);
            // The same result string becomes either the content or the error text, depending only
            // on isSuccess(status).
            if (isSuccess(status)) {
                resp.setContent(result);
            } else {
                resp.setError(result);
            }
            deliver(resp);
        }
        
        return result;
    }
    
    @SuppressWarnings("deprecation")
    protected HttpEntity buildFormEntity() {
        HttpEntity entity = null;
        
        List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
        for (KeyValue kv : param.values) {
            nvps.add(new BasicNameValuePair(kv.getKey(), kv.getValue()));
        }
        
        try {
            entity = new UrlEncodedFormEntity(nvps, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        return entity;
    }
    
    /**
     * Uses only the first entry of param.files and sends that file's bytes as the whole body, with
     * file.length() as the content length; it returns null when the path is empty, the file is
     * missing or anything throws.
     */
    protected HttpEntity buildStreamEntity() {
        HttpEntity entity = null;
        
        try {
            KeyValue kv = param.files.get(0);
            
            String filePath = kv.getValue();
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    FileInputStream fis = new FileInputStream(file);
                    entity = new InputStreamEntity(fis, file.length());
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        return entity;
    }
    
    /**
     * Adds every text value first, then one part for each file in list order; a file with an empty
     * path or one that does not exist is skipped silently, while any exception discards the whole
     * builder and returns null.
     */
    protected HttpEntity buildMultipartEntity() {
        MultipartBuilder multiEn = null;
        
        try {
            multiEn = new MultipartBuilder();
            multiEn.setProgressListener(this);
            
            List<KeyValue> keyValues = param.values;
            if (keyValues != null) {
                for (KeyValue kv : keyValues) {
                    multiEn.addPart(new TextPart(kv.getKey(), kv.getValue()));
                }
            }

            keyValues = param.files;
            if (keyValues != null) {
                for (KeyValue kv : keyValues) {
                    String name = kv.getKey();
                    String filePath = kv.getValue();
                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            multiEn.addPart(new FilePart(name, file));
                        }
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            multiEn = null;
        }
        return multiEn;
    }
    
    /**
     * Sends param.body as UTF-8 text; it returns null if the entity cannot be built.
     */
    protected HttpEntity buildStringEntity() {
        HttpEntity entity = null;
        
        try {
            entity = new StringEntity(param.body, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return entity;
    }
    
    @Override
    public void onProgress(double value) {
        if (!param.report) {
            return;
        }
        long curTime = System.currentTimeMillis();
        // report progress at most every 500 ms
        if ((curTime - lastReportTime) <= 500L) {
            return;
        }
        lastReportTime = curTime;
        
        try {
            progressJson.put("progress", value);
            // Status 0 marks an upload still in progress; sendReport uses 1 for success and 2 for
            // failure.
            progressJson.put("status", 0);
            progressJson.put("body", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Progress updates use 0 as the first argument of notifyJson, while the final report uses
        // 1.
        notifyJson(0, progressJson);
    }
    
    private void sendReport(int statusCode, String body, boolean suc) {
        
        int status;
        if (suc) {
            status = 1;
        } else {
            status = 2;
        }
        try {
            // The final report always carries progress 100, and it copies the same text into both
            // body and msg.
            progressJson.put("progress", 100);
            progressJson.put("status", status);
            progressJson.put("body", body);
            progressJson.put("msg", body);
            progressJson.put("statusCode", statusCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyJson(1, progressJson);
    }
}
