package app.figure;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import game.playw.caveman.GameMIDlet;

/**
 * Runs the game in headless MicroEmulator inside the test's JVM (one game a JVM: surefire forks one
 * per test class), sends keys to its canvas and waits for the state they lead to.
 */
final class GameDriver
{
	// MicroEmulator's default device
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, CLEAR = -8;

	static CavemanCanvas canvas;

	static void start()
	{
		Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", "caveman.jad",
				"game.playw.caveman.GameMIDlet" });
		waitFor("the canvas", () -> GameMIDlet.currentScreen != null, 20000);
		canvas = GameMIDlet.currentScreen;
	}

	static void waitFor(String what, BooleanSupplier condition, long ms)
	{
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				fail("timed out waiting for " + what + " in state " + CavemanCanvas.screenState + "/" + CavemanCanvas.subState);
			}
			sleep(20);
		}
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Presses and releases a key, and waits until the game has taken both events. */
	static void press(int keyCode)
	{
		hold(keyCode, 0);
	}

	/** Holds a key down for a while, as a player does to scroll or to move the paddle. */
	static void hold(int keyCode, long ms)
	{
		waitFor("the keys", () -> CavemanCanvas.textInput != null, 20000);
		canvas.keyPressed(keyCode);
		sleep(ms);
		canvas.keyReleased(keyCode);
		waitFor("key " + keyCode + " to be taken", () -> !CavemanCanvas.textInput.active || !GameMIDlet.running, 5000);
		sleep(100);
	}

	static void type(String keys)
	{
		for (int i = 0; i < keys.length(); i++)
		{
			press(keys.charAt(i));
		}
	}

	/** Moves the menu cursor onto the item with this string index and selects it. */
	static void choose(int item)
	{
		waitFor("item " + item + " in the menu", () -> CavemanCanvas.screenState == 1 && indexOf(item) != -1
				&& canvas.activeDialog == null, 10000);
		while (CavemanCanvas.menuCursor != indexOf(item))
		{
			press(CavemanCanvas.menuCursor < indexOf(item) ? DOWN : UP);
		}
		press(FIRE);
	}

	private static int indexOf(int item)
	{
		short[] items = CavemanCanvas.menuItems;
		for (int i = 0; items != null && i < items.length; i++)
		{
			if (items[i] == item)
			{
				return i;
			}
		}
		return -1;
	}

	static void waitForMenu(int menuSet)
	{
		waitFor("menu set " + menuSet, () -> CavemanCanvas.screenState == 1 && CavemanCanvas.subState == 2
				&& CavemanCanvas.menuSet == menuSet && canvas.activeDialog == null, 20000);
	}

	/** From the start: through the intro, answers the sound question and waits for the main menu. */
	static void toMainMenu(boolean sound)
	{
		waitForMenu(2);
		choose(sound ? 10 : 11);
		waitForMenu(0);
	}

	static TextDialog waitForDialog()
	{
		waitFor("a dialog", () -> canvas.activeDialog != null, 20000);
		return canvas.activeDialog;
	}
}
