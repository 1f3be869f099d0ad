/*
 * Serves history queries and deletions for logged work data and events, delegating to WorkDataDao,
 * EventDao and EventsHandler with a new DAO on each call. Each end date from the caller is moved
 * forward one day before querying, and start dates pass through unchanged. The chart queries mark
 * some returned entries with setShowLabel(true): the year chart marks at most one entry per month,
 * the month and day charts every fourth entry, and the hour chart every second one. The delete
 * methods return "success" in every non-exception case.
 */
package cn.com.sellato.service;

import cn.com.sellato.bean.EventInfo;
import cn.com.sellato.bean.EventStatis;
import cn.com.sellato.bean.WorkInfo;
import cn.com.sellato.persistence.EventDao;
import cn.com.sellato.persistence.WorkDataDao;
import cn.com.sellato.util.EventsHandler;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class HistoryService extends ServiceSupport {

	
	/**
	 * Returns the port list exactly as WorkDataDao.getLogPorts gives it.
	 */
	public List<String> getLogComs(){
		WorkDataDao workDataDao = new WorkDataDao();
		return workDataDao.getLogPorts();
	}
	/**
	 * <p>
	 * Description:查询通讯日志。
	 * </p>
	 * 
	 * @param startDate
	 *            开始日期
	 * @param endDate
	 *            结束日期
	 * @return 返回通讯日志。
	 */
	public List<WorkInfo> queryCommLogs(Date startDate, Date endDate, String portName) {
		Calendar ca = Calendar.getInstance();
		ca.setTime(endDate);
		// The bound passed to the DAO is one day after endDate. For example, midnight of day D
		// becomes midnight of day D+1, so all of day D falls before it.
		ca.add(Calendar.DAY_OF_YEAR, 1);	
		WorkDataDao workDataDao = new WorkDataDao();
		return workDataDao.getWorkDatas(startDate, ca.getTime(), portName);
	}

	/**
	 * <p>
	 * Description:查询年信息。
	 * </p>
	 * 
	 * @param year
	 *            哪年。
	 * @return 年信息。
	 */
	public List<WorkInfo> queryWorkYearChart(int year, String portName) {
		WorkDataDao workDataDao = new WorkDataDao();
		List<WorkInfo> works = workDataDao.getWorkDatasByYear(year, portName);
		Calendar ca = Calendar.getInstance();
		// Starts below the first Calendar.MONTH value of 0, so the entry at index 0 is always
		// marked.
		int month = -1;
		for (int i = 0; i < works.size(); i++) {
			ca.setTime(works.get(i).getCurrentTime());
			// An entry is marked only if its month is later than the last marked month and its
			// index is even. With months 0,0,1,1,2 at indices 0 to 4, indices 0, 2 and 4 are
			// marked. A month whose only entry sits at an odd index gets no mark.
			if (ca.get(Calendar.MONTH) > month && (i % 2 == 0)) {
				works.get(i).setShowLabel(true);
				month = ca.get(Calendar.MONTH);
			}
		}
		return works;
	}

	/**
	 * <p>
	 * Description:查询月信息。
	 * </p>
	 * 
	 * @param year
	 *            哪年。
	 * @param month
	 *            哪个月。
	 * @return 月信息。
	 */
	public List<WorkInfo> queryWorkMonthChart(int year, int month, String portName) {
		WorkDataDao workDataDao = new WorkDataDao();
		List<WorkInfo> works = workDataDao.getWorkDatasByMonth(year, month, portName);
		for (int i = 0; i < works.size(); i++) {
			// Marks indices 0, 4, 8 and so on, without looking at timestamps. The day chart uses
			// the same rule.
			if (i % 4 == 0) {
				works.get(i).setShowLabel(true);
			}
		}
		return works;
	}

	/**
	 * <p>
	 * Description:查询日信息。
	 * </p>
	 * 
	 * @param queryDate
	 *            哪天
	 * @return 日信息。
	 */
	public List<WorkInfo> queryWorkDayChart(Date queryDate, String portName) {
		WorkDataDao workDataDao = new WorkDataDao();
		List<WorkInfo> works = workDataDao.getWorkDatasByDay(queryDate, portName);
		for (int i = 0; i < works.size(); i++) {
			if (i % 4 == 0) {
				works.get(i).setShowLabel(true);
			}
		}

		return works;
	}
	
	/**
	 * <p>
	 * Description:查询小时统计信息。
	 * </p>
	 * 
	 * @param queryDate
	 * @param hour
	 * @param portName
	 */
	public List<WorkInfo> queryWorkHourChart(Date queryDate, int hour, String portName){
		WorkDataDao workDataDao = new WorkDataDao();
		List<WorkInfo> works = workDataDao.getWorkDatasByHour(queryDate, hour, portName);
		for (int i = 0; i < works.size(); i++) {
			// Marks every second entry: indices 0, 2, 4 and so on.
			if (i % 2 == 0) {
				works.get(i).setShowLabel(true);
			}
		}

		return works;
	}

	public String removeWorkData(int workId) {
		WorkDataDao workDataDao = new WorkDataDao();
		// Returns "success" without checking whether a record with workId existed.
		workDataDao.removeWork(workId);
		return "success";
	}

	public String removeAllWorkDatas(List<WorkInfo> works) {
		WorkDataDao workDataDao = new WorkDataDao();
		// A null list counts as nothing to delete and still returns "success". Each entry is
		// removed by its work id in a separate DAO call.
		if (works != null) {
			for (WorkInfo work : works) {
				workDataDao.removeWork(work.getWorkId());
			}
			return "success";
		}
		return "success";
	}

	/**
	 * <p>
	 * Description:查询事件统计。
	 * </p>
	 * 
	 * @param startADate
	 * @param endADate
	 * @param startBDate
	 * @param endBDate
	 * @return 事件统计数组。
	 */
	public Collection<EventStatis> queryPortEventStatis(Date startADate, Date endADate, Date startBDate, Date endBDate, String port) {

		Calendar endACa = Calendar.getInstance();
		endACa.setTime(endADate);
		// Both periods get the same widening: each end date moves one day later, and the start
		// dates pass through unchanged.
		endACa.add(Calendar.DAY_OF_YEAR, 1);

		Calendar endBCa = Calendar.getInstance();
		endBCa.setTime(endBDate);
		endBCa.add(Calendar.DAY_OF_YEAR, 1);
		return EventsHandler.getEventPeriodStatis(startADate, endACa.getTime(), startBDate, endBCa.getTime(), port);
	}

	/**
	 * <p>
	 * Description:查询事件日志。
	 * </p>
	 * 
	 * @param startDate
	 * @param endDate
	 * @return 事件日志的集合。
	 */
	public List<EventInfo> queryPortEvents(Date startDate, Date endDate, String port) {
		Calendar ca = Calendar.getInstance();
		ca.setTime(endDate);
		// The end date is moved one day later, as in queryCommLogs, before EventsHandler runs the
		// query.
		ca.add(Calendar.DAY_OF_YEAR, 1);
		return EventsHandler.queryPortEvents(startDate, ca.getTime(), port);
	}
	
	public List<String> getEventPorts(){
		EventDao eventDao = new EventDao();
		return eventDao.getEventPorts();
	}
	
	/**
	 * <p>Description:删除一条事件日志。</p>
	 * @param recordId 事件日志ID
	 * @return 成功返回success字符串。
	 */
	public String removeEvent(int recordId){
		EventDao eventDao = new EventDao();
		eventDao.removeEventRecord(recordId);
		return "success";
	}

	/**
	 * <p>Description:删除所有的事件日志。</p>
	 * @param events
	 * @return 成功返回success字符串。
	 */
	public String removeAllEvents(List<EventInfo> events){
		EventDao eventDao = new EventDao();
		// A null list still returns "success", and each event is removed by its record id in a
		// separate DAO call.
		if (events != null) {
			for (EventInfo event : events) {
				eventDao.removeEventRecord(event.getRecordId());
			}
			return "success";
		}
		return "success";
	}
}
