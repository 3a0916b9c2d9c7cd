/*
 * Tests DictionaryCollection against the per-test server. It covers adding, reading, updating,
 * deleting and counting words, ID paging and iterators, tag and regular-expression searches, index
 * creation, the insert queue with its timing statistics, and both word caches. Each test starts
 * from an empty collection "words" created by the @Before method. Most tests build their words
 * through add, which packs name, n and meta.s into a short code and stores all words in one
 * addWords call, so the returned array carries server IDs in the order of the codes.
 */
package de.cl.dictclient;

import de.general.json.JObject;
import de.general.json.JProperty;
import de.general.util.KVP;
import de.general.util.KVPStr;

import java.util.ArrayList;
import java.util.Iterator;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DictionaryCollectionTest extends ServerFixture
{
	/**
	 * Replaced before every test, on the new server that ServerFixture starts.
	 */
	DictionaryCollection c;

	@Before
	public void createCollection() throws Exception
	{
		c = client.createCollection("words");
	}

	/**
	 * Adds words with name, n and meta.s set from the arguments, e.g. "x1a" gives name x, n 1, meta.s a.
	 */
	private DictWord[] add(String... codes) throws Exception
	{
		DictWord[] words = new DictWord[codes.length];
		// The second character is read as one digit, so n ranges from 0 to 9. A two-character code
		// gives meta.s the empty string, as "a1" and "z3" do below.
		for (int i = 0; i < codes.length; i++)
			words[i] = new DictWord(new JProperty("name", codes[i].substring(0, 1)), new JProperty("n", codes[i].charAt(1) - '0'),
					new JProperty("meta", new JObject(new JProperty("s", codes[i].substring(2)))));
		// null means the caller does not want the duration.
		return c.addWords(words, null);
	}

	@Test
	public void addWord() throws Exception
	{
		// A non-ASCII value checks that the text survives the round trip to the server unchanged.
		DictWord word = new DictWord(new JProperty("a", "\u00e4"));
		DictWord added = c.addWord(word);
		// addWord returns a new word that carries the ID and leaves the argument without one.
		assertNotNull(added.getID());
		assertNull(word.getID());
		assertTrue(added.equalsExceptID(word));
		assertRefused("DictWord already in data base!", () -> c.addWord(added));
		assertEquals(1, c.countWords());
	}

	@Test
	public void addWords() throws Exception
	{
		// The call fills this one-element array. Starting at -1 shows whether it was written.
		int[] durationMS = new int[]{-1};
		DictWord[] words = c.addWords(new DictWord[]{new DictWord(new JProperty("a", "\u00e4")), new DictWord(new JProperty("a", "y"))}, durationMS);
		assertTrue(durationMS[0] >= 0);
		assertTrue(words[0].equalsExceptID(new DictWord(new JProperty("a", "\u00e4"))));
		assertFalse(words[0].getID().equals(words[1].getID()));
		// One new word and one stored word: the whole call is refused, and the count of 2
		// afterwards shows that "z" was not stored either.
		assertRefused("DictWord already in data base!", () -> c.addWords(new DictWord[]{new DictWord(new JProperty("a", "z")), words[0]}, null));
		assertEquals(2, c.countWords());
	}

	@Test
	public void getWord() throws Exception
	{
		DictWord word = add("x1a")[0];
		assertEquals(word, c.getWord(word.getID()));
		assertRefused("Word does not exist: nope", () -> c.getWord("nope"));
	}

	@Test
	public void getWordsGivesNullForUnknownIDs() throws Exception
	{
		DictWord[] words = add("x1a", "y2b");
		String[] ids = new String[]{words[0].getID(), "nope", words[1].getID()};
		int[] durationMS = new int[]{-1};
		// An unknown ID gives null in its place instead of failing the call, so the result lines
		// up with the ids array.
		assertArrayEquals(new DictWord[]{words[0], null, words[1]}, c.getWords(ids, durationMS));
		assertTrue(durationMS[0] >= 0);
		// The expected result holds only the word for ids[2], which is words[1].
		assertArrayEquals(new DictWord[]{words[1]}, c.getWords(ids, 2, 1, null));
	}

	@Test
	public void updateWordSetsAndRemovesFields() throws Exception
	{
		String id = add("x1a")[0].getID();
		// A null value removes name, the key made of one blank is ignored instead of stored, and n
		// changes from 1 to 2.
		DictWord updated = c.updateWord(id, new KVP("n", 2), new KVP("name", null), new KVP(" ", "ignored"));
		assertEquals(updated, c.getWord(id));
		assertEquals(Integer.valueOf(2), updated.getPropertyIntValue("n"));
		assertNull(updated.getProperty("name"));
		assertNull(updated.getProperty(" "));
		// the last change to a key counts
		updated = c.updateWord(id, new KVP("n", null), new KVP("n", 3), new KVP("meta", 1), new KVP("meta", null));
		assertEquals(Integer.valueOf(3), updated.getPropertyIntValue("n"));
		assertNull(updated.getProperty("meta"));
		// An empty list of changes returns the word as it is.
		assertEquals(updated, c.updateWord(id, new KVP[0]));
		// The three-argument form sets one field, and the value is read back trimmed.
		assertEquals("z", c.updateWord(id, "name", "z").getPropertyStringValueNormalized("name"));
	}

	@Test
	public void deleteWord() throws Exception
	{
		String id = add("x1a")[0].getID();
		assertTrue(c.deleteWord(id));
		// Deleting an ID that is already gone returns false instead of throwing; the server
		// reports 0 removed words for it.
		assertFalse(c.deleteWord(id));
		assertEquals(0, c.countWords());
	}

	@Test
	public void deleteAllWordsAndCount() throws Exception
	{
		assertEquals(0, c.countWords());
		add("x1a", "y2b");
		assertEquals(2, c.countWords());
		c.deleteAllWords();
		assertEquals(0, c.countWords());
	}

	@Test
	public void pageAndIterateIDs() throws Exception
	{
		// 1001 words are stored in one addWords call, and the last one is checked at index 1000,
		// so the iterator must reach the very end in the order of adding.
		DictWord[] words = new DictWord[1001];
		for (int i = 0; i < words.length; i++)
			words[i] = new DictWord(new JProperty("i", i));
		words = c.addWords(words, null);
		// Offset 1 and count 2 give the second and third IDs.
		assertArrayEquals(new String[]{words[1].getID(), words[2].getID()}, c.getWordIDs(1, 2));
		// An offset at the end gives an empty array; the server clamps both the offset and the end
		// to the number of IDs.
		assertEquals(0, c.getWordIDs(1001, 5).length);
		ArrayList<String> ids = new ArrayList<String>();
		for (Iterator<String> it = c.getIDIterator(); it.hasNext();)
			ids.add(it.next());
		assertEquals(1001, ids.size());
		assertEquals(words[1000].getID(), ids.get(1000));
	}

	@Test
	public void iterateWordsInChunks() throws Exception
	{
		DictWord[] words = add("a1", "b2", "c3", "d4", "e5");
		ArrayList<DictWord> read = new ArrayList<DictWord>();
		// Chunks of 2 over 5 words are read as 2, 2 and 1, and the order of adding is kept across
		// chunks.
		for (Iterator<DictWord> it = c.getWordIterator(2); it.hasNext();)
			read.add(it.next());
		assertArrayEquals(words, read.toArray());
		Iterator<DictWord> it = c.getWordIterator();
		for (DictWord word : words)
			assertEquals(word, it.next());
		// Past the end, next gives null instead of throwing, and hasNext stays false.
		assertNull(it.next());
		assertFalse(it.hasNext());
	}

	@Test
	public void findWordsByTags() throws Exception
	{
		DictWord[] words = add("x1a", "x2b", "y1c");
		assertArrayEquals(new DictWord[]{words[0], words[1]}, c.getWordsByTags("name", "x"));
		// The Object cast selects the key/value overload for a non-string value; n 1 matches
		// words[0] and words[2].
		assertArrayEquals(new DictWord[]{words[0], words[2]}, c.getWordsByTags("n", (Object)1));
		// All pairs must match: name x with n 2 leaves only words[1].
		assertArrayEquals(new DictWord[]{words[1]}, c.getWordsByTags("name", "x", "n", 2));
		// A dotted key reaches a nested field, because the server splits meta.s into meta, then s.
		assertArrayEquals(new DictWord[]{words[2]}, c.getWordsByTags(new KVPStr("name", "y"), new KVPStr("meta.s", "c")));
		assertEquals(0, c.getWordsByTags("name", "z").length);
		// Empty or null values, an empty key and an empty list of pairs are each refused with the
		// client's own messages.
		assertRefused("Value of key value pair is null or empty!", () -> c.getWordsByTags("name", ""));
		assertRefused("Value of key value pair is null or empty!", () -> c.getWordsByTags(new KVP("name", null)));
		assertRefused("Key of key value pair is null or empty!", () -> c.getWordsByTags("", (Object)1));
		assertRefused("No key value pairs specified!", () -> c.getWordsByTags(new KVPStr[0]));
	}

	@Test
	public void countAndContainWordsByTags() throws Exception
	{
		add("x1a", "x2b", "y1c");
		assertEquals(2, c.countWordsByTags("name", "x"));
		// Here, too, every pair must match, so only x2b is counted.
		assertEquals(1, c.countWordsByTags("name", (Object)"x", "n", 2));
		assertTrue(c.containsWordsByTags(new KVP("n", 1)));
		assertFalse(c.containsWordsByTags(new KVPStr("name", "z")));
		assertRefused("Value of key value pair is null or empty!", () -> c.countWordsByTags("name", ""));
	}

	@Test
	public void findWordsByRegEx() throws Exception
	{
		DictWord[] words = add("x1abc", "y2bcd", "z3");
		// The server searches with find, so a pattern may match anywhere in the text: bc hits abc
		// and bcd, ^b hits only bcd, and the empty meta.s of z3 matches neither.
		assertArrayEquals(new DictWord[]{words[0], words[1]}, c.getWordsByRegEx(new KVPStr("meta.s", "bc")));
		assertArrayEquals(new DictWord[]{words[1]}, c.getWordsByRegEx(new KVPStr("meta.s", "^b")));
		assertRefused("Value of key value pair is null or empty!", () -> c.getWordsByRegEx(new KVPStr("meta.s", "")));
	}

	@Test
	public void createIndex() throws Exception
	{
		// The first call reports the index as new and the second as already there, because the
		// server keeps index names in a set.
		assertTrue(c.createIndex("name"));
		assertFalse(c.createIndex("name"));
	}

	@Test
	public void queueInsertsInBatchesWithStatistics() throws Exception
	{
		// With capacity 2, the second add sends a batch of two, so after three adds one word waits
		// and two are stored.
		QueueInsertNewWords queue = c.createQueueInsertNewWords(2);
		for (int i = 0; i < 3; i++)
			queue.add(new DictWord(new JProperty("i", i)));
		assertEquals(1, queue.getFilled());
		assertEquals(2, c.countWords());
		// flush sends the waiting word as a second batch and empties the queue.
		queue.flush();
		assertEquals(0, queue.getFilled());
		assertEquals(3, c.countWords());
		// Each of the two batches records one server duration and one client duration.
		assertEquals(2, queue.getServerDurations().getCount());
		assertEquals(2, queue.getClientDurations().getCount());
		int[] counts = queue.getServerDurations().getOverview().values;
		int sum = 0;
		for (int count : counts)
			sum += count;
		// The overview buckets together hold every recorded duration, so their counts add up to 2.
		assertEquals(2, sum);
		DictWord added = c.getWordsByTags("i", (Object)0)[0];
		// A word read back from the server carries an ID, and the queue refuses it.
		assertRefused("Word already has an ID!", () -> queue.add(added));
	}

	@Test
	public void cacheFetchesMissesAndDropsLeastRecentlyUsed() throws Exception
	{
		DictWord[] words = add("x1a", "y2b", "z3c");
		DictWordCacheInt32 byInt = new DictWordCacheInt32(c, "n", 2);
		DictWordCacheStr byStr = new DictWordCacheStr(c, "meta.s", 2);
		assertArrayEquals(new DictWord[]{words[0]}, byInt.get(1));
		assertArrayEquals(new DictWord[]{words[0]}, byStr.get("a"));
		// With capacity 2, byInt fetches 1 and then 2 and uses 1 again. Fetching 3 then drops 2 as
		// least recently used, which leaves 1 and 3. byStr repeats this with a, b, a and c, which
		// leaves a and c.
		byInt.get(2);
		byInt.get(1);
		byInt.get(3);
		byStr.get("b");
		byStr.get("a");
		byStr.get("c");
		assertEquals(2, byInt.size());
		// Emptying the server shows which keys are answered from memory.
		c.deleteAllWords();
		// 1 and "a" stay cached; 2 and "b" were dropped and are fetched again
		assertArrayEquals(new DictWord[]{words[0]}, byInt.get(1));
		// A fetched key with no matching word gives an empty array, not null.
		assertEquals(0, byInt.get(2).length);
		assertArrayEquals(new DictWord[]{words[0]}, byStr.get("a"));
		assertEquals(0, byStr.get("b").length);
	}

	@Test
	public void precachedCacheFindsEveryWordByItsKey() throws Exception
	{
		DictWord[] words = add("x1a", "y2b", "z3c");
		// createPrecached loads every word by its key at creation, so all three are still found
		// after the deletion.
		DictWordCacheInt32 byInt = DictWordCacheInt32.createPrecached(c, "n");
		DictWordCacheStr byStr = DictWordCacheStr.createPrecached(c, "meta.s");
		c.deleteAllWords();
		for (int i = 0; i < words.length; i++)
		{
			assertArrayEquals(new DictWord[]{words[i]}, byInt.get(i + 1));
			// Word i has n equal to i + 1 and meta.s equal to the i-th letter of abc: x1a, y2b,
			// z3c.
			assertArrayEquals(new DictWord[]{words[i]}, byStr.get("abc".substring(i, i + 1)));
		}
		// A key not loaded at creation gives null, unlike the empty array of the fetching caches
		// above.
		assertNull(byInt.get(4));
		assertNull(byStr.get("d"));
	}
}
