/*
 * Runs one HTTP request on a worker thread and reports the outcome to a listener as a Message
 * whose arg1 is a RESPONSE code and whose obj is the thread itself. After a successful execute the
 * response stays on the thread for getHttpResponse, and four response header values are copied
 * into static fields. A close flag set from another thread, or an interrupt during the short
 * sleep, turns a received response into CANCELLED. Protocol and I/O failures abort the request and
 * report IO_EXCEPTION. The listener is called on this worker thread.
 */
package com.sec.android.scloud.quota.networkutils;

import android.os.Message;

import com.sec.android.scloud.quota.LOG;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class HttpClientThread extends Thread {
    private static final String TAG = "HttpClientThread";
    private HttpClientResponseListener mHttpClientResponseListener = null;
    private HttpUriRequest mHttpUriRequest = null;
    private HttpClient mHttpClient = null;
    private String mRequestID = null;
    private HttpResponse mHttpResponse = null;
    /**
     * volatile because close() is called from another thread while run reads the flag after the
     * response arrives.
     */
    private volatile boolean mbClosed = false;
    /**
     * The requesting thread waits on this monitor and the listener notifies it; getThreadLock
     * hands out the same object to both sides.
     */
    private Object mThreadLock = new Object();

    public String getRequestID() {
        return mRequestID;
    }

    public HttpResponse getHttpResponse() {
        return mHttpResponse;
    }

    public HttpClientThread(HttpUriRequest _httpUriRequest,
            HttpClient _httpClient, HttpClientResponseListener _httpClientResponseListener, String threadID) {
        mHttpClientResponseListener = _httpClientResponseListener;
        mHttpUriRequest = _httpUriRequest;
        mHttpClient = _httpClient;
        mRequestID = threadID;
    }

    @Override
    public void run() {
        if (mHttpUriRequest != null && mHttpClient != null) {
            try {
                LOG.i(TAG, "mHttpUriRequest : " + mHttpUriRequest);
                mHttpResponse = mHttpClient.execute(mHttpUriRequest);
                LOG.i(TAG, "Response : " + mHttpResponse.getStatusLine());
                Header[] headers = mHttpResponse.getAllHeaders();
                for (int i = 0; i < headers.length; i++) {
                    LOG.i(TAG, " name =  " + headers[i].getName() + " value = " + headers[i].getValue());
                    // Header names are matched exactly and case-sensitively, and a repeated header
                    // leaves its last value. The fields are static, so they hold values from the
                    // latest response of any thread.
                    if(headers[i].getName().equals("storeRequestId")){
                        storeRequestId = headers[i].getValue();
                    }
                    if(headers[i].getName().equals("baseString")){
                        baseString = headers[i].getValue();
                    }
                    if(headers[i].getName().equals("signature")){
                        signature = headers[i].getValue();
                    }
                    if(headers[i].getName().equals("timeStamp")){
                        timeStamp = headers[i].getValue();
                    }
                }
                // An interrupt that lands during this 10 ms sleep aborts the request and reports
                // CANCELLED instead of OK.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    mHttpUriRequest.abort();
                    removeThis(RESPONSE.CANCELLED);
                    return;
                }
                if (!this.mbClosed) {
                    responseOK();
                } else {
                    removeThis(RESPONSE.CANCELLED);
                }
                return;
            } catch (ClientProtocolException e) {
                // abort releases the request's connection before IO_EXCEPTION is reported; a
                // protocol failure and a plain I/O failure both map to that one code.
                mHttpUriRequest.abort();
                LOG.i(TAG, "This request is cancelled because of " + "ClientProtocolException");
                removeThis(RESPONSE.IO_EXCEPTION);
            } catch (IOException e) {
                mHttpUriRequest.abort();
                LOG.i(TAG, "This request is cancelled because of " + "IOException");
                removeThis(RESPONSE.IO_EXCEPTION);
            }
        }
    }

   
    /**
     * Reports a non-OK outcome; it removes nothing itself, and the listener decides what to drop.
     */
    private void removeThis(int reason) {
        if (this.mHttpClientResponseListener != null) {
            Message msg = Message.obtain();
            msg.arg1 = reason;
            msg.obj = this;
            this.mHttpClientResponseListener.onResponse(msg);
        }
    }

    private void responseOK() {
        if (this.mHttpClientResponseListener != null) {
            Message msg = Message.obtain();
            msg.arg1 = RESPONSE.OK;
            msg.obj = this;
            this.mHttpClientResponseListener.onResponse(msg);
        }
    }

    public void close() {
        this.mbClosed = true;
    }

    public boolean isClosed() {
        return this.mbClosed;
    }

    public static final class RESPONSE {
        public static final int OK = 1;

        public static final int CANCELLED = 2;

        public static final int IO_EXCEPTION = 3;
    }
    
    /**
     * Shared by every instance and overwritten by each response that carries the matching header;
     * they stay null until one does.
     */
    public static String timeStamp;
    public static String signature;
    public static String storeRequestId;
    public static String baseString;


    public Object getThreadLock() {
        return mThreadLock;
    }
}
