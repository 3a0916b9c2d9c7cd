/*
 * Stand-in for the maker's general library (de.general.json), which can't be had here: written from
 * its callers in this project, with only the members they call.
 */
package de.general.json;

/**
 * A plain value: a String, a number, a Boolean or null.
 */
public class JValue extends JToken
{
	Object value;

	public JValue(Object value)
	{
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}

	@Override
	public JToken cloneObject()
	{
		return new JValue(value);
	}

	/**
	 * @return the plain value as text, not as JSON
	 */
	@Override
	public String toString()
	{
		return String.valueOf(value);
	}
}
