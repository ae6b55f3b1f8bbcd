package com.umeng.socialize.exception;

/** Stand-in for UMeng social's error: why sign-in failed. */
public class SocializeException extends RuntimeException {

	public SocializeException(String message) {
		super(message);
	}
}
