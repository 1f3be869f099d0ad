/*
 * Close helpers for JDBC objects. They accept null and ignore any SQLException raised while
 * closing.
 */
package cn.com.sellato.persistence;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class BaseDao {

	protected void close(ResultSet rs, Statement ps) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
			}
		}
		// The result set is closed before its statement.
		close(ps);
	}

	protected void close(Statement ps) {
		if (ps != null) {
			try {
				ps.close();
			} catch (SQLException e) {
			}
		}
	}
}
