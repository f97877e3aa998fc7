package app.figure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import game.playw.caveman.GameMIDlet;
import pg.GameServerStandIn;

/** The online high scores against the server stand-in, in the order a player meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HighScoreTest
{
	// the letters of the phone keys 2..9, each group ending with its key
	private static final String[] KEY_GROUPS = { "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9" };

	private static GameServerStandIn server;

	@BeforeClass
	public static void startServerAndGame() throws IOException
	{
		server = GameServerStandIn.start(0);
		GameDriver.start();
		// the JAD's pg_url is this machine, port 8088; the stand-in is on the same host, on a free port
		GameMIDlet.miextUrl = "http://127.0.0.1:" + server.port() + "/pg/miext";
		GameDriver.toMainMenu(false);
		addOtherPlayers("ANNA", "BERT", "CARL", "DÖRA");
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop();
	}

	@Test
	public void a_firstVisitRegistersANicknameAndShowsTheList()
	{
		openHighScores(25);
		answer(CavemanCanvas.dataStrings[2], GameDriver.FIRE);
		TextDialog input = waitForDialog(3);
		assertEquals(CavemanCanvas.dataStrings[5], input.text);
		typeName("RO");
		GameDriver.press(GameDriver.SOFT_LEFT);
		assertSame(input, GameDriver.canvas.activeDialog);
		GameDriver.press(GameDriver.CLEAR);
		assertEquals("R", CavemanCanvas.textInput.buffer.toString());
		typeName("OCKY");
		assertEquals("ROCKY", CavemanCanvas.textInput.buffer.toString());
		GameDriver.press(GameDriver.SOFT_LEFT);

		TextDialog list = waitForList();
		assertEquals("ROCKY", GameMIDlet.userName);
		assertEquals("ROCKY", CavemanCanvas.highScoreEntries[CavemanCanvas.highScoreCount - 1].name);
		GameDriver.hold(GameDriver.DOWN, 300);
		assertTrue(list.scrollOffset > 0);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.waitForMenu(5);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.waitForMenu(0);
	}

	@Test
	public void b_laterVisitsGoStraightToTheList()
	{
		openHighScores(26);
		GameDriver.waitFor("a dialog other than the wait box",
				() -> GameDriver.canvas.activeDialog != null && GameDriver.canvas.activeDialog.mode != 2, 20000);
		assertNull(GameDriver.canvas.activeDialog.text);
		waitForList();
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.waitForMenu(5);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.waitForMenu(0);
	}

	@Test
	public void c_aTakenNicknameIsAskedForAgain()
	{
		// The server tells phones apart by zedid and GameMIDlet.timestamp (the time the phone first
		// saved its user data): with no nickname and another timestamp, this is a second phone.
		GameMIDlet.userName = "";
		GameMIDlet.timestamp++;
		openHighScores(25);
		answer(CavemanCanvas.dataStrings[2], GameDriver.FIRE);
		TextDialog input = waitForDialog(3);
		typeName("ROCKY");
		GameDriver.press(GameDriver.SOFT_LEFT);
		answer(CavemanCanvas.dataStrings[10], GameDriver.FIRE);
		assertNotSame(input, waitForDialog(3));
		typeName("BOLT");
		GameDriver.press(GameDriver.SOFT_LEFT);
		GameDriver.waitFor("the registration", () -> GameMIDlet.userName.equals("BOLT"), 20000);
		// registerNickname, called again from handleServerStatus, returns false to the first call:
		// the game goes back to the main menu without showing the list
		GameDriver.waitForMenu(0);
	}

	@Test
	public void d_withTheServerDownTheGameSaysSoAndGoesBackToTheMenu()
	{
		server.stop();
		openHighScores(25);
		// SyncTask.post's catch answers status 6 and -5, but exchange cannot read a length from those two
		// bytes: its own catch keeps status 6 with the score request's code, -3
		answer("-3: " + CavemanCanvas.dataStrings[7] + ". " + CavemanCanvas.dataStrings[14], GameDriver.SOFT_RIGHT);
		GameDriver.waitForMenu(0);
		// the main menu's stack is empty again: failed visits would otherwise fill it up
		assertEquals(-1, CavemanCanvas.menuStackTop);
	}

	/**
	 * Four other phones (another GameMIDlet.timestamp each, see c; one name with a letter of two bytes)
	 * register and send a score through the game's own client, so that the player's list is longer
	 * than its box.
	 */
	private static void addOtherPlayers(String... names) throws IOException
	{
		long timestamp = GameMIDlet.timestamp;
		for (int i = 0; i < names.length; i++)
		{
			GameMIDlet.timestamp = i;
			GameMIDlet.userName = "";
			SyncTask register = new SyncTask(2, new ByteArrayOutputStream());
			register.request.write(names[i].getBytes());
			register.run();
			GameMIDlet.userName = names[i];
			SyncTask send = new SyncTask(0, new ByteArrayOutputStream());
			DataOutputStream out = new DataOutputStream(send.request);
			out.writeByte(1);
			SyncTask.writeStats(out);
			out.writeByte(5);
			out.write(GameMIDlet.encodeString(GameMIDlet.cuStatus));
			out.writeInt(100 * (i + 1));
			out.writeInt(1);
			send.run();
			assertEquals(0, register.state);
			assertEquals(0, send.state);
		}
		GameMIDlet.timestamp = timestamp;
		GameMIDlet.userName = "";
	}

	private static void openHighScores(int item)
	{
		GameDriver.choose(4);
		GameDriver.waitForMenu(5);
		GameDriver.choose(item);
	}

	static TextDialog waitForDialog(int mode)
	{
		GameDriver.waitFor("a dialog in mode " + mode, () -> GameDriver.canvas.activeDialog != null
				&& GameDriver.canvas.activeDialog.mode == mode, 20000);
		return GameDriver.canvas.activeDialog;
	}

	/** Waits for a question (mode 1) or a message (mode 0), checks its text and answers it with a key. */
	static void answer(String text, int key)
	{
		GameDriver.waitFor("a question or message", () -> GameDriver.canvas.activeDialog != null
				&& GameDriver.canvas.activeDialog.mode < 2, 20000);
		assertEquals(text, GameDriver.canvas.activeDialog.text);
		GameDriver.press(key);
	}

	static TextDialog waitForList()
	{
		GameDriver.waitFor("the high-score list", () -> CavemanCanvas.screenState == 7 && CavemanCanvas.subState == 1
				&& GameDriver.canvas.activeDialog != null, 20000);
		return GameDriver.canvas.activeDialog;
	}

	/** Types letters by multi-tap, as a player does: a key once per place in its group, a pause between two letters on one key. */
	static void typeName(String name)
	{
		char lastKey = 0;
		for (int i = 0; i < name.length(); i++)
		{
			for (String group : KEY_GROUPS)
			{
				int taps = group.indexOf(name.charAt(i)) + 1;
				char key = group.charAt(group.length() - 1);
				if (taps > 0)
				{
					GameDriver.sleep(key == lastKey ? 1100 : 0);
					for (int tap = 0; tap < taps; tap++)
					{
						GameDriver.press(key);
					}
					lastKey = key;
				}
			}
		}
	}
}
