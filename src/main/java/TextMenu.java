import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * A box of text lines: either a list of items (setItems: title, selection with highlight and
 * cursor, disabled items, scrolling) or pages of text (setText). It serves GameScreen's menus, the
 * level's reward box and the tutorial's text box. The statics wrap, measure and draw text; drawText
 * uses the sprite font.
 *
 * Layout below the position given to setPosition: the title lines, lineHeight apart; a gap of
 * getTopOffset(); then the list, listHeight high, whose rows start getListPadding() below its top
 * and are lineHeight apart, visibleRows of them at a time. Across: padding, the cursor column, the
 * text area, padding. Every line, title or row, is lineHeight high: the glyph height plus the item
 * spacing.
 */
public final class TextMenu
{

    /**
     * Fill of the selected row; ShopMenu and the loading bar use it too.
     */
    public static int highlightColor = 0x66ccff;
    private static final int DISABLED_COLOR = 0x808080;
    private static final int TOP_OFFSET = 2;
    private static final int LIST_PADDING = 1;
    public Font font;
    /**
     * Null for font kind 1, the device font, which is the kind the game uses.
     */
    public Sprite fontSprite;
    public Sprite cursorSprite;
    public String titleLines[] = new String[0];
    public boolean enabled[] = new boolean[0];
    public int selectedIndex;
    public int visibleRows;
    public int lineHeight;
    public int listHeight;
    public int padding = 4;
    /**
     * True while the last line of the content is shown, also when everything fits at once.
     */
    public boolean atLastPage = true;
    /**
     * 1 measures and draws with the device font, 2 with the sprite font.
     */
    private int fontKind;
    private int width;
    private int height;
    private int x;
    private int y;
    private int itemSpacing = 2;
    private String title;
    private String items[] = new String[0];
    private String texts[] = new String[0];
    private boolean textMode;
    private int anchor = Graphics.HCENTER;
    /**
     * The wrapped content. lineItem gives the item a line belongs to (-1 in text mode), firstLine
     * the first line of each item, with one more entry holding the line count.
     */
    private String lines[] = new String[0];
    private int lineItem[] = new int[0];
    private int firstLine[] = new int[1];
    private int topLine;
    private boolean pressed;
    private int pressedItem;
    private boolean dragged;
    private int dragY;

    public TextMenu(int width, int height, int fontKind)
    {
        this.width = width;
        this.height = height;
        this.fontKind = fontKind;
        font = Font.getDefaultFont();
        if(fontKind == 2)
        {
            fontSprite = StuntBikeLevel.fontSprite;
        }
        cursorSprite = GameScreen.createSprite(50);
        cursorSprite.setFrame(0);
        layout();
    }

    /**
     * Shows the items as a list, all enabled, the first selected. anchor is the Graphics anchor of
     * the item text in the text area (1 centre, 4 left, 8 right).
     */
    public final void setItems(String items[], int anchor)
    {
        this.items = items;
        this.anchor = anchor;
        textMode = false;
        enabled = new boolean[items.length];
        for(int i = 0; i < items.length; i++)
        {
            enabled[i] = true;
        }

        selectedIndex = 0;
        topLine = 0;
        pressed = false;
        layout();
    }

    /**
     * Shows the texts as pages, wrapped to the text area; "\n" breaks a line. Nothing is
     * selectable.
     */
    public final void setText(String texts[], int anchor)
    {
        this.texts = texts;
        this.anchor = anchor;
        textMode = true;
        items = new String[0];
        enabled = new boolean[0];
        selectedIndex = 0;
        pressed = false;
        layout();
    }

    /**
     * Null removes the title.
     */
    public final void setTitle(String title)
    {
        this.title = title;
        layout();
    }

    public final void setItemText(String text, int index)
    {
        items[index] = text;
        layout();
    }

    /**
     * padding is the margin on both sides, spacing the pixels added to the glyph height for each
     * line.
     */
    public final void setRowSpacing(int padding, int spacing)
    {
        this.padding = padding;
        itemSpacing = spacing;
        layout();
    }

    public final int getItemSpacing()
    {
        return itemSpacing;
    }

    public final int getTopOffset()
    {
        return TOP_OFFSET;
    }

    public final int getListPadding()
    {
        return LIST_PADDING;
    }

    public final int getItemCount()
    {
        return items.length;
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }

    public final void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
        layout();
    }

    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Selects the item as it is, enabled or not, and scrolls it into view.
     */
    public final void select(int index)
    {
        selectedIndex = index;
        showSelected();
    }

    public final void disableItem(int index)
    {
        enabled[index] = false;
    }

    public final void enableItem(int index)
    {
        enabled[index] = true;
    }

    /**
     * 17 and 15: in a list the next or previous enabled item, if there is one; in text the next or
     * previous page. Other keys do nothing.
     */
    public final void handleKey(int key)
    {
        if(textMode)
        {
            if(key == 17)
            {
                scrollTo(topLine + visibleRows);
            } else
            if(key == 15)
            {
                scrollTo(topLine - visibleRows);
            }
            return;
        }
        int step;
        if(key == 17)
        {
            step = 1;
        } else
        if(key == 15)
        {
            step = -1;
        } else
        {
            return;
        }
        for(int i = selectedIndex + step; i >= 0 && i < items.length; i += step)
        {
            if(enabled[i])
            {
                selectedIndex = i;
                break;
            }
        }

        showSelected();
    }

    public final void paint(Graphics g)
    {
        g.setFont(font);
        for(int i = 0; i < titleLines.length; i++)
        {
            drawLine(g, titleLines[i], x + width / 2, y + i * lineHeight + itemSpacing / 2, Graphics.HCENTER, 0);
        }

        int rowsTop = getRowsTop();
        int areaLeft = x + padding + cursorSprite.getWidth();
        int areaWidth = width - 2 * padding - cursorSprite.getWidth();
        int lineX = areaLeft;
        if(anchor == Graphics.HCENTER)
        {
            lineX = areaLeft + areaWidth / 2;
        } else
        if(anchor == Graphics.RIGHT)
        {
            lineX = areaLeft + areaWidth;
        }
        for(int r = topLine; r < lines.length && r < topLine + visibleRows; r++)
        {
            int rowY = rowsTop + (r - topLine) * lineHeight;
            int item = lineItem[r];
            int color = 0;
            if(item >= 0)
            {
                if(item == selectedIndex)
                {
                    g.setColor(highlightColor);
                    g.fillRect(x + padding, rowY, width - 2 * padding, lineHeight);
                    if(r == firstLine[item])
                    {
                        cursorSprite.setPosition(x + padding, rowY + (lineHeight - cursorSprite.getHeight()) / 2);
                        cursorSprite.paint(g);
                    }
                }
                if(!enabled[item])
                {
                    color = DISABLED_COLOR;
                }
            }
            drawLine(g, lines[r], lineX, rowY + itemSpacing / 2, anchor, color);
        }

    }

    /**
     * In a list, a press on an enabled row selects it. In text, only presses inside the box count.
     */
    public final void pointerPressed(int px, int py)
    {
        pressed = false;
        dragged = false;
        pressedItem = -1;
        dragY = py;
        if(textMode)
        {
            pressed = px >= x && px < x + width && py >= y && py < y + height;
            return;
        }
        int line = lineAt(px, py);
        if(line < 0)
        {
            return;
        }
        pressed = true;
        int item = lineItem[line];
        if(enabled[item])
        {
            selectedIndex = item;
            pressedItem = item;
        }
    }

    /**
     * Each lineHeight of drag scrolls the content one line, the way the finger moves.
     */
    public final void pointerDragged(int px, int py)
    {
        if(!pressed)
        {
            return;
        }
        int steps = (dragY - py) / lineHeight;
        if(steps != 0)
        {
            dragged = true;
            dragY -= steps * lineHeight;
            scrollTo(topLine + steps);
        }
    }

    /**
     * A tap without a drag acts as a key of the screen: in text a press and release of key 17 (the
     * next page, or what the screen does on the last one), in a list key 19 (confirm) when released
     * on the row it pressed.
     */
    public final void pointerReleased(int px, int py)
    {
        if(!pressed)
        {
            return;
        }
        pressed = false;
        if(dragged)
        {
            return;
        }
        if(textMode)
        {
            Main.mc.game.keyPressed(17);
            Main.mc.game.keyReleased(17);
            return;
        }
        int line = lineAt(px, py);
        if(pressedItem >= 0 && line >= 0 && lineItem[line] == pressedItem)
        {
            Main.mc.game.keyPressed(19);
        }
    }

    /**
     * Rewraps title and content for the current size, spacing and padding. Text goes back to its
     * first page; a list keeps its selection in view.
     */
    private void layout()
    {
        lineHeight = (fontSprite != null ? fontSprite.getHeight() : font.getHeight()) + itemSpacing;
        if(title == null)
        {
            titleLines = new String[0];
        } else
        {
            titleLines = splitLines(title, width - 2 * padding, fontKind, font, fontSprite);
        }
        listHeight = height - TOP_OFFSET - titleLines.length * lineHeight;
        visibleRows = Math.max(1, (listHeight - 2 * LIST_PADDING) / lineHeight);
        String sources[] = textMode ? texts : items;
        int areaWidth = width - 2 * padding - cursorSprite.getWidth();
        String parts[][] = new String[sources.length][];
        int count = 0;
        for(int i = 0; i < sources.length; i++)
        {
            parts[i] = splitLines(sources[i], areaWidth, fontKind, font, fontSprite);
            count += parts[i].length;
        }

        lines = new String[count];
        lineItem = new int[count];
        firstLine = new int[sources.length + 1];
        int n = 0;
        for(int i = 0; i < sources.length; i++)
        {
            firstLine[i] = n;
            for(int j = 0; j < parts[i].length; j++)
            {
                lines[n] = parts[i][j];
                lineItem[n] = textMode ? -1 : i;
                n++;
            }

        }

        firstLine[sources.length] = n;
        if(textMode)
        {
            scrollTo(0);
        } else
        {
            showSelected();
        }
    }

    /**
     * Scrolls the least that shows all lines of the selected item, as far as the window allows.
     */
    private void showSelected()
    {
        if(items.length == 0)
        {
            scrollTo(0);
            return;
        }
        int top = topLine;
        int last = firstLine[selectedIndex + 1] - 1;
        if(last >= top + visibleRows)
        {
            top = last - visibleRows + 1;
        }
        if(firstLine[selectedIndex] < top)
        {
            top = firstLine[selectedIndex];
        }
        scrollTo(top);
    }

    private void scrollTo(int line)
    {
        topLine = Math.max(0, Math.min(line, lines.length - visibleRows));
        atLastPage = topLine + visibleRows >= lines.length;
    }

    private int getRowsTop()
    {
        return y + TOP_OFFSET + titleLines.length * lineHeight + LIST_PADDING;
    }

    /**
     * The shown line under the point, or -1.
     */
    private int lineAt(int px, int py)
    {
        int rowsTop = getRowsTop();
        if(px < x || px >= x + width || py < rowsTop)
        {
            return -1;
        }
        int line = topLine + (py - rowsTop) / lineHeight;
        if(line >= topLine + visibleRows || line >= lines.length)
        {
            return -1;
        }
        return line;
    }

    private void drawLine(Graphics g, String text, int lx, int ly, int anchor, int color)
    {
        if(fontSprite != null)
        {
            drawText(g, text, lx, ly, fontSprite, anchor, color);
            return;
        }
        g.setColor(color);
        g.drawString(text, lx, ly, anchor | Graphics.TOP);
    }

    /**
     * Returns text with every occurrence of from replaced by to.
     */
    public static String replace(String text, String from, String to)
    {
        StringBuffer result = new StringBuffer();
        int start = 0;
        int found;
        while((found = text.indexOf(from, start)) >= 0)
        {
            result.append(text.substring(start, found)).append(to);
            start = found + from.length();
        }

        return result.append(text.substring(start)).toString();
    }

    /**
     * Wraps text into lines no wider than width, breaking at spaces (the space is dropped) and
     * after each "\n"; a final "\n" adds no empty line. A word wider than width stays whole on its
     * own line. measure 1 measures with font, 2 with the sprite font fontSprite.
     */
    public static String[] splitLines(String text, int width, int measure, Font font, Sprite fontSprite)
    {
        Vector lines = new Vector();
        int start = 0;
        while(true)
        {
            int end = text.indexOf('\n', start);
            String paragraph = text.substring(start, end < 0 ? text.length() : end);
            if(end < 0 && start > 0 && paragraph.length() == 0)
            {
                break;
            }
            String line = null;
            int pos = 0;
            while(true)
            {
                int space = paragraph.indexOf(' ', pos);
                String word = paragraph.substring(pos, space < 0 ? paragraph.length() : space);
                if(line == null)
                {
                    line = word;
                } else
                {
                    String longer = (new StringBuffer()).append(line).append(" ").append(word).toString();
                    int longerWidth = measure == 2 ? stringWidth(longer, fontSprite, -1) : font.stringWidth(longer);
                    if(longerWidth <= width)
                    {
                        line = longer;
                    } else
                    {
                        lines.addElement(line);
                        line = word;
                    }
                }
                if(space < 0)
                {
                    break;
                }
                pos = space + 1;
            }
            lines.addElement(line);
            if(end < 0)
            {
                break;
            }
            start = end + 1;
        }
        String result[] = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Width of the first length characters of text (all of them when length is -1) in the sprite
     * font: every character steps the frame width less one.
     */
    public static int stringWidth(String text, Sprite font, int length)
    {
        return (length < 0 ? text.length() : length) * (font.getWidth() - 1);
    }

    /**
     * Draws text in the sprite font with its top at y; anchor is a Graphics anchor for x (4 left,
     * 1 centre, 8 right). Characters 32 to 126 are frames c - 32 of font; a character that
     * GameScreen.glyphIndex maps to a frame f >= 0 is frame f of GameScreen.glyphSprite; any other
     * character is left blank. Each one steps the frame width less one. The glyphs are images, so
     * color is not applied (callers pass -1).
     */
    public static void drawText(Graphics g, String text, int x, int y, Sprite font, int anchor, int color)
    {
        int step = font.getWidth() - 1;
        if((anchor & Graphics.HCENTER) != 0)
        {
            x -= stringWidth(text, font, -1) / 2;
        } else
        if((anchor & Graphics.RIGHT) != 0)
        {
            x -= stringWidth(text, font, -1);
        }
        for(int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if(c >= 32 && c <= 126)
            {
                font.setFrame(c - 32);
                font.setPosition(x, y);
                font.paint(g);
            } else
            {
                int frame = GameScreen.glyphIndex(c);
                if(frame >= 0)
                {
                    GameScreen.glyphSprite.setFrame(frame);
                    GameScreen.glyphSprite.setPosition(x, y);
                    GameScreen.glyphSprite.paint(g);
                }
            }
            x += step;
        }

    }
}
