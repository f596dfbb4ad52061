import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * A first run in Czech by touch, then the options: music, sound, language, reset.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OptionsTest
{
    private static String item(int index)
    {
        return ((String[]) Play.field(Play.menu(), "items"))[index];
    }

    /**
     * A tap on Česky chooses it, the right corner of the music question turns
     * music off, a tap on the title opens the main menu.
     */
    @Test
    @Order(1)
    void firstRunInCzechByTouch() throws Throwable
    {
        if(Emulator.outside(this)) return;
        Play.waitForState(5);
        Play.tapRow(1);
        Play.waitForState(0);
        assertEquals("2", GameScreen.loadRecord(0));
        assertArrayEquals(Main.readLanguage("/strings_cz.mas"), GameScreen.strings);
        assertEquals(13, GameScreen.glyphIndex(0x10C));
        Play.tapCorner(false);
        assertEquals(false, Play.field(GameScreen.class, "musicOn"));
        Play.waitForState(1);
        Play.tap(GameScreen.centerX, GameScreen.screenHeight / 2);
        Play.waitForState(2);
        assertEquals(20, Play.subState());
    }

    /**
     * Music and sound flip with confirm or a tap on their row; sound is saved (slot 1).
     */
    @Test
    @Order(2)
    void musicAndSoundToggle() throws Throwable
    {
        if(Emulator.outside(this)) return;
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        Play.press(Play.CONFIRM);
        assertEquals(24, Play.subState());
        String[] s = GameScreen.strings;
        assertEquals(s[3] + " " + s[65], item(0));
        Play.press(Play.CONFIRM);
        assertEquals(true, Play.field(GameScreen.class, "musicOn"));
        assertEquals(s[3] + " " + s[64], item(0));
        Play.press(Play.CONFIRM);
        assertEquals(false, Play.field(GameScreen.class, "musicOn"));
        Play.tapRow(1);
        assertFalse(GameScreen.sfxOn);
        assertEquals("0", GameScreen.loadRecord(1));
        assertEquals(s[14] + " " + s[65], item(1));
        Play.press(Play.CONFIRM);
        assertTrue(GameScreen.sfxOn);
        assertEquals("1", GameScreen.loadRecord(1));
    }

    /**
     * The language screen switches to English, saving slot 0 and returning to the
     * options on the language entry.
     */
    @Test
    @Order(3)
    void languageSwitchesToEnglish() throws Throwable
    {
        if(Emulator.outside(this)) return;
        Play.press(Play.DOWN);
        Play.press(Play.CONFIRM);
        assertEquals(25, Play.subState());
        Play.press(Play.CONFIRM);
        assertArrayEquals(Main.readLanguage("/strings_en.mas"), GameScreen.strings);
        assertEquals("7", GameScreen.loadRecord(0));
        assertEquals(-1, GameScreen.glyphIndex(0x10C));
        assertEquals(24, Play.subState());
        assertEquals(2, Play.menu().selectedIndex);
        assertEquals("Music off", item(0));
    }

    /**
     * Reset asks first (the right corner cancels it), then restores the first run's
     * tables, one unlocked level and an empty career.
     */
    @Test
    @Order(4)
    void resetAsksFirstThenRestoresScoresAndProgress() throws Throwable
    {
        if(Emulator.outside(this)) return;
        String[] records = new String[8];
        for(int slot = 3; slot < 8; slot++)
        {
            records[slot] = GameScreen.loadRecord(slot);
            if(slot < 6)
            {
                GameScreen.saveRecord(records[slot].replaceFirst("DEX", "XYZ"), slot);
            }
        }
        String[] survival = (String[]) Play.field(GameScreen.class, "scoresMode2");
        survival[0] = "XYZ";
        GameState.unlockedLevels = 15;
        GameScreen.saveRecord("15", 6);
        GameScreen.saveRecord("100 200 300 1 1 1 2 2", 7);
        Play.press(Play.DOWN);
        Play.press(Play.CONFIRM);
        assertEquals(true, Play.field(Play.game(), "confirming"));
        Play.tapCorner(false);
        assertEquals(false, Play.field(Play.game(), "confirming"));
        assertEquals(24, Play.subState());
        assertEquals(15, GameState.unlockedLevels);
        assertEquals("XYZ", survival[0]);
        Play.press(Play.CONFIRM);
        Play.press(Play.CONFIRM);
        assertEquals(false, Play.field(Play.game(), "confirming"));
        assertEquals(1, GameState.unlockedLevels);
        assertEquals("DEX", survival[0]);
        for(int slot = 3; slot < 8; slot++)
        {
            assertEquals(records[slot], GameScreen.loadRecord(slot), "slot " + slot);
        }
    }
}
