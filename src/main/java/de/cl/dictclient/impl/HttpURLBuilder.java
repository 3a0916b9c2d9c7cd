/*
 * Assembles an http URL as text: the constructor writes the scheme, host, an optional port and the
 * base path, each addParameter call appends one URL-encoded key=value pair, and toString returns
 * what has been built so far. The two flags make the first pair start with '?' and every later
 * pair with '&'.
 */
package de.cl.dictclient.impl;

import de.general.json.JArray;
import de.general.json.JObject;
import de.general.json.JValue;
import de.general.json.JsonSerializer;

import java.net.URLEncoder;

public class HttpURLBuilder
{
	private static final JsonSerializer jsonSerializer = new JsonSerializer();

	StringBuilder sb;
	boolean bNeedsQuestionMark = true;
	boolean bNeedsAmpersand = false;

	public HttpURLBuilder(String host, int port, String basePath)
	{
		sb = new StringBuilder("http://");
		sb.append(host);
		if (port != 80)
		{
			sb.append(':');
			sb.append(port);
		}
		sb.append(basePath);
	}

	public void addParameter(String key, Object value)
	{
		if (bNeedsQuestionMark)
		{
			sb.append('?');
			bNeedsQuestionMark = false;
		}

		if (bNeedsAmpersand)
			sb.append('&');
		else
			bNeedsAmpersand = true;
		try
		{
			sb.append(URLEncoder.encode(key, "UTF8"));
			sb.append('=');
			// A null value, or one that converts to an empty string, still leaves "key=" in the
			// URL.
			if (value != null)
			{
				String sValue = __toStr(value);
				if ((sValue != null) && (sValue.length() > 0))
					sb.append(URLEncoder.encode(sValue, "UTF8"));
			}
		}
		catch (Exception ee)
		{
			throw new RuntimeException(ee);
		}
	}

	private String __toStr(Object value)
	{
		if (value == null)
			return "";
		else if (value instanceof String)
			return (String) value;
		else if (value instanceof Boolean)
		{
			if ((Boolean) value)
				return "true";
			else
				return "false";
		}
		else if (value instanceof Double)
			return "" + ((Double) value).doubleValue();
		else if (value instanceof Float)
			return "" + ((Float) value).floatValue();
		else if (value instanceof JObject)
			return jsonSerializer.serialize((JObject) value);
		else if (value instanceof JValue)
			return jsonSerializer.serialize((JValue) value);
		else if (value instanceof JArray)
			return jsonSerializer.serialize((JArray) value);
		else
			return value.toString();
	}

	public String toString()
	{
		return sb.toString();
	}
}
