/*
 * Data for one monitored connection: host, protocol and port names as strings, plus a WorkInfo and
 * a Capability. The setters store the given objects themselves, so later changes made through
 * those objects show through the getters. Every field stays null until set.
 */
package cn.com.sellato.bean;

public class MonitorData {

    private String hostName;
    private String protocolType;
    private String portName;
    private WorkInfo workInfo;
    private Capability capability;


    public Capability getCapability() {
        return capability;
    }

    public void setCapability(Capability capability) {
        this.capability = capability;
    }

    public WorkInfo getWorkInfo() {
        return workInfo;
    }

    public void setWorkInfo(WorkInfo workInfo) {
        this.workInfo = workInfo;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }
}
