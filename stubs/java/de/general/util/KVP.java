/*
 * Stand-in for the maker's general library (de.general.util), which can't be had here: written from
 * its callers in this project, with only the members they call.
 */
package de.general.util;

/**
 * A key with a value of any type.
 */
public class KVP
{
	String key;
	Object value;

	public KVP(String key, Object value)
	{
		this.key = key;
		this.value = value;
	}

	public String getKey()
	{
		return key;
	}

	public Object getValue()
	{
		return value;
	}
}
