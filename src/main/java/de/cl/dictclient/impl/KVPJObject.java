/*
 * Pairs a batch command name with its JSON argument object; postBatch sends each pair as {key:
 * value}.
 */
package de.cl.dictclient.impl;

import de.general.json.JObject;

public class KVPJObject
{
	String key;
	JObject value;

	public KVPJObject(String key, JObject value)
	{
		this.key = key;
		this.value = value;
	}

	public String getKey()
	{
		return key;
	}

	public JObject getValue()
	{
		return value;
	}
}
