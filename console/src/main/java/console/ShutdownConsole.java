package console;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class ShutdownConsole extends CustomCodeAction{
  
  public ShutdownConsole(){
  }

  @Override
  public String getInstallStatusMessage() {
    return null;
  }

  @Override
  public String getUninstallStatusMessage() {
    return null;
  }

  @Override
  public void install(InstallerProxy installerProxy) throws InstallException {
  
  }

  @Override
  public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {
    // 通知本机控制台退出
    byte[] buf = "CONSOLE_EXIT".getBytes();
    DatagramSocket ds=null;
    try {
      DatagramPacket dp = new DatagramPacket(buf, buf.length, InetAddress.getByName("127.0.0.1"), SystemEnv.CONSOLE_SERVER_PORT);    
      ds = new DatagramSocket();
      ds.send(dp);
    } catch (Exception e) {
      // Any failure, such as a socket that cannot be opened or a send error, ends uninstall
      // quietly with no InstallException; the finally block still closes the socket if it was
      // created.
      return;
    }finally{
      if (ds != null) {
        ds.close();
      }
    }
  }
  
  public static void main(String[] args){
    ShutdownConsole shutdown = new ShutdownConsole();
    try {
      // Passing null works because uninstall never reads its proxy argument.
      shutdown.uninstall(null);
    } catch (InstallException e) {
      e.printStackTrace();
    }
  }

}
