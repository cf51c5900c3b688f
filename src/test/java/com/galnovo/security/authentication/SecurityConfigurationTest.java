/*
 * Integration tests that load the web application's Spring context and drive it with mock servlet
 * objects. startDirectory runs once, before the context is injected. It creates a self-signed
 * keystore if none exists and starts an in-memory LDAPS directory on a free port. It then sets
 * that URL and an in-memory H2 URL as system properties. Before each test, the security context is
 * cleared and the users set is prepared on a fresh servlet context. The roles, groups, pages and
 * page links are then merged into the database, so reruns against the kept database add no
 * duplicates.
 */
package com.galnovo.security.authentication;

import static org.junit.Assert.*;

import com.galnovo.security.web.UserDetailsContext;
import com.galnovo.security.web.UserDetailsObject;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.servlet.Filter;
import javax.servlet.ServletContextEvent;
import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.FilterInvocation;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.unboundid.ldap.listener.InMemoryDirectoryServerTool;

/**
 * Sign-in, the success handler, page access and access denied through the application's own
 * applicationContext.xml, against the stand-in directory (stubs/directory.ldif, started as
 * stubs/directory.sh does) and an in-memory database.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("file:src/main/webapp/WEB-INF/applicationContext.xml")
public class SecurityConfigurationTest {

	private static InMemoryDirectoryServerTool directory;
	private MockServletContext servletContext = new MockServletContext();

	@Autowired
	private AuthenticationManager authenticationManager;
	@Autowired
	private AuthenticationSuccessHandler authenticationSuccessHandler;
	@Autowired
	private FilterSecurityInterceptor filterSecurityInterceptor;
	@Autowired
	private Filter springSecurityFilterChain;
	@Autowired
	private DataSource dataSource;

	@BeforeClass
	public static void startDirectory() throws Exception {
		// Kept under target so later runs reuse the key pair instead of calling keytool again.
		File keyStore = new File("target/test-ldap.p12");
		// Runs the JDK's keytool and requires exit code 0. The certificate names localhost both by
		// DNS and by IP, the host the LDAPS URL below uses.
		if (!keyStore.exists())
			assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
					"-validity", "3650", "-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", "changeit")
					.inheritIO().start().waitFor());
		// Null output and error streams keep the tool silent.
		directory = new InMemoryDirectoryServerTool(null, null);
		// Port 0 lets the system pick a free port. runTool returns a ResultCode, whose intValue 0
		// means success, and leaves the server running for getDirectoryServer.
		assertEquals(0, directory.runTool("--baseDN", "dc=galnovo,dc=com", "--port", "0", "--ldifFile",
				"stubs/directory.ldif", "--useSSL", "--keyStorePath", keyStore.getPath(), "--keyStorePassword", "changeit")
				.intValue());
		// The port is known only after start, so the URL is built here and not in configuration.
		System.setProperty("security.ldap.url",
				"ldaps://localhost:" + directory.getDirectoryServer().getListenPort() + "/dc=galnovo,dc=com");
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open, so
		// rows survive from test to test in the same JVM.
		System.setProperty("security.db.url", "jdbc:h2:mem:security;DB_CLOSE_DELAY=-1");
	}

	@AfterClass
	public static void stopDirectory() {
		// Passing true also closes any client connections still open.
		directory.getDirectoryServer().shutDown(true);
	}

	@Before
	public void storeRows() {
		// Each test starts without a signed-in user left over from another.
		SecurityContextHolder.clearContext();
		// Gives the shared servlet context the users set that stored user details join.
		new UserDetailsContext().contextInitialized(new ServletContextEvent(servletContext));
		new JdbcTemplate(dataSource).batchUpdate(new String[] {
				"merge into security_role key (role_name) values ('administrator', true, false), ('viewer', false, true)",
				"merge into security_group key (group_name) values ('Admins', 'administrator'), ('viewers', 'viewer')",
				"merge into security_page key (page) values ('/admin/**'), ('/index.xhtml'), ('/open/**'), ('/open/index.xhtml')",
				"merge into security_page_group key (page, group_name) values ('/admin/**', 'Admins'), ('/index.xhtml', 'viewers'),"
						+ " ('/open/index.xhtml', 'viewers')" });
	}

	/**
	 * Calls the authentication manager alone, without the success handler, so the result carries
	 * the directory groups as its authorities.
	 */
	private Authentication signIn(String user, String password) {
		return authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(user, password));
	}

	/**
	 * Authorities give their authority string and config attributes their toString, so both
	 * compare as plain name sets.
	 */
	private static Set<String> names(Collection<?> authoritiesOrAttributes) {
		Set<String> names = new HashSet<String>();
		for (Object o : authoritiesOrAttributes)
			names.add(o instanceof GrantedAuthority ? ((GrantedAuthority) o).getAuthority() : o.toString());
		return names;
	}

	@Test
	public void signsInOverLdapsWithTheDirectoryGroupsAsAuthorities() {
		// These are the authorities before the success handler maps them; nick belongs to no group
		// yet still signs in.
		assertEquals(new HashSet<String>(Arrays.asList("ADMINS", "STAFF")), names(signIn("alice", "alice-pw").getAuthorities()));
		assertTrue(signIn("nick", "nick-pw").getAuthorities().isEmpty());
		try {
			// Only BadCredentialsException counts as the expected refusal; any other exception
			// fails the test.
			signIn("alice", "wrong");
			fail("a wrong password was taken");
		} catch (BadCredentialsException expected) {
		}
	}

	@Test
	public void successMatchesGroupsAuditsAndStoresUserDetails() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "POST", "/j_spring_security_check");
		MockHttpServletResponse response = new MockHttpServletResponse();
		authenticationSuccessHandler.onAuthenticationSuccess(request, response, signIn("alice", "alice-pw"));

		// A user whose groups match a stored group is sent to /index.xhtml.
		assertEquals("/index.xhtml", response.getRedirectedUrl());
		// ADMINS matched the stored group Admins despite the case difference and gains the ROLE_
		// prefix. STAFF has no group row and is dropped. Every accepted user also gets
		// ROLE_ALL_AUTHENTICATED_USERS.
		assertEquals(new HashSet<String>(Arrays.asList("ROLE_Admins", "ROLE_ALL_AUTHENTICATED_USERS")),
				names(SecurityContextHolder.getContext().getAuthentication().getAuthorities()));
		UserDetailsObject userDetails = (UserDetailsObject) request.getSession().getAttribute("userDetails");
		assertEquals("alice", userDetails.getUsername());
		assertTrue(userDetails.isAdmin());
		// The audit id kept in the session details must be the newest audit row for this user and
		// request address, which ties the success handler to saveLoggedOnUser.
		assertEquals(new JdbcTemplate(dataSource).queryForObject(
				"select max(id) from security_logon_audit where user_name = ? and ip_address = ?", Integer.class, "alice",
				request.getRemoteAddr()), userDetails.getLogonAuditId());

		// Cleared so that alice's context cannot affect olga's result. The directory accepts
		// olga's password, but the handler refuses her and sends her back to the login page with
		// deniedAccess.
		SecurityContextHolder.clearContext();
		response = new MockHttpServletResponse();
		authenticationSuccessHandler.onAuthenticationSuccess(request, response, signIn("olga", "olga-pw"));
		assertEquals("/login.xhtml?login_error=deniedAccess", response.getRedirectedUrl());
	}

	/**
	 * Asks the interceptor's metadata source which attributes guard a GET to servletPath with this
	 * query; null means no stored pattern matches.
	 */
	private Collection<ConfigAttribute> attributes(String servletPath, String query) {
		return filterSecurityInterceptor.getSecurityMetadataSource()
				.getAttributes(new FilterInvocation("", servletPath, null, query, "GET"));
	}

	@Test
	public void pageNeedsItsGroupsOrAnAdminGroup() {
		// A query string does not stop a match, and every matched page also admits the admin
		// groups: here Admins joins the page's own viewers.
		assertEquals(new HashSet<String>(Arrays.asList("ROLE_Admins", "ROLE_viewers")), names(attributes("/index.xhtml", "a=1")));
		assertEquals(new HashSet<String>(Arrays.asList("ROLE_Admins", "ROLE_ALL_AUTHENTICATED_USERS")),
				names(attributes("/open/page.xhtml", null)));
		// No stored pattern covers this path, so the interceptor gets no attributes for it.
		assertNull(attributes("/elsewhere.xhtml", null));
		assertEquals("the page before the /open/** that also matches", new HashSet<String>(Arrays.asList("ROLE_Admins", "ROLE_viewers")),
				names(attributes("/open/index.xhtml", null)));
	}

	@Test
	public void concurrentRequestsAllSeeThePagesGroups() throws Exception {
		// Eight threads each make 100 lookups at the same time, checking that the metadata source
		// serves concurrent requests without a null or an exception.
		ExecutorService threads = Executors.newFixedThreadPool(8);
		try {
			Callable<Void> requests = new Callable<Void>() {
				public Void call() {
					for (int i = 0; i < 100; i++)
						assertNotNull(attributes("/admin/index.xhtml", null));
					return null;
				}
			};
			// get rethrows a worker's assertion failure wrapped in ExecutionException, which fails
			// this test.
			for (Future<Void> result : threads.invokeAll(Collections.nCopies(8, requests)))
				result.get();
		} finally {
			threads.shutdown();
		}
	}

	/** A request as the filter chain sees it, in a session that holds the signed-in user's context. */
	private MockHttpServletResponse get(String servletPath, String user, String password) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "GET", servletPath);
		// The success handler runs first so that the context holds the mapped roles rather than
		// the raw directory groups.
		authenticationSuccessHandler.onAuthenticationSuccess(request, new MockHttpServletResponse(), signIn(user, password));
		// Stored under the key that Spring Security's session repository reads, then cleared from
		// the thread. The filter chain must therefore restore it from the session, as on a real
		// follow-up request.
		request.getSession().setAttribute("SPRING_SECURITY_CONTEXT", SecurityContextHolder.getContext());
		SecurityContextHolder.clearContext();
		// URL matching uses the servlet path, which the constructor's URI does not set.
		request.setServletPath(servletPath);
		MockHttpServletResponse response = new MockHttpServletResponse();
		// MockFilterChain ends the chain; when access is denied, the response records a forward
		// instead.
		springSecurityFilterChain.doFilter(request, response, new MockFilterChain());
		return response;
	}

	@Test
	public void userWithoutTheRoleIsForwardedToAccessDenied() throws Exception {
		assertEquals("/accessDenied.xhtml", get("/admin/index.xhtml", "victor", "victor-pw").getForwardedUrl());
		assertNull(get("/index.xhtml", "victor", "victor-pw").getForwardedUrl());
		assertNull(get("/admin/index.xhtml", "alice", "alice-pw").getForwardedUrl());
	}
}
