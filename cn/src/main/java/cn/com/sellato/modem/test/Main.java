/*
 * Calls OperateMobile to open port 1, then sends one fixed text to a fixed number.
 */
package cn.com.sellato.modem.test;

public class Main {
	
	public static void main(String[] args) {
		OperateMobile.open(1);
		OperateMobile.send("10000000000", "收到我的短信了吗？收到了请回复？");
	}
}
