/*
 * Downloads one URL into a .tmp file beside the target, renaming it to the target once the
 * stream has reached its end. start registers the task with DownloadManager, which saves it and dispatches the
 * connection; the connection then calls onTaskFinished, which on a 200 reads the body while the
 * state stays 2. Failures go through retryOnError, which rebuilds the connection up to maxRetries
 * times. Mode 1 resumes from the temp file's length. All state changes pass through setState.
 */
package com.ralrorix.download;

import android.content.Context;

import com.ralrorix.http.ApacheHttpTask;
import com.ralrorix.http.HttpTask;
import com.ralrorix.http.RequestParams;
import com.ralrorix.http.TaskCallback;
import com.ralrorix.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;

public class DownloadTask implements TaskCallback{

	private DownloadListener listener; //下载任务监听器
	private HttpTask connection; //请求连接
	private File file;//文件
	private DownloadManager manager; //下载任务管理
	private String url;//资源地址
	private int downloadedSize;//文件已下载大小
	private int totalSize;//文件总大小
	private int state;//下载状态
	private BufferedInputStream input;
	
	private String fileName; // 要资源的文件名称，只有服务器存在这个值才赋值，这个值也是根据网络请求获得，所以在每次请求获得返回信息后应该赋值
	
	private Exception lastError; //出现异常时引发异常的异常
	
	private int maxRetries = 3;//下载出现网络异常时最大的重试次数
	
	private int retryCount; //重试计数器
	
	private Object tag;
	
	private String networkInfo; // 网络连接信息
	private int mode = 0;
	
	/**
	 * Rebuilds a task from a stored row without calling attach; URLs ending in .apk are forced to
	 * mode 0.
	 */
	DownloadTask(Context context, DownloadInfo info){
		RequestParams params = new RequestParams(info.url);
		connection = new ApacheHttpTask(context, params);
		manager = DownloadManager.getInstance();
		this.url = info.url;
		this.file = new File(info.file);
		this.downloadedSize = info.size;
	    this.totalSize = info.totalSize;
	    this.state = info.state;
	    this.fileName = info.fileName;
	    this.networkInfo = info.networkInfo;
	    this.mode = info.downloadMode;
	    if(url.endsWith(".apk")) {
	    	mode = 0;
	    }
	}
	
	/**
	 * Requires DownloadManager to exist already. In mode 1 the request carries the temp file
	 * length: a 2048-byte temp file gives url plus &pointer=2048 and a starting downloadedSize of
	 * 2048, while the url field keeps the plain address that equals compares.
	 */
	public DownloadTask(String url, File file, int mode){
		this.file = file;
		this.url = url;
		this.downloadedSize = 0;
		if (mode == 1) {
			long ts = getTempFileSize();
			url = url + "&pointer=" + ts;
			downloadedSize = (int)ts;
		}
		RequestParams params = new RequestParams(url);
		this.connection = new ApacheHttpTask(DownloadManager.getInstance().context, params);
		
		this.totalSize = -1;
		this.state = 0;
		this.mode = mode;
		attach();
	}
	
	private void download(InputStream is){
		HttpTask connection = this.connection; // retryOnError swaps in a new one, which this must not close
		RandomAccessFile output = null;
		try{
			File tmpFile = new File(this.file.getAbsolutePath()  + ".tmp");//临时文件
			output = new RandomAccessFile(tmpFile, "rw");
			
			Map allHeadField = this.connection.getHeaders();
			String fileflag = null;
			if (allHeadField != null) {
				fileflag = (String)allHeadField.get("fileflag");
			}
			// Appends to the temp file only when resuming and the server answers with a fileflag
			// header of true; otherwise the byte count restarts at zero.
			if (mode == 1 && fileflag != null && "true".equals(fileflag)) {
				output.seek(output.length());
			} else {
				this.totalSize = -1; // the whole file is sent again, so its Content-Length is the total
				this.totalSize = this.getTotalSize();
				this.downloadedSize = 0;
			}
			
			Logger.log("android__log", "-----------------downloadsize == " + getDownloadedSize());
			Logger.log("android__log", "-----------------totalsize == " + getTotalSize());
			Logger.log("android__log", "url------------ " + connection.getRequestParams().getUrl());
			Logger.log("android__log", "----------------mode == " + mode);
			int offset = 0;
			byte[] data = new byte[4096]; 
			// State is checked before every chunk, so a state change made by another call ends
			// reading after the current write.
			while (this.state == 2) {
				offset = is.read(data); //利用输入流读取字节
				
				if (offset == -1) {
					break;
				}

				output.write(data, 0, offset); //将读取的字节写入输出流
				downloadedSize += offset; //累计已下载值
				
				if(listener != null) listener.onProgress(this, offset);
			}
			
			// Only a stream that reached its end is renamed and moves the task to state 4; leaving
			// the loop because the state changed keeps that state and the partial .tmp file.
			if (offset == -1) {
				//改名
				tmpFile.renameTo(this.file);
				setState(4);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
			retryOnError(e);
		} finally {
			//关闭输出文件
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				
				e.printStackTrace();
			}
			//关闭连接
			connection.close();
		}
	}
	
	private void retryOnError(Exception exception) {
		Logger.log("android__log", "trytorecoverdownload");
		// With maxRetries of 3, counts 0, 1 and 2 pass, so three reconnects are tried; the fourth
		// failure in a row resets the count, keeps the exception and moves to state 5. A 200 also
		// resets the count.
		if(retryCount++ < maxRetries) {
			this.reconnect();
		} else {
			retryCount = 0;
			lastError = exception;
			setState(5);
		}
	}

	private void attach(){
		this.connection.setCallback(this);
		this.manager = DownloadManager.getInstance();
	}
	
	/**
	 * Builds a fresh connection; in mode 1 it asks to continue from the temp file length and adds
	 * fileName when known. State 1 is set before requeueTask because onTaskFinished ignores
	 * callbacks outside states 1 and 2.
	 */
	private void reconnect(){
		String tmp = url;
		if (mode == 1) {
			long ts = getTempFileSize();
			downloadedSize = (int)ts;
			tmp =  url + "&pointer=" + ts;
			if (fileName != null && !"".equals(fileName)) {
				tmp = tmp + "&filename=" + fileName;
			}
		}
		RequestParams params = new RequestParams(tmp);
		this.connection = new ApacheHttpTask(DownloadManager.getInstance().context, params);
		this.attach();
		lastError = null;
		setState(1);
		this.manager.requeueTask(this);
		
	}
	
	public HttpTask getConnection(){
		return this.connection;
	}
	
	public void setMode(int mode){
		this.mode = mode;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onTaskFinished(HttpTask task, int responseCode) {
		// Responses arriving in any state other than 1 or 2 are ignored, so a task in state 0, 3,
		// 4 or 5 never starts reading.
		switch (this.state) {
			case 1:
			case 2:
				switch(responseCode) {
				case -4:				
					retryOnError(task.getException());
					break;
				case -3:
					retryOnError(task.getException());
					break;
				case 200:
					retryCount = 0; // connected again: a later error gets its own retries
					this.setState(2);
					InputStream is = task.getInputStream();
					this.input = new BufferedInputStream(is, 4096);
					//修改文件大小
					this.totalSize = -1;
					this.totalSize = this.downloadedSize + this.getTotalSize();
					//开始读取
					download(this.input);
					break;
				case -2:
					
					break;
				default:
					task.close();
				}
				break;
			default:
				break;
		}
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void setNetworkInfo(String info) {
		this.networkInfo	= info ;
	}

	public File getFile(){
		return this.file;
	}
	
	/**
	 * Does nothing when the state is unchanged. Otherwise the new state is saved through the
	 * manager, unless 4 arrives while the manager is paused or 5 while it is stopped, in which
	 * case the task is cancelled instead; the listener then hears the new state.
	 */
	void setState(int state){
		Logger.log("android__log", "DownloadTask.java setState() " + state);
		int oldState = this.state;
		if( state != oldState ){
			this.state = state;
			if((state == 4 && manager.isPaused()) 
					|| (state == 5 && manager.isStopped())){
				this.cancel();
			}else{
				this.manager.updateTask(this);
			}
			if(this.listener != null) this.listener.onStateChanged(this, state);
		}
	}
	
	public void start(){
		// An existing target file counts as complete, so the task jumps to state 4 without any
		// request.
		if (isCompleted()) {
			setState(4);
			return;
		}
		
		switch (this.state) {
			case 0:
				DownloadTask t = this.manager.findTask(this);
				// A listed task equal by url and file that is not in state 4 or 5 blocks this
				// start; hasTask being true guarantees t is not null.
				if(this.manager.hasTask(this) && t.state != 4 && t.state != 5) return;
				if(this.file == null) return;
				if (mode != 1) downloadedSize = 0; //重置下载值; mode 1 resumes from the temp file length
				setState(1);
				this.manager.addTask(this);
			default:	
		}
	}
	
	/*
	 * 从暂停或出错状态重新连接，继续下载
	 */
	public void resume(){
		Logger.log("android__log", "-------------task resume ++++++++" + state);
		switch (this.state) {
			case 3:
			case 5:
				reconnect();
				break;
			default:
		}
	}

	public void cancel(){
		this.setState(0);
		this.manager.removeTask(this);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DownloadTask) {
			DownloadTask task = (DownloadTask) obj;
			String url = this.getUrl();
			if (url != null && this.file != null && url.equals(task.getUrl()) && this.file.equals(task.getFile())) {
				return true;
			}
		}
		return false;
	}
	
	public int getState(){
		return this.state;
	}
	
	 /**
	  * Parses Content-Length lazily, only while the size is -1 and the last response was 200; a
	  * missing or unparsable header leaves -1.
	  */
	 public int getTotalSize() {
		  if(this.totalSize == -1 && this.connection.getResponseCode() == 200) {
			  Map allHeadField = this.connection.getHeaders();
			  if (allHeadField != null) {
				  String strLength = (String)allHeadField.get("Content-Length");
				  if (strLength != null) {
					  try {
						this.totalSize = Integer.parseInt(strLength);
					} catch (Exception e) {
						e.printStackTrace();
					}
				  }
			  }
		  }
		  return this.totalSize;
	  }
	
	public int getDownloadedSize(){
		return this.downloadedSize;
	}

	public String getFileName() {
		if (this.fileName == null && this.connection.getResponseCode() == 200) {
			Map allHeadField = this.connection.getHeaders();
			  if (allHeadField != null) {
				  this.fileName = (String)allHeadField.get("filename");
			  }
		}
		return this.fileName;
	}

	public String getNetworkInfo() {
		return networkInfo;
	}

	public int getMode() {
		return mode;
	}
	
	public String getUrl(){
		return this.url;
	}

	public Object getTag() {
		return  tag;
	}

	public long getTempFileSize() {
          //判定断点下载的临时文件是否存在
          File tmpFile = new File(this.file.getAbsoluteFile()  + ".tmp");
          if (tmpFile.exists() && tmpFile.isFile()){
                  //已临时下载多少字节了。目前默认一下字节都完成下载。
                  return tmpFile.length();
          }
          return 0;
	}

	public boolean isCompleted() {
		if (this.file == null) {
			return false;
		}
		return this.file.exists();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append(getUrl());
		sb.append(" ");
		
		sb.append(file);
		sb.append(" ");
		
		sb.append(state);
		sb.append(" ");
		
		sb.append(downloadedSize);
		sb.append(" ");
		
		sb.append(totalSize);
		sb.append("]");
	
		return sb.toString();
	}
	
}
