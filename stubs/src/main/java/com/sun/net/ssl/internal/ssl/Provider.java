/*
 * Stand-in for the JDK 8 class com.sun.net.ssl.internal.ssl.Provider, gone since JDK 9.
 * It is named "SunJSSE" like the installed provider, so Security.addProvider(new Provider())
 * finds that name taken and leaves the installed one in place, as it did on JDK 8.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {

	private static final long serialVersionUID = 1L;

	public Provider() {
		super("SunJSSE", "1.0", "stand-in for the JDK 8 SunJSSE provider");
	}
}
