/*
 * Drives the game through its start and menus with GameDriver and checks the canvas's static menu
 * state after each step. All tests share one game started once. They run in name order because
 * each one begins where the one before it left off: d, for instance, begins in menu 4, where c
 * ends.
 */
package app.figure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start and the menus, in the order a player meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
	@BeforeClass
	public static void startGame()
	{
		GameDriver.start();
	}

	@Test
	public void a_startPlaysIntroThenAsksForSoundThenShowsMainMenu()
	{
		GameDriver.waitFor("the intro", () -> CavemanCanvas.introState >= 2, 10000);
		assertEquals(0, CavemanCanvas.screenState);
		// Menu 2 is the sound question, titled 9, with items 10 and 11; choosing 10 is what makes
		// musicEnabled true further down.
		GameDriver.waitForMenu(2);
		assertEquals(9, CavemanCanvas.menuTitle);
		assertArrayEquals(new short[] { 10, 11 }, CavemanCanvas.menuItems);
		GameDriver.choose(10);
		GameDriver.waitFor("the title", () -> CavemanCanvas.screenState == 1 && CavemanCanvas.subState == 1, 10000);
		GameDriver.waitForMenu(0);
		// no saved game: no Continue; sflags 11 turns on High scores and More games
		assertArrayEquals(new short[] { 12, 9, 4, 5, 6, 7, 8 }, CavemanCanvas.menuItems);
		assertTrue(CavemanCanvas.musicEnabled);
	}

	@Test
	public void b_soundItemTurnsMusicOffAndBackOn()
	{
		GameDriver.choose(9);
		GameDriver.waitForMenu(2);
		GameDriver.choose(11);
		GameDriver.waitForMenu(0);
		assertFalse(CavemanCanvas.musicEnabled);
		GameDriver.choose(9);
		GameDriver.choose(10);
		GameDriver.waitForMenu(0);
		assertTrue(CavemanCanvas.musicEnabled);
	}

	@Test
	public void c_helpShowsEachTopicInAScrollingBox()
	{
		GameDriver.choose(6);
		GameDriver.waitForMenu(4);
		// Each pair is a help menu item and the index in CavemanCanvas.strings of the text its box
		// must show.
		int[][] topics = { { 14, 18 }, { 17, 20 }, { 15, 19 } };
		for (int i = 0; i < topics.length; i++)
		{
			GameDriver.choose(topics[i][0]);
			TextDialog dialog = GameDriver.waitForDialog();
			assertEquals(CavemanCanvas.strings[topics[i][1]], dialog.text);
			assertEquals(topics[i][0], TextDialog.selected);
			assertTrue(dialog.scrollable);
			// A scroll offset above zero after holding DOWN shows that the topic's text is longer
			// than its box.
			GameDriver.hold(GameDriver.DOWN, 300);
			assertTrue(dialog.scrollOffset > 0);
			GameDriver.press(GameDriver.SOFT_RIGHT);
			GameDriver.waitForMenu(4);
		}
	}

	@Test
	public void d_backReturnsToTheMenuItCameFrom()
	{
		GameDriver.waitForMenu(4);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.waitForMenu(0);
		// A top of -1 means the menu stack is empty again after going back from the help submenu.
		assertEquals(-1, CavemanCanvas.menuStackTop);
	}

	@Test
	public void e_aboutShowsTheVersionFromTheJad()
	{
		GameDriver.choose(7);
		TextDialog dialog = GameDriver.waitForDialog();
		// The dialog text is the failure message, so a missing version shows what was displayed
		// instead.
		assertTrue(dialog.text, dialog.text.indexOf("1.0.0") != -1);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.waitForMenu(0);
	}
}
