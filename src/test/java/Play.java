import java.util.function.BooleanSupplier;

/**
 * What a player does, for tests running inside the emulator: keys in the game's codes, taps,
 * and waiting for the running game to reach a screen.
 */
final class Play
{
    static final int UP = 15, RIGHT = 16, DOWN = 17, LEFT = 18, CONFIRM = 19, BACK = 20;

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
        game().keyPressed(key);
        game().keyReleased(key);
    }

    /**
     * The pointer handlers are protected, so another class loader's code reaches them only
     * through reflection.
     */
    static void tap(int x, int y)
    {
        pointer("handlePointerPressed", x, y);
        pointer("handlePointerReleased", x, y);
    }

    static void pointer(String handler, int x, int y)
    {
        try
        {
            java.lang.reflect.Method method = GameScreen.class.getDeclaredMethod(handler, int.class, int.class);
            method.setAccessible(true);
            method.invoke(game(), x, y);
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
