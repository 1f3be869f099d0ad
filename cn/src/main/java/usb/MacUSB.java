/*
 * Binds instance native methods from the MacOSXUSB library for device search, commands and power
 * control, which MacUSBComm drives.
 */
package usb;

public class MacUSB {
	static{
	     System.loadLibrary("MacOSXUSB");
	}  
	public MacUSB(){
		System.out.println("JNIWrapper instance created");
	}
	public native void init();
	
	public native String sendCommand(String dev, String cmd);
	
	public native String findUPSDevices();
	
	public native void shutdownOS();
	
	public native void suspend();
	
	public static void main(String[] args){
		MacUSB macUsb=new MacUSB();
		MacUSBComm comm=new MacUSBComm(macUsb);
		comm.start();
		try{
			// The pause gives the thread started above time to run init before the device search
			// and command below.
			Thread.sleep(2000);
		}catch(Exception ex){}
		
		String usbId=comm.findUSBDevices();
		System.out.println("find device:"+usbId);
		String code="QS\r";
		String result=comm.sendCommand("7D100000", code);
		System.out.println("return:"+result);
	}
}
