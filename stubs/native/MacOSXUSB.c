/*
 * libMacOSXUSB.so: a stand-in for the macOS native USB / OS library of usb.MacUSB (JNI), not the
 * real one. It is libUSBDevice.so's code (USBDevice.c, built into this library too) under
 * usb.MacUSB's names: its USB UPS are the links to ptys in the folder usb.device.dir.
 * init returns at once, findUPSDevices lists the ids joined by '#', sendCommand returns the reply;
 * shutdownOS / suspend only print what they would do: nothing shuts down.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_usb_USBComm_findUSBDevices(JNIEnv *env, jobject self, jint vid, jint pid);
JNIEXPORT jstring JNICALL Java_usb_USBComm_sendCommand(JNIEnv *env, jobject self, jstring jid, jstring jcmd);
JNIEXPORT void JNICALL Java_usb_USBComm_shutdownOS(JNIEnv *env, jobject self);
JNIEXPORT void JNICALL Java_usb_USBComm_suspendOS(JNIEnv *env, jobject self);

JNIEXPORT void JNICALL Java_usb_MacUSB_init(JNIEnv *env, jobject self)
{
	(void)env; (void)self;
}

JNIEXPORT jstring JNICALL Java_usb_MacUSB_findUPSDevices(JNIEnv *env, jobject self)
{
	return Java_usb_USBComm_findUSBDevices(env, self, 0, 0);
}

JNIEXPORT jstring JNICALL Java_usb_MacUSB_sendCommand(JNIEnv *env, jobject self, jstring dev, jstring cmd)
{
	return Java_usb_USBComm_sendCommand(env, self, dev, cmd);
}

JNIEXPORT void JNICALL Java_usb_MacUSB_shutdownOS(JNIEnv *env, jobject self)
{
	Java_usb_USBComm_shutdownOS(env, self);
}

JNIEXPORT void JNICALL Java_usb_MacUSB_suspend(JNIEnv *env, jobject self)
{
	Java_usb_USBComm_suspendOS(env, self);
}
