package app.figure;

/**
 * One point of a Figure, in 1/256 pixel units, moved Verlet-style: its velocity is the distance from
 * its previous position (oldX, oldY), and the forces gathered in a step are added once by integrate.
 */
public final class Node
{
	public final int index;
	public int x, y, oldX, oldY, forceX, forceY;
	/**
	 * Cleared while the UFO holds the point: integrate, the trackers and the constraints leave it alone.
	 */
	public boolean movable = true;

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
			int nextX = x + (x - oldX) + forceX;
			int nextY = y + (y - oldY) + forceY;
			oldX = x;
			oldY = y;
			x = nextX;
			y = nextY;
		}
		forceX = 0;
		forceY = 0;
	}

	/**
	 * Moves the previous position by dx, so the point travels dx per step the other way.
	 */
	public final void shiftOldX(int dx)
	{
		oldX += dx;
	}

	public final void shiftOldY(int dy)
	{
		oldY += dy;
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
