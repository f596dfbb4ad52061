import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The menus: main menu, play menu locks, career start and level choice, help and about, exit.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuTest
{
    /**
     * Back turns music off; each entry opens its screen, back returns to the
     * entry it came from.
     */
    @Test
    @Order(1)
    void mainMenuEntriesOpenTheirScreens() throws Throwable
    {
        if(Emulator.outside(this)) return;
        Play.toMainMenu();
        assertEquals(false, Play.field(GameScreen.class, "musicOn"));
        int[] screens = {21, 30, 24, 22, 23};
        for(int i = 0; i < screens.length; i++)
        {
            if(i > 0)
            {
                Play.press(Play.DOWN);
            }
            Play.press(Play.CONFIRM);
            assertEquals(screens[i], Play.subState(), "entry " + i);
            Play.press(Play.BACK);
            assertEquals(20, Play.subState());
            assertEquals(i, Play.menu().selectedIndex);
        }
        Play.press(Play.DOWN);
        Play.press(Play.CONFIRM);
        Play.waitForState(6);
        Play.press(Play.BACK);
        Play.waitForState(2);
        assertEquals(20, Play.subState());
    }

    /**
     * Survival needs more than 10 unlocked levels, Time more than 20; keys skip a locked
     * entry and a tap on it does nothing, while a tap on an open row selects and confirms it.
     */
    @Test
    @Order(2)
    void playMenuLocksSurvivalAndTime() throws Throwable
    {
        if(Emulator.outside(this)) return;
        for(int unlocked : new int[] {10, 11, 20, 21})
        {
            GameState.unlockedLevels = unlocked;
            Play.press(Play.CONFIRM);
            assertArrayEquals(new boolean[] {true, unlocked > 10, unlocked > 20}, Play.menu().enabled, "unlocked " + unlocked);
            Play.press(Play.DOWN);
            Play.press(Play.DOWN);
            Play.press(Play.CONFIRM);
            assertEquals(unlocked > 20 ? 36 : unlocked > 10 ? 35 : 31, Play.subState(), "unlocked " + unlocked);
            Play.press(Play.BACK);
            Play.press(Play.BACK);
            assertEquals(20, Play.subState());
        }
        GameState.unlockedLevels = 1;
        Play.press(Play.CONFIRM);
        Play.tapRow(1);
        assertEquals(21, Play.subState());
        assertEquals(0, Play.menu().selectedIndex);
        Play.tapRow(0);
        assertEquals(31, Play.subState());
        Play.press(Play.BACK);
        Play.press(Play.BACK);
    }

    /**
     * Without a saved career: Continue is disabled, New career starts level 1 at once, in
     * play with its four objects and the tutorial's first step. Leaving the level saves the progress (slots 6 and 7) that the next test continues.
     */
    @Test
    @Order(3)
    void newCareerStartsLevelOne() throws Throwable
    {
        if(Emulator.outside(this)) return;
        Play.press(Play.CONFIRM);
        Play.press(Play.CONFIRM);
        assertFalse(Play.menu().enabled[0]);
        assertEquals(1, Play.menu().selectedIndex);
        Play.press(Play.CONFIRM);
        Play.waitForState(3);
        assertEquals(1, GameState.gameMode);
        assertEquals(1, GameState.currentLevel);
        StuntBikeLevel level = Play.level();
        assertEquals(1, level.screenState);
        assertEquals(4, Levels.objects().length);
        assertTrue(level.tutorial.active);
        assertEquals(1, level.tutorial.getStep());
        GameState.unlockedLevels = 3;
        GameState.totalTime = 250;
        GameScreen.requestState(2);
        Play.waitForState(2);
        assertEquals("3", GameScreen.loadRecord(6));
        assertEquals("0 250 0 0 0 0 0 0", GameScreen.loadRecord(7));
    }

    /**
     * With a saved career: Continue lists the levels up to unlockedLevels and goes on from
     * slot 7; New career asks first, back keeps the menu, a second confirm starts from zero.
     */
    @Test
    @Order(4)
    void continueOffersUnlockedLevelsAndNewCareerAsksFirst() throws Throwable
    {
        if(Emulator.outside(this)) return;
        GameState.totalTime = 0;
        Play.press(Play.CONFIRM);
        Play.press(Play.CONFIRM);
        assertEquals(0, Play.menu().selectedIndex);
        Play.press(Play.CONFIRM);
        assertEquals(26, Play.subState());
        boolean[] enabled = Play.menu().enabled;
        assertEquals(40, enabled.length);
        for(int i = 0; i < enabled.length; i++)
        {
            assertEquals(i < 3, enabled[i], "level " + (i + 1));
        }
        for(int i = 0; i < 5; i++)
        {
            Play.press(Play.DOWN);
        }
        Play.press(Play.CONFIRM);
        Play.waitForState(3);
        assertEquals(3, GameState.currentLevel);
        assertEquals(250, GameState.totalTime);
        GameScreen.requestState(2);
        Play.waitForState(2);

        Play.press(Play.CONFIRM);
        Play.press(Play.CONFIRM);
        Play.press(Play.DOWN);
        Play.press(Play.CONFIRM);
        assertEquals(true, Play.field(Play.game(), "confirming"));
        Play.press(Play.BACK);
        assertEquals(false, Play.field(Play.game(), "confirming"));
        assertEquals(31, Play.subState());
        Play.press(Play.CONFIRM);
        Play.press(Play.CONFIRM);
        Play.waitForState(3);
        assertEquals(1, GameState.currentLevel);
        assertEquals(0, GameState.totalTime);
        GameScreen.requestState(2);
        Play.waitForState(2);
    }

    /**
     * The three help pages and About with the version filled in.
     */
    @Test
    @Order(5)
    void helpPagesAndAboutShowTheirTexts() throws Throwable
    {
        if(Emulator.outside(this)) return;
        for(int i = 0; i < 3; i++)
        {
            Play.press(Play.DOWN);
        }
        Play.press(Play.CONFIRM);
        int[] texts = {108, 110, 109};
        for(int i = 0; i < 3; i++)
        {
            if(i > 0)
            {
                Play.press(Play.DOWN);
            }
            Play.press(Play.CONFIRM);
            assertEquals(27 + i, Play.subState());
            assertEquals(GameScreen.strings[texts[i]], ((String[]) Play.field(Play.menu(), "texts"))[0]);
            Play.press(Play.BACK);
            assertEquals(22, Play.subState());
            assertEquals(i, Play.menu().selectedIndex);
        }
        Play.press(Play.BACK);
        Play.press(Play.DOWN);
        Play.press(Play.CONFIRM);
        assertEquals(23, Play.subState());
        String about = ((String[]) Play.field(Play.menu(), "texts"))[0];
        assertTrue(about.contains("version 1.12.7") && !about.contains("[Ver]"), about);
        Play.press(Play.BACK);
        assertEquals(4, Play.menu().selectedIndex);
    }

    /**
     * A tap on the right corner of the exit question goes back; confirming ends
     * the frame loop and the emulator's MIDlet.
     */
    @Test
    @Order(6)
    void exitAsksThenEndsTheMidlet() throws Throwable
    {
        if(Emulator.outside(this)) return;
        Play.press(Play.DOWN);
        Play.press(Play.CONFIRM);
        Play.waitForState(6);
        Play.tapCorner(false);
        Play.waitForState(2);
        assertEquals(20, Play.subState());
        assertFalse(AppFlags.exitRequested);

        Thread frameLoop = null;
        for(Thread thread : Thread.getAllStackTraces().keySet())
        {
            for(StackTraceElement call : thread.getStackTrace())
            {
                if(call.getClassName().equals("Main$MainCanvas") && call.getMethodName().equals("run"))
                {
                    frameLoop = thread;
                }
            }
        }
        assertNotNull(frameLoop);
        for(int i = 0; i < 5; i++)
        {
            Play.press(Play.DOWN);
        }
        Play.press(Play.CONFIRM);
        Play.waitForState(6);
        Play.press(Play.CONFIRM);
        assertTrue(AppFlags.exitRequested);
        frameLoop.join(2000);
        assertFalse(frameLoop.isAlive());
        Class<?> bridge = ClassLoader.getSystemClassLoader().loadClass("org.microemu.MIDletBridge");
        Object midlet = bridge.getMethod("getCurrentMIDlet").invoke(null);
        assertNotEquals("Main", midlet.getClass().getName());
    }
}
