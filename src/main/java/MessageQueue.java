import javax.microedition.lcdui.Graphics;

/**
 * The play messages: a queue of 10 slots shown one after another, each for a fixed number of
 * frames, in the half of the play field away from the event. Ids: 1 target taken, 2 target
 * delivered, 3 level complete, 4 time up, 5 health out, 6 crash, 7 spark, 8 last level complete,
 * 9 idle hint. The end messages also set the flags the level and its objects read.
 */
public final class MessageQueue
{
	// strings index of the text of message id n, at n - 1
	private static final int[] textIndices = {43, 44, 45, 46, 47, 48, 50, 51, 52};
	// frames of play without a message before the idle hint (20 s at 15 frames a second)
	private static final int idleFrames = 300;
	private StuntBikeLevel level;
	/**
	 * The text of each slot, null when free. Slot 0 is the message on screen.
	 */
	public String[] messages = new String[10];
	/**
	 * The text of each slot wrapped to the screen width.
	 */
	public String[][] messageLines = new String[10][];
	/**
	 * Frames each slot stays on screen; only slot 0 counts down.
	 */
	public int[] messageTimes = new int[10];
	// whether the event of each slot lay below the pivot
	private boolean[] lowerHalves = new boolean[10];
	private int idleTicks;
	// set by show(3), the level-complete message
	public boolean completeShown;
	public boolean timeUpShown;
	public boolean healthOutShown;
	// the level is being completed (show(3)); no losing message follows
	public boolean finishing;
	// the queue has run empty after a losing message (4 or 5)
	public boolean done;
	// the player has played idleFrames frames without a message; show(9) clears it
	public boolean idleHintPending;
	// an end message is queued: the movers stop and input is off
	public boolean blocked;
	// the queue has run empty after the level-complete message (and 8 after it)
	public boolean finished;
	// a crash (6) is under way; GameActor clears it when the explosion ends
	public boolean crashShown;

	public MessageQueue(StuntBikeLevel level)
	{
		this.level = level;
	}

	/**
	 * Queues message id; lowerHalf tells that its event lay below the pivot, so the message is
	 * drawn above it. The flags are set at once; a message already waiting in the queue is not
	 * queued again, and nothing is queued once the level has ended.
	 */
	public final void show(int id, boolean lowerHalf)
	{
		if (finished || done || id == 3 && completeShown)
		{
			return;
		}
		switch (id)
		{
			case 3:
				completeShown = true;
				finishing = true;
				block();
				break;
			case 4:
				timeUpShown = true;
				block();
				break;
			case 5:
				healthOutShown = true;
				block();
				break;
			case 6:
				crashShown = true;
				break;
			case 9:
				idleHintPending = false;
				break;
			default:
				break;
		}
		idleTicks = 0;
		String text = GameScreen.strings[textIndices[id - 1]];
		int slot = 0;
		while (messages[slot] != null)
		{
			// With one slot per id at most 9 slots are taken, so a free one is always found.
			if (messages[slot].equals(text))
			{
				return;
			}
			slot++;
		}
		messages[slot] = text;
		messageLines[slot] = TextMenu.splitLines(text, GameScreen.screenWidth - 10, 2, GameScreen.font, StuntBikeLevel.fontSprite);
		// about 2 s, and 3 s for the end messages and the idle hint
		messageTimes[slot] = id == 3 || id == 4 || id == 5 || id == 8 || id == 9 ? 45 : 30;
		lowerHalves[slot] = lowerHalf;
	}

	private void block()
	{
		blocked = true;
		StuntBikeLevel.setInputDisabled(level, true);
	}

	/**
	 * Runs each play frame: counts down the message on screen and moves the queue on. Once the
	 * queue is empty after an end message, sets finished or done.
	 */
	public final void update()
	{
		if (messages[0] != null)
		{
			messageTimes[0]--;
			if (messageTimes[0] <= 0)
			{
				for (int i = 0; i < messages.length - 1; i++)
				{
					messages[i] = messages[i + 1];
					messageLines[i] = messageLines[i + 1];
					messageTimes[i] = messageTimes[i + 1];
					lowerHalves[i] = lowerHalves[i + 1];
				}
				messages[messages.length - 1] = null;
				messageLines[messages.length - 1] = null;
			}
			return;
		}
		if (completeShown)
		{
			finished = true;
		}
		else if (timeUpShown || healthOutShown)
		{
			done = true;
		}
		else if (!level.tutorial.active)
		{
			idleTicks++;
			if (idleTicks >= idleFrames)
			{
				idleHintPending = true;
			}
		}
	}

	/**
	 * Draws the message on screen in a box across the screen, centred in the half of the play
	 * field (above or below the pivot) where its event did not happen.
	 */
	public final void paint(Graphics graphics)
	{
		if (messages[0] == null)
		{
			return;
		}
		String[] lines = messageLines[0];
		int lineStep = ShopMenu.rowHeight + 2;
		int height = lines.length * lineStep + 8;
		int top;
		if (lowerHalves[0])
		{
			top = (StuntBikeLevel.pivotY - height) / 2;
		}
		else
		{
			int fieldBottom = GameScreen.screenHeight - StuntBikeLevel.bottomBar.getHeight();
			top = StuntBikeLevel.pivotY + (fieldBottom - StuntBikeLevel.pivotY - height) / 2;
		}
		top = Math.max(top, 0);
		GameScreen.drawGradientFrame(graphics, 0, top, GameScreen.screenWidth, height, 16704256, 16742912, 10, 10, true);
		for (int i = 0; i < lines.length; i++)
		{
			StuntBikeLevel.drawText(graphics, lines[i], GameScreen.screenWidth >> 1, top + 5 + i * lineStep,
					StuntBikeLevel.fontSprite, Graphics.HCENTER, -1);
		}
	}
}
