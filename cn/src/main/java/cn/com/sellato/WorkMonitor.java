/*
 * Background thread that polls one device through its MonitorProcesser. While closed() is false it
 * sleeps two seconds and then calls queryWorkInfo. Once closed() is true it stops and unregisters
 * that device's processer and events by device name.
 */
package cn.com.sellato;

import cn.com.sellato.monitor.MonitorProcesser;
import cn.com.sellato.util.EventsHandler;

public class WorkMonitor extends Thread {

    private MonitorProcesser processer;

    public WorkMonitor(MonitorProcesser processer) {
        this.processer = processer;
    }

    @Override
    public void run() {
        while (true) {
        	
            // closed() is checked before each sleep, so a device that closes during the sleep
            // still gets one more queryWorkInfo call before the loop ends.
            if (!processer.closed()) {
                try {
					sleep(2000);
				} catch (Exception e) {
				}
                processer.queryWorkInfo();
            }else{
            	break;
            }
        }
        CommConnector.getInstance().removeCommProcesser(processer.getDeviceName());
        EventsHandler.removeDeviceEvents(processer.getDeviceName());
    }

}
