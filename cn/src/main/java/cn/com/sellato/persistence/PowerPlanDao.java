/*
 * Saves, lists and deletes power on/off schedules in the POWER_PLAN table, mapping each row to a
 * PowerPlan bean. addPowerPlan writes every schedule field and then stores the database-generated
 * PLAN_ID back into the same object. All three methods commit or read through the connection from
 * DBManager and close only their statements and result sets.
 */
package cn.com.sellato.persistence;

import cn.com.sellato.bean.PowerPlan;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class PowerPlanDao extends BaseDao
{
	private static final String INSERT_SQL="INSERT INTO POWER_PLAN(CYCLE,ON_DATE,OFF_DATE,ON_WEEK,OFF_WEEK,ON_MONTH,OFF_MONTH,ON_TIME,OFF_TIME,PORTS) VALUES(?,?,?,?,?,?,?,?,?,?)";
	private static final String SELECT="SELECT * FROM POWER_PLAN";
	private static final String REMOVE="DELETE FROM POWER_PLAN WHERE PLAN_ID=?";
	
	/**
	 * The argument itself is updated with its new id and returned, or null is returned when SQL
	 * fails, so a null result means the plan was not saved.
	 */
	public PowerPlan addPowerPlan(PowerPlan info)
	{
		Connection conn=DBManager.getConnection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		
		try
		{
			ps=conn.prepareStatement(INSERT_SQL,Statement.RETURN_GENERATED_KEYS);
			ps.setString(1, info.getCycle());
			// A null onDate, offDate, onTime or offTime throws NullPointerException before the
			// insert, and it is not caught here.
			ps.setDate(2, new Date(info.getOnDate().getTime()));
			ps.setDate(3, new Date(info.getOffDate().getTime()));
			ps.setInt(4, info.getOnWeek());
			ps.setInt(5, info.getOffWeek());
			ps.setInt(6, info.getOnMonth());
			ps.setInt(7, info.getOffMonth());
			ps.setTimestamp(8, new Timestamp(info.getOnTime().getTime()));
			ps.setTimestamp(9, new Timestamp(info.getOffTime().getTime()));
			ps.setString(10, info.getPorts());
			ps.executeUpdate();
			
			// The generated key can only be read because the statement was prepared with
			// RETURN_GENERATED_KEYS.
			rs=ps.getGeneratedKeys();
			
			if(rs.next())
			{
				info.setPlanId(rs.getInt(1));
			}
			
			// The commit follows the key read, so a failure reading the key leaves the insert
			// uncommitted and the method returns null.
			conn.commit();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			info=null;
		}
		finally
		{
			close(rs,ps);
		}
		
		return info;
	}
	
	public List<PowerPlan> getPowerPlans()
	{
		Connection conn=DBManager.getConnection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		List<PowerPlan> plans=new ArrayList<>();
		
		try
		{
			ps=conn.prepareStatement(SELECT);
			rs=ps.executeQuery();
			
			while(rs.next())
			{
				PowerPlan plan=new PowerPlan();
				plan.setCycle(rs.getString("CYCLE"));
				plan.setOffDate(rs.getDate("OFF_DATE"));
				// Null integer columns read as 0 through getInt, so an unset week or month comes
				// back as 0.
				plan.setOffMonth(rs.getInt("OFF_MONTH"));
				plan.setOffTime(rs.getTimestamp("OFF_TIME"));
				plan.setOffWeek(rs.getInt("OFF_WEEK"));
				plan.setOnDate(rs.getDate("ON_DATE"));
				plan.setOnMonth(rs.getInt("ON_MONTH"));
				plan.setOnTime(rs.getTimestamp("ON_TIME"));
				plan.setOnWeek(rs.getInt("ON_WEEK"));
				plan.setPorts(rs.getString("PORTS"));
				plan.setPlanId(rs.getInt("PLAN_ID"));
				
				plans.add(plan);
			}
			
			
		}
		catch(SQLException e)
		{
			// On error, plans mapped so far are returned without any sign of failure.
			e.printStackTrace();
		}
		finally
		{
			close(rs,ps);
		}
		
		return plans;
	}
	
	public void removePowerPlan(int planId)
	{
		Connection conn=DBManager.getConnection();
		PreparedStatement ps=null;
		
		try
		{
			ps=conn.prepareStatement(REMOVE);
			ps.setInt(1, planId);
			ps.executeUpdate();
			// Removing an unknown id changes no rows and is not reported.
			conn.commit();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			close(ps);
		}
	}
}
