package org.garnetor.security;

import javax.security.auth.Subject;

/**
 *  Credentials of a mechanism user established by its authentication,
 *  with the options they support and require.
 */
public interface Credentials
{
	/** Returns authentication status: 0 when authenticated, 2 when not. */
	int getAuthenticationStatus();

	/** Returns name of the provider (requester/acceptor) which authenticated the user. */
	String getProviderName();

	/** Returns the Subject established by the login. */
	Subject getSubject();

	/** Returns options supported when accepting requests. */
	AssociationOptions getAcceptingOptionsSupported();

	/** Sets options supported when accepting requests. */
	void setAcceptingOptionsSupported(AssociationOptions value);

	/** Returns options required when accepting requests. */
	AssociationOptions getAcceptingOptionsRequired();

	/** Sets options required when accepting requests. */
	void setAcceptingOptionsRequired(AssociationOptions value);

	/** Returns options supported when initiating requests. */
	AssociationOptions getInvocationOptionsSupported();

	/** Sets options supported when initiating requests. */
	void setInvocationOptionsSupported(AssociationOptions value);

	/** Returns options required when initiating requests. */
	AssociationOptions getInvocationOptionsRequired();

	/** Sets options required when initiating requests. */
	void setInvocationOptionsRequired(AssociationOptions value);

	/** Returns the user name. */
	String getName();
}
