/*
 * Groups integer error categories, numbered 1 through 9, as constants in the nested CODE class;
 * nothing here ties them to an exception type.
 */
package com.sec.android.scloud.quota;

public class Exceptions {
	public static final class CODE {
        public static final int HTTP = 1;
        public static final int JSON = 2;
        public static final int AUTHENTICATION = 3;
        public static final int IO_ERROR = 4;
        public static final int OTHER = 5;
        public static final int SERVER_AUTHENTICATION = 6;
        public static final int NO_RESPONSE = 7;
        public static final int NO_UNIQUEKEY = 8;
        public static final int SERVER_BUSY = 9;
    }
}
