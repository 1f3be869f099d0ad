/*
 * Checked exception that always carries a message; callers must catch or declare it.
 */
package cn.com.sellato.exception;

public class CommunicateException extends Exception {
	public CommunicateException(String message){
		super(message);
	}
}
