import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The first start: language choice, the records it writes, the music question, logo and title.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest
{
    /**
     * The eight slots must land under their own record ids, in the formats the later
     * starts and GameState read.
     */
    @Test
    @Order(1)
    void firstRunAsksForLanguageAndWritesTheRecords() throws Throwable
    {
        if(Emulator.outside(this)) return;
        Play.waitForState(5);
        assertArrayEquals(new String[] {"English", "\u010Cesky"}, (String[]) Play.field(Play.menu(), "items"));
        assertNull(GameScreen.loadRecord(0));
        Play.press(Play.CONFIRM);
        Play.waitForState(0);
        assertArrayEquals(Main.readLanguage("/strings_en.mas"), GameScreen.strings);
        String[] expected = {"7", "1", "1",
            "DEX 1800 DEX 1920 DEX 2040 DEX 2160 DEX 2280 DEX 2400 DEX 2700 DEX 3000 DEX 3300 DEX 3600",
            "DEX 10000 DEX 9000 DEX 8000 DEX 7000 DEX 6000 DEX 5000 DEX 4000 DEX 3000 DEX 2000 DEX 1000",
            "DEX 300 DEX 285 DEX 270 DEX 255 DEX 240 DEX 225 DEX 210 DEX 180 DEX 150 DEX 120",
            "1", "0 0 0 0 0 0 0 0"};
        for(int slot = 0; slot < expected.length; slot++)
        {
            assertEquals(expected[slot], GameScreen.loadRecord(slot), "slot " + slot);
        }
        assertTrue(GameScreen.sfxOn);
        assertEquals(1, GameState.unlockedLevels);
    }

    /**
     * Confirm turns music on, so the main menu starts its track; the logo passes by itself
     * and any key leaves the title.
     */
    @Test
    @Order(2)
    void musicQuestionLeadsThroughLogoAndTitleToTheMainMenu() throws Throwable
    {
        if(Emulator.outside(this)) return;
        Play.waitForState(0);
        Play.press(Play.CONFIRM);
        Play.waitForState(7);
        Play.waitForState(1);
        Play.press(Play.RIGHT);
        Play.waitForState(2);
        assertEquals(20, Play.subState());
        assertEquals(0, Play.menu().selectedIndex);
        assertEquals(3, Play.field(GameScreen.class, "currentTrack"), "the menu's music started");
    }
}
