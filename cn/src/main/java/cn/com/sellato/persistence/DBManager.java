/*
 * Opens the embedded Derby database under the web app's WEB-INF/db folder on first use and hands
 * the same connection to every caller. It creates the tables from schema.sql when the WORK_DATA
 * table is missing.
 */
package cn.com.sellato.persistence;

import cn.com.sellato.core.ContextUtil;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Scanner;

import org.apache.log4j.Logger;

/**
 * 嵌入式Derby数据库，全程序共用一个连接（不自动提交，由DAO提交）
 */
public class DBManager {
	private static final Logger logger = Logger.getLogger(DBManager.class);
	private static final String DB_PATH = "/WEB-INF/db";
	/**
	 * Shared by all callers. The lock in getConnection covers only opening the connection, not its
	 * use.
	 */
	private static Connection conn;

	public static synchronized Connection getConnection() {
		try {
			// Opens again when there is no connection yet or the old one has been closed.
			if (conn == null || conn.isClosed()) {
				String dbHome = ContextUtil.getServletContext().getRealPath(DB_PATH);
				new File(dbHome).mkdirs();
				// Must be set before the first connection so Derby writes its log into the
				// database folder.
				System.setProperty("derby.stream.error.file", dbHome + "/derby.log");
				conn = DriverManager.getConnection("jdbc:derby:" + dbHome + "/viewpower;create=true");
				// Changes stay pending until someone commits on this shared connection.
				conn.setAutoCommit(false);
				createTables(conn);
			}
		} catch (SQLException e) {
			// Logs and falls through, returning the earlier value, which may be null or closed.
			logger.error("打开数据库失败", e);
		}
		return conn;
	}

	// 表不存在时按schema.sql建表
	private static void createTables(Connection conn) throws SQLException {
		// WORK_DATA marks that the schema exists. Derby stores unquoted names in upper case, so
		// the name is given in upper case.
		ResultSet rs = conn.getMetaData().getTables(null, null, "WORK_DATA", null);
		boolean exists = rs.next();
		rs.close();
		if (exists) {
			return;
		}
		InputStream in = DBManager.class.getResourceAsStream("/schema.sql");
		// The \A delimiter makes next() return the whole file at once.
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String schema = scanner.next();
		scanner.close();
		Statement st = conn.createStatement();
		// Splits on every ';', so no statement in schema.sql may contain one inside a literal.
		// Blank pieces, such as the one after the last ';', are skipped.
		for (String sql : schema.split(";")) {
			if (sql.trim().length() > 0) {
				st.executeUpdate(sql);
			}
		}
		st.close();
		conn.commit();
	}
}
