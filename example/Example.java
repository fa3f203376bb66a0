import com.garnetor.security.CredentialsImpl;
import com.garnetor.security.server.ReceivedCredentialsImpl;
import com.sun.security.auth.callback.TextCallbackHandler;

import java.util.List;

import javax.security.auth.login.Configuration;

import org.garnetor.security.Credentials;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;

import weblogic.JaasConfiguration;

/**
 *  Logs a user in through a login entry, then receives invocation credentials for it.
 *  Arguments: USER ENTRY
 */
public class Example
{
	/** Runs the example. */
	public static void main(String[] args) throws Exception {
		// stands in for the WebLogic host, which takes the configuration class the credentials name
		Configuration.setConfiguration(new JaasConfiguration());
		// Both logins below prompt through this console handler.
		TextCallbackHandler handler = new TextCallbackHandler();

		// args[0] is the user and args[1] the login entry; with fewer arguments this throws.
		Credentials credentials = new CredentialsImpl(args[0], "Example", args[1], handler);
		print(credentials);

		// A null credential gives an acceptor-side GSS context with default credentials; the
		// credentials above serve as the acceptor's.
		ReceivedCredentialsImpl received = new ReceivedCredentialsImpl(args[0], "Example", handler, credentials,
			GSSManager.getInstance().createContext((GSSCredential) null));
		print(received);
		System.out.println("  accepting credentials: " + received.getAcceptingCredentials());
	}

	private static void print(Credentials credentials) {
		System.out.println(credentials);
		System.out.println("  authentication status: " + credentials.getAuthenticationStatus());
		// A failed login leaves no subject.
		if(credentials.getSubject() == null)
			System.out.println("  no subject");
		else
			System.out.println("  principals: " + List.copyOf(credentials.getSubject().getPrincipals()));
	}
}
