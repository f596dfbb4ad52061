import javax.microedition.lcdui.Graphics;

/**
 * A short-lived spark drawn as ten small crosses that pulse and jitter on their own. Each paint
 * call lowers life by one, from a start of 15.
 */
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
			// The length is forced odd, so an even draw of 4 becomes 5. With len 7 the vertical
			// line runs at x+4 from y to y+7, and the horizontal one runs from x to x+7 at y+3.
			if ((len = StuntBikeLevel.randomRange(4, 8)) % 2 == 0) {
				++len;
			}
			final int baseIdx = i * 12;
			this.segments[baseIdx + 0] = x + 0 + len / 2 + 1;
			this.segments[baseIdx + 1] = y + 0;
			this.segments[baseIdx + 2] = x + 0 + len / 2 + 1;
			this.segments[baseIdx + 3] = y + 0 + len;
			this.segments[baseIdx + 4] = x + 0;
			this.segments[baseIdx + 5] = y + 0 + len / 2;
			this.segments[baseIdx + 6] = x + 0 + len;
			this.segments[baseIdx + 7] = y + 0 + len / 2;
			this.segments[baseIdx + 8] = len;
			this.segments[baseIdx + 9] = StuntBikeLevel.randomInt(1);
			// The step starts at the full length, so a segment that starts in direction 0 shrinks
			// first.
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
			final int dir = this.segments[baseIdx + 9];
			final int step = this.segments[baseIdx + 10];
			final int len = this.segments[baseIdx + 8];
			// Direction 0 pulls each end in by one pixel per frame and direction 1 pushes them
			// back out. Each flip is tested before this frame's move, so one more move in the old
			// direction still happens.
			if (dir == 0) {
				if (step > len / 2) {
					this.segments[baseIdx + 11] = 16776960;
				} else {
					this.segments[baseIdx + 11] = 16763955;
				}
				if (step < 0) {
					this.segments[baseIdx + 9] = 1;
				}
				final int[] array = this.segments;
				final int n = baseIdx + 1;
				++array[n];
				final int[] array2 = this.segments;
				final int n2 = baseIdx + 3;
				--array2[n2];
				final int[] array3 = this.segments;
				final int n3 = baseIdx + 4;
				++array3[n3];
				final int[] array4 = this.segments;
				final int n4 = baseIdx + 6;
				--array4[n4];
				final int[] array5 = this.segments;
				final int n5 = baseIdx + 10;
				--array5[n5];
			}
			if (dir == 1) {
				if (step == len) {
					this.segments[baseIdx + 9] = 0;
				}
				if (step > len / 2) {
					this.segments[baseIdx + 11] = 16750848;
				} else {
					this.segments[baseIdx + 11] = 16750950;
				}
				final int[] array6 = this.segments;
				final int n6 = baseIdx + 1;
				--array6[n6];
				final int[] array7 = this.segments;
				final int n7 = baseIdx + 3;
				++array7[n7];
				final int[] array8 = this.segments;
				final int n8 = baseIdx + 4;
				--array8[n8];
				final int[] array9 = this.segments;
				final int n9 = baseIdx + 6;
				++array9[n9];
				final int[] array10 = this.segments;
				final int n10 = baseIdx + 10;
				++array10[n10];
			}
			// random jitter of the whole segment
			final int screenXOffset = StuntBikeLevel.randomRange(-3, 3);
			final int dirX = StuntBikeLevel.randomRange(-3, 3);
			final int[] array11 = this.segments;
			final int n11 = baseIdx + 0;
			array11[n11] += screenXOffset;
			final int[] array12 = this.segments;
			final int n12 = baseIdx + 1;
			array12[n12] += dirX;
			final int[] array13 = this.segments;
			final int n13 = baseIdx + 2;
			array13[n13] += screenXOffset;
			final int[] array14 = this.segments;
			final int n14 = baseIdx + 3;
			array14[n14] += dirX;
			final int[] array15 = this.segments;
			final int n15 = baseIdx + 4;
			array15[n15] += screenXOffset;
			final int[] array16 = this.segments;
			final int n16 = baseIdx + 5;
			array16[n16] += dirX;
			final int[] array17 = this.segments;
			final int n17 = baseIdx + 6;
			array17[n17] += screenXOffset;
			final int[] array18 = this.segments;
			final int n18 = baseIdx + 7;
			array18[n18] += dirX;
		}
	}

}
