/*
 * Each test goes on from the game the previous one left, all in one game started once by
 * startARound, so NAME_ASCENDING and the a_, b_, c_ prefixes fix the needed order: one figure lost
 * of three, the last two lost into game over, then Exit from the main menu.
 */
package app.figure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import game.playw.caveman.GameMIDlet;

/** A game whose figures all fall off the bottom, then Exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameOverTest
{
	@BeforeClass
	public static void startARound()
	{
		GameDriver.start();
		GameDriver.toMainMenu(false);
		GameDriver.choose(12);
		PlayTest.waitForState(4, 1, 20000);
		PlayTest.startRound();
	}

	/** Sends figures and keeps the paddle away from them until one more is lost. */
	static void loseFigure()
	{
		// The count is taken before the loop, so the wait ends as soon as exactly one more figure
		// is gone.
		int figures = CavemanCanvas.figuresLeft;
		GameDriver.waitFor("a figure to be lost", () -> {
			Figure f = GameDriver.canvas.figures[0];
			if (!f.running)
			{
				GameDriver.press(GameDriver.FIRE);
			}
			else
			{
				// 16384 is 64 << 8, the middle of the 128-pixel field in 1/256-pixel units; the
				// paddle moves to the side away from the figure.
				GameDriver.hold(PlayTest.centreX(f) < 16384 ? GameDriver.RIGHT : GameDriver.LEFT, 100);
			}
			return CavemanCanvas.figuresLeft < figures;
		}, 120000);
	}

	@Test
	public void a_aFigureOffTheBottomIsLostAndTheGameIsSaved() throws Exception
	{
		loseFigure();
		assertEquals(2, CavemanCanvas.figuresLeft);
		assertTrue(GameDriver.canvas.pickupTimer >= 0);
		DataInputStream save = GameMIDlet.readRecordStore("s");
		// The first int of the save record is skipped; the second holds the figures left.
		save.readInt();
		assertEquals(2, save.readInt());
	}

	@Test
	public void b_gameOverShowsItsBannerDropsTheSaveRecordsTheStatsAndGoesToTheMenu() throws Exception
	{
		loseFigure();
		loseFigure();
		PlayTest.waitForState(2, 9, 5000);
		assertNull(GameMIDlet.readRecordStore("s"));
		PlayTest.waitForState(4, 1, 20000);
		PlayTest.waitForBanner(32);
		GameDriver.press(GameDriver.FIRE);
		// the high-score items are on: the game offers to send the score; not now
		assertEquals(CavemanCanvas.dataStrings[0], GameDriver.waitForDialog().text);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.waitForMenu(0);

		SyncTask.loadStats();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		SyncTask.writeStats(new DataOutputStream(bytes));
		DataInputStream stats = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		// Two leading bytes of the stats are skipped before the long and the two counts.
		stats.readByte();
		stats.readByte();
		assertTrue(stats.readLong() > 0);
		assertEquals(1, stats.readInt());
		assertEquals(1, stats.readInt());
	}

	@Test
	public void c_exitEndsTheMidlet() throws Exception
	{
		GameDriver.choose(8);
		// The join waits at most 10 s, so a game thread that never stops fails the isAlive
		// assertion instead of hanging the test.
		CavemanCanvas.midlet.gameThread.join(10000);
		assertFalse(CavemanCanvas.midlet.gameThread.isAlive());
		assertFalse(GameMIDlet.running);
	}
}
