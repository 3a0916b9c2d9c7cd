/*
 * Stand-in for the maker's general library (de.general.json), which can't be had here: written from
 * its callers in this project, with only the members they call.
 */
package de.general.json;

/**
 * Any JSON value: an object, an array or a plain value. Two tokens are equal when their content is.
 */
public abstract class JToken
{
	public abstract JToken cloneObject();

	@Override
	public boolean equals(Object obj)
	{
		return (obj instanceof JToken) && JsonSerializer.toPlain(this).equals(JsonSerializer.toPlain((JToken)obj));
	}

	@Override
	public int hashCode()
	{
		Object plain = JsonSerializer.toPlain(this);
		return plain == null ? 0 : plain.hashCode();
	}

	/**
	 * @return the JSON text
	 */
	@Override
	public String toString()
	{
		return new JsonSerializer().serialize(this);
	}
}
