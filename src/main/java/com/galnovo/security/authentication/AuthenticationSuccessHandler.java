/*
 * After a successful login, the user's granted authorities are matched against the application's
 * security groups, and each match becomes a ROLE_ authority on an AuthenticationWrapper that
 * replaces the authentication in the security context. A UserDetailsObject holding the server
 * root, the groups and the username is then built, a logon audit row is saved, and the object is
 * stored in the session. Users with no matching group go back to the login page. Everyone else is
 * sent to the saved request URL or to the parent class's default target.
 */
package com.galnovo.security.authentication;

import com.galnovo.security.model.Security_Group;
import com.galnovo.security.model.Security_LogonAudit;
import com.galnovo.security.services.SecurityService;
import com.galnovo.security.services.impl.SecurityServiceImpl;
import com.galnovo.security.web.UserDetailsObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.access.WebInvocationPrivilegeEvaluator;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationSuccessHandler;
import org.springframework.security.web.savedrequest.HttpSessionRequestCache;
import org.springframework.security.web.savedrequest.RequestCache;
import org.springframework.security.web.savedrequest.SavedRequest;
import org.springframework.util.StringUtils;

public class AuthenticationSuccessHandler extends
		SimpleUrlAuthenticationSuccessHandler {
	
	Logger logger = Logger.getLogger(AuthenticationSuccessHandler.class.getName());
	/**
	 * This reads the request that was saved in the HTTP session before login interrupted it, so
	 * the user can be sent back to it.
	 */
	protected RequestCache requestCache = new HttpSessionRequestCache();
	protected WebInvocationPrivilegeEvaluator webInvocationPrivilegeEvaluator;
	
	@Override
	public void onAuthenticationSuccess(HttpServletRequest request,
			HttpServletResponse response, Authentication authentication)
			throws ServletException, IOException {
		
		UserDetailsObject userDetailsObject = new UserDetailsObject();
		
	    java.util.List<Security_Group> userGroups = new ArrayList<Security_Group>();
        // The same service instance supplies the group list and saves the logon audit below.
        SecurityService securityService = new SecurityServiceImpl();
		List<Security_Group> availableGroups = securityService.findAllGroups();
			
		Collection<GrantedAuthority> roles = new ArrayList<GrantedAuthority>();
		
		//Stuff for finding and setting Server address
		String serverAddress = request.getServerName();
		// For example, server name app.local on port 8443 gives the root app.local:8443.
		userDetailsObject.setRoot(serverAddress + ":" + request.getServerPort());
		
		// Group names are compared case-insensitively with each authority string, so authority
		// "admins" matches group "Admins" and yields ROLE_Admins. Two authorities that differ only
		// in case add the group twice.
		for (Security_Group group : availableGroups)
		{
 		   for (GrantedAuthority gAuthority : authentication.getAuthorities())
           {
              if (group.getGroupName().equalsIgnoreCase(gAuthority.getAuthority()))
              {
                 userGroups.add(group); 
                 roles.add(new SimpleGrantedAuthority("ROLE_"+group.getGroupName()));
              }
           }
		}
		
		//If user has no groups assigned they won't be able to access application. Redirect
		//them to login
		if(roles.isEmpty())
		{
			// This happens before the security context, audit or session are touched, so a denied
			// user leaves no logon record.
			getRedirectStrategy().sendRedirect(request,response, "/login.xhtml?login_error=deniedAccess");
			return;
		}
		
		//Add in all users role.  All users has no authorities, therefore if a page has
		//All for roles it must indicate that they apply to only authenticated users.
		roles.add(new SimpleGrantedAuthority("ROLE_"+Security_Group.ALL_AUTHENTICATED_USERS));
		// The wrapper must be in the security context before any redirect, because access checks
		// against page roles read the authentication from there.
		AuthenticationWrapper authenticationWrapper = new AuthenticationWrapper(authentication,roles);
	
		SecurityContextHolder.getContext().setAuthentication(authenticationWrapper);
		
		// The cast assumes the principal is a UserDetails; any other principal type throws
		// ClassCastException here.
		UserDetails principal = (UserDetails) authenticationWrapper.getPrincipal();
		userDetailsObject.setUserGroups(userGroups);
		userDetailsObject.setUsername(principal.getUsername());
		
		//Log user into DB
		Security_LogonAudit logonAudit = new Security_LogonAudit();
		logonAudit.setUserName(userDetailsObject.getUsername());
		logonAudit.setTimeStamp(new Date());
		logonAudit.setIpAddress(request.getRemoteAddr());
		securityService.saveLoggedOnUser(logonAudit);
		
		// An id of 0 is taken to mean the save assigned no id, so the session object keeps no
		// audit id.
		if (logonAudit.getId() != 0)
			userDetailsObject.setLogonAuditId(logonAudit.getId());
					
		// getSession creates a session if none exists, so the attribute is always stored.
		request.getSession().setAttribute("userDetails", userDetailsObject);
		
		SavedRequest savedRequest = requestCache.getRequest(request,
				response);
		// When no request was saved before login, the parent class chooses the target, normally
		// the default target URL.
		if (savedRequest == null) {
			super.onAuthenticationSuccess(request, response, authenticationWrapper);

			return;
		}
		String targetUrlParameter = getTargetUrlParameter();
		// If the default target is forced, or the request names a target through the target URL
		// parameter, the saved request is dropped and the parent class redirects instead.
		if (isAlwaysUseDefaultTargetUrl()
				|| (targetUrlParameter != null && StringUtils.hasText(request
						.getParameter(targetUrlParameter)))) {
			requestCache.removeRequest(request, response);
			super.onAuthenticationSuccess(request, response,
					authenticationWrapper);

			return;
		}
		// This removes any stored login failure from earlier attempts in this session before the
		// redirect.
		clearAuthenticationAttributes(request);
		// Use the DefaultSavedRequest URL
		String targetUrl = savedRequest.getRedirectUrl();
		logger.debug("Redirecting to DefaultSavedRequest Url: " + targetUrl);
		getRedirectStrategy().sendRedirect(request, response, targetUrl);
	}
	
	public void setWebInvocationPrivilegeEvaluator(WebInvocationPrivilegeEvaluator pe)
	{
		this.webInvocationPrivilegeEvaluator = pe;
	}
	
	@Override
	public void setDefaultTargetUrl(String defaultTargetUrl)
	{
		super.setDefaultTargetUrl(defaultTargetUrl);
	}
}
