/*
 * Stand-in for the maker's general library (de.general.json), which can't be had here: written from
 * its callers in this project, with only the members they call.
 */
package de.general.json;

/**
 * A named value of a JObject. Equal when name and value are.
 */
public class JProperty
{
	String name;
	JToken value;

	/**
	 * @param value a JToken, which is taken as it is, or a plain value, which is wrapped in a JValue
	 */
	public JProperty(String name, Object value)
	{
		this.name = name;
		if ((value == null) || (value instanceof JToken))
			this.value = (JToken)value;
		else
			this.value = new JValue(value);
	}

	public String getName()
	{
		return name;
	}

	public JToken getValue()
	{
		return value;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof JProperty))
			return false;
		JProperty p = (JProperty)obj;
		return name.equals(p.name) && ((value == null) ? (p.value == null) : value.equals(p.value));
	}

	@Override
	public int hashCode()
	{
		return name.hashCode() * 31 + ((value == null) ? 0 : value.hashCode());
	}
}
