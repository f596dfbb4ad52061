/*
 * Runs a scrolling shop list that shows one row at a time. buildItems lays out MenuItem cells into
 * MenuRow rows according to GameState.gameMode and the current upgrade levels, and refreshItem
 * rewrites the two upgrade rows when those levels change. selectNext, selectPrevious, onPress and
 * onDrag move the shared selected and scrollIndex pair, which paint reads to draw the highlighted
 * row and to place the scroll thumb. setMode fills helpLines and sets helpShown, after which paint
 * overlays the help box and changes the right-hand arrow. buildItems must run before paint,
 * dispose or refreshItem, since items is null until then.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ShopMenu {

    /**
     * Width passed to the constructor. The buttons, columns, highlight and clip use it, while the
     * gradient frames and help box use GameScreen.screenWidth.
     */
    private int screenWidth;
    private MenuRow[] items;
    public int selected;
    /**
     * Kept equal to selected by every method that sets it; paint uses it only to place the scroll
     * thumb.
     */
    private int scrollIndex;
    /**
     * Height of header plus list, used only to centre the panel above the bottom bar: 120 for a
     * row plus 2 * rowHeight + 30.
     */
    private int panelHeight;
    private int margin;
    private Sprite upButton;
    private Sprite downButton;
    /**
     * Text metrics derived from the bitmap font sprite's frame size. MenuItem uses them too, so
     * changing them moves every line and column.
     */
    public static int rowHeight = StuntBikeLevel.fontSprite.getHeight() - 4;
    public static int charWidth = StuntBikeLevel.fontSprite.getWidth() - 1;
    private int itemCount;
    public int mode;
    private String[] helpLines;
    public boolean helpShown;
    private int thumbX;
    private int trackTop;
    private int trackBottom;
    /**
     * Holds the thumb's pixel offset after paint, but animate also uses it as scratch for the icon
     * frame, so only the latest writer's value is meaningful.
     */
    private int thumbOffset;
    private int thumbY;
    private int thumbWidth;
    private int thumbHeight;
    private FrameCounter timer;
    /**
     * Timer frame count at which animate last stepped the icon.
     */
    private int lastTick;
    /**
     * Signed pixels dragged since the last step that were too few to move the selection; cleared
     * on each step and on a press in the track.
     */
    private int dragRemainder = 0;
    private int dragStartY = 0;

    /**
     * Only the width is kept, and items stays null until buildItems. Both arrow buttons are frames
     * 0 and 1 of sprite 33; paint positions them, and the touch handlers hit-test against them.
     */
    public ShopMenu(int width, MenuRow[] rows) {
        this.timer = new FrameCounter();
        this.screenWidth = width;
        this.panelHeight = 120;
        this.panelHeight += 2 * rowHeight + 30;
        this.margin = 6;
        this.items = null;
        this.itemCount = 0;
        this.scrollIndex = this.selected = 0;
        this.upButton = GameScreen.createSprite(33);
        this.upButton.setFrame(0);
        this.downButton = GameScreen.createSprite(33);
        this.downButton.setFrame(1);
    }

    /**
     * Requires buildItems first, since it walks items.length. The buttons are dropped and each row
     * disposes its own cells.
     */
    public final void dispose() {
        this.upButton = null;
        this.downButton = null;

        for(int row = 0; row < this.items.length; ++row) {
            this.items[row].dispose();
        }

    }

    /**
     * Rewrites row 0 (armUpgrade) or row 1 (armStyle); any other index does nothing. Below level 5
     * the price cell 6 shows 500 * (level + 1), so level 2 gives 1500. At 5 or more it shows
     * strings[66], moves to the x of icon cell 5, and the row's visible count becomes 5. Cell 1
     * always shows strings[31] followed by the level.
     */
    public final void refreshItem(int index) {
        switch(index) {
        case 0:
            if(GameState.armUpgrade >= 5) {
                MenuRow.getItems(this.items[index])[6].setText(GameScreen.strings[66]);
                MenuItem.setX(MenuRow.getItems(this.items[index])[6], MenuItem.getX(MenuRow.getItems(this.items[index])[5]));
                this.items[index].setVisibleCount(5);
            } else {
                MenuRow.getItems(this.items[index])[6].setText(String.valueOf(500 * (GameState.armUpgrade + 1)));
            }

            MenuRow.getItems(this.items[index])[1].setText(new StringBuffer().append(GameScreen.strings[31]).append(GameState.armUpgrade).toString());
            break;
        case 1:
            if(GameState.armStyle >= 5) {
                MenuRow.getItems(this.items[index])[6].setText(GameScreen.strings[66]);
                MenuItem.setX(MenuRow.getItems(this.items[index])[6], MenuItem.getX(MenuRow.getItems(this.items[index])[5]));
                this.items[index].setVisibleCount(5);
            } else {
                MenuRow.getItems(this.items[index])[6].setText(String.valueOf(500 * (GameState.armStyle + 1)));
            }

            MenuRow.getItems(this.items[index])[1].setText(new StringBuffer().append(GameScreen.strings[31]).append(GameState.armStyle).toString());
        }

    }

    /**
     * Mode 1 fills strings[41] for the selected row: " Y." becomes the row's name and " X " its
     * price. The replacements keep the same spaces and full stop, so the sentence spacing is
     * preserved. Prices match those in buildItems(). Every mode, known or not, sets helpShown.
     */
    public final void setMode(int newMode) {
        this.mode = newMode;
        String message;
        switch(newMode) {
        case 1:
            // Kept when selected is outside 0..7, so an unexpected row still yields text to wrap.
            message = "ERR";
            switch(this.selected) {
            case 0:
                message = TextMenu.replace(GameScreen.strings[41], " Y.", new StringBuffer().append(" ").append(GameScreen.strings[32]).append(".").toString());
                message = TextMenu.replace(message, " X ", new StringBuffer().append(" ").append(String.valueOf(500 * (GameState.armUpgrade + 1)))
                   .append(" ").toString());
                break;
            case 1:
                message = TextMenu.replace(GameScreen.strings[41], " Y.", new StringBuffer().append(" ").append(GameScreen.strings[33]).append(".").toString());
                message = TextMenu.replace(message, " X ", new StringBuffer().append(" ").append(String.valueOf(500 * (GameState.armStyle + 1)))
                   .append(" ").toString());
                break;
            case 2:
                message = TextMenu.replace(GameScreen.strings[41], " Y.", new StringBuffer().append(" ").append(GameScreen.strings[34]).append(".").toString());
                message = TextMenu.replace(message, " X ", new StringBuffer().append(" ").append(String.valueOf(1000)).append(" ")
                   .toString());
                break;
            case 3:
                message = TextMenu.replace(GameScreen.strings[41], " Y.", new StringBuffer().append(" ").append(GameScreen.strings[36]).append(".").toString());
                message = TextMenu.replace(message, " X ", new StringBuffer().append(" ").append(String.valueOf(1000)).append(" ")
                   .toString());
                break;
            case 4:
                message = TextMenu.replace(GameScreen.strings[41], " Y.", new StringBuffer().append(" ").append(GameScreen.strings[37]).append(".").toString());
                message = TextMenu.replace(message, " X ", new StringBuffer().append(" ").append(String.valueOf(1000)).append(" ")
                   .toString());
                break;
            case 5:
                message = TextMenu.replace(GameScreen.strings[41], " Y.", new StringBuffer().append(" ").append(GameScreen.strings[38]).append(".").toString());
                message = TextMenu.replace(message, " X ", new StringBuffer().append(" ").append(String.valueOf(1000)).append(" ")
                   .toString());
                break;
            case 6:
                message = TextMenu.replace(GameScreen.strings[41], " Y.", new StringBuffer().append(" ").append(GameScreen.strings[35]).append(".").toString());
                message = TextMenu.replace(message, " X ", new StringBuffer().append(" ").append(String.valueOf(1000)).append(" ")
                   .toString());
                break;
            case 7:
                message = TextMenu.replace(GameScreen.strings[41], " Y.", new StringBuffer().append(" ").append(GameScreen.strings[39]).append(".").toString());
                message = TextMenu.replace(message, " X ", new StringBuffer().append(" ").append(String.valueOf(5000)).append(" ")
                   .toString());
            }

            // Wrapped to the screen width less 10 so that drawCenteredLines can centre each line
            // inside the full-width help box.
            this.helpLines = TextMenu.splitLines(message, GameScreen.screenWidth - 10, 2, GameScreen.font, StuntBikeLevel.fontSprite);
            break;
        case 2:
            this.helpLines = TextMenu.splitLines(GameScreen.strings[40], GameScreen.screenWidth - 10, 2, GameScreen.font, StuntBikeLevel.fontSprite);
            break;
        case 3:
            this.helpLines = TextMenu.splitLines(GameScreen.strings[67], GameScreen.screenWidth - 10, 2, GameScreen.font, StuntBikeLevel.fontSprite);
        }

        this.helpShown = true;
    }

    public final void reset() {
        this.scrollIndex = this.selected = 0;
    }

    /**
     * Builds every row from scratch for the current game mode and levels; GameScreen.showHelp is
     * true for the duration of the build.
     */
    public final void buildItems() {
        GameScreen.showHelp = true;
        // Fifty cells cover the largest layout: mode 1 has two seven-cell upgrade rows and six
        // six-cell rows, and 14 + 6 * 6 = 50.
        MenuItem[] cells = new MenuItem[50];
        // Mode 1 gets 8 rows, mode 2 six and mode 3 seven. The first two are always the upgrade
        // rows and the rest are fixed-price items.
        switch(GameState.gameMode) {
        case 1:
            this.items = new MenuRow[8];
            break;
        case 2:
            this.items = new MenuRow[6];
            break;
        case 3:
            this.items = new MenuRow[7];
        }

        // Icon i belongs to overall row i: 0 and 1 are the upgrade rows, and the later rows use
        // icons[row + 2] by their fixed-price index.
        Sprite[] icons = new Sprite[]{
            GameScreen.createSprite(35), 
            GameScreen.createSprite(36), 
            GameScreen.createSprite(14), 
            GameScreen.createSprite(16), 
            GameScreen.createSprite(17), 
            GameScreen.createSprite(18), 
            GameScreen.createSprite(15), 
            GameScreen.createSprite(13)};
        // Labels come in pairs per row: labels[2 * r] is the row's name and labels[2 * r + 1] its
        // description, matching the names setMode uses.
        String[] labels = new String[]{GameScreen.strings[32], GameScreen.strings[81], GameScreen.strings[33], GameScreen.strings[80], GameScreen.strings[34], GameScreen.strings[84], GameScreen.strings[36], GameScreen.strings[85], GameScreen.strings[37], GameScreen.strings[82], GameScreen.strings[38], GameScreen.strings[83], GameScreen.strings[35], GameScreen.strings[86], GameScreen.strings[39], GameScreen.strings[87]};
        int[] levels = new int[]{GameState.armUpgrade, GameState.armStyle};
        // Text column width: the screen width minus the scroll button and 45 pixels of margins.
        int columnWidth = this.screenWidth - 45 - this.upButton.getWidth();

        // the two upgrade rows use seven cells each
        int row;
        for(row = 0; row < 2; ++row) {
            // Name cell at the row's top left, two thirds of the column wide. Since / binds
            // tighter than <<, columnWidth / 3 << 1 is (columnWidth / 3) * 2, so 150 gives 100.
            cells[row * 7] = new MenuItem(15, 6, labels[row * 2], columnWidth / 3 << 1);
            // Placed so the strings[31] label plus one digit ends 30 pixels plus the button width
            // from the right edge.
            cells[row * 7 + 1] = new MenuItem(this.screenWidth - 30 - this.upButton.getWidth() - (GameScreen.strings[31].length() + 1) * charWidth, cells[row * 7].getY(), 
            new StringBuffer().append(GameScreen.strings[31]).append(levels[row]).toString(), columnWidth);
            cells[row * 7 + 2] = new MenuItem(30, cells[row * 7].getY() + cells[row * 7].height, icons[row]);
            cells[row * 7 + 3] = new MenuItem(cells[row * 7 + 2].getX() + cells[row * 7 + 2].width + 15, cells[row * 7 + 2].getY(), 
            labels[row * 2 + 1], columnWidth - (cells[row * 7 + 2].sprite.getX() + cells[row * 7 + 2].sprite.getWidth()));
            // Price caption sits on the row's bottom line: 120 is the row height given to MenuRow,
            // less one text line and 6 pixels.
            cells[row * 7 + 4] = new MenuItem(30, 120 - rowHeight - 6, GameScreen.strings[30], columnWidth >> 1);
            // Score icon leaves room for five price characters before the right margin and is
            // centred vertically on the caption line.
            cells[row * 7 + 5] = new MenuItem(this.screenWidth - 30 - this.upButton.getWidth() - charWidth * 5 - StuntBikeLevel.scoreIcon.getWidth(), cells[row * 7 + 4].getY() - (StuntBikeLevel.scoreIcon.getHeight() - rowHeight) / 2, 
            GameScreen.createSprite(55));
            cells[row * 7 + 6] = new MenuItem(cells[row * 7 + 5].getX() + cells[row * 7 + 5].sprite.getWidth() + 15, cells[row * 7 + 4].getY(), 
            String.valueOf(500 * (levels[row] + 1)), columnWidth);
        }

        // the weapon rows use six cells each, starting at cell 14
        for(row = 0; row < this.items.length - 2; ++row) {
            // Cells of fixed-price row r start at 14 + 6 * r, after the two seven-cell upgrade
            // rows; overall row 3 (r = 1) starts at cell 20.
            cells[14 + row * 6] = new MenuItem(15, 6, labels[4 + row * 2], columnWidth / 3 << 1);
            cells[14 + row * 6 + 1] = new MenuItem(30, cells[14 + row * 6].getY() + cells[14 + row * 6].height, 
            icons[row + 2]);
            cells[14 + row * 6 + 2] = new MenuItem(cells[14 + row * 6 + 1].getX() + cells[14 + row * 6 + 1].width + 15, cells[14 + row * 6 + 1].getY(), 
            labels[5 + row * 2], columnWidth - (cells[14 + row * 6 + 1].sprite.getX() + cells[14 + row * 6 + 1].sprite.getWidth() + 15));
            cells[14 + row * 6 + 3] = new MenuItem(30, 120 - rowHeight - 6, GameScreen.strings[42], columnWidth);
            // Reuses the x of cell 5, the first upgrade row's score icon, so all price icons line
            // up in one column.
            cells[14 + row * 6 + 4] = new MenuItem(cells[5].getX(), cells[14 + row * 6 + 3].getY() - (StuntBikeLevel.scoreIcon.getHeight() - rowHeight) / 2, 
            GameScreen.createSprite(55));
            // In mode 1 the last row (r = 5, overall row 7) costs 5000; every other fixed-price
            // row costs 1000, matching the prices in setMode.
            if(GameState.gameMode == 1 && row == this.items.length - 3) {
                cells[14 + row * 6 + 5] = new MenuItem(cells[14 + row * 6 + 4].getX() + cells[14 + row * 6 + 4].sprite.getWidth() + 15, cells[14 + row * 6 + 3].getY(), 
                String.valueOf(5000), columnWidth);
            } else {
                cells[14 + row * 6 + 5] = new MenuItem(cells[14 + row * 6 + 4].getX() + cells[14 + row * 6 + 4].sprite.getWidth() + 15, cells[14 + row * 6 + 3].getY(), 
                String.valueOf(1000), columnWidth);
            }
        }

        for(row = 0; row < this.items.length; ++row) {
            switch(row) {
            case 0:
            case 1:
                // Each row is 120 pixels high and as wide as the screen minus the button and 60
                // pixels. Upgrade rows take cells row * 7 to row * 7 + 6; the others take six
                // cells from 14 + (row - 2) * 6.
                this.items[row] = new MenuRow(this.screenWidth - 60 - this.upButton.getWidth(), 120, new MenuItem[]{cells[row * 7], cells[row * 7 + 1], cells[row * 7 + 2], cells[row * 7 + 3], cells[row * 7 + 4], cells[row * 7 + 5], cells[row * 7 + 6]});
                break;
            default:
                this.items[row] = new MenuRow(this.screenWidth - 60 - this.upButton.getWidth(), 120, new MenuItem[]{cells[14 + (row - 2) * 6], cells[14 + (row - 2) * 6 + 1], cells[14 + (row - 2) * 6 + 2], cells[14 + (row - 2) * 6 + 3], cells[14 + (row - 2) * 6 + 4], cells[14 + (row - 2) * 6 + 5]});
            }
        }

        // Applies the maxed-out layout to the upgrade rows, since the cells above always show a
        // price.
        this.refreshItem(0);
        this.refreshItem(1);
        this.itemCount = this.items.length;
        GameScreen.showHelp = false;
    }

    /**
     * Called once per frame. Once more than two timer frames have passed since the last step, the
     * selected row's icon (cell 1) moves to its next frame, wrapping at the sequence length. Rows
     * 0 and 1 are skipped because their cell 1 is level text with no sprite.
     */
    public final void animate() {
        if(this.timer.getFrames() - this.lastTick > 2) {
            this.lastTick = this.timer.getFrames();
            if(this.selected > 1) {
                this.thumbOffset = MenuRow.getItems(this.items[this.selected])[1].sprite.getFrame();
                ++this.thumbOffset;
                if(this.thumbOffset >= MenuRow.getItems(this.items[this.selected])[1].sprite.getFrameSequenceLength()) {
                    this.thumbOffset = 0;
                }

                MenuRow.getItems(this.items[this.selected])[1].sprite.setFrame(this.thumbOffset);
            }
        }

        this.timer.tick();
    }

    /**
     * Resets the departing row's animated icon to frame 0. The itemCount - 1 check leaves the last
     * row animating when the selection cannot move. The selection clamps at the last row, and
     * scrollIndex follows it.
     */
    public final void selectNext() {
        if(this.selected > 1 && this.selected < this.itemCount - 1) {
            MenuRow.getItems(this.items[this.selected])[1].sprite.setFrame(0);
        }

        this.selected = Math.min(this.selected + 1, this.itemCount - 1);
        this.scrollIndex = Math.min(this.selected, this.itemCount - 1);
    }

    /**
     * Mirrors selectNext, clamping at row 0. Any row above 1 can always move up, so its icon is
     * reset before leaving.
     */
    public final void selectPrevious() {
        if(this.selected > 1) {
            MenuRow.getItems(this.items[this.selected])[1].sprite.setFrame(0);
        }

        this.scrollIndex = this.selected = Math.max(this.selected - 1, 0);
    }

    public final void paint(Graphics graphics) {
        // Shift binds after subtraction, so this is (screen height - bottom bar - panelHeight) /
        // 2, which centres the panel in the space above the bar.
        int headerY = GameScreen.screenHeight - StuntBikeLevel.bottomBar.getHeight() - this.panelHeight >> 1;
        GameScreen.drawGradientFrame(graphics, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 26316, 3394815, 30, 30, true);
        GameScreen.drawGradientFrame(graphics, 0, headerY, GameScreen.screenWidth, rowHeight << 1, 16635392, 16704256, 10, 10, true);
        StuntBikeLevel.drawText(graphics, GameScreen.strings[13], (GameScreen.screenWidth - TextMenu.stringWidth(GameScreen.strings[13], StuntBikeLevel.fontSprite, -1)) / 2, rowHeight / 2 + headerY, StuntBikeLevel.fontSprite, Graphics.LEFT, -1);
        // The list body starts below the header band, which is 2 * rowHeight high, plus 6 pixels.
        int bodyY = headerY + (2 * rowHeight + 6);
        GameScreen.drawGradientFrame(graphics, 0, bodyY, GameScreen.screenWidth, 144, 16704256, 16742912, 30, 30, true);
        StuntBikeLevel.bottomBar.paint(graphics);
        int halfMargin = this.margin / 2;
        int listTop = bodyY + halfMargin;
        this.upButton.setPosition(this.screenWidth - this.upButton.getWidth() - 1, listTop + 1);
        // With margin 6 and halfMargin 3, the up button's top is at listTop + 1 and the down
        // button's bottom edge at listTop + 137.
        this.downButton.setPosition(this.screenWidth - this.downButton.getWidth() - 1, listTop + 120 + 2 * (halfMargin + 6) - this.downButton.getHeight() - 1);
        this.upButton.paint(graphics);
        this.downButton.paint(graphics);
        // Clips drawing to the list area; the clip is reset to the full screen before the arrows
        // are drawn.
        graphics.setClip(0, listTop, this.screenWidth, 133);
        int rowY = listTop + (halfMargin + 6);
        graphics.setColor(TextMenu.highlightColor);
        // Only the selected row is drawn, and its highlight box extends halfMargin above and below
        // the row's height.
        graphics.fillRect(7, rowY - halfMargin, this.screenWidth - 22 - this.upButton.getWidth(), this.items[this.selected].height + (halfMargin << 1));
        graphics.setColor(-16777216);
        graphics.drawRect(7, rowY - halfMargin, this.screenWidth - 22 - this.upButton.getWidth(), this.items[this.selected].height + (halfMargin << 1));
        this.items[this.selected].paint(graphics, 0, rowY);
        this.thumbX = this.upButton.getX() + this.upButton.getWidth() / 4;
        this.trackTop = this.upButton.getY() + this.upButton.getHeight();
        this.trackBottom = this.downButton.getY() - 1;
        this.thumbWidth = this.upButton.getWidth() / 2;
        // The thumb is a fifth of the track, and its offset scales scrollIndex over itemCount - 1.
        // For example, with a track of 100, a thumb of 20 and 8 rows, index 0 gives offset 0 and
        // index 7 gives 80, flush with the track bottom.
        this.thumbHeight = (this.trackBottom - this.trackTop) / 5;
        this.thumbOffset = (this.trackBottom - this.trackTop - this.thumbHeight) * this.scrollIndex / (this.itemCount - 1);
        this.thumbY = this.trackTop + this.thumbOffset;
        graphics.setColor(15790080);
        graphics.setStrokeStyle(Graphics.DOTTED);
        graphics.drawLine(this.thumbX + this.thumbWidth / 2, this.trackTop, this.thumbX + this.thumbWidth / 2, this.trackBottom);
        graphics.setStrokeStyle(Graphics.SOLID);
        graphics.fillRect(this.thumbX, this.thumbY, this.thumbWidth, this.thumbHeight);
        graphics.setColor(-16777216);
        graphics.drawRect(this.thumbX, this.thumbY, this.thumbWidth, this.thumbHeight);
        if(this.helpShown) {
            this.drawCenteredLines(graphics, this.helpLines);
        }

        graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        // Centres the arrow sprite vertically in the bottom bar; frame 0 is always drawn at the
        // left.
        int arrowY = GameScreen.screenHeight - StuntBikeLevel.bottomBar.getHeight() + (StuntBikeLevel.bottomBar.getHeight() - GameScreen.arrowSprite.getHeight()) / 2;
        GameScreen.arrowSprite.setFrame(0);
        GameScreen.arrowSprite.setPosition(1, arrowY);
        GameScreen.arrowSprite.paint(graphics);
        // With help up, mode 1 shows arrow frame 1 and modes 2 and 3 show frame 2 on the right;
        // any other mode shows no right arrow. Without help the right arrow is frame 2.
        if(this.helpShown) {
            switch(this.mode) {
            case 1:
                GameScreen.arrowSprite.setPosition(GameScreen.screenWidth - 1 - GameScreen.arrowSprite.getWidth(), arrowY);
                GameScreen.arrowSprite.setFrame(1);
                GameScreen.arrowSprite.paint(graphics);
                break;
            case 2:
            case 3:
                GameScreen.arrowSprite.setPosition(GameScreen.screenWidth - 1 - GameScreen.arrowSprite.getWidth(), arrowY);
                GameScreen.arrowSprite.setFrame(2);
                GameScreen.arrowSprite.paint(graphics);
            }
        } else {
            GameScreen.arrowSprite.setFrame(2);
            GameScreen.arrowSprite.setPosition(GameScreen.screenWidth - 1 - GameScreen.arrowSprite.getWidth(), arrowY);
            GameScreen.arrowSprite.paint(graphics);
        }

    }

    /**
     * Draws a box a third of the screen high, centred vertically, and centres the text block
     * inside it. A screen height of 320 gives a 106-pixel box at y 107. Lines are centred
     * horizontally and stepped rowHeight + 2 apart.
     */
    public static void drawCenteredLines(Graphics graphics, String[] lines) {
        int boxHeight = GameScreen.screenHeight / 3;
        int boxTop = GameScreen.screenHeight - boxHeight >> 1;
        GameScreen.drawGradientFrame(graphics, 0, boxTop, GameScreen.screenWidth, boxHeight, 16704256, 16742912, 10, 10, true);
        int lineY = boxTop + (boxHeight - lines.length * rowHeight) / 2;

        for(int line = 0; line < lines.length; ++line) {
            StuntBikeLevel.drawText(graphics, lines[line], GameScreen.screenWidth >> 1, lineY, StuntBikeLevel.fontSprite, Graphics.HCENTER, -1);
            lineY += rowHeight + 2;
        }

    }

    /**
     * Acts only while the pointer is in the scroll track between the buttons. Movement since the
     * anchor, plus the stored remainder, is scaled by 100 and compared with one item's share of
     * the track, and each whole share is one selection step. A 120-pixel track with 8 rows gives a
     * share of 12000 / 6 = 2000, so a 45-pixel drag down makes 4500 / 2000 = 2 steps.
     */
    public final void onDrag(int x, int y) {
        if(x >= this.upButton.getX() && x <= this.upButton.getX() + this.upButton.getWidth() && y >= this.upButton.getY() + this.upButton.getHeight() + 1 && y <= this.downButton.getY() - 1) {
            int trackStart = this.upButton.getY() + this.upButton.getHeight() + 1;
            int trackEnd = this.downButton.getY() - 1;
            int stepSize = trackEnd - trackStart;
            // track length per item, scaled by 100
            stepSize = stepSize * 100 / (this.itemCount - 2);
            int steps;
            int step;
            if((y - this.dragStartY + this.dragRemainder) * 100 >= stepSize) {
                steps = (y - this.dragStartY + this.dragRemainder) * 100 / stepSize;

                for(step = 0; step < steps; ++step) {
                    this.selectNext();
                }

                // Any leftover below a full step is dropped, and the anchor moves to the pointer
                // so the next drag is measured from here.
                this.dragRemainder = 0;
                this.dragStartY = y;
            } else if((this.dragStartY - y - this.dragRemainder) * 100 >= stepSize) {
                steps = (this.dragStartY - y - this.dragRemainder) * 100 / stepSize;

                for(step = 0; step < steps; ++step) {
                    this.selectPrevious();
                }

                this.dragRemainder = 0;
                this.dragStartY = y;
            } else {
                // Too small for a step: the signed movement is banked and the anchor follows the
                // pointer, so slow drags add up.
                this.dragRemainder += y - this.dragStartY;
                this.dragStartY = y;
            }
        }

    }

    /**
     * A press in the list area, from x 6 to 6 pixels left of the buttons and within the buttons'
     * vertical span, is forwarded to the game as key code 19. Elsewhere, a press in the track sets
     * the drag anchor, and a press on the up or down button steps the selection once.
     */
    public final void onPress(int x, int y) {
        if(x < 6 || x > this.upButton.getX() - 6 || y < this.upButton.getY() - 1 || y > this.downButton.getY() + this.downButton.getHeight() + 1) {
            if(x >= this.upButton.getX() && x <= this.upButton.getX() + this.upButton.getWidth() && y >= this.upButton.getY() + this.upButton.getHeight() + 1 && y <= this.downButton.getY() - 1) {
                this.dragStartY = y;
                this.dragRemainder = 0;
            } else {
                if(x >= this.upButton.getX() && x <= this.upButton.getX() + this.upButton.getWidth() && y >= this.upButton.getY() && y <= this.upButton.getY() + this.upButton.getHeight()) {
                    this.selectPrevious();
                    return;
                }

                if(x >= this.downButton.getX() && x <= this.downButton.getX() + this.downButton.getWidth() && y >= this.downButton.getY() && y <= this.downButton.getY() + this.downButton.getHeight()) {
                    this.selectNext();
                }
            }

        } else {
            Main.mc.game.keyPressed(19);
        }
    }
}
