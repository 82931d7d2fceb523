/*
 * Plain record carrying one download's persisted fields between DownloadDao and DownloadTask.
 */
package com.ralrorix.download;

class DownloadInfo {
	
	public String url;
	public String file;
	public int size;
	public int state;
	/**
	 * -1 marks a size not yet known; DownloadTask later fills it from the Content-Length header.
	 */
	public int totalSize = -1;
	public String fileName;
	public String networkInfo;
	public int downloadMode;

	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append(url);
		sb.append(" ");
		
		sb.append(file);
		sb.append(" ");
		
		sb.append(state);
		sb.append(" ");
		
		sb.append(size);
		sb.append(" ");
		
		sb.append(totalSize);
		sb.append(" ");
		
		sb.append(" ").append(fileName);
		
		sb.append("  ").append(networkInfo);
		
		sb.append("]");
	
		return sb.toString();
	}
	
}
