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

    static void tap(int x, int y)
    {
        game().handlePointerPressed(x, y);
        game().handlePointerReleased(x, y);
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
