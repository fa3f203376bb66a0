package weblogic;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

/**
 *  Stand-in for the WebLogic host, which is not part of this library: the host's
 *  JAAS takes its login entries from the Configuration class that the system
 *  property <i>weblogic.security.jaas.Configuration</i> names. Install it with
 *  <i>Configuration.setConfiguration(new JaasConfiguration())</i>.
 */
public class JaasConfiguration extends Configuration
{
	/** System property naming the Configuration class */
	public static final String CONFIG_PROPERTY = "weblogic.security.jaas.Configuration";

	/**
	*  Creates the Configuration class which the system property names and returns its entries.
	*  @param name Name of the login entry
	*/
	public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
		try {
			Class<?> type = Class.forName(System.getProperty(CONFIG_PROPERTY));
			return ((Configuration) type.getDeclaredConstructor().newInstance()).getAppConfigurationEntry(name);
		}
		catch(ReflectiveOperationException e) {
			throw new SecurityException(e);
		}
	}
}
