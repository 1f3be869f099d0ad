/*
 * Stores and reads port event records in the EVENTS_RECORD table through connections from
 * DBManager, using the close helpers inherited from BaseDao for statements and result sets. Each
 * write commits on the shared connection itself. The port list from getEventPorts starts with
 * "All", which the two query methods treat as the no-filter choice. A specific port also brings
 * back rows tagged 'host'. limitRecord trims the table by record id rather than by count or date.
 */
package cn.com.sellato.persistence;

import cn.com.sellato.bean.EventInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventDao extends BaseDao
{
	/**
	 * OCCUR_TIME is never supplied by callers; addEventRecord stamps it with the current time.
	 */
	private static final String INSERT_SQL="INSERT INTO EVENTS_RECORD(EVENT_ID,PORT_NAME,OCCUR_TIME) VALUES(?,?,?)";
	private static final String QUERY_PORTS="SELECT DISTINCT PORT_NAME FROM EVENTS_RECORD ORDER BY PORT_NAME";
	/**
	 * Host-level rows match every port filter, so they show alongside any chosen port.
	 */
	private static final String QUERY="SELECT * FROM EVENTS_RECORD WHERE OCCUR_TIME BETWEEN ? AND ? AND (PORT_NAME=? OR PORT_NAME='host') ORDER BY OCCUR_TIME DESC";
	private static final String QUERY_ALL="SELECT * FROM EVENTS_RECORD WHERE OCCUR_TIME BETWEEN ? AND ? ORDER BY OCCUR_TIME DESC";
	private static final String QUERY_STATIC="SELECT * FROM EVENTS_RECORD WHERE PORT_NAME=? OR PORT_NAME='host'";
	private static final String QUERY_STATIC_ALL="SELECT * FROM EVENTS_RECORD";
	private static final String REMOVE="DELETE FROM EVENTS_RECORD WHERE RECORD_ID=?";
	private static final String MAX_EVENT="SELECT MAX(RECORD_ID) FROM EVENTS_RECORD";
	private static final String LIMIT_EVENT="DELETE FROM EVENTS_RECORD WHERE RECORD_ID<?";
	
	public void addEventRecord(String eventId,String portName)
	{
		Connection conn=DBManager.getConnection();
		PreparedStatement ps=null;
		
		try
		{
			ps=conn.prepareStatement(INSERT_SQL);
			ps.setString(1, eventId);
			ps.setString(2, portName);
			// The timestamp is taken from the application clock at insert time, not from the
			// database.
			ps.setTimestamp(3,new Timestamp(System.currentTimeMillis()));
			ps.executeUpdate();
			conn.commit();
		}
		catch(SQLException e)
		{
			// A failed insert or commit is only printed, so callers cannot tell the record was
			// lost.
			e.printStackTrace();
		}
		finally
		{
			close(ps);
		}
	}
	
	public void removeEventRecord(int recordId)
	{
		Connection conn=DBManager.getConnection();
		PreparedStatement ps=null;
		
		try
		{
			ps=conn.prepareStatement(REMOVE);
			ps.setInt(1, recordId);
			ps.executeUpdate();
			// Deleting an id that no longer exists changes no rows and is not reported.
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
	
	public List<String> getEventPorts()
	{
		Connection conn=DBManager.getConnection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		List<String> ports=new ArrayList<>();
		// "All" is added first, so even a failed or empty query returns a one-element list.
		ports.add("All");
		
		
		try
		{
			ps=conn.prepareStatement(QUERY_PORTS);
			rs=ps.executeQuery();
			
			while(rs.next())
			{
				String portName=rs.getString(1);
				
				// 'host' rows are hidden from the choices because every specific-port query
				// already includes them.
				if(!portName.equals("host"))
				{
					ports.add(portName);
				}
			}
			
			return ports;
		}
		catch(SQLException e)
		{
			e.printStackTrace();										
		}
		finally
		{
			close(rs,ps);
		}
		
		return ports;
	}
	
	public List<EventInfo> getEvents(Date startDate,Date endDate,String port)
	{
		Connection conn=DBManager.getConnection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		List<EventInfo> events=new ArrayList<>();
		
		try
		{
			// A null port throws NullPointerException here, since only SQLException is caught.
			if(port.equals("All"))
			{
				ps=conn.prepareStatement(QUERY_ALL);
				// Bounds are bound as java.sql.Date values built from the given instants.
				ps.setDate(1, new java.sql.Date(startDate.getTime()));
				ps.setDate(2, new java.sql.Date(endDate.getTime()));
			}
			else
			{
				ps=conn.prepareStatement(QUERY);
				ps.setDate(1, new java.sql.Date(startDate.getTime()));
				ps.setDate(2, new java.sql.Date(endDate.getTime()));
				ps.setString(3, port);
			}
			
			rs=ps.executeQuery();
			
			while(rs.next())
			{
				EventInfo event=new EventInfo();
				// The port name is not copied into EventInfo, so callers cannot tell host rows
				// from port rows.
				event.setRecordId(rs.getInt("RECORD_ID"));
				event.setEventId(rs.getString("EVENT_ID"));
				event.setOccurTime(rs.getTimestamp("OCCUR_TIME"));
				
				events.add(event);
			}
		}
		catch(SQLException e)
		{
			// On error, the events read so far are still returned, so a partial list looks like a
			// full one.
			e.printStackTrace();
		}
		finally
		{
			close(rs,ps);
		}
		
		return events;
	}
	
	public List<EventInfo> getEventStatics(String port)
	{
		Connection conn=DBManager.getConnection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		List<EventInfo> events=new ArrayList<>();
		
		try
		{
			// Same "All" convention as getEvents, but with no time range, so every matching row is
			// loaded.
			if(port.equals("All"))
			{
				ps=conn.prepareStatement(QUERY_STATIC_ALL);
			}
			else
			{
				ps=conn.prepareStatement(QUERY_STATIC);
				ps.setString(1, port);
			}
			
			rs=ps.executeQuery();
			
			while(rs.next())
			{
				EventInfo event=new EventInfo();
				event.setRecordId(rs.getInt("RECORD_ID"));
				event.setEventId(rs.getString("EVENT_ID"));
				event.setOccurTime(rs.getTimestamp("OCCUR_TIME"));
				
				events.add(event);
			}
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			close(rs,ps);
		}
		
		return events;
	}
	
	// Deletes records whose id lies more than limitNum below the newest record id
	public void limitRecord(int limitNum)
	{
		Connection conn=DBManager.getConnection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		
		try
		{
			ps=conn.prepareStatement(MAX_EVENT);
			rs=ps.executeQuery();
			
			if(rs.next())
			{
				// On an empty table MAX gives SQL NULL, which getInt reads as 0, so minEventId is
				// negative and nothing is deleted.
				int maxEventId=rs.getInt(1);
				// Example: newest id 1500 with limitNum 1000 gives 500, so ids below 500 are
				// deleted and 500 through 1500 stay.
				int minEventId=maxEventId-limitNum;
				
				if(minEventId>0)
				{
					// The MAX statement and its result set are closed here, before ps is
					// reassigned, because the finally block only sees the last statement.
					close(rs,ps);
					ps=conn.prepareStatement(LIMIT_EVENT);
					ps.setInt(1, minEventId);
					ps.executeUpdate();
					conn.commit();
				}
			}
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			close(rs,ps);
		}	
	}
}
