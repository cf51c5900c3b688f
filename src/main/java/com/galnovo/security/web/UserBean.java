/*
 * Session-scoped JSF bean that exposes the current user's UserDetailsObject. The object is taken
 * from the session map entry "userDetails" when a FacesContext exists, and it can be replaced
 * through the injected managed property.
 */
package com.galnovo.security.web;

import java.io.Serializable;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.SessionScoped;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

@ManagedBean (name = "userBean")
@SessionScoped
public class UserBean implements Serializable {
    
    final private static long serialVersionUID = -6656063136772234829L;

    @ManagedProperty ("#{userDetails}")
    private UserDetailsObject userDetails;
    
    public UserBean () {
        userDetails = new UserDetailsObject ();
        // Outside a JSF request the context is null, and the newly built empty object stays.
        // Otherwise the session entry replaces it, leaving null when no entry is present.
        FacesContext context = FacesContext.getCurrentInstance ();
        
        if (context != null) {
            ExternalContext extContext = context.getExternalContext ();
            if (extContext != null)
                userDetails = (UserDetailsObject) extContext.getSessionMap ().get ("userDetails");
        }
    }
    
    public UserDetailsObject getUserDetails () {
        return userDetails;
    }
    
    public void setUserDetails (UserDetailsObject userDetails) {
        this.userDetails = userDetails;
    }
}
