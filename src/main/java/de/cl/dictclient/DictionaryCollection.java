/*
 * Acts as the client-side handle for one named collection on a dictionary server. Each server
 * operation first checks that the handle has not been destroyed, then sends request parameters
 * that carry the collection name through the parent client's requester. It turns the JSON reply
 * into DictWord objects, IDs, counts or flags, and throws when the reply reports failure. Single
 * operations use one get request, while addWords and getWords pack one sub-request per word into a
 * batch post and map the sub-replies back by position. A successful destroy clears the valid flag
 * and removes the handle from the name-keyed map it shares with its creator, after which server
 * operations throw instead of sending, except a repeated destroy. The ID and word iterators page
 * through the collection lazily, and the word iterator draws its IDs from an ID iterator.
 */
package de.cl.dictclient;

import de.cl.dictclient.impl.JsonHttpRequesterBatchResponse;
import de.cl.dictclient.impl.JsonHttpRequesterResponse;
import de.cl.dictclient.impl.KVPJObject;
import de.general.json.JArray;
import de.general.json.JObject;
import de.general.json.JProperty;
import de.general.json.JValue;
import de.general.util.KVP;
import de.general.util.KVPStr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Instances can only be created inside the package because the constructor is package-private, and
 * they cache no words, so every query goes to the server.
 */
public class DictionaryCollection
{
	/**
	 * Page size the ID iterator asks getWordIDs for: with 2500 IDs it fetches pages at offsets 0,
	 * 1000 and 2000, then gets an empty page at 2500, which ends the iteration.
	 */
	private static final int ID_CHUNK_SIZE = 1000;
	/**
	 * Default number of IDs the no-argument word iterator gathers before sending one batched
	 * getWords request.
	 */
	private static final int WORD_CHUNK_SIZE = 20;
	
	/**
	 * Every server call goes through this client's requester, and the debugging flag is read from
	 * and written to it.
	 */
	DictionaryClient parent;
	String collectionName;
	/**
	 * Map of live handles keyed by collection name, handed in by the creator; destroy removes this
	 * handle from it while synchronizing on the map object itself, so other code that touches the
	 * map should lock the same object.
	 */
	HashMap<String,DictionaryCollection> collectionObjects;
	/**
	 * Cleared only by a successful destroy; every server operation checks it first and throws once
	 * it is false.
	 */
	boolean bIsValid;
	
	DictionaryCollection(DictionaryClient parent,HashMap<String,DictionaryCollection> collectionObjects,String collectionName)
	{
		this.parent = parent;
		this.collectionObjects = collectionObjects;
		this.collectionName = collectionName;
		
		bIsValid = true;
	}
	
	
	public String getName()
	{
		return collectionName;
	}
	
	
	/**
	 * The debugging state lives on the parent client, so changing it here changes it for every
	 * collection handle that has the same parent.
	 */
	public boolean isDebuggingEnabled()
	{
		return parent.isDebuggingEnabled();
	}
	public void setDebuggingEnabled(boolean debuggingEnabled)
	{
		parent.setDebuggingEnabled(debuggingEnabled);
	}

	
	public DictionaryClient getParent()
	{
		return parent;
	}
	
	
	public boolean isDestroyed()
	{
		return !bIsValid;
	}
	
	
	public boolean isValid()
	{
		return bIsValid;
	}	
	
	
	/**
	 * These single- and two-pair overloads wrap their arguments into an array and delegate to the
	 * array form, which does all the validation.
	 */
	public DictWord[] getWordsByTags(String key,String value) throws Exception
	{
		return getWordsByTags(new KVPStr[] { new KVPStr(key,value) });
	}
	
	public DictWord[] getWordsByTags(String key,Object value) throws Exception
	{
		return getWordsByTags(new KVP[] { new KVP(key,value) });
	}
	
	public DictWord[] getWordsByTags(KVPStr keyValuePair) throws Exception
	{
		return getWordsByTags(new KVPStr[] { keyValuePair });
	}
	
	public DictWord[] getWordsByTags(KVP keyValuePair) throws Exception
	{
		return getWordsByTags(new KVP[] { keyValuePair });
	}
	
	public DictWord[] getWordsByTags(String key0,String value0,String key1,String value1) throws Exception
	{
		return getWordsByTags(new KVPStr[] { new KVPStr(key0,value0), new KVPStr(key1,value1) });
	}
	
	public DictWord[] getWordsByTags(String key0,Object value0,String key1,Object value1) throws Exception
	{
		return getWordsByTags(new KVP[] { new KVP(key0,value0), new KVP(key1,value1) });
	}
	
	public DictWord[] getWordsByTags(KVPStr keyValuePair0,KVPStr keyValuePair1) throws Exception
	{
		return getWordsByTags(new KVPStr[] { keyValuePair0, keyValuePair1 });
	}
	
	public DictWord[] getWordsByTags(KVP keyValuePair0,KVP keyValuePair1) throws Exception
	{
		return getWordsByTags(new KVP[] { keyValuePair0, keyValuePair1 });
	}
	
	
	/**
	 * Turns string pairs into filter properties in input order. It rejects a null or empty array
	 * and any null or empty key; with bValueMustNotBeEmpty set, a null or empty value is rejected
	 * as well.
	 */
	private JProperty[] __toJProperties(KVPStr[] keyValuePairs,boolean bValueMustNotBeEmpty) throws Exception
	{
		if (keyValuePairs==null || keyValuePairs.length==0)
			throw new Exception("No key value pairs specified!");
		
		JProperty[] constraints = new JProperty[keyValuePairs.length];
		
		for (int i=0; i<keyValuePairs.length; i++)
		{
			KVPStr keyValuePair = keyValuePairs[i];
			
			if (keyValuePair.getKey()==null || keyValuePair.getKey().length()==0)
				throw new Exception("Key of key value pair is null or empty!");
			
			if (bValueMustNotBeEmpty && (keyValuePair.getValue()==null || keyValuePair.getValue().length()==0))
				throw new Exception("Value of key value pair is null or empty!");
			
			constraints[i] = new JProperty(keyValuePair.getKey(),keyValuePair.getValue());
		}
		
		return constraints;
	}
	
	
	/**
	 * Applies the same checks as the string form, but values may be any object: the emptiness
	 * check only applies to String values, so an Integer 0 passes while an empty String throws.
	 */
	private JProperty[] __toJProperties(KVP[] keyValuePairs,boolean bValueMustNotBeEmpty) throws Exception
	{
		if (keyValuePairs==null || keyValuePairs.length==0)
			throw new Exception("No key value pairs specified!");
		
		JProperty[] constraints = new JProperty[keyValuePairs.length];
		
		for (int i=0; i<keyValuePairs.length; i++)
		{
			KVP keyValuePair = keyValuePairs[i];
			
			if (keyValuePair.getKey()==null || keyValuePair.getKey().length()==0)
				throw new Exception("Key of key value pair is null or empty!");
			
			if (bValueMustNotBeEmpty)
			{
				if (keyValuePair.getValue()==null)
					throw new Exception("Value of key value pair is null or empty!");
				
				if (keyValuePair.getValue() instanceof String)
				{
					String s = (String)keyValuePair.getValue();
					if (s.length()==0)
						throw new Exception("Value of key value pair is null or empty!");
				}
			}
			
			constraints[i] = new JProperty(keyValuePair.getKey(),keyValuePair.getValue());
		}
		
		return constraints;
	}
	
	
	/**
	 * Single-pair variant used by the regex query; it applies the key and value rules of the array
	 * form and also rejects a null pair.
	 */
	private JProperty __toJProperty(KVPStr keyValuePair,boolean bValueMustNotBeEmpty) throws Exception
	{
		if (keyValuePair==null)
			throw new Exception("No key value pair specified!");
		
		if (keyValuePair.getKey()==null || keyValuePair.getKey().length()==0)
			throw new Exception("Key of key value pair is null or empty!");
		
		if (bValueMustNotBeEmpty && (keyValuePair.getValue()==null || keyValuePair.getValue().length()==0))
			throw new Exception("Value of key value pair is null or empty!");
		
		return new JProperty(keyValuePair.getKey(),keyValuePair.getValue());
	}
	
	
	/**
	 * Single-pair counterpart of the object-valued array form; only String values are checked for
	 * emptiness, while any non-null value of another type passes.
	 */
	private JProperty __toJProperty(KVP keyValuePair,boolean bValueMustNotBeEmpty) throws Exception
	{
		if (keyValuePair==null)
			throw new Exception("No key value pair specified!");
		
		if (keyValuePair.getKey()==null || keyValuePair.getKey().length()==0)
			throw new Exception("Key of key value pair is null or empty!");
		
		if (bValueMustNotBeEmpty)
		{
			if (keyValuePair.getValue()==null)
				throw new Exception("Value of key value pair is null or empty!");
			
			if (keyValuePair.getValue() instanceof String)
			{
				String s = (String)keyValuePair.getValue();
				if (s.length()==0)
					throw new Exception("Value of key value pair is null or empty!");
			}
		}
		
		return new JProperty(keyValuePair.getKey(),keyValuePair.getValue());
	}	
	
	
	/**
	 * Sends all pairs together as one filter object next to the collection name; validation runs
	 * with bValueMustNotBeEmpty set, so every value must be non-null and non-empty.
	 */
	public DictWord[] getWordsByTags(KVPStr[] keyValuePairs) throws Exception
	{
		if (!bIsValid)
			throw new Exception("Collection has been destroyed!");
		
		JProperty[] constraints = __toJProperties(keyValuePairs,true);
		
		JsonHttpRequesterResponse response = parent.getRequester().get(IProtocolFunctions.GETWORDSBYTAGS,true,
				new KVP[] { new KVP("colname",collectionName),new KVP("filter",new JObject(constraints)) });
		
		if (response.bSuccess)
		{
			JArray array = response.array;
			// The reply array must hold one JSON object per word; any other element type fails the
			// cast with a ClassCastException.
			DictWord[] ret = new DictWord[array.size()];
			for (int i=0; i<array.size(); i++)
			{
				JObject obj = (JObject)array.get(i);
				ret[i] = new DictWord(obj);
			}
			return ret;
		}
		else
		{
			// A failed reply always ends in an exception, carrying the server's message when there
			// is one and a generic text otherwise; every server operation below follows the same
			// pattern.
			if (response.getErrorMessage()!=null)
				throw new Exception(response.getErrorMessage());
			else
				throw new Exception("Error!");
		}		
	}
	
	
	/**
	 * Object-valued twin of the string array form; the values are handed to JProperty as they are,
	 * so non-string values reach the filter too.
	 */
	public DictWord[] getWordsByTags(KVP[] keyValuePairs) throws Exception
	{
		if (!bIsValid)
			throw new Exception("Collection has been destroyed!");
		
		JProperty[] constraints = __toJProperties(keyValuePairs,true);
		
		JsonHttpRequesterResponse response = parent.getRequester().get(IProtocolFunctions.GETWORDSBYTAGS,true,
				new KVP[] { new KVP("colname",collectionName),new KVP("filter",new JObject(constraints)) });
		
		if (response.bSuccess)
		{
			JArray array = response.array;
			DictWord[] ret = new DictWord[array.size()];
			for (int i=0; i<array.size(); i++)
			{
				JObject obj = (JObject)array.get(i);
				ret[i] = new DictWord(obj);
			}
			return ret;
		}
		else
		{
			if (response.getErrorMessage()!=null)
				throw new Exception(response.getErrorMessage());
			else
				throw new Exception("Error!");
		}		
	}	
	
	
	/**
	 * Sends a filter object holding exactly one property under the regex protocol function and
	 * parses the reply the same way as the tag queries do.
	 */
	public DictWord[] getWordsByRegEx(KVPStr keyValuePair) throws Exception
	{
		if (!bIsValid)
			throw new Exception("Collection has been destroyed!");
		
		JProperty constraint = __toJProperty(keyValuePair,true);
		
		JsonHttpRequesterResponse response = parent.getRequester().get(IProtocolFunctions.GETWORDSBYREGEX,true,
				new KVP[] { new KVP("colname",collectionName),new KVP("filter",new JObject(constraint)) });
		
		if (response.bSuccess)
		{
			JArray array = response.array;
			DictWord[] ret = new DictWord[array.size()];
			for (int i=0; i<array.size(); i++)
			{
				JObject obj = (JObject)array.get(i);
				ret[i] = new DictWord(obj);
			}
			return ret;
		}
		else
		{
			if (response.getErrorMessage()!=null)
				throw new Exception(response.getErrorMessage());
			else
				throw new Exception("Error!");
		}		
	}	
	
	
	/**
	 * Returns true when the matching count is positive. Each overload goes through the matching
	 * countWordsByTags form, so only a count request is sent, never a word listing.
	 */
	public boolean containsWordsByTags(String key,String value) throws Exception
	{
		return countWordsByTags(key,value) > 0;
	}
	
	
	public boolean containsWordsByTags(String key,Object value) throws Exception
	{
		return countWordsByTags(key,value) > 0;
	}	
	

	public boolean containsWordsByTags(String key0,String value0,String key1,String value1) throws Exception
	{
		return countWordsByTags(key0,value0,key1,value1) > 0;
	}
	
	
	public boolean containsWordsByTags(String key0,Object value0,String key1,Object value1) throws Exception
	{
		return countWordsByTags(key0,value0,key1,value1) > 0;
	}	
	
	
	public boolean containsWordsByTags(KVPStr keyValuePair) throws Exception
	{
		return countWordsByTags(keyValuePair) > 0;
	}
	
	
	public boolean containsWordsByTags(KVP keyValuePair) throws Exception
	{
		return countWordsByTags(keyValuePair) > 0;
	}	
	
	
	public boolean containsWordsByTags(KVPStr keyValuePair0,KVPStr keyValuePair1) throws Exception
	{
		return countWordsByTags(keyValuePair0,keyValuePair1) > 0;
	}
	
	
	public boolean containsWordsByTags(KVP keyValuePair0,KVP keyValuePair1) throws Exception
	{
		return countWordsByTags(keyValuePair0,keyValuePair1) > 0;
	}	
	
	
	public boolean containsWordsByTags(KVPStr[] keyValuePairs) throws Exception
	{
		return countWordsByTags(keyValuePairs) > 0;
	}
	
	
	public boolean containsWordsByTags(KVP[] keyValuePairs) throws Exception
	{
		return countWordsByTags(keyValuePairs) > 0;
	}
	
	
	/**
	 * These convenience overloads wrap their pairs into arrays for the two array forms below.
	 */
	public int countWordsByTags(String key,String value) throws Exception
	{
		return countWordsByTags(new KVPStr[] { new KVPStr(key,value) });
	}
	
	
	public int countWordsByTags(String key,Object value) throws Exception
	{
		return countWordsByTags(new KVP[] { new KVP(key,value) });
	}	
	

	public int countWordsByTags(String key0,String value0,String key1,String value1) throws Exception
	{
		return countWordsByTags(new KVPStr[] { new KVPStr(key0,value0), new KVPStr(key1,value1) });
	}
	
	
	public int countWordsByTags(String key0,Object value0,String key1,Object value1) throws Exception
	{
		return countWordsByTags(new KVP[] { new KVP(key0,value0), new KVP(key1,value1) });
	}	
	
	
	public int countWordsByTags(KVPStr keyValuePair) throws Exception
	{
		return countWordsByTags(new KVPStr[] { keyValuePair });
	}
	
	
	public int countWordsByTags(KVP keyValuePair) throws Exception
	{
		return countWordsByTags(new KVP[] { keyValuePair });
	}	
	
	
	public int countWordsByTags(KVPStr keyValuePair0,KVPStr keyValuePair1) throws Exception
	{
		return countWordsByTags(new KVPStr[] { keyValuePair0, keyValuePair1 });
	}
	
	
	public int countWordsByTags(KVP keyValuePair0,KVP keyValuePair1) throws Exception
	{
		return countWordsByTags(new KVP[] { keyValuePair0, keyValuePair1 });
	}	
	

	
	/**
	 * Takes the same filter as getWordsByTags, and reads the count from the reply's value. That
	 * value must be an Integer, otherwise the cast throws.
	 */
	public int countWordsByTags(KVPStr[] keyValuePairs) throws Exception
	{
		if (!bIsValid)
			throw new Exception("Collection has been destroyed!");
		
		JProperty[] constraints = __toJProperties(keyValuePairs,true);
		
		JsonHttpRequesterResponse response = parent.getRequester().get(IProtocolFunctions.COUNTWORDSBYTAGS,true,
				new KVP[] { new KVP("colname",collectionName),new KVP("filter",new JObject(constraints)) });
		
		if (response.bSuccess)
		{
			return (Integer)response.value;
		}
		else
		{
			if (response.getErrorMessage()!=null)
				throw new Exception(response.getErrorMessage());
			else
				throw new Exception("Error!");
		}		
	}
	
	
	/**
	 * Unlike countWords, this form accepts only an Integer in the reply; a Long value fails the
	 * cast.
	 */
	public int countWordsByTags(KVP[] keyValuePairs) throws Exception
	{
		if (!bIsValid)
			throw new Exception("Collection has been destroyed!");
		
		JProperty[] constraints = __toJProperties(keyValuePairs,true);
		
		JsonHttpRequesterResponse response = parent.getRequester().get(IProtocolFunctions.COUNTWORDSBYTAGS,true,
				new KVP[] { new KVP("colname",collectionName),new KVP("filter",new JObject(constraints)) });
		
		if (response.bSuccess)
		{
			return (Integer)response.value;
		}
		else
		{
			if (response.getErrorMessage()!=null)
				throw new Exception(response.getErrorMessage());
			else
				throw new Exception("Error!");
		}		
	}	
	
	
	/**
	 * Only words without an ID may be added. The word is serialized with toJObject(false), and the
	 * result is built from the server's reply object rather than from the argument, so callers
	 * should keep the returned word.
	 */
	public DictWord addWord(DictWord word) throws Exception
	{
		if (!bIsValid)
			throw new Exception("Collection has been destroyed!");
		
		if (word.getID()!=null)
			throw new Exception("DictWord already in data base!");
		
		JsonHttpRequesterResponse response = parent.getRequester().get(IProtocolFunctions.ADDWORD,true,
				new KVP[] { new KVP("colname",collectionName),new KVP("data",word.toJObject(false)) });
		
		if (response.bSuccess)
		{
			return new DictWord(response.obj);
		}
		else
		{
			if (response.getErrorMessage()!=null)
				throw new Exception(response.getErrorMessage());
			else
				throw new Exception("Error!");
		}
	}
	
	
	/**
	 * Batch insert: every word is checked for a null ID before anything is sent, so one
	 * already-stored word rejects the whole call. Results are written back into the caller's array
	 * by position, with null where a sub-request failed, and that same array is returned. If
	 * durationMS is not null, its first element receives the batch duration from the reply; an
	 * empty input sets it to 0 and returns without contacting the server.
	 */
	public DictWord[] addWords(DictWord[] words,int[] durationMS) throws Exception
	{
		if (!bIsValid)
			throw new Exception("Collection has been destroyed!");
		
		if (words.length==0)
		{
			if (durationMS!=null)
				durationMS[0] = 0;
			return words;
		}
		
		for (int i=0; i<words.length; i++)
			if (words[i].getID()!=null)
				throw new Exception("DictWord already in data base!");
		
		// One ADDWORD sub-request is built per word in input order, so sub-reply i belongs to word
		// i.
		KVPJObject[] requests = new KVPJObject[words.length];
		for (int i=0; i<words.length; i++)
			requests[i] = new KVPJObject(IProtocolFunctions.ADDWORD,new JObject(new JProperty("colname",collectionName),new JProperty("data",words[i].toJObject(false))));
		
		JsonHttpRequesterBatchResponse response = parent.getRequester().postBatch(IProtocolFunctions.BATCH,true,requests);
		
		// Overall success only means the batch as a whole went through; each sub-reply is then
		// checked on its own.
		if (response.bSuccess)
		{
			for (int i=0; i<words.length; i++)
				if (response.responses[i].getValue().bSuccess)
					words[i] = new DictWord(response.responses[i].getValue().obj);
				else
					words[i] = null;
			if (durationMS!=null)
				durationMS[0] = response.duration;
			return words;
		}
		else
		{
			if (response.getErrorMessage()!=null)
				throw new Exception(response.getErrorMessage());
			else
				throw new Exception("Error!");
		}
	}
	
	
	/**
	 * Fetches every ID in the array; see the ranged form.
	 */
	public DictWord[] getWords(String[] ids,int[] durationMS) throws Exception
	{
		return getWords(ids,0,ids.length,durationMS);
	}
	
	/**
	 * Batched lookup of ids[ofs] through ids[ofs+count-1], a range that must lie inside the array.
	 * It returns a new array of length count, with null for each ID whose sub-request failed; for
	 * example, ids {a,b,c} with ofs 1 and count 2 requests b and c and returns two slots. A count
	 * of 0 returns an empty array without a request, and durationMS is filled as in addWords.
	 */
	public DictWord[] getWords(String[] ids,int ofs,int count,int[] durationMS) throws Exception
	{
		if (!bIsValid)
			throw new Exception("Collection has been destroyed!");
		
		if (count==0)
		{
			if (durationMS!=null)
				durationMS[0] = 0;
			return new DictWord[0];
		}
		
		KVPJObject[] requests = new KVPJObject[count];
		for (int i=0; i<count; i++)
			requests[i] = new KVPJObject(IProtocolFunctions.GETWORDBYID,new JObject(new JProperty("colname",collectionName),new JProperty("id",new JValue(ids[ofs+i]))));
		
		JsonHttpRequesterBatchResponse response = parent.getRequester().postBatch(IProtocolFunctions.BATCH,true,requests);
		
		if (response.bSuccess)
		{
			DictWord[] ret = new DictWord[count];
			for (int i=0; i<count; i++)
				if (response.responses[i].getValue().bSuccess)
					ret[i] = new DictWord(response.responses[i].getValue().obj);
				else
					ret[i] = null;
			if (durationMS!=null)
				durationMS[0] = response.duration;
			return ret;
		}
		else
		{
			if (response.getErrorMessage()!=null)
				throw new Exception(response.getErrorMessage());
			else
				throw new Exception("Error!");
		}
	}
	
	
	public void deleteAllWords() throws Exception
	{
		if (!bIsValid)
			throw new Exception("Collection has been destroyed!");
		
		JsonHttpRequesterResponse response = parent.getRequester().get(IProtocolFunctions.DELETEALLWORDS,true,
				new KVP[] { new KVP("colname",collectionName) });
		
		if (!response.bSuccess)
		{
			if (response.getErrorMessage()!=null)
				throw new Exception(response.getErrorMessage());
			else
				throw new Exception("Error!");
		}
	}
	
	
	/**
	 * Reads one page of at most count IDs starting at position ofs; each reply element must be a
	 * JValue holding a String, or the casts throw.
	 */
	public String[] getWordIDs(int ofs,int count) throws Exception
	{
		if (!bIsValid)
			throw new Exception("Collection has been destroyed!");
		
		JsonHttpRequesterResponse response = parent.getRequester().get(IProtocolFunctions.GETWORDIDS,true,
				new KVP[] { new KVP("colname",collectionName),new KVP("ofs",ofs),new KVP("count",count) });
		
		if (!response.bSuccess)
		{
			if (response.getErrorMessage()!=null)
				throw new Exception(response.getErrorMessage());
			else
				throw new Exception("Error!");
		}
		
		String[] ret = new String[response.array.size()];
		for (int i=0; i<ret.length; i++)
			ret[i] = (String)((JValue)response.array.get(i)).getValue();
		
		return ret;
	}
	
	
	/**
	 * The count may arrive as a Long or an Integer; a Long is narrowed to int, and any other type
	 * throws even though the reply reported success.
	 */
	public int countWords() throws Exception
	{
		if (!bIsValid)
			throw new Exception("Collection has been destroyed!");
		
		JsonHttpRequesterResponse response = parent.getRequester().get(IProtocolFunctions.COUNTWORDS,true,
				new KVP[] { new KVP("colname",collectionName) });
		
		if (!response.bSuccess)
		{
			if (response.getErrorMessage()!=null)
				throw new Exception(response.getErrorMessage());
			else
				throw new Exception("Error!");
		}
		
		if (response.value instanceof Long)
			return (int)((Long)response.value).longValue();
		else if (response.value instanceof Integer)
			return (Integer)response.value;
		else
			throw new Exception("Error!");
	}	
	
	
	/**
	 * A repeated call returns silently without a request. The flag is cleared and the map entry
	 * removed only after the server reports success, so a failed request leaves the handle usable.
	 */
	public void destroy() throws Exception
	{
		if (!bIsValid)
			return;
		
		JsonHttpRequesterResponse response = parent.getRequester().get(IProtocolFunctions.DESTROYCOLLECTION,true,
				new KVP[] { new KVP("colname",collectionName) });
		
		if (!response.bSuccess)
		{
			if (response.getErrorMessage()!=null)
				throw new Exception(response.getErrorMessage());
			else
				throw new Exception("Error!");
		}
		
		bIsValid = false;
		
		synchronized(collectionObjects)
		{
			collectionObjects.remove(collectionName);
		}
	}
	
	
	/**
	 * Makes no validity check and sends nothing; the queue receives this handle and the length
	 * limit as given.
	 */
	public QueueInsertNewWords createQueueInsertNewWords(int maxQueueLength)
	{
		return new QueueInsertNewWords(this,maxQueueLength);
	}
	
	
	/**
	 * Returns the Boolean the server puts in the reply value; a successful reply without a Boolean
	 * still throws.
	 */
	public boolean createIndex(String fieldName) throws Exception
	{
		if (!bIsValid)
			throw new Exception("Collection has been destroyed!");
		
		JsonHttpRequesterResponse response = parent.getRequester().get(IProtocolFunctions.CREATEINDEX,true,
				new KVP[] { new KVP("colname",collectionName),new KVP("fieldname",fieldName) });
		
		if (!response.bSuccess)
		{
			if (response.getErrorMessage()!=null)
				throw new Exception(response.getErrorMessage());
			else
				throw new Exception("Error!");
		}
		
		if (response.value instanceof Boolean)
			return (Boolean)response.value;
		else
			throw new Exception("Error!");
	}
	
	
	/**
	 * Unlike getWords, a failed lookup throws here instead of giving null.
	 */
	public DictWord getWord(String id) throws Exception
	{
		if (!bIsValid)
			throw new Exception("Collection has been destroyed!");
		
		JsonHttpRequesterResponse response = parent.getRequester().get(IProtocolFunctions.GETWORDBYID,true,
				new KVP[] { new KVP("colname",collectionName),new KVP("id",id) });
		
		if (!response.bSuccess)
		{
			if (response.getErrorMessage()!=null)
				throw new Exception(response.getErrorMessage());
			else
				throw new Exception("Error!");
		}
		
		return new DictWord(response.obj);
	}
	
	
	/**
	 * Returns true when the reply value is positive, so 1 gives true and 0 gives false; both
	 * Integer and Long replies are accepted, and any other type throws.
	 */
	public boolean deleteWord(String id) throws Exception
	{
		if (!bIsValid)
			throw new Exception("Collection has been destroyed!");
		
		JsonHttpRequesterResponse response = parent.getRequester().get(IProtocolFunctions.DELETEWORDBYID,true,
				new KVP[] { new KVP("colname",collectionName),new KVP("id",id) });
		
		if (!response.bSuccess)
		{
			if (response.getErrorMessage()!=null)
				throw new Exception(response.getErrorMessage());
			else
				throw new Exception("Error!");
		}
		
		if (response.value instanceof Integer)
			return (Integer)response.value > 0L;
		else if (response.value instanceof Long)
			return (Long)response.value > 0L;
		else
			throw new Exception("Unexpected reply format!");
	}
	
	
	/**
	 * These convenience overloads bundle one to four field changes into an array for the array
	 * form below.
	 */
	public DictWord updateWord(String id,String key,Object value) throws Exception
	{
		return updateWord(id,new KVP[] { new KVP(key,value) });
	}
	
	
	public DictWord updateWord(String id,KVP fieldToModify) throws Exception
	{
		return updateWord(id,new KVP[] { fieldToModify });
	}
	
	public DictWord updateWord(String id,KVP fieldToModify0,KVP fieldToModify1) throws Exception
	{
		return updateWord(id,new KVP[] { fieldToModify0, fieldToModify1 });
	}
	
	public DictWord updateWord(String id,KVP fieldToModify0,KVP fieldToModify1,KVP fieldToModify2) throws Exception
	{
		return updateWord(id,new KVP[] { fieldToModify0, fieldToModify1, fieldToModify2 });
	}

	public DictWord updateWord(String id,KVP fieldToModify0,KVP fieldToModify1,KVP fieldToModify2,KVP fieldToModify3) throws Exception
	{
		return updateWord(id,new KVP[] { fieldToModify0, fieldToModify1, fieldToModify2, fieldToModify3 });
	}
	
	
	/**
	 * Builds a set object of new values and an unset list of field names from the pairs. A null
	 * key, or a key that is blank after trimming, is skipped. For example, ("a",1) and (" b
	 * ",null) send set {a:1} and unset [b], together with the id and the collection name.
	 */
	public DictWord updateWord(String id,KVP[] fieldsToModify) throws Exception
	{
		if (!bIsValid)
			throw new Exception("Collection has been destroyed!");
		
		JObject setter = new JObject();
		JArray unsetter = new JArray();
		
		if (fieldsToModify!=null)
		{
			for (KVP kvp:fieldsToModify)
			{
				String key = kvp.getKey();
				if (key==null)
					continue;
				key = key.trim();
				if (key.length()==0)
					continue;
				// a null value removes the field, any other value sets it
				if (kvp.getValue()==null)
				{
					unsetter.add(new JValue(key));
					setter.remove(key);
				}
				else
				{
					setter.remove(key);
					setter.add(key,new JValue(kvp.getValue()));
					unsetter.remove(new JValue(key));
				}
			}
		}
		
		ArrayList<KVP> arguments = new ArrayList<KVP>();
		
		if (setter.size() > 0)
			arguments.add(new KVP("set",setter));
		if (unsetter.size() > 0)
			arguments.add(new KVP("unset",unsetter));
		
		// A null array, or one whose keys are all null or blank, also ends here and costs only a
		// read request.
		if (arguments.size()==0)
			return getWord(id);
		
		arguments.add(new KVP("id",id));
		arguments.add(new KVP("colname",collectionName));
		
		JsonHttpRequesterResponse response = parent.getRequester().get(IProtocolFunctions.UPDATEWORDBYID,true,arguments);
		
		if (!response.bSuccess)
		{
			if (response.getErrorMessage()!=null)
				throw new Exception(response.getErrorMessage());
			else
				throw new Exception("Error!");
		}
		
		return new DictWord(response.obj);
	}
	
	
	/**
	 * Lazy iterator over all IDs, paged ID_CHUNK_SIZE at a time through getWordIDs. At the end,
	 * next returns null and hasNext returns false instead of throwing, and remove is not
	 * supported.
	 */
	public Iterator<String> getIDIterator()
	{
		return new Iterator<String>()
		{
			private boolean bActive = true;
			private int pos;
			private int ofs;
			private String[] ids;
			
			@Override
			public boolean hasNext()
			{
				if (!bActive)
					return false;
				
				// A page is fetched when none is loaded yet or when the current one is used up.
				if (ids==null || pos==ids.length)
				{
					__fetchNextChunk();
					if (!bActive)
						return false;
				}
				
				return true;
			}
			
			// Loads the page at ofs. An empty or null page ends the iteration; otherwise ofs
			// advances by the page length, so a page shorter than ID_CHUNK_SIZE still leads to one
			// more request, which comes back empty. Checked exceptions are rethrown as a
			// RuntimeException carrying the original's message and cause, because Iterator methods
			// cannot declare them.
			private void __fetchNextChunk()
			{
				try
				{
					ids = getWordIDs(ofs,ID_CHUNK_SIZE);
					if (ids!=null && ids.length==0)
						ids = null;
					if (ids==null)
						bActive = false;
					else
						ofs += ids.length;
					pos = 0;
				}
				catch (Exception ee)
				{
					throw new RuntimeException(ee.getMessage(),ee.getCause());
				}
			}

			@Override
			public String next()
			{
				if (!bActive)
					return null;
				
				if (ids==null || pos==ids.length)
				{
					__fetchNextChunk();
					if (!bActive)
						return null;
				}

				String s = ids[pos];
				pos++;
				return s;
			}

			@Override
			public void remove()
			{
				throw new UnsupportedOperationException("Not supported.");
			}			
		};
	}
	
	
	/**
	 * Lazy word iterator: it gathers up to chunkSize IDs from its own ID iterator and loads them
	 * with one batched getWords call. A word whose lookup failed comes back from next as null,
	 * just like the end of iteration, so a null result alone does not mean the iterator is
	 * exhausted; check hasNext.
	 */
	public Iterator<DictWord> getWordIterator(final int chunkSize)
	{
		return new Iterator<DictWord>()
		{
			private boolean bActive = true;
			private int pos;
			private int ofs;
			private DictWord[] elements;
			private Iterator<String> idIterator;
			
			{
				// The instance initializer gives each word iterator its own ID iterator, created
				// together with it.
				idIterator = getIDIterator();
			}
			
			@Override
			public boolean hasNext()
			{
				if (!bActive)
					return false;
				
				if (elements==null || pos==elements.length)
				{
					__fetchNextChunk();
					if (!bActive)
						return false;
				}
				
				return true;
			}
			
			private void __fetchNextChunk()
			{
				try
				{
					// Collects IDs until chunkSize are gathered or the ID iterator yields null at
					// its end. With chunkSize 20 and 45 IDs, the batches hold 20, 20 and 5, and
					// the next fetch finds no ID and stops.
					String[] idBuffer = new String[chunkSize];
					int count = 0;
					for (int i=0; i<chunkSize; i++)
					{
						idBuffer[i] = idIterator.next();
						if (idBuffer[i]==null)
							break;
						count++;
					}
					if (count==0)
					{
						bActive = false;
						elements = null;
					}
					else
					{
						// Only the first count slots are sent, so unfilled buffer slots are
						// ignored.
						elements = getWords(idBuffer,0,count,null);
						if (elements!=null && elements.length==0)
							elements = null;
						if (elements==null)
							bActive = false;
						else
							ofs += elements.length;
					}
					pos = 0;
				}
				catch (Exception ee)
				{
					throw new RuntimeException(ee.getMessage(),ee.getCause());
				}
			}

			@Override
			public DictWord next()
			{
				if (!bActive)
					return null;
				
				if (elements==null || pos==elements.length)
				{
					__fetchNextChunk();
					if (!bActive)
						return null;
				}

				DictWord s = elements[pos];
				pos++;
				return s;
			}

			@Override
			public void remove()
			{
				throw new UnsupportedOperationException("Not supported.");
			}			
		};
	}	
	
	
	/**
	 * Gathers WORD_CHUNK_SIZE IDs per batched request.
	 */
	public Iterator<DictWord> getWordIterator()
	{
		return getWordIterator(WORD_CHUNK_SIZE);
	}
}
