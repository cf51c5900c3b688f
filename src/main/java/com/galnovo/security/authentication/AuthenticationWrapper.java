/*
 * Decorates a Spring Security Authentication so that authority checks see a supplied role
 * collection. Credentials, details, principal, name and the authenticated flag all come from, or
 * go to, the wrapped object. The wrapper keeps nothing of its own beyond the two references given
 * to the constructor.
 */
package com.galnovo.security.authentication;

import java.util.Collection;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;

/**
 * The signed-in user's authentication with the application's roles in place of the directory's
 * groups; every other call goes to the wrapped authentication.
 */
public class AuthenticationWrapper implements Authentication {

	private static final long serialVersionUID = 1L;
	private Authentication authentication;
	private Collection<GrantedAuthority> roles;

	public AuthenticationWrapper(Authentication authentication, Collection<GrantedAuthority> roles) {
		this.authentication = authentication;
		this.roles = roles;
	}

	/**
	 * Returns the collection given to the constructor, never the wrapped authentication's
	 * authorities.
	 */
	public Collection<? extends GrantedAuthority> getAuthorities() {
		return roles;
	}

	public Object getCredentials() {
		return authentication.getCredentials();
	}

	public Object getDetails() {
		return authentication.getDetails();
	}

	public Object getPrincipal() {
		return authentication.getPrincipal();
	}

	public boolean isAuthenticated() {
		return authentication.isAuthenticated();
	}

	/**
	 * Changes the flag on the wrapped authentication, so the change shows through both that object
	 * and this wrapper.
	 */
	public void setAuthenticated(boolean isAuthenticated) throws IllegalArgumentException {
		authentication.setAuthenticated(isAuthenticated);
	}

	public String getName() {
		return authentication.getName();
	}
}
