import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Survival and time mode, their intro, targets and pick-ups spawned in rounds, their
 * shops, and the results at game over.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ModesTest
{
    @Test
    @Order(1)
    void survivalSpawnsRoundsHasNoClockAndEndsWithItsResults() throws Throwable
    {
        if(Emulator.outside(this)) return;
        Play.toMainMenu();
        GameState.unlockedLevels = 21;
        // The same spots each run: the spot search can put a target or pick-up against the tip,
        // where it is taken at once and the counts below would not hold.
        ((Random) Play.field(StuntBikeLevel.class, "random")).setSeed(1);
        StuntBikeLevel level = start(1, 62);
        GameActor[] pairs = (GameActor[]) Play.field(level, "targetPairs");
        GameActor[] bonuses = (GameActor[]) Play.field(level, "bonusSlots");
        Play.waitFor("first round", () -> pairs[0].sprite.isVisible());
        assertEquals(pairs[0].type + 5, pairs[3].type, "a lock of the target's colour");
        assertTrue(pairs[3].sprite.isVisible());
        assertFalse(pairs[1].sprite.isVisible(), "one pair in the first round");
        Play.waitFor("three pick-ups", () -> bonuses[0].sprite.isVisible() && bonuses[1].sprite.isVisible()
            && bonuses[2].sprite.isVisible());
        Play.waitFor("the spawner rests", () -> !Levels.is(level, "spawningBonuses"));
        int score = level.score;
        Levels.toTip(pairs[0]);
        Play.waitFor("target taken", () -> level.score == score + 30);
        Play.waitFor("target on the magnet", () -> !pairs[0].sprite.isVisible());
        Levels.toTip(pairs[3]);
        Play.waitFor("target delivered", () -> level.score == score + 280);
        Play.waitFor("next round", () -> pairs[0].sprite.isVisible());
        assertEquals(90, level.timeLeft, "no clock");
        assertShopRows(6);
        // Set outright: moving the arm to drain it may meet a random pick-up or a spark hint.
        level.health = 0;
        Play.waitFor("health out", () -> level.messageQueue.healthOutShown);
        Play.waitFor("results", () -> level.screenState == 3);
        Play.press(Play.CONFIRM);
        assertTrue(level.levelComplete);
        assertEquals(level.score, GameState.score, "no clock, so no time bonus, and health was out");
        Play.press(Play.CONFIRM);
        Play.waitForState(2);
    }

    @Test
    @Order(2)
    void timeModeRunsItsClockAndEndsWithItsResults() throws Throwable
    {
        if(Emulator.outside(this)) return;
        StuntBikeLevel level = start(2, 63);
        Play.waitFor("the clock", () -> level.timeLeft < 90);
        GameActor[] bonuses = (GameActor[]) Play.field(level, "bonusSlots");
        Play.waitFor("time mode's second pick-up, which adds time", () -> bonuses[1].type == 9);
        assertShopRows(7);
        level.timeLeft = 1;
        Levels.waitForMessage(4);
        Play.waitFor("results", () -> level.screenState == 3);
        int seconds = Levels.getInt(level, "elapsedSeconds");
        assertTrue(seconds > 0);
        assertEquals(seconds, GameState.totalTime, "time mode ranks the seconds played");
        Play.press(Play.CONFIRM);
        Play.press(Play.CONFIRM);
        Play.waitForState(2);
    }

    /**
     * From the main menu: Play, the mode's entry, its first level; checks and closes the intro.
     */
    private static StuntBikeLevel start(int entry, int intro)
    {
        Levels.choose(0);
        assertTrue(Play.menu().enabled[entry]);
        Levels.choose(entry);
        assertEquals(3, Play.menu().getItemCount(), "three levels");
        Levels.choose(0);
        Levels.awaitPlay();
        StuntBikeLevel level = Play.level();
        assertEquals(entry + 1, GameState.gameMode);
        assertTrue(level.tutorial.active);
        assertEquals(GameScreen.strings[intro], ((String[]) Play.field(level.tutorial.textBox, "texts"))[0]);
        Play.press(Play.CONFIRM);
        assertFalse(level.tutorial.active);
        return level;
    }

    /**
     * Opens the shop with the right soft key, counts its rows with the down key, closes it.
     */
    private static void assertShopRows(int rows)
    {
        ShopMenu shop = Play.level().menu;
        Play.press(Play.BACK);
        for(int i = 0; i < 9; i++)
        {
            Play.press(Play.DOWN);
        }
        assertEquals(rows - 1, shop.selected);
        Play.press(Play.BACK);
        assertEquals(1, Play.level().screenState);
    }
}
