package game.playw.caveman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

import app.figure.SyncTask;

/** The record store cipher, and the user data and stats the game keeps through it. */
public class GameMIDletTest
{
	/** Starts the game as app.figure.GameDriver does: the record store needs the running MIDlet. */
	@BeforeClass
	public static void startGame() throws InterruptedException
	{
		Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", "caveman.jad",
				"game.playw.caveman.GameMIDlet" });
		long end = System.currentTimeMillis() + 20000;
		while (GameMIDlet.currentScreen == null && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
		}
		assertTrue("the game started", GameMIDlet.currentScreen != null);
	}

	@Test
	public void decryptGivesEncryptedDataBackPaddedToEightBytes()
	{
		byte[] plain = "caveman!ugg".getBytes();
		byte[] cipher = GameMIDlet.encrypt(plain);
		assertEquals(16, cipher.length);
		assertFalse(Arrays.equals(Arrays.copyOf(plain, 16), cipher));
		assertArrayEquals(Arrays.copyOf(plain, 16), GameMIDlet.decrypt(cipher));
	}

	@Test
	public void userDataIsStoredEncryptedAndLoadedBack() throws Exception
	{
		// the start stored what GameMIDlet holds: no name, no email, the time of the first start
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(plain);
		out.write(GameMIDlet.encodeString(GameMIDlet.userName));
		out.write(GameMIDlet.encodeString(GameMIDlet.userEmail));
		out.writeLong(GameMIDlet.timestamp);
		RecordStore store = RecordStore.openRecordStore("hmuserdata", false);
		byte[] record = store.enumerateRecords(null, null, false).nextRecord();
		store.closeRecordStore();
		assertFalse(Arrays.equals(Arrays.copyOf(plain.toByteArray(), record.length), record));
		assertArrayEquals(Arrays.copyOf(plain.toByteArray(), record.length), GameMIDlet.decrypt(record));

		GameMIDlet.userName = "UGG";
		// more bytes than characters (the tests run with UTF-8)
		GameMIDlet.userEmail = "ugg@höhle";
		GameMIDlet.timestamp = 1234L;
		GameMIDlet.saveUserData();
		GameMIDlet.userName = "";
		GameMIDlet.userEmail = "";
		GameMIDlet.timestamp = 0L;
		GameMIDlet.loadUserData();
		assertEquals("UGG", GameMIDlet.userName);
		assertEquals("ugg@höhle", GameMIDlet.userEmail);
		assertEquals(1234L, GameMIDlet.timestamp);
	}

	/** Stats as SyncTask.writeStats lays them out, never synced. */
	private static ByteArrayOutputStream stats(long seconds, int plays, int deaths, int items) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(0);
		out.writeByte(0);
		out.writeLong(seconds);
		out.writeInt(plays);
		out.writeInt(deaths);
		out.writeInt(items);
		return bytes;
	}

	@Test
	public void statsAddUpOnThoseOfEarlierSessions() throws Exception
	{
		GameMIDlet.writeRecordStore("hmgamevalues", stats(10, 1, 1, 1));
		SyncTask.addStats(2500, 1, 1, 3);
		SyncTask.addStats(1700, 2, 0, 1);
		SyncTask.loadStats();
		ByteArrayOutputStream loaded = new ByteArrayOutputStream();
		SyncTask.writeStats(new DataOutputStream(loaded));
		// whole seconds of each play: 2 + 1, not 4200 ms
		assertArrayEquals(stats(10 + 2 + 1, 4, 2, 5).toByteArray(), loaded.toByteArray());
	}
}
