/*
 * Serializable bean for one row of the logon audit table: who signed in, when, and from which
 * address. saveLoggedOnUser inserts the user name, time stamp and address, then writes the
 * generated key back into id, so timeStamp must be set before saving.
 */
package com.galnovo.security.model;

import java.io.Serializable;
import java.util.Date;

public class Security_LogonAudit implements Serializable {

	private static final long serialVersionUID = 1L;
	/** Set when the row is saved; 0 until then. */
	private int id;
	private String userName;
	private Date timeStamp;
	private String ipAddress;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
}
