/*
 * Stores and reads UPS-style work records in a WORK_DATA table, with each row tagged by the port
 * it came from. Writers insert one reading, delete by id, or trim old rows by id range; readers
 * list distinct ports, fetch raw rows for a date range, or build fixed-step timelines for a year,
 * month, day or hour. The timeline readers walk ascending rows with a Calendar cursor and insert
 * placeholder WorkInfo objects, carrying only a time, wherever a step has no reading. All of them
 * share getWorkInDB to map a row to a WorkInfo, and all of them print and swallow SQLExceptions.
 */
package cn.com.sellato.persistence;

import cn.com.sellato.bean.WorkInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Every method takes its connection from DBManager, commits writes itself, and closes only
 * statements and result sets through the inherited close helpers, never the connection.
 */
public class WorkDataDao extends BaseDao {

    /**
     * The thirteen placeholders follow the column order here, and addWorkData binds them by that
     * position.
     */
    private static final String INSERT_SQL = "INSERT INTO WORK_DATA(WORK_MODE,INPUT_VOLTAGE,INPUT_FREQUENCY," +
            "OUTPUT_VOLTAGE,OUTPUT_FREQUENCY,OUTPUT_CURRENT,OUTPUT_LOAD_PERCENT,BATTERY_VOLTAGE,BATTERY_CAPACITY," +
            "TEMPERATURE,IO_PHASE,RECORD_TIME,PORT_NAME) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * BETWEEN includes both ends, and rows come back newest first, unlike the timeline queries.
     */
    private static final String SELECT = "SELECT * FROM WORK_DATA WHERE RECORD_TIME BETWEEN ? AND ? AND PORT_NAME=? ORDER BY RECORD_TIME DESC";
    private static final String REMOVE = "DELETE FROM WORK_DATA WHERE WORK_ID=?";
    private static final String QUERY_PORTS = "SELECT DISTINCT PORT_NAME FROM WORK_DATA";
    /**
     * The four timeline queries below sort ascending because their readers move a cursor forward
     * only, so a row older than the cursor is dropped.
     */
    private static final String QUERY_YEAR = "SELECT * FROM WORK_DATA WHERE YEAR(RECORD_TIME)=? AND PORT_NAME=? ORDER BY RECORD_TIME ASC";
    private static final String QUERY_MONTH = "SELECT * FROM WORK_DATA WHERE YEAR(RECORD_TIME)=? AND MONTH(RECORD_TIME)=? AND PORT_NAME=? ORDER BY RECORD_TIME ASC";
    private static final String QUERY_DAY = "SELECT * FROM WORK_DATA WHERE YEAR(RECORD_TIME)=? AND MONTH(RECORD_TIME)=? AND DAY(RECORD_TIME)=? AND PORT_NAME=? ORDER BY RECORD_TIME ASC";
    private static final String QUERY_HOUR = "SELECT * FROM WORK_DATA WHERE YEAR(RECORD_TIME)=? AND MONTH(RECORD_TIME)=? AND DAY(RECORD_TIME)=? AND HOUR(RECORD_TIME)=? AND PORT_NAME=? ORDER BY RECORD_TIME ASC";

    /**
     * On an empty table MAX yields SQL NULL, which getInt reads as 0.
     */
    private static final String MAX_WORK = "SELECT MAX(WORK_ID) FROM WORK_DATA";
    private static final String LIMIT_WORK = "DELETE FROM WORK_DATA WHERE WORK_ID<?";

    public void addWorkData(WorkInfo work, String portName) {
        Connection conn = DBManager.getConnection();
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(INSERT_SQL);
            ps.setString(1, work.getWorkMode());
            ps.setString(2, work.getInputVoltage());
            ps.setString(3, work.getInputFrequency());
            ps.setString(4, work.getOutputVoltage());
            ps.setString(5, work.getOutputFrequency());
            ps.setString(6, work.getOutputCurrent());
            ps.setString(7, work.getOutputLoadPercent());
            ps.setString(8, work.getBatteryVoltage());
            // The capacity is stored as text, and getWorkInDB parses it back to an int.
            ps.setString(9, String.valueOf(work.getBatteryCapacity()));
            ps.setString(10, work.getTemperature());
            ps.setString(11, work.getIoPhase());
            // getCurrentTime must not be null, or building the Timestamp fails with a
            // NullPointerException outside the SQLException handler.
            ps.setTimestamp(12, new Timestamp(work.getCurrentTime().getTime()));
            ps.setString(13, portName);
            ps.executeUpdate();
            conn.commit();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(ps);
        }
    }

    public void removeWork(int workId) {
        Connection conn = DBManager.getConnection();
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(REMOVE);
            ps.setInt(1, workId);
            ps.executeUpdate();
            conn.commit();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(ps);
        }
    }

    /**
     * Returns every row for the port between the two dates, inclusive. If a SQLException occurs
     * partway through, the rows read so far are returned.
     */
    public List<WorkInfo> getWorkDatas(Date startDate, Date endDate, String portName) {
        Connection conn = DBManager.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<WorkInfo> works = new ArrayList<WorkInfo>();
        try {
            ps = conn.prepareStatement(SELECT);
            // The values are bound as java.sql.Date rather than Timestamp, so the driver sees date
            // values and not the full instants.
            ps.setDate(1, new java.sql.Date(startDate.getTime()));
            ps.setDate(2, new java.sql.Date(endDate.getTime()));
            ps.setString(3, portName);
            rs = ps.executeQuery();
            while (rs.next()) {
                WorkInfo work = new WorkInfo();
                work = getWorkInDB(work, rs);
                works.add(work);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(rs, ps);
        }
        return works;
    }

    /**
     * Returns an empty list when the table has no rows or the query fails.
     */
    public List<String> getLogPorts() {
        Connection conn = DBManager.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> ports = new ArrayList<String>();
        try {
            ps = conn.prepareStatement(QUERY_PORTS);
            rs = ps.executeQuery();
            while (rs.next()) {
                ports.add(rs.getString(1));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(rs, ps);
        }
        return ports;
    }

    /**
     * Builds a year timeline in 3-day steps. A real row fills the step it falls in, and each empty
     * step gets a placeholder WorkInfo that has only its time set.
     */
    public List<WorkInfo> getWorkDatasByYear(int year, String portName) {
        Connection conn = DBManager.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Calendar ca = Calendar.getInstance();
        // Calendar months are 0-based, so 0 is January, and the cursor starts at midnight on
        // January 1.
        ca.set(year, 0, 1, 0, 0, 0);
        List<WorkInfo> works = new ArrayList<WorkInfo>();
        try {
            ps = conn.prepareStatement(QUERY_YEAR);
            ps.setInt(1, year);
            ps.setString(2, portName);
            rs = ps.executeQuery();
            while (rs.next()) {
                Date recordTime = rs.getTimestamp("RECORD_TIME");
                long recordMillis = recordTime.getTime();
                // Once a row is taken, the cursor jumps a whole step, so any later rows inside
                // that same step are skipped here.
                if (recordMillis < ca.getTimeInMillis()) {
                    continue;
                } else {
                    // 259200000 ms is 3 days. For example, with the cursor at Jan 1 and a row at
                    // Jan 8: a placeholder is added for Jan 1 and the cursor moves to Jan 4, then
                    // a placeholder for Jan 4 and the cursor moves to Jan 7. Jan 8 is only one day
                    // past Jan 7, so the row itself is added and the cursor moves to Jan 10.
                    while (recordMillis > ca.getTimeInMillis() + 259200000) {
                        WorkInfo work = new WorkInfo();
                        work.setCurrentTime(ca.getTime());
                        works.add(work);
                        ca.add(Calendar.DAY_OF_YEAR, 3);
                    }
                    WorkInfo work = new WorkInfo();
                    // The real row keeps its own RECORD_TIME and is not snapped to the step
                    // boundary.
                    work = getWorkInDB(work, rs);
                    works.add(work);
                    ca.add(Calendar.DAY_OF_YEAR, 3);
                }
            }
            // Pads the rest of the year with placeholders. With no rows at all, the whole year
            // becomes placeholders.
            while (ca.get(Calendar.YEAR) == year) {
                WorkInfo work = new WorkInfo();
                work.setCurrentTime(ca.getTime());
                works.add(work);
                ca.add(Calendar.DAY_OF_YEAR, 3);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(rs, ps);
        }
        return works;
    }

    /**
     * Same timeline scheme as the year version, using a 1-based month and 6-hour steps.
     */
    public List<WorkInfo> getWorkDatasByMonth(int year, int month, String portName) {
        Connection conn = DBManager.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Calendar ca = Calendar.getInstance();
        // The incoming month is 1-based, so it is shifted down for Calendar while the SQL receives
        // it unchanged.
        ca.set(year, month - 1, 1, 0, 0, 0);
        List<WorkInfo> works = new ArrayList<WorkInfo>();
        try {
            ps = conn.prepareStatement(QUERY_MONTH);
            ps.setInt(1, year);
            ps.setInt(2, month);
            ps.setString(3, portName);
            rs = ps.executeQuery();
            while (rs.next()) {
                Date recordTime = rs.getTimestamp("RECORD_TIME");
                long recordMillis = recordTime.getTime();
                if (recordMillis < ca.getTimeInMillis()) {
                    continue;
                } else {
                    // 21600000 ms is 6 hours, which matches the HOUR_OF_DAY step of 6.
                    while (recordMillis > ca.getTimeInMillis() + 21600000) {
                        WorkInfo work = new WorkInfo();
                        work.setCurrentTime(ca.getTime());
                        works.add(work);
                        ca.add(Calendar.HOUR_OF_DAY, 6);
                    }
                    WorkInfo work = new WorkInfo();
                    work = getWorkInDB(work, rs);
                    works.add(work);
                    ca.add(Calendar.HOUR_OF_DAY, 6);
                }
            }
            // Padding stops once the cursor rolls into the next month, whether that month has 28,
            // 29, 30 or 31 days.
            while (ca.get(Calendar.MONTH) == month - 1) {
                WorkInfo work = new WorkInfo();
                work.setCurrentTime(ca.getTime());
                works.add(work);
                ca.add(Calendar.HOUR_OF_DAY, 6);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(rs, ps);
        }
        return works;
    }

    /**
     * Day timeline in 15-minute steps. The cursor starts at queryDate's own time of day, not at
     * midnight, so rows earlier that day than queryDate are skipped.
     */
    public List<WorkInfo> getWorkDatasByDay(Date queryDate, String portName) {
        Connection conn = DBManager.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Calendar ca = Calendar.getInstance();
        ca.setTime(queryDate);
        List<WorkInfo> works = new ArrayList<WorkInfo>();
        try {
            int year = ca.get(Calendar.YEAR);
            // Converted back to a 1-based month for the SQL MONTH() comparison.
            int month = ca.get(Calendar.MONTH) + 1;
            int day = ca.get(Calendar.DATE);
            ps = conn.prepareStatement(QUERY_DAY);
            ps.setInt(1, year);
            ps.setInt(2, month);
            ps.setInt(3, day);
            ps.setString(4, portName);
            rs = ps.executeQuery();
            while (rs.next()) {
                Date recordTime = rs.getTimestamp("RECORD_TIME");
                long recordMillis = recordTime.getTime();
                if (recordMillis < ca.getTimeInMillis()) {
                    continue;
                } else {
                    // 900000 ms is 15 minutes.
                    while (recordMillis > ca.getTimeInMillis() + 900000) {
                        WorkInfo work = new WorkInfo();
                        work.setCurrentTime(ca.getTime());
                        works.add(work);
                        ca.add(Calendar.MINUTE, 15);
                    }
                    WorkInfo work = new WorkInfo();
                    work = getWorkInDB(work, rs);
                    works.add(work);
                    ca.add(Calendar.MINUTE, 15);
                }
            }
            // Pads up to the end of the queried day, when DATE changes.
            while (ca.get(Calendar.DATE) == day) {
                WorkInfo work = new WorkInfo();
                work.setCurrentTime(ca.getTime());
                works.add(work);
                ca.add(Calendar.MINUTE, 15);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(rs, ps);
        }
        return works;
    }

    /**
     * Hour timeline in 1-minute steps. Only the hour of queryDate is replaced, so its minutes and
     * seconds set where the cursor starts.
     */
    public List<WorkInfo> getWorkDatasByHour(Date queryDate, int hour, String portName) {
        Connection conn = DBManager.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Calendar ca = Calendar.getInstance();
        ca.setTime(queryDate);
        ca.set(Calendar.HOUR_OF_DAY, hour);
        List<WorkInfo> works = new ArrayList<WorkInfo>();
        try {
            int year = ca.get(Calendar.YEAR);
            int month = ca.get(Calendar.MONTH) + 1;
            int day = ca.get(Calendar.DATE);
            ps = conn.prepareStatement(QUERY_HOUR);
            ps.setInt(1, year);
            ps.setInt(2, month);
            ps.setInt(3, day);
            ps.setInt(4, hour);
            ps.setString(5, portName);
            rs = ps.executeQuery();
            while (rs.next()) {
                Date recordTime = rs.getTimestamp("RECORD_TIME");
                long recordMillis = recordTime.getTime();
                if (recordMillis < ca.getTimeInMillis()) {
                    continue;
                } else {
                    // 60000 ms is one minute.
                    while (recordMillis > ca.getTimeInMillis() + 60000) {
                        WorkInfo work = new WorkInfo();
                        work.setCurrentTime(ca.getTime());
                        works.add(work);
                        ca.add(Calendar.MINUTE, 1);
                    }
                    WorkInfo work = new WorkInfo();
                    work = getWorkInDB(work, rs);
                    works.add(work);
                    ca.add(Calendar.MINUTE, 1);
                }
            }
            // Pads until the cursor leaves the requested hour.
            while (ca.get(Calendar.HOUR_OF_DAY) == hour) {
                WorkInfo work = new WorkInfo();
                work.setCurrentTime(ca.getTime());
                works.add(work);
                ca.add(Calendar.MINUTE, 1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(rs, ps);
        }
        return works;
    }

    /**
     * Fills the given WorkInfo from the current row and returns that same object. Integer.parseInt
     * throws NumberFormatException on a null or non-numeric BATTERY_CAPACITY, and that exception
     * is not caught by the callers' SQLException handlers.
     */
    private WorkInfo getWorkInDB(WorkInfo work, ResultSet rs) throws SQLException {
        work.setWorkMode(rs.getString("WORK_MODE"));
        work.setInputVoltage(rs.getString("INPUT_VOLTAGE"));
        work.setInputFrequency(rs.getString("INPUT_FREQUENCY"));
        work.setOutputVoltage(rs.getString("OUTPUT_VOLTAGE"));
        work.setOutputFrequency(rs.getString("OUTPUT_FREQUENCY"));
        work.setOutputCurrent(rs.getString("OUTPUT_CURRENT"));
        work.setOutputLoadPercent(rs.getString("OUTPUT_LOAD_PERCENT"));
        work.setBatteryVoltage(rs.getString("BATTERY_VOLTAGE"));
        work.setBatteryCapacity(Integer.parseInt(rs.getString("BATTERY_CAPACITY")));
        work.setTemperature(rs.getString("TEMPERATURE"));
        work.setIoPhase(rs.getString("IO_PHASE"));
        work.setCurrentTime(rs.getTimestamp("RECORD_TIME"));
        work.setWorkId(rs.getInt("WORK_ID"));

        return work;
    }

    /**
     * Keeps only the newest ids by deleting those more than limitNum below the current maximum.
     * For example, with a maximum of 1000 and limitNum 200, ids below 800 are deleted and 800 to
     * 1000 remain. When the difference is zero or negative, including on an empty table, nothing
     * is deleted.
     */
    public void limitRecord(int limitNum) {
        Connection conn = DBManager.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement(MAX_WORK);
            rs = ps.executeQuery();
            if (rs.next()) {
                int maxWorkId = rs.getInt(1);
                int minWorkId = maxWorkId - limitNum;
                if (minWorkId > 0) {
                    // The first result set and statement are released before ps is reused. Closing
                    // them again in finally has no effect, since JDBC defines close on an already
                    // closed object as a no-op.
                    close(rs, ps);
                    ps = conn.prepareStatement(LIMIT_WORK);
                    ps.setInt(1, minWorkId);
                    ps.executeUpdate();
                    conn.commit();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(rs, ps);
        }
    }
}
