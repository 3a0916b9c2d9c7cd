/*
 * Holds the outcome of a batch POST: either a single error object or an array of per-command
 * entries, depending on which constructor ran, plus the duration the server reported. The two
 * getters read "errID" and "errMsg" from the error object and return null on success, when no
 * error object or property exists, or when the value is blank.
 */
package de.cl.dictclient.impl;

import de.general.json.JObject;
import de.general.json.JProperty;

public class JsonHttpRequesterBatchResponse
{
	public boolean bSuccess;

	public JObject error;

	public ResponseEntry responses[];

	public int duration;

	public JsonHttpRequesterBatchResponse(boolean bSuccess, JObject obj, int duration)
	{
		this.bSuccess = bSuccess;

		error = obj;
		responses = null;

		this.duration = duration;
	}

	public JsonHttpRequesterBatchResponse(boolean bSuccess, ResponseEntry[] obj, int duration)
	{
		this.bSuccess = bSuccess;

		error = null;
		responses = obj;

		this.duration = duration;
	}

	public String getErrorIDString()
	{
		if (bSuccess)
			return null;
		if (error == null)
			return null;
		JProperty property = error.getProperty("errID");
		if (property == null)
			return null;
		if (property.getValue() == null)
			return null;
		// The value is trimmed and a blank one becomes null, so callers can compare the result
		// directly against a fixed id string.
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
		if (error == null)
			return null;
		JProperty property = error.getProperty("errMsg");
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
