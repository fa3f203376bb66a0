/*
 * Tests reading login entries from the file that the policy system property names. Each test sets
 * the property to a file under src/test/resources/jaas before building a WeblogicConfigFile, and
 * clearPolicy removes it afterwards, so the no-file case starts from an unset property. The tests
 * check module order, flags, options, null for an unknown entry, and a SecurityException for files
 * that cannot be read.
 */
package com.garnetor.security.util;

import static javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL;
import static javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag.REQUIRED;
import static javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag.REQUISITE;
import static javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;

import org.junit.After;
import org.junit.Test;

/**
 *  Reading login entries from the file the policy property names.
 */
public class WeblogicConfigFileTest
{
	private static final String POLICY = "weblogic.security.jaas.Policy";
	private static final String UNIX = "com.sun.security.auth.module.UnixLoginModule";
	private static final String KEYSTORE = "com.sun.security.auth.module.KeyStoreLoginModule";

	/** Leaves no policy file behind. */
	@After
	public void clearPolicy() {
		// Without this, a path left from an earlier test would make the no-file assertion in
		// refusesFilesItCannotTake find a file and not throw.
		System.clearProperty(POLICY);
	}

	/** Each entry's modules come back in file order, with their flags and options. */
	@Test
	public void readsEntries() {
		System.setProperty(POLICY, "src/test/resources/jaas/two-entries.config");
		// Built only after the property is set, so it reads the two-entry file.
		WeblogicConfigFile config = new WeblogicConfigFile();

		AppConfigurationEntry[] user = config.getAppConfigurationEntry("User");
		assertEquals(2, user.length);
		assertEquals(UNIX, user[0].getLoginModuleName());
		assertEquals(REQUIRED, user[0].getControlFlag());
		assertEquals(Map.of("debug", "true"), user[0].getOptions());
		assertEquals(KEYSTORE, user[1].getLoginModuleName());
		assertEquals(OPTIONAL, user[1].getControlFlag());
		assertEquals(Map.of("keyStoreURL", "file:keystore.p12", "keyStoreType", "PKCS12"), user[1].getOptions());

		AppConfigurationEntry[] remote = config.getAppConfigurationEntry("Remote");
		assertEquals(2, remote.length);
		assertEquals(SUFFICIENT, remote[0].getControlFlag());
		assertEquals(REQUISITE, remote[1].getControlFlag());

		// An entry the file lacks yields null, not an exception.
		assertNull(config.getAppConfigurationEntry("Missing"));
	}

	/** No policy file, an invalid control flag and an entry named twice are refused. */
	@Test
	public void refusesFilesItCannotTake() {
		// The property is unset here, since clearPolicy runs after every test.
		assertThrows(SecurityException.class, () -> new WeblogicConfigFile().getAppConfigurationEntry("User"));
		for(String file : new String[] { "bad-flag.config", "twice.config" }) {
			System.setProperty(POLICY, "src/test/resources/jaas/" + file);
			// The file name is the failure message, so a failure shows which file was accepted.
			assertThrows(file, SecurityException.class, () -> new WeblogicConfigFile().getAppConfigurationEntry("User"));
		}
	}
}
