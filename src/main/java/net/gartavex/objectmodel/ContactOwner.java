/*
 * Two values, MYSELF and CONTACT, with no behavior attached.
 */
package net.gartavex.objectmodel;

public enum ContactOwner {
	MYSELF,
	CONTACT
}
