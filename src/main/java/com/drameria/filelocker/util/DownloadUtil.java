/*
 * Fetches remote files into a "download" folder on external storage. The file list comes from a
 * remote config parameter. The static download() splits that value on ";" into url@flag entries.
 * For each URL whose MD5 is not yet marked in the default shared preferences, it builds an
 * instance and calls downloadFile; otherwise it deletes the earlier file. downloadFile reads the
 * content length, then starts one or three DownloadThread workers. They write into the same target
 * file through their own RandomAccessFile handles and add each chunk to the shared totalReadSize
 * under the instance lock.
 */
package com.drameria.filelocker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadUtil {


	/**
	 * Stays null when external storage isn't mounted, and both the constructor and downloadFile
	 * stop early on a null or blank value.
	 */
	private String SDPath = null;     
	/**
	 * fileSize holds the reported content length, which is -1 when the server sends none;
	 * totalReadSize is summed by every worker thread.
	 */
	private int fileSize,totalReadSize;     
	private URL url;
	private RandomAccessFile randomFile=null;
	private String urlStr;
	private String fileName;
	private Context context;
	public static final String DOWNLOAD_CONTENT = "download_content";

	public DownloadUtil(String url,Context context){



		this.context = context;
		this.urlStr = url;

		//得到SDCARD目录
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			SDPath = Environment.getExternalStorageDirectory()+"/"; 
		}
		if(url.contains("/"))fileName = url.substring(url.lastIndexOf("/")+1);
		else fileName = System.currentTimeMillis()+".apk";

		if(SDPath == null || SDPath.trim().equals("")){
			return;
		}
		try { //创建文件夹   
			// Only one level is created by mkdir, so the parent must be the storage root already
			// in SDPath.
			SDPath = SDPath+"download/";
			File path = new File(SDPath);    
			if(!path.exists()){      
				path.mkdir();     
			}   
		}catch (Exception e) {e.printStackTrace();   
		} 
	}

	private void deleteFile(){
		try {
			File f = new File(SDPath+fileName);
			if(f.exists())
				f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void download(Context context){
		
		String msg = MobclickAgent.getConfigParams(context, DOWNLOAD_CONTENT);
		SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(context);
		
		if(NetWorkStatusUtil.isNetActive(context) && msg != null && !msg.trim().equals("")){
			
			String msgs[] = msg.split(";");
			if(msgs != null && msgs.length>0){
				
				for(String url_str:msgs){
					try {
						// An entry without "@" fails at arr[1] only on its first, unmarked pass;
						// the per-entry catch then moves on to the next entry.
						String [] arr = url_str.split("@");
						String md5url = MD5EncodeUtil.getMd5Value(arr[0]);
						DownloadUtil dutil = new DownloadUtil(arr[0],context);
						// The preference key is the MD5 of the URL, so each URL is fetched once;
						// on later runs its file is deleted instead.
						if(!pf.getBoolean(md5url, false)){
							dutil.downloadFile(arr[1]);
							// The mark is committed as soon as the threads start, before any bytes
							// arrive, so a download that fails midway is not retried.
							pf.edit().putBoolean(md5url, true).commit();
						}else{
							dutil.deleteFile();
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	//DOWNLOAD_FLAG=1:WiFi下多线程全部下载,其他:只下载开头一小段
	public static final String DOWNLOAD_FLAG_1024B = "0";
	public static final String DOWNLOAD_FLAG_ALL = "1";
	public void downloadFile(String DOWNLOAD_FLAG){
		
		if(SDPath == null || SDPath.trim().equals("")){
			return;
		}
		try {   
			File file = new File(SDPath+fileName);      
			url = new URL(urlStr);
			HttpURLConnection conn=(HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// This connection is used only to learn the length and is closed before the workers
			// open their own.
			fileSize=conn.getContentLength();   
			conn.disconnect();
			//设置分块的大小
			int block = fileSize/3+1;
			//利用多线程下载
			if(DOWNLOAD_FLAG !=null && DOWNLOAD_FLAG.trim().equals(DOWNLOAD_FLAG_ALL)){
				try {
					if(NetWorkStatusUtil.isWiFiActive(context)){
						for(int i=0;i<3;i++){    
							int startPosition = i*block;   
							// Each worker gets its own handle seeked to its start. The field is
							// overwritten on every pass, while each thread keeps the handle it was
							// given.
							randomFile=new RandomAccessFile(file,"rw");
							randomFile.seek(startPosition);   
							new DownloadThread(i+1,startPosition,block,randomFile).start();   
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				try {
					randomFile=new RandomAccessFile(file,"rw");
					randomFile.seek(0);   
					new DownloadThread(1,0,512,randomFile).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}catch (MalformedURLException e) { e.printStackTrace(); 
		}catch (IOException e) { e.printStackTrace(); } 

	}


	public int getFileSize(){    
		return fileSize; 
	} 
	//进度控制  
	public int getTotalReadSize(){    
		return totalReadSize; 
	}    

	public void setFileSize(int fileSize){   
		this.fileSize = fileSize; 
	} 
	public void setTotalReadSize(int totalReadSize){      
		this.totalReadSize = totalReadSize; 
	}   
	//下载线程      
	private class DownloadThread extends Thread {    
		private int threadID ,block,readSize;  
		private int startPosition;   
		private RandomAccessFile randomFile;    
		public DownloadThread(int threadID, int startPosition,int block,

				RandomAccessFile randomFile) {   
			this.threadID = threadID;    
			this.startPosition = startPosition;  
			this.block = block;     
			this.randomFile = randomFile;
		}    
		@Override
		public void run() {   
			try{     
				HttpURLConnection conn=(HttpURLConnection) url.openConnection();

				conn.setRequestMethod("GET");    
				// 设置获取实体数据的范围  
				conn.setRequestProperty("Range", "bytes=" + startPosition + "-");  
				InputStream inStream=conn.getInputStream();
				byte buffer[] = new byte[1024*4];    
				// Ends when this part's byte count reaches block or when the stream runs out (read
				// returns -1).
				while(readSize<block){ 
					int len = inStream.read(buffer);   

					if(len==-1) break;    
					randomFile.write(buffer, 0, len);     
					readSize+=len;     
					// Locking on the outer instance keeps concurrent additions from the three
					// workers from being lost.
					synchronized (DownloadUtil.this) { totalReadSize+=len; }
				} inStream.close();   
				randomFile.close();   
				conn.disconnect();    
			} catch (IOException e) {
				e.printStackTrace();    
			}   
		}

	} 

}
