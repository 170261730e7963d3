package com.norsalor.bridgegate.services.auth;

import java.util.List;

/**
 * A way of checking logins for an AuthService (e.g. SAML): its parameters come from the
 * service.
 */
public abstract class BaseAuthProvider {
	/**
	 * Must be set before the other methods run, since the provider's parameters come from this
	 * service.
	 */
	protected AuthService authService;

	public AuthService getAuthService() {
		return authService;
	}

	public void setAuthService(AuthService authService) {
		this.authService = authService;
	}

	public abstract boolean authenticate(String username, String password) throws AuthProviderException;

	/**
	 * Checks a login without a username and password passed here.
	 */
	public abstract boolean authenticate() throws AuthProviderException;

	public abstract boolean doesExist(String username) throws AuthProviderException;

	public abstract List<String> getGroupNamesForUser(String username) throws AuthProviderException;
}
