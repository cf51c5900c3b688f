/*
 * Implements SecurityService with Spring's JdbcTemplate over the DataSource bean, taken from the
 * application context at construction. AppCtxProvider must therefore already hold the context when
 * the service is created. Both group queries share one select and one row mapper, which builds a
 * role and its group from each row. The page query reuses that mapper for each joined row and
 * folds the rows into pages. The audit insert asks the driver for the generated ID column and
 * writes it back into the object passed in.
 */
package com.galnovo.security.services.impl;

import com.galnovo.security.authentication.AppCtxProvider;
import com.galnovo.security.model.Security_Group;
import com.galnovo.security.model.Security_LogonAudit;
import com.galnovo.security.model.Security_Page;
import com.galnovo.security.model.Security_Role;
import com.galnovo.security.services.SecurityService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/**
 * Reads groups and pages and writes the logon audit through the application's DataSource bean.
 */
public class SecurityServiceImpl implements SecurityService {

	Logger logger = Logger.getLogger(SecurityServiceImpl.class.getName());

	/**
	 * Shared select; findAdminGroups appends a where clause to it, so it must never hold its own
	 * where or order by.
	 */
	private static final String GROUPS_SQL = "select g.group_name, r.role_name, r.admin, r.viewer"
			+ " from security_group g join security_role r on r.role_name = g.role_name";

	/**
	 * Stateless, so one instance serves every query and thread. It reads columns by name, so any
	 * query it maps must select group_name, role_name, admin and viewer.
	 */
	private static final RowMapper<Security_Group> GROUP_MAPPER = new RowMapper<Security_Group>() {
		public Security_Group mapRow(ResultSet rs, int rowNum) throws SQLException {
			Security_Role role = new Security_Role();
			role.setRoleName(rs.getString("role_name"));
			role.setAdmin(rs.getBoolean("admin"));
			role.setViewer(rs.getBoolean("viewer"));
			Security_Group group = new Security_Group();
			group.setGroupName(rs.getString("group_name"));
			group.setRole(role);
			return group;
		}
	};

	private JdbcTemplate jdbcTemplate;

	public SecurityServiceImpl() {
		jdbcTemplate = new JdbcTemplate(AppCtxProvider.getAppCtx().getBean(DataSource.class));
	}

	public List<Security_Group> findAllGroups() {
		return jdbcTemplate.query(GROUPS_SQL, GROUP_MAPPER);
	}

	public List<Security_Group> findAdminGroups() {
		// Binds true to the admin placeholder, so only groups whose role has the admin flag set
		// come back.
		return jdbcTemplate.query(GROUPS_SQL + " where r.admin = ?", GROUP_MAPPER, true);
	}

	public List<Security_Page> findAllPages() {
		// Insertion order keeps the query's descending page order, and keying by page folds each
		// page's joined rows into one object.
		final Map<String, Security_Page> pages = new LinkedHashMap<String, Security_Page>();
		jdbcTemplate.query("select p.page, g.group_name, r.role_name, r.admin, r.viewer from security_page p"
				+ " left join security_page_group pg on pg.page = p.page"
				+ " left join security_group g on g.group_name = pg.group_name"
				+ " left join security_role r on r.role_name = g.role_name order by p.page desc",
				new RowCallbackHandler() {
					public void processRow(ResultSet rs) throws SQLException {
						Security_Page page = pages.get(rs.getString("page"));
						if (page == null) {
							page = new Security_Page();
							page.setPage(rs.getString("page"));
							page.setGroups(new ArrayList<Security_Group>());
							pages.put(page.getPage(), page);
						}
						// Skips the null row of a page without groups, so its list stays empty
						// rather than holding a group with null fields.
						if (rs.getString("group_name") != null)
							page.getGroups().add(GROUP_MAPPER.mapRow(rs, rs.getRow()));
					}
				});
		return new ArrayList<Security_Page>(pages.values());
	}

	public void saveLoggedOnUser(final Security_LogonAudit logonAudit) {
		KeyHolder keyHolder = new GeneratedKeyHolder();
		jdbcTemplate.update(new PreparedStatementCreator() {
			public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
				// Naming the ID column asks the driver to return the generated key, which is then
				// read back through keyHolder.
				PreparedStatement ps = con.prepareStatement("insert into security_logon_audit"
						+ " (user_name, time_stamp, ip_address) values (?, ?, ?)", new String[] { "ID" });
				ps.setString(1, logonAudit.getUserName());
				// A null time stamp makes this line throw NullPointerException before anything is
				// inserted.
				ps.setTimestamp(2, new Timestamp(logonAudit.getTimeStamp().getTime()));
				ps.setString(3, logonAudit.getIpAddress());
				return ps;
			}
		}, keyHolder);
		// One generated key is expected. If the driver returns none, getKey returns null and this
		// line throws.
		logonAudit.setId(keyHolder.getKey().intValue());
		logger.debug("Saved logon audit " + logonAudit.getId() + " for " + logonAudit.getUserName());
	}
}
