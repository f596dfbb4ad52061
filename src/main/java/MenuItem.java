/*
 * A single cell of a shop row, either a sprite (kind 1) or wrapped text (kind 2), placed at x, y
 * relative to its row. Text cells wrap through TextMenu.splitLines and take their width from the
 * longest line's character count times ShopMenu.charWidth, capped at the given maximum. paint adds
 * the row's offset and draws either the sprite or each line. setText rewraps later price and level
 * changes within the same maximum width.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class MenuItem {
    public int width;
    public int height;
    private int maxWidth;
    public String[] lines;
    public Sprite sprite;
    private int x;
    private int y;
    /**
     * 1 for a sprite cell, 2 for a text cell; paint draws nothing for any other value.
     */
    private int kind;

    /**
     * Size comes from the sprite's frame size; lines stays null, so only paint's sprite branch
     * applies to this cell.
     */
    MenuItem(int x, int y, Sprite sprite) {
        this.kind = 1;
        this.x = x;
        this.y = y;
        this.sprite = sprite;
        this.width = sprite.getWidth();
        this.height = sprite.getHeight();
    }

    /**
     * width starts at 0 and grows to the widest line. For example, lines of 3 and 5 characters
     * with charWidth 7 give 35, which is then capped at maxWidth. Height counts rowHeight per line
     * plus 6.
     */
    MenuItem(int x, int y, String text, int maxWidth) {
        this.kind = 2;
        this.x = x;
        this.y = y;
        this.lines = TextMenu.splitLines(text, maxWidth, 2, Font.getDefaultFont(), StuntBikeLevel.fontSprite);

        for(int line = 0; line < this.lines.length; ++line) {
            this.width = Math.max(this.width, this.lines[line].length() * ShopMenu.charWidth);
        }

		// These two captions sit on a row's bottom line. Moving up one line step (rowHeight + 2,
		// as paint spaces them) per extra line keeps the last line where a single line would be.
		if((text.equals(GameScreen.strings[30]) ||
						   text.equals(GameScreen.strings[42])) && this.lines.length > 1) 
		{
			this.y -= (ShopMenu.rowHeight + 2) * (this.lines.length - 1);
		}

        this.width = Math.min(maxWidth, this.width);
        this.height = this.lines.length * ShopMenu.rowHeight + 6;
        this.maxWidth = maxWidth;
    }

    /**
     * Rewraps to the width fixed at construction and recomputes width from zero. Height and y are
     * left as they were, so the cell keeps its original vertical size.
     */
    public final void setText(String text) {
        this.lines = null;
        this.lines = TextMenu.splitLines(text, this.maxWidth, 2, Font.getDefaultFont(), StuntBikeLevel.fontSprite);
        this.width = 0;

        for(int line = 0; line < this.lines.length; ++line) {
            this.width = Math.max(this.width, this.lines[line].length() * ShopMenu.charWidth);
        }

        this.width = Math.min(this.maxWidth, this.width);
    }

    public final void paint(Graphics graphics, int offsetX, int offsetY) {
        switch(this.kind) {
        case 1:
            this.sprite.setPosition(this.x + offsetX, this.y + offsetY);
            this.sprite.paint(graphics);
            break;
        case 2:
            int lineOffset = 0;

            for(int line = 0; line < this.lines.length; ++line) {
                // Lines are trimmed before drawing so wrapped lines start flush at x; each line
                // sits rowHeight + 2 below the one before.
                StuntBikeLevel.drawText(graphics, this.lines[line].trim(), this.x + offsetX, this.y + offsetY + lineOffset, StuntBikeLevel.fontSprite, Graphics.LEFT, -1);
                lineOffset += ShopMenu.rowHeight + 2;
            }
        }

    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    /**
     * Returns the new x so the call can be used as a value.
     */
    static int setX(MenuItem item, int x) {
        item.x = x;
        return x;
    }

    static int getX(MenuItem item) {
        return item.x;
    }
}
