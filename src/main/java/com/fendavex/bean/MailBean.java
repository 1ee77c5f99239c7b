/*
 * Plain holder for mail-alert settings, filled from get_mail.cgi and sent with set_mail.cgi by
 * PPCSCamera.
 */
package com.fendavex.bean;

/**
 * Mail settings of a camera.
 */
public class MailBean {
	private String svr;
	private int port;
	private int ssl;
	/**
	 * auth and user have setters only; set_mail.cgi carries svr, port, ssl, pwd, sender and the
	 * three receivers, not these two.
	 */
	private int auth;
	private String user;
	/**
	 * Sent URL-encoded like every string field here; a null string goes out as an empty value.
	 */
	private String pwd;
	private String sender;
	/**
	 * Each of the three receivers is sent even when null, as an empty value.
	 */
	private String receiver1;
	private String receiver2;
	private String receiver3;

	public String getSvr() {
		return svr;
	}

	public void setSvr(String svr) {
		this.svr = svr;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getSsl() {
		return ssl;
	}

	public void setSsl(int ssl) {
		this.ssl = ssl;
	}

	public void setAuth(int auth) {
		this.auth = auth;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver1() {
		return receiver1;
	}

	public void setReceiver1(String receiver1) {
		this.receiver1 = receiver1;
	}

	public String getReceiver2() {
		return receiver2;
	}

	public void setReceiver2(String receiver2) {
		this.receiver2 = receiver2;
	}

	public String getReceiver3() {
		return receiver3;
	}

	public void setReceiver3(String receiver3) {
		this.receiver3 = receiver3;
	}
}
