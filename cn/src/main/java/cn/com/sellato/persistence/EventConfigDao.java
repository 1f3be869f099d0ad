/*
 * Persists per-event notification settings in EVENT_CONFIG: four on/off methods stored as 1 or 0,
 * plus comma-joined mobile and email selections. Reading merges the stored selections with the
 * current mobile numbers and email receivers filled in by ContextUtil.wrapProperties, so each
 * configured contact appears with a selected flag. isExistConfig checks whether a row for an event
 * id is already present. Like the other DAOs, the code uses DBManager's connection, closes
 * statements in finally and prints SQL errors.
 */
package cn.com.sellato.persistence;

import cn.com.sellato.bean.EletricEvent;
import cn.com.sellato.bean.EmailInfo;
import cn.com.sellato.bean.EmailSelection;
import cn.com.sellato.bean.EventInfo;
import cn.com.sellato.bean.MobileSelection;
import cn.com.sellato.bean.SmsInfo;
import cn.com.sellato.core.ContextUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class EventConfigDao extends BaseDao {

	private static final String INSERT_SQL = "INSERT INTO EVENT_CONFIG(EVENT_ID,RECORD_METHOD,BUZZER_METHOD,WARNING_METHOD,BROADCAST_METHOD,MOBILE_SELECTIONS,EMAIL_SELECTIONS) VALUES(?,?,?,?,?,?,?)";

	private static final String QUERY = "SELECT * FROM EVENT_CONFIG WHERE EVENT_ID=?";

	private static final String UPDATE = "UPDATE EVENT_CONFIG SET RECORD_METHOD=?,BUZZER_METHOD=?,WARNING_METHOD=?,BROADCAST_METHOD=?,MOBILE_SELECTIONS=?,EMAIL_SELECTIONS=? WHERE EVENT_ID=?";

	/**
	 * Inserts a new row with booleans stored as 1 or 0; errors are printed and not passed on, so a
	 * failed insert looks the same to the caller as a successful one.
	 */
	public void addEventConfig(EletricEvent eletricEvent) {
		Connection conn = DBManager.getConnection();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(INSERT_SQL);
			ps.setString(1, eletricEvent.getEventId());
			ps.setInt(2, eletricEvent.isRecordMethod() ? 1 : 0);
			ps.setInt(3, eletricEvent.isBuzzerMethod() ? 1 : 0);
			ps.setInt(4, eletricEvent.isWarningMethod() ? 1 : 0);
			ps.setInt(5, eletricEvent.isBroadcastMethod() ? 1 : 0);
			ps.setString(6, eletricEvent.getMobileStr());
			ps.setString(7, eletricEvent.getEmailStr());
			ps.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			close(ps);
		}
	}

	/**
	 * Always returns an EletricEvent for the id, even when no row exists or SQL fails. In that
	 * case the four flags keep the bean's defaults, and this method marks no contact as selected.
	 */
	public EletricEvent getEventConfigById(String eventId) {
		Connection conn = DBManager.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		EletricEvent rv = new EletricEvent(eventId);
		String[] selectedMobiles = null;
		String[] selectedEmails = null;
		try {
			ps = conn.prepareStatement(QUERY);
			ps.setString(1, eventId);
			rs = ps.executeQuery();
			if(rs.next()){
				// Any positive stored value counts as on, so 1 gives true and 0 gives false.
				rv.setRecordMethod(rs.getInt("RECORD_METHOD")> 0);
				rv.setBuzzerMethod(rs.getInt("BUZZER_METHOD") > 0);
				rv.setWarningMethod(rs.getInt("WARNING_METHOD") > 0);
				rv.setBroadcastMethod(rs.getInt("BROADCAST_METHOD") > 0);
				// The columns are expected non-null; split on "a,b" gives [a, b], and an empty
				// string gives a one-element array holding "".
				selectedMobiles = rs.getString("MOBILE_SELECTIONS").split(",");
				selectedEmails = rs.getString("EMAIL_SELECTIONS").split(",");
			}

			// Contacts come from the current SMS settings, not from the table, so a stored
			// selection whose number is no longer configured does not appear in the result.
			SmsInfo smsInfo = new SmsInfo();
			ContextUtil.wrapProperties(smsInfo);
			List<MobileSelection> mobileSelections = new ArrayList<MobileSelection>();
			if(StringUtils.isNotEmpty(smsInfo.getMobileNums())){
				String[] mobileNums = smsInfo.getMobileNums().split(",");
				for(String mobile : mobileNums){
					MobileSelection mobileSelection = new MobileSelection(mobile);
					// With no stored row, setSelected is skipped and each selection keeps its
					// constructor default.
					if(selectedMobiles != null)
					mobileSelection.setSelected(isSelected(selectedMobiles,mobile));
					mobileSelections.add(mobileSelection);
				}
			}

			EmailInfo emailInfo = new EmailInfo();
			ContextUtil.wrapProperties(emailInfo);
			List<EmailSelection> emailSelections = new ArrayList<EmailSelection>();
			// For example, receivers r1,r2 with a stored selection of r2 yield r1 unselected and
			// r2 selected.
			if(StringUtils.isNotEmpty(emailInfo.getRecievers())){
				String[] mails = emailInfo.getRecievers().split(",");
				for(String mail : mails){
					EmailSelection emailSelection = new EmailSelection(mail);
					if(selectedEmails != null)
					emailSelection.setSelected(isSelected(selectedEmails,mail));
					emailSelections.add(emailSelection);
				}
			}
			rv.setMobileSelections(mobileSelections);
			rv.setEmailSelections(emailSelections);
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			close(rs,ps);
		}
		return rv;
	}

	/**
	 * Returns whether a row exists for the id; unlike the other methods, it rethrows SQL errors
	 * after printing them.
	 */
	public boolean isExistConfig(String eventId) throws SQLException {
		Connection conn = DBManager.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(QUERY);
			ps.setString(1, eventId);
			rs = ps.executeQuery();
			return rs.next();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}finally{
			close(rs, ps);
		}
	}
	
	/**
	 * Exact, case-sensitive match against each stored entry; for example, stored [1001, 1002] with
	 * 1002 gives true, while " 1002" with a leading space gives false.
	 */
	private boolean isSelected(String[] selecteds, String content) {
		for(String selected : selecteds){
			if(selected.equals(content))
				return true;
		}
		return false;
	}

	/**
	 * Updates the row for the event's id; if none exists, zero rows change and no error is raised.
	 * The returned list is always empty, and rs stays null, so close only releases ps.
	 */
	public List<EventInfo> setEventConfig(EletricEvent eletricEvent) {
		Connection conn = DBManager.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<EventInfo> rv = new ArrayList<EventInfo>();
		try {
			ps = conn.prepareStatement(UPDATE);
			ps.setInt(1, eletricEvent.isRecordMethod() ? 1 : 0);
			ps.setInt(2, eletricEvent.isBuzzerMethod() ? 1 : 0);
			ps.setInt(3, eletricEvent.isWarningMethod() ? 1 : 0);
			ps.setInt(4, eletricEvent.isBroadcastMethod() ? 1 : 0);
			ps.setString(5, eletricEvent.getMobileStr());
			ps.setString(6, eletricEvent.getEmailStr());
			ps.setString(7, eletricEvent.getEventId());
			ps.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			close(rs,ps);
		}
		return rv;
	}

}
