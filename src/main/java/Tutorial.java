import javax.microedition.lcdui.Graphics;

/**
 * The text box over the play field: level 1's guided steps, the hints for the object kinds of
 * later levels, the intro of modes 2 and 3 and the spark and power-up hints. While it is active
 * and not waiting for an action, the level stands still; StuntBikeLevel.advanceTutorial moves it
 * on at a confirm.
 */
public final class Tutorial
{
	/**
	 * strings indices of level 1's eight step texts; step n shows stepMessages[n - 1].
	 */
	public static int[] stepMessages = {53, 54, 55, 56, 57, 58, 59, 60};
	/**
	 * Steps 3 to 6 wait for the player to release left, right, down and up in turn
	 * (StuntBikeLevel.update clears awaitingAction).
	 */
	public static boolean[] stepWaitsForAction = {false, false, true, true, true, true, false, false};
	// strings indices of the hints of later levels and the object types each one is about
	private static final int[] hintTexts = {70, 71, 74, 77, 88, 89, 95, 96};
	private static final int[][] hintTypes = {{2, 3}, {14, 15}, {16}, {17}, {10}, {7, 20}, {5, 6, 8, 21}, {9, 11}};
	// the key and lock types, framed during level 1's steps
	private static final int[] pairTypes = {22, 23, 24, 25, 26, 27, 28, 29, 30, 31};
	// bits of the hints already shown in this run, so a kind is explained once
	private static int shownHints;
	public boolean active;
	// the current step waits for a key; play runs meanwhile
	public boolean awaitingAction;
	// -1 while a page leads on, -111 once the current page is done
	public int state;
	public boolean closed;
	public TextMenu textBox;
	private int step;
	// hint texts of a later level and the one on screen
	private int[] hints;
	private int hintCount;
	private int hintIndex;
	private GameActor[] hintObjects;
	// object types the page on screen is about, null for none
	private int[] frameTypes;
	private int blinkTicks;

	public Tutorial()
	{
		textBox = new TextMenu(GameScreen.screenWidth, GameScreen.screenHeight / 4, 1);
	}

	public final void reset()
	{
		step = 0;
		hints = null;
		hintCount = 0;
		hintIndex = 0;
		active = false;
		awaitingAction = false;
		closed = true;
		state = -1;
	}

	/**
	 * For a later level: collects the hints for the object kinds present that no earlier level
	 * of this run explained, and shows the first.
	 */
	public final void prepareHints(GameActor[] objects)
	{
		hints = new int[hintTexts.length];
		hintCount = 0;
		for (int kind = 0; kind < hintTexts.length; kind++)
		{
			if ((shownHints & 1 << kind) == 0 && contains(objects, hintTypes[kind]))
			{
				shownHints |= 1 << kind;
				hints[hintCount] = hintTexts[kind];
				hintCount++;
			}
		}
		hintObjects = objects;
		if (hintCount > 0)
		{
			hintIndex = 0;
			show(hints[0]);
			state = hintCount > 1 ? -1 : -111;
		}
	}

	private static boolean contains(GameActor[] objects, int[] types)
	{
		for (int i = 0; i < objects.length; i++)
		{
			for (int j = 0; j < types.length; j++)
			{
				if (objects[i].type == types[j])
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The objects the texts are about; paint frames those of the current page's types.
	 */
	public final void setHintObjects(GameActor[] objects)
	{
		hintObjects = objects;
	}

	/**
	 * Shows the next hint of a later level, or level 1's next step; past the last step the
	 * tutorial closes.
	 */
	public final void next()
	{
		if (hints != null)
		{
			hintIndex++;
			show(hints[hintIndex]);
			state = hintIndex == hintCount - 1 ? -111 : -1;
			return;
		}
		step++;
		if (step > stepMessages.length)
		{
			active = false;
			closed = true;
			return;
		}
		show(stepMessages[step - 1]);
		awaitingAction = stepWaitsForAction[step - 1];
		state = -1;
	}

	/**
	 * Puts a text in the box and opens it, its page done (state -111) unless the caller says
	 * otherwise. Ids: 0 the intro of modes 2 and 3, 1 the spark hint, 8192 the power-up hint;
	 * any other id is the strings index itself (the steps and the hints of later levels).
	 */
	public final void show(int id)
	{
		int index;
		switch (id)
		{
			case 0:
				index = GameState.gameMode == 2 ? 62 : 63;
				break;
			case 1:
				index = 68;
				break;
			case 8192:
				index = 69;
				break;
			default:
				index = id;
				break;
		}
		frameTypes = null;
		if (index >= 53 && index <= 61)
		{
			frameTypes = pairTypes;
		}
		for (int kind = 0; kind < hintTexts.length; kind++)
		{
			if (hintTexts[kind] == index)
			{
				frameTypes = hintTypes[kind];
			}
		}
		textBox.setText(new String[]{GameScreen.strings[index]}, Graphics.LEFT);
		state = -111;
		active = true;
		closed = false;
	}

	/**
	 * Runs while the box holds the level still. Once StuntBikeLevel has seen a waiting step's
	 * key released, the step is counted and the "well done" page shows; the next confirm shows
	 * the following step (advanceTutorial).
	 */
	public final void update()
	{
		if (step > 0 && step <= stepWaitsForAction.length && stepWaitsForAction[step - 1] && state != -111)
		{
			step++;
			show(61);
		}
	}

	/**
	 * Level 1's step, from 1; the "well done" page after a waiting step already counts the next.
	 */
	public final int getStep()
	{
		return step;
	}

	public final void paint(Graphics graphics)
	{
		// The frames around the objects of the page blink: 4 frames on, 4 off.
		blinkTicks++;
		if (hintObjects != null && frameTypes != null && (blinkTicks & 4) == 0)
		{
			graphics.setColor(16776960);
			for (int i = 0; i < hintObjects.length; i++)
			{
				GameActor actor = hintObjects[i];
				if (actor == null)
				{
					continue;
				}
				for (int j = 0; j < frameTypes.length; j++)
				{
					if (actor.type != frameTypes[j])
					{
						continue;
					}
					// Zones have no sprite: they are 52-pixel rings at their position.
					if (actor.sprite == null)
					{
						graphics.drawRect(actor.position.x - 3, actor.position.y - 3, 57, 57);
					}
					else if (actor.sprite.isVisible())
					{
						graphics.drawRect(actor.sprite.getX() - 3, actor.sprite.getY() - 3, actor.sprite.getWidth() + 5,
								actor.sprite.getHeight() + 5);
					}
				}
			}
		}
		// The box sits at the top of the play field, clear of the arm buttons.
		int top = 2;
		GameScreen.drawGradientFrame(graphics, 0, top, GameScreen.screenWidth, GameScreen.screenHeight / 4, 16704256, 16742912, 10, 10, true);
		textBox.setPosition(0, top);
		textBox.paint(graphics);
	}

	public final void dispose()
	{
		textBox = null;
		hintObjects = null;
	}
}
