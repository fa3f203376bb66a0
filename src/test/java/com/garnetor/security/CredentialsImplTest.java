package com.garnetor.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garnetor.security.server.ReceivedCredentialsImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginException;

import org.garnetor.security.AssociationOptions;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import weblogic.JaasConfiguration;

/**
 *  Logins of the credentials through the JDK's UnixLoginModule, with the host's stand-in installed.
 */
public class CredentialsImplTest
{
	/**
	 * Property naming the login file; each test sets it and clearPolicy removes it, so no test
	 * inherits another's file.
	 */
	private static final String POLICY = "weblogic.security.jaas.Policy";
	/** UnixLoginModule asks nothing */
	private static final CallbackHandler NO_CALLBACKS = callbacks -> { };

	/** Installs the host's configuration as the example does. */
	@BeforeClass
	public static void installHost() {
		// setConfiguration is JVM-wide, so installing it once serves every test.
		Configuration.setConfiguration(new JaasConfiguration());
	}

	/** Leaves no policy file behind. */
	@After
	public void clearPolicy() {
		System.clearProperty(POLICY);
	}

	private static CredentialsImpl login(String entry) {
		System.setProperty(POLICY, "src/test/resources/jaas/login.config");
		return new CredentialsImpl("alice", "Requester", entry, NO_CALLBACKS);
	}

	/** An entry in the file logs the user in; one it lacks does not. */
	@Test
	public void logsInThroughEntry() {
		CredentialsImpl credentials = login("User");
		assertEquals(0, credentials.getAuthenticationStatus());
		assertFalse(credentials.getSubject().getPrincipals().isEmpty());
		assertEquals("alice", credentials.getName());

		// login.config has no Missing entry, so the login fails with status 2 and no subject
		// instead of throwing.
		CredentialsImpl failed = login("Missing");
		assertEquals(2, failed.getAuthenticationStatus());
		assertNull(failed.getSubject());
	}

	/** Credentials logged in alike are equal while their options are the same; failed ones compare without a subject. */
	@Test
	public void comparesSubjectAndOptions() {
		AssociationOptions options = new AssociationOptions();
		CredentialsImpl one = login("User");
		CredentialsImpl two = login("User");
		one.setAcceptingOptionsRequired(options);
		two.setAcceptingOptionsRequired(options);
		assertEquals(one, two);
		assertEquals(one.hashCode(), two.hashCode());

		// Options compare by reference, so a new, empty AssociationOptions still makes the two
		// unequal.
		two.setInvocationOptionsSupported(new AssociationOptions());
		assertNotEquals(one, two);

		CredentialsImpl failed = login("Missing");
		assertNotEquals(failed, login("User"));
		// Failed credentials both lack a subject, so their hash codes agree.
		assertEquals(failed.hashCode(), login("Missing").hashCode());
	}

	/** Received credentials log in through their own entry and keep the acceptor's credentials. */
	@Test
	public void receivesCredentials() {
		CredentialsImpl acceptor = login("User");
		ReceivedCredentialsImpl received = new ReceivedCredentialsImpl("alice", "Acceptor", NO_CALLBACKS, acceptor, null);
		assertEquals(0, received.getAuthenticationStatus());
		assertSame(acceptor, received.getAcceptingCredentials());
	}

	/** A file without the ReceivedCredentials entry fails that login and reports it. */
	@Test
	public void reportsFailedReceivedLogin() {
		List<LogRecord> records = new ArrayList<>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) { records.add(record); }
			public void flush() { }
			public void close() { }
		};
		Logger log = Logger.getLogger(ReceivedCredentialsImpl.class.getName());
		log.addHandler(handler);
		// Keeps the expected SEVERE record off the console.
		log.setUseParentHandlers(false);
		System.setProperty(POLICY, "src/test/resources/jaas/two-entries.config");
		ReceivedCredentialsImpl received = new ReceivedCredentialsImpl("alice", "Acceptor", NO_CALLBACKS, null, null);
		// Restored before asserting, so a failing assertion cannot leave the handler attached.
		log.removeHandler(handler);
		log.setUseParentHandlers(true);

		assertEquals(2, received.getAuthenticationStatus());
		// records.get(0) throws if the failure was not logged.
		assertEquals(Level.SEVERE, records.get(0).getLevel());
		assertTrue(records.get(0).getThrown() instanceof LoginException);
	}
}
