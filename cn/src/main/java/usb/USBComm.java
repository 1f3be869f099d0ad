/*
 * Binds native USB access from the USBDevice library; the no-argument findUSBDevices always passes
 * the same vendor and product ids.
 */
package usb;

public class USBComm implements IUSBComm{
	static{
		System.loadLibrary("USBDevice");
	}
	public native String findUSBDevices(int venderId,int productId);
	
	public native String sendCommand(String usbID, String cmdBuffer);
	
	public native void closeUSBPort(String usbID);
	
	public native void shutdownOS();
	
	public native void poweroffOS();
	
	public native void suspendOS();
	
	public static void main(String[] args){
		USBComm usbComm=new USBComm();
		String devices=usbComm.findUSBDevices(0x0665, 0x5161);
		// main reads the native result as '#'-separated device ids and sends its command to the
		// first one.
		String[] usbs=devices.split("#");
		System.out.println(usbs[0]);
		String qs="QS\r";
		qs.getBytes();
		
		String value = usbComm.sendCommand(usbs[0],qs);
		System.out.println(value);
	}

	@Override
	public String findUSBDevices() {
		return findUSBDevices(0x0665,0x5161);
	}
}
