/*
 * Kinds of authentication an AuthenticationInfo can record.
 */
package net.gartavex.objectmodel;

public enum AuthenticationType {
	UsernamePassword, OTPCOUNTER, OTPPINCOUNTER, DEVICE_SPECIFICATION
}
