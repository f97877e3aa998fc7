package app.figure;

/**
 * Tracker maintains the length of the string by keeping its length and providing
 * each node with appropriate driving force.
 */
public final class Tracker
{
	private Node start, end;
	private int lastLength, delta;
/**
 * Constructor for Tracker builds the tracker using references to start and
 * end points 
 */
	public Tracker(Node start, Node end)
	{
		this.start = start;
		this.end = end;
		this.lastLength = computeLength();
	}
/**
 * This method performs the length updates and helps each node with its driving force.
 */
	public final void update()
	{
		int l = computeLength();
		delta = l - this.lastLength;
		int dx = 0, dy = 0;
		
		if (l != 0)
		{
			dx = (deltaX() * delta >> 1) / l;
			dy = (deltaY() * delta >> 1) / l;
		}

		if (start.movable)
		{
			start.x -= dx;
			start.y -= dy;
		}
		
		if (end.movable)
		{
			end.x += dx;
			end.y += dy;
		}
	}
	
/**
 * Approximates the distance between the two nodes.
 * 
 * @return Approximate current length of the string
 */
	
	private int computeLength()
	{
		int dy, dx, min, max;
		dy = deltaY();
		dx = deltaX();
		
		if (dy <= 0)
		{
			dy = -dy;
		}
		
		if (dx <= 0) 
		{
			dx = -dx;
		}
		
		if (dy <= dx)
		{
			min = dy;
			max = dx;
		}
		else
		{
			min = dx;
			max = dy;
		}
		
		return max + (86 * min >> 8);
	}
/**
 * This method gives horizontal difference between two nodes
 * 
 * @return Difference of X coordinates of the two nodes associated with Tracker
 * 
 */
	private int deltaX()
	{
		return start.x - end.x;
	}
/**
 * This method gives vertical difference between two nodes
 * 
 * @return Difference of Y coordinates of the two nodes associated with Tracker
 * 
 */
	private int deltaY()
	{
		return start.y - end.y;
	}
/**
 * Stores the current length as the reference length.
 */
	public final void resetLength()
	{
		this.lastLength = computeLength();
	}
}
