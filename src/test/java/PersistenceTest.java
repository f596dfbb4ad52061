import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Interruption (hideNotify) and what survives a restart.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PersistenceTest
{
    /**
     * What the device does when another screen covers the canvas.
     */
    private static void hideCanvas() throws Exception
    {
        Method hide = Main.MainCanvas.class.getDeclaredMethod("hideNotify");
        hide.setAccessible(true);
        hide.invoke(Main.mc);
    }

    /**
     * Job 16: no overlay on the language screen (no strings yet); in a survival game the overlay
     * freezes the level until confirm; then the pause popup's last entry leads to the menu.
     */
    @Test
    @Order(1)
    void hidingTheCanvasPausesUntilConfirmed() throws Throwable
    {
        if(Emulator.outside(this)) return;
        Play.waitForState(5);
        hideCanvas();
        assertFalse(GameScreen.loading);
        Play.toMainMenu();
        GameState.unlockedLevels = 11;
        StuntBikeLevel level = Play.startMode(2);
        FrameCounter frames = (FrameCounter) Play.field(level, "frameCounter");
        Play.waitFor("play", () -> frames.getFrames() > 0);

        hideCanvas();
        assertTrue(GameScreen.loading);
        int frozen = frames.getFrames();
        Play.sleep(300);
        assertEquals(frozen, frames.getFrames());
        Play.press(Play.CONFIRM);
        assertFalse(GameScreen.loading);
        Play.waitFor("play again", () -> frames.getFrames() > frozen);

        Play.press(Play.CONFIRM);
        assertTrue(GameScreen.inPopup);
        for(int i = 0; i < 5; i++)
        {
            Play.press(Play.DOWN);
        }
        Play.press(Play.CONFIRM);
        Play.waitForState(2);
    }

    /**
     * Job 17: language, sound, a score table, unlocked levels and the career record (written
     * when a career level is left) come back in a GameScreen built anew, as a start builds it;
     * its level choice then continues the career from slot 7.
     */
    @Test
    @Order(2)
    void settingsScoresAndCareerSurviveARestart() throws Throwable
    {
        if(Emulator.outside(this)) return;
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        Play.press(Play.CONFIRM);
        Play.press(Play.DOWN);
        Play.press(Play.CONFIRM);
        Play.press(Play.DOWN);
        Play.press(Play.CONFIRM);
        Play.press(Play.DOWN);
        Play.press(Play.CONFIRM);
        Play.press(Play.BACK);
        assertFalse(GameScreen.sfxOn);
        String[] czech = GameScreen.strings;

        GameState.unlockedLevels = 1;
        Play.press(Play.UP);
        Play.press(Play.UP);
        Play.press(Play.CONFIRM);
        Play.press(Play.CONFIRM);
        Play.press(Play.CONFIRM);
        Play.waitForState(3);
        GameState.unlockedLevels = 6;
        GameState.bonusTotal = 700;
        GameState.totalTime = 321;
        GameState.score = 1500;
        GameState.regenEnabled = true;
        GameState.armUpgrade = 2;
        GameState.armStyle = 1;
        GameScreen.requestState(2);
        Play.waitForState(2);
        assertEquals("700 321 1500 1 0 0 2 1", GameScreen.loadRecord(7));
        GameScreen.requestState(8);
        Play.waitForState(8);
        for(int i = 0; i < 3; i++)
        {
            Play.press(Play.CONFIRM);
        }
        Play.waitForState(2);

        // The restart: the frame loop idles behind the overlay while the start's steps are
        // redone on emptied values.
        GameScreen.loading = true;
        Play.sleep(150);
        String[] career = (String[]) Play.field(GameScreen.class, "scoresMode1");
        java.util.Arrays.fill(career, "0");
        GameScreen.strings = null;
        GameScreen.sfxOn = true;
        GameState.unlockedLevels = 0;
        GameState.totalTime = 0;
        Main.mc.game = new GameScreen();
        GameScreen.loading = false;
        Play.waitForState(0);
        assertArrayEquals(czech, GameScreen.strings);
        assertFalse(GameScreen.sfxOn);
        assertEquals(6, GameState.unlockedLevels);
        assertEquals("AAA", career[0]);
        assertEquals("321", career[1]);
        assertEquals("DEX", career[2]);

        Play.press(Play.BACK);
        Play.waitForState(1);
        Play.press(Play.CONFIRM);
        Play.waitForState(2);
        Play.press(Play.CONFIRM);
        Play.press(Play.CONFIRM);
        Play.press(Play.CONFIRM);
        assertEquals(26, Play.subState());
        for(int i = 0; i < 9; i++)
        {
            Play.press(Play.DOWN);
        }
        assertEquals(5, Play.menu().selectedIndex);
        Play.press(Play.CONFIRM);
        Play.waitForState(3);
        assertEquals(6, GameState.currentLevel);
        assertEquals(700, GameState.bonusTotal);
        assertEquals(321, GameState.totalTime);
        assertEquals(1500, GameState.score);
        assertTrue(GameState.regenEnabled);
        assertEquals(2, GameState.armUpgrade);
        assertEquals(1, GameState.armStyle);
    }
}
