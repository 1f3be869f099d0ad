/*
 * Keeps the start event code of the last scheduled battery test in one static field shared by all
 * ports. When a test ends, it records the matching end event for the given port. The two-argument
 * form also records a mains or battery event read from a status bit string.
 */
package cn.com.sellato.schedule;

import cn.com.sellato.util.EventsHandler;

public class BatteryTestEndHandler {
    /**
     * Holds 4009, 4012, 4014 or 4016, as stored by UpsScheduler. It is null until the first test
     * starts, and neither endEvent resets it.
     */
    private static String batteryTestEvent = null;

    public static void putBatteryTestEvent(String event) {
        batteryTestEvent = event;
    }

    public static void endEvent(String portName) {
        if (batteryTestEvent != null){
            if(batteryTestEvent.equals("4009"))
                EventsHandler.handleEvent(portName, "4011", false);
            else if(batteryTestEvent.equals("4012"))
                EventsHandler.handleEvent(portName, "4013", false);
            else if(batteryTestEvent.equals("4014"))
                EventsHandler.handleEvent(portName, "4015", false);
            else if(batteryTestEvent.equals("4016"))
                EventsHandler.handleEvent(portName, "4017", false);
        }
    }

    public static void endEvent(String portName, String status) {
        if (batteryTestEvent != null){
            if(batteryTestEvent.equals("4009"))
                EventsHandler.handleEvent(portName, "4011", false);
            else if(batteryTestEvent.equals("4012"))
                EventsHandler.handleEvent(portName, "4013", false);
            else if(batteryTestEvent.equals("4014"))
                EventsHandler.handleEvent(portName, "4015", false);
            else if(batteryTestEvent.equals("4016"))
                EventsHandler.handleEvent(portName, "4017", false);
        }
        // status needs at least 12 characters. Index 11 is tested before index 10, so when both
        // are '1' only event 4003 is recorded.
        if (status.charAt(11) == '1') {//没有市电
            EventsHandler.handleEvent(portName, "4003", false);
        } else if (status.charAt(10) == '1') {//没有检测电池电压
            EventsHandler.handleEvent(portName, "4002", false);
        }
    }
}
