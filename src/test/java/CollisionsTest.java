/*
 * Checks how objects on later career levels behave when put on the arm's tip. Each test first
 * hands itself to Emulator.outside, so its body runs only in the emulator's copy of this class.
 * The tests run in their Order and share one running game. That shared game carries static state
 * (which hints were shown, GameState flags) and the record files from one test to the next, so an
 * earlier test changes what a later one sees. The helper take picks up one object, checks its 25
 * points and waits for its effect to end or for a hint. The helper page reads the text box through
 * reflection.
 */
import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.game.Sprite;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The rules on later career levels: hints, targets and locks, pick-ups and their corner
 * icons, boxes, mines and zones. Each object is put on the arm's tip; the level's own update and
 * collision handling do the rest.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CollisionsTest
{
    @Test
    @Order(1)
    void laterLevelsExplainEachNewKindOfObjectOnce() throws Throwable
    {
        // On the system class loader this reruns the method inside the emulator and returns true;
        // only the inside copy goes past this line.
        if(Emulator.outside(this)) return;
        Play.toMainMenu();
        Levels.chooseLevel(2);
        Tutorial tutorial = Play.level().tutorial;
        // Level 2 holds a back door (type 10), whose hint is strings[88] with hint types {10}; no
        // other new kind is present, so this is the only page.
        assertTrue(tutorial.active);
        assertEquals(GameScreen.strings[88], page(), "the back door");
        // (the level runs until its first frame is painted)
        Play.sleep(200);
        // frames is sampled after the 200 ms wait, so the frame the level paints first does not
        // count as movement.
        int frames = Levels.frames();
        Play.sleep(300);
        assertEquals(frames, Levels.frames(), "the hint holds the level");
        Play.press(Play.CONFIRM);
        // With a single hint the page was already done (state -111), so one confirm closes the
        // box.
        assertFalse(tutorial.active);
        // reloaded from the pause popup, the level has nothing new to explain
        Play.press(Play.CONFIRM);
        Levels.choose(2);
        // shownHints keeps bit 4 for the rest of this game, so prepareHints finds nothing new and
        // the tutorial never opens.
        assertFalse(Play.level().tutorial.active);
        Levels.choose(0);
        Levels.leaveToMenu();
        Levels.chooseLevel(3);
        // Level 3 has boxes (types 2 and 3, text 70) and a back door; the back door's bit is set
        // already, so only 70 is collected and shown.
        assertEquals(GameScreen.strings[70], page(), "boxes, and not the back door again");
        Play.press(Play.CONFIRM);
        assertFalse(Play.level().tutorial.active);
        Levels.leaveToMenu();
    }

    @Test
    @Order(2)
    void aTargetGoesOnlyToTheLockOfItsColour() throws Throwable
    {
        if(Emulator.outside(this)) return;
        StuntBikeLevel level = Levels.startCareer(2);
        GameActor blue = Levels.find(25);
        GameActor blueLock = Levels.find(30);
        GameActor red = Levels.find(24);
        GameActor redLock = Levels.find(29);
        int score = level.score;
        Levels.toTip(blue);
        // Taking a target pays 30; delivering pays 250 more, giving the running totals 30, 280,
        // 310 and 560 below.
        Play.waitFor("blue taken", () -> level.score == score + 30);
        assertTrue(Levels.shows(1));
        // one target at a time
        Levels.toTip(red);
        // While blue is held, red at the tip stays uncollected for these frames.
        Levels.waitFrames(3);
        assertFalse(red.collected);
        Play.waitFor("blue on the magnet", () -> !blue.sprite.isVisible());
        // toTip moves the object, so the red lock's place is saved here and restored after the
        // check.
        int x = redLock.position.x;
        int y = redLock.position.y;
        Levels.toTip(redLock);
        Levels.waitFrames(3);
        assertEquals(score + 30, level.score, "the red lock does not take blue");
        redLock.position.set(x, y);
        Levels.toTip(blueLock);
        Play.waitFor("blue delivered", () -> level.score == score + 280);
        assertTrue(Levels.shows(2));
        // red, still at the tip, is taken once the magnet is free
        Play.waitFor("red taken", () -> level.score == score + 310);
        // One lock still waits, so the level is not complete yet.
        assertFalse(level.messageQueue.completeShown);
        Play.waitFor("red on the magnet", () -> !red.sprite.isVisible());
        Levels.toTip(redLock);
        Play.waitFor("red delivered", () -> level.score == score + 560);
        Play.waitFor("all delivered: level complete", () -> level.messageQueue.completeShown);
        Levels.waitForMessage(3);
        Levels.leaveToMenu();
    }

    @Test
    @Order(3)
    void pickUpsPayOnceAndTakeEffect() throws Throwable
    {
        if(Emulator.outside(this)) return;
        // points
        StuntBikeLevel level = Levels.startCareer(4);
        int score = level.score;
        Levels.toTip(Levels.find(11));
        Play.waitFor("points", () -> level.score == score + 100);
        // Six more frames on the tip must not pay the 100 points again.
        Levels.waitFrames(6);
        assertEquals(score + 100, level.score, "paid once");
        Levels.leaveToMenu();
        // health: a quarter of the maximum
        Levels.startCareer(5);
        // Health is set to 1000 first, so the gain of a quarter of maxHealth can be checked
        // exactly.
        Play.level().health = 1000;
        take(7);
        assertEquals(1000 + StuntBikeLevel.maxHealth / 4, Play.level().health);
        Levels.leaveToMenu();
        // time: ten seconds
        Levels.startCareer(7);
        int time = Play.level().timeLeft;
        take(9);
        int gained = Play.level().timeLeft - time;
        // A clock second may pass during the pick-up, so 9 counts as well as 10.
        assertTrue(gained == 10 || gained == 9, "gained " + gained);
        Levels.leaveToMenu();
    }

    @Test
    @Order(4)
    void powerUpsShowTheirCornerIconsWhileTheyLast() throws Throwable
    {
        if(Emulator.outside(this)) return;
        StuntBikeLevel level = Levels.startCareer(30);
        // Type 8 is the shield; it is the first power-up of this game, so show(8192) opens
        // strings[69] and halts take's wait.
        take(8);
        // the first power-up of the career explains itself
        Play.waitFor("power-up hint", () -> level.tutorial.active);
        assertEquals(GameScreen.strings[69], page());
        Play.press(Play.CONFIRM);
        assertTrue(Levels.is(level, "shieldActive"));
        Sprite shield = icon(level, "shieldIcon");
        assertTrue(shield.isVisible());
        // The first icon takes the top-left corner at (1, 1), bit 0 of usedCorners.
        assertEquals(1, shield.getX());
        assertEquals(1, shield.getY());
        int health = level.health;
        Play.keyDown(Play.RIGHT);
        Levels.waitFrames(6);
        Play.keyUp(Play.RIGHT);
        // Six frames of turning right leave health unchanged while the shield lasts.
        assertEquals(health, level.health, "the shield spares the health moving costs");
        take(6);
        Levels.closeHints();
        assertTrue(Levels.is(level, "timedBonusActive"));
        Sprite slow = icon(level, "timedBonusIcon");
        assertTrue(slow.isVisible());
        // The top-left corner is taken, so the second icon sits 1 pixel from the right edge.
        assertEquals(GameScreen.screenWidth - slow.getWidth() - 1, slow.getX(), "the next free corner");
        Play.waitFor("shield over", () -> !Levels.is(level, "shieldActive"));
        Play.waitFor("shield icon gone", () -> !shield.isVisible());
        assertEquals(0, Levels.getInt(level, "usedCorners") & 1, "its corner is free again");
        Levels.leaveToMenu();
        // turbo: the arm turns 4 degrees a frame instead of 3
        Levels.startCareer(13);
        take(5);
        Levels.closeHints();
        Play.keyDown(Play.RIGHT);
        // Two frames pass first so the turn is under way before the counters are read.
        Levels.waitFrames(2);
        int frames = Levels.frames();
        int arm = Levels.armAngle();
        Levels.waitFrames(8);
        // Adding 360 before the modulo keeps a turn across 0 positive: from 358 to 10 gives (10 -
        // 358 + 360) % 360 = 12.
        int turned = (Levels.armAngle() - arm + 360) % 360;
        int spent = Levels.frames() - frames;
        Play.keyUp(Play.RIGHT);
        // For 8 frames the turn must lie between 28 and 36 degrees; the 4-degree tolerance covers
        // one frame more or less.
        assertTrue(turned >= 4 * spent - 4 && turned <= 4 * spent + 4, turned + " degrees in " + spent + " frames");
        Levels.leaveToMenu();
        // EMP: the moving boxes stand still
        Levels.startCareer(14);
        take(21);
        Levels.closeHints();
        // Type 3 is a moving box, frozen by the EMP of type 21.
        GameActor box = Levels.find(3);
        int x = box.position.x;
        int y = box.position.y;
        Levels.waitFrames(10);
        assertEquals(x, box.position.x);
        assertEquals(y, box.position.y);
        Levels.leaveToMenu();
    }

    @Test
    @Order(5)
    void aBoxSparksCostsHealthAndStopsTheArm() throws Throwable
    {
        if(Emulator.outside(this)) return;
        StuntBikeLevel level = Levels.startCareer(3);
        int health = level.health;
        Levels.toTip(Levels.find(2));
        Levels.waitForMessage(7);
        Play.waitFor("spark hint", () -> level.tutorial.active);
        assertEquals(GameScreen.strings[68], page());
        int lost = health - level.health;
        // Each spark here costs 30, so any number of sparks gives a multiple of 30.
        assertTrue(lost > 0 && lost % 30 == 0, "lost " + lost);
        Play.press(Play.CONFIRM);
        assertTrue(GameState.sparkHintShown);
        int arm = Levels.armAngle();
        Play.keyDown(Play.RIGHT);
        Levels.waitFrames(5);
        Play.keyUp(Play.RIGHT);
        // After the spark hint, holding right for 5 frames leaves the arm's angle where it was.
        assertEquals(arm, Levels.armAngle(), "the box holds the arm back");
        Levels.leaveToMenu();
    }

    @Test
    @Order(6)
    void aMineCrashesTheArmUnlessShielded() throws Throwable
    {
        if(Emulator.outside(this)) return;
        // the power-up and spark hints were seen above; a won level would keep that in the record
        String[] career = GameScreen.loadRecord(7).split(" ");
        career[4] = career[5] = "1";
        GameScreen.saveRecord(String.join(" ", career), 7);
        StuntBikeLevel level = Levels.startCareer(6);
        MessageQueue queue = level.messageQueue;
        Levels.toTip(Levels.find(15));
        Levels.waitForMessage(6);
        Play.waitFor("health out", () -> queue.healthOutShown);
        assertEquals(0, level.health);
        // the restart that follows is LevelEndTest's
        Play.waitFor("the level restarts", () -> level.messageQueue != queue && GameScreen.state == 3);
        Levels.awaitPlay();
        Levels.leaveToMenu();
        // level 10 holds a shield and a mine
        StuntBikeLevel shielded = Levels.startCareer(10);
        // Taking the shield before the mine keeps health above zero after the explosion.
        take(8);
        Levels.closeHints();
        GameActor other = Levels.find(15);
        Levels.toTip(other);
        Levels.waitForMessage(6);
        Play.waitFor("explosion over", () -> !other.sprite.isVisible());
        assertTrue(shielded.health > 0);
        assertFalse(shielded.messageQueue.healthOutShown);
        Levels.leaveToMenu();
    }

    @Test
    @Order(7)
    void zonesSlowAndReverseTheArm() throws Throwable
    {
        if(Emulator.outside(this)) return;
        Levels.startCareer(8);
        Levels.toTip(Levels.find(16));
        Levels.waitFrames(2);
        Play.keyDown(Play.RIGHT);
        Levels.waitFrames(1);
        int frames = Levels.frames();
        int arm = Levels.armAngle();
        Levels.waitFrames(6);
        int turned = (Levels.armAngle() - arm + 360) % 360;
        int spent = Levels.frames() - frames;
        Play.keyUp(Play.RIGHT);
        // At most one degree a frame (plus one for timing) while turning inside the slowing zone
        // of type 16.
        assertTrue(turned > 0 && turned <= spent + 1, turned + " degrees in " + spent + " frames");
        Levels.leaveToMenu();
        Levels.startCareer(9);
        Levels.toTip(Levels.find(17));
        Levels.waitFrames(2);
        int start = Levels.armAngle();
        // In the zone of type 17, holding right must lower the angle by at least 6 degrees; the
        // +360 handles a pass through 0.
        Levels.hold(Play.RIGHT, "right turns the arm back", () -> (start - Levels.armAngle() + 360) % 360 >= 6);
        Levels.leaveToMenu();
    }

    @Test
    @Order(8)
    void regenerationGivesHealthBackFromThenOn() throws Throwable
    {
        if(Emulator.outside(this)) return;
        StuntBikeLevel level = Levels.startCareer(15);
        level.health = 1000;
        take(20);
        assertTrue(GameState.regenEnabled);
        int health = level.health;
        Levels.waitFrames(9);
        // Nine frames of regeneration must return at least 40 health.
        assertTrue(level.health >= health + 40);
        Levels.leaveToMenu();
    }

    /**
     * Puts the first object of the type on the tip and waits for its points and its effect to
     * end, or for the power-up hint that stops it.
     */
    private static void take(int type)
    {
        StuntBikeLevel level = Play.level();
        int score = level.score;
        GameActor actor = Levels.find(type);
        Levels.toTip(actor);
        Play.waitFor("type " + type + " taken", () -> level.score > score);
        // Every pick-up pays 25 points, whatever its effect.
        assertEquals(score + 25, level.score);
        // A power-up hint halts the level while the sprite may still be visible, so an open
        // tutorial also ends the wait.
        Play.waitFor("type " + type + " gone", () -> !actor.sprite.isVisible() || level.tutorial.active);
    }

    /**
     * The sprite of one of the level's corner icons (CornerBlinker).
     */
    private static Sprite icon(StuntBikeLevel level, String name)
    {
        // Reads the level's private icon field by name, then that object's private sprite.
        return (Sprite) Play.field(Play.field(level, name), "sprite");
    }

    /**
     * The text of the tutorial's box.
     */
    private static String page()
    {
        // show stores a one-element array, so entry 0 is the whole page.
        return ((String[]) Play.field(Play.level().tutorial.textBox, "texts"))[0];
    }
}
