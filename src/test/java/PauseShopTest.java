/*
 * Drives career level 2 through the emulator's keys and taps to check the pause popup, its music
 * and reload rows, and the shop's browsing and purchases. The tests share one running level and
 * must run in their @Order: the first writes a career record worth 20000 points and starts level
 * 2, and each later test begins where the one before left the level, in play or with the shop
 * open. Play.field reads private fields of the level and the shop by name. The colour helpers
 * paint a sprite into an offscreen image so its middle pixel can be compared with a resource
 * image.
 */
import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Career level 2 of a saved career with 20000 points: the pause popup and its
 * items, the shop, its browsing and its purchases.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PauseShopTest
{
    @Test
    @Order(1)
    void pausePopupHoldsTheLevelUntilContinue() throws Throwable
    {
        if(Emulator.outside(this)) return;
        Play.toMainMenu();
        // Slot 7 holds eight space-separated numbers; the third sets the score, so the level
        // starts at 20000, the figure every later score check counts down from.
        GameScreen.saveRecord("0 0 20000 0 0 0 0 0", 7);
        StuntBikeLevel level = Levels.startCareer(2);
        Play.press(Play.CONFIRM);
        assertTrue(GameScreen.inPopup);
        assertEquals(6, Play.menu().getItemCount());
        assertTrue(Play.menu().enabled[1], "the shop");
        // (the popup draws one more frame of the level behind it)
        Play.sleep(200);
        // After the popup's last frame, the frame counter must stand still for 300 ms while the
        // popup is open.
        int frames = Levels.frames();
        Play.sleep(300);
        assertEquals(frames, Levels.frames());
        Levels.choose(0);
        assertFalse(GameScreen.inPopup);
        Play.waitFor("play goes on", () -> Levels.frames() > frames);
    }

    @Test
    @Order(2)
    void popupCyclesTheMusicTracksThenOff() throws Throwable
    {
        if(Emulator.outside(this)) return;
        Play.press(Play.CONFIRM);
        String off = GameScreen.strings[3] + " " + GameScreen.strings[65];
        assertEquals(off, item(3), "music was turned off at the start");
        // Each choose(3) moves the music row one step, three track labels and then off again, so
        // the loop ends in the state it began with.
        String[] cycle = {GameScreen.strings[112], GameScreen.strings[113], GameScreen.strings[114], off};
        for(String label : cycle)
        {
            Levels.choose(3);
            assertEquals(label, item(3));
        }
        Levels.choose(0);
        assertFalse(GameScreen.inPopup);
    }

    @Test
    @Order(3)
    void reloadStartsTheLevelAgainAndCountsTheTimeSpent() throws Throwable
    {
        if(Emulator.outside(this)) return;
        StuntBikeLevel level = Play.level();
        int arm = Levels.armAngle();
        // The arm is turned first so that the reload can be seen to restore the starting angle.
        Levels.hold(Play.RIGHT, "turning", () -> Levels.armAngle() != arm);
        // A type 25 object on the tip is taken as a target and adds 30 points.
        Levels.toTip(Levels.find(25));
        Play.waitFor("target taken", () -> level.score == 20030);
        Play.waitFor("a second", () -> level.timeLeft < 90);
        Play.press(Play.CONFIRM);
        // Read while paused, after the clock has ticked at least once: timeLeft 88 gives spent 2,
        // and the reload must add those 2 seconds both to totalTime and to the second number of
        // slot 7.
        int spent = 90 - level.timeLeft;
        int played = GameState.totalTime;
        // Row 2 reloads the level: clock back to 90, score back to 20000, arm back to its start,
        // while the popup stays open.
        Levels.choose(2);
        assertEquals(90, level.timeLeft);
        assertEquals(20000, level.score);
        assertEquals(arm, Levels.armAngle(), "the arm as the level starts");
        assertEquals(played + spent, GameState.totalTime);
        assertEquals(String.valueOf(played + spent), GameScreen.loadRecord(7).split(" ")[1]);
        Levels.choose(0);
        Levels.awaitPlay();
    }

    @Test
    @Order(4)
    void shopOpensFromThePopupAndWithTheRightSoftKey() throws Throwable
    {
        if(Emulator.outside(this)) return;
        StuntBikeLevel level = Play.level();
        Play.press(Play.CONFIRM);
        Levels.choose(1);
        assertTrue(level.shopOpen);
        assertEquals(2, level.screenState);
        assertFalse(GameScreen.inPopup);
        // Back from a shop opened through the popup returns to the popup, not to play.
        Play.press(Play.BACK);
        assertEquals(1, level.screenState);
        assertTrue(GameScreen.inPopup, "back to the popup it came from");
        Levels.choose(0);
        // In play the right soft key opens the shop directly, and back from there returns to play.
        Play.press(Play.BACK);
        assertEquals(2, level.screenState);
        Play.press(Play.BACK);
        assertEquals(1, level.screenState);
        assertFalse(GameScreen.inPopup, "back to play");
    }

    @Test
    @Order(5)
    void shopBrowsesEightRowsWithKeysButtonsAndScrollBar() throws Throwable
    {
        if(Emulator.outside(this)) return;
        ShopMenu shop = Play.level().menu;
        Play.press(Play.BACK);
        assertEquals(0, shop.selected);
        // Nine presses over eight rows show that the selection stops at the last row, 7, rather
        // than wrapping.
        for(int i = 0; i < 9; i++)
        {
            Play.press(Play.DOWN);
        }
        assertEquals(7, shop.selected, "8 rows in career");
        Play.press(Play.UP);
        assertEquals(6, shop.selected);
        // the buttons and the track lie where the shop was last painted
        Play.sleep(200);
        Sprite up = (Sprite) Play.field(shop, "upButton");
        Sprite down = (Sprite) Play.field(shop, "downButton");
        int x = up.getX() + up.getWidth() / 2;
        Play.tap(x, up.getY() + up.getHeight() / 2);
        assertEquals(5, shop.selected);
        Play.tap(x, down.getY() + down.getHeight() / 2);
        assertEquals(6, shop.selected);
        // a drag up the track by two rows' share of it
        int top = up.getY() + up.getHeight() + 1;
        int bottom = down.getY() - 1;
        // Example: with top 40 and bottom 160 the press is at 159 and the release at 159 - 40 - 1
        // = 118, which moves the selection from 6 to 4.
        int y = bottom - 1;
        Play.pointer("pointerPressed", x, y);
        Play.pointer("pointerReleased", x, y - 2 * (bottom - top) / 6 - 1);
        assertEquals(4, shop.selected);
    }

    @Test
    @Order(6)
    void upgradesCost500TimesTheNextLevelUpTo5AndChangeTheArm() throws Throwable
    {
        if(Emulator.outside(this)) return;
        StuntBikeLevel level = Play.level();
        ShopMenu shop = level.menu;
        select(shop, 0);
        int score = 20000;
        for(int next = 1; next <= 5; next++)
        {
            // Upgrade levels 1 to 5 cost 500, 1000, 1500, 2000 and 2500, 7500 in all, leaving
            // 12500; each level adds 500 to maxHealth.
            assertEquals(String.valueOf(500 * next), price(shop, 0));
            Play.press(Play.CONFIRM);
            assertEquals(1, shop.mode, "the buying dialog");
            assertTrue(String.join(" ", (String[]) Play.field(shop, "helpLines")).contains(String.valueOf(500 * next)));
            Play.press(Play.CONFIRM);
            score -= 500 * next;
            assertEquals(next, GameState.armUpgrade);
            assertEquals(score, level.score);
            assertEquals(3000 + 500 * next, StuntBikeLevel.maxHealth);
        }
        // At level 5 the price cell shows a text instead of a number, and confirming opens the
        // maximum-level dialog without charging.
        assertEquals(GameScreen.strings[66], price(shop, 0));
        Play.press(Play.CONFIRM);
        assertEquals(3, shop.mode, "the maximum level dialog");
        Play.press(Play.CONFIRM);
        assertEquals(5, GameState.armUpgrade);
        assertEquals(score, level.score);
        // The next row's three levels cost 500, 1000 and 1500, leaving 9500, and raise
        // sparkHealthDelta to -25, -20, -15.
        Play.press(Play.DOWN);
        String[] tips = {"g_magnes2_27x27", "g_magnes2_27x27", "g_magnes3_27x27"};
        for(int next = 1; next <= 3; next++)
        {
            Play.press(Play.CONFIRM);
            Play.press(Play.CONFIRM);
            score -= 500 * next;
            assertEquals(next, GameState.armStyle);
            assertEquals(score, level.score);
            assertEquals(-30 + 5 * next, StuntBikeLevel.sparkHealthDelta);
            assertEquals(colour(tips[next - 1]), colour(StuntBikeLevel.tipSprite), "magnet at wheel level " + next);
        }
        assertEquals(53, StuntBikeLevel.pivotSprite.getWidth(), "the big nut from wheel level 3");
    }

    @Test
    @Order(7)
    void powerUpsCost1000TheLastRow5000AndTooLittleScoreBuysNothing() throws Throwable
    {
        if(Emulator.outside(this)) return;
        StuntBikeLevel level = Play.level();
        ShopMenu shop = level.menu;
        // Starts at 9500: row 7 costs 5000, rows 6, 2, 3 and 4 cost 1000 each, leaving 500, too
        // little for row 5.
        int score = level.score;
        select(shop, 7);
        assertEquals("5000", price(shop, 7));
        buy();
        score -= 5000;
        assertEquals(score, level.score);
        assertTrue(level.messageQueue.completeShown, "the last row completes the level");
        select(shop, 6);
        int time = level.timeLeft;
        buy();
        assertEquals(time + 10, level.timeLeft);
        // With five arm upgrades maxHealth is 5500, so the heal brings 1000 to 2375.
        level.health = 1000;
        select(shop, 2);
        buy();
        assertEquals(1000 + StuntBikeLevel.maxHealth / 4, level.health);
        select(shop, 3);
        buy();
        assertTrue(Levels.is(level, "shieldActive"));
        select(shop, 4);
        buy();
        assertTrue(Levels.is(level, "turboActive"));
        score -= 4000;
        assertEquals(score, level.score);
        assertEquals("1000", price(shop, 5));
        Play.press(Play.CONFIRM);
        assertEquals(2, shop.mode, "too little score");
        Play.press(Play.CONFIRM);
        assertFalse(Levels.is(level, "timedBonusActive"));
        assertEquals(score, level.score);
        // back closes the dialog, then the shop
        Play.press(Play.BACK);
        assertFalse(shop.helpShown);
        Play.press(Play.BACK);
        // Once the shop closes, the completion bought through row 7 goes on; any hint pages are
        // confirmed before waiting for the results screen.
        Levels.closeHints();
        Play.waitFor("results", () -> level.screenState == 3);
    }

    private static void select(ShopMenu shop, int row)
    {
        // At most eight presses, each toward the wanted row; the assertion catches a row that
        // cannot be reached.
        for(int i = 0; i < 8 && shop.selected != row; i++)
        {
            Play.press(shop.selected < row ? Play.DOWN : Play.UP);
        }
        assertEquals(row, shop.selected);
    }

    /**
     * Confirms the selected row and its dialog.
     */
    private static void buy()
    {
        Play.press(Play.CONFIRM);
        Play.press(Play.CONFIRM);
    }

    private static String item(int index)
    {
        return ((String[]) Play.field(Play.menu(), "items"))[index];
    }

    /**
     * The price cell, the last of the row.
     */
    private static String price(ShopMenu shop, int row)
    {
        // The shop's rows are MenuRow objects whose cells are MenuItem objects; the price is the
        // first line of the last cell.
        MenuItem[] cells = (MenuItem[]) Play.field(((MenuRow[]) Play.field(shop, "items"))[row], "items");
        return cells[cells.length - 1].lines[0];
    }

    /**
     * The middle pixel of a sprite as drawn.
     */
    private static int colour(Sprite sprite)
    {
        Image image = Image.createImage(sprite.getWidth(), sprite.getHeight());
        Graphics graphics = image.getGraphics();
        // The translation brings the sprite from its screen position to the image's top-left
        // corner, so the middle pixel is read inside the image.
        graphics.translate(-sprite.getX(), -sprite.getY());
        sprite.paint(graphics);
        return pixel(image, sprite.getWidth() / 2, sprite.getHeight() / 2);
    }

    private static int colour(String imageName) throws Exception
    {
        // Point 13, 13 is sampled from the resource image to compare with the tip sprite's middle
        // pixel, taken at width / 2 and height / 2.
        return pixel(Image.createImage("/" + imageName + ".png"), 13, 13);
    }

    private static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        // Reads the one pixel at x, y into rgb as a packed ARGB int.
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }
}
