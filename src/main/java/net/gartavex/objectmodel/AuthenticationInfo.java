/*
 * Mutable holder for login credentials (a username, a password and a second password) plus the
 * AuthenticationType; the strings start empty and the type starts null.
 */
package net.gartavex.objectmodel;

public final class AuthenticationInfo {
	public String getUsername() {
		return _Username;
	}
	public void setUsername(String value) {
		_Username = value;
	}
	private String _Username = "";
	public String getPassword() {
		return _Password;
	}
	public void setPassword(String value) {
		_Password = value;
	}
	private String _Password = "";

	public String getPassword2() {
		return password2;
	}

	public void setPassword2(String password2) {
		this.password2 = password2;
	}

	private String password2 = "";

	public AuthenticationType getAuthenticationType() {
		return _AuthenticationType;
	}
	public void setAuthenticationType(AuthenticationType value) {
		_AuthenticationType = value;
	}
	private AuthenticationType _AuthenticationType;
}
