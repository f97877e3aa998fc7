package app.figure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import game.playw.caveman.GameMIDlet;

/** A game from the main menu: the first levels, pause, the test keys, the next world and Continue. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
	@BeforeClass
	public static void startGameWithASavedGame() throws Exception
	{
		GameDriver.start();
		writeSave(2, 1, 0L, 300);
		GameDriver.toMainMenu(true);
	}

	/** A save as saveProgress writes it: level, figures, play time, score. */
	static void writeSave(int level, int figures, long time, int score) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(level);
		out.writeInt(figures);
		out.writeLong(time);
		out.writeInt(score);
		GameMIDlet.writeRecordStore("s", bytes);
	}

	static void waitForState(int screen, int sub, long ms)
	{
		GameDriver.waitFor("state " + screen + "/" + sub,
				() -> CavemanCanvas.screenState == screen && CavemanCanvas.subState == sub, ms);
	}

	/** The canvas picks the banner as it paints, after the state has changed: waits for it as for the state. */
	static void waitForBanner(int banner)
	{
		GameDriver.waitFor("banner " + banner, () -> GameDriver.canvas.bannerIndex == banner, 20000);
	}

	static void waitForPause()
	{
		GameDriver.waitFor("the pause menu", () -> CavemanCanvas.screenState == 1 && CavemanCanvas.subState == 6
				&& CavemanCanvas.menuSet == 6 && GameDriver.canvas.activeDialog == null, 5000);
	}

	/** From the world or level intro to the round: banner, level intro, figures walking in, paddle, fire. */
	static void startRound()
	{
		if (CavemanCanvas.screenState == 4)
		{
			waitForState(4, 1, 10000);
			GameDriver.press(GameDriver.FIRE);
		}
		waitForState(2, 8, 30000);
		GameDriver.press(GameDriver.FIRE);
		waitForState(2, 4, 5000);
	}

	static int centreX(Figure f)
	{
		return f.points[1].x + f.points[2].x + f.points[4].x + f.points[5].x >> 2;
	}

	static int centreY(Figure f)
	{
		return f.points[1].y + f.points[2].y + f.points[4].y + f.points[5].y >> 2;
	}

	/** Sends figures and keeps the waiting item where the flying figure is, until the item is taken. */
	static void bringItemToFigure(int item)
	{
		GameDriver.waitFor("the item", () -> CavemanCanvas.playerState[2] == item, 5000);
		long end = System.currentTimeMillis() + 30000;
		while (CavemanCanvas.subState == 4 && System.currentTimeMillis() < end)
		{
			Figure f = GameDriver.canvas.figures[0];
			if (!f.running)
			{
				GameDriver.press(GameDriver.FIRE);
			}
			else
			{
				CavemanCanvas.playerState[0] = centreX(f);
				CavemanCanvas.playerState[1] = centreY(f);
			}
			GameDriver.sleep(20);
		}
	}

	/** The tally counts up each bonus; a key then adds them to the score and goes on. */
	static void passTally()
	{
		GameDriver.waitFor("the tally", () -> CavemanCanvas.screenState == 6 && CavemanCanvas.subState >= 1, 20000);
		waitForState(6, 4, 20000);
		int[] bonus = CavemanCanvas.bonusScores;
		assertEquals(CavemanCanvas.levelBonus[CavemanCanvas.worldIndex], bonus[0]);
		int total = CavemanCanvas.totalScore;
		GameDriver.press(GameDriver.FIRE);
		assertEquals(total + bonus[0] + bonus[1] + bonus[2], CavemanCanvas.totalScore);
	}

	@Test
	public void a_newGameDropsTheSaveWhenConfirmedAndStartsTheRound()
	{
		assertEquals(13, CavemanCanvas.menuItems[0]);
		GameDriver.choose(12);
		TextDialog question = GameDriver.waitForDialog();
		assertEquals(CavemanCanvas.strings[51], question.text);
		GameDriver.press(GameDriver.FIRE);
		assertNull(GameMIDlet.readRecordStore("s"));
		waitForState(4, 1, 20000);
		waitForBanner(27);
		GameDriver.press(GameDriver.FIRE);
		waitForState(2, 2, 20000);
		assertEquals(3, CavemanCanvas.figuresLeft);
		startRound();
	}

	@Test
	public void b_paddleMovesAndFireSendsAFigureThatFalls()
	{
		int x = GameDriver.canvas.paddleX;
		GameDriver.hold(GameDriver.RIGHT, 300);
		assertTrue(GameDriver.canvas.paddleX > x);
		x = GameDriver.canvas.paddleX;
		GameDriver.hold('4', 300);
		assertTrue(GameDriver.canvas.paddleX < x);
		GameDriver.press(GameDriver.FIRE);
		Figure f = GameDriver.canvas.figures[0];
		GameDriver.waitFor("a figure", () -> f.running, 10000);
		int y = centreY(f);
		GameDriver.waitFor("the figure to fall", () -> centreY(f) > y + 2560, 5000);
	}

	@Test
	public void b_ufoCarriesAFigureOffAndDropsIt()
	{
		CavemanCanvas c = GameDriver.canvas;
		Figure f = c.figures[0];
		GameDriver.waitFor("the UFO to catch a hand", () -> {
			if (!f.running)
			{
				GameDriver.press(GameDriver.FIRE);
				return false;
			}
			// the UFO comes back at once and flies through the figure's hand
			c.ufo[5] = 0;
			c.ufo[2] = 2;
			c.ufo[0] = f.points[0].x;
			c.ufo[1] = f.points[0].y + 640;
			return f.selectedPart != -1;
		}, 20000);
		Node hand = f.points[f.selectedPart];
		assertTrue(c.ufoActive);
		int x = hand.x;
		GameDriver.sleep(500);
		// held, the hand is moved only by the UFO carrying it
		assertTrue(!hand.movable && hand.x != x);
		GameDriver.waitFor("the UFO to drop it", () -> f.selectedPart == -1, 10000);
		assertTrue(hand.movable);
	}

	/** Each bonus item a figure touches: points, slow motion, wide paddle, extra figure, score x2, short paddle. */
	@Test
	public void c_itemsTouchedByAFigureTakeEffect()
	{
		CavemanCanvas c = GameDriver.canvas;
		int w = CavemanCanvas.worldIndex;
		int[] items = { 1, 2, 3, 4, 5, 11 };
		for (int k = 0; k < items.length; k++)
		{
			int score = CavemanCanvas.levelScore, figures = CavemanCanvas.figuresLeft;
			int[] item = CavemanCanvas.playerState;
			item[7 + 2] = items[k];
			item[7 + 4] = -1;
			item[7 + 5] = -1;
			item[7 + 6] = 0;
			item[7 + 3] = 1;
			GameDriver.waitFor("item " + items[k] + " to be taken", () -> {
				Figure f = c.figures[0];
				if (!f.running)
				{
					GameDriver.press(GameDriver.FIRE);
				}
				item[7 + 0] = centreX(f);
				item[7 + 1] = centreY(f);
				return item[7 + 3] == 0;
			}, 20000);
			switch (items[k])
			{
				case 1:
					assertEquals(score + 10, CavemanCanvas.levelScore);
					break;
				case 2:
					assertEquals(2, c.specialType);
					break;
				case 3:
					assertEquals(CavemanCanvas.widePaddleWidths[w], c.paddleWidth);
					break;
				case 4:
					assertEquals(figures + 1, CavemanCanvas.figuresLeft);
					break;
				case 5:
					assertEquals(2, CavemanCanvas.scoreMultiplier);
					break;
				default:
					assertEquals(CavemanCanvas.shortPaddleWidths[w], c.paddleWidth);
			}
		}
	}

	private static Method canvasMethod(String name, Class<?>... types) throws Exception
	{
		Method method = CavemanCanvas.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method;
	}

	/** A figure of this world, built by the game's own code, its centre this far above the paddle's top, over the middle of this quarter. */
	private static Figure figureOverPaddle(int quarter, int height) throws Exception
	{
		CavemanCanvas c = GameDriver.canvas;
		int w = CavemanCanvas.worldIndex;
		int left = c.paddleX + CavemanCanvas.leftPad[w] + CavemanCanvas.rightPad[w];
		int top = c.paddleY - CavemanCanvas.topPad[w] - CavemanCanvas.bottomPad[w];
		Figure f = (Figure) canvasMethod("createFigure", int.class, int.class, int.class).invoke(null, 0, 0, 0);
		f.setup(0, 0, w, CavemanCanvas.bodyWidths, CavemanCanvas.bodyLengths, CavemanCanvas.limbLengths,
				CavemanCanvas.partDepths, CavemanCanvas.figureColors, 0);
		int dx = left + c.paddleWidth * (2 * quarter + 1) / 8 - centreX(f);
		int dy = top - height - centreY(f);
		for (int i = 0; i < f.points.length; i++)
		{
			f.points[i].x += dx;
			f.points[i].oldX += dx;
			f.points[i].y += dy;
			f.points[i].oldY += dy;
		}
		return f;
	}

	/** The bounce off the paddle turns with the quarter of the paddle the figure lands on. */
	@Test
	public void c_paddleHitAngleDependsOnThePartOfThePaddleHit() throws Exception
	{
		GameDriver.press(GameDriver.SOFT_RIGHT);
		waitForPause();
		// the game is paused: its own figure building and bounce run here on a figure laid on the paddle
		Method bounce = canvasMethod("updateFigurePhysics", Node[].class, Figure.class);
		int lastVelocity = Integer.MIN_VALUE;
		for (int quarter = 0; quarter < 4; quarter++)
		{
			Figure f = figureOverPaddle(quarter, 0);
			bounce.invoke(GameDriver.canvas, f.points, f);
			int velocity = f.points[1].x - f.points[1].oldX;
			assertTrue(f.points[1].y - f.points[1].oldY < 0);
			assertTrue("quarter " + quarter, velocity > lastVelocity);
			assertEquals(quarter < 2, velocity < 0);
			lastVelocity = velocity;
		}
		GameDriver.choose(13);
		waitForState(2, 4, 5000);
	}

	/** A figure dropped onto the middle of the paddle and stepped as updateFigures steps it bounces above the top row of targets, 28 px. */
	@Test
	public void c_paddleBounceFromTheMiddleReachesTheTopRow() throws Exception
	{
		GameDriver.press(GameDriver.SOFT_RIGHT);
		waitForPause();
		Method bounce = canvasMethod("updateFigurePhysics", Node[].class, Figure.class);
		Figure f = figureOverPaddle(2, 50 << 8);
		int top = centreY(f);
		for (int i = 0; i < 80; i++)
		{
			f.updatePoints();
			f.updateParts();
			f.applyConstraints();
			bounce.invoke(GameDriver.canvas, f.points, f);
			top = Math.min(top, centreY(f));
		}
		assertTrue("peak at " + (top >> 8) + " px", top < 28 << 8);
		GameDriver.choose(13);
		waitForState(2, 4, 5000);
	}

	@Test
	public void d_pauseMenuComesFromTheKeyAndFromThePlatformAndContinues()
	{
		Runnable[] pauses = { () -> GameDriver.press(GameDriver.SOFT_RIGHT), () -> GameDriver.canvas.hideNotify(),
				() -> CavemanCanvas.midlet.pauseApp() };
		for (int i = 0; i < pauses.length; i++)
		{
			pauses[i].run();
			waitForPause();
			GameDriver.choose(13);
			waitForState(2, 4, 5000);
		}
	}

	@Test
	public void e_testKeysCountATargetOnceUnlocked()
	{
		// a figure lost meanwhile would start the stage again and swallow the keys: the paddle lets it go first
		GameDriver.waitFor("no figure in flight", () -> {
			Figure f = GameDriver.canvas.figures[0];
			if (f.running)
			{
				GameDriver.hold(centreX(f) < 16384 ? GameDriver.RIGHT : GameDriver.LEFT, 100);
			}
			return !f.running && GameDriver.canvas.pickupTimer < 0;
		}, 30000);
		int targets = CavemanCanvas.playerState[2];
		GameDriver.press('1');
		assertEquals(targets, CavemanCanvas.playerState[2]);
		GameDriver.type("71978");
		GameDriver.press('1');
		assertEquals(targets + 1, CavemanCanvas.playerState[2]);
	}

	@Test
	public void f_levelCompleteTalliesTheBonusesSavesAndGoesOn() throws Exception
	{
		GameDriver.waitFor("the level item", () -> {
			GameDriver.press('1');
			return CavemanCanvas.playerState[2] < 0;
		}, 10000);
		bringItemToFigure(-1);
		assertEquals(10, CavemanCanvas.subState);
		passTally();
		assertEquals(1, CavemanCanvas.levelIndex);
		DataInputStream save = GameMIDlet.readRecordStore("s");
		assertEquals(1, save.readInt());
		startRound();
	}

	@Test
	public void g_theWorldsLastLevelLeadsToTheNextWorld()
	{
		GameDriver.press('3');
		passTally();
		assertEquals(CavemanCanvas.levelBoundaries[0], CavemanCanvas.levelIndex);
		waitForState(4, 1, 20000);
		waitForBanner(28);
		startRound();
		GameDriver.press('3');
		bringItemToFigure(-2);
		passTally();
		waitForState(2, 8, 30000);
		assertEquals(1, CavemanCanvas.worldIndex);
		assertEquals(CavemanCanvas.levelBoundaries[0] + 1, CavemanCanvas.levelIndex);
		assertNotNull(CavemanCanvas.figureSprites[1]);
		GameDriver.press(GameDriver.FIRE);
		waitForState(2, 4, 5000);
	}

	@Test
	public void h_continueBringsBackTheSavedGame()
	{
		int level = CavemanCanvas.levelIndex, figures = CavemanCanvas.figuresLeft, score = CavemanCanvas.totalScore;
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.choose(8);
		GameDriver.waitForMenu(0);
		assertEquals(0, CavemanCanvas.levelIndex);
		GameDriver.choose(13);
		waitForState(2, 8, 30000);
		assertEquals(level, CavemanCanvas.levelIndex);
		assertEquals(1, CavemanCanvas.worldIndex);
		assertEquals(figures, CavemanCanvas.figuresLeft);
		assertEquals(score, CavemanCanvas.totalScore);
		GameDriver.press(GameDriver.FIRE);
		waitForState(2, 4, 5000);
	}

	@Test
	public void i_musicPlaysTheWorldsTrackAgainWhenItEndsAndStopsWhenSoundIsOff()
	{
		int track = CavemanCanvas.worldIndex + 1;
		assertEquals(track, CavemanCanvas.musicPlaying);
		CavemanCanvas.soundTimer = CavemanCanvas.musicLengths[CavemanCanvas.worldIndex] + 1;
		GameDriver.waitFor("the track to start again", () -> CavemanCanvas.soundTimer < 1000, 2000);
		assertEquals(track, CavemanCanvas.musicPlaying);
		GameDriver.press(GameDriver.SOFT_RIGHT);
		GameDriver.choose(9);
		GameDriver.choose(11);
		waitForPause();
		GameDriver.sleep(200);
		assertEquals(0, CavemanCanvas.soundTimer);
		GameDriver.choose(13);
		waitForState(2, 4, 5000);
		GameDriver.sleep(200);
		assertEquals(0, CavemanCanvas.soundTimer);
	}
}
