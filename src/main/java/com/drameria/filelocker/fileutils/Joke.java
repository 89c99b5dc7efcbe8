/*
 * Plain data holder for one joke. DataBaseUtil fills it from the joke table's matching columns and
 * writes it back through its insert.
 */
package com.drameria.filelocker.fileutils;

public class Joke {
	private String title;
	private String content;
	/** 0: short, 1: medium, 2: long. */
	private int tlength;
	/**
	 * contentType and status are integers stored and read back unchanged; nothing here limits
	 * their range.
	 */
	private int contentType;
	private int status;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getTlength() {
		return tlength;
	}

	public void setTlength(int tlength) {
		this.tlength = tlength;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
