/*
 * Sends GET and POST requests and turns each reply into a NetworkResponse. Each execute variant
 * adds its own headers and registers the thread in mThreadMap under a random UUID, then starts the
 * thread and waits. onResponse runs on the worker thread: it drops failed threads from the map,
 * discards the shared HttpClient after an I/O failure and wakes the waiter. The waiter treats a
 * missing map entry as cancelled and returns null; otherwise it reads the reply through
 * handleResponse. close cancels every outstanding request at once.
 */
package com.sec.android.scloud.quota.networkutils;

import android.content.Context;
import android.os.Build;
import android.os.Message;

import com.sec.android.scloud.quota.LOG;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Synchronous HTTP client: each request runs on its own HttpClientThread while the caller blocks
 * on that thread's lock, and fills a NetworkResponse of its own.
 */
public final class NetworkClient implements HttpClientResponseListener {
    private static final String TAG = "NetworkClient";

    /**
     * Built once from the device model and build display string, joined by a semicolon and a
     * space, and sent as the User-Agent of every request.
     */
    private static final String USER_AGENT = Build.MODEL + "; " + Build.DISPLAY;

    /**
     * In milliseconds, used for both the connect and socket read timeouts: 30000 ms is 30 seconds.
     */
    private static final int CONNECTION_TIMEOUT_DURATION = 30000;

    private static final int SOCKET_BUFFER_SIZE = 512 * 1024;

    private static final int DEFAULT_PORT = 80;

    private static final int SECURE_PORT = 443;

    /**
     * These are lowercased so they can match the lowercased Content-Type header line in
     * handleResponse.
     */
    private static final String OCTET_STREAM = "application/octet-stream".toLowerCase();

    private static final String JSON_CONTENT = "application/json;charset=utf-8".toLowerCase();

    private static final String DID_HEADER = "did";

    private static final String APP_ID_HEADER = "x-sc-appid";

    private static final String APP_ID = "YOUR_APP_ID";

    private static final String MCC_HEADER = "mcc";

    private static final String MNC_HEADER = "mnc";

    private static final String CLIENT_VERSION_HEADER = "clientVersion";

    private static final String CLIENT_VERSION_HEADER_VALUE = "1";

    private static final String APP_ID_HEADER_STORAGE = "appId";

    /**
     * Built lazily by getHttpClient and shared by every request until an I/O failure sets it back
     * to null.
     */
    private HttpClient mHttpClient = null;
    /** Lets one failed request discard mHttpClient; callers may hold this client's monitor. */
    private final Object mClientLock = new Object();
    /**
     * Keyed by request UUID. An entry still present after the wait is what tells execute the
     * request was not cancelled. Worker callbacks and close remove entries while other requests
     * add them.
     */
    private ConcurrentHashMap<String, HttpClientThread> mThreadMap = new ConcurrentHashMap<String, HttpClientThread>();

    public NetworkClient(Context _context) {
    }

    /* Thread Control Methods */
    @Override
    public void onResponse(Message msg) {
        HttpClientThread httpClientThread = (HttpClientThread) msg.obj;
        LOG.i(TAG, "handleMessage - reason = " + msg.arg1);
        // OK leaves the entry in place so execute can fetch the response from it and remove it
        // itself.
        if(msg.arg1 == HttpClientThread.RESPONSE.CANCELLED || msg.arg1 == HttpClientThread.RESPONSE.IO_EXCEPTION){
            mThreadMap.remove(httpClientThread.getRequestID());
        }
        // The whole client is discarded, so the next getHttpClient builds a fresh one with new
        // connections. A request that failed on the same client finds it already discarded.
        if (msg.arg1 == HttpClientThread.RESPONSE.IO_EXCEPTION) {
            synchronized (mClientLock) {
                if (mHttpClient != null) {
                    mHttpClient.getConnectionManager().shutdown();
                    mHttpClient = null;
                }
            }
        }
        // Notifying needs the same monitor. Because this runs on the worker thread, it blocks
        // until execute has released the lock by entering wait.
        Object lock = httpClientThread.getThreadLock();
        synchronized(lock){
            lock.notify();
        }
    }

    /**
     * Each registered request is flagged closed, interrupted if its thread is still running,
     * removed from the map and its waiter woken, so every blocked execute returns null. A worker
     * that later reports CANCELLED finds its entry already gone.
     */
    public void close() {
        Set<String> HttpClientThreadRequests = mThreadMap.keySet();
        for(String request : HttpClientThreadRequests){
            HttpClientThread httpClientThread = mThreadMap.get(request);
            // An entry that a worker's callback removed after the key was read shows up as null
            // here.
            if(httpClientThread == null){
                continue;
            }
            httpClientThread.close();
            if(httpClientThread.isAlive()){
                httpClientThread.interrupt();
            }
            mThreadMap.remove(request);
            
            Object lock = httpClientThread.getThreadLock();
            synchronized(lock){
                lock.notify();
            }
        }
    }

    /* HTTP Client apis */

    private HttpClient getHttpClient() {
        // Reuses the cached client; after onResponse discards it, the next call builds a new one.
        if (mHttpClient != null) {
            return mHttpClient;
        }
        try {
            HttpParams httpParameters = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParameters, HTTP.UTF_8);
            HttpProtocolParams.setUserAgent(httpParameters, USER_AGENT);

            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    CONNECTION_TIMEOUT_DURATION);
            HttpConnectionParams.setSoTimeout(httpParameters,
                    CONNECTION_TIMEOUT_DURATION);
            HttpConnectionParams.setSocketBufferSize(httpParameters,
                    SOCKET_BUFFER_SIZE);
            // With redirects off, a 3xx reply comes back as is and goes through handleResponse's
            // content-type rules. With Expect: 100-continue off, POST bodies are sent without
            // waiting for an interim reply.
            HttpConnectionParams.setStaleCheckingEnabled(httpParameters, false);
            HttpClientParams.setRedirecting(httpParameters, false);
            httpParameters.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE,
                    false);
            final SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), DEFAULT_PORT));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory
                    .getSocketFactory(), SECURE_PORT));
            // A thread-safe connection manager lets several HttpClientThreads use the one client
            // at once.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    httpParameters, schemeRegistry);
            mHttpClient = new DefaultHttpClient(ccm, httpParameters);
        } catch (Exception e) {
            mHttpClient = new DefaultHttpClient();
        }
        return mHttpClient;
    }

    /**
     * The URL is passed through encodeURL before the request is built; a null Url fails in
     * toCharArray.
     */
    public NetworkResponse get(String Url) throws IOException {
        HttpGet httpGet = new HttpGet(encodeURL(Url));
        return execute(httpGet);
    }

    /**
     * countryCode is sent under the mcc header name.
     */
    public NetworkResponse get(String Url, String did, String countryCode,
            String mnc) throws IOException {
        HttpGet httpGet = new HttpGet(encodeURL(Url));
        return execute(httpGet, did, countryCode, mnc);
    }

    /**
     * With null data no entity is set and the POST goes out without a body; otherwise the string
     * is sent as UTF-8 JSON.
     */
    public NetworkResponse post(String Url, String data) throws IOException {
        HttpPost httpPost = new HttpPost(encodeURL(Url));
        if (data != null) {
            StringEntity entity = new StringEntity(data, HTTP.UTF_8);
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                    "Application/JSON;charset=UTF-8"));
            httpPost.setEntity(entity);
        }
        return execute(httpPost);
    }
    
    /**
     * Body handling is the same as post(Url, data), but the request goes through the execute
     * variant that adds signature headers instead of the app id.
     */
    public NetworkResponse post(String Url, String data, String signatureHeader) throws IOException {
        HttpPost httpPost = new HttpPost(encodeURL(Url));
        if (data != null) {
            StringEntity entity = new StringEntity(data, HTTP.UTF_8);
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                    "Application/JSON;charset=UTF-8"));
            httpPost.setEntity(entity);
        }
        return execute(httpPost, signatureHeader);
    }

    public NetworkResponse post(String Url, String data, String did,
            String countryCode, String mnc) throws IOException {
        HttpPost httpPost = new HttpPost(encodeURL(Url));
        if (data != null) {
            StringEntity entity = new StringEntity(data, HTTP.UTF_8);
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                    "Application/JSON;charset=UTF-8"));
            httpPost.setEntity(entity);
        }
        return execute(httpPost, did, countryCode, mnc);
    }

    /**
     * The status is set first, then body handling is chosen from the Content-Type header. An
     * octet-stream reply stores the unread entity stream, and the JSON type reads the whole entity
     * into a string. Anything else, or no header, consumes the entity and throws IOException. The
     * match is a substring test on the lowercased header line, so "application/json;
     * charset=utf-8" with a space does not contain the JSON constant.
     */
    private void handleResponse(HttpResponse response,
            NetworkResponse networkResponse) throws IOException {

        int status = response.getStatusLine().getStatusCode();
        HttpEntity entity = response.getEntity();

        networkResponse.setStatus(status);
        
        Header contentTypeHeader = response
                .getFirstHeader(HTTP.CONTENT_TYPE);
        if(contentTypeHeader == null){
            LOG.i(TAG, "Header is Empty");
            if (entity != null) {
                entity.consumeContent();
            }
            throw new IOException("Header is Empty");
        }
        
        String lowercaseHeader = contentTypeHeader.toString()
                .toLowerCase();
        if (lowercaseHeader.contains(OCTET_STREAM)) {
            // The stream is stored unread, for the caller to read through getFileInStream.
            networkResponse.setFileInStream(entity.getContent());
        } else if (lowercaseHeader.contains(JSON_CONTENT)) {
            // An out-of-memory failure while reading a large body becomes an IOException, so
            // callers see one failure type.
            try {
                LOG.i(TAG, "SIZE :" + entity.getContentLength());
                String body = EntityUtils.toString(entity);
                networkResponse.setBody(body);
            } catch (OutOfMemoryError exception) {
                LOG.i(TAG,
                        "Converting HTTPEntity to String returns out of Memory");
                throw new IOException(
                        "Converting HTTPEntity to String returns out of Memory");
            }
        } else {
            LOG.i(TAG, "Incorrect Header");
            if (entity != null) {
                entity.consumeContent();
            }
            throw new IOException("Incorrect Header");
        }
        // For a 404, the entity's content is also consumed once the body or stream has been
        // recorded.
        if (entity != null && status == 404) {
            entity.consumeContent();
        }
    }

    /**
     * Adds only the app id header. Returns null when close or a failure callback cancelled the
     * request, or when the caller's wait is interrupted. Throws IOException when no response is
     * held or handleResponse rejects the reply.
     */
    private NetworkResponse execute(HttpUriRequest httpUriRequest)
            throws IOException {
        httpUriRequest.addHeader(APP_ID_HEADER, APP_ID);
        LOG.i(TAG, "Request : " + httpUriRequest.getURI());
        HttpResponse httpResponse = null;
        // A random UUID gives each concurrent request its own map entry.
        String threadId = UUID.randomUUID().toString();
        HttpClientThread httpClientThread = new HttpClientThread(
                httpUriRequest, getHttpClient(), this, threadId);
        try {
            mThreadMap.put(threadId, httpClientThread);
            // Blocks until onResponse or close() notifies this lock. The thread starts under the
            // lock, so a reply that comes at once cannot notify before this waits.
            synchronized(httpClientThread.getThreadLock()){
                httpClientThread.start();
                httpClientThread.getThreadLock().wait();
            }
            
            // Re-reading the map tells how the wait ended. close and a CANCELLED or IO_EXCEPTION
            // callback all remove the entry, so null means the request did not complete, and
            // execute returns null rather than throwing.
            httpClientThread = mThreadMap.get(threadId);
            if(httpClientThread == null){
                return null;
            }
            httpResponse = httpClientThread.getHttpResponse();
            mThreadMap.remove(threadId);
        } catch (InterruptedException e) {
            // An interrupted wait cancels every outstanding request of this client, not just this
            // one.
            close();
            return null;
        }

        if (httpResponse == null) {
            throw new IOException("Response is NULL.");
        }
        final NetworkResponse networkResponse = new NetworkResponse();
        handleResponse(httpResponse, networkResponse);
        // A request closed after its response arrived returns null even though its response was
        // filled.
        return httpClientThread.isClosed() ? null : networkResponse;
    }

    /**
     * Adds the signature, api key and retry headers instead of the app id. The wait, lookup and
     * return rules match the one-argument execute.
     */
    private NetworkResponse execute(HttpUriRequest httpUriRequest, String signatureHeader )
            throws IOException {
        httpUriRequest.addHeader("x-ups-signature", signatureHeader);
        httpUriRequest.addHeader("x-ups-apikey", "apikey");
        httpUriRequest.addHeader("x-ups-retry", "12");

        LOG.i(TAG, "Request : " + httpUriRequest.getURI());
        HttpResponse httpResponse = null;
        String threadId = UUID.randomUUID().toString();
        HttpClientThread httpClientThread = new HttpClientThread(
                httpUriRequest, getHttpClient(), this, threadId);
        try {
            mThreadMap.put(threadId, httpClientThread);
            synchronized(httpClientThread.getThreadLock()){
                httpClientThread.start();
                httpClientThread.getThreadLock().wait();
            }
            
            httpClientThread = mThreadMap.get(threadId);
            if(httpClientThread == null){
                return null;
            }
            httpResponse = httpClientThread.getHttpResponse();
            mThreadMap.remove(threadId);
        } catch (InterruptedException e) {
            close();
            return null;
        }

        if (httpResponse == null) {
            throw new IOException("Response is NULL.");
        }
        final NetworkResponse networkResponse = new NetworkResponse();
        handleResponse(httpResponse, networkResponse);
        return httpClientThread.isClosed() ? null : networkResponse;
    }

    /**
     * Sends the app id under both APP_ID_HEADER and APP_ID_HEADER_STORAGE, plus the device id,
     * mcc, mnc and client version headers. The wait and return rules match the one-argument
     * execute.
     */
    private NetworkResponse execute(HttpUriRequest httpUriRequest, String did,
            String countryCode, String mnc) throws IOException {
        httpUriRequest.addHeader(APP_ID_HEADER, APP_ID);
        httpUriRequest.addHeader(DID_HEADER, did);
        httpUriRequest.addHeader(MCC_HEADER, countryCode);
        httpUriRequest.addHeader(MNC_HEADER, mnc);
        httpUriRequest.addHeader(CLIENT_VERSION_HEADER,
                CLIENT_VERSION_HEADER_VALUE);
        httpUriRequest.addHeader(APP_ID_HEADER_STORAGE,
                APP_ID);

        LOG.i(TAG, "Request : " + httpUriRequest.getURI());
        HttpResponse httpResponse = null;
        String threadId = UUID.randomUUID().toString();
        HttpClientThread httpClientThread = new HttpClientThread(
                httpUriRequest, getHttpClient(), this, threadId);
        try {
            mThreadMap.put(threadId, httpClientThread);
            synchronized(httpClientThread.getThreadLock()){
                httpClientThread.start();
                httpClientThread.getThreadLock().wait();
            }
            
            httpClientThread = mThreadMap.get(threadId);
            if(httpClientThread == null){
                return null;
            }
            httpResponse = httpClientThread.getHttpResponse();
            mThreadMap.remove(threadId);
        } catch (InterruptedException e) {
            close();
            return null;
        }

        if (httpResponse == null) {
            throw new IOException("Response is NULL.");
        }
        final NetworkResponse networkResponse = new NetworkResponse();
        handleResponse(httpResponse, networkResponse);
        return httpClientThread.isClosed() ? null : networkResponse;
    }

    /**
     * Percent-encodes only space, $, +, comma, ;, @, [ and ], and copies every other character as
     * is, including existing % escapes. Each encoded char becomes % plus two hex digits of its
     * code. A space (32) gives 32/16 = 2 and 32%16 = 0, so %20. '[' (91) gives 5 and 11, so %5B.
     */
    public String encodeURL(String rawText) {
        char[] url = rawText.toCharArray();
        StringBuilder url8 = new StringBuilder();
        for (char letter : url) {
            if (isUnsafe(letter)) {
                url8.append("%");
                url8.append(toHex(letter / 16));
                url8.append(toHex(letter % 16));
            } else {
                url8.append(letter);
            }
        }
        return url8.toString();
    }

    private boolean isUnsafe(char ch) {
        // No listed character is alphanumeric, so the result is simply membership in the list. All
        // listed characters are below 128, so two hex digits suffice.
        return !((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')) && " $+,;@[]".indexOf(ch) >= 0;
    }

    private char toHex(int ch) {
        // Maps 0..9 to '0'..'9' and 10..15 to 'A'..'F'; 11 gives 'A' + 1 = 'B'.
        return (char) (ch < 10 ? '0' + ch : 'A' + ch - 10);
    }
}
