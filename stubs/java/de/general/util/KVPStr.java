/*
 * Stand-in for the maker's general library (de.general.util), which can't be had here: written from
 * its callers in this project, with only the members they call.
 */
package de.general.util;

/**
 * A key with a String value.
 */
public class KVPStr
{
	String key;
	String value;

	public KVPStr(String key, String value)
	{
		this.key = key;
		this.value = value;
	}

	public String getKey()
	{
		return key;
	}

	public String getValue()
	{
		return value;
	}
}
