/*
 * Callback through which a worker thread passes its result Message to a listener such as
 * NotificationService.
 */
package com.sec.android.scloud.quota;

import android.os.Message;

public interface QuotaResponseThreadListener {
    void onResponse(Message msg);
}
