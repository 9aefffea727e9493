/*
 * Holds the logged-in user's name, domain and role, and builds from name and domain the ID that
 * getId returns.
 */
package com.telvizo.auth.user;

/**
 * The user who is logged in: name, domain and role. One instance is shared through the Spring
 * context and filled at login.
 */
public class UserInfo {

	private String userName;
	private String domain;
	private String role;

	/**
	 * @return the user's ID as it is stored with checked-out records and audit entries:
	 *         "domain\name", or the name alone when there is no domain
	 */
	public String getId() {
		if (domain == null || domain.isEmpty()) {
			return userName;
		}
		return domain + "\\" + userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
