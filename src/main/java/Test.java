/*
 * Runs an end-to-end check against a dictionary server. It recreates an empty "unittest"
 * collection, adds two words, reads them back by ID and updates one, asserting at each step. Any
 * exception ends in a printed stack trace, and "Success." is printed only when every step has
 * passed.
 */
import de.cl.dictclient.DictWord;
import de.cl.dictclient.DictionaryClient;
import de.cl.dictclient.DictionaryCollection;
import de.general.json.JProperty;
import de.general.json.JValue;
import de.general.util.Assert;
import de.general.util.KVP;

public class Test 
{
	private static String HOST = "dict-server.example";
	private static int PORT = 83;
	private static String LOGIN_NAME = "testuser";
	private static String PASSWORD = "PASSWORD_PLACEHOLDER";

	public static void main(String[] args)
	{
		try
		{
			// The host and port come from the arguments only when at least two are given; with a
			// single argument both defaults are used.
			DictionaryClient dc = new DictionaryClient(args.length > 1 ? args[0] : HOST, args.length > 1 ? Integer.parseInt(args[1]) : PORT, LOGIN_NAME, PASSWORD, true);

			if (dc.collectionExists("unittest"))
			{
				DictionaryCollection c = dc.getCollection("unittest");
				c.deleteAllWords();
				c.destroy();
			}

			DictionaryCollection c = dc.createCollection("unittest");

			// One-element array passed to addWords as an out-parameter for the duration; its value
			// is not checked here.
			int[] durationMS = new int[1];
			DictWord[] words = c.addWords(new DictWord[]{ new DictWord(new JProperty( "testkeyA", "testvalueA" ) ), new DictWord(new JProperty( "testkeyB", "testvalueB" ) )}, durationMS);

			for (int i=0;i<words.length;i++)
				System.out.println("Word " + i + " : " + words[i].toString());

			Assert.assertEquals(words.length, 2);
			Assert.assertTrue(words[0].equalsExceptID(new DictWord(new JProperty( "testkeyA", "testvalueA" ) )));
			Assert.assertTrue(words[1].equalsExceptID(new DictWord(new JProperty( "testkeyB", "testvalueB" ) )));

			DictWord w1 = c.getWord(words[0].getID());
			Assert.assertTrue(words[0].equalsExceptID(w1));

			DictWord w2 = c.getWord(words[1].getID());
			Assert.assertTrue(words[1].equalsExceptID(w2));

			DictWord result1 = c.updateWord(w1.getID(), new KVP("testA", "valueA"));
			// Applies the same change locally so that equals, which also compares IDs and sizes,
			// can check the server's result exactly.
			w1.add("testA", new JValue("valueA"));

			Assert.assertEquals(w1, result1);

			System.out.println("Success.");
		}
		catch (Exception ee)
		{
			ee.printStackTrace();
		}
	}
}
