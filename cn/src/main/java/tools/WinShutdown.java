/*
 * Binds native power and service controls to the Shutdown library when the class loads; main
 * starts one named service and then stops it.
 */
package tools;

public class WinShutdown {
	static{
		System.loadLibrary("Shutdown");
	}
	
	public native void powerOff();
	
	public native void suspend();
	
	public native void stopService(String serviceName);
	
	public native void startService(String serviceName);
	
	public native boolean queryServiceState(String serviceName);
	
	public static void main(String[] args){
		WinShutdown shutdown=new WinShutdown();
		shutdown.startService("Viewpower");
		shutdown.stopService("Viewpower");
	}

}
