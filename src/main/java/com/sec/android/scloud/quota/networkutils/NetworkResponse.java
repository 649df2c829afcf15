/*
 * A plain holder filled by NetworkClient.handleResponse: the status always, then either the body
 * string for JSON replies or the unread InputStream for octet-stream replies.
 */
package com.sec.android.scloud.quota.networkutils;

import java.io.InputStream;

/**
 * Holds the status and either a body string or an unread stream.
 */
public final class NetworkResponse {
    private int mStatus;
    private String mBody;
    private InputStream mFile;


    /**
     * True only when a stream was stored, which tells the two reply kinds apart.
     */
    public boolean isFileStream() {
        return mFile != null;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public void setFileInStream(InputStream file) {
        mFile = file;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getBody() {
        return mBody;
    }

    public InputStream getFileInStream() {
        return mFile;
    }
}
