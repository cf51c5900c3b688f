/*
 * Spring Security gets the roles a request needs from here, built from pages and groups loaded
 * through SecurityService. Every lookup first rebuilds a map from page pattern to ROLE_
 * attributes. Each page allows all admin groups plus either its own groups or, if it has none, the
 * all-authenticated-users role. The request is then tested against the patterns in load order, and
 * the first match's attributes are returned.
 */
package com.galnovo.security.authentication;

import com.galnovo.security.model.Security_Group;
import com.galnovo.security.model.Security_Page;
import com.galnovo.security.services.SecurityService;
import com.galnovo.security.services.impl.SecurityServiceImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityConfig;
import org.springframework.security.web.FilterInvocation;
import org.springframework.security.web.access.intercept.FilterInvocationSecurityMetadataSource;
import org.springframework.security.web.util.AntPathRequestMatcher;

public class CustomFilterSecurityMetadataSource implements
		FilterInvocationSecurityMetadataSource
{
	/**
	 * The whole map is replaced by each reload and read by the lookup; volatile makes sure a
	 * thread sees a map another thread has just published.
	 */
	private static volatile Map<String, Collection<ConfigAttribute>> resourceMap = null;

	public Collection<ConfigAttribute> getAllConfigAttributes()
	{
		// Returning null tells Spring Security to skip validating configuration attributes at
		// startup.
		return null;
	}

	public Collection<ConfigAttribute> getAttributes(Object object)
			throws IllegalArgumentException
	{
		String url = "";
		// The map is reloaded from the service on every request, so changes to pages or groups
		// take effect on the next request.
		loadUrlAccessResource();

		FilterInvocation fi = (FilterInvocation) object;

		url = fi.getRequestUrl();

		int firstQuestionMarkIndex = url.indexOf("?");
		if (firstQuestionMarkIndex != -1)
		{
			url = url.substring(0, firstQuestionMarkIndex);
		}

		// Return the authorities required by the first page pattern matching the request
		Iterator<String> ite = resourceMap.keySet().iterator();
		while (ite.hasNext())
		{
			String resourceURL = ite.next();
			
			AntPathRequestMatcher antPathRequestMatcher = new AntPathRequestMatcher(resourceURL,fi.getRequest().getMethod());

			if (antPathRequestMatcher.matches(fi.getHttpRequest()))
			{
				return resourceMap.get(resourceURL);
			}
		}

		// Null means no page rule applies to this request.
		return null;
	}

	public boolean supports(Class<?> clazz)
	{
		return (FilterInvocation.class.isAssignableFrom(clazz));

	}

	private void loadUrlAccessResource()
	{

		// LinkedHashMap keeps the order of findAllPages, and that order decides which pattern wins
		// when several patterns match.
		Map<String, Collection<ConfigAttribute>> pageMap = new LinkedHashMap<String, Collection<ConfigAttribute>>();
	
		SecurityService securityService = new SecurityServiceImpl();
		List<Security_Group> adminGroups = securityService.findAdminGroups();
		List<String> adminGrps = new ArrayList<String>(adminGroups.size());
		
		for (Security_Group admin : adminGroups)
			adminGrps.add("ROLE_"+admin.getGroupName());
		
		List<Security_Page> urlAccessList = securityService.findAllPages();
	
		// Admin groups may access every page, in addition to the page's own groups
		for (Security_Page urlAccess : urlAccessList)
		{
			// Each page gets a fresh list because its own roles are appended to it. For admin
			// group Admins and a page with group Sales, the result is [ROLE_Admins, ROLE_Sales].
			List<ConfigAttribute> attributes = SecurityConfig
					.createList(adminGrps.toArray(new String[0]));
			List<String> groupsStr = new ArrayList<String>();
			if (!urlAccess.getGroups().isEmpty())
			{
				for (Security_Group group : urlAccess.getGroups())
					groupsStr.add("ROLE_"+group.getGroupName());
			}
			else
			{
				//Add in default a role that can only be satisfied by an authenticated user
				//no groups will correspond to this role.
				groupsStr.add("ROLE_"+Security_Group.ALL_AUTHENTICATED_USERS);
			}
	
			attributes.addAll(SecurityConfig.createList(groupsStr
					.toArray(new String[0])));
			// A repeated page pattern overwrites the earlier roles but keeps the earlier entry's
			// position in the iteration order.
			pageMap.put(urlAccess.getPage(), attributes);
		}
		// The finished map is published in a single assignment, so readers never see one that is
		// half built.
		resourceMap = pageMap;
	}
}
