import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It shows one full-screen canvas, mc, which holds the GameScreen, runs the frame loop
 * and passes keys and pointer events on as the game's codes.
 */
public final class Main extends MIDlet
{

    public static MainCanvas mc;

    /**
     * The canvas is created once; a later start only shows it again.
     */
    protected void startApp()
    {
        if(mc == null)
        {
            mc = new MainCanvas(this);
            Display.getDisplay(this).setCurrent(mc);
            new Thread(mc).start();
            return;
        }
        Display.getDisplay(this).setCurrent(mc);
    }

    /**
     * The emulator calls this when its window is minimised: the pause overlay comes up, as when
     * the canvas is hidden.
     */
    protected void pauseApp()
    {
        if(mc != null)
        {
            mc.hideNotify();
        }
    }

    /**
     * Ends the frame loop.
     */
    protected void destroyApp(boolean unconditional)
    {
        AppFlags.exitRequested = true;
    }

    /**
     * Reads a strings file: UTF-8 text, one string a line, so line i is strings[i]. A "\r" before
     * the line end is dropped, and a last line without a line end still counts.
     */
    public static String[] readLanguage(String path)
        throws IOException
    {
        InputStreamReader reader = new InputStreamReader("".getClass().getResourceAsStream(path), "UTF-8");
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int c;
        while((c = reader.read()) != -1)
        {
            if(c == '\n')
            {
                lines.addElement(line.toString());
                line.setLength(0);
            } else
            if(c != '\r')
            {
                line.append((char)c);
            }
        }
        if(line.length() > 0)
        {
            lines.addElement(line.toString());
        }
        reader.close();
        String strings[] = new String[lines.size()];
        lines.copyInto(strings);
        return strings;
    }

    /**
     * Full-screen canvas holding the game. Its thread calls update() and repaints about 15 times a
     * second, the rate StuntBikeLevel counts as one clock second, until AppFlags.exitRequested is
     * set.
     */
    public static final class MainCanvas extends Canvas
      implements Runnable
    {

        private static final int FRAME_MILLIS = 66;
        public GameScreen game;
        private Main midlet;

        /**
         * GameScreen reads the screen size in its constructor, so the sizes are set first. The
         * loading bar sits at two thirds of the height.
         */
        MainCanvas(Main midlet)
        {
            this.midlet = midlet;
            setFullScreenMode(true);
            GameScreen.screenWidth = getWidth();
            GameScreen.screenHeight = getHeight();
            GameScreen.centerX = GameScreen.screenWidth / 2;
            GameScreen.progressY = (GameScreen.screenHeight << 1) / 3;
            game = new GameScreen();
        }

        public void run()
        {
            while(!AppFlags.exitRequested)
            {
                long start = System.currentTimeMillis();
                game.update();
                game.checkMusicEnd();
                repaint();
                serviceRepaints();
                // Sleeps what is left of the frame, and at least 1 ms so the key events get
                // their turn.
                long rest = FRAME_MILLIS - (System.currentTimeMillis() - start);
                try
                {
                    Thread.sleep(rest > 0L ? rest : 1L);
                }
                catch(InterruptedException e) { }
            }
            midlet.notifyDestroyed();
        }

        protected void paint(Graphics g)
        {
            game.paint(g);
        }

        /**
         * Soft keys -6 and -7 become 19 and 20, clear -8 becomes 11, the digits 1 to 9 keep their
         * codes (49 to 57) and the arrows and fire go through their game actions: up 15, right 16,
         * down 17, left 18, fire 21. Other keys give 0 and are not passed on.
         */
        private int gameKey(int keyCode)
        {
            switch(keyCode)
            {
            case -6:
                return 19;

            case -7:
                return 20;

            case -8:
                return 11;
            }
            if(keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9)
            {
                return keyCode;
            }
            switch(getGameAction(keyCode))
            {
            case UP:
                return 15;

            case RIGHT:
                return 16;

            case DOWN:
                return 17;

            case LEFT:
                return 18;

            case FIRE:
                return 21;
            }
            return 0;
        }

        protected void keyPressed(int keyCode)
        {
            int key = gameKey(keyCode);
            if(key != 0)
            {
                game.keyPressed(key);
            }
        }

        protected void keyReleased(int keyCode)
        {
            int key = gameKey(keyCode);
            if(key != 0)
            {
                game.keyReleased(key);
            }
        }

        protected void pointerPressed(int x, int y)
        {
            game.handlePointerPressed(x, y);
        }

        protected void pointerDragged(int x, int y)
        {
            game.handlePointerDragged(x, y);
        }

        protected void pointerReleased(int x, int y)
        {
            game.handlePointerReleased(x, y);
        }

        /**
         * Shows the pause overlay. It needs the strings for its text and arrowSprite for its icon:
         * both exist from the music question on, while the first-run language screen has no
         * strings yet.
         */
        protected void hideNotify()
        {
            if(GameScreen.strings != null && GameScreen.arrowSprite != null)
            {
                game.startSplash();
            }
        }
    }
}
