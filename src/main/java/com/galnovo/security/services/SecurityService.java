/*
 * Reads and writes the security tables: groups with their roles, pages with the groups allowed on
 * them, and the logon audit. The page order it promises lets a first-match lookup reach the most
 * specific pattern first.
 */
package com.galnovo.security.services;

import com.galnovo.security.model.Security_Group;
import com.galnovo.security.model.Security_LogonAudit;
import com.galnovo.security.model.Security_Page;

import java.util.List;

public interface SecurityService {

	/** Every group with its role. */
	List<Security_Group> findAllGroups();

	/** The groups whose role is an admin role. */
	List<Security_Group> findAdminGroups();

	/** Every page with its groups, in descending order of the pattern, so /admin/index.xhtml comes before /admin/** and /**. */
	List<Security_Page> findAllPages();

	/** Inserts the audit row and sets its generated id on the object. */
	void saveLoggedOnUser(Security_LogonAudit logonAudit);
}
