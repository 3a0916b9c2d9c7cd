/*
 * Lists the function names the client passes to JsonHttpRequester.get: core_ entries for the
 * login, session check, batch, info and no-op calls, and dict_ entries for collections and words.
 * As interface fields they are implicitly public, static and final.
 */
package de.cl.dictclient;

public interface IProtocolFunctions
{
	public static final String NOOP 						= "core_noop";
	public static final String BATCH 						= "core_batch";
	public static final String LOGIN 						= "core_login";
	public static final String VERIFYSESSION 				= "core_verifysession";
	public static final String INFO 						= "core_info";
	/**
	 * listCollections sends this and turns each element of the reply array into a collection name.
	 */
	public static final String LISTCOLLECTIONS 				= "dict_listcollections";
	public static final String GETWORDBYID 					= "dict_getwordbyid";
	public static final String UPDATEWORDBYID	 			= "dict_updatewordbyid";
	public static final String SETWORDBYID	 				= "dict_setwordbyid";
	public static final String GETWORDSBYTAGS 				= "dict_getwordsbytags";
	public static final String GETWORDSBYREGEX 				= "dict_getwordsbyregex";
	public static final String COUNTWORDSBYTAGS				= "dict_countwordsbytags";
	public static final String GETWORDIDS 					= "dict_getwordids";
	public static final String COUNTWORDS 					= "dict_countwords";
	public static final String GETCOLLECTIONINFO 			= "dict_getcollectioninfo";
	public static final String CREATEINDEX 					= "dict_createindex";
	public static final String ADDWORD 						= "dict_addword";
	public static final String ADDWORDIFNOTEXISTS 			= "dict_addwordifnotexists";
	public static final String DELETEWORDBYID	 			= "dict_deletewordbyid";
	public static final String DELETEWORDSBYTAGS 			= "dict_deletewordsbytags";
	public static final String DELETEALLWORDS 				= "dict_deleteallwords";
	/**
	 * createCollection sends this with the new name under the parameter colname.
	 */
	public static final String CREATECOLLECTION 			= "dict_createcollection";
	public static final String RENAMECOLLECTION 			= "dict_renamecollection";
	public static final String DESTROYCOLLECTION	 		= "dict_destroycollection";
}
