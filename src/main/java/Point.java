/**
 * A screen point of the level: the arm's joints, path nodes and spark positions.
 */
public final class Point
{
	public int x;
	public int y;

	Point(StuntBikeLevel level, int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public final void set(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
