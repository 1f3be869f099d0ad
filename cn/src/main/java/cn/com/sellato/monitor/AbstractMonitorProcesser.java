package cn.com.sellato.monitor;

import cn.com.sellato.bean.BatteryNumber;
import cn.com.sellato.bean.BuyInfo;
import cn.com.sellato.bean.Bypass;
import cn.com.sellato.bean.FreeRunFrequency;
import cn.com.sellato.bean.GlobalConfig;
import cn.com.sellato.bean.HighEfficiencyVoltage;
import cn.com.sellato.bean.RatingInfo;
import cn.com.sellato.bean.RemoteShutdown;
import cn.com.sellato.bean.Shutdown;
import cn.com.sellato.bean.UpsIdentity;
import cn.com.sellato.bean.WorkInfo;
import cn.com.sellato.core.ContextUtil;
import cn.com.sellato.core.PropertiesUtils;
import cn.com.sellato.exception.CommunicateException;
import cn.com.sellato.net.SystemTrayUDPClient;
import cn.com.sellato.util.EventsHandler;
import cn.com.sellato.util.RemoteShutdownProcesser;
import cn.com.sellato.util.SystemShutdown;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Shared base for UPS monitors. It holds the identity, rating, work state and battery data that
 * subclasses fill in, reads or creates a per-device properties file under the web app's config
 * folder, and carries out the shutdown policy. Subclasses supply the device name, command
 * execution, closing and the UPS off command, and this class calls back into them on repeated
 * communication failure or when a shutdown is due. The properties field is never assigned here, so
 * a subclass must set it, for example from initUpsConfigFile, before getBuyInfo,
 * getFreeRunFrequency or the update methods run.
 */
public abstract class AbstractMonitorProcesser {
	private static final Logger logger = Logger
			.getLogger(AbstractMonitorProcesser.class);
	protected WorkInfo workInfo = new WorkInfo();
	protected UpsIdentity identity = new UpsIdentity();
	protected RatingInfo ratingInfo = new RatingInfo();
	protected BatteryNumber batteryNumber = new BatteryNumber();
	protected boolean isBatLow = false;
	protected boolean isBatMod = false;
	/**
	 * Counts communication failures for logingCommunicateException, which acts from the second one
	 * on.
	 */
	protected int reconnectTimes = 0;
	protected boolean isClosed = false;
	protected char lastSelfTestProgress = '0';
	protected Properties properties;

	protected abstract void close();

	public boolean closed() {
		return isClosed;
	}

	public abstract String excuteCommand(String command, boolean isQuery)
			throws CommunicateException;

	public BatteryNumber getBatteryNumber() {
		return batteryNumber;
	}

	/**
	 * Each call builds a new BuyInfo filled from the current properties through PropertiesUtils.
	 */
	public BuyInfo getBuyInfo() {
		BuyInfo buyInfo = new BuyInfo();
		PropertiesUtils.wrapProperties(buyInfo, properties);
		return buyInfo;
	}

	/**
	 * The file name comes from getDeviceName, for example UPS1 gives
	 * /WEB-INF/config/ups/UPS1_conf.properties. initUpsConfigFile builds the same kind of path
	 * from a port name instead.
	 */
	private final String getConfigFilePath() {
		String configFile = "/WEB-INF/config/ups/" + this.getDeviceName()
				+ "_conf.properties";
		return ContextUtil.getServletContext().getRealPath(configFile);
	}

	protected String getDelayShutdownTime() {
		Shutdown shutdown = ContextUtil.getShutdown();
		float time = shutdown.getShutdownTime();
		String t = "";
		// Below 1, String.valueOf gives something like "0.5", and characters 1 to 3 keep the point
		// and the first digit, so 0.5 becomes ".5".
		if (time < 1) {
			t += String.valueOf(time).substring(1, 3);
		} else if (time < 10) {
			t += "0" + (int) time;
		} else {
			t += String.valueOf((int) time);
		}
		return t;
	}

	public abstract String getDeviceName();

	public FreeRunFrequency getFreeRunFrequency() {
		FreeRunFrequency freeRunFrequency = new FreeRunFrequency();
		PropertiesUtils.wrapProperties(freeRunFrequency, properties);
		return freeRunFrequency;
	}

	public UpsIdentity getIdentity() {
		return identity;
	}

	public RatingInfo getRatingInfo() {
		return ratingInfo;
	}

	public WorkInfo getWorkInfo() {
		return workInfo;
	}

	/**
	 * Returns the port's settings. If the file exists they are loaded from it; otherwise default
	 * beans are passed to PropertiesUtils together with the new Properties and the file.
	 */
	protected Properties initUpsConfigFile(String portName) {
		int index = portName.lastIndexOf("/");
		if (index > 0) {
			// substring keeps the slash, so "/dev/ttyS0" becomes "/ttyS0". A name whose only slash
			// is at index 0 is left as it is.
			portName = portName.substring(index);
		}
		String configFile = "/WEB-INF/config/ups/" + portName
				+ "_conf.properties";
		String configFilePath = ContextUtil.getServletContext()
				.getRealPath(configFile);
		File file = new File(configFilePath);
		Properties properties = new Properties();
		if (file.exists()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				// A load error is printed and leaves the properties empty or only partly loaded.
				// The stream is closed in finally either way.
				properties.load(in);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {

				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				BuyInfo buyInfo = new BuyInfo();
				BatteryNumber batteryNumber = new BatteryNumber();
				Bypass bypass = new Bypass();
				HighEfficiencyVoltage highEfficiencyVoltage = new HighEfficiencyVoltage();
				FreeRunFrequency freeRunFrequency = new FreeRunFrequency();

				Object[] objects = new Object[] { buyInfo, batteryNumber,
						bypass, highEfficiencyVoltage, freeRunFrequency };
				// Any failure here is printed, and the returned Properties may then be empty.
				PropertiesUtils.updateProperties(objects, properties, file);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return properties;
	}

	/**
	 * Called on each failed exchange. Count 1 only logs. Count 2 raises event 6001 once and closes
	 * the device. Counts of 3 and more close again without a new event.
	 */
	protected void logingCommunicateException() {
		reconnectTimes++;
		if (reconnectTimes >= 2) {
			if (reconnectTimes == 2) {
				EventsHandler.handleEvent(this.getDeviceName(), "6001", false);
			}
			close();
			logger.error("连续2次通讯失败，通讯端口关闭");
		}
		logger.error("通讯失败，开始第" + reconnectTimes + "次尝试通讯............");
	}

	public abstract String offSwitchCtrl() throws CommunicateException;

	/**
	 * Arms up to three timers, each on its own java.util.Timer: a delayed system shutdown, a
	 * repeating countdown alert, and a delayed remote shutdown message. Each task checks that
	 * workInfo still reports "Battery mode" when it runs, so a return to mains before a timer
	 * fires skips that action.
	 */
	public void shutdownOnBatteryMode() {
		final Shutdown shutdown = ContextUtil.getShutdown();

		if (shutdown.isWithinShutdown()) {
			try {
				// Minutes and seconds are combined into milliseconds, for example 2 min 30 s gives
				// 2*60000 + 30*1000 = 150000.
				long delay = shutdown.getWithinShutdownTime() * 1000 * 60
						+ shutdown.getWithinShutdownSeconds() * 1000;
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						if (workInfo.getWorkMode().equals("Battery mode")) {
						
							// The UPS off command is tried first. If it throws, the error is
							// logged and the system shutdown below still runs.
							if (shutdown.isShutdownUps()) {
								try {
									offSwitchCtrl();
									logger.debug("执行UPS关机");
								} catch (CommunicateException e) {
									logger.error(e);
								}
							}
							SystemShutdown.shutdown();
						}

					}
				}, delay);
				logger.info("延迟" + (delay / 1000) + "秒关机，开始计时");
			} catch (Exception e) {
				logger.error(e);
			}

			try {
				final Timer timer = new Timer();
				// Alerts start getBeforeAlertTime seconds before the shutdown timer fires and
				// repeat every getAlertIntervalTime seconds. For example, 2 min 30 s with alert 60
				// and interval 10 gives a first alert at 90 s, then at 100 s, 110 s and so on.
				// Timer.schedule rejects a negative delay or a non-positive period with
				// IllegalArgumentException, which the catch below logs.
				long delay = (shutdown.getWithinShutdownTime() * 60 + shutdown
						.getWithinShutdownSeconds() - shutdown
						.getBeforeAlertTime()) * 1000;
				long period = shutdown.getAlertIntervalTime() * 1000;
				timer.schedule(new TimerTask() {
					// Seconds left before shutdown. It is shown in each alert and lowered by the
					// interval after every run, so with the example above it reads 60, 50 … 10, 0.
					private int leftSeconds;
					{
						leftSeconds = shutdown.getBeforeAlertTime();
					}

					@Override
					public void run() {
						if (workInfo.getWorkMode().equals("Battery mode")) {
							GlobalConfig globalConfig = new GlobalConfig();
							ContextUtil.wrapProperties(globalConfig);
							String title = null;
							String msg = null;
							if (globalConfig.getLanguage().equals("zh_CN")) {
								title = "系统关机信息";
								if (shutdown.isShutdownMode()) {
									msg = "系统将在" + leftSeconds + "秒后关闭";
								} else {
									msg = "系统将在" + leftSeconds + "秒后休眠";
								}

							} else {
								title = "System Shutdown Infomation";
								if (shutdown.isShutdownMode()) {
									msg = "System shutdown after " + leftSeconds
											+ " seconds";
								} else {
									msg = "System sleep after " + leftSeconds
											+ " seconds";
								}
							}
							// Once the count drops to zero or below no message is shown, but the
							// task keeps running while the device stays on battery.
							if (leftSeconds > 0) {
								SystemTrayUDPClient.getInstance()
										.displayMessage(title, msg);
							}
						} else {
							// Only this alert timer is cancelled. The other two tasks check the
							// mode themselves.
							timer.cancel();
						}
						leftSeconds -= shutdown.getAlertIntervalTime();
					}
				}, delay, period);
			} catch (Exception e) {
				logger.error(e);
			}
		}

		RemoteShutdown remoteShutdown = new RemoteShutdown();
		ContextUtil.wrapProperties(remoteShutdown);
		// This is armed from the RemoteShutdown properties, independent of the local shutdown
		// settings above.
		if (remoteShutdown.isBatteryMode()) {
			long delay = remoteShutdown.getBatteryModeTime() * 1000 * 60
					+ remoteShutdown.getBatteryModeSeconds() * 1000;
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (workInfo.getWorkMode().equals("Battery mode")) {
						RemoteShutdownProcesser processer = new RemoteShutdownProcesser();
						processer.sendRemoteShutdownMsg();
					}
				}
			}, delay);
			logger.info("延迟" + remoteShutdown.getBatteryModeTime() + "分钟远程关机，开始计时");
		}
	}

	/**
	 * Acts immediately rather than on a timer. The UPS is switched off if configured, with a
	 * failure only logged; the system shuts down if configured; and the low-level remote shutdown
	 * message is sent in every case.
	 */
	protected void shutdownOnLowBattery() {
		Shutdown shutdown = ContextUtil.getShutdown();
		if (shutdown.isShutdownUps()) {
			try {
				offSwitchCtrl();
				logger.info("执行UPS关机");
			} catch (CommunicateException e) {
				logger.error(e);
			}

		}
		if (shutdown.isLowBatteryShutdown()) {
			SystemShutdown.shutdown();
		}
		RemoteShutdownProcesser processer = new RemoteShutdownProcesser();
		processer.sendLowLevelRemoteShutdownMsg();
	}

	public void updateConfigProperties(Object obj) throws Exception {
		File file = new File(getConfigFilePath());
		// Writes the bean's values into the shared properties and the device's config file through
		// PropertiesUtils.
		PropertiesUtils.updateProperties(obj, properties, file);
	}

	/**
	 * Sets one key in memory, then rewrites the whole file with all current properties under a
	 * header that carries the current time.
	 */
	public void updateConfigProperty(String key, String value)
			throws IOException {

		properties.setProperty(key, value);
		File file = new File(getConfigFilePath());
		FileOutputStream outputStream = new FileOutputStream(file);
		properties.store(outputStream,
				"last update time" + new Date().toString());
		if (outputStream != null) {
			outputStream.close();
		}
	}
}
