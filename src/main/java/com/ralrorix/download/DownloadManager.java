/*
 * Process-wide registry of download tasks, backed by the downloads table. On creation it reloads
 * saved rows into tasks, drops those in state 4 and moves those in states 1 to 3 into state 5, so
 * they wait for resume. New tasks are appended to the list, saved, and their connections handed to
 * the dispatcher. Tasks call back through updateTask, requeueTask and removeTask to keep the table
 * and the list in step.
 */
package com.ralrorix.download;

import android.content.Context;

import com.ralrorix.http.TaskDispatcher;
import com.ralrorix.util.Logger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DownloadManager {
	
	
    Context context;
	
	private TaskDispatcher dispatcher; // 下载任务调度器
	private LinkedList tasks;
	
	private static DownloadManager instance;
	
	private DownloadDao dao;
	
	private boolean paused;
	
	private boolean stopped;
	
	private DownloadManager(Context context){
		Logger.log("DownloadManager实例化");
		// Set before any task is rebuilt, because the DownloadTask constructor and setState reach
		// the manager through getInstance.
		instance = this;
		this.context = context;
		dispatcher = new TaskDispatcher();
		tasks = new LinkedList();
		dao = new DownloadDao(context);
		
		List list = dao.loadAll();
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			DownloadInfo info = (DownloadInfo) iterator.next();
			DownloadTask task = new DownloadTask(context, info);
			int state = task.getState();
			switch(state){
				case 4:
					// 已完成的任务不再加载
					continue;
				case 1:
				case 2:
				case 3:
					// The task is not in the list yet, so updateTask skips it and the stored row
					// keeps its old state.
					task.setState(5);
			}
			tasks.add(task);
		}
		
		Logger.log("task size == " + tasks.size());
		
		for (Iterator iterator = tasks.iterator(); iterator.hasNext();) {
			DownloadTask task = (DownloadTask) iterator.next();
			Logger.log(task.toString());
		}
		
	}
	
	/**
	 * Returns null until getOrCreate has run once; the DownloadTask constructors depend on it
	 * being set.
	 */
	public static DownloadManager getInstance(){
		return DownloadManager.instance;
	}
	
	public static DownloadManager getOrCreate(Context context){
		if (DownloadManager.instance == null){
			Context applicationContext = context.getApplicationContext();
			DownloadManager.instance = new DownloadManager(applicationContext);
		}
		return DownloadManager.instance;
	}
	
	private DownloadInfo toInfo(DownloadTask task){
		DownloadInfo info = new DownloadInfo();
		info.url = task.getUrl();
		info.file = task.getFile().toString();

		info.state = task.getState();
		info.totalSize = task.getTotalSize();
		info.size = task.getDownloadedSize();
		info.fileName = task.getFileName();
		info.networkInfo = task.getNetworkInfo();
		info.downloadMode = task.getMode();
		
		return info;
	}
	
	public boolean hasTask(DownloadTask task){
		return tasks.contains(task);
	}
	
	public DownloadTask findTask(DownloadTask task){
		for (int i = 0; i < tasks.size(); i++) {
			DownloadTask oldTask = (DownloadTask)tasks.get(i);
			if (oldTask.equals(task)) {
				return oldTask;
			}
		}
		return null;
	}

	public boolean isPaused() {
		return this.paused;
	}
	
	void addTask(DownloadTask task){
		tasks.add(task);
		dao.insert(toInfo(task));
		this.dispatcher.dispatch(task.getConnection());
	}

	public boolean isStopped() {
		return stopped;
	}

	public List getTasks() {
		return tasks;
	}

	public void removeTask(DownloadTask task) {
		if (tasks.remove(task)) {
			dao.delete(toInfo(task));
			task.getConnection().close();
		}
	}

	/**
	 * Resets the task's current connection and queues it again on the dispatcher; reconnect calls
	 * this right after swapping in a fresh connection.
	 */
	void requeueTask(DownloadTask task) {
		if (tasks.contains(task)) {
			task.getConnection().reset();
			this.dispatcher.dispatch(task.getConnection());
		}
	}

	public void updateTask(DownloadTask task) {
		if (tasks.contains(task)) {
			dao.update(toInfo(task));
		}
	}
	
	
}
