/*
 * Exposes static native calls from the smemory library, which is loaded once when the class
 * initialises; main prints the JVM architecture and then calls Beep(10).
 */
package monitor1;

public class ShareMemFuns {
	static{
	     System.loadLibrary("smemory");
	}
	
	public native static void SaveAndQuit(int secs);
	
	public native static void ShutdownOS(String hostName,int secs);
	
	public native static void ShutdownOS();
	
	public native static void SuspendOS();
	public native static String getDomainName(int type);
	public native static void Beep(int inverval);
	public static void main(String[] args){
		System.out.println(System.getProperty("os.arch"));
		ShareMemFuns.Beep(10);
	}
}
