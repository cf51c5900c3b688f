/*
 * Unit tests, without a container, of the user details bean, of the listener that keeps the
 * servlet context's users set, and of UserBean. Groups are built in memory with only a role.
 * Sessions are Spring mocks tied to a MockServletContext. For the last test, a hand-made
 * FacesContext is installed as current.
 */
package com.galnovo.security.web;

import static org.junit.Assert.*;

import com.galnovo.security.model.Security_Group;
import com.galnovo.security.model.Security_Role;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.faces.context.ExternalContext;
import javax.faces.context.ExternalContextWrapper;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextWrapper;
import javax.servlet.ServletContextEvent;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

/** The signed-in user's details in pages, and the set of signed-in users. */
public class UserDetailsTest {

	/**
	 * Leaves groupName unset, since the flags and hasRole depend only on the role.
	 */
	private static Security_Group group(String roleName, boolean admin, boolean viewer) {
		Security_Role role = new Security_Role();
		role.setRoleName(roleName);
		role.setAdmin(admin);
		role.setViewer(viewer);
		Security_Group group = new Security_Group();
		group.setRole(role);
		return group;
	}

	/**
	 * Arrays.asList gives a fixed-size list backed by the arguments; with no groups the user gets
	 * an empty list.
	 */
	private static UserDetailsObject user(String name, Security_Group... groups) {
		UserDetailsObject user = new UserDetailsObject();
		user.setUsername(name);
		user.setUserGroups(Arrays.asList(groups));
		return user;
	}

	@Test
	public void rolesOfTheGroupsSetTheFlagsAndHasRole() {
		// The viewer group comes first, yet admin wins and isViewer is false. hasRole matches
		// ADMINISTRATOR against administrator, so case is ignored.
		UserDetailsObject admin = user("alice", group("viewer", false, true), group("administrator", true, false));
		assertTrue(admin.isAdmin());
		assertFalse("admin takes precedence over viewer", admin.isViewer());
		assertTrue(admin.hasRole("ADMINISTRATOR"));
		assertFalse(admin.hasRole("manager"));

		UserDetailsObject viewer = user("victor", group("viewer", false, true));
		assertFalse(viewer.isAdmin());
		assertTrue(viewer.isViewer());
		// A user with no groups holds no role.
		assertFalse(user("nick").hasRole("viewer"));
	}

	@Test
	public void sessionBindingJoinsAndLeavesTheUsersSet() {
		MockServletContext servletContext = new MockServletContext();
		// Must run before any session binding so that the users set exists in the context.
		new UserDetailsContext().contextInitialized(new ServletContextEvent(servletContext));
		MockHttpSession aliceSession = new MockHttpSession(servletContext);
		MockHttpSession victorSession = new MockHttpSession(servletContext);
		UserDetailsObject alice = user("alice");
		// Setting the attribute on a mock session notifies the bound value, which adds the user to
		// the context's set. Both sessions share servletContext, so alice sees two users.
		aliceSession.setAttribute("userDetails", alice);
		victorSession.setAttribute("userDetails", user("victor"));
		assertEquals(2, alice.getUserObjects().size());

		// invalidate unbinds every attribute, removing victor; removeAttribute does the same for
		// alice, leaving the set empty.
		victorSession.invalidate();
		assertEquals(Collections.singletonList(alice), alice.getUserObjects());
		aliceSession.removeAttribute("userDetails");
		assertTrue(((java.util.Set<?>) servletContext.getAttribute("users")).isEmpty());
	}

	@Test
	public void concurrentSignInsAllJoinTheUsersSet() throws Exception {
		final MockServletContext servletContext = new MockServletContext();
		new UserDetailsContext().contextInitialized(new ServletContextEvent(servletContext));
		// Eight threads each bind 500 users with distinct names, so a final size of 4000 shows
		// that no addition to the shared set was lost.
		ExecutorService threads = Executors.newFixedThreadPool(8);
		try {
			List<Callable<Void>> signIns = new ArrayList<Callable<Void>>();
			for (int t = 0; t < 8; t++) {
				final String prefix = "user" + t + "-";
				signIns.add(new Callable<Void>() {
					public Void call() {
						for (int i = 0; i < 500; i++)
							new MockHttpSession(servletContext).setAttribute("userDetails", user(prefix + i));
						return null;
					}
				});
			}
			for (Future<Void> result : threads.invokeAll(signIns))
				result.get();
		} finally {
			threads.shutdown();
		}
		assertEquals(4000, ((java.util.Set<?>) servletContext.getAttribute("users")).size());
	}

	@Test
	public void userBeanTakesTheSessionsUserDetailsWhenFacesIsCurrent() {
		// With no current FacesContext, UserBean still returns a details object rather than null.
		assertNotNull(new UserBean().getUserDetails());

		final UserDetailsObject alice = user("alice");
		// Overrides only getSessionMap, whose single entry is what UserBean reads under
		// userDetails.
		final ExternalContext externalContext = new ExternalContextWrapper() {
			public ExternalContext getWrapped() {
				return null;
			}

			public Map<String, Object> getSessionMap() {
				return Collections.<String, Object> singletonMap("userDetails", alice);
			}
		};
		FacesContext facesContext = new FacesContextWrapper() {
			{
				// The instance initializer registers this context as the thread's current one,
				// which FacesContext.getCurrentInstance then returns.
				setCurrentInstance(this);
			}

			public FacesContext getWrapped() {
				return null;
			}

			public ExternalContext getExternalContext() {
				return externalContext;
			}

			// release clears the current instance, so the finally block keeps this context from
			// reaching other tests on the same thread.
			public void release() {
				setCurrentInstance(null);
			}
		};
		try {
			// assertSame shows that the bean returns the very object held in the session map.
			assertSame(alice, new UserBean().getUserDetails());
		} finally {
			facesContext.release();
		}
	}
}
