/*
 * Access-denied failures are handled by forwarding the request on the server to a configured URL
 * instead of redirecting, so the browser address stays the same. The URL comes from
 * setAccessDeniedUrl and has to be set before the first denial is handled.
 */
package com.galnovo.security.authentication;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;

public class CustomAccessDeniedHandler implements AccessDeniedHandler 
{
	private String accessDeniedUrl;
 
	CustomAccessDeniedHandler() {
 
 
	}
 
	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response,
			AccessDeniedException accessDeniedException) throws IOException, ServletException
	{
		// A path without a leading slash is resolved relative to the current request's path.
		RequestDispatcher dispatcher = request.getRequestDispatcher(accessDeniedUrl);
        dispatcher.forward(request, response);
	}
	
	public void setAccessDeniedUrl(String accessDeniedUrlArg)
	{
		accessDeniedUrl = accessDeniedUrlArg;
	}
	
	public String getAccessDeniedUrl()
	{
		return accessDeniedUrl;
	}
 
}
