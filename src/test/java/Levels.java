import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.game.Sprite;

/**
 * Helpers of the play tests: reaching a level from the menus, holding keys, reading the level's
 * private state and putting an object at the arm's tip.
 */
final class Levels
{
    // strings index of MessageQueue's message id n at n - 1
    private static final int[] MESSAGE_TEXTS = {43, 44, 45, 46, 47, 48, 50, 51, 52};

    static int getInt(Object owner, String name)
    {
        return (Integer) Play.field(owner, name);
    }

    static boolean is(Object owner, String name)
    {
        return (Boolean) Play.field(owner, name);
    }

    /**
     * Selects row index of the menu on screen and confirms it.
     */
    static void choose(int index)
    {
        Play.menu().select(index);
        Play.press(Play.CONFIRM);
    }

    /**
     * From the main menu: Play, Career, Continue, level n (unlocked first); waits for its play
     * and confirms the hint pages it opens with.
     */
    static StuntBikeLevel startCareer(int n)
    {
        chooseLevel(n);
        closeHints();
        return Play.level();
    }

    static void chooseLevel(int n)
    {
        GameState.unlockedLevels = Math.max(GameState.unlockedLevels, n);
        choose(0);
        choose(0);
        choose(0);
        Play.waitFor("level choice", () -> Play.subState() == 26);
        choose(n - 1);
        awaitPlay();
    }

    /**
     * Waits for a level in play and its first frame, which places the arm.
     */
    static void awaitPlay()
    {
        Play.waitFor("a level in play", () -> GameScreen.state == 3 && Play.level().screenState == 1 && frames() > 0);
    }

    /**
     * Confirms the pages of a hint (not level 1's steps) until play goes on.
     */
    static void closeHints()
    {
        for(int i = 0; i < 10 && Play.level().tutorial.active && !Play.level().tutorial.awaitingAction; i++)
        {
            Play.press(Play.CONFIRM);
        }
    }

    /**
     * Pause popup, main menu.
     */
    static void leaveToMenu()
    {
        Play.press(Play.CONFIRM);
        choose(5);
        Play.waitForState(2);
    }

    static void hold(int key, String what, BooleanSupplier until)
    {
        Play.keyDown(key);
        try
        {
            Play.waitFor(what, until);
        }
        finally
        {
            Play.keyUp(key);
        }
    }

    static int armAngle()
    {
        return getInt(Play.level(), "armAngle");
    }

    static int bendAngle()
    {
        return getInt(Play.level(), "bendAngle");
    }

    /**
     * Play frames of the level so far.
     */
    static int frames()
    {
        return ((FrameCounter) Play.field(Play.level(), "frameCounter")).getFrames();
    }

    static void waitFrames(int n)
    {
        int end = frames() + n;
        Play.waitFor(n + " frames", () -> frames() >= end);
    }

    static GameActor[] objects()
    {
        return (GameActor[]) Play.field(Play.level(), "objects");
    }

    static GameActor find(int type)
    {
        for(GameActor actor : objects())
        {
            if(actor.type == type)
            {
                return actor;
            }
        }
        throw new AssertionError("no object of type " + type);
    }

    /**
     * Puts the object on the tip of the arm; the level's own update then moves its sprite there
     * and its collision test meets it. Zones have no sprite: their 52-pixel square is centred on
     * the tip.
     */
    static void toTip(GameActor actor)
    {
        Sprite tip = StuntBikeLevel.tipSprite;
        int margin = actor.sprite == null ? 26 - tip.getWidth() / 2 : 0;
        actor.quadrants = 15;
        actor.position.set(tip.getX() - margin, tip.getY() - margin);
    }

    /**
     * Whether MessageQueue message id is waiting or showing.
     */
    static boolean shows(int id)
    {
        String text = GameScreen.strings[MESSAGE_TEXTS[id - 1]];
        String[] messages = Play.level().messageQueue.messages;
        for(String message : messages)
        {
            if(text.equals(message))
            {
                return true;
            }
        }
        return false;
    }

    static void waitForMessage(int id)
    {
        Play.waitFor("message " + id, () -> shows(id));
    }
}
