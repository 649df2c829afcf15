/*
 * Callback through which a request thread reports its outcome as a Message.
 */
package com.sec.android.scloud.quota.networkutils;

import android.os.Message;

public interface HttpClientResponseListener {

    void onResponse(Message msg);
}
