/*
 * Tests DictionaryClient against the DictServer that ServerFixture starts for each test. It covers
 * connecting, login failures, ping, debug tracing, logging in again after a lost session, error
 * replies sent with an HTTP error status, and listing, creating and destroying collections. All
 * tests share the fixture's server and client fields, so a test that stops the server starts a new
 * one on the same port, and the @After stop still finds a running server. assertRefused compares
 * exception messages exactly, so the expected texts must match the client's wording character for
 * character.
 */
package de.cl.dictclient;

import com.sun.net.httpserver.HttpServer;
import de.cl.dictclient.impl.ConnectionProfile;
import dictserver.DictServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DictionaryClientTest extends ServerFixture
{
	@Test
	public void connectRefusesWrongPasswordAndMissingServer() throws Exception
	{
		// The server answers a wrong password with its loginFailed error, and the client is
		// expected to refuse with its own message instead of the server's.
		assertRefused("Authentification failed!", () -> new DictionaryClient(HOST, server.getPort(), USER, "wrong", false));
		// Port 0 binds any free port, and closing the socket at once leaves nothing listening
		// there, so the later connect fails.
		ServerSocket socket = new ServerSocket(0);
		int freePort = socket.getLocalPort();
		socket.close();
		assertRefused("Failed to connect to remote host or connection prematurely closed by remote host!", () -> new DictionaryClient(HOST, freePort, USER, PWD, false));
	}

	@Test
	public void connectFromProfile() throws Exception
	{
		DictionaryClient dc = new DictionaryClient(new ConnectionProfile(HOST, server.getPort(), USER, PWD, false));
		dc.createCollection("a");
		assertArrayEquals(new String[]{"a"}, dc.listCollections());
		assertRefused("Authentification failed!", () -> new DictionaryClient(new ConnectionProfile(HOST, server.getPort(), USER, "wrong", false)));
	}

	@Test
	public void ping() throws Exception
	{
		client.ping();
		server.stop();
		assertRefused("Failed to connect to remote host or connection prematurely closed by remote host!", () -> client.ping());
		// Restarted on the same port so the @After stop has a live server to stop.
		server = new DictServer(server.getPort(), USER, PWD);
	}

	@Test
	public void debuggingTracesRequestsAndReplies() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try
		{
			DictionaryCollection c = client.createCollection("a");
			// Debugging is switched on through the collection and read back from the client, then
			// switched off on the client and read back from the collection, so the test expects
			// both to share one setting.
			c.setDebuggingEnabled(true);
			assertTrue(client.isDebuggingEnabled());
			client.listCollections();
			client.setDebuggingEnabled(false);
			assertFalse(c.isDebuggingEnabled());
			c.countWords();
		}
		finally
		{
			System.setOut(out);
		}
		String trace = buffer.toString();
		// createCollection ran before debugging was on, so the trace must begin with this request
		// line, which carries the session as sid in the query.
		assertTrue(trace, trace.startsWith("GET: http://" + HOST + ":" + server.getPort() + "/api/json/dict_listcollections?sid="));
		// A reply line is indented by a tab, shows the HTTP status, and holds the JSON with the
		// success array.
		assertTrue(trace, trace.contains("\tRESPONSE DATA (200): {\"success\":[\"a\"]"));
		// countWords ran after debugging was switched off on the client, so no line may name it.
		assertFalse(trace, trace.contains("dict_countwords"));
	}

	@Test
	public void reauthenticatesOnDemandAndAfterServerRestart() throws Exception
	{
		String sid = client.getSID();
		// The server makes a new random UUID for each login, so reauthenticating must change the
		// sid.
		client.reauthenticate();
		assertNotEquals(sid, client.getSID());
		sid = client.getSID();
		server.stop();
		// The new server keeps its sessions in memory and starts with none, so the old sid gets
		// invalidSessionID. The client must log in again and retry, and then gets the empty list
		// of the fresh server.
		server = new DictServer(server.getPort(), USER, PWD);
		assertEquals(0, client.listCollections().length);
		assertNotEquals(sid, client.getSID());
		// a failed login leaves no session; the next batch logs in again
		DictionaryCollection a = client.createCollection("a");
		server.stop();
		assertRefused("Failed to connect to remote host or connection prematurely closed by remote host!", () -> client.reauthenticate());
		server = new DictServer(server.getPort(), USER, PWD);
		// The restarted server has neither a session nor collection "a". The call is expected to
		// log in, succeed, and give null for the unknown ID instead of throwing.
		assertArrayEquals(new DictWord[]{null}, a.getWords(new String[]{"x"}, null));
	}

	@Test
	public void readsErrorRepliesSentWithAnErrorStatus() throws Exception
	{
		// a server that answers each call with a session by 401 and the JSON error invalidSessionID
		AtomicInteger logins = new AtomicInteger();
		// Port 0 lets the system choose a free port. The handler counts core_login calls so the
		// test can see how often the client logs in again.
		HttpServer statusServer = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
		statusServer.createContext("/api/json/", exchange ->
		{
			String path = exchange.getRequestURI().getPath();
			if (path.endsWith("core_login"))
				logins.incrementAndGet();
			// core_info and core_login succeed with sid "s" so that the constructor can connect.
			// Every other path gets the invalidSessionID body with status 401.
			boolean bOpen = path.endsWith("core_info") || path.endsWith("core_login");
			byte[] reply = (bOpen ? "{\"success\":{\"sid\":\"s\"}}" : "{\"error\":{\"errID\":\"invalidSessionID\",\"errMsg\":\"Invalid session ID!\"}}").getBytes("UTF-8");
			exchange.sendResponseHeaders(bOpen ? 200 : 401, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		statusServer.start();
		try
		{
			DictionaryClient dc = new DictionaryClient(HOST, statusServer.getAddress().getPort(), USER, PWD, false);
			assertRefused("Invalid session ID!", () -> dc.listCollections());
			// One login comes from the constructor and one from the retry after invalidSessionID.
			// The client is expected to try again exactly once and then throw the server's errMsg.
			assertEquals(2, logins.get());
			// Built directly because this server would refuse createCollection itself.
			DictionaryCollection a = new DictionaryCollection(dc, dc.collectionObjects, "a");
			assertRefused("Invalid session ID!", () -> a.getWords(new String[]{"x"}, null));
			// The getWords path also logs in once more before giving up, which makes the third
			// login.
			assertEquals(3, logins.get());
		}
		finally
		{
			statusServer.stop(0);
		}
	}

	@Test
	public void listCollectionsAndExists() throws Exception
	{
		client.createCollection("b");
		client.createCollection("a");
		String[] names = client.listCollections();
		// Sorted so that the check does not depend on the order of the reply.
		Arrays.sort(names);
		assertArrayEquals(new String[]{"a", "b"}, names);
		assertTrue(client.collectionExists("a"));
		assertFalse(client.collectionExists("c"));
	}

	@Test
	public void createGetAndGetCreateCollection() throws Exception
	{
		DictionaryCollection a = client.createCollection("a");
		assertEquals("a", a.getName());
		// The client hands back the same object for a name, so both lookups return the instance
		// that createCollection made.
		assertSame(a, client.getCollection("a"));
		assertSame(a, client.getCreateCollection("a"));
		DictionaryCollection b = client.getCreateCollection("b");
		assertTrue(client.collectionExists("b"));
		assertSame(b, client.getCollection("b"));
		assertRefused("Collection does not exist: c", () -> client.getCollection("c"));
		assertRefused("Collection exists already: a", () -> client.createCollection("a"));
	}

	@Test
	public void destroyCollection() throws Exception
	{
		DictionaryCollection a = client.createCollection("a");
		a.destroy();
		assertTrue(a.isDestroyed());
		assertFalse(client.collectionExists("a"));
		// Once destroyed, the collection refuses calls with the client's own message.
		assertRefused("Collection has been destroyed!", () -> a.countWords());
		assertRefused("Collection has been destroyed!", () -> a.addWord(new DictWord()));
		// Destroying an already destroyed collection must not throw.
		a.destroy();
		DictionaryCollection again = client.createCollection("a");
		// Creating the name again gives a new, live object instead of reviving the destroyed one.
		assertFalse(again == a);
		assertFalse(again.isDestroyed());
	}
}
