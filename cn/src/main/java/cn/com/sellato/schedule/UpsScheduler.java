/*
 * Runs forever on its own thread, waking on each 10-second boundary of the wall clock. Each tick
 * scans the stored power plans and then the battery test plans. A plan acts when its target time
 * lies in the next 10 seconds. Power plans send each listed UPS port a delayed-off command
 * carrying the off-to-on gap in minutes, and in plan-shutdown mode they also shut the host down.
 * Battery test plans start a test on each eligible port and record a start event;
 * BatteryTestEndHandler later maps that event to an end event.
 */
package cn.com.sellato.schedule;

import cn.com.sellato.CommConnector;
import cn.com.sellato.bean.GlobalConfig;
import cn.com.sellato.bean.PowerPlan;
import cn.com.sellato.bean.Shutdown;
import cn.com.sellato.bean.TestPlan;
import cn.com.sellato.core.ContextUtil;
import cn.com.sellato.exception.CommunicateException;
import cn.com.sellato.exception.UnsupportException;
import cn.com.sellato.monitor.MonitorProcesser;
import cn.com.sellato.net.SystemTrayUDPClient;
import cn.com.sellato.persistence.BatteryTestPlanDao;
import cn.com.sellato.persistence.PowerPlanDao;
import cn.com.sellato.portocol.P01;
import cn.com.sellato.portocol.ProtocolType;
import cn.com.sellato.util.EventsHandler;
import cn.com.sellato.util.SystemShutdown;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class UpsScheduler extends Thread {
    private static final Logger logger = Logger.getLogger(UpsScheduler.class);
    /**
     * One tick length, and also the look-ahead window. A plan acts only when its time is more than
     * 0 and less than 10,000 ms away.
     */
    private static final long INTEVAL_MILLIS = 10 * 1000l;
    /**
     * Time of the last tray warning. It is static and shared by every plan, so the alert interval
     * throttles warnings from all plans together.
     */
    private static long lastWarnTime = 0l;

    @Override
    public void run() {
        while (true) {
            // Example: at 3,400 ms past a 10-second boundary, it sleeps 10000 - 3400 = 6,600 ms
            // and wakes on the next boundary.
            try {
                // 醒在10秒整点上，相邻两次检查的时间窗口首尾相接，计划时间不会落在两次检查之间
                Thread.sleep(INTEVAL_MILLIS - System.currentTimeMillis() % INTEVAL_MILLIS);
            } catch (InterruptedException e) {
                // An interrupt is only logged. The plans still run this round, at whatever moment
                // the interrupt arrived.
                logger.error("run scheduler error");
            }
            // Each plan kind has its own try, so a failure among power plans still lets battery
            // tests run in the same tick.
            try {
                excutePowerControlPlan();
            } catch (Exception e) {
                logger.error("run power control plan error", e);
            }
            try {
                excuteBatteryTest();
            } catch (Exception e) {
                logger.error("run battery test plan error", e);
            }
        }
    }

    private void excutePowerControlPlan() {
        // A new DAO is made and the plan list is fetched on every tick.
        PowerPlanDao planDao = new PowerPlanDao();
        List<PowerPlan> plans = planDao.getPowerPlans();
        for (PowerPlan plan : plans) {
            try {
                // Cycle names are matched exactly, so an unknown value matches no branch and the
                // plan is skipped.
                if (plan.getCycle().equals("once")) {
                    oncePlanCtrl(plan);
                } else if (plan.getCycle().equals("daily")) {
                    dailyPlanCtrl(plan);
                } else if (plan.getCycle().equals("weekly")) {
                    weeklyPlanCtrl(plan);
                } else if (plan.getCycle().equals("monthly")) {
                    // 按月的控制计划不执行
                }
            } catch (Exception e) {// 一个计划出错不影响其余计划
                logger.error("run power control plan error", e);
            }
        }
    }

    private void excuteBatteryTest() {
        BatteryTestPlanDao planDao = new BatteryTestPlanDao();
        List<TestPlan> plans = planDao.getBatteryTestPlans();
        // There is no per-plan try here. An exception from one test plan ends this loop and is
        // logged by run, and the remaining plans wait for the next tick.
        for (TestPlan plan : plans) {
            if (plan.getCycle().equals("once")) {
                onceTestCtrl(plan);
            } else if (plan.getCycle().equals("daily")) {
                dailyTestCtrl(plan);
            } else if (plan.getCycle().equals("weekly")) {
                weeklyTestCtrl(plan);
            } else if (plan.getCycle().equals("monthly")) {
                // Monthly test plans do run, unlike monthly power plans.
                monthlyTestCtrl(plan);
            }
        }
    }

    /**
     * 单次控制安排执行
     * plan 控制计划文件封装类
     */
    private void oncePlanCtrl(PowerPlan plan) {
        Shutdown shutdown = ContextUtil.getShutdown();
        // The date part comes from getOffDate and the time of day from getOffTime.
        Date offDate = combinDate(plan.getOffDate(), plan.getOffTime());//下电预定时间
        if (shutdown.isPlanShutdown()) {//计划关机开启
            // In plan-shutdown mode the trigger moves earlier by the shutdown lead time. Example:
            // off at 22:00:00 with a 60,000 ms lead acts on the tick just before 21:59:00.
            long inteval = offDate.getTime() - shutdown.getShutdownTimeMillis() - System.currentTimeMillis();//剩余倒计时
            // Checked every tick before the window test, so warnings can appear throughout the
            // alert period leading up to the trigger.
            shutdownWarning(inteval);
            if (inteval > 0 && inteval < INTEVAL_MILLIS) {//到达预定时间
                oncePowerOff(plan, offDate, true);
            }

        } else {
            long inteval = offDate.getTime() - System.currentTimeMillis();
            if (inteval > 0 && inteval < INTEVAL_MILLIS) {
                oncePowerOff(plan, offDate, false);
            }
        }
    }

    /**
     * 到预定关机时间控制
     *
     * plan 计划文件封装
     *            定期计划或者单次计划
     * offDate  预定停机时间
     * isShutdown  是否执行系统关机
     *            true执行系统关机；false仅控制UPS定时关机
     */
    private void oncePowerOff(PowerPlan plan, Date offDate, boolean isShutdown) {
        Date onDate = combinDate(plan.getOnDate(), plan.getOnTime());
        // Whole minutes from the planned off time to the on time, truncated. Example: off at 22:00
        // and on at 06:30 the next day gives 510.
        int minutes = (int) ((onDate.getTime() - offDate.getTime()) / (60 * 1000));//计算开机延时分钟
        // Ports are separated by single spaces. A CommunicateException on one port is logged and
        // the loop moves to the next port.
        String[] ports = plan.getPorts().split(" ");
        for (String port : ports) {
            try {
                if (isShutdown) {//判断系统待机模式
                    // The UPS gets its delayed-off command before the host shutdown is requested.
                    // The shutdown call is repeated for each port.
                    CommConnector.getInstance().getCommProcesser(port).offSwitchCtrl(minutes);
                    SystemShutdown.shutdown();//系统关机
                } else {
                    CommConnector.getInstance().getCommProcesser(port).offSwitchCtrlOntime(minutes);
                }
                // Reached only when the UPS call did not throw.
                EventsHandler.handleEvent(port, "6005", false);//记录待机事件
            } catch (CommunicateException e) {
                logger.error(e);
            }

        }
    }

    // 关机前的托盘提醒，leftSeconds为剩余毫秒数
    private void shutdownWarning(long leftSeconds) {
        Shutdown shutdown = ContextUtil.getShutdown();
        // Warns only when the time left is positive and under getBeforeAlertTime seconds, and more
        // than getAlertIntervalTime seconds have passed since the last warning. Example: with 300
        // and 60, about one message a minute appears over the last five minutes.
        if (leftSeconds > 0 && leftSeconds < shutdown.getBeforeAlertTime() * 1000 && System.currentTimeMillis()
                - lastWarnTime > shutdown.getAlertIntervalTime() * 1000) {
            lastWarnTime = System.currentTimeMillis();
            GlobalConfig config = ContextUtil.getGlobalConfig();
            String title = null;
            String msg = null;

            // Truncated to whole seconds, for the message text only.
            leftSeconds = leftSeconds / 1000;
            // Only zh_CN gets Chinese text; any other language gets English.
            if (config.getLanguage().equals("zh_CN")) {
                title = "系统关机信息";
                if (shutdown.isShutdownMode()) {
                    msg = "系统将在" + leftSeconds + "秒后关闭";
                } else {
                    msg = "系统将在" + leftSeconds + "秒后休眠";
                }
            } else {
                title = "System Shutdown Infomation";
                if (shutdown.isShutdownMode()) {
                    msg = "System shutdown after " + leftSeconds + " seconds";
                } else {
                    msg = "System sleep after " + leftSeconds + " seconds";
                }
            }
            SystemTrayUDPClient.getInstance().displayMessage(title, msg);
        }
    }

    /**
     * Puts the time of day of timeDate, including its seconds and milliseconds, onto the calendar
     * day of dayDate, in the default time zone. Example: any moment on day D with timeDate
     * 08:15:30 gives D 08:15:30.
     */
    private Date combinDate(Date dayDate, Date timeDate) {
        Calendar dayCa = Calendar.getInstance();
        dayCa.setTime(dayDate);
        Calendar timeCa = Calendar.getInstance();
        timeCa.setTime(timeDate);
        timeCa.set(dayCa.get(Calendar.YEAR), dayCa.get(Calendar.MONTH), dayCa.get(Calendar.DAY_OF_MONTH));
        return timeCa.getTime();
    }

    /**
     * 每天的定时关机
     *
     * plan 计划文件封装
     *            定期计划或者单次计划
     */
    private void dailyPlanCtrl(PowerPlan plan) {//计划关机命令
        Shutdown shutdown = ContextUtil.getShutdown();
        // The off time is placed on today, so the plan can act on every day.
        Date offDate = combinDate(new Date(), plan.getOffTime());
        if (shutdown.isPlanShutdown()) {//判断是否进入计划关机模式
            long inteval = offDate.getTime() - shutdown.getShutdownTimeMillis() - System.currentTimeMillis();//计算剩余时间
            shutdownWarning(inteval);
            if (inteval > 0 && inteval < INTEVAL_MILLIS) {
                dailyPowerOff(plan, offDate, true);
            }
        } else {
            long inteval = offDate.getTime() - System.currentTimeMillis();
            if (inteval > 0 && inteval < INTEVAL_MILLIS) {
                dailyPowerOff(plan, offDate, false);
            }
        }
    }

    /**
     * 到达关机时间进行系统关闭或者UPS定时关机
     *
     * plan 计划文件封装
     *            定期计划或者单次计划
     * offDate  预定停机时间
     * isShutdown  是否执行系统关机
     *            true执行系统关机；false仅控制UPS定时关机
     */
    private void dailyPowerOff(PowerPlan plan, Date offDate, boolean isShutdown) {
        // If today's on time is earlier than the off time, the on time moves to tomorrow. Example:
        // off at 23:00 and on at 07:00 gives 480 minutes; equal times give 0.
        Date onDate = combinDate(new Date(), plan.getOnTime());
        if (onDate.getTime() < offDate.getTime()) {
            Calendar ca = Calendar.getInstance();
            ca.add(Calendar.DAY_OF_YEAR, 1);
            onDate = combinDate(ca.getTime(), plan.getOnTime());
        }
        // The minutes count from the planned off time, not from the earlier moment the command is
        // sent in plan-shutdown mode.
        int minutes = (int) ((onDate.getTime() - offDate.getTime()) / (60 * 1000));
        String[] ports = plan.getPorts().split(" ");
        for (String port : ports) {
            try {
                if (isShutdown) {
                    CommConnector.getInstance().getCommProcesser(port).offSwitchCtrl(minutes);
                    SystemShutdown.shutdown();
                } else {
                    CommConnector.getInstance().getCommProcesser(port).offSwitchCtrlOntime(minutes);
                }
                // The event code depends on the cycle: 6005 once, 6006 daily, 6007 weekly, 6008
                // monthly.
                EventsHandler.handleEvent(port, "6006", false);
            } catch (CommunicateException e) {
                logger.error(e);
            }
        }
    }

    /**
     * 以周为计划单位控制系统开关机
     *
     * plan 计划文件封装
     *            定期计划或者单次计划
     */
    private void weeklyPlanCtrl(PowerPlan plan) {
        Shutdown shutdown = ContextUtil.getShutdown();
        Calendar ca = Calendar.getInstance();//获取日历功能对象
        // getOffWeek must use Calendar's DAY_OF_WEEK numbering, where Sunday is 1 and Saturday is
        // 7.
        if (plan.getOffWeek() == ca.get(Calendar.DAY_OF_WEEK)) {//判断是否具有该星期的设置计划
            Date offDate = combinDate(new Date(), plan.getOffTime());//获取停机的目标时间
            if (shutdown.isPlanShutdown()) {//计划关机模式？
                long inteval = offDate.getTime() - shutdown.getShutdownTimeMillis() - System.currentTimeMillis();//关机剩余时间
                shutdownWarning(inteval);
                if (inteval > 0 && inteval < INTEVAL_MILLIS) {
                    weeklyPowerOff(plan, ca, offDate, true);
                }
            } else {
                long inteval = offDate.getTime() - System.currentTimeMillis();
                if (inteval > 0 && inteval < INTEVAL_MILLIS) {
                    weeklyPowerOff(plan, ca, offDate, false);
                }
            }
        }
    }

    /**
     * 到达关机时间进行系统关闭或者UPS定时关机
     *
     * plan 计划文件封装
     *            定期计划或者单次计划
     * offDate  预定停机时间
     * isShutdown  是否执行系统关机
     *            true执行系统关机；false仅控制UPS定时关机
     */
    private void weeklyPowerOff(PowerPlan plan, Calendar ca, Date offDate, boolean isShutdown) {
        // ca holds now. Setting DAY_OF_WEEK moves it to that weekday within the current week.
        ca.set(Calendar.DAY_OF_WEEK, plan.getOnWeek());
        // The on day is pushed one week later when its weekday comes before the off weekday, or
        // when it is the same weekday with an earlier on time. Example: off Friday (6) at 22:00
        // and on Monday (2) at 08:00 gives next Monday, 58 hours = 3,480 minutes.
        if (plan.getOnWeek() < plan.getOffWeek()
                || plan.getOnWeek() == plan.getOffWeek() && combinDate(offDate, plan.getOnTime()).before(offDate)) {
            ca.add(Calendar.WEEK_OF_YEAR, 1);
        }
        Date onDate = combinDate(ca.getTime(), plan.getOnTime());
        int minutes = (int) ((onDate.getTime() - offDate.getTime()) / (60 * 1000));
        String[] ports = plan.getPorts().split(" ");
        for (String port : ports) {
            try {
                if (isShutdown) {
                    CommConnector.getInstance().getCommProcesser(port).offSwitchCtrl(minutes);
                    SystemShutdown.shutdown();
                } else {
                    CommConnector.getInstance().getCommProcesser(port).offSwitchCtrlOntime(minutes);
                }
                EventsHandler.handleEvent(port, "6007", false);
            } catch (CommunicateException e) {
                logger.error(e);
            }
        }
    }

    /**
     * 以月为计划单位控制系统开关机
     *
     * plan 计划文件封装
     *            定期计划或者单次计划
     */
    private void monthlyPlanCtrl(PowerPlan plan) {
        Shutdown shutdown = ContextUtil.getShutdown();
        Calendar ca = Calendar.getInstance();
        // getOffMonth is compared with today's day of the month, so it holds a day number from 1
        // to 31.
        if (plan.getOffMonth() == ca.get(Calendar.DAY_OF_MONTH)) {
            Date offDate = combinDate(new Date(), plan.getOffTime());
            if (shutdown.isPlanShutdown()) {//计划关机模式
                long inteval = offDate.getTime() - shutdown.getShutdownTimeMillis() - System.currentTimeMillis();
                shutdownWarning(inteval);
                if (inteval > 0 && inteval < INTEVAL_MILLIS) {
                    monthPowerOff(plan, ca, offDate, true);
                }
            } else {
                long inteval = offDate.getTime() - System.currentTimeMillis();
                if (inteval > 0 && inteval < INTEVAL_MILLIS) {
                    monthPowerOff(plan, ca, offDate, false);
                }
            }
        }
    }

    private void monthPowerOff(PowerPlan plan, Calendar ca, Date offDate, boolean isShutdown) {
        // The on date becomes day getOnMonth of the current month, at the plan's on time.
        ca.set(Calendar.DAY_OF_MONTH, plan.getOnMonth());
        Date onDate = combinDate(ca.getTime(), plan.getOnTime());
        int minutes = (int) ((onDate.getTime() - offDate.getTime()) / (60 * 1000));
        String[] ports = plan.getPorts().split(" ");
        for (String port : ports) {
            try {
                if (isShutdown) {
                    CommConnector.getInstance().getCommProcesser(port).offSwitchCtrl(minutes);
                    SystemShutdown.shutdown();
                } else {
                    CommConnector.getInstance().getCommProcesser(port).offSwitchCtrlOntime(minutes);
                }
                EventsHandler.handleEvent(port, "6008", false);
            } catch (CommunicateException e) {
                logger.error(e);
            }
        }
    }

    private void onceTestCtrl(TestPlan plan) {
        // Test plans use the same 0 to 10,000 ms window, with no shutdown lead time.
        Date testDate = combinDate(plan.getPlanDate(), plan.getPlanTime());
        long inteval = testDate.getTime() - System.currentTimeMillis();
        if (inteval > 0 && inteval < INTEVAL_MILLIS) {
            testOperation(plan);
        }
    }

    private void dailyTestCtrl(TestPlan plan) {
        Date testDate = combinDate(new Date(), plan.getPlanTime());
        long inteval = testDate.getTime() - System.currentTimeMillis();
        if (inteval > 0 && inteval < INTEVAL_MILLIS) {
            testOperation(plan);
        }
    }

    private void weeklyTestCtrl(TestPlan plan) {
        Calendar ca = Calendar.getInstance();
        if (plan.getPlanWeek() == ca.get(Calendar.DAY_OF_WEEK)) {
            // ca holds now, so this gives today at the planned time.
            Date testDate = combinDate(ca.getTime(), plan.getPlanTime());
            long inteval = testDate.getTime() - System.currentTimeMillis();
            if (inteval > 0 && inteval < INTEVAL_MILLIS) {
                testOperation(plan);
            }
        }
    }

    private void monthlyTestCtrl(TestPlan plan) {
        Calendar ca = Calendar.getInstance();
        // getPlanMonth is compared with the day of the month, like getOffMonth.
        if (plan.getPlanMonth() == ca.get(Calendar.DAY_OF_MONTH)) {
            Date testDate = combinDate(ca.getTime(), plan.getPlanTime());
            long inteval = testDate.getTime() - System.currentTimeMillis();
            if (inteval > 0 && inteval < INTEVAL_MILLIS) {
                testOperation(plan);
            }
        }
    }

    private void testOperation(TestPlan plan) {
        // The operation selects the test kind: seconds, minutes or deep. Any other value does
        // nothing. A failed command records event 4002 in place of the start event.
        String[] ports = plan.getPorts().split(" ");
        if (plan.getOperation().equals("seconds")) {
            for (String port : ports) {
                // A null processor for an unknown port is handled by isCouldExcuteBatteryTest,
                // which returns false for it.
                MonitorProcesser processer = CommConnector.getInstance().getCommProcesser(port);
                if (isCouldExcuteBatteryTest(processer)) {
                    try {
                        processer.tenSencondsBatteryTestCtrl();
                        recordBatteryTestEvent(port, plan.getCycle());
                    } catch (CommunicateException e) {
                        EventsHandler.handleEvent(port, "4002", false);
                    }
                }
            }
        } else if (plan.getOperation().equals("minutes")) {
            for (String port : ports) {
                MonitorProcesser processer = CommConnector.getInstance().getCommProcesser(port);
                if (isCouldExcuteBatteryTest(processer)) {
                    try {
                        // getDelayMinute is passed as the test length. An UnsupportException
                        // prints its trace and also records 4002.
                        processer.munitesBatteryTestCtrl(plan.getDelayMinute());
                        recordBatteryTestEvent(port, plan.getCycle());
                    } catch (CommunicateException e) {
                        EventsHandler.handleEvent(port, "4002", false);
                    } catch (UnsupportException e) {
                        e.printStackTrace();
                        EventsHandler.handleEvent(port, "4002", false);
                    }
                }
            }
        } else if (plan.getOperation().equals("deep")) {
            for (String port : ports) {
                MonitorProcesser processer = CommConnector.getInstance().getCommProcesser(port);
                if (isCouldExcuteBatteryTest(processer)) {
                    try {
                        // Any protocol other than P00 receives the TL command directly.
                        if (processer.getProtocolType() != ProtocolType.P00) {
                            processer.excuteCommand(P01.TL, true);
                            recordBatteryTestEvent(port, plan.getCycle());
                        } else {// P00没有深度电池测试
                            EventsHandler.handleEvent(port, "4002", false);
                        }
                    } catch (CommunicateException e) {
                        EventsHandler.handleEvent(port, "4002", false);
                    }
                }
            }
        }
    }

    /**
     * A test may start only in a reported working mode: for P00, Line mode only; for the other
     * protocols, Line, Converter or ECO mode. The mode strings are matched exactly, and a null
     * processor gives false.
     */
    private final boolean isCouldExcuteBatteryTest(MonitorProcesser processer) {
        if (processer != null) {
            ProtocolType upsType = processer.getProtocolType();
            String workMode = processer.getWorkInfo().getWorkMode();
            if (upsType.equals(ProtocolType.P00) && workMode.equals("Line mode")) {
                return true;
            } else if (!upsType.equals(ProtocolType.P00)
                    && (workMode.equals("Line mode") || workMode.equals("Converter mode") || workMode
                            .equals("ECO mode"))) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Records the start event for the cycle and stores the same code in BatteryTestEndHandler, so
     * a later endEvent records 4011, 4013, 4015 or 4017 to match. One stored code serves all
     * ports, so the last test started sets it.
     */
    private final void recordBatteryTestEvent(String portName, String planCycle) {
        if (planCycle.equals("once")) {
            EventsHandler.handleEvent(portName, "4009", false);
            BatteryTestEndHandler.putBatteryTestEvent("4009");
        } else if (planCycle.equals("daily")) {
            EventsHandler.handleEvent(portName, "4012", false);
            BatteryTestEndHandler.putBatteryTestEvent("4012");
        } else if (planCycle.equals("weekly")) {
            EventsHandler.handleEvent(portName, "4014", false);
            BatteryTestEndHandler.putBatteryTestEvent("4014");
        } else if (planCycle.equals("monthly")) {
            EventsHandler.handleEvent(portName, "4016", false);
            BatteryTestEndHandler.putBatteryTestEvent("4016");
        }
    }
}
