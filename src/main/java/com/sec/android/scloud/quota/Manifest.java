package com.sec.android.scloud.quota;

public final class Manifest {
          public static final class permission {
            public static final String permission="com.sec.sCloudQuotaApp.permission";
          }
        }
