/*
 * Holds the fixed server name and ports, plus the local IPv4 address and host name, which are
 * worked out once when the class loads. The static block builds the address list from the network
 * interfaces and, if it is not empty, takes the first entry as localHostAddr and localHostName;
 * otherwise both keep their loopback defaults. getLocalURL joins that address with SERVER_PORT
 * into an http URL.
 */
package console;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * 系统环境变量
 */
@SuppressWarnings("nls")
public class SystemEnv{
  public final static String SERVER_NAME = "Viewpower";
  
  public final static int SERVER_PORT = 15178;
  
  public final static int BROADCAST_PORT = 30000;
  
  /**
   * 控制台关闭时发送数据给Console的端口
   */
  public final static int CONSOLE_SERVER_PORT = 33654;
  
  /**
   * 本机IP地址
   */
  public static String localHostAddr = "127.0.0.1";
  /**
   * 主机名称
   */
  private static String localHostName = "localhost";
 
  /**
   * 本机所有ip地址列表
   */
  private static List<InetAddress> interfaces;
  
  static {
    // initInterfaces must run before the size check because it creates the list.
    initInterfaces();
    if(interfaces.size()>0){
      InetAddress ip = interfaces.get(0);
      localHostAddr = ip.getHostAddress();
      localHostName = ip.getHostName();
    }
  }
  
  public static void initInterfaces(){
    interfaces = new ArrayList<InetAddress>();
    try {
      Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces(); 
      while (netInterfaces.hasMoreElements()) { 
        NetworkInterface ni = netInterfaces.nextElement(); 
        Enumeration<InetAddress> cardipaddress = ni.getInetAddresses();
        while(cardipaddress.hasMoreElements()){
          InetAddress ip = cardipaddress.nextElement();
          if (ip instanceof Inet4Address&&!ip.getHostAddress().equalsIgnoreCase(localHostAddr)) {
            interfaces.add(ip);
          }
        }
      }  
    } catch (SocketException e) {
      // On a socket error the list keeps what was added so far, possibly nothing.
      e.printStackTrace();
    }  
  }
  
  public static List<InetAddress> getInterfaces(){
    return interfaces;
  }
  
  public static String getLocalHostAddress() {
    return localHostAddr;
  }
  
  public static String getLocalHostName(){
    return localHostName;
  }
  
  public static String getLocalURL() {
    return "http://" + localHostAddr + ":" + SERVER_PORT;
  }
  
  /**
   * Prints the host name of every IPv4 address, loopback included, and ignores any error.
   */
  public static void main(String[] args){
    try {
      Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces(); 
      while (netInterfaces.hasMoreElements()) { 
        NetworkInterface ni = netInterfaces.nextElement(); 
        Enumeration<InetAddress> cardipaddress = ni.getInetAddresses();
        while(cardipaddress.hasMoreElements()){
          InetAddress ip = cardipaddress.nextElement();
          if (ip instanceof Inet4Address) {
            System.out.println(ip.getHostName());
          }
        }
      }  
    } catch (Exception e) {
    }  
  }

}
