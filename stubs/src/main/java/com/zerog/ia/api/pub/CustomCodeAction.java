/*
 * Stand-in for the InstallAnywhere installer API (a host program that cannot be had here):
 * the base class of a custom action that the installer calls on install and on uninstall.
 */
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction {

	public abstract void install(InstallerProxy proxy) throws InstallException;

	public abstract void uninstall(UninstallerProxy proxy) throws InstallException;

	public abstract String getInstallStatusMessage();

	public abstract String getUninstallStatusMessage();
}
