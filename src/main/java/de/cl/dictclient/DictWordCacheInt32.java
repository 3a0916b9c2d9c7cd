/*
 * Keeps an LRU cache from integer values of the property keyName to the words that hold them,
 * fetching misses from the collection through getWordsByTags. A HashMap finds entries by key,
 * while a doubly linked list between two sentinel entries keeps the order of use, most recent at
 * the head, with count as its length. get moves hits to the head and, after a fetched miss, drops
 * the tail once count exceeds maxQueueLength; put never evicts. createPrecached loads the whole
 * collection once, and afterwards misses return null without a server call.
 */
package de.cl.dictclient;

import java.util.HashMap;
import java.util.Iterator;

public class DictWordCacheInt32 
{
	int count;
	String keyName;
	DictionaryCollection collection;
	int maxQueueLength;
	Entry first,last;
	HashMap<Integer,Entry> cache;
	boolean bPrecached;
	
	private class Entry
	{
		public final Integer key;
		public Entry(Integer key, DictWord[] value)
		{
			this.key = key;
			this.value = value;
		}
		public final DictWord[] value;
		public Entry prev, next;
		public Entry()
		{
			this.key=null;
			this.value=null;
		}
	}
	
	public DictWordCacheInt32(DictionaryCollection collection, String keyName, int maxQueueLength)
	{
		this.maxQueueLength = maxQueueLength;
		this.collection = collection;
		this.keyName = keyName;
		clear();
	}
	
	public String getKeyName()
	{
		return keyName;
	}
	
	public int getMaxQueueLength()
	{
		return maxQueueLength;
	}
	
	public void clear()
	{
		this.cache = new HashMap<Integer, Entry>();
		first = new Entry();
		last = new Entry();
		first.next = last;
		last.prev = first;
		count = 0;
	}
	
	public int size()
	{
		return count;
	}
	
	public void put(Integer keyValue, DictWord word)
	{
		put(keyValue, new DictWord[]{word});
	}
	
	public void put(Integer keyValue, DictWord[] words)
	{
		Entry e = new Entry(keyValue, words);
		Entry eStored = cache.get(keyValue);
		// The old entry is unlinked first, so one key never holds two list entries and count stays
		// correct.
		if (eStored!=null)
		{
			cache.remove(keyValue);
			____remove(eStored);
		}
		__putAtHead(e);
		cache.put(keyValue, e);
	}
	
	
	public DictWord[] get(Integer keyValue) throws Exception
	{
		Entry e = cache.get(keyValue);
		if (e!=null)
		{
			//already cached
			__moveToHead(e);//it was used
			return e.value;
		}
		else
		{
			if (bPrecached)
				return null;//there is nothing cached
			// we try to fetch it from the db
			DictWord[] dw = collection.getWordsByTags(keyName, keyValue);
			if (dw!=null)
			{
				//got it
				e = new Entry(keyValue, dw);
				__putAtHead(e);
				cache.put(keyValue, e);
				//pop old one if too much
				if (maxQueueLength > 0)
					if (count > maxQueueLength)
					{
						// Runs only with a positive limit. Example with limit 2 and list B, A: a
						// miss on C gives C, B, A with count 3, so A leaves both list and map.
						e = __removeLast();
						cache.remove(e.key);
					}
				return dw;
			}
			else return null;
		}
	}
	
	private void ____insert(Entry firstElement, Entry secondElement, Entry injectionElement)
	{
		if (injectionElement == null) throw new RuntimeException("injectionElement == null");
		if (!(injectionElement.prev == null && injectionElement.next == null)) throw new RuntimeException("Element is already in list!");
		if (!(firstElement != null && secondElement != null)) throw new RuntimeException("Implementation error!");
		injectionElement.next = secondElement;
		injectionElement.prev = firstElement;
		firstElement.next = injectionElement;
		secondElement.prev = injectionElement;
		count++;
	}
	
	private void ____remove(Entry e)
	{
		if (!(e.prev != null && e.next != null)) throw new RuntimeException("Element is not in list!");
		if (!(e != first && e != last)) throw new RuntimeException("Implementation error!");
		Entry e1 = e.prev;
		Entry e2 = e.next;
		e1.next = e2;
		e2.prev = e1;
		e.next = null;
		e.prev = null;
		count--;
	}
	
	private void __moveToHead(Entry e)
	{
		if (e.prev == first) return;
		else
		{
			____remove(e);
			__putAtHead(e);
		}
	}
	
	private void __putAtHead(Entry e)
	{
		____insert(first, first.next, e);
	}
	
	private Entry __removeLast()
	{
		// On an empty list this would be the first sentinel, which ____remove rejects; get only
		// calls this while count exceeds a positive limit.
		Entry e = last.prev;
		____remove(e);
		return e;
	}

	public static DictWordCacheInt32 createPrecached(
			DictionaryCollection collection, String key) {
		DictWordCacheInt32 cache = new DictWordCacheInt32(collection, key, -1);
		for (Iterator<DictWord> it = collection.getWordIterator(200) ; it.hasNext() ;)
		{
			DictWord w = it.next();
			// The key is split on dots into a property path; words with no integer there are
			// skipped.
			Integer value = w.getPropertyIntValue(key.split("\\."));
			if (value == null) continue;
			// Words sharing a key value replace each other, so each key keeps only the last word
			// read.
			cache.put(value, w);
		}
		cache.bPrecached = true;
		return cache;
	}
}
