/*
 * Carries one parsed reply: the success flag, the server duration (-1 when none was sent), and the
 * payload in exactly one of obj, array or value depending on which constructor ran, with the other
 * two null. For a JValue payload the wrapped Java value is stored rather than the JValue. The
 * error getters look only at obj, so an error payload that is an array or a plain value yields a
 * null id and message.
 */
package de.cl.dictclient.impl;

import de.general.json.JArray;
import de.general.json.JObject;
import de.general.json.JProperty;
import de.general.json.JValue;

public class JsonHttpRequesterResponse
{
	public boolean bSuccess;

	public JObject obj;
	public JArray array;
	public Object value;
	
	public int duration;

	public JsonHttpRequesterResponse(boolean bSuccess, JValue obj, int duration)
	{
		this.bSuccess = bSuccess;

		this.array = null;
		this.obj = null;
		this.value = obj.getValue();
		
		this.duration = duration;
	}

	public JsonHttpRequesterResponse(boolean bSuccess, JArray obj, int duration)
	{
		this.bSuccess = bSuccess;

		this.array = obj;
		this.obj = null;
		this.value = null;
		
		this.duration = duration;
	}

	public JsonHttpRequesterResponse(boolean bSuccess, JObject obj, int duration)
	{
		this.bSuccess = bSuccess;

		this.array = null;
		this.obj = obj;
		this.value = null;
		
		this.duration = duration;
	}

	public String getErrorIDString()
	{
		if (bSuccess)
			return null;
		if (obj == null)
			return null;
		JProperty property = obj.getProperty("errID");
		if (property == null)
			return null;
		if (property.getValue() == null)
			return null;
		// The text is trimmed and a blank one turns into null, so callers can test the id with a
		// plain equals.
		String s = property.getValue().toString();
		// just in case the value was empty
		if (s != null)
		{
			s = s.trim();
			if (s.length() == 0)
				s = null;
		}
		return s;
	}

	public String getErrorMessage()
	{
		if (bSuccess)
			return null;
		if (obj == null)
			return null;
		JProperty property = obj.getProperty("errMsg");
		if (property == null)
			return null;
		if (property.getValue() == null)
			return null;
		String s = property.getValue().toString();
		// just in case the value was empty
		if (s != null)
		{
			s = s.trim();
			if (s.length() == 0)
				s = null;
		}
		return s;
	}
}
