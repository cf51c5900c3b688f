/*
 * Serializable bean for an application role with two flags, both read from the role table. The
 * user details tests show that admin outranks viewer.
 */
package com.galnovo.security.model;

import java.io.Serializable;

public class Security_Role implements Serializable {

	private static final long serialVersionUID = 1L;
	private String roleName;
	private boolean admin;
	private boolean viewer;

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public boolean isViewer() {
		return viewer;
	}

	public void setViewer(boolean viewer) {
		this.viewer = viewer;
	}
}
