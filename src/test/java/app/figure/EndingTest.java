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

		// Continue in the second round: level 28 is world 0's last level again
		GameDriver.press(GameDriver.FIRE);
		PlayTest.waitForState(2, 4, 5000);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.choose(8);
		GameDriver.waitForMenu(0);
		PlayTest.writeSave(28, 3, 0L, 5000);
		GameDriver.choose(13);
		PlayTest.waitForState(4, 1, 20000);
		assertEquals(0, CavemanCanvas.worldIndex);
		PlayTest.waitForBanner(28);
	}
}
