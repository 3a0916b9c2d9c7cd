/*
 * Pairs a batch command's key with its parsed reply; postBatch creates one per returned array
 * element, in the order of the requests.
 */
package de.cl.dictclient.impl;

public class ResponseEntry
{
	String key;
	JsonHttpRequesterResponse value;

	public ResponseEntry()
	{
	}

	public ResponseEntry(String key, JsonHttpRequesterResponse value)
	{
		this.key = key;
		this.value = value;
	}

	public String getKey()
	{
		return key;
	}

	public JsonHttpRequesterResponse getValue()
	{
		return value;
	}
}
