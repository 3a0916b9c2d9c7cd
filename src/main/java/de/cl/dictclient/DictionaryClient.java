package de.cl.dictclient;

import de.cl.dictclient.impl.ConnectionProfile;
import de.cl.dictclient.impl.JsonHttpRequester;
import de.cl.dictclient.impl.JsonHttpRequesterResponse;
import de.general.json.JValue;
import de.general.util.KVP;

import java.util.HashMap;

public class DictionaryClient 
{
	JsonHttpRequester requester;
	/**
	 * Holds one DictionaryCollection per name so repeated lookups return the same object. Access
	 * is synchronized on the map itself, which is also handed to each collection.
	 */
	final HashMap<String, DictionaryCollection> collectionObjects;
	
	/**
	 * 
	 * @param host hostname or IP address
	 * @param port port number of the server
	 * @param userName name of user
	 * @param pwd password
	 * @param bDebuggingEnabled if debugging information should be printed for each access 
	 * @throws Exception 
	 */
	public DictionaryClient(String host, int port, String userName, String pwd, boolean bDebuggingEnabled) throws Exception
	{
		// Authenticating here makes bad credentials or an unreachable server fail in the
		// constructor.
		requester = new JsonHttpRequester(host, port, userName, pwd, bDebuggingEnabled);
		collectionObjects = new HashMap<String, DictionaryCollection>();
		reauthenticate();//make sure everything is okay
	}
	
	public DictionaryClient(ConnectionProfile connectionProfile) throws Exception 
	{
		requester = new JsonHttpRequester(connectionProfile);
		collectionObjects = new HashMap<String, DictionaryCollection>();
		this.reauthenticate();//make sure everything is okay
	}
	
	public boolean isDebuggingEnabled()
	{
		return requester.isDebuggingEnabled();
	}
	
	public void setDebuggingEnabled(boolean debuggingEnabled)
	{
		requester.setDebuggingEnabled(debuggingEnabled);
	}
	
	protected JsonHttpRequester getRequester()
	{
		return requester;
	}
	
	protected String getSID()
	{
		return requester.getSID();
	}
	
	/**
	 * 
	 * @return list of names of collections known to this connection
	 * @throws Exception
	 */
	public String[] listCollections() throws Exception
	{
		JsonHttpRequesterResponse response = requester.get(IProtocolFunctions.LISTCOLLECTIONS, true);
		if (!response.bSuccess)
		{
			if (response.getErrorMessage() != null)
			{
				throw new Exception(response.getErrorMessage());
			}
			else
			{
				throw new Exception("Error!");
			}
		}
		// Each array element is cast to JValue holding a String; any other element type throws
		// ClassCastException.
		String[] ret = new String[response.array.getCount()];
		for (int i=0;i<ret.length;i++)
		{
			ret[i] = (String)((JValue)response.array.get(i)).getValue();
		}
		return ret;
	}
	
	/**
	 * 
	 * @return true if the collection exists
	 * @throws Exception
	 */
	public boolean collectionExists(String collectionName) throws Exception
	{
		// Every call fetches the full collection list from the server; nothing is cached here.
		String[] collectionNames = listCollections();
		for (String colName : collectionNames)
		{
			if (colName.equals(collectionName)) return true;
		}
		return false;
	}
	
	/**
	 * 
	 * @param collectionName name of the collection to create
	 * @return DictionaryCollection if successful
	 * @throws Exception
	 */
	public DictionaryCollection createCollection(String collectionName) throws Exception
	{
		JsonHttpRequesterResponse response = requester.get(IProtocolFunctions.CREATECOLLECTION, true, new KVP[]{new KVP("colname", collectionName)});

		if(!response.bSuccess)
		{
			if(response.getErrorMessage() != null)
			{
				throw new Exception(response.getErrorMessage());
			}
			else
			{
				throw new Exception("Error!");
			}
		}
		// getCollection lists collections again and reuses any object already held for this name.
		return getCollection(collectionName, false);
	}
	
	/**
	 * Reauthenticates this connection with the server. 
	 * 
	 * The call is also made when this object is created. Therefor this must be called after a
	 * server failure.
	 * 
	 * @throws Exception
	 */
	public void reauthenticate() throws Exception
	{
		requester.reauthenticate();
	}
	
	/**
	 * 
	 * @param collectionName name of collection
	 * @return created reference to DictionaryCollection
	 * @throws Exception
	 */
	public DictionaryCollection getCollection(String collectionName) throws Exception
	{
		return getCollection(collectionName, false);
	}
	
	public DictionaryCollection getCreateCollection(String collectionName) throws Exception
	{
		return getCollection(collectionName, true);
	}
	
	public DictionaryCollection getCollection(String collectionName, boolean bCreateIfNotExists) throws Exception
	{
		// Existence is checked before taking the lock, so only the map access is synchronized, not
		// the server state.
		if (collectionExists(collectionName))
		{
			DictionaryCollection ret;
			synchronized(collectionObjects)
			{
				ret = collectionObjects.get(collectionName);
				if (ret == null)
				{
					ret = new DictionaryCollection(this, collectionObjects, collectionName);
					collectionObjects.put(collectionName, ret);
				}
			}
			return ret;
		}
		else
		{
			if (bCreateIfNotExists)
			{
				//create it
				createCollection(collectionName);
				// createCollection already registered the object through getCollection, so this
				// lookup normally finds it. The null branch matters only if the entry left the map
				// meanwhile.
				DictionaryCollection ret;
				synchronized(collectionObjects)
				{
					ret = collectionObjects.get(collectionName);
					if (ret == null)
					{
						ret = new DictionaryCollection(this, collectionObjects, collectionName);
						collectionObjects.put(collectionName, ret);
					}
				}
				return ret;
			}
			else
			{
				// Reached only when bCreateIfNotExists is false.
				throw new Exception("Collection does not exist: " + collectionName);
			}
		}
	}
	
	public void ping() throws Exception
	{
		requester.ping();
	}
}
