/*
 * Adapts a MacUSB wrapper to IUSBComm: starting the thread runs its init, and device searches and
 * commands pass straight through to it.
 */
package usb;

public class MacUSBComm extends Thread implements IUSBComm {
	private MacUSB macUsb;
	public MacUSBComm(MacUSB macUsb){
		this.macUsb=macUsb;
	}
	@Override
	public void run() {
		macUsb.init();
	}

	@Override
	public String sendCommand(String usbID, String command) {
		return macUsb.sendCommand(usbID, command);
	}

	@Override
	public void closeUSBPort(String usbID) {
		
	}
	
	@Override
	public String findUSBDevices(){
		return macUsb.findUPSDevices();
	}
}
