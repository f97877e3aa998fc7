package app.figure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** A figure built, placed and stepped as the canvas does it: gravity, trackers, a held point, a paddle hit. */
public class FigurePhysicsTest
{
	/** The points createFigure joins with a Tracker. */
	private static final int[][] JOINED = { { 0, 1 }, { 1, 2 }, { 2, 3 }, { 1, 4 }, { 2, 5 }, { 4, 5 }, { 4, 6 },
			{ 5, 7 }, { 1, 5 }, { 2, 4 } };

	/** A figure of world 0, type 0 as createFigure builds it and drawItems places it, at (40, 20), at rest. */
	private static Figure newFigure() throws Exception
	{
		// createFigure is private: reflection lets the test build the figure the way the game does, not a copy of it
		Method createFigure = CavemanCanvas.class.getDeclaredMethod("createFigure", int.class, int.class, int.class);
		createFigure.setAccessible(true);
		Figure figure = (Figure) createFigure.invoke(null, 0, 0, 0);
		figure.setup(40 << 8, 20 << 8, 0, CavemanCanvas.bodyWidths, CavemanCanvas.bodyLengths, CavemanCanvas.limbLengths,
				CavemanCanvas.partDepths, CavemanCanvas.figureColors, 0);
		return figure;
	}

	/** One step of updateFigures for a figure that was never started, so isIdle() holds. */
	private static void step(Figure figure)
	{
		figure.updatePoints();
		figure.updateParts();
		figure.applyConstraints();
	}

	/** The centre the canvas collides with: the mean of points 1, 2, 4 and 5. */
	private static int centreY(Figure figure)
	{
		Node[] p = figure.points;
		return p[1].y + p[2].y + p[4].y + p[5].y >> 2;
	}

	private static double distance(Node a, Node b)
	{
		return Math.hypot(a.x - b.x, a.y - b.y);
	}

	@Test
	public void figureFallsFasterEveryStep() throws Exception
	{
		Figure figure = newFigure();
		int y = centreY(figure);
		int fall = 0;
		for (int i = 0; i < 20; i++)
		{
			step(figure);
			assertTrue("step " + i, centreY(figure) - y > fall);
			fall = centreY(figure) - y;
			y = centreY(figure);
		}
	}

	/**
	 * A plain fall moves every point alike, so it cannot show the trackers at work; a held point can: the
	 * rest hangs from it and swings, and only the trackers keep the joined points at their lengths (to 20 %:
	 * Tracker measures max + 86/256 min, not the true distance).
	 */
	@Test
	public void heldPointStaysAndTheRestHangsInShape() throws Exception
	{
		Figure figure = newFigure();
		double[] rest = new double[JOINED.length];
		for (int i = 0; i < JOINED.length; i++)
		{
			rest[i] = distance(figure.points[JOINED[i][0]], figure.points[JOINED[i][1]]);
		}
		// as the UFO holds a hand (checkUfoGrab clears the flag of point 0, 3, 6 or 7)
		Node held = figure.points[0];
		held.movable = false;
		int x = held.x, y = held.y, centre = centreY(figure);
		for (int i = 0; i < 300; i++)
		{
			step(figure);
		}
		assertEquals(x, held.x);
		assertEquals(y, held.y);
		assertTrue(centreY(figure) > centre);
		for (int i = 0; i < JOINED.length; i++)
		{
			double length = distance(figure.points[JOINED[i][0]], figure.points[JOINED[i][1]]);
			assertEquals("points " + JOINED[i][0] + "-" + JOINED[i][1], rest[i], length, rest[i] * 0.2);
		}
	}

	@Test
	public void paddleHitAt270SendsFigureUp() throws Exception
	{
		Figure figure = newFigure();
		int speed = 160;
		// as updateFigurePhysics at a hit, after resetPointPositions (setup leaves the figure so: at rest)
		for (int i = 0; i < figure.points.length; i++)
		{
			figure.points[i].shiftOldX((int) (-Figure.cos(270) * speed) >> 10);
			figure.points[i].shiftOldY((int) (-Figure.sin(270) * speed) >> 10);
		}
		int y = centreY(figure);
		for (int i = 0; i < 10; i++)
		{
			step(figure);
			assertTrue("step " + i, centreY(figure) < y);
			y = centreY(figure);
		}
	}
}
