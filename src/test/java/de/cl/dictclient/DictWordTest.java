/*
 * Tests the two equality checks of DictWord. Words are built either from bare JProperty lists
 * without an ID, or through word, which adds an "id" property after the others. equals needs the
 * same ID, or no ID on both sides, and the same properties. equalsExceptID ignores the ID and
 * needs only the argument's properties to be present and equal in the receiver.
 */
package de.cl.dictclient;

import de.general.json.JObject;
import de.general.json.JProperty;
import de.general.json.JValue;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DictWordTest
{
	/**
	 * A null id leaves the object without an "id" property, so the word is like one built straight
	 * from JProperty values.
	 */
	private static DictWord word(String id, JProperty... properties) throws Exception
	{
		JObject obj = new JObject(properties);
		if (id != null)
			obj.add("id", new JValue(id));
		return new DictWord(obj);
	}

	@Test
	public void equalsComparesIDsAndProperties() throws Exception
	{
		JProperty a = new JProperty("a", "x");
		JProperty b = new JProperty("b", 1);
		assertEquals(new DictWord(a, b), new DictWord(a, b));
		assertEquals(word("1", a, b), word("1", a, b));
		// A property whose value is null counts as absent, so this word equals the one that has no
		// b at all.
		assertEquals(word("1", a), word("1", a, new JProperty("b", null)));
		assertFalse(word("1", a, b).equals(word("2", a, b)));
		// An ID on only one side makes the words unequal, and the next line checks the other
		// direction.
		assertFalse(word("1", a, b).equals(new DictWord(a, b)));
		assertFalse(new DictWord(a, b).equals(word("1", a, b)));
		assertFalse(word("1", a, b).equals(word("1", a)));
		assertFalse(word("1", a).equals(word("1", a, new JProperty("b", 2))));
		assertFalse(new DictWord(a).equals(new DictWord(new JProperty("a", "y"))));
		assertFalse(new DictWord(a).equals("a"));
	}

	@Test
	public void equalsExceptIDIgnoresIDsAndExtraProperties() throws Exception
	{
		JProperty a = new JProperty("a", "x");
		JProperty b = new JProperty("b", 1);
		assertTrue(word("1", a, b).equalsExceptID(new DictWord(a, b)));
		// The receiver may hold properties the argument lacks, here b, and the differing IDs 1 and
		// 2 are ignored.
		assertTrue(word("1", a, b).equalsExceptID(word("2", a)));
		// The reverse fails: the argument's b is missing from the receiver.
		assertFalse(word("1", a).equalsExceptID(new DictWord(a, b)));
		assertFalse(new DictWord(a).equalsExceptID(new DictWord(new JProperty("a", "y"))));
	}
}
