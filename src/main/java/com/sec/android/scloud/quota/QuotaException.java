/*
 * Checked exception that carries only an integer code, set once when built; it has no message or
 * cause.
 */
package com.sec.android.scloud.quota;

public class QuotaException extends Exception{
	  
	private static final long serialVersionUID = 1L;
	private int mExceptionCode;
	
	public QuotaException(int excException){
		this.mExceptionCode = excException;
	}

	public int getmExceptionCode() {
		return mExceptionCode;
	}
	
	
}
