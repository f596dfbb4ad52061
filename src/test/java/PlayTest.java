import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.game.Sprite;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Career level 1: the guided tutorial, the arm on keys and
 * buttons, health and clock, a target taken with the magnet and delivered to its lock.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlayTest
{
    @Test
    @Order(1)
    void tutorialStepsWaitForTheReleaseOfTheirKey() throws Throwable
    {
        if(Emulator.outside(this)) return;
        Play.toMainMenu();
        // without a saved career, New career is preselected and starts at once
        Play.press(Play.CONFIRM);
        Play.press(Play.CONFIRM);
        Play.press(Play.CONFIRM);
        Levels.awaitPlay();
        Tutorial tutorial = Play.level().tutorial;
        Play.press(Play.CONFIRM);
        Play.press(Play.CONFIRM);
        assertEquals(3, tutorial.getStep());
        assertTrue(tutorial.awaitingAction);
        // step 3 waits for left: another key turns the arm but does not count
        Play.press(Play.RIGHT);
        Levels.waitFrames(3);
        assertTrue(tutorial.awaitingAction);
        Play.press(Play.LEFT);
        awaitWellDone(tutorial, 4);
        // steps 4 to 6 wait for right, down and up: here through the on-screen buttons; the
        // first "well done" page turns at a tap on its text, as a whole key 17 (press and release)
        String[] buttons = {"rightButton", "downButton", "upButton"};
        for(int i = 0; i < buttons.length; i++)
        {
            if(i == 0)
            {
                Play.tap((Integer) Play.field(tutorial.textBox, "x") + 5, (Integer) Play.field(tutorial.textBox, "y") + 5);
            } else
            {
                Play.press(Play.CONFIRM);
            }
            assertTrue(tutorial.awaitingAction);
            tapButton(buttons[i]);
            awaitWellDone(tutorial, 5 + i);
        }
        // the clock stands still during level 1's tutorial
        assertEquals(90, Play.level().timeLeft);
        for(int i = 0; i < 2; i++)
        {
            Play.press(Play.CONFIRM);
            assertTrue(tutorial.active);
        }
        Play.press(Play.CONFIRM);
        assertFalse(tutorial.active);
        Play.waitFor("the clock", () -> Play.level().timeLeft < 90);
    }

    @Test
    @Order(2)
    void armTurnsAndBendsWhileItsKeyOrButtonIsHeld() throws Throwable
    {
        if(Emulator.outside(this)) return;
        StuntBikeLevel level = Play.level();
        int health = level.health;
        int arm = Levels.armAngle();
        Levels.hold(Play.RIGHT, "arm turns right", () -> turned(arm, Levels.armAngle()) >= 12);
        assertTrue(level.health < health, "moving costs health");
        int right = Levels.armAngle();
        int still = level.health;
        Levels.waitFrames(6);
        assertEquals(right, Levels.armAngle(), "stops at the release");
        assertEquals(still, level.health, "standing still costs nothing");
        Levels.hold(Play.LEFT, "arm turns left", () -> turned(Levels.armAngle(), right) >= 12);
        int bend = Levels.bendAngle();
        Levels.hold(Play.UP, "arm bends", () -> turned(bend, Levels.bendAngle()) >= 9);
        int bent = Levels.bendAngle();
        Levels.hold(Play.DOWN, "arm straightens", () -> turned(Levels.bendAngle(), bent) >= 9);
        // the on-screen left button, held
        int left = Levels.armAngle();
        int[] centre = buttonCentre("leftButton");
        Play.pointer("pointerPressed", centre[0], centre[1]);
        Play.waitFor("arm turns left on the button", () -> turned(Levels.armAngle(), left) >= 6);
        Play.pointer("pointerReleased", centre[0], centre[1]);
        int released = Levels.armAngle();
        Levels.waitFrames(3);
        assertEquals(released, Levels.armAngle());
    }

    /**
     * Degrees from one angle clockwise to another.
     */
    private static int turned(int from, int to)
    {
        return (to - from + 360) % 360;
    }

    @Test
    @Order(3)
    void magnetTakesTheTargetToItsLockAndTheLevelIsComplete() throws Throwable
    {
        if(Emulator.outside(this)) return;
        StuntBikeLevel level = Play.level();
        int score = level.score;
        // target right of the pivot, lock left of it, both 70 pixels away: bend the arm to
        // that length, then turn it clockwise round
        Levels.hold(Play.UP, "bend", () -> Levels.bendAngle() >= 75 && Levels.bendAngle() < 180);
        Levels.hold(Play.RIGHT, "target taken", () -> level.score == score + 30);
        assertTrue(Levels.shows(1));
        Levels.hold(Play.RIGHT, "target delivered", () -> level.score == score + 280);
        assertTrue(Levels.shows(2));
        Play.waitFor("level complete", () -> level.messageQueue.completeShown);
        assertTrue(Levels.shows(3));
        // the end message blocks the arm
        int arm = Levels.armAngle();
        Play.keyDown(Play.RIGHT);
        Levels.waitFrames(3);
        Play.keyUp(Play.RIGHT);
        assertEquals(arm, Levels.armAngle());
    }

    private static void awaitWellDone(Tutorial tutorial, int step)
    {
        Play.waitFor("well done before step " + step, () -> tutorial.getStep() == step && tutorial.state == -111);
        assertFalse(tutorial.awaitingAction);
    }

    private static int[] buttonCentre(String name)
    {
        Sprite button = (Sprite) Play.field(StuntBikeLevel.class, name);
        return new int[] {button.getX() + button.getWidth() / 2, button.getY() + button.getHeight() / 2};
    }

    private static void tapButton(String name)
    {
        int[] centre = buttonCentre(name);
        Play.tap(centre[0], centre[1]);
    }
}
