/*
 * Drives every screen of a J2ME game as a numbered state machine. `state` holds the visible screen
 * (0 music prompt, 1 title, 2 menus, 3 play, 4 loading, 5 first-launch language choice, 6 exit
 * prompt, 7 logo, 8 name entry), and `subState` holds the menu page shown in the single shared
 * `TextMenu`. Callers move between screens with `requestState`, which only records a target; the
 * next `update()` switches to the loading state and starts a worker thread whose `run()` frees the
 * old screen's resources, loads the new one and sets `state` last. `update`, `paint` and the key
 * and pointer handlers each branch on `state`, and touches are turned into the same key codes
 * `keyPressed` handles. Settings, three ten-entry high-score tables, unlocked levels and campaign
 * progress persist as numbered slots of one record store, and a static MIDI `Player` with a
 * listener rotates music tracks.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * `Runnable` because `run()` is the body of the loader thread started in `update()`, and
 * `PlayerListener` so the music player reports its events to the instance kept in `instance`. The
 * paint, input, worker and listener threads all touch the static fields below, and only
 * `loadProgress` is volatile.
 */
public final class GameScreen
  implements Runnable, PlayerListener
{

    public static boolean debugMode = false;
    public static boolean softkeyHidden;
    public static boolean rightSoftkeyEnabled;
    /**
     * The last constructed screen; the static `playMusic` registers it as the player listener
     * because it has no `this` of its own.
     */
    private static GameScreen instance;
    /**
     * Screen being left when a transition starts, copied from `state` by `update()`. `run()` frees
     * that screen's resources, and entering play starts music only when this is 2, the menu.
     */
    private static int savedState = -1;
    /**
     * -1 until the first transition. `update()` sets it to 4 when a transition starts, and `run()`
     * sets it to the target only as its last step, so `paint` and input do not reach a screen
     * whose resources are still loading.
     */
    public static int state = -1;
    /**
     * Destination of the running transition. `paint` shows the dots and progress bar in state 4
     * only when it is 2 or 3, and `run()` drops `game` after play only when it is 2.
     */
    private int targetState = -1;
    /**
     * Menu page code that `showMenuScreen` sets to its argument (20-36 or 40); -1 until the first
     * page is shown. `keyPressed`, `paint` and the music listener read it to know which page is
     * open.
     */
    private int subState = -1;
    /**
     * Percentage 0-100 drawn by the loading bar. It is volatile because the worker thread writes
     * it while the paint thread reads it.
     */
    public static volatile int loadProgress = 0;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    /**
     * Top of the loading bar; the splash text also starts at two thirds of this value.
     */
    public static int progressY;
    public static Font font;
    private static boolean musicOn = true;
    /**
     * Passed straight to `VolumeControl.setLevel`, whose range is 0 to 100.
     */
    public static int volume = 100;
    /**
     * The one menu reused for every menu page, the first-launch language list and the in-game
     * pause popup. `showMenuScreen` replaces its items, title and spacing, so only one of these
     * can be open at a time.
     */
    private TextMenu menu;
    /**
     * Name-entry panel, created when state 8 is entered and dropped when it is left.
     */
    private SpriteButtons panel;
    /**
     * Localized text indexed by number and replaced as a whole by `loadLanguage`; screens read
     * fixed indices from it.
     */
    public static String strings[];
    /**
     * While set, `update` does nothing, `paint` draws only the splash text and `keyPressed`
     * dismisses the splash on code 19; any other code still goes through normal handling.
     */
    public static boolean splashShowing = false;
    public static Sprite glyphSprite;
    private Sprite titleSprite;
    private Sprite logoSprite;
    /**
     * Time state 7 was entered; the stripe fill starts `idleDelay` ms later.
     */
    private long idleStart;
    public static Sprite arrowSprite;
    public static boolean showHelp;
    private static int idleDelay = 3000;
    private static int rowSpacing = 25;
    private static int topMargin = 25;
    /**
     * Stripe height as a percentage of the stripe spacing in state 7. `update` derives it from
     * elapsed time, and it can pass 100 on the frame that ends the fill (1010 ms gives 101), which
     * only makes the bands taller.
     */
    private int fillPercent;
    private long startTime;
    /**
     * False while state 7 waits out `idleDelay`, true while the stripes grow over one second.
     */
    private boolean timing;
    /**
     * Number of dots after the loading text, cycling 0, 1, 2, 3, 0 every 300 ms.
     */
    private int dotCount;
    private long dotTime;
    private long blinkTime;
    /**
     * The title hint blinks by swapping its colour once per this many milliseconds.
     */
    private int blinkInterval = 500;
    private boolean blinkOn;
    /**
     * Lines for whichever screen shows prose: the prompts of states 0 and 6, the title hint, the
     * menu confirmation question and the name-entry heading. Each entry into such a screen
     * replaces it.
     */
    private String lines[];
    /**
     * Arrow positions in the bottom bar, set by `run()` when entering states 0, 2, 5 and 6 and
     * reused by `paint`.
     */
    private int arrowY;
    private int leftX;
    private int rightX;
    /**
     * True while the in-game pause popup is shown. Gameplay updates stop and the shared menu takes
     * the keys.
     */
    public static boolean inPopup;
    private GameState game;
    public static boolean sfxOn;
    /**
     * Asks `paint` to step and draw the level once under the popup so the frame behind it is
     * current; it is cleared after that one draw.
     */
    private boolean needsRedraw;
    /**
     * True while a yes/no question is open on page 24 (reset scores) or 31 (start over). Confirm
     * answers yes, back answers no, and menu navigation is frozen until one of them is pressed.
     */
    private boolean confirming;
    /**
     * Decides where the shop returns when closed: true if it was opened straight from play
     * (closing resumes play), false if opened from the popup (closing reopens the popup).
     */
    private boolean resumePending;
    public static boolean dirty;
    private String languageNames[];
    /**
     * Each table holds ten name/value pairs, with names at even and values at odd indices. Mode 1
     * keeps times in ascending order, mode 2 keeps scores in descending order and mode 3 keeps
     * times in descending order, best first.
     */
    private static String scoresMode1[] = new String[20];
    private static String scoresMode2[] = new String[20];
    private static String scoresMode3[] = new String[20];
    /**
     * Splash text, split on first show and cleared on dismissal, so the next show uses the current
     * language.
     */
    private static String splashLines[];
    /**
     * Names of the three in-game tracks, taken from strings 112-114 by `loadLanguage`.
     */
    private static String musicLabels[] = new String[3];
    /**
     * Track chosen for play: 0-2 index `musicFiles`, and 3 marks music as off. `toggleMusic` and
     * the music prompt set it.
     */
    private static int musicTrack = 0;
    /**
     * `languageList` gives the menu order, `languageIds` maps a display name to its numeric id,
     * and `languageCodes` maps the id to the file suffix.
     */
    private Hashtable languageIds;
    private Hashtable languageCodes;
    private Vector languageList;
    /**
     * Set during `toggleMusic`; it blocks re-entry and keeps `checkMusicEnd` from starting another
     * track at the same moment.
     */
    private static boolean busy = false;
    /**
     * Set by the listener when a track has played to its end; `checkMusicEnd` consumes it from the
     * game loop.
     */
    private static boolean musicEnded;
    public static int lastMenuIndex;
    public static boolean splashActive = false;
    /**
     * Set by `requestState` and consumed by the next `update()`. Several requests before that
     * leave only the last target.
     */
    private static boolean transitionPending = false;
    private static int transitionTarget = 0;
    private Thread worker = null;
    public static Player musicPlayer;
    /**
     * Last index passed to `playMusic`; `playMusic(-1)` replays it, as the splash dismissal does.
     */
    private static int currentTrack = 0;
    /**
     * Set while a player is being stopped, so an end-of-media event from that stop is not taken as
     * a finished track. `playMusic` and the listener clear it again.
     */
    private static boolean musicSwitching = false;
    /**
     * Entries 0-2 are the in-game tracks that are picked at random or cycled, and entry 3 is the
     * menu tune.
     */
    private static String musicFiles[] = {
        "happy.mid", "acid.mid", "secret.mid", "menu.mid"
    };
    /**
     * Start time of the current track; a track that ends within 2 s of it turns music off.
     */
    private long musicStartTime = 0L;
    /**
     * Extra pixels added to the touch areas of the corner arrows.
     */
    private static int touchSlop = 10;
    /**
     * Numeric id of the loaded language; `glyphIndex` maps extra characters only for id 2.
     */
    private static int languageId = 0;
    /**
     * Filled in the static block: `imageFiles[i]` names a resource and `imageSizes[i]` starts with
     * its frame width and height, which `createSprite` uses.
     */
    private static String imageFiles[];
    private static int imageSizes[][];
    /**
     * Values are indices into `imageFiles`, with -1 for none.
     */
    static int objectImageIds[];

    /**
     * Runs once at startup, and the screen metrics must already be set because the menu size is
     * taken from them. The saved language decides the path: with none saved this is a first launch
     * that goes to language choice, otherwise settings and tables are read back and the music
     * prompt follows.
     */
    public GameScreen()
    {
        showHelp = false;
        menu = new TextMenu(screenWidth, (screenHeight << 1) / 3, 1);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        instance = this;
        // Slot 0 holds the language id and is the first slot written on first launch, so its
        // absence means nothing has been saved yet.
        if(loadRecord(0) == null)
        {
            initLanguages();
            requestState(5);
            return;
        }
        initLanguages();
        // Slot 0 is read again here, and `Integer.valueOf` parses the stored decimal id.
        loadLanguage(Integer.valueOf(loadRecord(0)));
        loadRecord(2).equals("1");
        // Slot 1 holds "1" when sound effects are on.
        sfxOn = loadRecord(1).equals("1");
        // Slots 3, 4 and 5 hold the score tables of modes 0, 1 and 2 in their space-separated
        // form.
        for(int i = 0; i < 3; i++)
        {
            setScores(loadRecord(i + 3), i);
        }

        // Slot 6 holds the unlocked level count as decimal text.
        GameState.unlockedLevels = Integer.valueOf(loadRecord(6)).intValue();
        // Only queues the screen; the switch happens on the first `update()`.
        requestState(0);
    }

    /**
     * Polled from the game loop. When the listener has flagged a finished track, it starts a new
     * one: a random in-game track from `randomRange(0, 2)` in play or loading, the menu tune
     * elsewhere. It also refreshes the popup's music label on item 3.
     */
    public final void checkMusicEnd()
    {
        try
        {
            // `toggleMusic` is changing tracks, so the flag is left for a later call.
            if(busy)
            {
                return;
            }
            if(musicEnded)
            {
                if(state == 3 || state == 4)
                {
                    playMusic(musicTrack = StuntBikeLevel.randomRange(0, 2));
                    menu.setItemText(musicOn ? musicLabels[musicTrack] : (new StringBuffer()).append(strings[3]).append(" ").append(strings[65]).toString(), 3);
                } else
                if(state != 4)
                {
                    playMusic(3);
                }
                // Cleared after the restart so each end starts only one new track.
                musicEnded = false;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the two language tables in display order. A menu index picks a name from
     * `languageList`, `languageIds` turns it into an id and `languageCodes` turns that into the
     * strings file suffix; for example menu row 0 gives id 7 and code "en".
     */
    private void initLanguages()
    {
        languageList = new Vector();
        languageIds = new Hashtable();
        languageCodes = new Hashtable();
        languageList.addElement("English");
        languageIds.put("English", new Integer(7));
        languageCodes.put(new Integer(7), "en");
        languageList.addElement("\u010Cesky");
        languageIds.put("\u010Cesky", new Integer(2));
        languageCodes.put(new Integer(2), "cz");
    }

    /**
     * Fills the table for mode 0, 1 or any other value (the third table) from 20 space-separated
     * tokens. Each token is cut at the next space and the last takes the remainder. With fewer
     * spaces, substring throws StringIndexOutOfBoundsException. These modes are 0-based, while
     * GameState.gameMode is 1-based.
     */
    private static void setScores(String record, int mode)
    {
        switch(mode)
        {
        case 0:
            for(int i = 0; i < scoresMode1.length - 1; i++)
            {
                scoresMode1[i] = record.substring(0, record.indexOf(" "));
                record = record.substring(record.indexOf(" ") + 1);
            }

            scoresMode1[scoresMode1.length - 1] = record;
            return;

        case 1:
            for(int i = 0; i < scoresMode2.length - 1; i++)
            {
                scoresMode2[i] = record.substring(0, record.indexOf(" "));
                record = record.substring(record.indexOf(" ") + 1);
            }

            scoresMode2[scoresMode2.length - 1] = record;
            return;
        }
        for(int i = 0; i < scoresMode3.length - 1; i++)
        {
            scoresMode3[i] = record.substring(0, record.indexOf(" "));
            record = record.substring(record.indexOf(" ") + 1);
        }

        scoresMode3[scoresMode3.length - 1] = record;
    }

    /**
     * Inverse of `setScores`: joins the chosen table with single spaces into the 20-token form
     * stored in slots 3-5 and read by `formatScoreLines`.
     */
    private static String getScores(int mode)
    {
        String scores[];
        switch(mode)
        {
        case 0:
            scores = scoresMode1;
            break;

        case 1:
            scores = scoresMode2;
            break;

        default:
            scores = scoresMode3;
            break;
        }
        String result = "";
        for(int i = 0; i < scores.length - 1; i++)
        {
            result = (new StringBuffer()).append(result).append(scores[i]).append(" ").toString();
        }

        result = (new StringBuffer()).append(result).append(scores[scores.length - 1]).toString();
        return result;
    }

    /**
     * Turns a stored table into display rows of name, dot leader and value, one row per pair. With
     * `format` 2 the value is shown as is; any other value passes it through `formatTime`.
     */
    private String formatScoreLines(String text, int format)
    {
        String formatted = "";
        // Room for one row: the menu width minus the cursor sprite and the padding on both sides.
        int slotWidth = menu.getWidth() - menu.cursorSprite.getWidth() - 2 * menu.padding;
        // Each pass takes one name and one value; after the last value no space remains and the
        // loop ends.
        while(text.indexOf(" ") != -1)
        {
            String dots = "";
            String name = text.substring(0, text.indexOf(" "));
            text = text.substring(text.indexOf(" ") + 1);
            String score;
            int nextSpace;
            // Every value except the last ends at a space; the last value is whatever text
            // remains.
            if((nextSpace = text.indexOf(" ")) > 0)
            {
                score = text.substring(0, text.indexOf(" "));
                text = text.substring(text.indexOf(" ") + 1);
                if(format != 2)
                {
                    score = StuntBikeLevel.formatTime(Integer.parseInt(score), false);
                }
            } else
            {
                score = text;
                if(format != 2)
                {
                    score = StuntBikeLevel.formatTime(Integer.parseInt(score), false);
                }
            }
            // Pixels left for the leader; the value's width is measured together with its newline.
            int dotsWidth = slotWidth - (menu.font.stringWidth(name) + menu.font.stringWidth((new StringBuffer()).append(score).append("\n").toString()));
            // Adds dots until the leader reaches the room left, then drops one so the row stays
            // inside it. This assumes name and value leave room for at least one dot.
            while(menu.font.stringWidth(dots) < dotsWidth)
            {
                dots = (new StringBuffer()).append(dots).append(".").toString();
            }
            dots = dots.substring(1);
            formatted = (new StringBuffer()).append(formatted).append(name).append(dots).append(score).append("\n").toString();
        }

        return formatted;
    }

    /**
     * Restores the default tables and progress, writing slots 3-7. The mode 0 table rises because
     * lower times rank higher there, while the other two fall. Slot 7 gets eight zeros in the
     * order of the progress line written after play: bonus total, total time, score, three flags,
     * arm upgrade and arm style.
     */
    private void loadDefaultScores()
    {
        setScores("DEX 1800 DEX 1920 DEX 2040 DEX 2160 DEX 2280 DEX 2400 DEX 2700 DEX 3000 DEX 3300 DEX 3600", 0);
        setScores("DEX 10000 DEX 9000 DEX 8000 DEX 7000 DEX 6000 DEX 5000 DEX 4000 DEX 3000 DEX 2000 DEX 1000", 1);
        setScores("DEX 300 DEX 285 DEX 270 DEX 255 DEX 240 DEX 225 DEX 210 DEX 180 DEX 150 DEX 120", 2);
        saveRecord(getScores(0), 3);
        saveRecord(getScores(1), 4);
        saveRecord(getScores(2), 5);
        saveRecord("1", 6);
        GameState.unlockedLevels = 1;
        saveRecord("0 0 0 0 0 0 0 0", 7);
    }

    /**
     * Shows the splash text over the current screen and silences music. Code 19 in `keyPressed`
     * removes it, resumes the level and restarts the last track.
     */
    public final void startSplash()
    {
        splashShowing = true;
        if(splashLines == null)
        {
            splashLines = TextMenu.splitLines(strings[79], screenWidth - 10, 1, menu.font, menu.fontSprite);
        }
        stopMusic(true);
        splashActive = true;
    }

    /**
     * Handles the music item on the options page (state 2) and in the pause popup (state 3), and
     * updates that item's label.
     */
    private void toggleMusic()
    {
        if(busy)
        {
            return;
        }
        busy = true;
        switch(state)
        {
        case 2:
            // On the options page music is simply on or off. Switching on plays the menu tune but
            // resets the play track to 0; switching off stores 3 as the off marker.
            musicOn = !musicOn;
            int idx = menu.selectedIndex;
            if(musicOn)
            {
                playMusic(3);
                musicTrack = 0;
            } else
            {
                musicTrack = 3;
            }
            menu.setItemText((new StringBuffer()).append(strings[3]).append(" ").append(musicOn ? strings[64] : strings[65]).toString(), idx);
            break;

        case 3:
            // In the popup each press steps through tracks 0, 1, 2, then off. From 2 the track
            // becomes 3 and music stops; from 3 it wraps to 0 with music back on.
            if(++musicTrack > 3)
            {
                musicTrack = 0;
                musicOn = true;
            } else
            if(musicTrack > 2)
            {
                musicOn = false;
            } else
            {
                musicOn = true;
            }
            int trackItem = menu.selectedIndex;
            if(musicOn)
            {
                playMusic(musicTrack);
            }
            menu.setItemText(musicOn ? musicLabels[musicTrack] : (new StringBuffer()).append(strings[3]).append(" ").append(strings[65]).toString(), trackItem);
            // fall through

        default:
            break;
        }
        // This single stop covers the off case of both pages.
        if(!musicOn)
        {
            stopMusic(true);
        }
        busy = false;
    }

    /**
     * Flips sound effects, saves the choice to slot 1 at once and relabels the selected item.
     */
    private void toggleSound()
    {
        sfxOn = !sfxOn;
        saveRecord(sfxOn ? "1" : "0", 1);
        menu.setItemText((new StringBuffer()).append(strings[14]).append(" ").append(sfxOn ? strings[64] : strings[65]).toString(), menu.selectedIndex);
    }

    /**
     * Per-frame tick: advances the timers of the visible screen, steps the level in play, files a
     * finished name entry into its table, and finally starts any transition requested since the
     * previous tick.
     */
    public final void update()
    {
        try
        {
            if(splashShowing)
            {
                return;
            }
            switch(state)
            {
            case 1:
                // Toggles the hint colour once per interval.
                if(System.currentTimeMillis() - blinkTime > blinkInterval)
                {
                    blinkTime = System.currentTimeMillis();
                    blinkOn = !blinkOn;
                }
                break;

            case 3:
                // Gameplay stands still while the popup or the help overlay is shown.
                if(!inPopup && !showHelp)
                {
                    game.level.update();
                }
                break;

            case 4:
                if(System.currentTimeMillis() - dotTime > 300L)
                {
                    dotCount++;
                    if(dotCount > 3)
                    {
                        dotCount = 0;
                    }
                    dotTime = System.currentTimeMillis();
                }
                break;

            case 7:
                if(timing)
                {
                    // Elapsed time over one second as a percentage: at 500 ms the bands are half
                    // their spacing tall, and after 1000 ms the title screen is requested.
                    fillPercent = (int)((System.currentTimeMillis() - startTime) * 100L) / 1000;
                    if(System.currentTimeMillis() - startTime > 1000L)
                    {
                        requestState(1);
                    }
                    break;
                }
                // Before the fill starts, the logo stands alone for `idleDelay` ms.
                if(System.currentTimeMillis() - idleStart > idleDelay)
                {
                    startTime = System.currentTimeMillis();
                    timing = true;
                }
                break;

            case 8:
                // Once the name is entered, inserts it into the table of the mode just played. The
                // loops end only by `break`, which relies on state 8 being entered only when the
                // result beats the table's last entry, as the level-complete checks in
                // `keyPressed` ensure.
                if(panel.finished)
                {
                    switch(GameState.gameMode)
                    {
                    case 1:
                        int slot1 = 0;
                        while(0 < scoresMode1.length / 2)
                        {
                            // Skips pairs whose time is not longer, so the new time goes after
                            // equal times. With the default table, 1900 passes 1800 and stops at
                            // 1920, landing in pair 1.
                            if(Integer.parseInt(scoresMode1[slot1 * 2 + 1]) <= GameState.totalTime)
                            {
                                slot1++;
                            } else
                            {
                                // Shifts the pairs from the last one down to `slot+1` one place
                                // back, dropping the old last pair, then writes the new pair into
                                // the gap.
                                for(int j = scoresMode1.length / 2 - 1; j > slot1; j--)
                                {
                                    scoresMode1[j * 2] = scoresMode1[2 * (j - 1)];
                                    scoresMode1[j * 2 + 1] = scoresMode1[2 * (j - 1) + 1];
                                }

                                scoresMode1[slot1 * 2] = panel.getName();
                                scoresMode1[slot1 * 2 + 1] = String.valueOf(GameState.totalTime);
                                break;
                            }
                        }
                        requestState(2);
                        break;

                    case 2:
                        int slot2 = 0;
                        while(0 < scoresMode2.length / 2)
                        {
                            // A higher score ranks first, and equal scores stay ahead of the new
                            // one.
                            if(Integer.parseInt(scoresMode2[slot2 * 2 + 1]) >= GameState.score)
                            {
                                slot2++;
                            } else
                            {
                                for(int j = scoresMode2.length / 2 - 1; j > slot2; j--)
                                {
                                    scoresMode2[j * 2] = scoresMode2[2 * (j - 1)];
                                    scoresMode2[j * 2 + 1] = scoresMode2[2 * (j - 1) + 1];
                                }

                                scoresMode2[slot2 * 2] = panel.getName();
                                scoresMode2[slot2 * 2 + 1] = String.valueOf(GameState.score);
                                break;
                            }
                        }
                        requestState(2);
                        break;

                    case 3:
                        int slot3 = 0;
                        while(0 < scoresMode3.length / 2)
                        {
                            // In this mode a longer total time ranks first.
                            if(Integer.parseInt(scoresMode3[slot3 * 2 + 1]) >= GameState.totalTime)
                            {
                                slot3++;
                            } else
                            {
                                for(int j = scoresMode3.length / 2 - 1; j > slot3; j--)
                                {
                                    scoresMode3[j * 2] = scoresMode3[2 * (j - 1)];
                                    scoresMode3[j * 2 + 1] = scoresMode3[2 * (j - 1) + 1];
                                }

                                scoresMode3[slot3 * 2] = panel.getName();
                                scoresMode3[slot3 * 2 + 1] = String.valueOf(GameState.totalTime);
                                break;
                            }
                        }
                        // Tables reach the record store in `run()` when state 8 is left.
                        requestState(2);
                        break;
                    }
                }
                break;
            }
            // Starts the queued transition. `keyPressed` ignores state 4, so input is blocked
            // while the worker runs `run()`, and `savedState` records the screen to tear down.
            if(transitionPending)
            {
                loadProgress = 0;
                savedState = state;
                state = 4;
                targetState = transitionTarget;
                // Only the menu and play targets show the dotted loading text, so only they reset
                // the dots.
                if(transitionTarget == 2 || transitionTarget == 3)
                {
                    dotCount = 0;
                    dotTime = System.currentTimeMillis();
                }
                worker = new Thread(this);
                worker.start();
                transitionPending = false;
            }
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Draws 21 white bands screenHeight/20 apart, each band percent per cent of that spacing tall, so at
     * 100 they cover the screen. Example: a 320 px screen gives 16 px spacing, and at 50 each band
     * is 8 px.
     */
    private static void drawStripes(Graphics g, int amount, int y, int percent, int h)
    {
        g.setColor(-1);
        int stripe = screenHeight / 20;
        for(int i = 0; i < 21; i++)
        {
            g.fillRect(0, i * stripe, screenWidth, percent * stripe / 100);
        }
    }

    /**
     * Frees an image by its file name through `ResourceLoader`; a later `createSprite` with the
     * same id loads it again.
     */
    public static void releaseImage(int id)
    {
        ResourceLoader.releaseImage(imageFiles[id]);
    }

    /**
     * Draws the screen of the current state; while the splash shows, it replaces everything else.
     */
    public final void paint(Graphics g)
    {
        try
        {
            if(splashShowing)
            {
                g.setFont(font);
                g.setColor(-1);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                for(int i = 0; i < splashLines.length; i++)
                {
                    // Each splash line is centred, and the block starts at two thirds of
                    // `progressY`.
                    g.drawString(splashLines[i], centerX - (font.stringWidth(splashLines[i]) >> 1), i * font.getHeight() + (progressY << 1) / 3, 0);
                }

                arrowSprite.setFrame(0);
                arrowSprite.setPosition(1, screenHeight - arrowSprite.getHeight() - 1);
                arrowSprite.paint(g);
                return;
            }
            switch(state)
            {
            case 0:
                g.setFont(font);
                g.setColor(-1);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                for(int i = 0; i < lines.length; i++)
                {
                    // Prompt lines start a third of the way down, spaced 1.5 line heights apart.
                    g.drawString(lines[i], screenWidth >> 1, (screenHeight / 3) + i * (font.getHeight() * 3 / 2), Graphics.HCENTER | Graphics.TOP);
                }

                // Frames 0 and 1 sit at the left and right corners, where touches send codes 19
                // and 20.
                arrowSprite.setFrame(0);
                arrowSprite.setPosition(leftX, arrowY);
                arrowSprite.paint(g);
                arrowSprite.setFrame(1);
                arrowSprite.setPosition(rightX, arrowY);
                arrowSprite.paint(g);
                return;

            case 1:
                g.setFont(font);
                g.setColor(0xffffff);
                g.fillRect(0, 0, screenWidth, screenHeight);
                titleSprite.setPosition(screenWidth - titleSprite.getWidth() >> 1, screenHeight - titleSprite.getHeight() >> 1);
                titleSprite.paint(g);
                // Black on the white background is visible and white hides the text, which
                // produces the blink.
                if(blinkOn)
                {
                    g.setColor(0);
                } else
                {
                    g.setColor(-1);
                }
                for(int i = 0; i < lines.length; i++)
                {
                    // Lines stack upward from the bottom edge, each one font height plus 3 px
                    // above the next.
                    g.drawString(lines[i], 5, screenHeight - (lines.length - i) * (font.getHeight() + 3), Graphics.TOP | Graphics.LEFT);
                }

                return;

            case 2:
                // Centres the menu vertically in the area above the bottom bar.
                int menuTop = (screenHeight - menu.getHeight() - StuntBikeLevel.bottomBar.getHeight()) >> 1;
                drawGradientFrame(g, 0, 0, screenWidth, screenHeight, 26316, 3394815, 30, 30, true);
                // Three layers: a full-screen background, a band one font height tall behind the
                // title, and a band behind the items starting below the title.
                drawGradientFrame(g, 0, menuTop, screenWidth, font.getHeight(), 16635392, 16704256, 10, 10, true);
                drawGradientFrame(g, 0, menuTop + menu.getTopOffset() + font.getHeight(), screenWidth, menu.getHeight() - ((menu.getTopOffset() + font.getHeight()) + 1), 16704256, 16742912, 30, 30, true);
                StuntBikeLevel.bottomBar.paint(g);
                menu.setPosition(0, menuTop);
                menu.paint(g);
                // Pages that only show text (23, 27-29, 32-34) get no left arrow because there is
                // nothing to select.
                switch(subState)
                {
                case 23:
                case 27:
                case 28:
                case 29:
                case 32:
                case 33:
                case 34:
                    break;

                default:
                    arrowSprite.setFrame(0);
                    arrowSprite.setPosition(leftX, arrowY);
                    arrowSprite.paint(g);
                    break;
                }
                // The top page 20 has no back arrow. Other pages show frame 2, or frame 1 while a
                // question is open.
                if(subState != 20)
                {
                    arrowSprite.setFrame(confirming ? 1 : 2);
                    arrowSprite.setPosition(rightX, arrowY);
                    arrowSprite.paint(g);
                }
                if(confirming)
                {
                    // The confirmation question is drawn over the menu.
                    ShopMenu.drawCenteredLines(g, lines);
                    return;
                } else
                {
                    return;
                }

            case 3:
                if(inPopup)
                {
                    // The level is stepped and drawn once when the popup opens, so the frame
                    // behind it is current; later frames repaint only the popup parts.
                    if(needsRedraw)
                    {
                        game.level.update();
                        game.level.paint(g);
                        needsRedraw = false;
                    }
                    g.setFont(font);
                    int popupTop = (screenHeight - StuntBikeLevel.bottomBar.getHeight() - menu.getHeight()) >> 1;
                    // Filled strip behind the title lines, with black rules just above and below
                    // it.
                    g.setColor(16706560);
                    g.fillRect(screenWidth - menu.getWidth() >> 1, popupTop - 1, menu.getWidth(), menu.titleLines.length * menu.lineHeight + 2);
                    g.setColor(0);
                    g.drawLine(0, popupTop - 2, menu.getWidth(), popupTop - 2);
                    g.drawLine(0, popupTop + menu.titleLines.length * menu.lineHeight + 1, menu.getWidth(), popupTop + menu.titleLines.length * menu.lineHeight + 1);
                    int listTop = popupTop + menu.getTopOffset() + menu.titleLines.length * menu.lineHeight;
                    drawGradientFrame(g, screenWidth - menu.getWidth() >> 1, listTop - 1, menu.getWidth(), menu.listHeight + 1, 16635392, 16742912, 10, 10, true);
                    menu.setPosition(screenWidth - menu.getWidth() >> 1, (screenHeight - StuntBikeLevel.bottomBar.getHeight() - menu.getHeight()) >> 1);
                    menu.paint(g);
                    return;
                }
                // Without the popup the level draws itself, and help adds a box with `strings[78]`
                // centred on top.
                game.level.paint(g);
                if(showHelp)
                {
                    drawGradient(g, screenWidth >> 2, (screenHeight - 3 * font.getHeight()) >> 1, screenWidth >> 1, 3 * font.getHeight(), 16635392, 16742912, 10, 10, true, false);
                    g.setColor(0);
                    g.drawString(strings[78], screenWidth >> 1, (screenHeight - font.getHeight()) >> 1, Graphics.HCENTER | Graphics.TOP);
                }
                return;

            case 4:
                switch(targetState)
                {
                case 2:
                case 3:
                    g.setColor(-1);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setFont(font);
                    g.setColor(0);
                    // The text is placed as if all three dots were present, so adding dots does
                    // not shift it.
                    int dotW = font.stringWidth(".");
                    int fullW = font.stringWidth((new StringBuffer()).append(strings[78]).append("...").toString());
                    int baseW = font.stringWidth(strings[78]);
                    int startX = (screenWidth - fullW) / 2;
                    g.drawString(strings[78], startX, progressY - font.getHeight() - 2, 0);
                    int dotX = startX + baseW;
                    for(int i = 0; i < dotCount; i++)
                    {
                        g.drawString(".", dotX + i * dotW, progressY - font.getHeight() - 2, 0);
                    }

                    // The bar is two thirds of the width and a sixteenth of the height, and the
                    // fill, inset 2 px, spans `loadProgress` percent of `barW-3`. A 240 px screen
                    // gives a 160 px bar, filled 78 px at 50.
                    int barW = (screenWidth << 1) / 3;
                    int barH = screenHeight / 16;
                    int barX = (screenWidth - barW) / 2;
                    g.setColor(0);
                    g.drawRect(barX, progressY, barW, barH);
                    g.setColor(TextMenu.highlightColor);
                    g.fillRect(barX + 2, progressY + 2, loadProgress * (barW - 3) / 100, barH - 3);
                    return;

                default:
                    return;
                }

            case 5:
                g.setColor(-1);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // The language list is centred above the bottom bar, and the band behind it starts
                // half a line above the list.
                int formTop = (screenHeight - StuntBikeLevel.bottomBar.getHeight() - menu.getHeight()) >> 1;
                drawGradientFrame(g, 0, 0, screenWidth, screenHeight, 26316, 3394815, 30, 30, true);
                drawGradientFrame(g, 0, formTop - font.getHeight() / 2, screenWidth, menu.listHeight + font.getHeight(), 16704256, 16742912, 30, 30, true);
                StuntBikeLevel.bottomBar.paint(g);
                menu.setPosition(0, formTop);
                menu.paint(g);
                arrowSprite.setFrame(0);
                arrowSprite.setPosition(leftX, arrowY);
                arrowSprite.paint(g);
                return;

            case 6:
                g.setColor(-1);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                g.setFont(menu.font);
                for(int i = 0; i < lines.length; i++)
                {
                    g.drawString(lines[i], screenWidth >> 1, (screenHeight / 3) + i * (font.getHeight() * 3 / 2), Graphics.HCENTER | Graphics.TOP);
                }

                arrowSprite.setFrame(0);
                arrowSprite.setPosition(leftX, arrowY);
                arrowSprite.paint(g);
                arrowSprite.setFrame(1);
                arrowSprite.setPosition(rightX, arrowY);
                arrowSprite.paint(g);
                return;

            case 7:
                g.setColor(-1);
                g.fillRect(0, 0, screenWidth, screenHeight);
                logoSprite.setFrame(0);
                // The logo is centred horizontally and placed a third of the free height from the
                // top, with the growing stripes drawn over it.
                logoSprite.setPosition(screenWidth - logoSprite.getWidth() >> 1, (screenHeight - logoSprite.getHeight()) / 3);
                logoSprite.paint(g);
                drawStripes(g, 0, 20, fillPercent, -1);
                return;

            case 8:
                drawGradientFrame(g, 0, 0, screenWidth, screenHeight, 26316, 3394815, 30, 30, true);
                // The heading band is one line taller than the heading. The panel is centred
                // between the top margin and the bottom bar, with 5 px of band around it.
                drawGradientFrame(g, 0, topMargin, screenWidth, panel.fontSprite.getHeight() * (lines.length + 1), 16635392, 16704256, 10, 10, true);
                for(int i = 0; i < lines.length; i++)
                {
                    StuntBikeLevel.drawText(g, lines[i], screenWidth >> 1, topMargin + panel.fontSprite.getHeight() / 2 + i * panel.fontSprite.getHeight(), panel.fontSprite, Graphics.HCENTER, -1);
                }

                int panelTop = topMargin + ((screenHeight - topMargin - StuntBikeLevel.bottomBar.getHeight() - panel.getHeight()) - 10) / 2;
                drawGradientFrame(g, 0, panelTop, screenWidth, panel.getHeight() + 10, 16704256, 16742912, 30, 30, true);
                panel.paint(g, screenWidth - panel.getWidth() >> 1, panelTop + 5);
                return;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Branches first on the key code, then on state and page. Codes 15 and 50 leave the first
     * switch with `break` and are handled by the block after it. Several codes act directly in
     * plain play and otherwise fall through to the case below them. Any failure is rethrown
     * unchecked.
     */
    public final void keyPressed(int keyCode)
    {
        try
        {
            // The splash takes only code 19. It resumes a paused level, asks for a redraw and
            // replays the last track in menus or play.
            if(splashShowing && keyCode == 19)
            {
                if(game != null && game.level != null)
                {
                    game.level.resume();
                    needsRedraw = true;
                }
                if(musicOn && (state == 2 || state == 3))
                {
                    playMusic(-1);
                }
                splashActive = false;
                splashShowing = false;
                splashLines = null;
                return;
            }
            // Input is ignored while loading.
            if(state == 4)
            {
                return;
            }
            if(state == 8)
            {
                panel.handleKey(keyCode);
                return;
            }
            if(state == 1 && keyCode != 0)
            {
                showMenuScreen(20);
                requestState(2);
                return;
            }
            // While tutorial text is shown, keys other than 15, 50, 19, 21 and 53 page the text
            // box. On its last page, except at step 4 (which `keyReleased` handles), they advance
            // the tutorial in mode 1 or end it in other modes.
            if(state == 3 && game.level.tutorial.active && !game.level.tutorial.awaitingAction && keyCode != 15 && keyCode != 50 && keyCode != 19 && keyCode != 21 && keyCode != 53)
            {
                if(game.level.tutorial.textBox.atLastPage && game.level.tutorial.getStep() != 4)
                {
                    switch(GameState.gameMode)
                    {
                    case 1:
                        game.level.advanceTutorial();
                        break;

                    default:
                        game.level.tutorial.active = false;
                        break;
                    }
                } else
                {
                    game.level.tutorial.textBox.handleKey(17);
                }
                game.level.resume();
                return;
            }
            switch(keyCode)
            {
            // Back: each page returns to its parent and selects the item that opens it there; for
            // example 22 returns to 20 at item 3. An open question on 24 or 31 is dismissed first.
            case 11:
                switch(state)
                {
                case 2:
                    switch(subState)
                    {
                    case 21:
                        showMenuScreen(20);
                        return;

                    case 22:
                        showMenuScreen(20);
                        menu.select(3);
                        return;

                    case 23:
                        showMenuScreen(20);
                        menu.select(4);
                        return;

                    case 24:
                        if(confirming)
                        {
                            confirming = false;
                            return;
                        }
                        showMenuScreen(20);
                        menu.select(2);
                        return;

                    case 25:
                        showMenuScreen(24);
                        menu.select(2);
                        return;

                    case 26:
                        showMenuScreen(31);
                        return;

                    case 27:
                        showMenuScreen(22);
                        menu.select(0);
                        return;

                    case 28:
                        showMenuScreen(22);
                        menu.select(1);
                        return;

                    case 29:
                        showMenuScreen(22);
                        menu.select(2);
                        return;

                    case 30:
                        showMenuScreen(20);
                        menu.select(1);
                        return;

                    case 31:
                        if(confirming)
                        {
                            confirming = false;
                            return;
                        }
                        showMenuScreen(21);
                        return;

                    case 32:
                        showMenuScreen(30);
                        return;

                    case 33:
                        showMenuScreen(30);
                        menu.select(1);
                        return;

                    case 34:
                        showMenuScreen(30);
                        menu.select(2);
                        return;

                    case 35:
                        showMenuScreen(21);
                        menu.select(1);
                        return;

                    case 36:
                        showMenuScreen(21);
                        menu.select(2);
                        return;

                    default:
                        return;
                    }

                // On the exit prompt, back returns to the main menu page.
                case 6:
                    showMenuScreen(20);
                    requestState(2);
                    return;

                default:
                    return;
                }

            case 15:
                break;

            // In play 54 acts as 15 with forced input; elsewhere it falls through to 16.
            case 54:
                if(state == 3 && !inPopup)
                {
                    game.level.forceInput = true;
                    game.level.keyPressed(15);
                    return;
                }
                // fall through

            case 16:
                switch(state)
                {
                case 2:
                    return;

                // Forced input is set only during the level 1 tutorial; elsewhere the level gets
                // 16 unforced.
                case 3:
                    if(!inPopup)
                    {
                        if(game.level.tutorial.active && GameState.currentLevel == 1)
                        {
                            game.level.forceInput = true;
                        } else
                        {
                            game.level.forceInput = false;
                        }
                        game.level.keyPressed(16);
                    }
                    return;

                default:
                    return;
                }

            // In plain play 56 does nothing; elsewhere, and with the shop open, it behaves as 17.
            case 56:
                if(state == 3 && !inPopup && !game.level.shopOpen)
                {
                    return;
                }
                // fall through

            case 17:
                switch(state)
                {
                case 2:
                case 5:
                    if(!confirming)
                    {
                        menu.handleKey(17);
                        return;
                    }
                    return;

                // In play, 17 goes to the shop list if open, otherwise to the level (and to the
                // reward box on a results screen), and to the popup menu last.
                case 3:
                    if(game.level.shopOpen)
                    {
                        if(!game.level.menu.helpShown)
                        {
                            game.level.menu.selectNext();
                            return;
                        }
                        return;
                    }
                    if(!inPopup)
                    {
                        if(game.level.screenState == 3 && game.level.rewardUnlocked)
                        {
                            game.level.rewardBox.handleKey(17);
                        }
                        game.level.keyPressed(17);
                        return;
                    }
                    if(inPopup)
                    {
                        menu.handleKey(17);
                    }
                    return;

                default:
                    return;
                }

            // In play 52 acts as 17 with forced input; elsewhere it falls through to 18.
            case 52:
                if(state == 3 && !inPopup)
                {
                    game.level.forceInput = true;
                    game.level.keyPressed(17);
                    return;
                }
                // fall through

            case 18:
                switch(state)
                {
                case 2:
                    return;

                case 3:
                    if(!inPopup)
                    {
                        if(game.level.tutorial.active && GameState.currentLevel == 1)
                        {
                            game.level.forceInput = true;
                        } else
                        {
                            game.level.forceInput = false;
                        }
                        game.level.keyPressed(18);
                    }
                    return;

                default:
                    return;
                }

            case 19:
            case 21:
            case 53:
                switch(state)
                {
                // Music prompt: confirm turns music on and moves on to the logo.
                case 0:
                    musicOn = true;
                    requestState(7);
                    return;

                case 2:
                    switch(subState)
                    {
                    case 20:
                        // Main page items open pages 21, 30, 24, 22 and 23, or the exit prompt.
                        switch(menu.selectedIndex)
                        {
                        case 0:
                            showMenuScreen(21);
                            return;

                        case 1:
                            showMenuScreen(30);
                            return;

                        case 2:
                            showMenuScreen(24);
                            return;

                        case 3:
                            showMenuScreen(22);
                            return;

                        case 4:
                            showMenuScreen(23);
                            return;

                        case 5:
                            requestState(6);
                            return;

                        default:
                            return;
                        }

                    case 21:
                        // Disabled modes ignore confirm. Enabled ones open the campaign page 31 or
                        // the lists 35 and 36 of modes 2 and 3.
                        if(menu.enabled[menu.selectedIndex])
                        {
                            switch(menu.selectedIndex)
                            {
                            case 0:
                                showMenuScreen(31);
                                return;

                            case 1:
                                showMenuScreen(35);
                                return;

                            case 2:
                                showMenuScreen(36);
                                return;

                            default:
                                return;
                            }
                        }
                        return;

                    case 22:
                        switch(menu.selectedIndex)
                        {
                        case 0:
                            showMenuScreen(27);
                            return;

                        case 1:
                            showMenuScreen(28);
                            return;

                        case 2:
                            showMenuScreen(29);
                            return;

                        default:
                            return;
                        }

                    case 24:
                        // An open reset question is answered yes: tables and progress are reset
                        // and the first item is selected.
                        if(confirming)
                        {
                            loadDefaultScores();
                            menu.select(0);
                            confirming = false;
                            return;
                        }
                        switch(menu.selectedIndex)
                        {
                        case 0:
                            toggleMusic();
                            return;

                        case 1:
                            toggleSound();
                            return;

                        case 2:
                            showMenuScreen(25);
                            return;

                        case 3:
                            confirming = true;
                            return;

                        default:
                            return;
                        }

                    case 25:
                        // Loads the chosen language, then returns to options with the language
                        // item selected.
                        if(menu.enabled[menu.selectedIndex])
                        {
                            loadLanguage((Integer)languageIds.get(languageList.elementAt(menu.selectedIndex).toString()));
                            showMenuScreen(24);
                            menu.select(2);
                            return;
                        }
                        return;

                    case 26:
                        if(menu.enabled[menu.selectedIndex])
                        {
                            // Row i starts mode 1 at level i+1; rows past `unlockedLevels` are
                            // disabled and ignored.
                            game = new GameState(1, menu.selectedIndex + 1, false);
                            requestState(3);
                            return;
                        }
                        return;

                    case 30:
                        switch(menu.selectedIndex)
                        {
                        case 0:
                            showMenuScreen(32);
                            return;

                        case 1:
                            showMenuScreen(33);
                            return;

                        case 2:
                            showMenuScreen(34);
                            return;

                        default:
                            return;
                        }

                    case 31:
                        switch(menu.selectedIndex)
                        {
                        case 0:
                            if(menu.enabled[menu.selectedIndex])
                            {
                                showMenuScreen(26);
                                return;
                            }
                            return;

                        case 1:
                            // Starting over needs a second confirm when a saved campaign exists
                            // (item 0 enabled); without one it starts at once. Either way mode 1
                            // begins at level 1 with true as the third argument, unlike the
                            // level-list path.
                            if(!confirming && menu.enabled[0])
                            {
                                confirming = true;
                                return;
                            }
                            confirming = false;
                            game = new GameState(1, 1, true);
                            requestState(3);
                            return;

                        default:
                            return;
                        }

                    case 35:
                        // Modes 2 and 3 pass the row index plus one as the second argument.
                        game = new GameState(2, menu.selectedIndex + 1, false);
                        requestState(3);
                        return;

                    case 36:
                        game = new GameState(3, menu.selectedIndex + 1, false);
                        requestState(3);
                        return;

                    default:
                        return;
                    }

                case 3:
                    // Popup items: resume, shop, restart, music, sound, and two items that both
                    // leave for the main menu.
                    if(inPopup && !game.level.shopOpen)
                    {
                        switch(menu.selectedIndex)
                        {
                        case 0:
                            inPopup = !inPopup;
                            dirty = true;
                            return;

                        case 1:
                            // Opening the shop from the popup clears `resumePending`, so closing
                            // the shop brings the popup back.
                            if(menu.enabled[1])
                            {
                                game.level.shopOpen = true;
                                game.level.screenState = 2;
                                inPopup = false;
                                resumePending = false;
                                game.level.menu.reset();
                                return;
                            }
                            return;

                        case 2:
                            if(GameState.gameMode == 1)
                            {
                                // Restarting in mode 1 adds `90 - timeLeft` to the total and saves
                                // progress to slot 7; with `timeLeft` 30, 60 is added. The level
                                // then reloads in place without a transition.
                                GameState.totalTime = GameState.totalTime + 90 - game.level.timeLeft;
                                saveRecord((new StringBuffer()).append(GameState.bonusTotal).append(" ").append(GameState.totalTime).append(" ").append(GameState.score).append(" ").append(((GameState.savedRegenEnabled) ? 1 : 0)).append(" ").append(((GameState.savedPowerUpHintShown) ? 1 : 0)).append(" ").append(((GameState.savedSparkHintShown) ? 1 : 0)).append(" ").append(GameState.savedArmUpgrade).append(" ").append(GameState.savedArmStyle).toString(), 7);
                            }
                            game.level.load(GameState.currentLevel);
                            return;

                        case 3:
                            toggleMusic();
                            return;

                        case 4:
                            toggleSound();
                            return;

                        case 5:
                            // The page is set here, and `run()` sets page 20 again when the menu
                            // loads.
                            requestState(2);
                            showMenuScreen(20);
                            return;

                        case 6:
                            requestState(2);
                            showMenuScreen(20);
                            return;

                        default:
                            return;
                        }
                    }
                    if(game.level.shopOpen)
                    {
                        // The first confirm on a shop item opens its dialog: mode 1 when
                        // affordable, 2 when not, 3 when the item is already at level 5.
                        if(!game.level.menu.helpShown)
                        {
                            switch(game.level.menu.selected)
                            {
                            case 0:
                                if(GameState.armUpgrade < 5)
                                {
                                    // The price of the next step is 500 times the level it
                                    // reaches, so from level 2 the next step costs 1500.
                                    if(game.level.score >= 500 * (GameState.armUpgrade + 1))
                                    {
                                        game.level.menu.setMode(1);
                                        return;
                                    }
                                    game.level.menu.setMode(2);
                                    return;
                                }
                                game.level.menu.setMode(3);
                                return;

                            case 1:
                                if(GameState.armStyle < 5)
                                {
                                    if(game.level.score >= 500 * (GameState.armStyle + 1))
                                    {
                                        game.level.menu.setMode(1);
                                        return;
                                    }
                                    game.level.menu.setMode(2);
                                    return;
                                }
                                game.level.menu.setMode(3);
                                return;

                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                // Items 2-6 cost 1000 and item 7 costs 5000.
                                if(game.level.score >= 1000)
                                {
                                    game.level.menu.setMode(1);
                                    return;
                                }
                                game.level.menu.setMode(2);
                                return;

                            case 7:
                                if(game.level.score >= 5000)
                                {
                                    game.level.menu.setMode(1);
                                    return;
                                }
                                game.level.menu.setMode(2);
                                return;

                            default:
                                return;
                            }
                        }
                        // The second confirm buys unless the dialog said the item was
                        // unaffordable. The level rises before the charge, so the charge equals
                        // the price shown.
                        if(game.level.menu.mode != 2)
                        {
                            switch(game.level.menu.selected)
                            {
                            case 0:
                                if(GameState.armUpgrade < 5)
                                {
                                    GameState.armUpgrade++;
                                    game.level.score -= 500 * GameState.armUpgrade;
                                    game.level.menu.refreshItem(0);
                                }
                                break;

                            case 1:
                                if(GameState.armStyle < 5)
                                {
                                    GameState.armStyle++;
                                    game.level.menu.refreshItem(1);
                                    game.level.score -= 500 * GameState.armStyle;
                                }
                                // Styles 1 and 3 free the old arm images and build the arm sprites
                                // from new ones, then lay the level out again; other values only
                                // refresh. Each branch returns and so skips the refresh after the
                                // switch.
                                switch(GameState.armStyle)
                                {
                                case 1:
                                    releaseImage(54);
                                    releaseImage(40);
                                    StuntBikeLevel.pivotJointSprite = null;
                                    StuntBikeLevel.elbowSprite = null;
                                    StuntBikeLevel.tipSprite = null;
                                    StuntBikeLevel.pivotJointSprite = createSprite(53);
                                    StuntBikeLevel.elbowSprite = createSprite(53);
                                    StuntBikeLevel.tipSprite = createSprite(39);
                                    game.level.layout();
                                    game.refresh();
                                    game.level.menu.helpShown = false;
                                    return;

                                case 3:
                                    releaseImage(54);
                                    releaseImage(40);
                                    releaseImage(41);
                                    StuntBikeLevel.pivotJointSprite = null;
                                    StuntBikeLevel.elbowSprite = null;
                                    StuntBikeLevel.tipSprite = null;
                                    StuntBikeLevel.pivotJointSprite = createSprite(52);
                                    StuntBikeLevel.elbowSprite = createSprite(52);
                                    StuntBikeLevel.tipSprite = createSprite(38);
                                    StuntBikeLevel.pivotSprite = createSprite(29);
                                    game.level.layout();
                                    game.refresh();
                                    game.level.menu.helpShown = false;
                                    return;

                                default:
                                    game.refresh();
                                    game.level.menu.helpShown = false;
                                    return;
                                }

                            case 2:
                                // Items 2-7 fire a level event and then charge its price.
                                game.level.onEvent(14);
                                game.level.score -= 1000;
                                break;

                            case 3:
                                game.level.onEvent(16);
                                game.level.score -= 1000;
                                break;

                            case 4:
                                game.level.onEvent(17);
                                game.level.score -= 1000;
                                break;

                            case 5:
                                game.level.onEvent(18);
                                game.level.score -= 1000;
                                break;

                            case 6:
                                game.level.onEvent(15);
                                game.level.score -= 1000;
                                break;

                            case 7:
                                game.level.onEvent(13);
                                game.level.score -= 5000;
                                break;

                            default:
                                break;
                            }
                            game.refresh();
                            game.level.menu.helpShown = false;
                            return;
                        }
                        return;
                    }
                    // On a completed level's results, confirm moves on. Mode 1 loads the next
                    // level up to 40, then offers name entry only if the total time is below the
                    // table's last time. Modes 2 and 3 offer it for a score or time beyond the
                    // last entry. These strict comparisons are what let the insertion in
                    // `update()` always find a slot.
                    if(game.level.screenState == 3 && game.level.levelComplete)
                    {
                        switch(GameState.gameMode)
                        {
                        case 1:
                            if(GameState.currentLevel <= 40)
                            {
                                requestState(3);
                                return;
                            }
                            if(GameState.totalTime < Integer.parseInt(scoresMode1[scoresMode1.length - 1]))
                            {
                                requestState(8);
                                return;
                            }
                            requestState(2);
                            return;

                        case 2:
                            if(GameState.score > Integer.parseInt(scoresMode2[scoresMode2.length - 1]))
                            {
                                requestState(8);
                                return;
                            }
                            requestState(2);
                            return;

                        case 3:
                            if(GameState.totalTime > Integer.parseInt(scoresMode3[scoresMode3.length - 1]))
                            {
                                requestState(8);
                                return;
                            }
                            requestState(2);
                            return;

                        default:
                            return;
                        }
                    }
                    if(game.level.screenState == 3)
                    {
                        // A pending reward first replaces the result text with `strings[94]`, its
                        // "[NR]" filled with the level number; the next confirm finishes the
                        // results.
                        if(game.level.rewardUnlocked)
                        {
                            game.level.resultLines = TextMenu.splitLines(TextMenu.replace(strings[94], "[NR]", String.valueOf(GameState.currentLevel)), screenWidth - 10, 2, font, StuntBikeLevel.fontSprite);
                            game.level.rewardUnlocked = false;
                            return;
                        }
                        game.level.finishResults();
                        return;
                    }
                    if(game.level.tutorial.active && !game.level.tutorial.awaitingAction)
                    {
                        switch(GameState.gameMode)
                        {
                        case 1:
                            game.level.advanceTutorial();
                            return;

                        default:
                            game.level.tutorial.active = false;
                            return;
                        }
                    }
                    // In play, 19 toggles the popup: the first item is selected and the music
                    // label refreshed. The shop item is disabled while a crash, finish, time-up or
                    // health-out message or an awaited tutorial action is pending.
                    if(keyCode == 19 && game.level.screenState != 3)
                    {
                        needsRedraw = true;
                        inPopup = !inPopup;
                        menu.select(0);
                        menu.setItemText(musicOn ? musicLabels[musicTrack] : (new StringBuffer()).append(strings[3]).append(" ").append(strings[65]).toString(), 3);
                        if(!game.level.messageQueue.crashShown && !game.level.messageQueue.finishing && !game.level.messageQueue.timeUpShown && !game.level.messageQueue.healthOutShown && !game.level.tutorial.awaitingAction)
                        {
                            menu.enableItem(1);
                        } else
                        {
                            menu.disableItem(1);
                        }
                        dirty = false;
                    }
                    return;

                case 5:
                    // The first-launch language choice writes slots 0 and 1 (sound on), then slot
                    // 2, then defaults to slots 3-7, so the slots are created in order.
                    if(menu.enabled[menu.selectedIndex])
                    {
                        loadLanguage((Integer)languageIds.get(languageList.elementAt(menu.selectedIndex).toString()));
                        saveRecord(String.valueOf(1), 1);
                        sfxOn = true;
                        saveRecord(String.valueOf(1), 2);
                        loadDefaultScores();
                        requestState(0);
                        return;
                    }
                    return;

                case 6:
                    // Exit prompt: confirm sets the shared exit flag.
                    AppFlags.exitRequested = true;
                    return;

                default:
                    return;
                }

            // In menus, 20 mirrors the back handling of 11. On the music prompt it turns music off
            // and stores 3 as the off marker.
            case 20:
                switch(state)
                {
                case 0:
                    musicOn = false;
                    musicTrack = 3;
                    requestState(7);
                    return;

                case 2:
                    switch(subState)
                    {
                    case 20:
                        return;

                    case 21:
                        showMenuScreen(20);
                        return;

                    case 22:
                        showMenuScreen(20);
                        menu.select(3);
                        return;

                    case 23:
                        showMenuScreen(20);
                        menu.select(4);
                        return;

                    case 24:
                        if(confirming)
                        {
                            confirming = false;
                            return;
                        }
                        showMenuScreen(20);
                        menu.select(2);
                        return;

                    case 25:
                        showMenuScreen(24);
                        menu.select(2);
                        return;

                    case 26:
                        showMenuScreen(31);
                        return;

                    case 27:
                        showMenuScreen(22);
                        return;

                    case 28:
                        showMenuScreen(22);
                        menu.select(1);
                        return;

                    case 29:
                        showMenuScreen(22);
                        menu.select(2);
                        return;

                    case 30:
                        showMenuScreen(20);
                        menu.select(1);
                        return;

                    case 31:
                        if(confirming)
                        {
                            confirming = false;
                            return;
                        }
                        showMenuScreen(21);
                        return;

                    case 32:
                        showMenuScreen(30);
                        return;

                    case 33:
                        showMenuScreen(30);
                        menu.select(1);
                        return;

                    case 34:
                        showMenuScreen(30);
                        menu.select(2);
                        return;

                    case 35:
                        showMenuScreen(21);
                        menu.select(1);
                        return;

                    case 36:
                        showMenuScreen(21);
                        menu.select(2);
                        return;

                    default:
                        return;
                    }

                case 3:
                    // Closing the shop lays the level out again for bought items and returns to
                    // play or the popup according to `resumePending`. With a dialog open, it
                    // closes only the dialog.
                    if(game.level.shopOpen)
                    {
                        if(!game.level.menu.helpShown)
                        {
                            game.level.layout();
                            game.refresh();
                            game.level.shopOpen = false;
                            game.level.screenState = 1;
                            game.level.frameReady = true;
                            needsRedraw = true;
                            if(resumePending)
                            {
                                inPopup = false;
                                resumePending = false;
                                return;
                            }
                            inPopup = true;
                            return;
                        }
                        game.level.menu.helpShown = false;
                        return;
                    }
                    // 20 opens the shop straight from play only when no tutorial, popup, results
                    // screen or message is showing.
                    if(!game.level.tutorial.awaitingAction && !game.level.tutorial.active && !inPopup && game.level.screenState != 3 && !game.level.messageQueue.crashShown && !game.level.messageQueue.finishing && !game.level.messageQueue.timeUpShown && !game.level.messageQueue.healthOutShown)
                    {
                        game.level.shopOpen = true;
                        game.level.screenState = 2;
                        resumePending = true;
                        game.level.menu.reset();
                    }
                    return;

                case 6:
                    showMenuScreen(20);
                    requestState(2);
                    return;

                default:
                    return;
                }

            // In play 49 acts as 18, forced only during the level 1 tutorial.
            case 49:
                switch(state)
                {
                case 3:
                    if(!inPopup)
                    {
                        if(game.level.tutorial.active && GameState.currentLevel == 1)
                        {
                            game.level.forceInput = true;
                        } else
                        {
                            game.level.forceInput = false;
                        }
                        game.level.keyPressed(18);
                    }
                    return;

                default:
                    return;
                }

            case 50:
                if(state == 3 && !inPopup && !game.level.shopOpen)
                {
                    return;
                }
                break;

            // In play 51 acts as 16, forced only during the level 1 tutorial.
            case 51:
                if(state == 3 && !inPopup)
                {
                    if(game.level.tutorial.active && GameState.currentLevel == 1)
                    {
                        game.level.forceInput = true;
                    } else
                    {
                        game.level.forceInput = false;
                    }
                    game.level.keyPressed(16);
                    return;
                }
                return;

            default:
                return;
            }
            // Code 15 reaches this block in every state, and 50 only outside plain play.
            switch(state)
            {
            case 2:
            case 5:
                if(!confirming)
                {
                    menu.handleKey(15);
                    return;
                }
                return;

            case 3:
                if(inPopup && !game.level.shopOpen)
                {
                    menu.handleKey(15);
                    return;
                }
                if(game.level.shopOpen)
                {
                    if(!game.level.menu.helpShown)
                    {
                        game.level.menu.selectPrevious();
                        return;
                    }
                    return;
                }
                if(game.level.screenState == 3 && game.level.rewardUnlocked)
                {
                    game.level.rewardBox.handleKey(15);
                    return;
                }
                // In the level 1 tutorial, shown text takes the key and the level does not; while
                // the tutorial awaits an action, the level gets it forced. Outside tutorials the
                // level gets it forced. Other tutorials give it to both, with `forceInput` left as
                // it was.
                if(game.level.tutorial.active && GameState.currentLevel == 1)
                {
                    if(!game.level.tutorial.awaitingAction)
                    {
                        game.level.tutorial.textBox.handleKey(keyCode);
                        break;
                    }
                    game.level.forceInput = true;
                } else
                if(!game.level.tutorial.active)
                {
                    game.level.forceInput = true;
                } else
                {
                    game.level.tutorial.textBox.handleKey(keyCode);
                }
                game.level.keyPressed(15);
                return;

            default:
                return;
            }
            return;
        }
        catch(Exception ex) {
            // Any failure surfaces as a `RuntimeException` without the original cause.
            throw new RuntimeException();
        }
    }

    /**
     * Forwards key releases to the level during play when the popup is closed. At tutorial step 4
     * with text shown, releases are kept from the level, and a release of 17 in mode 1 pages or
     * advances the tutorial, taking over what `keyPressed` leaves out for that step.
     */
    public final void keyReleased(int keyCode)
    {
        switch(state)
        {
        default:
            break;

        case 3:
            if(!inPopup)
            {
                if(game.level.tutorial.active && !game.level.tutorial.awaitingAction && game.level.tutorial.getStep() == 4)
                {
                    if(keyCode == 17 && GameState.gameMode == 1)
                    {
                        if(game.level.tutorial.textBox.atLastPage)
                        {
                            game.level.advanceTutorial();
                        } else
                        {
                            game.level.tutorial.textBox.handleKey(17);
                        }
                        game.level.resume();
                        return;
                    }
                    return;
                }
                game.level.keyReleased(keyCode);
                return;
            }
            break;
        }
    }

    /**
     * Only queues the target. `update()` performs it on its next tick, and a later call before
     * then replaces the target.
     */
    public static void requestState(int state)
    {
        transitionPending = true;
        transitionTarget = state;
    }

    /**
     * Body of the loader thread: frees what the screen being left holds, collects garbage, loads
     * what the target needs, and sets `state` last.
     */
    public final void run()
    {
        try
        {
            switch(savedState)
            {
            // Leaving the title frees the logo and title images loaded on entering state 7.
            case 1:
                releaseImage(1);
                releaseImage(0);
                titleSprite = null;
                logoSprite = null;
                break;

            case 2:
                // Menu music stops when the menus are left; entering play then starts the play
                // track.
                stopMusic(true);
                break;

            case 3:
                // Leaving play in mode 1 saves unlocked levels to slot 6 and the progress line to
                // slot 7, in the field order `loadDefaultScores` uses.
                if(GameState.gameMode == 1)
                {
                    saveRecord(String.valueOf(GameState.unlockedLevels), 6);
                    saveRecord((new StringBuffer()).append(GameState.bonusTotal).append(" ").append(GameState.totalTime).append(" ").append(GameState.score).append(" ").append(((GameState.savedRegenEnabled) ? 1 : 0)).append(" ").append(((GameState.savedPowerUpHintShown) ? 1 : 0)).append(" ").append(((GameState.savedSparkHintShown) ? 1 : 0)).append(" ").append(GameState.savedArmUpgrade).append(" ").append(GameState.savedArmStyle).toString(), 7);
                }
                lines = null;
                game.level.unload();
                // Going back to the menu drops the game; moving to the next level or to name entry
                // keeps it.
                if(targetState == 2)
                {
                    game = null;
                }
                break;

            case 8:
                panel = null;
                // Saves only the table of the mode just played: modes 1-3 go to slots 3-5.
                switch(GameState.gameMode)
                {
                case 1:
                    saveRecord(getScores(0), 3);
                    break;

                case 2:
                    saveRecord(getScores(1), 4);
                    break;

                case 3:
                    saveRecord(getScores(2), 5);
                    break;
                }
                break;

            default:
                break;
            }
            // Collects garbage between freeing the old screen's objects and loading the new
            // images.
            Runtime.getRuntime().gc();
            switch(targetState)
            {
            case 0:
                // The arrow and bottom bar are created here once, unless first launch already
                // created them.
                if(arrowSprite == null)
                {
                    arrowSprite = createSprite(20);
                    StuntBikeLevel.bottomBar = createSprite(7);
                    StuntBikeLevel.bottomBar.setPosition(0, screenHeight - StuntBikeLevel.bottomBar.getHeight());
                }
                lines = TextMenu.splitLines(strings[19], (screenWidth << 3) / 10, 1, font, null);
                // Centres the arrow vertically in the bottom bar; the arrows sit 1 px from each
                // side edge.
                arrowY = (screenHeight - StuntBikeLevel.bottomBar.getHeight()) + ((StuntBikeLevel.bottomBar.getHeight() - arrowSprite.getHeight()) / 2);
                leftX = 1;
                rightX = (screenWidth - 1) - arrowSprite.getWidth();
                break;

            case 1:
                blinkOn = true;
                blinkTime = System.currentTimeMillis();
                lines = TextMenu.splitLines(strings[22], screenWidth, 1, font, null);
                break;

            case 2:
                loadProgress = 10;
                loadProgress = 90;
                confirming = false;
                // Loads the bitmap font (image 9) used by level text.
                StuntBikeLevel.fontSprite = createSprite(9);
                lines = null;
                lines = TextMenu.splitLines(strings[29], (screenWidth << 3) / 10, 1, font, null);
                showMenuScreen(20);
                menu.setSize(screenWidth, (screenHeight * 3) / 4);
                arrowY = (screenHeight - StuntBikeLevel.bottomBar.getHeight()) + ((StuntBikeLevel.bottomBar.getHeight() - arrowSprite.getHeight()) / 2);
                leftX = 1;
                rightX = (screenWidth - 1) - arrowSprite.getWidth();
                loadProgress = 100;
                if(musicOn)
                {
                    playMusic(3);
                }
                break;

            case 3:
                // Sizes the popup to eight rows plus its top offset, or to the space between the
                // top margin and the bottom bar if that is smaller, plus 4 px. For example, 20 px
                // rows with 5 px spacing and an offset of 10 give 210.
                menu.setSize(screenWidth, Math.min((screenHeight - StuntBikeLevel.bottomBar.getHeight()) - topMargin, (menu.lineHeight + menu.getItemSpacing()) * 8 + menu.getTopOffset()) + 4);
                inPopup = false;
                game.level.load(GameState.currentLevel);
                game.refresh();
                // Music starts only when coming from the menu, which stopped its tune; moving
                // between levels keeps the current track.
                if(musicOn && savedState == 2)
                {
                    playMusic(musicTrack);
                }
                // Prepares the popup page so it is ready the first time 19 opens it.
                showMenuScreen(40);
                break;

            case 5:
                // First launch reaches this case before state 0, so the arrow and bar are created
                // here.
                arrowSprite = createSprite(20);
                StuntBikeLevel.bottomBar = createSprite(7);
                StuntBikeLevel.bottomBar.setPosition(0, screenHeight - StuntBikeLevel.bottomBar.getHeight());
                arrowY = (screenHeight - StuntBikeLevel.bottomBar.getHeight()) + ((StuntBikeLevel.bottomBar.getHeight() - arrowSprite.getHeight()) / 2);
                leftX = 1;
                rightX = (screenWidth - 1) - arrowSprite.getWidth();
                showMenuScreen(25);
                // The language list shows at most 6 rows: a 320 px screen with 25 px margins and
                // 20 px rows fits 13, so 6 rows and 124 px are used.
                int visibleRows = Math.min((screenHeight - 2 * topMargin) / menu.lineHeight, 6);
                menu.setSize(screenWidth, menu.lineHeight * visibleRows + 4);
                break;

            case 6:
                arrowY = (screenHeight - StuntBikeLevel.bottomBar.getHeight()) + ((StuntBikeLevel.bottomBar.getHeight() - arrowSprite.getHeight()) / 2);
                lines = TextMenu.splitLines(strings[25], (screenWidth << 3) / 10, 1, font, null);
                leftX = 1;
                rightX = (screenWidth - 1) - arrowSprite.getWidth();
                break;

            case 7:
                titleSprite = createSprite(1);
                logoSprite = createSprite(0);
                fillPercent = 0;
                timing = false;
                idleStart = System.currentTimeMillis();
                break;

            case 8:
                // The panel gets the font, image 50 and the shared arrow sprite.
                panel = new SpriteButtons(3, createSprite(9), createSprite(50), arrowSprite);
                lines = TextMenu.splitLines(strings[101], (screenWidth << 3) / 10, 2, font, panel.fontSprite);
                break;

            default:
                break;
            }
            state = targetState;
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
        worker = null;
    }

    /**
     * Writes a string into slot n of the "armData" store as record id n+1, because record ids
     * start at 1. A missing record is appended, which lands on id n+1 only if slots 0 to n-1
     * exist; first launch writes slots 0 to 7 in order. Store errors close the store and are
     * dropped.
     */
    public static void saveRecord(String saveData, int slot)
    {
        RecordStore rs = null;
        try
        {
            int num = (rs = RecordStore.openRecordStore("armData", true)).getNumRecords();
            // `getBytes` here and `new String` in `loadRecord` both use the platform's default
            // encoding.
            byte record[] = saveData.getBytes();
            if(slot + 1 > num)
            {
                rs.addRecord(record, 0, record.length);
            } else
            {
                // An existing slot is overwritten in place.
                rs.setRecord(slot + 1, record, 0, record.length);
            }
            rs.closeRecordStore();
        }
        catch(RecordStoreException e)
        {
            if(rs != null)
            {
                try
                {
                    rs.closeRecordStore();
                }
                catch(RecordStoreException re)
                {
                    re.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the text of slot n (record id n+1), or null when the store has fewer records or
     * reports an error. Opening creates the store if it is absent.
     */
    public static String loadRecord(int slot)
    {
        RecordStore rs;
        String result = null;
        byte record[] = null;
        try
        {
            if(slot + 1 <= (rs = RecordStore.openRecordStore("armData", true)).getNumRecords())
            {
                record = rs.getRecord(slot + 1);
                if(record != null)
                {
                    result = new String(record);
                }
            }
            rs.closeRecordStore();
        }
        catch(RecordStoreException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Makes an absolute resource path; for example "a.png" gives "/a.png".
     */
    public static String resourcePath(String name)
    {
        StringBuffer sb = new StringBuffer();
        sb.append((new StringBuffer()).append("/").append(name).toString());
        return sb.toString();
    }

    /**
     * Replaces the current player with one for `musicFiles[track]`, and -1 reuses the last track.
     * The listener is added before `start` so the start event is seen and timed. Any failure is
     * printed and leaves music silent without changing `musicOn`.
     */
    public static void playMusic(int track)
    {
        stopMusic(true);
        if(track == -1)
        {
            track = currentTrack;
        } else
        {
            currentTrack = track;
        }
        try
        {
            // `getResourceAsStream` with a leading slash resolves from the resource root; the
            // array's class serves only as the `Class` to call it on.
            InputStream is = musicFiles.getClass().getResourceAsStream((new StringBuffer()).append("/").append(musicFiles[track]).toString());
            musicPlayer = Manager.createPlayer(is, "audio/midi");
            musicPlayer.realize();
            musicPlayer.prefetch();
            Thread.sleep(50L);
            musicPlayer.addPlayerListener(instance);
            VolumeControl vc = (VolumeControl)musicPlayer.getControl("VolumeControl");
            // `setLevel` takes 0-100.
            vc.setLevel(volume);
            musicPlayer.start();
            musicSwitching = false;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Music listener. It records when a track starts. On end of media with music on, it either
     * flags the track for `checkMusicEnd` or, when the track ended within 2 s of starting, turns
     * music off and rebuilds the page that shows the music state. For example, a track ending 1500
     * ms in turns music off.
     */
    public final void playerUpdate(Player p, String event, Object data)
    {
        if(event == PlayerListener.STOPPED)
        {
            return;
        }
        try
        {
            if(event == PlayerListener.STARTED)
            {
                musicStartTime = System.currentTimeMillis();
                return;
            }
            if(event == PlayerListener.END_OF_MEDIA && musicOn)
            {
                // This end was caused by `stopMusic`, not by a finished track.
                if(musicSwitching)
                {
                    return;
                }
                if(System.currentTimeMillis() - musicStartTime < 2000L)
                {
                    musicOn = false;
                    // Rebuilds the page that shows the music label: options page 24 in menus, the
                    // popup page 40 in play.
                    if(state == 2 && subState == 24)
                    {
                        showMenuScreen(24);
                        return;
                    }
                    if(state == 3)
                    {
                        showMenuScreen(40);
                    }
                    return;
                }
                musicEnded = true;
            }
            // Any other event clears the switching flag.
            musicSwitching = false;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Stops and closes the current player and waits about 100 ms. `musicSwitching` stays set, so
     * the listener ignores an end event from this stop until `playMusic` or a later event clears
     * it.
     */
    public static void stopMusic(boolean flag)
    {
        musicSwitching = true;
        try
        {
            if(musicPlayer != null)
            {
                musicPlayer.stop();
                musicPlayer.close();
                Thread.sleep(50L);
                musicPlayer = null;
                Thread.sleep(50L);
                musicSwitching = true;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a sprite over the image `ResourceLoader` returns, with the frame size from
     * `imageSizes` and its reference pixel at the frame centre.
     */
    public static Sprite createSprite(int imageIndex)
    {
        Sprite sprite = new Sprite(ResourceLoader.getImage(imageFiles[imageIndex]), imageSizes[imageIndex][0], imageSizes[imageIndex][1]);
        sprite.setRefPixelPosition(sprite.getWidth() / 2, sprite.getHeight() / 2);
        return sprite;
    }

    /**
     * Reads "/strings_<code>.mas" for the id, saves the id to slot 0 and refreshes the music
     * labels and the menu text. Language 2 uses image 34 for glyphSprite; all others use image 9.
     * Failures are swallowed: when reading fails, the previous strings stay and nothing is saved.
     */
    private void loadLanguage(Integer newId)
    {
        try
        {
            String path = (new StringBuffer()).append("/strings_").append((String)languageCodes.get(newId)).append(".mas").toString();
            strings = Main.readLanguage(path);
            saveRecord(String.valueOf(languageId = newId.intValue()), 0);
            languageId = newId.intValue();
            musicLabels[0] = strings[112];
            musicLabels[1] = strings[113];
            musicLabels[2] = strings[114];
            if(state == 2)
            {
                lines = null;
                lines = TextMenu.splitLines(strings[29], (screenWidth << 3) / 10, 1, font, null);
            }
            int glyphIdx;
            switch(languageId)
            {
            case 2:
                glyphIdx = 34;
                break;

            default:
                glyphIdx = 9;
                break;
            }
            glyphSprite = createSprite(glyphIdx);
        }
        catch(Exception exception) { }
    }

    /**
     * Turns touches into the key codes `keyPressed` handles, or forwards them to the menu, panel
     * or level. The corner boxes at the bottom-left (19) and bottom-right (20) are the arrow size
     * plus `touchSlop` wide.
     */
    protected final void handlePointerPressed(int x, int y)
    {
        switch(state)
        {
        case 0:
        case 6:
            // Here the boxes also reach `touchSlop` above the arrow. Both corners are tested, so a
            // press counts once for each box it falls in.
            if(x >= 0 && x < arrowSprite.getWidth() + touchSlop && y <= screenHeight && y > (screenHeight - arrowSprite.getHeight()) - touchSlop)
            {
                keyPressed(19);
            }
            if(x > (screenWidth - arrowSprite.getWidth()) - touchSlop && x <= screenWidth && y <= screenHeight && y > (screenHeight - arrowSprite.getHeight()) - touchSlop)
            {
                keyPressed(20);
                return;
            }
            break;

        case 1:
            keyPressed(19);
            return;

        case 2:
            // Top of the menu items: the menu's centred top plus its offset, title lines and list
            // padding, matching what `paint` draws.
            int itemsTop = ((screenHeight - menu.getHeight() - StuntBikeLevel.bottomBar.getHeight()) >> 1) + menu.getTopOffset() + menu.titleLines.length * menu.font.getHeight() + menu.getListPadding();
            int itemsBottom = itemsTop + menu.listHeight - 2 * menu.getListPadding();
            if(x >= 0 && x < arrowSprite.getWidth() + touchSlop && y <= screenHeight && y > screenHeight - arrowSprite.getHeight())
            {
                keyPressed(19);
                return;
            }
            if(x > (screenWidth - arrowSprite.getWidth()) - touchSlop && x <= screenWidth && y <= screenHeight && y > screenHeight - arrowSprite.getHeight())
            {
                keyPressed(20);
                return;
            }
            if(x > 0 && x < screenWidth && y >= itemsTop && y <= itemsBottom)
            {
                menu.pointerPressed(x, y);
                return;
            }
            break;

        case 3:
            if(inPopup)
            {
                int popupTop = ((screenHeight - menu.getHeight() - StuntBikeLevel.bottomBar.getHeight()) >> 1) + menu.getTopOffset() + menu.titleLines.length * menu.lineHeight + menu.getListPadding();
                int popupBottom = popupTop + menu.lineHeight * Math.min(menu.getItemCount(), menu.visibleRows);
                if(x > 0 && x < screenWidth && y >= popupTop && y <= popupBottom)
                {
                    menu.pointerPressed(x, y);
                }
            } else
            if(game.level.tutorial.active && !game.level.tutorial.awaitingAction)
            {
                game.level.tutorial.textBox.pointerPressed(x, y);
            } else
            if(game.level.shopOpen)
            {
                game.level.menu.onPress(x, y);
            } else
            {
                // On a results screen that is not a completed level, tapping above the bottom bar
                // confirms.
                if(game.level.screenState == 3 && !game.level.levelComplete && y < screenHeight - StuntBikeLevel.bottomBar.getHeight())
                {
                    keyPressed(19);
                    return;
                }
                game.level.pointerPressed(x, y);
            }
            // The corner arrows are tested after the routing above, so a press on them also
            // reaches that target.
            if(x >= 0 && x < arrowSprite.getWidth() + touchSlop && y <= screenHeight && y > screenHeight - arrowSprite.getHeight())
            {
                keyPressed(19);
                return;
            }
            if(x > (screenWidth - arrowSprite.getWidth()) - touchSlop && x <= screenWidth && y <= screenHeight && y > screenHeight - arrowSprite.getHeight())
            {
                keyPressed(20);
            }
            break;

        case 5:
            int menuTop = (screenHeight - menu.getHeight() - StuntBikeLevel.bottomBar.getHeight()) >> 1;
            int menuBottom = menuTop + menu.getHeight();
            if(x >= 0 && x < arrowSprite.getWidth() + touchSlop && y <= screenHeight && y > screenHeight - arrowSprite.getHeight())
            {
                keyPressed(19);
                return;
            }
            if(x > 0 && x < screenWidth && y >= menuTop && y <= menuBottom)
            {
                menu.pointerPressed(x, y);
                return;
            }
            break;

        case 8:
            // Name entry: the left and right buttons send 15 and 17, and the OK sprite sends 19.
            SpriteButtons entry = panel;
            if(x >= entry.leftButtonX && x <= entry.leftButtonX + entry.buttonSprite.getWidth() && y >= entry.leftButtonY && y <= entry.leftButtonY + entry.buttonSprite.getHeight())
            {
                entry.handleKey(15);
                break;
            }
            if(x >= entry.rightButtonX && x <= entry.rightButtonX + entry.buttonSprite.getWidth() && y >= entry.rightButtonY && y <= entry.rightButtonY + entry.buttonSprite.getHeight())
            {
                entry.handleKey(17);
                break;
            }
            if(x >= entry.okSprite.getX() && x <= entry.okSprite.getX() + entry.okSprite.getWidth() && y >= entry.okSprite.getY() && y <= entry.okSprite.getY() + entry.okSprite.getHeight())
            {
                entry.handleKey(19);
            }
            return;
        }
    }

    /**
     * Forwards drags inside the open menu's list area, to the tutorial text, or to the level. The
     * shop gets no drag events here.
     */
    protected final void handlePointerDragged(int x, int y)
    {
        switch(state)
        {
        case 3:
            if(inPopup)
            {
                int popupTop = ((screenHeight - menu.getHeight() - StuntBikeLevel.bottomBar.getHeight()) >> 1) + menu.getTopOffset() + menu.titleLines.length * menu.lineHeight + menu.getListPadding();
                int popupBottom = popupTop + menu.lineHeight * Math.min(menu.getItemCount(), menu.visibleRows);
                if(x > 0 && x < screenWidth && y >= popupTop && y <= popupBottom)
                {
                    menu.pointerDragged(x, y);
                }
            } else
            if(game.level.tutorial.active && !game.level.tutorial.awaitingAction)
            {
                game.level.tutorial.textBox.pointerDragged(x, y);
            } else
            if(!game.level.shopOpen)
            {
                game.level.pointerDragged(x, y);
                return;
            }
            break;

        case 2:
            int itemsTop = ((screenHeight - menu.getHeight() - StuntBikeLevel.bottomBar.getHeight()) >> 1) + menu.getTopOffset() + menu.titleLines.length * menu.font.getHeight() + menu.getListPadding();
            int itemsBottom = itemsTop + menu.listHeight - 2 * menu.getListPadding();
            if(x > 0 && x < screenWidth && y >= itemsTop && y <= itemsBottom)
            {
                menu.pointerDragged(x, y);
                return;
            }
            break;

        case 5:
            int menuTop = (screenHeight - menu.getHeight() - StuntBikeLevel.bottomBar.getHeight()) >> 1;
            int menuBottom = menuTop + menu.getHeight();
            if(x > 0 && x < screenWidth && y >= menuTop && y <= menuBottom)
            {
                menu.pointerDragged(x, y);
                return;
            }
            break;
        }
    }

    /**
     * Forwards releases to the same targets as presses; the shop receives its release through
     * `onDrag`.
     */
    protected final void handlePointerReleased(int x, int y)
    {
        switch(state)
        {
        case 0:
        case 1:
        case 6:
            break;

        case 2:
        case 5:
            menu.pointerReleased(x, y);
            break;

        case 3:
            if(inPopup)
            {
                menu.pointerReleased(x, y);
                return;
            }
            if(game.level.tutorial.active && !game.level.tutorial.awaitingAction)
            {
                game.level.tutorial.textBox.pointerReleased(x, y);
                return;
            }
            if(game.level.shopOpen)
            {
                game.level.menu.onDrag(x, y);
                return;
            }
            game.level.pointerReleased(x, y);
            break;
        }
    }

    /**
     * Loads one page into the shared menu and records it in `subState`. Pages built with
     * `setItems` are selectable lists; pages built with `setText` show one block of text.
     */
    private void showMenuScreen(int type)
    {
        switch(type)
        {
        case 20:
            menu.setItems(new String[] {
                strings[0], strings[1], strings[49], strings[5], strings[6], strings[7]
            }, Graphics.HCENTER);
            menu.setTitle(strings[12]);
            menu.setRowSpacing(rowSpacing, 2);
            subState = 20;
            return;

        case 30:
            menu.setItems(new String[] {
                strings[15], strings[16], strings[17]
            }, Graphics.HCENTER);
            menu.setTitle(strings[1]);
            menu.setRowSpacing(rowSpacing, 2);
            subState = 30;
            return;

        case 21:
            menu.setItems(new String[] {
                strings[15], strings[16], strings[17]
            }, Graphics.HCENTER);
            menu.setTitle(strings[0]);
            menu.setRowSpacing(rowSpacing, 2);
            subState = 21;
            // Modes unlock with campaign progress: up to 10 unlocked levels only the first is
            // enabled, 11 to 20 the first two, above 20 all three; for example 15 leaves item 2
            // disabled.
            if(GameState.unlockedLevels <= 10)
            {
                menu.disableItem(1);
                menu.disableItem(2);
                return;
            }
            if(GameState.unlockedLevels <= 20)
            {
                menu.disableItem(2);
                return;
            }
            break;

        case 22:
            menu.setItems(new String[] {
                strings[15], strings[16], strings[17]
            }, Graphics.HCENTER);
            menu.setTitle(strings[5]);
            menu.setRowSpacing(rowSpacing, 2);
            subState = 22;
            return;

        case 35:
            menu.setItems(new String[] {
                strings[106], strings[107], strings[105]
            }, Graphics.HCENTER);
            menu.setTitle(strings[16]);
            menu.setRowSpacing(rowSpacing, 2);
            subState = 35;
            return;

        case 36:
            menu.setItems(new String[] {
                strings[106], strings[107], strings[105]
            }, Graphics.HCENTER);
            menu.setTitle(strings[17]);
            menu.setRowSpacing(rowSpacing, 2);
            subState = 36;
            return;

        case 23:
            // The placeholder is replaced in `strings` itself, so later calls find none until a
            // language reload brings it back.
            strings[24] = TextMenu.replace(strings[24], "[Ver]", "1.12.7");
            menu.setText(new String[] {
                strings[24]
            }, Graphics.LEFT);
            menu.setTitle(strings[6]);
            menu.setRowSpacing(rowSpacing, 2);
            subState = 23;
            return;

        case 27:
            menu.setText(new String[] {
                strings[108]
            }, Graphics.LEFT);
            menu.setTitle(strings[15]);
            menu.setRowSpacing(rowSpacing, 2);
            subState = 27;
            return;

        case 28:
            menu.setText(new String[] {
                strings[110]
            }, Graphics.LEFT);
            menu.setTitle(strings[16]);
            menu.setRowSpacing(rowSpacing, 2);
            subState = 28;
            return;

        case 29:
            menu.setText(new String[] {
                strings[109]
            }, Graphics.LEFT);
            menu.setTitle(strings[17]);
            menu.setRowSpacing(rowSpacing, 2);
            subState = 29;
            return;

        case 31:
            menu.setItems(new String[] {
                strings[10], strings[18]
            }, Graphics.HCENTER);
            menu.setTitle(strings[15]);
            menu.setRowSpacing(rowSpacing, 2);
            confirming = false;
            // With at most one level unlocked there is nothing to continue, so continue is
            // disabled and start-over preselected.
            if(GameState.unlockedLevels <= 1)
            {
                menu.select(1);
                menu.disableItem(0);
            }
            subState = 31;
            return;

        case 24:
            confirming = false;
            menu.setItems(new String[] {
                strings[3], strings[14], strings[4], strings[2]
            }, Graphics.HCENTER);
            // Items 0 and 1 get their on/off state appended.
            menu.setItemText((new StringBuffer()).append(strings[3]).append(" ").append(musicOn ? strings[64] : strings[65]).toString(), 0);
            menu.setItemText((new StringBuffer()).append(strings[14]).append(" ").append(sfxOn ? strings[64] : strings[65]).toString(), 1);
            menu.setTitle(strings[49]);
            menu.setRowSpacing(rowSpacing, 2);
            subState = 24;
            return;

        case 32:
            menu.setText(new String[] {
                formatScoreLines(getScores(0), 1)
            }, Graphics.LEFT);
            menu.setTitle(strings[15]);
            menu.setRowSpacing(rowSpacing, 2);
            subState = 32;
            return;

        case 33:
            menu.setText(new String[] {
                formatScoreLines(getScores(1), 2)
            }, Graphics.LEFT);
            menu.setTitle(strings[16]);
            menu.setRowSpacing(rowSpacing, 2);
            subState = 33;
            return;

        case 34:
            menu.setText(new String[] {
                formatScoreLines(getScores(2), 3)
            }, Graphics.LEFT);
            menu.setTitle(strings[17]);
            menu.setRowSpacing(rowSpacing, 2);
            subState = 34;
            return;

        case 25:
            languageNames = new String[languageList.size()];
            for(int i = 0; i < languageNames.length; i++)
            {
                languageNames[i] = languageList.elementAt(i).toString();
            }

            menu.setItems(languageNames, Graphics.HCENTER);
            // No title on first launch, when the pending target is still 5.
            if(transitionTarget == 5)
            {
                menu.setTitle(null);
            } else
            {
                menu.setTitle(strings[4]);
            }
            menu.setRowSpacing(rowSpacing, 2);
            subState = 25;
            return;

        case 26:
            String filledRows[] = new String[40];
            for(int i = 0; i < filledRows.length; i++)
            {
                // Rows are `strings[31]` minus its last character plus the level number. Rows from
                // index `unlockedLevels` on are disabled, so 3 unlocked leaves rows 1-3
                // selectable.
                filledRows[i] = (new StringBuffer()).append(strings[31].substring(0, strings[31].length() - 1)).append(" ").append(i + 1).toString();
            }

            menu.setItems(filledRows, Graphics.HCENTER);
            menu.setTitle(strings[15]);
            menu.setRowSpacing(rowSpacing, 2);
            for(int c = GameState.unlockedLevels; c < filledRows.length; c++)
            {
                menu.disableItem(c);
            }

            subState = 26;
            return;

        case 40:
            // "a" only fills the slot; item 3 is relabelled just below with the track name or the
            // off text.
            menu.setItems(new String[] {
                strings[10], strings[13], strings[11], "a", strings[14], strings[12]
            }, Graphics.HCENTER);
            menu.setItemText(musicOn ? musicLabels[musicTrack] : (new StringBuffer()).append(strings[3]).append(" ").append(strings[65]).toString(), 3);
            menu.setItemText((new StringBuffer()).append(strings[14]).append(" ").append(sfxOn ? strings[64] : strings[65]).toString(), 4);
            menu.setTitle(strings[75]);
            menu.setRowSpacing(rowSpacing, 2);
            // The shop item is disabled on level 1 of mode 1.
            if(GameState.gameMode == 1 && GameState.currentLevel == 1)
            {
                menu.disableItem(1);
            }
            subState = 40;
            return;

        default:
            return;
        }
    }

    /**
     * Always draws vertical bands with the black border lines. steps is the step count and bands the
     * number of bands.
     */
    static void drawGradientFrame(Graphics g, int x, int y, int w, int h, int c1, int c2, int steps, int bands, boolean hl)
    {
        drawGradient(g, x, y, w, h, c1, c2, steps, bands, true, true);
    }

    /**
     * Works in 10-bit fixed point. Band i gets color1 + i*(color2-color1)/steps per channel, so
     * with bands equal to steps the last band stops one step short of color2. With vertical set,
     * bands stack top to bottom over h; otherwise left to right over w. Each band is drawn one
     * pixel longer so truncation leaves no gaps. Example: h 300 and steps 30 give bands 10 px
     * apart and 11 px tall, and a channel going 0 to 255 is 127 at band 15.
     */
    private static void drawGradient(Graphics g, int x, int y, int w, int h, int color1, int color2, int steps, int bands, boolean vertical, boolean border)
    {
        // Border mode grows the area one pixel upward, and the black rules then go two pixels
        // above the given top and at y+h.
        if(border)
        {
            h++;
            y--;
        }
        int r1 = color1 >> 16 & 0xff;
        int g1 = color1 >> 8 & 0xff;
        int b1 = color1 & 0xff;
        int r2 = color2 >> 16 & 0xff;
        int g2 = color2 >> 8 & 0xff;
        int b2 = color2 & 0xff;
        int stepsScaled = steps << 10;
        // `pos` and `step` are scaled by 1024 so band edges accumulate without rounding drift.
        int pos = vertical ? y << 10 : x << 10;
        int step = vertical ? (h << 10) / steps : (w << 10) / steps;
        for(int i = 0; i < bands; i++)
        {
            int r = r1 + ((i * (r2 - r1) << 10) / stepsScaled);
            int gi = g1 + ((i * (g2 - g1) << 10) / stepsScaled);
            int bi = b1 + ((i * (b2 - b1) << 10) / stepsScaled);
            g.setColor(r, gi, bi);
            if(vertical)
            {
                g.fillRect(x, pos >> 10, w, (step >> 10) + 1);
            } else
            {
                g.fillRect(pos >> 10, y, (step >> 10) + 1, h);
            }
            pos += step;
        }

        if(border)
        {
            g.setColor(0);
            g.drawLine(x, y - 1, x + w, y - 1);
            g.drawLine(x, y + h, x + w, y + h);
        }
    }

    // Maps accented characters of the Czech language to their glyph index, -1 otherwise.
    public static int glyphIndex(int raw)
    {
        // Only language 2 maps characters. The upper- and lower-case code points of each letter
        // give the same glyph index; for example 268 and 269 both give 13.
        switch(languageId)
        {
        case 2:
            switch(raw)
            {
            case 260:
            case 261:
                return 4;

            case 268:
            case 269:
                return 13;

            case 270:
            case 271:
                return 1;

            case 282:
            case 283:
                return 15;

            case 280:
            case 281:
                return 7;

            case 340:
            case 341:
                return 20;

            case 313:
            case 314:
                return 2;

            case 327:
            case 328:
                return 0;

            case 211:
            case 243:
                return 9;

            case 352:
            case 353:
                return 12;

            case 356:
            case 357:
                return 19;

            case 193:
            case 225:
                return 3;

            case 201:
            case 233:
                return 5;

            case 221:
            case 253:
                return 8;

            case 218:
            case 250:
                return 14;

            case 366:
            case 367:
                return 18;

            case 196:
            case 228:
                return 11;

            case 212:
            case 244:
                return 17;

            case 344:
            case 345:
                return 10;

            case 205:
            case 237:
                return 16;

            case 381:
            case 382:
                return 6;

            default:
                return -1;
            }

        default:
            break;
        }
        return -1;
    }

    /**
     * Fills the image tables. Entry i of `imageFiles` and of `imageSizes` describe the same image,
     * and these indices are the ids `createSprite` and `releaseImage` take.
     */
    static
    {
        imageFiles = new String[] {
            "s_logo_210x174", "s_splash_225x145", "g_rampa3_355x355_12", "g_rampa2_235x235_11",
            "g_blysk_101x102", "g_rampa1_207x123_10", "g_bum_55x54", "g_belka_240x41", "g_obr_35x35", "g_font_7x12",
            "g_tile3_62x62", "g_tile2_62x62", "g_tile1_62x62", "g_backdoor_25x25_22", "g_epup_25x25_18",
            "g_tpup_25x25_17", "g_ipup_25x25_16", "g_hpup_25x25_15", "g_spup_25x25_14", "g_bpup_25x25_13",
            "g_icons_30x31", "g_klucz_27x27", "g_klodka_27x27", "g_box9_45x77_9", "g_box8_77x45_8",
            "g_box6_45x77_6", "g_box5_77x45_5", "g_box3_45x77_3", "g_box2_77x45_2", "g_nakretka2_53x54",
            "g_box7_45x45_7", "g_box4_45x45_4", "g_box1_45x45_1", "g_strztut_21x21", "g_fontcz_7x12",
            "g_ikona2_41x41", "g_ikona1_41x41", "g_mina_39x39_20", "g_magnes3_27x27", "g_magnes2_27x27",
            "g_magnes1_27x27", "g_nakretka1_29x33", "g_touchP_30x30", "g_touchL_30x30", "g_touchG_30x30",
            "g_touchD_30x30", "g_strzikony_15x15", "g_cyfry_15x15", "g_solpan_27x27_21", "g_emp_27x27_19",
            "g_strz_17x13", "g_timer_19x19", "g_kulka3_19x19", "g_kulka2_19x19", "g_kulka1_19x19",
            "g_staricon_17x17", "g_powicon_16x17"
        };
        imageSizes = new int[][] {
            {210, 174, -1}, {225, 145, -1}, {355, 355, 12}, {235, 235, 11}, {101, 102, -1},
            {207, 123, 10}, {55, 54, -1}, {240, 41, -1}, {35, 35, -1}, {7, 12, -1}, {62, 62, -1}, {62, 62, -1},
            {62, 62, -1}, {25, 25, 22}, {25, 25, 18}, {25, 25, 17}, {25, 25, 16}, {25, 25, 15}, {25, 25, 14},
            {25, 25, 13}, {30, 31, -1}, {27, 27, -1}, {27, 27, -1}, {45, 77, 9}, {77, 45, 8}, {45, 77, 6},
            {77, 45, 5}, {45, 77, 3}, {77, 45, 2}, {53, 54, -1}, {45, 45, 7}, {45, 45, 4}, {45, 45, 1},
            {21, 21, -1}, {7, 12, -1}, {41, 41, -1}, {41, 41, -1}, {39, 39, 20}, {27, 27, -1}, {27, 27, -1},
            {27, 27, -1}, {29, 33, -1}, {30, 30, -1}, {30, 30, -1}, {30, 30, -1}, {30, 30, -1}, {15, 15, -1},
            {15, 15, -1}, {27, 27, 21}, {27, 27, 19}, {17, 13, -1}, {19, 19, -1}, {19, 19, -1}, {19, 19, -1},
            {19, 19, -1}, {17, 17, -1}, {16, 17, -1}
        };
        objectImageIds = new int[] {
            -1, 32, 28, 27, 31, 26, 25, 30, 24, 23, 5, 3, 2, 19, 18, 17, 16, 15, 14, 49, 37, 48, 13
        };
    }
}
