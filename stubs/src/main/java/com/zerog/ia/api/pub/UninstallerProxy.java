/*
 * Stand-in for the InstallAnywhere installer API: the handle the uninstaller passes to uninstall().
 */
package com.zerog.ia.api.pub;

public class UninstallerProxy {
}
