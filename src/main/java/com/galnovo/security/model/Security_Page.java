/*
 * Serializable bean for one protected URL pattern and the groups allowed to reach it. findAllPages
 * fills it, with an empty group list when no group is linked.
 */
package com.galnovo.security.model;

import java.io.Serializable;
import java.util.List;

public class Security_Page implements Serializable {

	private static final long serialVersionUID = 1L;
	/** Ant pattern of the URLs that this page stands for. */
	private String page;
	private List<Security_Group> groups;

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public List<Security_Group> getGroups() {
		return groups;
	}

	public void setGroups(List<Security_Group> groups) {
		this.groups = groups;
	}
}
