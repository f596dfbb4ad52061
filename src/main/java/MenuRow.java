import javax.microedition.lcdui.Graphics;

/**
 * One row of the shop: its cells (MenuItem) painted as a group. The cells keep their own places
 * inside the row, so the row's width is not needed once they are built.
 */
public final class MenuRow
{

    public int height;
    private MenuItem items[];
    /**
     * Number of leading cells that are drawn. The last cell, the price, is drawn in any case.
     */
    private int visibleCount;

    public MenuRow(int width, int height, MenuItem items[])
    {
        this.height = height;
        this.items = items;
        visibleCount = items.length;
    }

    static MenuItem[] getItems(MenuRow row)
    {
        return row.items;
    }

    /**
     * ShopMenu.refreshItem calls this with 5 on an upgrade row at its top level, after moving the
     * price cell (6) onto the coin's place: cells 0 to 4 and the price stay, the coin (5) goes.
     */
    public final void setVisibleCount(int count)
    {
        visibleCount = count;
    }

    /**
     * x and y are added to the cells' own positions.
     */
    public final void paint(Graphics g, int x, int y)
    {
        for(int i = 0; i < items.length; i++)
        {
            if(i < visibleCount || i == items.length - 1)
            {
                items[i].paint(g, x, y);
            }
        }

    }

    /**
     * Drops the cells. StuntBikeLevel.unload disposes the shop twice, so a second call must do no
     * harm.
     */
    public final void dispose()
    {
        items = null;
    }
}
