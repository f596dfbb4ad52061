import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

/**
 * What a player does, for tests running inside the emulator: keys (named by the game's codes)
 * and taps into the running canvas, and waiting for the running game to reach a screen.
 */
final class Play
{
    static final int UP = 15, RIGHT = 16, DOWN = 17, LEFT = 18, CONFIRM = 19, BACK = 20, FIRE = 21;

    static GameScreen game()
    {
        return Main.mc.game;
    }

    /**
     * The level being played: GameScreen keeps its GameState private.
     */
    static StuntBikeLevel level()
    {
        try
        {
            java.lang.reflect.Field field = GameScreen.class.getDeclaredField("game");
            field.setAccessible(true);
            GameState state = (GameState) field.get(game());
            return state == null ? null : state.level;
        }
        catch(ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }

    static void press(int key)
    {
        keyDown(key);
        keyUp(key);
    }

    static void keyDown(int key)
    {
        call(Main.mc, "keyPressed", new Class<?>[] {int.class}, keyCode(key));
    }

    static void keyUp(int key)
    {
        call(Main.mc, "keyReleased", new Class<?>[] {int.class}, keyCode(key));
    }

    /**
     * The device's key code that the canvas turns into the game's code: the soft keys -6 and -7,
     * clear -8, the digits as themselves, the rest through their game actions.
     */
    private static int keyCode(int key)
    {
        switch(key)
        {
        case CONFIRM:
            return -6;

        case BACK:
            return -7;

        case 11:
            return -8;

        case UP:
            return Main.mc.getKeyCode(Canvas.UP);

        case RIGHT:
            return Main.mc.getKeyCode(Canvas.RIGHT);

        case DOWN:
            return Main.mc.getKeyCode(Canvas.DOWN);

        case LEFT:
            return Main.mc.getKeyCode(Canvas.LEFT);

        case FIRE:
            return Main.mc.getKeyCode(Canvas.FIRE);
        }
        return key;
    }

    static void tap(int x, int y)
    {
        pointer("pointerPressed", x, y);
        pointer("pointerReleased", x, y);
    }

    /**
     * The canvas's pointerPressed, pointerDragged or pointerReleased.
     */
    static void pointer(String handler, int x, int y)
    {
        call(Main.mc, handler, new Class<?>[] {int.class, int.class}, x, y);
    }

    /**
     * A protected method of the running canvas or MIDlet, called as the emulator calls it:
     * another class loader's code reaches it only through reflection.
     */
    static void call(Object owner, String name, Class<?>[] types, Object... arguments)
    {
        try
        {
            java.lang.reflect.Method method = owner.getClass().getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(owner, arguments);
        }
        catch(ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * A tap on a bottom corner, where the soft-key icons are: left confirms, right goes back.
     */
    static void tapCorner(boolean left)
    {
        tap(left ? 5 : GameScreen.screenWidth - 5, GameScreen.screenHeight - 5);
    }

    /**
     * A tap on the middle of the first line of the item in GameScreen's menu, placed as paint()
     * places it on the menu screens and the language screen, once a paint has put it there.
     */
    static void tapRow(int item)
    {
        TextMenu menu = menu();
        int top = (GameScreen.screenHeight - menu.getHeight() - StuntBikeLevel.bottomBar.getHeight()) >> 1;
        waitFor("the menu drawn", () -> (Integer) field(menu, "y") == top);
        int line = ((int[]) field(menu, "firstLine"))[item] - (Integer) field(menu, "topLine");
        tap(GameScreen.centerX, top + menu.getTopOffset() + menu.titleLines.length * menu.lineHeight
            + menu.getListPadding() + line * menu.lineHeight + menu.lineHeight / 2);
    }

    /**
     * A private field of the object, or a static one when owner is a Class.
     */
    static Object field(Object owner, String name)
    {
        try
        {
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner instanceof Class ? null : owner);
        }
        catch(ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }

    static TextMenu menu()
    {
        return (TextMenu) field(game(), "menu");
    }

    static int subState()
    {
        return (Integer) field(game(), "subState");
    }

    /**
     * From a fresh class's first run to the main menu: English, music off.
     */
    static void toMainMenu()
    {
        waitForState(5);
        press(CONFIRM);
        waitForState(0);
        press(BACK);
        waitForState(1);
        press(CONFIRM);
        waitForState(2);
    }

    /**
     * From the main menu: Play, survival (mode 2) or time mode (3), its first level; waits for the
     * intro and closes it.
     */
    static StuntBikeLevel startMode(int mode)
    {
        press(CONFIRM);
        for(int i = 1; i < mode; i++)
        {
            press(DOWN);
        }
        press(CONFIRM);
        press(CONFIRM);
        waitForState(3);
        StuntBikeLevel level = level();
        waitFor("the intro", () -> level.tutorial.active);
        press(CONFIRM);
        waitFor("play", () -> !level.tutorial.active);
        return level;
    }

    static void waitFor(String what, BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 20000;
        while(!condition.getAsBoolean())
        {
            if(System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void waitForState(int state)
    {
        waitFor("state " + state, () -> GameScreen.state == state);
    }

    static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch(InterruptedException e)
        {
            throw new RuntimeException(e);
        }
    }
}
