/*
 * Sends requests to a JSON HTTP API and turns each reply into a response object. A GET builds its
 * URL from host, port, the base path plus the function name, an optional "sid" parameter and the
 * arguments, then __performGet reads the body, deserializes it and hands the top-level object to
 * __parseResponse. postBatch wraps several named command objects into one "commands" array, POSTs
 * it through ____doPerformPost, and maps each element of the returned array back to its command by
 * position. While the debugging flag is set, URLs, payloads and raw replies are printed to
 * standard output.
 */
package de.cl.dictclient.impl;

import de.general.json.JArray;
import de.general.json.JObject;
import de.general.json.JProperty;
import de.general.json.JToken;
import de.general.json.JValue;
import de.general.json.JsonSerializer;
import de.general.util.KVP;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class JsonHttpRequesterImpl
{
	private static final JsonSerializer JSONSER = new JsonSerializer();
	private static final String USER_AGENT = "LibDictionaryClient";
	private static final HashMap<String, Object> EMPTY_MAP = new HashMap<String, Object>();

	String host;
	int port;
	String basePath;
	boolean bDebuggingEnabled;

	public JsonHttpRequesterImpl(String host, int port, String basePath, boolean bDebuggingEnabled)
	{
		this.bDebuggingEnabled = bDebuggingEnabled;

		this.host = host;
		this.port = port;
		// Ending the base path with a slash lets __buildURL append the function name directly, so
		// "/api/json" and "/api/json/" both give "/api/json/fn".
		if (basePath.endsWith("/") == false)
			this.basePath = basePath + "/";
		else
			this.basePath = basePath;
	}

	public boolean isDebuggingEnabled()
	{
		return bDebuggingEnabled;
	}

	public void setDebuggingEnabled(boolean bDebuggingEnabled)
	{
		this.bDebuggingEnabled = bDebuggingEnabled;
	}

	/**
	 * A function name, a session id and at least one request are required; each missing one is
	 * reported by throwing before anything is sent.
	 */
	public JsonHttpRequesterBatchResponse postBatch(String apiFunctionName, String sid, KVPJObject[] requests) throws Exception
	{
		if (apiFunctionName == null)
			throw new Exception("apiFunctionName == null");
		if (sid == null)
			throw new Exception("sid == null");
		if (requests.length == 0)
			throw new Exception("requests.Length == 0");
		// create the request
		JArray commands = new JArray();
		// Each request becomes a one-property object, so keys "a" and "b" give the body
		// {"commands":[{"a":{...}},{"b":{...}}]}.
		for (KVPJObject request : requests)
			commands.add(new JObject(new JProperty(request.getKey(), request.getValue())));
		JObject requestObj = new JObject(new JProperty("commands", commands));
		// create the url
		String surl = __buildURL(apiFunctionName, sid);
		// post
		StringWriter sw = new StringWriter();
		JSONSER.serialize(requestObj, sw);
		JsonHttpRequesterResponse response = __performPost(surl, sw.toString());
		// On failure the parsed error payload is passed on only when it was a JSON object; an
		// error that was a plain value or an array leaves the batch error null.
		if (response.bSuccess == false)
			return new JsonHttpRequesterBatchResponse(false, response.obj, response.duration);
		// parse response: commands
		ResponseEntry[] responses = new ResponseEntry[requests.length];
		// A successful reply must carry an array under "success"; element i is matched to
		// requests[i] purely by position and must hold an object under that request's key,
		// otherwise the call throws.
		if (response.array != null)
		{
			JArray responseArray = response.array;
			for (int i = 0; i < responseArray.getCount(); i++)
			{
				JObject jobj = (JObject) responseArray.get(i);
				// extract the "name" of the command
				JProperty property = jobj.getProperty(requests[i].getKey());
				if (property == null)
					throw new Exception("Invalid response received!");
				if ((property.getValue() instanceof JObject) == false)
					throw new Exception("Invalid response received!");
				// parse JObject with duration property, success, etc.
				responses[i] = new ResponseEntry(requests[i].getKey(), __parseResponse((JObject) property.getValue()));
			}
			return new JsonHttpRequesterBatchResponse(true, responses, response.duration);
		}
		// A successful reply whose payload is not an array is treated as malformed.
		throw new Exception("Invalid response received!");
	}

	/**
	 * The body is encoded as UTF-8 before logging and sending, so the logged byte count matches
	 * what goes on the wire; "ä" counts as 2 bytes, not 1 character.
	 */
	private JsonHttpRequesterResponse __performPost(String surl, String data) throws Exception
	{
		// data
		byte[] rawData = data.getBytes("UTF-8");

		if (bDebuggingEnabled)
		{
			System.out.println("POST: " + surl);
			System.out.println("\tDATA (" + rawData.length + " bytes): " + data);
		}
		return ____doPerformPost(surl, rawData);
	}

	private JsonHttpRequesterResponse __performPost(String surl, byte[] rawData) throws Exception
	{
		if (bDebuggingEnabled)
		{
			System.out.println("POST: " + surl);
			System.out.println("\tDATA (" + rawData.length + " bytes)");
		}
		return ____doPerformPost(surl, rawData);
	}

	public JsonHttpRequesterResponse get(String apiFunctionName, String sid, Map<String, Object> arguments) throws Exception
	{
		String surl = __buildURL(apiFunctionName, sid, arguments);
		return __performGet(surl);
	}

	public JsonHttpRequesterResponse get(String apiFunctionName, String sid) throws Exception
	{
		String surl = __buildURL(apiFunctionName, sid);
		return __performGet(surl);
	}

	public JsonHttpRequesterResponse get(String apiFunctionName, String sid, List<KVP> arguments) throws Exception
	{
		String surl = __buildURL(apiFunctionName, sid, arguments);
		return __performGet(surl);
	}

	/**
	 * The fixed-arity overloads wrap their arguments in an array and share the array path, so
	 * null-valued arguments are dropped there as well.
	 */
	public JsonHttpRequesterResponse get(String apiFunctionName, String sid, KVP arg1) throws Exception
	{
		String surl = __buildURL(apiFunctionName, sid, new KVP[] { arg1 });
		return __performGet(surl);
	}

	public JsonHttpRequesterResponse get(String apiFunctionName, String sid, KVP arg1, KVP arg2) throws Exception
	{
		String surl = __buildURL(apiFunctionName, sid, new KVP[] { arg1, arg2 });
		return __performGet(surl);
	}

	public JsonHttpRequesterResponse get(String apiFunctionName, String sid, KVP arg1, KVP arg2, KVP arg3) throws Exception
	{
		String surl = __buildURL(apiFunctionName, sid, new KVP[] { arg1, arg2, arg3 });
		return __performGet(surl);
	}

	public JsonHttpRequesterResponse get(String apiFunctionName, String sid, KVP arg1, KVP arg2, KVP arg3, KVP arg4) throws Exception
	{
		String surl = __buildURL(apiFunctionName, sid, new KVP[] { arg1, arg2, arg3, arg4 });
		return __performGet(surl);
	}

	public JsonHttpRequesterResponse get(String apiFunctionName, String sid, KVP arg1, KVP arg2, KVP arg3, KVP arg4, KVP arg5) throws Exception
	{
		String surl = __buildURL(apiFunctionName, sid, new KVP[] { arg1, arg2, arg3, arg4, arg5 });
		return __performGet(surl);
	}

	public JsonHttpRequesterResponse get(String apiFunctionName, String sid, KVP[] arguments) throws Exception
	{
		String surl = __buildURL(apiFunctionName, sid, arguments);
		return __performGet(surl);
	}

	private String __buildURL(String apiFunctionName, String sid)
	{
		// The cast selects the array overload; a bare null would be ambiguous between the KVP,
		// KVP[], List and Map overloads and would not compile.
		return __buildURL(apiFunctionName, sid, (KVP[]) null);
	}

	private String __buildURL(String apiFunctionName, String sid, KVP arg1)
	{
		return __buildURL(apiFunctionName, sid, new KVP[] { arg1 });
	}

	private String __buildURL(String apiFunctionName, String sid, KVP arg1, KVP arg2)
	{
		return __buildURL(apiFunctionName, sid, new KVP[] { arg1, arg2 });
	}

	private String __buildURL(String apiFunctionName, String sid, KVP arg1, KVP arg2, KVP arg3)
	{
		return __buildURL(apiFunctionName, sid, new KVP[] { arg1, arg2, arg3 });
	}

	private String __buildURL(String apiFunctionName, String sid, KVP arg1, KVP arg2, KVP arg3, KVP arg4)
	{
		return __buildURL(apiFunctionName, sid, new KVP[] { arg1, arg2, arg3, arg4 });
	}

	private String __buildURL(String apiFunctionName, String sid, KVP[] arguments)
	{
		HttpURLBuilder urlBuilder = new HttpURLBuilder(host, port, basePath + apiFunctionName);
		// append session id
		if (sid != null)
			urlBuilder.addParameter("sid", sid);
		if (arguments != null)
		{
			for (KVP arg : arguments)
			{
				// Arguments whose value is null are left out entirely instead of being sent as an
				// empty "key="; a value that converts to an empty string is still sent that way.
				if (arg.getValue() == null)
					continue;
				urlBuilder.addParameter(arg.getKey(), arg.getValue());
			}
		}
		return urlBuilder.toString();
	}

	private String __buildURL(String apiFunctionName, String sid, List<KVP> arguments)
	{
		HttpURLBuilder urlBuilder = new HttpURLBuilder(host, port, basePath + apiFunctionName);
		// append session id
		if (sid != null)
			urlBuilder.addParameter("sid", sid);
		if (arguments != null)
		{
			for (KVP arg : arguments)
			{
				if (arg.getValue() == null)
					continue;
				urlBuilder.addParameter(arg.getKey(), arg.getValue());
			}
		}
		return urlBuilder.toString();
	}

	private String __buildURL(String apiFunctionName, String sid, Map<String, Object> arguments)
	{
		HttpURLBuilder urlBuilder = new HttpURLBuilder(host, port, basePath + apiFunctionName);
		// append session id
		if (sid != null)
			urlBuilder.addParameter("sid", sid);
		if (arguments != null)
		{
			// Parameter order follows the key iteration order of whatever Map implementation the
			// caller passes.
			for (String key : arguments.keySet())
			{
				KVP arg = new KVP(key, arguments.get(key));
				if (arg.getValue() == null)
					continue;
				urlBuilder.addParameter(arg.getKey(), arg.getValue());
			}
		}
		return urlBuilder.toString();
	}

	/**
	 * No request method is set here; HttpURLConnection turns the request into a POST because
	 * output is enabled and the output stream is requested.
	 */
	private JsonHttpRequesterResponse ____doPerformPost(String surl, byte[] rawData) throws Exception
	{
		// create the connection
		HttpURLConnection con;
		try
		{
			URL url = new URL(surl);
			con = (HttpURLConnection) url.openConnection();
		}
		catch (Exception ee)
		{
			throw new Exception("Invalid URL!");
		}
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setRequestProperty("User-Agent", USER_AGENT);
		con.addRequestProperty("Content-Type", "application/json");
		con.addRequestProperty("Content-Length", "" + rawData.length);
		// write data
		OutputStream os = null;
		int responseCode;
		try
		{
			os = con.getOutputStream();
			os.write(rawData);
			os.flush();
			// retrieve response
			responseCode = con.getResponseCode();
		}
		catch (Exception ee)
		{
			throw new Exception("Failed to perform request!");
		}
		// read response
		// an error status code (400 and above) comes with the error stream,
		// otherwise standard input stream; the server sends UTF-8
		BufferedReader in;
		if (responseCode >= 400)
			in = new BufferedReader(new InputStreamReader(con.getErrorStream(), "UTF-8"));
		else
			in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
		String inputLine;
		StringBuilder response = new StringBuilder();
		// readLine drops line breaks, so a multi-line body is joined without separators; this does
		// not change the JSON, since line breaks can only occur between its tokens.
		while ((inputLine = in.readLine()) != null)
		{
			response.append(inputLine);
		}
		in.close();
		os.close();
		// print result
		String text = response.toString();
		if (bDebuggingEnabled)
			System.out.println("\tRESPONSE DATA (" + responseCode + "): " + text);
		// Only a top-level JSON object is accepted; an array or a bare value as the body is
		// reported as an invalid response.
		Object obj = JSONSER.deserialize(text);
		if (obj instanceof JObject)
			return __parseResponse((JObject) obj);
		else
			throw new Exception("Invalid response received!");
	}

	private JsonHttpRequesterResponse __performGet(String surl) throws Exception
	{
		if (bDebuggingEnabled)
			System.out.println("GET: " + surl);
		HttpURLConnection con;
		try
		{
			URL url = new URL(surl);
			con = (HttpURLConnection) url.openConnection();
		}
		catch (Exception ee)
		{
			throw new Exception("Invalid URL!");
		}
		con.setRequestMethod("GET");
		con.setRequestProperty("User-Agent", USER_AGENT);
		// read response
		int responseCode;
		try
		{
			// The GET is actually sent here, so a refused connection and an early close by the
			// server both surface as this one message.
			responseCode = con.getResponseCode();
		}
		catch (Exception ee)
		{
			throw new Exception("Failed to connect to remote host or connection prematurely closed by remote host!");
		}
		// Status codes of 400 and above are read from the error stream, so an error reply from the
		// server is still parsed into a response rather than throwing.
		BufferedReader in = new BufferedReader(new InputStreamReader((responseCode >= 400) ? con.getErrorStream() : con.getInputStream(), "UTF-8"));
		String inputLine;
		StringBuilder response = new StringBuilder();
		while ((inputLine = in.readLine()) != null)
		{
			response.append(inputLine);
		}
		in.close();
		// print result
		String text = response.toString();
		if (bDebuggingEnabled)
			System.out.println("\tRESPONSE DATA (" + responseCode + "): " + text);
		Object obj = JSONSER.deserialize(text);
		if (obj instanceof JObject)
			return __parseResponse((JObject) obj);
		else
			throw new Exception("Invalid response received!");
	}

	/**
	 * Expected reply shape: an optional numeric "duration", then a "success" or an "error"
	 * property whose value is the payload; "success" wins if both exist. For example,
	 * {"duration":12,"error":{"errID":"invalidSessionID"}} gives bSuccess false, obj set and
	 * duration 12.
	 */
	private JsonHttpRequesterResponse __parseResponse(JObject obj) throws Exception
	{
		// duration
		int duration = -1;
		JProperty durationProperty = obj.getProperty("duration");
		if (durationProperty != null)
		{
			// The duration must be a JSON number read as Long or Integer; a Long such as 12 is
			// narrowed to the int 12, and any other value type throws.
			JValue durationValue = (JValue) durationProperty.getValue();
			if (durationValue.getValue() instanceof Long)
				duration = (int) ((Long) durationValue.getValue()).longValue();
			else if (durationValue.getValue() instanceof Integer)
				duration = ((Integer) durationValue.getValue()).intValue();
			else
				throw new Exception("Invalid response received!");
		}
		// success?
		JProperty property = obj.getProperty("success");
		boolean bSuccess = true;
		// Without "success" the reply counts as a failure and its payload comes from "error"; if
		// neither property exists the reply is rejected.
		if (property == null)
		{
			bSuccess = false;
			property = obj.getProperty("error");
		}
		if (property == null)
			throw new Exception("Invalid response received!");
		// return
		JToken token = property.getValue();
		// The JSON kind of the payload decides which field of the response is filled; any other
		// token kind throws.
		if (token instanceof JValue)
			return new JsonHttpRequesterResponse(bSuccess, (JValue) token, duration);
		else if (token instanceof JArray)
			return new JsonHttpRequesterResponse(bSuccess, (JArray) token, duration);
		else if (token instanceof JObject)
			return new JsonHttpRequesterResponse(bSuccess, (JObject) token, duration);
		else
			throw new Exception("Invalid response received!");
	}
}
