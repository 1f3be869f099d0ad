/*
 * Loops forever, sleeping about the configured interval in seconds (60 gives 59995 ms) before
 * starting a RecordHandler for one snapshot.
 */
package cn.com.sellato.data;

import cn.com.sellato.core.ContextUtil;

public class DataRecordThread extends Thread{

	public void run(){
		while(true){
			try{
				long intevalTime=ContextUtil.getGlobalConfig().getDataRecordInterval()*1000-5;
				sleep(intevalTime);
				RecordHandler handler=new RecordHandler();
				handler.start();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
