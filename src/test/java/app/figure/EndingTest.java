package app.figure;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Continue at the last level of the last world, finish it: the ending, then world 1 again; Continue in that second round. */
public class EndingTest
{
	@Test
	public void theLastWorldEndsWithTheEndingAndGoesOnAtWorldOne() throws Exception
	{
		GameDriver.start();
		PlayTest.writeSave(24, 3, 0L, 5000);
		GameDriver.toMainMenu(false);
		GameDriver.choose(13);
		PlayTest.waitForState(4, 1, 20000);
		assertEquals(3, CavemanCanvas.worldIndex);
		PlayTest.waitForBanner(31);
		PlayTest.startRound();
		GameDriver.type("1978");
		GameDriver.press('3');
		PlayTest.bringItemToFigure(-2);
		PlayTest.passTally();
		PlayTest.waitForState(8, 2, 20000);
		PlayTest.waitForBanner(56);
		GameDriver.press(GameDriver.FIRE);
		PlayTest.waitForState(2, 8, 30000);
		assertEquals(0, CavemanCanvas.worldIndex);
		assertEquals(25, CavemanCanvas.levelIndex);

		// The second round: the test keys and Continue on level 28, world 0's last level again
		GameDriver.press(GameDriver.FIRE);
		PlayTest.waitForState(2, 4, 5000);
		GameDriver.press('3');
		PlayTest.passTally();
		assertEquals(28, CavemanCanvas.levelIndex);
		PlayTest.waitForState(4, 1, 20000);
		PlayTest.waitForBanner(28);
		PlayTest.startRound();
		GameDriver.waitFor("the world's item", () -> {
			GameDriver.press('1');
			return CavemanCanvas.playerState[2] < 0;
		}, 10000);
		assertEquals(-2, CavemanCanvas.playerState[2]);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.choose(8);
		GameDriver.waitForMenu(0);
		GameDriver.choose(13);
		PlayTest.waitForState(4, 1, 20000);
		assertEquals(0, CavemanCanvas.worldIndex);
		PlayTest.waitForBanner(28);
	}
}
