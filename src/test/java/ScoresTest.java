import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * High-score entry after a result, the insertion rules of the three tables, the saved record
 * format (slots 3 to 5) and the tables' screens.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScoresTest
{
    private static String[] table(int mode)
    {
        return (String[]) Play.field(GameScreen.class, "scoresMode" + mode);
    }

    /**
     * Starts level 1 of survival (mode 2) or time mode (3) from the main menu and closes its
     * intro, then runs the health out and finishes the result tally with a confirm.
     */
    private static StuntBikeLevel playToResults(int mode, int points)
    {
        GameState.unlockedLevels = 21;
        StuntBikeLevel level = Play.startMode(mode);
        level.score = points;
        level.health = 0;
        Play.waitFor("the results", () -> level.screenState == 3);
        Play.press(Play.CONFIRM);
        Play.waitFor("the tally", () -> level.levelComplete);
        return level;
    }

    /**
     * A survival result above the last entry asks for a name (keys: up or 2 from A wraps
     * to Z, down or 8 steps on, confirm, fire or 5 takes the letter) and the table is saved as
     * "name score" pairs joined by single spaces, higher scores first.
     */
    @Test
    @Order(1)
    void survivalResultBeatingTheTableEntersANameAndSavesIt() throws Throwable
    {
        if(Emulator.outside(this)) return;
        Play.toMainMenu();
        playToResults(2, 9500);
        int score = GameState.score;
        assertTrue(score > 9000 && score < 10000, "score " + score);
        Play.press(Play.CONFIRM);
        Play.waitForState(8);
        Play.press(50);
        Play.press(Play.FIRE);
        Play.press(56);
        Play.press(Play.DOWN);
        Play.press(53);
        Play.press(Play.CONFIRM);
        Play.waitForState(2);
        assertEquals("DEX 10000 ZCA " + score + " DEX 9000 DEX 8000 DEX 7000 DEX 6000 DEX 5000 DEX 4000 DEX 3000 DEX 2000",
            GameScreen.loadRecord(4));
        assertEquals("ZCA", table(2)[2]);
    }

    /**
     * Career table (mode 1, reached after level 40): lower times first, an equal time after the
     * stored one; the name entered with taps on the letter's buttons and the OK icon.
     */
    @Test
    @Order(2)
    void careerTableRanksLowerTimesFirstAndEqualAfter() throws Throwable
    {
        if(Emulator.outside(this)) return;
        GameState.gameMode = 1;
        GameState.totalTime = 1920;
        GameScreen.requestState(8);
        Play.waitForState(8);
        SpriteButtons panel = (SpriteButtons) Play.field(Play.game(), "panel");
        Play.waitFor("the name entry drawn", () -> panel.leftButtonX > 0);
        for(boolean forward : new boolean[] {true, false})
        {
            int left = panel.leftButtonX;
            Play.tap(forward ? panel.rightButtonX + 2 : left + 2, panel.leftButtonY + 2);
            Play.tap(panel.okSprite.getX() + 2, panel.okSprite.getY() + 2);
            Play.waitFor("the next letter", () -> panel.leftButtonX > left);
        }
        Play.tap(panel.okSprite.getX() + 2, panel.okSprite.getY() + 2);
        assertEquals("BZA", panel.getName());
        Play.waitForState(2);
        assertEquals("DEX 1800 DEX 1920 BZA 1920 DEX 2040 DEX 2160 DEX 2280 DEX 2400 DEX 2700 DEX 3000 DEX 3300",
            GameScreen.loadRecord(3));
    }

    /**
     * Time table (mode 3): more seconds first, an equal result after the stored one.
     */
    @Test
    @Order(3)
    void timeTableRanksMoreSecondsFirstAndEqualAfter() throws Throwable
    {
        if(Emulator.outside(this)) return;
        GameState.gameMode = 3;
        GameState.totalTime = 255;
        GameScreen.requestState(8);
        Play.waitForState(8);
        for(int i = 0; i < 3; i++)
        {
            Play.press(Play.CONFIRM);
        }
        Play.waitForState(2);
        assertEquals("DEX 300 DEX 285 DEX 270 DEX 255 AAA 255 DEX 240 DEX 225 DEX 210 DEX 180 DEX 150",
            GameScreen.loadRecord(5));
    }

    /**
     * A time-mode result equal to the last entry does not beat it: back to the menu, no entry.
     */
    @Test
    @Order(4)
    void timeResultEqualToTheLastEntryEntersNoName() throws Throwable
    {
        if(Emulator.outside(this)) return;
        playToResults(3, 0);
        GameState.totalTime = 150;
        Play.press(Play.CONFIRM);
        Play.waitForState(2);
    }

    /**
     * Each table shows ten lines, name, dots and score (career and time mode as a
     * time), in table order.
     */
    @Test
    @Order(5)
    void tablesShowTenDottedLinesEach() throws Throwable
    {
        if(Emulator.outside(this)) return;
        Play.press(Play.DOWN);
        Play.press(Play.CONFIRM);
        assertEquals(30, Play.subState());
        for(int mode = 1; mode <= 3; mode++)
        {
            if(mode > 1)
            {
                Play.press(Play.DOWN);
            }
            Play.press(Play.CONFIRM);
            assertEquals(31 + mode, Play.subState());
            String[] lines = (String[]) Play.field(Play.menu(), "lines");
            assertEquals(10, lines.length, "table " + mode);
            String[] table = table(mode);
            for(int i = 0; i < 10; i++)
            {
                int value = Integer.parseInt(table[2 * i + 1]);
                String score = mode == 2 ? String.valueOf(value) : StuntBikeLevel.formatTime(value, false);
                assertTrue(lines[i].matches(table[2 * i] + "\\.{2,}" + score), lines[i]);
            }
            Play.press(Play.BACK);
            assertEquals(30, Play.subState());
            assertEquals(mode - 1, Play.menu().selectedIndex);
        }
    }
}
