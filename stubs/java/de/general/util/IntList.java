/*
 * Stand-in for the maker's general library (de.general.util), which can't be had here: written from
 * its callers in this project, with only the members they call.
 */
package de.general.util;

import java.util.Arrays;

/**
 * A growing list of int values.
 */
public class IntList
{
	int[] values = new int[16];
	int count;

	public void add(int value)
	{
		if (count == values.length)
			values = Arrays.copyOf(values, count * 2);
		values[count++] = value;
	}

	public int get(int index)
	{
		if ((index < 0) || (index >= count))
			throw new IndexOutOfBoundsException("" + index);
		return values[index];
	}

	public int size()
	{
		return count;
	}
}
