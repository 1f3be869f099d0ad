package cn.com.sellato;

import cn.com.sellato.bean.EventInfo;

import console.SystemEnv;

import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.client.AMFConnection;
import flex.messaging.validators.ClassDeserializationValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the web app in Jetty on port 15178 as web.xml joins it, on a copy of src/main/webapp in a
 * temp folder, and the UPS simulator behind a pty; keeps what the app logs.
 */
public class TestApp {
	/**
	 * The app is reached on loopback at the server port the app itself uses.
	 */
	public static final String URL = "http://127.0.0.1:" + SystemEnv.SERVER_PORT;
	public static final String NATIVE = System.getProperty("native.dir");
	public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	public static File dir;
	public static File webapp;
	private static final Map<String, Long> dumped = new HashMap<String, Long>();
	private static List<Process> processes = new ArrayList<Process>();

	static {
		try {
			// Every JVM gets a new temp folder, and all files of a run go there.
			dir = Files.createTempDirectory("viewpower").toFile();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// no serial port but the simulator's is probed; USB devices are the links in dir/usb
		System.setProperty("gnu.io.rxtx.SerialPorts", new File(dir, "ttyUSB0").getPath());
		System.setProperty("usb.device.dir", new File(dir, "usb").getPath());
		new File(dir, "usb").mkdir();
		// Existing .dumpstream sizes are kept so printed looks only at what this run added.
		for (File file : dumpstreams()) {
			dumped.put(file.getName(), file.length());
		}
		// Messages from every logger are kept in log, which shutdowns and logged search.
		Logger.getRootLogger().addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				log.add(event.getLoggerName() + ": " + event.getRenderedMessage());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		// Simulator processes are ended when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				for (Process p : processes) {
					p.destroy();
				}
			}
		});
	}

	/** Starts the app; settings are "Key=value" lines put into its settings file first. */
	public static void start(String... settings) throws Exception {
		// Files.copy throws when the target exists, so start works only once per JVM.
		webapp = new File(dir, "webapp");
		Path from = Paths.get("src/main/webapp");
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path to = webapp.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to);
				}
			}
		}
		File file = new File(webapp, "WEB-INF/config/system.properties");
		Properties properties = load(file);
		for (String setting : settings) {
			// Split at the first "=", so "a=b=c" sets a to "b=c". A setting without "=" throws.
			String[] kv = setting.split("=", 2);
			properties.setProperty(kv[0], kv[1]);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		}
		SystemEnv.localHostAddr = "127.0.0.1";
		Server server = new Server(SystemEnv.SERVER_PORT);
		WebAppContext context = new WebAppContext(webapp.getPath(), "/");
		// Parent classes first, so the tests and the app share CommConnector and its static state.
		context.setParentLoaderPriority(true);
		server.setHandler(context);
		server.start();
	}

	public static Properties load(File file) throws Exception {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		return properties;
	}

	public static AMFConnection amf() throws Exception {
		AMFConnection connection = new AMFConnection();
		ClassDeserializationValidator validator = new ClassDeserializationValidator();
		// Only bean-package classes are deserialized from replies.
		validator.addAllowClassPattern("cn\\.com\\.sellato\\.bean\\..*");
		SerializationContext context = SerializationContext.getSerializationContext();
		context.setDeserializationValidator(validator);
		connection.connect(URL + "/messagebroker/amf", context);
		return connection;
	}

	/** Calls a remoting destination's method, e.g. call("globalService.getGlobalConfig"). */
	public static Object call(String method, Object... args) throws Exception {
		// A new connection for every call.
		AMFConnection connection = amf();
		try {
			return connection.call(method, args);
		} finally {
			connection.close();
		}
	}

	/** The UPS simulator for a protocol behind a pty at link, its state in state. */
	public static void ups(String protocol, File state, File link) throws Exception {
		// socat makes a pty linked at link and runs the simulator on it. Waits up to 10 seconds
		// for the link.
		exec("socat", "pty,raw,echo=0,link=" + link, "EXEC:" + NATIVE + "/ups-sim " + protocol + " " + state);
		waitFor(() -> link.exists(), 10);
	}

	/** Starts the simulator for a protocol on ttyUSB0 and the app; waits until the app watches the UPS in line mode. */
	public static void startWithUps(String protocol, File state, String... settings) throws Exception {
		// The pty must exist before the app starts, because the app probes only that port.
		ups(protocol, state, new File(dir, "ttyUSB0"));
		start(settings);
		waitFor(() -> CommConnector.getInstance().getCommProcesser("ttyUSB0") != null, 20);
		waitFor(() -> "Line mode".equals(CommConnector.getInstance().getCommProcesser("ttyUSB0").getWorkInfo().getWorkMode()), 10);
	}

	/**
	 * Battery mode, battery low, then line mode again on the UPS at ttyUSB0: the system is shut down once for each
	 * of the first two, the UPS gets offCommand, and 1001, 4001, 1002 are recorded once each.
	 */
	public static void batteryModeLowAndBack(File state, String offCommand) throws Exception {
		// shutdowns counts log lines, so the base count is taken before the mode changes.
		long before = shutdowns();
		set(state, "mode", "B");
		waitFor(() -> shutdowns() == before + 1, 10);
		// The UPS must receive offCommand within 3 seconds of the first shutdown.
		waitFor(() -> offCommand.equals(load(state).getProperty("last")), 3);
		set(state, "batlow", "1");
		waitFor(() -> shutdowns() == before + 2, 6);
		set(state, "batlow", "0");
		set(state, "mode", "L");
		waitFor(() -> count("ttyUSB0", "1002") == 1, 6);
		// Gives duplicate records time to appear before each count is checked.
		Thread.sleep(4000);
		for (String code : new String[] { "1001", "4001", "1002" }) {
			if (count("ttyUSB0", code) != 1) {
				throw new AssertionError(code + " recorded " + count("ttyUSB0", code) + " times");
			}
		}
		if (shutdowns() != before + 2) {
			throw new AssertionError("shut down " + (shutdowns() - before) + " times");
		}
		// Cancels the switch-off sent in battery mode.
		call("controlService.cancelSwitchCtrl", "ttyUSB0");
	}

	public static Process exec(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(new File(dir, new File(command[0]).getName() + processes.size() + ".out")).start();
		processes.add(p);
		return p;
	}

	public static String http(String method, String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(URL + path).openConnection();
		conn.setRequestMethod(method);
		String type = String.valueOf(conn.getContentType());
		// Everything after "charset=" is taken as the charset. Without a content type, valueOf
		// gives "null" and UTF-8 is used.
		String charset = type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8) : "UTF-8";
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), charset);
		}
	}

	/** Sets a key of the simulator's state file (written whole, then renamed in place). */
	public static void set(File state, String key, String value) throws Exception {
		Properties properties = load(state);
		properties.setProperty(key, value);
		// Written to state.new and renamed, so the simulator never reads a half-written file.
		File file = new File(state + ".new");
		try (FileOutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		}
		file.renameTo(state);
	}

	/** How many times the event was recorded for the port today. */
	public static long count(String port, String code) throws Exception {
		// The same instant is passed as start and end.
		List<?> events = (List<?>) call("historyService.queryPortEvents", new Date(), new Date(), port);
		return events.stream().filter(event -> ((EventInfo) event).getEventId().equals(code)).count();
	}

	/** How many times the app shut the system down. */
	public static long shutdowns() {
		// Streaming does not lock a synchronized list, so the lock is taken by hand.
		synchronized (log) {
			return log.stream().filter(line -> line.contains("执行系统关机")).count();
		}
	}

	public static boolean logged(String text) {
		synchronized (log) {
			for (String line : log) {
				if (line.contains(text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether native code printed text on this JVM's stdout (fd 1): Surefire adds such lines to .dumpstream files. */
	public static boolean printed(String text) throws Exception {
		for (File file : dumpstreams()) {
			byte[] bytes = Files.readAllBytes(file.toPath());
			// Only bytes added since startup are searched. Files new since startup are searched
			// whole.
			int from = dumped.getOrDefault(file.getName(), 0L).intValue();
			if (new String(bytes, from, bytes.length - from, "UTF-8").contains(text)) {
				return true;
			}
		}
		return false;
	}

	private static File[] dumpstreams() {
		// A missing folder gives an empty array.
		File[] files = new File("target/surefire-reports").listFiles((d, name) -> name.endsWith(".dumpstream"));
		return files == null ? new File[0] : files;
	}

	public static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
		// Polled every 200 ms. The condition is checked at least once, even when seconds is 0.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not within " + seconds + " s");
			}
			Thread.sleep(200);
		}
	}
}
