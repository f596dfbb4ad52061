import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Name entry for the score tables: a row of letters A to Z in the sprite font, each starting at
 * 'A'. Key 15 (or 2) steps the current letter back and 17 (or 8) forward, both wrapping; 19 (or
 * fire, or 5) confirms it and moves on, and after the last letter the entry is finished. The current letter is boxed, with the two
 * arrow buttons to its left and right; the OK icon stands right of the row. paint() records where
 * the buttons are, for GameScreen's pointer tests.
 */
public final class SpriteButtons
{

    /**
     * Space between a letter and its arrow buttons, and before the OK icon.
     */
    private static final int GAP = 4;
    public Sprite fontSprite;
    public Sprite buttonSprite;
    public Sprite okSprite;
    public boolean finished;
    /**
     * Top left corner of the button left of the current letter, which acts as key 15.
     */
    public int leftButtonX;
    public int leftButtonY;
    /**
     * Top left corner of the button right of the current letter, which acts as key 17.
     */
    public int rightButtonX;
    public int rightButtonY;
    private char letters[];
    private int current;
    /**
     * Distance between letters: room for one arrow button between two letters.
     */
    private int letterStep;

    public SpriteButtons(int length, Sprite fontSprite, Sprite buttonSprite, Sprite okSprite)
    {
        this.fontSprite = fontSprite;
        this.buttonSprite = buttonSprite;
        this.okSprite = okSprite;
        letters = new char[length];
        for(int i = 0; i < length; i++)
        {
            letters[i] = 'A';
        }

        letterStep = fontSprite.getWidth() + buttonSprite.getWidth() + 2 * GAP;
    }

    /**
     * Keys after the last confirm are ignored, since there is no current letter left.
     */
    public final void handleKey(int key)
    {
        if(finished)
        {
            return;
        }
        switch(key)
        {
        case 15:
        case 50:
            letters[current] = letters[current] == 'A' ? 'Z' : (char)(letters[current] - 1);
            break;

        case 17:
        case 56:
            letters[current] = letters[current] == 'Z' ? 'A' : (char)(letters[current] + 1);
            break;

        case 19:
        case 21:
        case 53:
            if(++current == letters.length)
            {
                finished = true;
            }
            break;
        }
    }

    public final String getName()
    {
        return new String(letters);
    }

    /**
     * The letter row with an arrow button at each end, a double gap, then the OK icon. Example:
     * three 7 px letters with 17 px buttons give 17 + 4 + 2 * 32 + 7 + 4 + 17 + 8 + 30 = 151.
     */
    public final int getWidth()
    {
        return rowWidth() + 2 * GAP + okSprite.getWidth();
    }

    public final int getHeight()
    {
        return Math.max(okSprite.getHeight(), Math.max(buttonSprite.getHeight(), fontSprite.getHeight() + 4));
    }

    private int rowWidth()
    {
        return 2 * (buttonSprite.getWidth() + GAP) + (letters.length - 1) * letterStep + fontSprite.getWidth();
    }

    /**
     * Everything is centred on the panel's middle line; x and y are its top left corner.
     */
    public final void paint(Graphics g, int x, int y)
    {
        int middle = y + getHeight() / 2;
        int letterTop = middle - fontSprite.getHeight() / 2;
        int firstX = x + buttonSprite.getWidth() + GAP;
        if(!finished)
        {
            int currentX = firstX + current * letterStep;
            g.setColor(0xffffff);
            g.fillRect(currentX - 2, letterTop - 2, fontSprite.getWidth() + 3, fontSprite.getHeight() + 3);
            g.setColor(0);
            g.drawRect(currentX - 2, letterTop - 2, fontSprite.getWidth() + 3, fontSprite.getHeight() + 3);
            leftButtonX = currentX - GAP - buttonSprite.getWidth();
            leftButtonY = middle - buttonSprite.getHeight() / 2;
            rightButtonX = currentX + fontSprite.getWidth() + GAP;
            rightButtonY = leftButtonY;
            // Frame 1 points left and frame 0 right (TextMenu's cursor is frame 0).
            buttonSprite.setFrame(1);
            buttonSprite.setPosition(leftButtonX, leftButtonY);
            buttonSprite.paint(g);
            buttonSprite.setFrame(0);
            buttonSprite.setPosition(rightButtonX, rightButtonY);
            buttonSprite.paint(g);
        }
        // StuntBikeLevel.drawText draws 2 px above the y it is given, so this puts each glyph's
        // top at letterTop.
        for(int i = 0; i < letters.length; i++)
        {
            StuntBikeLevel.drawText(g, String.valueOf(letters[i]), firstX + i * letterStep, letterTop + 2, fontSprite, Graphics.LEFT, -1);
        }

        okSprite.setFrame(0);
        okSprite.setPosition(x + rowWidth() + 2 * GAP, middle - okSprite.getHeight() / 2);
        okSprite.paint(g);
    }
}
