package de.cl.dictclient.impl;

import de.cl.dictclient.IProtocolFunctions;
import de.general.util.KVP;

import java.util.List;
import java.util.Map;

public class JsonHttpRequester
{
	private static String BASE_PATH = "/api/json/";

	JsonHttpRequesterImpl requester;

	String sid, userName, pwd;

	public JsonHttpRequester(String host, int port, String userName, String pwd, boolean bDebuggingEnabled) throws Exception
	{
		requester = new JsonHttpRequesterImpl(host, port, BASE_PATH, bDebuggingEnabled);
		// check response of any function (get properties)
		JsonHttpRequesterResponse response = requester.get(IProtocolFunctions.INFO, null);
		if (response.bSuccess == false)
			throw new Exception("Unexpected response received: Failed to contact server!");
		// remember credentials for later authentication
		this.userName = userName;
		this.pwd = pwd;
	}

	public JsonHttpRequester(ConnectionProfile connectionProfile) throws Exception
	{
		requester = new JsonHttpRequesterImpl(connectionProfile.getHost(), connectionProfile.getPort(), BASE_PATH, connectionProfile.isDebuggingEnabled());
		// check response of any function (get properties)
		JsonHttpRequesterResponse response = requester.get(IProtocolFunctions.INFO, null);
		if (response.bSuccess == false)
			throw new Exception("Unexpected response received: Failed to contact server!");
		// remember credentials for later authentication
		this.userName = connectionProfile.getUserName();
		this.pwd = connectionProfile.getPassword();
	}

	public String getSID()
	{
		return sid;
	}

	public boolean hasSessionID()
	{
		return sid != null;
	}

	public boolean isDebuggingEnabled()
	{
		return requester.isDebuggingEnabled();
	}

	public void setDebuggingEnabled(boolean bDebuggingEnabled)
	{
		requester.setDebuggingEnabled(bDebuggingEnabled);
	}

	public void ping() throws Exception
	{
		JsonHttpRequesterResponse response = get(IProtocolFunctions.INFO, false);
		if (response.bSuccess == false)
		{
			if (response.getErrorMessage() != null)
				throw new Exception(response.getErrorMessage());
			throw new Exception("Ping failed!");
		}
	}

	public JsonHttpRequesterBatchResponse postBatch(String apiFunctionName, boolean bSendSID, KVPJObject[] requests) throws Exception
	{
		// the lower layer refuses a batch without session id, so log in first where none is held
		if (bSendSID && (sid == null))
			reauthenticate();
		JsonHttpRequesterBatchResponse response = requester.postBatch(apiFunctionName, bSendSID ? sid : null, requests);
		if (bSendSID)
		{
			// try to detect session timeout and if possible reauthenticate and generate a new SID
			if (response.bSuccess == false)
			{
				if ("invalidSessionID".equals(response.getErrorIDString()))
				{
					reauthenticate();
					// reattempt request
					response = requester.postBatch(apiFunctionName, sid, requests);
				}
			}
		}
		return response;
	}

	public JsonHttpRequesterResponse get(String apiFunctionName, boolean bSendSID, KVP[] arguments) throws Exception
	{
		JsonHttpRequesterResponse response = requester.get(apiFunctionName, bSendSID ? sid : null, arguments);
		if (bSendSID)
		{
			// try to detect session timeout and if possible reauthenticate and generate a new SID
			if (response.bSuccess == false)
			{
				if ("invalidSessionID".equals(response.getErrorIDString()))
				{
					reauthenticate();
					// reattempt request
					response = requester.get(apiFunctionName, sid, arguments);
				}
			}
		}
		return response;
	}

	public JsonHttpRequesterResponse get(String apiFunctionName, boolean bSendSID, List<KVP> arguments) throws Exception
	{
		JsonHttpRequesterResponse response = requester.get(apiFunctionName, bSendSID ? sid : null, arguments);
		if (bSendSID)
		{
			// try to detect session timeout and if possible reauthenticate and generate a new SID
			if (response.bSuccess == false)
			{
				if ("invalidSessionID".equals(response.getErrorIDString()))
				{
					reauthenticate();
					// reattempt request
					response = requester.get(apiFunctionName, sid, arguments);
				}
			}
		}
		return response;
	}

	public JsonHttpRequesterResponse get(String apiFunctionName, boolean bSendSID, Map<String, Object> arguments) throws Exception
	{
		JsonHttpRequesterResponse response = requester.get(apiFunctionName, bSendSID ? sid : null, arguments);
		if (bSendSID)
		{
			// try to detect session timeout and if possible reauthenticate and generate a new SID
			if (response.bSuccess == false)
			{
				if ("invalidSessionID".equals(response.getErrorIDString()))
				{
					reauthenticate();
					// reattempt request
					response = requester.get(apiFunctionName, sid, arguments);
				}
			}
		}
		return response;
	}

	public JsonHttpRequesterResponse get(String apiFunctionName, boolean bSendSID) throws Exception
	{
		JsonHttpRequesterResponse response = requester.get(apiFunctionName, bSendSID ? sid : null);
		if (bSendSID)
		{
			// try to detect session timeout and if possible reauthenticate and generate a new SID
			if (response.bSuccess == false)
			{
				if ("invalidSessionID".equals(response.getErrorIDString()))
				{
					reauthenticate();
					// reattempt request
					response = requester.get(apiFunctionName, sid);
				}
			}
		}
		return response;
	}

	public void reauthenticate() throws Exception
	{
		// reset old session id
		sid = null;
		// reauthenticate
		JsonHttpRequesterResponse response = requester.get(IProtocolFunctions.LOGIN, null, new KVP("u", userName), new KVP("p", pwd));
		if (response.bSuccess == false)
			throw new Exception("Authentification failed!");
		sid = response.obj.getProperty("sid").getValue().toString();
	}
}
