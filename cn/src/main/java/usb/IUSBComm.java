/*
 * USB access used by CommConnector: findUSBDevices lists device ids joined by '#', and sendCommand
 * and closeUSBPort address a device by one of those ids.
 */
package usb;

public interface IUSBComm {

	public String sendCommand(String usbID, String command);

	public void closeUSBPort(String usbID);

	public String findUSBDevices();
}
