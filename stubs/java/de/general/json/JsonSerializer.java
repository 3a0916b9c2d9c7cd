/*
 * Stand-in for the maker's general library (de.general.json), which can't be had here: written from
 * its callers in this project, with only the members they call. Jackson reads and writes the JSON
 * text; this class only converts between Jackson's plain values and the J* types.
 */
package de.general.json;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsonSerializer
{
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public String serialize(JToken token)
	{
		try
		{
			return MAPPER.writeValueAsString(toPlain(token));
		}
		catch (IOException ee)
		{
			throw new RuntimeException(ee);
		}
	}

	public void serialize(JToken token, Writer writer) throws IOException
	{
		MAPPER.writeValue(writer, toPlain(token));
	}

	/**
	 * A whole number reads as an Integer, or as a Long where it does not fit; JSON null reads as null.
	 *
	 * @return a JObject, JArray or JValue, or null
	 */
	public Object deserialize(String text) throws IOException
	{
		return toToken(MAPPER.readValue(text, Object.class));
	}

	static Object toPlain(JToken token)
	{
		if (token instanceof JObject)
		{
			LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
			for (JProperty p : ((JObject)token).getProperties())
				map.put(p.getName(), toPlain(p.getValue()));
			return map;
		}
		if (token instanceof JArray)
		{
			ArrayList<Object> list = new ArrayList<Object>();
			for (JToken item : ((JArray)token).items)
				list.add(toPlain(item));
			return list;
		}
		return (token == null) ? null : ((JValue)token).getValue();
	}

	private static JToken toToken(Object plain)
	{
		if (plain instanceof Map)
		{
			JObject obj = new JObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>)plain).entrySet())
				obj.add((String)e.getKey(), toToken(e.getValue()));
			return obj;
		}
		if (plain instanceof List)
		{
			JArray array = new JArray();
			for (Object item : (List<?>)plain)
				array.add(toToken(item));
			return array;
		}
		return (plain == null) ? null : new JValue(plain);
	}
}
