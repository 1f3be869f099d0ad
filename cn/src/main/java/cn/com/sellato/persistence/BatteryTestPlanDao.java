/*
 * Stores, lists and deletes battery test plan rows through JDBC on the connection from DBManager.
 * Each method closes its statements in finally through BaseDao.close and commits after writes; the
 * connection itself is not closed here. SQL errors are printed and become a null result for add, a
 * partial or empty list for the listing, and are swallowed by remove.
 */
package cn.com.sellato.persistence;

import cn.com.sellato.bean.TestPlan;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class BatteryTestPlanDao extends BaseDao {

	private static final String INSERT_SQL = "INSERT INTO BATTERY_TEST_PLAN(CYCLE,PLAN_DATE,PLAN_WEEK,PLAN_MONTH,PLAN_TIME,OPERATION,DELAY_MINUTE,PORTS) VALUES(?,?,?,?,?,?,?,?)";

	private static final String SELECT = "SELECT * FROM BATTERY_TEST_PLAN";

	private static final String REMOVE = "DELETE FROM BATTERY_TEST_PLAN WHERE PLAN_ID=?";

	/**
	 * Inserts the plan and copies the database-generated key into its planId, returning that same
	 * object, or null when SQL fails. getPlanDate and getPlanTime must be non-null because getTime
	 * is called on both. If no key comes back, planId is left unchanged.
	 */
	public TestPlan addBatteryTestPlan(TestPlan testPlan) {
		Connection conn = DBManager.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(INSERT_SQL,PreparedStatement.RETURN_GENERATED_KEYS);
			ps.setString(1, testPlan.getCycle());
			ps.setDate(2, new Date(testPlan.getPlanDate().getTime()));
			ps.setInt(3, testPlan.getPlanWeek());
			ps.setInt(4, testPlan.getPlanMonth());
			ps.setTimestamp(5, new Timestamp(testPlan.getPlanTime().getTime()));
			ps.setString(6, testPlan.getOperation());
			ps.setFloat(7, testPlan.getDelayMinute());
			ps.setString(8, testPlan.getPorts());
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			if(rs.next()){
				testPlan.setPlanId(rs.getInt(1));
			}
			// Commit runs on the shared connection only after the insert and key read succeed; on
			// an exception it is skipped and nothing is rolled back here.
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			testPlan = null;
		}finally{
			close(rs, ps);
		}
		return testPlan;
	}

	/**
	 * Maps every row of the table into a new TestPlan; the list is empty, never null, when the
	 * table is empty or the query fails before any row.
	 */
	public List<TestPlan> getBatteryTestPlans() {
		Connection conn = DBManager.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<TestPlan> rv = new ArrayList<TestPlan>();
		try {
			ps = conn.prepareStatement(SELECT);
			rs = ps.executeQuery();
			while(rs.next()){
				TestPlan testPlan = new TestPlan();
				testPlan.setCycle(rs.getString("CYCLE"));
				testPlan.setDelayMinute(rs.getFloat("DELAY_MINUTE"));
				testPlan.setOperation(rs.getString("OPERATION"));
				testPlan.setPlanDate(rs.getDate("PLAN_DATE"));
				testPlan.setPlanId(rs.getInt("PLAN_ID"));
				testPlan.setPlanMonth(rs.getInt("PLAN_MONTH"));
				testPlan.setPlanTime(rs.getTimestamp("PLAN_TIME"));
				testPlan.setPlanWeek(rs.getInt("PLAN_WEEK"));
				testPlan.setPorts(rs.getString("PORTS"));
				testPlan.setPlanId(rs.getInt("PLAN_ID"));
				rv.add(testPlan);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			close(rs,ps);
		}
		return rv;
	}

	/**
	 * Deletes the plan with the given id; an unknown id deletes nothing and raises no error.
	 */
	public void removeBatteryTestPlan(int planId) {
		Connection conn = DBManager.getConnection();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(REMOVE);
			ps.setInt(1, planId);
			ps.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			close(ps);
		}
	}

}
