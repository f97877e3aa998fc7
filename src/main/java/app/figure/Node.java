package app.figure;

/**
 * One point of a Figure, moved Verlet-style: positions are in 1/256 pixel, and its velocity is the
 * distance from its previous position (oldX, oldY). The canvas's kicks (shiftOldX, shiftOldY) count in
 * KICK / 256 pixel a step and the forces in FORCE / 256 pixel a step per step: so its numbers (a paddle
 * bounce of 160 against a gravity of 4) carry a figure from the paddle to the top rows of the 128-pixel
 * field, and the trackers still hold the shape of a figure hanging from one hand. The forces gathered in
 * a step are added once by integrate.
 */
public final class Node
{
	public final int index;
	public int x, y, oldX, oldY, forceX, forceY;
	/**
	 * Cleared while the UFO holds the point: integrate, the trackers and the constraints leave it alone.
	 */
	public boolean movable = true;

	private static final int KICK = 8, FORCE = 6;

	public Node(int index, int x, int y)
	{
		this.index = index;
		this.x = x;
		this.y = y;
		this.oldX = x;
		this.oldY = y;
	}

	/**
	 * Adds gravity for one step; the figures hand in a negative value, which pulls down (+y).
	 */
	public final void applyForces(int gravity)
	{
		forceY -= gravity;
	}

	public final void integrate()
	{
		if (movable)
		{
			int nextX = x + (x - oldX) + forceX * FORCE;
			int nextY = y + (y - oldY) + forceY * FORCE;
			oldX = x;
			oldY = y;
			x = nextX;
			y = nextY;
		}
		forceX = 0;
		forceY = 0;
	}

	/**
	 * Moves the previous position by dx kick units, so the point gains a speed of dx the other way.
	 */
	public final void shiftOldX(int dx)
	{
		oldX += dx * KICK;
	}

	public final void shiftOldY(int dy)
	{
		oldY += dy * KICK;
	}

	/**
	 * Moves the point and its previous position together, as the UFO carries it, keeping its velocity.
	 */
	public final void moveX(int dx)
	{
		x += dx;
		oldX += dx;
	}
}
