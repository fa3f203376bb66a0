package com.garnetor.security.server;

import com.garnetor.debug.Category;
import com.garnetor.security.CredentialsImpl;

import java.util.Properties;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.garnetor.security.Credentials;
import org.garnetor.security.server.ReceivedCredentials;
import org.ietf.jgss.GSSContext;

/**
 *  Class which represents a wrapper for invocation credentials on the
 *  acceptor side.  
*/
public class ReceivedCredentialsImpl extends CredentialsImpl implements ReceivedCredentials
  {
  	private static Category dbg = Category.getCategory(ReceivedCredentialsImpl.class.getName());
	
	// to store invocation credentials context
  	private GSSContext context;
	// to store reference to validator accepting credential
  	private Credentials acceptingCredentials;

	/**
	*  Constructs a <i>com.garnetor.security.server.ReceivedCredentialsImpl</i> instance.
	*  @param name User name
	*  @param providerName Requester or Acceptor name used for authentication
	*  @param handler CallbackHandler instance over which acceptor Credentials will request necessary credentials from user
	*/
	public ReceivedCredentialsImpl(String name, String providerName, CallbackHandler handler, 
		Credentials acceptingCredentials, GSSContext context) {
		// start of synchronized block 
		synchronized(CONFIG_PROPERTY) {
			
			Properties props = null;
			String jaasConfClass = null;
			
			// This is the same retry loop as the base constructor and uses the same lock, so it
			// cannot interleave with base-class logins.
			do {
			// authentication is repeated while another thread
			// replaced the configuration and authentication did not succeed
			
			
				// set default runtime configuration to our implementation
				props = System.getProperties();
				props.put(CONFIG_PROPERTY, CONFIG_VALUE);
			
				// perform authentication
				init(name, providerName, handler, acceptingCredentials, context);
	
			
				// check configuration for other thread modifications...
				jaasConfClass = props.getProperty(CONFIG_PROPERTY);
			} while(!CONFIG_VALUE.equals(jaasConfClass) && this.authenticationStatus == 2);
			
		} // synchronized
	}
	
	/**
	 * Always logs in with the fixed configuration entry "ReceivedCredentials", not a name chosen
	 * by the caller.
	 */
	private void init(String name, String providerName, CallbackHandler handler,
		Credentials acceptingCredentials, GSSContext context) {
		this.name = name;
		this.providerName = providerName;
		// set default authentication status
		this.authenticationStatus = 2;
		// A failed login is logged and leaves status 2. The context and accepting credentials are
		// still stored either way.
		try {
			// finally perform authentication
			LoginContext loginCtx = new LoginContext("ReceivedCredentials", handler);
			loginCtx.login();
			this.subject = loginCtx.getSubject();
			this.authenticationStatus = 0;
		}
		catch(LoginException loginex) { dbg.error("", loginex); }

		// store invocation credentials context
		this.context = context;
		// store accepting credentials reference
		this.acceptingCredentials = acceptingCredentials;
	}

  /** 
    *  Returns a reference to Credentials representing the Acceptor identity.
    */
	public Credentials getAcceptingCredentials() {
		return this.acceptingCredentials;
	}

  /** 
    *  Returns the delegation state associated with the ReceivedCredentials.
    *  @return int delegation state
    */
	public int getDelegationState() {
		// Returns 1 regardless of the stored context.
		return 1;
	}

  /** 
    *  Returns the delegation mode which may be applicable in the 
    *  case of established association.
    *  @return int delegation mode
    */
	public int getDelegationMode() {
		return 1;
	}
	
	/**
	* Prints string description of Credentials (mechanism user name).
	*/
	public String toString() {
		return "ReceivedCredentials for: " + name;
	}
}
