/*
 * Stand-in for the maker's general library (de.general.json), which can't be had here: written from
 * its callers in this project, with only the members they call.
 */
package de.general.json;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * A JSON object: properties by name, in the order they were added.
 */
public class JObject extends JToken
{
	LinkedHashMap<String, JProperty> properties = new LinkedHashMap<String, JProperty>();

	public JObject(JProperty... properties)
	{
		for (JProperty p : properties)
			this.properties.put(p.getName(), p);
	}

	/**
	 * Adds the property, or replaces the one of the same name.
	 */
	public void add(String name, JToken value)
	{
		properties.put(name, new JProperty(name, value));
	}

	public void remove(String name)
	{
		properties.remove(name);
	}

	/**
	 * @return the property, or null when there is none of that name
	 */
	public JProperty getProperty(String name)
	{
		return properties.get(name);
	}

	public Collection<JProperty> getProperties()
	{
		return properties.values();
	}

	public int size()
	{
		return properties.size();
	}

	/**
	 * @param path names of nested properties, the first one of this object
	 * @return the value at the end of the path, or null when the path leads nowhere
	 */
	public JToken getPropertyValue(String... path)
	{
		JToken token = this;
		for (String name : path)
		{
			if (!(token instanceof JObject))
				return null;
			JProperty p = ((JObject)token).getProperty(name);
			if (p == null)
				return null;
			token = p.getValue();
		}
		return token;
	}

	/**
	 * @return the plain value at the path as trimmed text, or null when there is none or it is empty
	 */
	public String getPropertyStringValueNormalized(String... path)
	{
		JToken token = getPropertyValue(path);
		if (!(token instanceof JValue) || (((JValue)token).getValue() == null))
			return null;
		String s = token.toString().trim();
		return (s.length() == 0) ? null : s;
	}

	/**
	 * @return the Integer at the path, or null when there is none
	 */
	public Integer getPropertyIntValue(String... path)
	{
		JToken token = getPropertyValue(path);
		if ((token instanceof JValue) && (((JValue)token).getValue() instanceof Integer))
			return (Integer)((JValue)token).getValue();
		return null;
	}

	/**
	 * @return a deep copy, as a plain JObject
	 */
	@Override
	public JToken cloneObject()
	{
		JObject ret = new JObject();
		for (JProperty p : properties.values())
			ret.add(p.getName(), (p.getValue() == null) ? null : p.getValue().cloneObject());
		return ret;
	}
}
