/*
 * Holds the mail server, port, user and password as plain fields, serializable as one object.
 */
package com.velribex.bean;

import java.io.Serializable;

/**
 * Server configuration for the camera's alarm mail (setting/getServerConfigure.json).
 */
public class ClientConfigBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String mailServer;
	/**
	 * Reads 0 until set; no port range is checked.
	 */
	private int mailPort;
	private String mailUser;
	private String mailPassword;

	public String getMailServer() {
		return mailServer;
	}

	public void setMailServer(String mailServer) {
		this.mailServer = mailServer;
	}

	public int getMailPort() {
		return mailPort;
	}

	public void setMailPort(int mailPort) {
		this.mailPort = mailPort;
	}

	public String getMailUser() {
		return mailUser;
	}

	public void setMailUser(String mailUser) {
		this.mailUser = mailUser;
	}

	public String getMailPassword() {
		return mailPassword;
	}

	public void setMailPassword(String mailPassword) {
		this.mailPassword = mailPassword;
	}


}
