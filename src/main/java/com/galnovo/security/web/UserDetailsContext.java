/*
 * At application start, creates a concurrent set under "users" and sets a "restart" attribute.
 * UserDetailsObject instances join and leave that set as they are bound to and unbound from
 * sessions. Both attributes are removed at shutdown.
 */
package com.galnovo.security.web;

import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

@WebListener
public class UserDetailsContext implements ServletContextListener {

    public void contextDestroyed (ServletContextEvent context) {
        context.getServletContext ().removeAttribute ("users");
        context.getServletContext ().removeAttribute ("restart");
    }

    public void contextInitialized (ServletContextEvent context) {
        context.getServletContext ().setAttribute ("users", ConcurrentHashMap.<UserDetailsObject> newKeySet ());
        context.getServletContext ().setAttribute ("restart", "");
    }
}
