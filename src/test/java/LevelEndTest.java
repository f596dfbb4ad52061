/*
 * Drives career levels to their end and checks scores, tallies, rewards, restarts and the records
 * written to slots 6 and 7. The tests run in their Order and depend on each other. Test 2 plays on
 * in the level that test 1 reached, and test 4 expects the record tail that test 1 saved.
 * throughBackDoor ends a level through its back door and waits for the result screen.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * A career level ends through its back door (put on the arm's tip), the result tally, the
 * next level, the reward texts of levels 10 and 20, the end after level 40, and the restart when
 * the time runs out. Also the career record of slot 7, read at Continue and written on leaving,
 * without what an unfinished attempt bought.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LevelEndTest
{
    @Test
    @Order(1)
    void backDoorEndsTheLevelAConfirmFinishesTheTallyAndTheNextLevelFollows() throws Throwable
    {
        if(Emulator.outside(this)) return;
        Play.toMainMenu();
        // a saved career: bonusTotal totalTime score regen powerUpHint sparkHint power wheel
        GameScreen.saveRecord("100 7 2000 0 1 0 2 1", 7);
        StuntBikeLevel level = Levels.startCareer(2);
        assertEquals(2000, level.score);
        assertEquals(4000, StuntBikeLevel.maxHealth, "power level 2");
        assertEquals(-25, StuntBikeLevel.sparkHealthDelta, "wheel level 1");
        assertTrue(GameState.powerUpHintShown);
        throughBackDoor(level);
        // The back door pays 25: 2000 + 25 = 2025.
        assertEquals(2025, level.score);
        // The result lines are strings[94] with [NR] set to the level number, wrapped the way
        // lines does it.
        assertArrayEquals(lines(TextMenu.replace(GameScreen.strings[94], "[NR]", "2")), level.resultLines);
        Play.press(Play.CONFIRM);
        assertTrue(level.levelComplete);
        assertEquals(3, GameState.currentLevel);
        assertEquals(3, GameState.unlockedLevels);
        int bonuses = GameState.score - 2025;
        // Each bonus is at most 250 (see the next test), so their sum lies in 1 to 500.
        assertTrue(bonuses > 0 && bonuses <= 500, "time and health bonus " + bonuses);
        // The saved 100, plus the back door's 25, plus the bonuses; with 380 in bonuses that gives
        // 505.
        assertEquals(100 + 25 + bonuses, GameState.bonusTotal);
        Play.press(Play.CONFIRM);
        Levels.awaitPlay();
        assertEquals(3, GameState.currentLevel);
        // Slot 6 holds the highest unlocked level; slot 7 has new totals and an unchanged tail.
        assertEquals("3", GameScreen.loadRecord(6));
        assertEquals(GameState.bonusTotal + " " + GameState.totalTime + " " + GameState.score + " 0 1 0 2 1",
            GameScreen.loadRecord(7));
    }

    @Test
    @Order(2)
    void theTallyFinishesByItself() throws Throwable
    {
        if(Emulator.outside(this)) return;
        // Still level 3, which test 1 left running.
        StuntBikeLevel level = Play.level();
        Levels.closeHints();
        throughBackDoor(level);
        int score = level.score;
        Play.waitFor("the tally's end", () -> level.levelComplete);
        int time = Levels.getInt(level, "timeBonus");
        int health = Levels.getInt(level, "healthBonus");
        assertTrue(time > 0 && time <= 250, "time bonus " + time);
        // Full health gives the whole 250; the time bonus depends on the time left.
        assertEquals(250, health, "full health");
        assertEquals(score + time + health, GameState.score);
        assertEquals(4, GameState.currentLevel);
        Play.press(Play.CONFIRM);
        Levels.awaitPlay();
        Levels.closeHints();
        Levels.leaveToMenu();
    }

    @Test
    @Order(3)
    void levelsTenAndTwentyShowTheirRewardText() throws Throwable
    {
        if(Emulator.outside(this)) return;
        StuntBikeLevel level = Levels.startCareer(10);
        throughBackDoor(level);
        assertTrue(level.rewardUnlocked);
        assertArrayEquals(lines(GameScreen.strings[76]), level.resultLines);
        assertEquals(GameScreen.strings[73], reward(level));
        int time = level.timeLeft;
        Play.sleep(400);
        // While the reward text is up, timeLeft does not drain into the tally.
        assertEquals(time, level.timeLeft, "the tally waits");
        Play.press(Play.CONFIRM);
        assertFalse(level.rewardUnlocked);
        assertArrayEquals(lines(TextMenu.replace(GameScreen.strings[94], "[NR]", "10")), level.resultLines);
        // After the confirm, the time left counts down into the tally.
        Play.waitFor("the tally", () -> level.timeLeft < time);
        Play.press(Play.CONFIRM);
        Play.press(Play.CONFIRM);
        Levels.awaitPlay();
        assertEquals(11, GameState.currentLevel);
        Levels.closeHints();
        Levels.leaveToMenu();
        StuntBikeLevel twenty = Levels.startCareer(20);
        throughBackDoor(twenty);
        assertEquals(GameScreen.strings[72], reward(twenty));
        Play.press(Play.CONFIRM);
        Play.press(Play.CONFIRM);
        // Three confirms: past the reward text, past the tally, then on to level 21.
        Play.press(Play.CONFIRM);
        Levels.awaitPlay();
        Levels.closeHints();
        Levels.leaveToMenu();
    }

    @Test
    @Order(4)
    void timeOutRestartsTheLevelWithoutItsPoints() throws Throwable
    {
        if(Emulator.outside(this)) return;
        StuntBikeLevel level = Levels.startCareer(2);
        int score = level.score;
        int played = GameState.totalTime;
        Levels.toTip(Levels.find(25));
        Play.waitFor("target taken", () -> level.score == score + 30);
        MessageQueue queue = level.messageQueue;
        // One second left forces the time-out quickly.
        level.timeLeft = 1;
        Levels.waitForMessage(4);
        assertTrue(queue.blocked);
        Play.waitFor("the level restarts", () -> level.messageQueue != queue && GameScreen.state == 3);
        Levels.awaitPlay();
        assertEquals(2, GameState.currentLevel);
        assertEquals(90, level.timeLeft);
        // The restart drops the 30 points taken in the failed attempt and restores 90 seconds; the
        // time played still counts.
        assertEquals(score, level.score);
        assertTrue(GameState.totalTime > played);
        // an upgrade bought in the shop of an attempt left unfinished
        Play.press(Play.BACK);
        Play.press(Play.CONFIRM);
        Play.press(Play.CONFIRM);
        assertEquals(3, GameState.armUpgrade);
        // The upgrade costs 1500 and takes the arm to level 3.
        assertEquals(score - 1500, level.score);
        Play.press(Play.BACK);
        Levels.leaveToMenu();
        assertEquals(20, Play.subState());
        // The record keeps the score from before the attempt, not the score reduced by the
        // purchase.
        assertEquals(GameState.bonusTotal + " " + GameState.totalTime + " " + score + " 0 1 0 2 1",
            GameScreen.loadRecord(7), "the career record of the last won level, written on leaving");
    }

    @Test
    @Order(5)
    void afterLevelFortyTheCareerEnds() throws Throwable
    {
        if(Emulator.outside(this)) return;
        StuntBikeLevel level = Levels.startCareer(40);
        Levels.toTip(Levels.find(10));
        Levels.waitForMessage(3);
        assertTrue(Levels.shows(8), "last level complete");
        Play.waitFor("results", () -> level.screenState == 3);
        Play.press(Play.CONFIRM);
        Play.press(Play.CONFIRM);
        // a career time under the table's last entry is asked for a name
        Play.waitForState(8);
        // Finishing level 40 moves the level counter to 41.
        assertEquals(41, GameState.currentLevel);
    }

    /**
     * Puts the back door on the tip and waits for the result screen.
     */
    private static void throughBackDoor(StuntBikeLevel level)
    {
        int score = level.score;
        Levels.toTip(Levels.find(10));
        // The back door pays 25, so the exact score shows it was taken.
        Play.waitFor("back door", () -> level.score == score + 25);
        Play.waitFor("level complete", () -> level.messageQueue.completeShown);
        assertTrue(level.messageQueue.blocked);
        // screenState 3 is the result screen that the tests read.
        Play.waitFor("results", () -> level.screenState == 3);
    }

    private static String[] lines(String text)
    {
        // Wraps at 10 pixels less than the screen width, with the spacing and fonts passed here.
        return TextMenu.splitLines(text, GameScreen.screenWidth - 10, 2, GameScreen.font, StuntBikeLevel.fontSprite);
    }

    private static String reward(StuntBikeLevel level)
    {
        // The reward text is entry 0 of the reward box's private items array.
        return ((String[]) Play.field(level.rewardBox, "items"))[0];
    }
}
