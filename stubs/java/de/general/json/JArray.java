/*
 * Stand-in for the maker's general library (de.general.json), which can't be had here: written from
 * its callers in this project, with only the members they call.
 */
package de.general.json;

import java.util.ArrayList;

/**
 * A JSON array.
 */
public class JArray extends JToken
{
	ArrayList<JToken> items = new ArrayList<JToken>();

	public void add(JToken item)
	{
		items.add(item);
	}

	/**
	 * Removes the first item equal to the given one.
	 */
	public boolean remove(JToken item)
	{
		return items.remove(item);
	}

	public JToken get(int index)
	{
		return items.get(index);
	}

	public int size()
	{
		return items.size();
	}

	public int getCount()
	{
		return items.size();
	}

	@Override
	public JToken cloneObject()
	{
		JArray ret = new JArray();
		for (JToken item : items)
			ret.add((item == null) ? null : item.cloneObject());
		return ret;
	}
}
