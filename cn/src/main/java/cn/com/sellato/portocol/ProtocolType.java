/*
 * Protocol family a UPS speaks; the scheduler gates battery tests on it.
 */
package cn.com.sellato.portocol;

public enum ProtocolType {
    P00, P01, P02, P03
}
