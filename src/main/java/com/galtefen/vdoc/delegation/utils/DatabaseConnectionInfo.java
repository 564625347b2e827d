/*
 * Holds, unchanged after construction, the JDBC URL and account needed to open a connection to one
 * document management database, along with the name and label that identify and show it.
 */
package com.galtefen.vdoc.delegation.utils;

/**
 * How to reach a document management database: its name, label, JDBC URL and account.
 */
public class DatabaseConnectionInfo {

	private final String name;

	private final String label;

	private final String url;

	private final String user;

	private final String password;

	public DatabaseConnectionInfo(String name, String label, String url, String user, String password) {
		this.name = name;
		this.label = label;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
