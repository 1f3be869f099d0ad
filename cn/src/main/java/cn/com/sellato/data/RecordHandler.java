/*
 * Thread that saves one snapshot: it takes each processor's current WorkInfo, gives them all the
 * same timestamp and stores each with its device name through WorkDataDao.
 */
package cn.com.sellato.data;

import cn.com.sellato.CommConnector;
import cn.com.sellato.bean.WorkInfo;
import cn.com.sellato.monitor.MonitorProcesser;
import cn.com.sellato.persistence.WorkDataDao;

import java.util.Collection;
import java.util.Date;

public class RecordHandler extends Thread{

	public void run(){
		try{
			Collection<MonitorProcesser> processers=CommConnector.getInstance().getProcessers();
			Date date=new Date();
			for(MonitorProcesser processer:processers){
				WorkDataDao workDataDao=new WorkDataDao();
				WorkInfo workInfo=processer.getWorkInfo();
				workInfo.setCurrentTime(date);
				workDataDao.addWorkData(workInfo, processer.getDeviceName());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
