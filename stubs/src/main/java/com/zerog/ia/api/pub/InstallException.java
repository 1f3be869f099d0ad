/*
 * Stand-in for the InstallAnywhere installer API: what a custom action throws to stop the installer.
 */
package com.zerog.ia.api.pub;

public class InstallException extends Exception {

	public InstallException(String message) {
		super(message);
	}
}
