/*
 * Keeps the Spring application context handed over at startup in a static weak reference, so that
 * static code can reach it through getAppCtx after Spring has called the setter.
 */
package com.galnovo.security.authentication;

import java.lang.ref.WeakReference;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class AppCtxProvider implements ApplicationContextAware {
	 
	  private static WeakReference<ApplicationContext> APP_CTX;
	  @Override
	  public void setApplicationContext(ApplicationContext applicationContext) throws BeansException
	  {
	    APP_CTX = new WeakReference<ApplicationContext>(applicationContext);
	  }
	 
	  public static ApplicationContext getAppCtx()
	  {
	    // This throws NullPointerException if setApplicationContext has not run yet, and returns
	    // null once the context has been garbage collected.
	    return APP_CTX.get();
	  }
	}
