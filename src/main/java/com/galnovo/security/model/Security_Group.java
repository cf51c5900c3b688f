/*
 * Serializable bean that links a directory group name to the one application role it grants. The
 * service builds it from a group row joined with its role row.
 */
package com.galnovo.security.model;

import java.io.Serializable;

public class Security_Group implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Role name that every signed-in user holds and that no group stands for. */
	public static final String ALL_AUTHENTICATED_USERS = "ALL_AUTHENTICATED_USERS";

	private String groupName;
	private Security_Role role;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Security_Role getRole() {
		return role;
	}

	public void setRole(Security_Role role) {
		this.role = role;
	}
}
