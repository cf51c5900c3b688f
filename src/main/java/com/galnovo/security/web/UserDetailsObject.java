/*
 * Holds a logged-in user's profile, group memberships and role flags, and registers itself in the
 * application-wide "users" set while it is bound to a session. Setting the groups derives the
 * admin and viewer flags, while hasRole checks a role name against the groups on each call.
 * Identity rests on the username alone, so the shared set keeps one entry per username.
 */
package com.galnovo.security.web;

import com.galnovo.security.model.Security_Group;
import com.galnovo.security.model.Security_Role;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class UserDetailsObject implements Serializable, HttpSessionBindingListener {

    private String root = "";
    
    @SuppressWarnings ("compatibility:2339796763707735476")
    final private static long serialVersionUID = 3361192900431160215L;
    private List<Security_Group> userGroups;
    private String username;
    private String email;
    private String firstName;
    private String lastName;
    private String defaultLandingPage;
    private Integer logonAuditId;
    private boolean admin = false;
    private boolean manager = false;
    private boolean viewer = false;
    private boolean restrictedViewer = false;
    /**
     * Reference to the shared set from the servlet context, captured on bind and unbind.
     * getUserObjects needs it to be set first.
     */
    private Set<UserDetailsObject> userObjects;
    
    public UserDetailsObject () {}

    public void setUserGroups (List<Security_Group> userGroups) {
        this.userGroups = userGroups;
        rolesPopulator ();
    }

    public List<Security_Group> getUserGroups () {
        return userGroups;
    }

    public String getUsername () {
        return username;
    }

    public void setUsername (String username) {
        this.username = username;
    }

    public String getEmail () {
        return email;
    }

    public void setEmail (String email) {
        this.email = email;
    }

    public String getFirstName () {
        return firstName;
    }

    public void setFirstName (String firstName) {
        this.firstName = firstName;
    }

    public String getLastName () {
        return lastName;
    }

    public void setLastName (String lastName) {
        this.lastName = lastName;
    }

    public String getFullName () {
        return new StringBuilder ().append (firstName).append (" ").append (lastName).toString ();
    }
    
    /**
     * Matches the name case-insensitively against each group's role name and returns false for
     * null or empty groups. Every group must have a role, since getRole is dereferenced.
     */
    public boolean hasRole (String role) {
        boolean match = false;
        
        if (userGroups == null || userGroups.isEmpty ())
            return false;
        
        for (Security_Group group : userGroups) {
            Security_Role r = group.getRole ();
            
            if (r.getRoleName ().equalsIgnoreCase (role)) {
                match = true;
                break;
            }
        }
        return match;
    }

    public boolean isAdmin () {
        return admin;
    }

    public boolean isManager () {
        return manager;
    }

    public boolean isViewer () {
        return viewer;
    }

    public boolean isRestrictedViewer () {
        return restrictedViewer;
    }
    
    /**
     * Admin takes precedence: the viewer loop runs only when no group has an admin role, so a user
     * in both kinds of group gets admin set and viewer not set. userGroups must be non-null when
     * this runs.
     */
    private void rolesPopulator () {
        for (Security_Group group : userGroups) {
            if (group.getRole ().isAdmin ()) {
                admin = true;
                break;
            }
        }
        
        if (admin) return;
        
        for (Security_Group group : userGroups) {
            if (group.getRole ().isViewer ()) {
                viewer = true;
                break;
            }
        }
        if (viewer) return;
    }

    /**
     * The hash uses only the username, matching equals. A null username hashes to 31.
     */
    public int hashCode () {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((username == null) ? 0 : username.hashCode ());
        return result;
    }

    public boolean equals (Object obj) {
        if (this == obj)
            return true;
            
        if (obj == null)
            return false;
            
        if (getClass () != obj.getClass ())
            return false;
            
        UserDetailsObject other = (UserDetailsObject) obj;
        
        // Two objects whose usernames are both null count as equal.
        if (username == null) {
            if (other.username != null)
                return false;
        } else if (!username.equals (other.username))
            return false;
        return true;
    }
    
    public List<UserDetailsObject> getUserObjects () {
        // Returns a copy, so callers cannot change the shared set through the returned list.
        return new ArrayList<UserDetailsObject> (userObjects);
    }

    public String getDefaultLandingPage () {
        return defaultLandingPage;
    }

    public void setDefaultLandingPage (String defaultLandingPage) {
        this.defaultLandingPage = defaultLandingPage;
    }

    public String getRoot () {
        return root;
    }

    public void setRoot (String root) {
        this.root = root;
    }

    public Integer getLogonAuditId () {
        return logonAuditId;
    }

    public void setLogonAuditId (Integer logonAuditId) {
        this.logonAuditId = logonAuditId;
    }

    public void valueBound (HttpSessionBindingEvent event) {
        userObjects = (Set<UserDetailsObject>) event.getSession ().getServletContext ().getAttribute ("users");
        // If an object with the same username is already in the set, this add leaves the earlier
        // object in place, since equals compares usernames.
        userObjects.add (this);
    }

    public void valueUnbound (HttpSessionBindingEvent event) {
        userObjects = (Set<UserDetailsObject>) event.getSession ().getServletContext ().getAttribute ("users");
        // Removal goes by username, so unbinding any one session of a user drops the single entry
        // shared by all of that user's sessions.
        userObjects.remove (this);
    }
}
