package com.zennono.hula.core.db.model;

/**
 * File sent to or fetched from the file server. taskId is the key on the server.
 */
public class MFile {
	private String taskId, filePath, fileName, fileSuffix, fileGroup, fromPath;
	private long fileSize, loaded;
	private int fileType, fromType;
	private boolean finish;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileSuffix() {
		return fileSuffix;
	}

	public void setFileSuffix(String fileSuffix) {
		this.fileSuffix = fileSuffix;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setFileGroup(String fileGroup) {
		this.fileGroup = fileGroup;
	}

	public void setFromPath(String fromPath) {
		this.fromPath = fromPath;
	}

	public void setFromType(int fromType) {
		this.fromType = fromType;
	}

	public void setLoaded(long loaded) {
		this.loaded = loaded;
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
	}
}
