/*
 * Keeps one static multicast server and sends a search through it, creating a fresh server when
 * none exists, the previous one is closed, or the interface address differs.
 */
package cn.com.sellato.net;

import cn.com.sellato.util.UpsTree;

public class UDPController {
	private static MulticastSocketServer socketServer;

	public static void startSearch(String inetAddr){
		if(socketServer == null || socketServer.isClosed()){
			socketServer = new MulticastSocketServer(inetAddr);
			socketServer.start();
			socketServer.send("search");
		}else{
			// Old LAN entries are dropped so the replies to this search rebuild them.
			UpsTree.getInstance().removeNetworkUps("LAN");
			if(inetAddr.equals(socketServer.getInterfaceAddr()))
				socketServer.send("search");
			else{
				socketServer.close();
				socketServer = new MulticastSocketServer(inetAddr);
				socketServer.start();
				socketServer.send("search");
			}
		}	
	}
}
