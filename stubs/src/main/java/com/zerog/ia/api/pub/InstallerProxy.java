/*
 * Stand-in for the InstallAnywhere installer API: the handle the installer passes to install().
 */
package com.zerog.ia.api.pub;

public class InstallerProxy {
}
