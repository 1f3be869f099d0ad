/*
 * Issues UPS control commands for switching, buzzer, battery tests and outlet groups through the
 * port's MonitorProcesser, and manages stored power and battery-test schedules. Each control
 * method turns a reply equal to "(ACK", ignoring case, into "success" and anything else into
 * "failure". Because the constant is on the left of the comparison, a null reply also yields
 * "failure". Several commands record an event through EventsHandler after an ACK, and battery
 * tests also register with BatteryTestEndHandler. The schedule methods create a new DAO on each
 * call and clear the seconds of plan times before saving.
 */
package cn.com.sellato.service;

import cn.com.sellato.bean.PowerPlan;
import cn.com.sellato.bean.Shutdown;
import cn.com.sellato.bean.TestPlan;
import cn.com.sellato.core.ContextUtil;
import cn.com.sellato.exception.CommunicateException;
import cn.com.sellato.exception.UnsupportException;
import cn.com.sellato.monitor.MonitorProcesser;
import cn.com.sellato.persistence.BatteryTestPlanDao;
import cn.com.sellato.persistence.PowerPlanDao;
import cn.com.sellato.schedule.BatteryTestEndHandler;
import cn.com.sellato.util.EventsHandler;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class ControlService extends ServiceSupport {

	private static final Logger logger = Logger.getLogger(ControlService.class);

	/**
	 * 开启UPS控制流程
	 * 
	 * @throws CommunicateException
	 * 
	 */
	public String onSwitchCtrl(String portName) throws CommunicateException {
		MonitorProcesser processer = getMoniotrProcesser(portName);
		String returnData = processer.excuteCommand("SON", true);
		if ("(ACK".equalsIgnoreCase(returnData)) {
			// The event is raised only after an ACK, so a rejected command leaves no event. The
			// codes raised in this class are 6004 after SON, 6003 after the off call, 4009 after
			// each test start and 4010 after CT.
			EventsHandler.handleEvent(processer.getDeviceName(), "6004", false);
			return "success";
		}
		return "failure";
	}

	/**
	 * 关闭UPS控制流程
	 * 
	 * @throws CommunicateException
	 * 
	 */
	public String offSwitchCtrl(String portName) throws CommunicateException {
		MonitorProcesser processer = getMoniotrProcesser(portName);
		// Unlike onSwitchCtrl, no command string is built here. The processor's
		// offSwitchCtrlOntime call supplies the reply.
		String returnData = processer.offSwitchCtrlOntime();
		if ("(ACK".equalsIgnoreCase(returnData)) {
			EventsHandler.handleEvent(processer.getDeviceName(), "6003", false);
			return "success";
		}
		return "failure";
	}

	/**
	 * 取消UPS开关机。
	 * 
	 * @throws CommunicateException
	 */
	public String cancelSwitchCtrl(String portName) throws CommunicateException {
		String returnData = getMoniotrProcesser(portName).cancelSwitchCtrl();
		return "(ACK".equalsIgnoreCase(returnData) ? "success" : "failure";
	}

	/**
	 * 开启蜂鸣器！
	 * 
	 * @throws CommunicateException
	 */
	public String onBuzzerCtrl(String portName) throws CommunicateException {
		String returnData = getMoniotrProcesser(portName).onBuzzerCtrl();
		return "(ACK".equalsIgnoreCase(returnData) ? "success" : "failure";
	}

	/**
	 * 关闭蜂鸣器
	 * 
	 * @throws CommunicateException
	 */
	public String offBuzzerCtrl(String portName) throws CommunicateException {
		String returnData = getMoniotrProcesser(portName).offBuzzerCtrl();
		return "(ACK".equalsIgnoreCase(returnData) ? "success" : "failure";
	}

	/**
	 * 10秒测试电池
	 * 
	 * @throws CommunicateException
	 */
	public String tenSencondsBatteryTestCtrl(String portName)
					throws CommunicateException {
		MonitorProcesser processer = getMoniotrProcesser(portName);
		String returnData = processer.tenSencondsBatteryTestCtrl();
		if ("(ACK".equalsIgnoreCase(returnData)) {
			EventsHandler.handleEvent(processer.getDeviceName(), "4009", false);
			// After event 4009 is raised, the same code goes to BatteryTestEndHandler. All three
			// test-start methods follow this two-step sequence.
			BatteryTestEndHandler.putBatteryTestEvent("4009");
			return "success";
		}
		return "failure";
	}

	/**
	 * 分钟测试电池
	 * 
	 * @throws CommunicateException
	 */
	public String munitesBatteryTestCtrl(String portName, float minute)
					throws CommunicateException, UnsupportException {
		MonitorProcesser processer = getMoniotrProcesser(portName);
		// The minute value is passed to the processor unchanged, so this method does not format it
		// into a command.
		String returnData = processer.munitesBatteryTestCtrl(minute);
		if ("(ACK".equalsIgnoreCase(returnData)) {
			EventsHandler.handleEvent(processer.getDeviceName(), "4009", false);
			BatteryTestEndHandler.putBatteryTestEvent("4009");
			return "success";
		}
		return "failure";
	}

	/**
	 * 深度测试电池。
	 * 
	 * @throws CommunicateException
	 * @throws UnsupportException
	 */
	public String deepBatteryTestCtrl(String portName)
					throws UnsupportException, CommunicateException {
		MonitorProcesser processer = getMoniotrProcesser(portName);
		String returnData = processer.deepBatteryTestCtrl();
		if ("(ACK".equalsIgnoreCase(returnData)) {
			EventsHandler.handleEvent(processer.getDeviceName(), "4009", false);
			BatteryTestEndHandler.putBatteryTestEvent("4009");
			return "success";
		}
		return "failure";
	}

	/**
	 * 取消电池测试请求
	 * 
	 * @throws CommunicateException
	 */
	public String cancelBatteryTestCtrl(String portName)
					throws CommunicateException {
		MonitorProcesser processer = getMoniotrProcesser(portName);
		// Cancel is sent as the raw "CT" command and, on ACK, recorded as event 4010. Nothing goes
		// to BatteryTestEndHandler here.
		String returnData = processer.excuteCommand("CT", true);
		if ("(ACK".equalsIgnoreCase(returnData)) {
			EventsHandler.handleEvent(processer.getDeviceName(), "4010", false);
			return "success";
		}
		return "failure";
	}

	/**
	 * 输出插座开关控制。
	 * 
	 * @param group
	 *            插座组号。
	 * @param delayMinute
	 *            延迟时间。
	 * @throws CommunicateException
	 */
	public String onOutletCtrl(final String portName,final String group,
					int delayMinute) throws CommunicateException {
		// Preset to "(ACK", so the delayed branch returns "success" at once. The real reply to a
		// delayed command is never returned, and only a CommunicateException from it is logged.
		String returnData = "(ACK";
		if (delayMinute > 0) {
			// Each delayed call creates its own Timer and runs the task once after delayMinute *
			// 60 * 1000 ms, so 5 minutes is 300000 ms. A delay of zero or less sends the command
			// immediately instead.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					try {
						String command = "SKON" + group;
						excuteCommand(portName, command, true);
					} catch (CommunicateException e) {
						logger.error(e);
					}
				}
			}, delayMinute * 60 * 1000);
		} else {
			String command = "SKON" + group;
			returnData = excuteCommand(portName, command, true);
		}
		return "(ACK".equalsIgnoreCase(returnData) ? "success" : "failure";
	}
	
	public String offOutletCtrl(final String portName,final String group,
					int delayMinute) throws CommunicateException {
		// Works like onOutletCtrl with "SKOFF" in place of "SKON", including the immediate
		// "success" for a delayed request.
		String returnData = "(ACK";
		if (delayMinute > 0) {
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					try {
						String command = "SKOFF" + group;
						excuteCommand(portName, command, true);
					} catch (CommunicateException e) {
						logger.error(e);
					}
				}
			}, delayMinute * 60 * 1000);
		} else {
			String command = "SKOFF" + group;
			returnData = excuteCommand(portName, command, true);
		}
		return "(ACK".equalsIgnoreCase(returnData) ? "success" : "failure";
	}

	/**
	 * 增加自动开关计划
	 * 
	 * @param plan
	 * @return 添加的计划，单次计划距关机时间不足或未能保存时返回null
	 * @throws IOException
	 */
	public PowerPlan addPowerPlan(PowerPlan plan) throws IOException {
		Calendar timeCa = Calendar.getInstance();
		// The off time's seconds are cleared and written back into the caller's plan before any
		// check. So even when the plan is rejected, the caller's object has changed.
		timeCa.setTime(plan.getOffTime());
		timeCa.set(Calendar.SECOND, 0);
		plan.setOffTime(timeCa.getTime());
		// The lead-time check applies only to "once" plans while plan shutdown is enabled. Plans
		// with any other cycle are saved without it.
		if (plan.getCycle().equals("once")) {
			Shutdown shutdown = ContextUtil.getShutdown();
			if (shutdown.isPlanShutdown()) {
				Calendar dayCa = Calendar.getInstance();
				dayCa.setTime(plan.getOffDate());
				// The check combines the day from offDate with the time of day from offTime. The
				// plan's stored offTime was already set above and does not take this combined
				// instant.
				timeCa.set(dayCa.get(Calendar.YEAR), dayCa.get(Calendar.MONTH),
					dayCa.get(Calendar.DAY_OF_MONTH));
				// Rejects the plan when less time remains than the configured shutdown time. For
				// example, with 5 minutes left (300000 ms) and a shutdown time of 600000 ms, the
				// method returns null without saving.
				if (timeCa.getTimeInMillis() - System.currentTimeMillis() < shutdown.getShutdownTimeMillis()) {
					return null;
				}
			}
		}
		Calendar onTimeCa = Calendar.getInstance();
		// The on time is normalised only after the check passes, so a rejected plan keeps its
		// original on-time seconds.
		onTimeCa.setTime(plan.getOnTime());
		onTimeCa.set(Calendar.SECOND, 0);
		plan.setOnTime(onTimeCa.getTime());
		PowerPlanDao planDao = new PowerPlanDao();
		return planDao.addPowerPlan(plan);
	}

	/**
	 * 移除自动开关计划
	 * 
	 * @param planId
	 * @return 移除的计划ID
	 */
	public int removePowerPlan(int planId) {
		PowerPlanDao planDao = new PowerPlanDao();
		// The id is returned whatever the DAO did, so an id with no matching plan still comes back
		// as planId.
		planDao.removePowerPlan(planId);
		return planId;
	}

	/**
	 * <p>
	 * Description:获得所有自动开关计划
	 * </p>
	 * 
	 * @return 自动开关计划列表。
	 */
	public List<PowerPlan> getPowerPlans() {
		PowerPlanDao planDao = new PowerPlanDao();
		return planDao.getPowerPlans();
	}

	/**
	 * 添加自动电池测试计划
	 * 
	 * @param plan
	 * @return 添加的计划，未能保存时返回null
	 */
	public TestPlan addTestPlan(TestPlan plan) {
		Calendar ca = Calendar.getInstance();
		ca.setTime(plan.getPlanTime());
		// The seconds are cleared in the caller's plan itself before it is saved.
		ca.set(Calendar.SECOND, 0);
		plan.setPlanTime(ca.getTime());
		BatteryTestPlanDao planDao = new BatteryTestPlanDao();
		return planDao.addBatteryTestPlan(plan);
	}

	/**
	 * 移除自动电池测试计划
	 * 
	 * @param planId
	 * @return 移除的计划ID
	 */
	public int removeTestPlan(int planId) {
		BatteryTestPlanDao planDao = new BatteryTestPlanDao();
		planDao.removeBatteryTestPlan(planId);
		return planId;
	}

	/**
	 * 获得所有电池测试计划
	 */
	public List<TestPlan> getTestPlans() {
		BatteryTestPlanDao planDao = new BatteryTestPlanDao();
		return planDao.getBatteryTestPlans();
	}
}
