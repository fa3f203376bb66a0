package com.garnetor.security;

import com.garnetor.debug.Category;

import java.util.Objects;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.garnetor.security.AssociationOptions;
import org.garnetor.security.Credentials;

/**
 *  This class is the base class for the Credentials implementations.
 *  Its constructor implements the authentication procedure and supports
 *  synchronized authentication.
 *  
 */
public class CredentialsImpl implements Credentials
 {	
 	/** Debug category */
 	private static Category dbg = Category.getCategory(CredentialsImpl.class.getName());
	
	/**
	 * The constructors put CONFIG_VALUE under this system property before each login and check it
	 * afterwards. The same constant is the lock they hold, so logins by this class and
	 * ReceivedCredentialsImpl run one at a time.
	 */
	public static final String CONFIG_PROPERTY = "weblogic.security.jaas.Configuration" ;
	public static final String CONFIG_VALUE = "com.garnetor.security.util.WeblogicConfigFile" ;

 	/** Credentials options */
  	protected AssociationOptions acceptingSupportedOptions;
  	/**
  	 * Each option field is only set through its setter; equals compares them by reference.
  	 */
  	protected AssociationOptions acceptingRequiredOptions;
  	protected AssociationOptions invocationSupportedOptions;
  	protected AssociationOptions invocationRequiredOptions;
  	/** Authentication state */
  	protected int authenticationStatus;
	/** Name of provider (requester/acceptor) which authenticated the mechanism user */
 	protected String providerName;
	/** Subject established by the login */
 	protected Subject subject;
	/** User name */
 	protected String name;
	
 	
	/**
	 * Leaves the object with status 2, the same value a failed login leaves, and with no name,
	 * provider or subject.
	 */
	protected CredentialsImpl() 
	{   
		authenticationStatus = 2;
	}
	
	/**
	*  Constructs a <i>com.garnetor.security.CredentialsImpl</i> instance.
	*  @param name User name
	*  @param providerName Requester or Acceptor name used for authentication
	*  @param loginContextName Name of the JAAS login configuration entry used for authentication
	*  @param handler CallbackHandler instance which will request necessary credentials from user
	*/
	public CredentialsImpl(String name, String providerName, String loginContextName, CallbackHandler handler) {
		// start of synchronized block 
		synchronized(CONFIG_PROPERTY) {
			
			Properties props = null;
			String jaasConfClass = null;
			
			// Another pass runs only when login failed and the property no longer holds
			// CONFIG_VALUE afterwards. A successful login ends the loop even if the property was
			// changed. A failure with the property unchanged ends it after one pass.
			do {
			// authentication is repeated while another thread
			// replaced the configuration and authentication did not succeed

			
				// set default runtime configuration to our implementation
				props = System.getProperties();
				// The property is rewritten on every pass because code that does not hold this
				// lock can change it during login.
				props.put(CONFIG_PROPERTY, CONFIG_VALUE);
			
				// perform authentication
				init(name, providerName, loginContextName, handler);
			
				// check configuration for other thread modifications...
				jaasConfClass = props.getProperty(CONFIG_PROPERTY);
			} while(!CONFIG_VALUE.equals(jaasConfClass) && this.authenticationStatus == 2);
			
			
		} // synchronized
	}
	
	/**
	 * Name, provider and status are reset on each call, so a repeated pass starts from the same
	 * state. The subject is written only when login succeeds.
	 */
	private void init(String name, String providerName, String loginContextName, CallbackHandler handler) {
		this.name = name;
		this.providerName = providerName;
		// set default authentication status
		this.authenticationStatus = 2;
		// Only LoginException is caught here; any other exception from the login leaves the
		// constructor.
		try {
			// finally perform authentication
			LoginContext loginCtx = new LoginContext(loginContextName, handler);
			loginCtx.login();
			this.subject = loginCtx.getSubject();
			// Status 0 is set only after login() returns without throwing.
			this.authenticationStatus = 0;
		}
		catch(LoginException loginex) { 
			// a failed login keeps the default status
		}
	}

 	/** Returns authentication status. */
	public int getAuthenticationStatus() {
		return this.authenticationStatus;
	}
		
 	/** Returns name of corresponding provider */
	public String getProviderName() {
		return providerName;
	}

 	/** Returns opaque data identifying security context of the mechanism user which is underlying the 
	*  <i>org.garnetor.security.Credentials</i> object. */
	public Subject getSubject() {
		return subject;
	}

 	/** Returns options supported by the Credentials when accepting requests. 
	* @see org.garnetor.security.AssociationOptions
	*/
	public AssociationOptions getAcceptingOptionsSupported() {
		return acceptingSupportedOptions;
	}

 	/** Sets options supported by the Credentials when accepting requests.
	*  @param value Options specifying Credentials capabilities
	*  @see org.garnetor.security.AssociationOptions
	* If changeable any later modification may affect successfully established Associations
	*/
	public void setAcceptingOptionsSupported(AssociationOptions value) {
		acceptingSupportedOptions = value;
	}

 	/** Returns options required/selected by the Credentials when accepting requests. 
	* @see org.garnetor.security.AssociationOptions
	*/
	public AssociationOptions getAcceptingOptionsRequired() {
		return acceptingRequiredOptions;
	}

 	/** Sets options required/selected by the Credentials when accepting requests. 
	* @see org.garnetor.security.AssociationOptions
	* If changeable any later modification may affect successfully established Associations
	*/
	public void setAcceptingOptionsRequired(AssociationOptions value) {
		acceptingRequiredOptions = value;
	}

 	/** Returns options supported by the Credentials when initiating requests. 
	* @see org.garnetor.security.AssociationOptions
	*/
	public AssociationOptions getInvocationOptionsSupported() {
		return invocationSupportedOptions;
	}

 	/** Sets options supported by the Credentials when initiating requests. 
	* @see org.garnetor.security.AssociationOptions
	* If changeable any later modification may affect successfully established Associations
	*/
	public void setInvocationOptionsSupported(AssociationOptions value) {
		invocationSupportedOptions = value;
	}

 	/** Returns options required/selected by the Credentials when initiating requests. 
	* @see org.garnetor.security.AssociationOptions
	*/
	public AssociationOptions getInvocationOptionsRequired() {
		return invocationRequiredOptions;
	}

 	/** Sets options required/selected by the Credentials when initiating requests. 
	* If changeable any later modification may affect successfully established Associations
	* @see org.garnetor.security.AssociationOptions
	*/
	public void setInvocationOptionsRequired(AssociationOptions value) {
		this.invocationRequiredOptions = value;
	}

	/**
	* Checks for equality of two credentials. Equality is tested by comparing of Credentials options
	* and underlying user credentials.
	*/
	public boolean equals(Object another) {
		if(!(another instanceof CredentialsImpl))
			return false;
		CredentialsImpl credential = (CredentialsImpl) another;
		// Two credentials that both failed to log in, and share the same option objects, are equal
		// because both subjects are null. hashCode stays consistent with this, since equal objects
		// always have equal subjects.
		if(this.acceptingRequiredOptions == credential.acceptingRequiredOptions &&
      	this.acceptingSupportedOptions == credential.acceptingSupportedOptions &&
      	this.invocationRequiredOptions == credential.invocationRequiredOptions && 
       	this.invocationSupportedOptions == credential.invocationSupportedOptions && 
		Objects.equals(this.subject, credential.subject))
		return true;
		return false;
	}	
	
	/**
	* Calculates hash code for <i>com.garnetor.security.CredentialsImpl</i> instance. 
	* Currently based on hash code of underlying subject.
	*/
	public int hashCode() {
		// currently returns the hash of underlying subject
		return Objects.hashCode(this.subject);
	}
	
	/**
	* Prints string description of Credentials (mechanism user name).
	*/
	public String toString() {
		// Prints "Credentials for: null" when no name was set, as after the protected constructor.
		return "Credentials for: " + name;
	}

	/**
	* Returns the user name.
	*/
	public String getName() 
	{ 
		return this.name;
	}

}
