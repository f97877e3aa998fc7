package app.figure;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import game.playw.caveman.GameMIDlet;
import pg.GameServerStandIn;

/** Game over with the high-score items on: the score goes to the server stand-in and the list comes back. */
public class GameOverScoreTest
{
	@Test
	public void gameOverOffersToSendTheScoreAndShowsTheList() throws Exception
	{
		GameServerStandIn server = GameServerStandIn.start(0);
		GameDriver.start();
		// the JAD's pg_url is this machine, port 8088; the stand-in is on the same host, on a free port
		GameMIDlet.miextUrl = "http://127.0.0.1:" + server.port() + "/pg/miext";
		GameDriver.toMainMenu(false);
		GameDriver.choose(12);
		PlayTest.waitForState(4, 1, 20000);
		PlayTest.startRound();
		// a score as earlier levels would have left it
		CavemanCanvas.totalScore = 1234;
		while (CavemanCanvas.figuresLeft > 0)
		{
			GameOverTest.loseFigure();
		}
		PlayTest.waitForState(4, 1, 20000);
		// the falling figures may have scored on their way down: the total at game over is sent
		int score = CavemanCanvas.totalScore;
		GameDriver.press(GameDriver.FIRE);
		HighScoreTest.answer(CavemanCanvas.dataStrings[0], GameDriver.FIRE);
		HighScoreTest.answer(CavemanCanvas.dataStrings[2], GameDriver.FIRE);
		HighScoreTest.waitForDialog(3);
		HighScoreTest.typeName("MIA");
		GameDriver.press(GameDriver.SOFT_LEFT);
		HighScoreTest.waitForList();
		assertEquals(1, CavemanCanvas.highScoreEntries.length);
		assertEquals("MIA", CavemanCanvas.highScoreEntries[0].name);
		assertEquals(score, CavemanCanvas.highScoreEntries[0].score);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitForMenu(0);
		server.stop();
	}
}
