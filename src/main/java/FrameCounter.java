/**
 * Counts frames. The level ticks it once per play frame, so 15 frames make a clock second.
 */
public final class FrameCounter
{
	private int frames;

	public final void tick()
	{
		frames++;
	}

	public final int getFrames()
	{
		return frames;
	}
}
