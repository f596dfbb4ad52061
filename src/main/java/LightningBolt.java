/*
 * Draws a short-lived electric bolt as ten small crosses starting at one point, and animates them
 * from paint itself. Each paint call lowers life, draws both lines of each cross, then shrinks or
 * grows the arms, recolours them and shifts the whole cross by a random jitter. life starts at 15,
 * so it reaches 0 after fifteen paint calls; owner and originY are only stored here.
 */
import javax.microedition.lcdui.Graphics;

public final class LightningBolt {
	// 12 ints per segment: two crossing lines (4 coords each), length, pulse direction, pulse step, colour
	private int[] segments;
	public int life;
	private int segmentCount;
	public int originY;
	public GameActor owner;

	public LightningBolt(final int x, final int y, final GameActor owner) {
		this.life = 15;
		this.originY = y;
		this.segmentCount = 10;
		this.owner = owner;
		this.segments = new int[this.segmentCount * 12];
		for (int i = 0; i < this.segmentCount; ++i) {
			int len;
			// An even length is raised to the next odd one, e.g. 6 becomes 7, so the cross's arms
			// meet at a whole-pixel centre.
			if ((len = StuntBikeLevel.randomRange(4, 8)) % 2 == 0) {
				++len;
			}
			final int baseIdx = i * 12;
			// For len 7 the vertical arm runs at x + 4 from y to y + 7, and the horizontal arm at
			// y + 3 from x to x + 7.
			this.segments[baseIdx + 0] = x + len / 2 + 1;
			this.segments[baseIdx + 1] = y;
			this.segments[baseIdx + 2] = x + len / 2 + 1;
			this.segments[baseIdx + 3] = y + len;
			this.segments[baseIdx + 4] = x;
			this.segments[baseIdx + 5] = y + len / 2;
			this.segments[baseIdx + 6] = x + len;
			this.segments[baseIdx + 7] = y + len / 2;
			this.segments[baseIdx + 8] = len;
			this.segments[baseIdx + 9] = StuntBikeLevel.randomInt(1);
			this.segments[baseIdx + 10] = len;
			this.segments[baseIdx + 11] = 16776960;
		}
	}

	public final void paint(final Graphics g) {
		--this.life;
		for (int i = 0; i < this.segmentCount; ++i) {
			final int baseIdx = i * 12;
			g.setColor(this.segments[baseIdx + 11]);
			g.drawLine(this.segments[baseIdx + 0], this.segments[baseIdx + 1], this.segments[baseIdx + 2],
					this.segments[baseIdx + 3]);
			g.drawLine(this.segments[baseIdx + 4], this.segments[baseIdx + 5], this.segments[baseIdx + 6],
					this.segments[baseIdx + 7]);
			// dir is read once, so a direction switch takes effect on the next paint, and only one
			// of the two blocks runs per call.
			final int dir = this.segments[baseIdx + 9];
			final int step = this.segments[baseIdx + 10];
			final int len = this.segments[baseIdx + 8];
			// Shrinking phase: both arms lose a pixel at each end and step counts down; the colour
			// changes once step falls to half the length, and the direction flips after step goes
			// below 0.
			if (dir == 0) {
				if (step > len / 2) {
					this.segments[baseIdx + 11] = 16776960;
				} else {
					this.segments[baseIdx + 11] = 16763955;
				}
				if (step < 0) {
					this.segments[baseIdx + 9] = 1;
				}
				++this.segments[baseIdx + 1];
				--this.segments[baseIdx + 3];
				++this.segments[baseIdx + 4];
				--this.segments[baseIdx + 6];
				--this.segments[baseIdx + 10];
			}
			if (dir == 1) {
				// Growing phase: the arms extend by a pixel at each end until step, checked before
				// it increments, equals len again.
				if (step == len) {
					this.segments[baseIdx + 9] = 0;
				}
				if (step > len / 2) {
					this.segments[baseIdx + 11] = 16750848;
				} else {
					this.segments[baseIdx + 11] = 16750950;
				}
				--this.segments[baseIdx + 1];
				++this.segments[baseIdx + 3];
				--this.segments[baseIdx + 4];
				++this.segments[baseIdx + 6];
				++this.segments[baseIdx + 10];
			}
			// random jitter of the whole segment
			final int jitterX = StuntBikeLevel.randomRange(-3, 3);
			final int jitterY = StuntBikeLevel.randomRange(-3, 3);
			this.segments[baseIdx + 0] += jitterX;
			this.segments[baseIdx + 1] += jitterY;
			this.segments[baseIdx + 2] += jitterX;
			this.segments[baseIdx + 3] += jitterY;
			this.segments[baseIdx + 4] += jitterX;
			this.segments[baseIdx + 5] += jitterY;
			this.segments[baseIdx + 6] += jitterX;
			this.segments[baseIdx + 7] += jitterY;
		}
	}

}
