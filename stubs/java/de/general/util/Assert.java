/*
 * Stand-in for the maker's general library (de.general.util), which can't be had here: written from
 * its callers in this project, with only the members they call.
 */
package de.general.util;

/**
 * Checks that throw a RuntimeException when they fail.
 */
public class Assert
{
	public static void assertTrue(boolean condition)
	{
		if (!condition)
			throw new RuntimeException("Assertion failed!");
	}

	public static void assertEquals(Object a, Object b)
	{
		if ((a == null) ? (b != null) : !a.equals(b))
			throw new RuntimeException("Assertion failed: " + a + " != " + b);
	}
}
