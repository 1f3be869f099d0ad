/*
 * Static helpers that copy bean fields to and from a Properties object under keys of the form
 * SimpleClassName.fieldName; the overloads taking a File also save the whole set there.
 */
package cn.com.sellato.core;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Properties;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

public class PropertiesUtils {

	/**
	 * Every bean is copied into the properties first, and the file is written only once after
	 * that.
	 */
	public static void updateProperties(Object[] objs,Properties properties,File file) throws Exception{
		for(Object obj:objs){
			updateProperties(obj,properties);
		}
		FileOutputStream fileOut =new FileOutputStream(file);
		properties.store(fileOut, "last update time"+new Date().toString());
		if(fileOut!=null){
			fileOut.close();
		}
	}
	public static void updateProperties(Object obj,Properties properties,File file) throws Exception{
		updateProperties(obj,properties);
		FileOutputStream fileOut =new FileOutputStream(file);
		properties.store(fileOut, "last update time"+new Date().toString());
		if(fileOut!=null){
			fileOut.close();
		}
	}
	
	public static void updateProperties(Object obj,Properties properties){
		Field[] fields=obj.getClass().getDeclaredFields();
		String className=obj.getClass().getSimpleName();
		BeanWrapper configWrapper = new BeanWrapperImpl(obj);
		for(int i=0;i<fields.length;i++){
			String fieldName=fields[i].getName();
			String key=className+"."+fieldName;
			// String.valueOf turns a null property value into the text "null".
			properties.setProperty(key,String.valueOf(configWrapper.getPropertyValue(fieldName)));
		}
	}

	public static void wrapProperties(Object obj,Properties properties) {
		Field[] fields=obj.getClass().getDeclaredFields();
		String className=obj.getClass().getSimpleName();
		BeanWrapper configWrapper = new BeanWrapperImpl(obj);
		for(int i=0;i<fields.length;i++){
			String fieldName=fields[i].getName();
			String key=className+"."+fieldName;
			// Passes raw strings: a missing key sets null, and non-String fields depend on
			// BeanWrapper's type conversion, unlike ContextUtil.wrapProperties with its per-type
			// fallbacks.
			configWrapper.setPropertyValue(fieldName, properties.getProperty(key));
		}
	}
}
