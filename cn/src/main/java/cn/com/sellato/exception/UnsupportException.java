/*
 * Checked exception that can be built either with or without a message.
 */
package cn.com.sellato.exception;

public class UnsupportException extends Exception {
	public UnsupportException() {
		super();
	}
	
	public UnsupportException(String message) {
		super(message);
	}
}
