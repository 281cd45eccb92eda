/*
 * Writes text log entries into files under the external storage root, giving up with a logcat
 * error whenever FileUtils.checkSaveLocationExists reports no storage. initMyLog builds a
 * timestamp file name, stores it in SharedPreferences and creates that file under cachePath.
 * savelog later reads the name back and appends to that same file, so initMyLog has to run first;
 * otherwise the stored name is "" and entries go to cachePath + ".txt". add and addNetworkErr
 * instead take a caller-chosen directory and file name.
 */
package com.selrovex.frame.exception;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class CustomLog {

	public static String  exceptionPath="/gdtradeappplat/exceptionlog/"; //保存异常日志的目录
	/**
	 * The directory is relative to the external storage root and is prepended by both initMyLog
	 * and savelog, so changing it moves the session file for both.
	 */
	public static String  cachePath="/gdtradeappplat/cachelog/";
	public static String  CACHEPATHNAMEXML="cachpathlogname";

	public static void initMyLog(Context context){
		SharedPreferences spf=context.getSharedPreferences(CACHEPATHNAMEXML, 0);
		SharedPreferences.Editor editor=spf.edit();
		// The name has second resolution, so two initMyLog calls within the same second produce
		// the same file name.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");   
		String fileName=sdf.format(new Date());
		editor.putString("fileName", fileName);
		// commit writes synchronously, so getFileName sees the new name as soon as this returns.
		editor.commit();
		String path=Environment.getExternalStorageDirectory().getAbsolutePath()+cachePath;
		FileUtils.createFile(path,fileName + ".txt");   
	}

	private static String getFileName(Context context){
		SharedPreferences spf=context.getSharedPreferences(CACHEPATHNAMEXML, 0);
		return spf.getString("fileName","");
	}
	/**
	 * 记录日志信息
	 * @param message
	 * @param path    存放路径
	 * @param fileName  文件名 
	 */
	public static void add(String message,String path, String fileName) {
		if(!FileUtils.checkSaveLocationExists()){//没SDCard
			Log.e("MyLog", "无SD卡，无法保存 日记信息");
			return;
		}					
		
		// The path is concatenated directly to the storage root, so it needs a leading and a
		// trailing "/", as cachePath has.
		path=Environment.getExternalStorageDirectory().getAbsolutePath()+path;	
		FileUtils.createFile(path,fileName);   
		FileUtils.writeToFile(message, path+fileName);		
		
	}
	
	/**
	 * 存储网络错误信息
	 * @param message
	 * @param path  存放目录
	 * @param fileName 文件名
	 */
	public static void addNetworkErr(String message,String path, String fileName) {
		if(!FileUtils.checkSaveLocationExists()){//没SDCard
			Log.e("MyLog", "无SD卡，无法保存 日记信息");
			return;
		}					
		path=Environment.getExternalStorageDirectory().getAbsolutePath()+path;	
		File file=new File(path);
		// createFile is only reached when the directory is missing; an existing directory goes
		// straight to the write.
		if(!file.exists())
			FileUtils.createFile(path,fileName); 
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");   
		String date=sdf.format(new Date());
    
		// The entry is a CRLF, then the timestamp, then the message, with no separator; savelog
		// adds ":" between them.
		FileUtils.writeToFile("\r\n"+date+message, path+fileName);		
		
	}
	
	/**
	 * 记录日志信息
	 * @param context
	 * @param message
	 */
	public static void savelog(Context context,String message) {
		if(!FileUtils.checkSaveLocationExists()){//没SDCard
			Log.e("MyLog", "无SD卡，无法保存 日记信息");
			return;
		}					
		// A null or empty message is rejected before the stored file name is even read.
		if(TextUtils.isEmpty(message)){
			Log.e("MyLog","添加记录日志失败");
			return;
		}
	  	String  filename=getFileName(context);  
       	 String pathname = Environment.getExternalStorageDirectory().getAbsolutePath()+cachePath+filename+".txt";  
       	 SimpleDateFormat   sdf=new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");   
    	String date=sdf.format(new Date());
		FileUtils.writeAdd(pathname,"\r\n"+date+":"+message);
	}


}
