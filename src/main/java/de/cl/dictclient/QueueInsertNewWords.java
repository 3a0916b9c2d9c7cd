/*
 * Buffers words that have no server ID and sends them to the collection in one addWords batch once
 * maxQueueLength is reached or flush is called. Each recorded batch adds the server-reported time
 * and the locally measured round trip to two OperationStatistics.
 */
package de.cl.dictclient;

import java.util.ArrayList;

public class QueueInsertNewWords 
{
	DictionaryCollection collection;
	int maxQueueLength;
	ArrayList<DictWord> queue;
	
	OperationStatistics serverDurationMS;
	OperationStatistics clientDurationMS;
	
	QueueInsertNewWords(DictionaryCollection collection, int maxQueueLength)
	{
		this.maxQueueLength = maxQueueLength;
		this.collection = collection;
		queue = new ArrayList<DictWord>();
		serverDurationMS = new OperationStatistics();
		clientDurationMS = new OperationStatistics();
	}
	
	public int getFilled()
	{
		return queue.size();
	}
	
	public int getMaxQueueLength()
	{
		return maxQueueLength;
	}
	
	public OperationStatistics getServerDurations()
	{
		return serverDurationMS;
	}
	
	public OperationStatistics getClientDurations()
	{
		return clientDurationMS;
	}
	
	public void add(DictWord word) throws Exception
	{
		if (word.getID()!=null)
		{
			throw new Exception("Word already has an ID!");
		}
		queue.add(word);
		if (queue.size() >= maxQueueLength)
		{
			flush();
		}
	}
	
	public void flush() throws Exception
	{
		if (queue.isEmpty()) return;

		int[] durationMS_Server = new int[1];
		long t0 = System.currentTimeMillis();
		DictWord[] words = collection.addWords(queue.toArray(new DictWord[queue.size()]), durationMS_Server );
		long t1 = System.currentTimeMillis();
		int durationMS_Client = (int)(t1 - t0);
		
		// A negative server time skips both statistics, so the two always gain entries together.
		if (durationMS_Server[0] >= 0)
		{
			serverDurationMS.add(durationMS_Server[0]);
			clientDurationMS.add(durationMS_Client);
		}
		
		if (words == null) throw new Exception();
		for (int i=0;i<words.length;i++)
		{
			if (words[i] == null) throw new Exception();
		}
		// Cleared only after every returned word is non-null; on an exception the words stay
		// queued for the next flush.
		queue.clear();
	}
}
