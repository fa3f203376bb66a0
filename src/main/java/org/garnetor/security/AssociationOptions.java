package org.garnetor.security;

/**
 *  Options which Credentials support or require when accepting or initiating
 *  requests. Credentials store them and compare them by reference.
 */
public class AssociationOptions
{
}
