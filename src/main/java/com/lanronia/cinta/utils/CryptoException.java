/*
 * Checked exception thrown by CryptoUtils, wrapping the underlying failure together with a
 * message.
 */
package com.lanronia.cinta.utils;

public class CryptoException extends Exception {
	public CryptoException() {
		super();
	}
	
	public CryptoException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
