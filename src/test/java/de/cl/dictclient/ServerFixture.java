package de.cl.dictclient;

import dictserver.DictServer;

import org.junit.After;
import org.junit.Before;
import org.junit.function.ThrowingRunnable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/**
 * Starts the server stand-in on a free port of 127.0.0.1 for each test, with a client logged in.
 */
public abstract class ServerFixture
{
	static final String HOST = "127.0.0.1";
	static final String USER = "testuser";
	static final String PWD = "secret";

	DictServer server;
	DictionaryClient client;

	@Before
	public void startServer() throws Exception
	{
		server = new DictServer(0, USER, PWD);
		client = new DictionaryClient(HOST, server.getPort(), USER, PWD, false);
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	static void assertRefused(String message, ThrowingRunnable call)
	{
		assertEquals(message, assertThrows(Exception.class, call).getMessage());
	}
}
