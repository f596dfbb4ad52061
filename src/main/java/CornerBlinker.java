/*
 * Shows a sprite in a free screen corner for a timed blink and then frees that corner. show claims
 * the lowest clear bit among 1, 2, 4 and 8 in the level's shared used-corners mask and places the
 * sprite in the matching corner, so active blinkers take different corners. advance must then be
 * called once per tick to run the timing, and it releases the bit when done. paint draws the
 * sprite over a framed patch of background.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

final class CornerBlinker
{
	private final StuntBikeLevel screen;
    public Sprite sprite;

    private int frameTick;

    /**
     * Ticks to stay in each step: 70 ticks visible, then ten one-tick steps that each toggle
     * visibility.
     */
    private int[] frameDurations;

    private int frameNo;

    private boolean inactive;
    /**
     * Bit this blinker holds in the shared mask while active; advance clears it at the end.
     */
    private int cornerFlag;

    /**
     * Starts hidden and inactive so that the first show claims a corner.
     */
    CornerBlinker(StuntBikeLevel screen, int spriteId)
    {
        this.screen = screen;
        
        frameDurations = new int[] {70, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        this.sprite = GameScreen.createSprite(spriteId);
        this.sprite.setFrame(0);
        this.inactive = true;
        this.sprite.setVisible(false);
    }

    public final void show()
    {
        this.sprite.setVisible(true);
        // Restarting the timing lets a second show on an active blinker extend its display without
        // claiming another corner.
        this.frameTick = 0;
        this.frameNo = 0;
        
        if(this.inactive)
        {
        	// claim the first screen corner whose bit is still free
        	for(int corner = 1; corner <= 8; corner <<= 1) {
                // ~mask & corner equals corner only when that bit is clear in the mask.
                if((~StuntBikeLevel.usedCornersOf(screen) & corner) == corner)
                {
                    StuntBikeLevel.setUsedCorners(screen, (StuntBikeLevel.usedCornersOf(screen) | corner));
                    this.cornerFlag = corner;
                    this.inactive = false;
                    
		            // Bit 1 is top left, 2 top right, 4 bottom right and 8 bottom left; the bottom
		            // corners sit above the bottom bar, and every corner keeps a one-pixel margin.
		            switch(corner)
		            {
		            	case 1:
		                    this.sprite.setPosition(1, 1);
		                    return;
		
		                case 2:
		                    this.sprite.setPosition(GameScreen.screenWidth - this.sprite.getWidth() - 1, 1);
		                    return;
		                    
		                case 4:
		                    this.sprite.setPosition(GameScreen.screenWidth - this.sprite.getWidth() - 1,
		                            (GameScreen.screenHeight - StuntBikeLevel.bottomBar.getHeight()) - this.sprite.getHeight() -1);
		                    return;
		
		                default:
		                    this.sprite.setPosition(1, (GameScreen.screenHeight - StuntBikeLevel.bottomBar.getHeight()) - this.sprite.getHeight() - 1);
		                    return;
		            }
                }
            }
        }
    }

    public final void paint(Graphics graphics)
    {
        if(this.sprite.isVisible())
        {
        	 graphics.setColor(16704256);
             graphics.drawRect(this.sprite.getX() - 1, this.sprite.getY() - 1, this.sprite.getWidth() + 2, this.sprite.getHeight() + 2);
             // The fill colour depends on which side of pivotY the sprite's top edge lies: above
             // it the level's bottom colour is used, otherwise its top colour.
             graphics.setColor(this.sprite.getY() < StuntBikeLevel.pivotY ? StuntBikeLevel.backgroundBottomColorOf(screen) : StuntBikeLevel.backgroundTopColorOf(screen));
             graphics.fillRect(this.sprite.getX(), this.sprite.getY(), this.sprite.getWidth(), this.sprite.getHeight());
             this.sprite.paint(graphics);
        }
    }

    /**
     * Does nothing while inactive. After show, calls 1 to 69 leave the sprite visible, call 70
     * hides it, calls 71 to 79 each flip it, and call 80 hides it for good, marks it inactive and
     * clears its corner bit.
     */
    public final void advance()
    {
        if(!this.inactive)
        {
            this.frameTick++;
            if(this.frameTick >= this.frameDurations[this.frameNo])
            {
                this.frameNo++;
                if(this.frameNo >= this.frameDurations.length)
                {
                    this.inactive = true;
                    this.sprite.setVisible(false);
                    // Releasing the bit lets the next show, on this or another blinker, take this
                    // corner again.
                    StuntBikeLevel.setUsedCorners(screen, (StuntBikeLevel.usedCornersOf(screen) & ~this.cornerFlag));
                    return;
                }

                this.sprite.setVisible(!this.sprite.isVisible());
                this.frameTick = 0;
            }
        }
    }
}
