package org.garnetor.security.server;

import org.garnetor.security.Credentials;

/**
 *  Invocation credentials received on the acceptor side.
 */
public interface ReceivedCredentials extends Credentials
{
	/** Returns the Credentials representing the Acceptor identity. */
	Credentials getAcceptingCredentials();

	/** Returns the delegation state associated with the ReceivedCredentials. */
	int getDelegationState();

	/** Returns the delegation mode applicable to an established association. */
	int getDelegationMode();
}
