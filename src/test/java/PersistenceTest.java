import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Interruption (hideNotify, pauseApp) and what survives a restart.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PersistenceTest
{
    /**
     * Hiding the canvas shows no overlay on the language screen (no strings yet); in a
     * survival game the emulator's pauseApp brings it up and freezes the level until confirm;
     * then the pause popup's last entry leads to the menu.
     */
    @Test
    @Order(1)
    void pausingTheMIDletFreezesThePlayUntilConfirmed() throws Throwable
    {
        if(Emulator.outside(this)) return;
        Play.waitForState(5);
        Play.call(Main.mc, "hideNotify", new Class<?>[0]);
        assertFalse(GameScreen.splashShowing);
        Play.toMainMenu();
        GameState.unlockedLevels = 11;
        StuntBikeLevel level = Play.startMode(2);
        FrameCounter frames = (FrameCounter) Play.field(level, "frameCounter");
        Play.waitFor("play", () -> frames.getFrames() > 0);

        Play.call(Play.field(Main.mc, "midlet"), "pauseApp", new Class<?>[0]);
        assertTrue(GameScreen.splashShowing);
        Play.sleep(100); // a frame already under way may still end
        int frozen = frames.getFrames();
        Play.sleep(300);
        assertEquals(frozen, frames.getFrames());
        Play.press(Play.CONFIRM);
        assertFalse(GameScreen.splashShowing);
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
     * The game is ended and started again by the emulator, with new statics over the same
     * record files; the start reads back the language, the sound, the score tables and the
     * unlocked levels, and the level choice continues the career from its record.
     */
    @Test
    @Order(2)
    void settingsScoresAndCareerSurviveARestart() throws Throwable
    {
        Emulator.run(this, "chooseCzechAndLeaveACareerLevel");
        Emulator.restart();
        Emulator.run(this, "continueTheCareer");
    }

    /**
     * Before the restart, from the main menu: Czech in the options, then a new career whose first
     * level is left with six levels unlocked and the values a won level leaves.
     */
    private void chooseCzechAndLeaveACareerLevel()
    {
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        Play.press(Play.CONFIRM);
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        Play.press(Play.CONFIRM);
        Play.press(Play.DOWN);
        Play.press(Play.CONFIRM);
        Play.press(Play.BACK);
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
        GameState.savedRegenEnabled = true;
        GameState.savedArmUpgrade = 2;
        GameState.savedArmStyle = 1;
        GameScreen.requestState(2);
        Play.waitForState(2);
    }

    /**
     * After the restart: the music question in Czech, sound still on (the first run's choice, not
     * the default of a start that reads nothing), the career table as slot 3 holds it, level 6
     * the last one offered, and the career's values in that level.
     */
    private void continueTheCareer() throws Exception
    {
        Play.waitForState(0);
        assertArrayEquals(Main.readLanguage("/strings_cz.mas"), GameScreen.strings);
        assertTrue(GameScreen.sfxOn);
        assertEquals(GameScreen.loadRecord(3), String.join(" ", (String[]) Play.field(GameScreen.class, "scoresMode1")));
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
        assertEquals("700 321 1500 true 2 1", GameState.bonusTotal + " " + GameState.totalTime + " " + GameState.score
            + " " + GameState.regenEnabled + " " + GameState.armUpgrade + " " + GameState.armStyle);
    }
}
