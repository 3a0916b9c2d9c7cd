/*
 * Holds the host, port, user name, password and debug flag for a DictionaryClient connection. The
 * constructor sets them once and the getters only read them, but the fields are package-private,
 * so code in this package can still change them.
 */
package de.cl.dictclient.impl;

/**
 * Where and as whom a DictionaryClient connects.
 */
public class ConnectionProfile
{
	String host;
	int port;
	String userName;
	String pwd;
	boolean bDebuggingEnabled;

	public ConnectionProfile(String host, int port, String userName, String pwd, boolean bDebuggingEnabled)
	{
		this.host = host;
		this.port = port;
		this.userName = userName;
		this.pwd = pwd;
		this.bDebuggingEnabled = bDebuggingEnabled;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getPassword()
	{
		return pwd;
	}

	public boolean isDebuggingEnabled()
	{
		return bDebuggingEnabled;
	}
}
