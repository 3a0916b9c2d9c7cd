/*
 * Stand-in for the dictionary server, which can't be had here: a small server that keeps its
 * collections and sessions in memory and answers the JSON over HTTP protocol as the client library
 * uses it, for the functions that the library calls. It is not the real server.
 *
 * Start: java dictserver.DictServer PORT USERNAME PASSWORD (it listens on 127.0.0.1).
 */
package dictserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import de.general.json.JArray;
import de.general.json.JObject;
import de.general.json.JProperty;
import de.general.json.JToken;
import de.general.json.JValue;
import de.general.json.JsonSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

public class DictServer
{
	private static final JsonSerializer JSONSER = new JsonSerializer();
	private static final String BASE_PATH = "/api/json/";

	final HttpServer server;
	final String userName, pwd;
	final HashSet<String> sessions = new HashSet<String>();
	final TreeMap<String, Collection> collections = new TreeMap<String, Collection>();

	/**
	 * The words of one collection by their IDs, in the order they were added.
	 */
	static class Collection
	{
		final LinkedHashMap<String, JObject> words = new LinkedHashMap<String, JObject>();
		final HashSet<String> indexes = new HashSet<String>();
	}

	/**
	 * A failure that is answered with its errID and message.
	 */
	static class DictError extends Exception
	{
		final String errID;

		DictError(String errID, String errMsg)
		{
			super(errMsg);
			this.errID = errID;
		}
	}

	/**
	 * Starts the server on 127.0.0.1. Requests are handled one at a time.
	 *
	 * @param port the port to listen on, 0 for any free one
	 * @param userName the one user name that logs in
	 * @param pwd its password
	 */
	public DictServer(int port, String userName, String pwd) throws IOException
	{
		this.userName = userName;
		this.pwd = pwd;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(BASE_PATH, this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException
	{
		DictServer dictServer = new DictServer(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("Dictionary server stand-in listening on 127.0.0.1:" + dictServer.getPort());
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		JObject args = new JObject();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null)
		{
			for (String pair : query.split("&"))
			{
				String[] keyValue = pair.split("=", 2);
				args.add(URLDecoder.decode(keyValue[0], "UTF-8"), new JValue(URLDecoder.decode((keyValue.length > 1) ? keyValue[1] : "", "UTF-8")));
			}
		}
		Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
		String body = scanner.hasNext() ? scanner.next() : "";
		String function = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
		byte[] reply = call(function, args, body).toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream os = exchange.getResponseBody();
		os.write(reply);
		os.close();
	}

	/**
	 * @return the reply: success or error, and the duration of the call
	 */
	private JObject call(String function, JObject args, String body)
	{
		long t0 = System.nanoTime();
		JProperty result;
		try
		{
			result = new JProperty("success", run(function, args, body));
		}
		catch (DictError ee)
		{
			result = new JProperty("error", new JObject(new JProperty("errID", ee.errID), new JProperty("errMsg", ee.getMessage())));
		}
		catch (Exception ee)
		{
			result = new JProperty("error", new JObject(new JProperty("errID", "invalidRequest"), new JProperty("errMsg", "Invalid request: " + ee)));
		}
		return new JObject(result, new JProperty("duration", (int)((System.nanoTime() - t0) / 1000000)));
	}

	private Object run(String function, JObject args, String body) throws Exception
	{
		if (function.equals("core_info"))
			return new JObject(new JProperty("server", "dictionary server stand-in"));
		if (function.equals("core_login"))
		{
			if (!userName.equals(str(args, "u")) || !pwd.equals(str(args, "p")))
				throw new DictError("loginFailed", "Wrong user name or password!");
			String sid = UUID.randomUUID().toString();
			sessions.add(sid);
			return new JObject(new JProperty("sid", sid));
		}
		String sid = str(args, "sid");
		if (!sessions.contains(sid))
			throw new DictError("invalidSessionID", "Invalid session ID!");
		switch (function)
		{
			case "core_batch":
			{
				JArray results = new JArray();
				JArray commands = (JArray)((JObject)JSONSER.deserialize(body)).getProperty("commands").getValue();
				for (int i = 0; i < commands.size(); i++)
				{
					JProperty command = ((JObject)commands.get(i)).getProperties().iterator().next();
					JObject commandArgs = (JObject)command.getValue().cloneObject();
					commandArgs.add("sid", new JValue(sid));
					results.add(new JObject(new JProperty(command.getName(), call(command.getName(), commandArgs, null))));
				}
				return results;
			}
			case "dict_listcollections":
			{
				JArray names = new JArray();
				for (String name : collections.keySet())
					names.add(new JValue(name));
				return names;
			}
			case "dict_createcollection":
			{
				String colname = str(args, "colname");
				if (collections.containsKey(colname))
					throw new DictError("collectionExists", "Collection exists already: " + colname);
				collections.put(colname, new Collection());
				return true;
			}
			case "dict_destroycollection":
				collections.remove(collection(args));
				return true;
			case "dict_addword":
			{
				JObject word = (JObject)json(args, "data").cloneObject();
				String id = UUID.randomUUID().toString();
				word.add("id", new JValue(id));
				collections.get(collection(args)).words.put(id, word);
				return word.cloneObject();
			}
			case "dict_getwordbyid":
				return word(args).cloneObject();
			case "dict_updatewordbyid":
			{
				JObject word = word(args);
				JObject setter = (JObject)json(args, "set");
				if (setter != null)
					for (JProperty p : setter.getProperties())
						word.add(p.getName(), p.getValue());
				JArray unsetter = (JArray)json(args, "unset");
				if (unsetter != null)
					for (int i = 0; i < unsetter.size(); i++)
						word.remove(unsetter.get(i).toString());
				return word.cloneObject();
			}
			case "dict_deletewordbyid":
				return (words(args).remove(str(args, "id")) == null) ? 0 : 1;
			case "dict_deleteallwords":
			{
				int count = words(args).size();
				words(args).clear();
				return count;
			}
			case "dict_getwordsbytags":
				return find(args, false);
			case "dict_countwordsbytags":
				return find(args, false).size();
			case "dict_getwordsbyregex":
				return find(args, true);
			case "dict_getwordids":
			{
				ArrayList<String> ids = new ArrayList<String>(words(args).keySet());
				int ofs = Math.min(Integer.parseInt(str(args, "ofs")), ids.size());
				int end = Math.min(ofs + Integer.parseInt(str(args, "count")), ids.size());
				JArray ret = new JArray();
				for (String id : ids.subList(ofs, end))
					ret.add(new JValue(id));
				return ret;
			}
			case "dict_countwords":
				return words(args).size();
			case "dict_createindex":
				return collections.get(collection(args)).indexes.add(str(args, "fieldname"));
			default:
				throw new DictError("unknownFunction", "Unknown function: " + function);
		}
	}

	/**
	 * @return the name of the collection that the arguments name, which exists
	 */
	private String collection(JObject args) throws DictError
	{
		String colname = str(args, "colname");
		if (!collections.containsKey(colname))
			throw new DictError("unknownCollection", "Collection does not exist: " + colname);
		return colname;
	}

	private LinkedHashMap<String, JObject> words(JObject args) throws DictError
	{
		return collections.get(collection(args)).words;
	}

	private JObject word(JObject args) throws DictError
	{
		JObject word = words(args).get(str(args, "id"));
		if (word == null)
			throw new DictError("unknownWord", "Word does not exist: " + str(args, "id"));
		return word;
	}

	/**
	 * @return the words whose value at every key of the filter equals its value or, for a regular
	 *         expression, is a string that contains a match of it
	 */
	private JArray find(JObject args, boolean bRegEx) throws Exception
	{
		JObject filter = (JObject)json(args, "filter");
		JArray ret = new JArray();
		for (JObject word : words(args).values())
		{
			boolean bMatch = true;
			for (JProperty p : filter.getProperties())
			{
				JToken value = word.getPropertyValue(p.getName().split("\\."));
				if (bRegEx)
					bMatch &= (value instanceof JValue) && (((JValue)value).getValue() instanceof String) && Pattern.compile(p.getValue().toString()).matcher(value.toString()).find();
				else
					bMatch &= p.getValue().equals(value);
			}
			if (bMatch)
				ret.add(word.cloneObject());
		}
		return ret;
	}

	private static String str(JObject args, String key)
	{
		JProperty p = args.getProperty(key);
		return ((p == null) || (p.getValue() == null)) ? null : p.getValue().toString();
	}

	/**
	 * @return the JSON argument: sent as text in a GET, as a JSON value in a batch
	 */
	private static JToken json(JObject args, String key) throws IOException
	{
		JProperty p = args.getProperty(key);
		if ((p != null) && (p.getValue() instanceof JValue) && (((JValue)p.getValue()).getValue() instanceof String))
			return (JToken)JSONSER.deserialize(p.getValue().toString());
		return (p == null) ? null : p.getValue();
	}
}
