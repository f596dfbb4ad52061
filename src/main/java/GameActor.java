/*
 * Runs one level object: a type code selects what update does each frame and what paint draws, and
 * a spawn method sets the fields that type needs. Path movers (types 3 and 14) take their position
 * from a Point array each frame and snapshot their state first, so restorePath can rewind and
 * freeze them together with their children. Pickups and targets play an effect sprite once
 * collected is set, then hide themselves. Timed steps compare the level's frame counter with
 * startTime, restoreTime or shakeTimer, so most animations advance only when more than one counter
 * unit has passed. Static helpers at the end let outside code set private fields.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * One on-screen object whose behaviour depends on type. A spawn method sets it up, update
 * runs once per frame, and paint draws it.
 */
public final class GameActor {
	/**
	 * Plays after collection for most types, centred over sprite by paint; created with
	 * createSprite(4) except for types 1, 2 and 15.
	 */
	public Sprite effectSprite;
	/**
	 * For types 22 to 26 it is a looping sprite centred over the base sprite; for types 14 and 15
	 * it is the crash animation drawn in place of sprite once collected.
	 */
	private Sprite overlaySprite;
	public Point position;
	/**
	 * Node list for path movers; spawnOnPath reads path[0], so it must not be empty.
	 */
	private Point[] path;
	public int type;
	/**
	 * Speed used after the mover turns back at an end of an open path; forwardSpeed is used after
	 * it turns forward again.
	 */
	private int reverseSpeed;
	private int forwardSpeed;
	/**
	 * Kept between 0 and 6 by update and added to the ring sizes in paint.
	 */
	private int ringPulse;
	public boolean electrified;
	/**
	 * Holds four slots, but addChild fills at most three.
	 */
	public GameActor[] children;
	public int childCount;
	/**
	 * Snapshot taken before each movement step; restorePath copies these back.
	 */
	private Point savedPosition;
	private int savedPathProgress;
	private int savedSpeed;
	private int savedTargetNode;
	private int savedFromNode;
	/**
	 * Shared counter: the sprite animation frame, the remainder counter of slowed movement, or the
	 * crash frame for type 14, which only moves while not collected.
	 */
	private int frame;
	private int effectFrame;
	/**
	 * Frame-counter value of the last animation step; zero after spawning, so the first step comes
	 * on the first update.
	 */
	private long startTime;
	private boolean reversed;
	private boolean held;
	private int targetNode;
	private int fromNode;
	private boolean heldByParent;
	/**
	 * Frame count recorded by a parent's restorePath; the hold ends once the counter is more than
	 * 16 past it.
	 */
	private long restoreTime;
	private boolean shaking;
	/**
	 * Half the size difference between overlay and base, subtracted from position so the overlay
	 * is centred, e.g. 40 against 30 pixels gives 5.
	 */
	private int overlayOffsetX;
	private int overlayOffsetY;
	private long shakeTimer;
	private int speed;
	/**
	 * Distance along the current segment passed to pointToward; reset to 0 at each node.
	 */
	private int pathProgress;
	/**
	 * Set by resetCollision and cleared by restorePath or clearDying; while set, a path mover does
	 * not move.
	 */
	private boolean dying;
	private boolean closedPath;
	public boolean collected;
	/**
	 * Bit mask from quadrantMaskOf for the actor's box; spawnOnPath sets all four low bits (15)
	 * because a mover can reach any part of the level.
	 */
	public int quadrants;
	private final StuntBikeLevel game;

	GameActor(final StuntBikeLevel game) {
		this.game = game;
	}

	public final void spawn(final int xs, final int ys, final int type) {
		// The box is a fixed 52-pixel square, the size getWidth and getHeight report for type 16
		// and the outer ring diameter paint draws for types 16 and 17; sprite keeps whatever value
		// it had.
		this.quadrants = StuntBikeLevel.quadrantMaskOf(this.game, xs, ys, xs + 52, ys + 52);
		this.electrified = false;
		this.type = type;
		this.position = new Point(this.game, xs, ys);
		this.ringPulse = 0;
	}

	/**
	 * Type 1 ignores xs and ys and gets no hit region. Type 2 gets no effect sprite, so it must
	 * never have collected set.
	 */
	public final void spawnSprite(final Sprite sprite, int xs, int ys, final int type) {
		// Any type other than 1 and 2 gets a fresh effect sprite, and its effectFrame starts at 0.
		if (type != 1) {
			this.quadrants = StuntBikeLevel.quadrantMaskOf(this.game, xs, ys, xs + sprite.getWidth(), ys + sprite.getHeight());
			if (type != 2) {
				this.effectFrame = 0;
				this.effectSprite = GameScreen.createSprite(4);
			}
		} else {
			// type 1 is centred on screen above the HUD
			this.quadrants = 0;
			// Subtraction binds tighter than the shift, so this halves the spare width, e.g. (240
			// - 40) >> 1 = 100.
			xs = GameScreen.screenWidth - sprite.getWidth() >> 1;
			// The height left above the bottom bar, minus the sprite and 50 more pixels, is halved
			// in the same way.
			ys = GameScreen.screenHeight - StuntBikeLevel.bottomBar.getHeight() - sprite.getHeight() - 50 >> 1;
		}
		this.electrified = false;
		this.sprite = sprite;
		this.position = new Point(this.game, xs, ys);
		this.frame = 0;
		this.type = type;
		this.startTime = 0L;
		// Types 27 to 31 show frames 0 to 4, so the frame is type minus 27; update and paint use
		// that frame as the index into the level's used-target flags.
		switch (type) {
			case 27: {
				this.sprite.setFrame(0);
				break;
			}
			case 28: {
				this.sprite.setFrame(1);
				break;
			}
			case 29: {
				this.sprite.setFrame(2);
				break;
			}
			case 30: {
				this.sprite.setFrame(3);
				break;
			}
			case 31: {
				this.sprite.setFrame(4);
				break;
			}
		}
	}

	public final void spawnPair(final Sprite baseSprite, final Sprite overlay, final int x, final int y, final int type) {
		this.quadrants = StuntBikeLevel.quadrantMaskOf(this.game, x, y, x + baseSprite.getWidth(), y + baseSprite.getHeight());
		this.shaking = false;
		this.sprite = baseSprite;
		this.overlaySprite = overlay;
		this.electrified = false;
		// Overlay and effect start fresh and collected is cleared, so an actor can be spawned
		// again for a new level object.
		this.overlayOffsetX = overlay.getWidth() - baseSprite.getWidth() >> 1;
		this.overlayOffsetY = overlay.getHeight() - baseSprite.getHeight() >> 1;
		this.position = new Point(this.game, x, y);
		// Type 15 plays its crash overlay instead of an effect sprite, so it gets none.
		if (type != 15) {
			this.effectSprite = GameScreen.createSprite(4);
		}
		this.effectFrame = 0;
		this.frame = 0;
		this.type = type;
		this.startTime = 0L;
		this.collected = false;
		// Types 22 to 26 show frames 0 to 4, matching types 27 to 31, so type 22 and type 27 share
		// flag index 0.
		switch (type) {
			case 22: {
				this.sprite.setFrame(0);
				break;
			}
			case 23: {
				this.sprite.setFrame(1);
				break;
			}
			case 24: {
				this.sprite.setFrame(2);
				break;
			}
			case 25: {
				this.sprite.setFrame(3);
				break;
			}
			case 26: {
				this.sprite.setFrame(4);
				break;
			}
		}
	}

	public final void spawnOnPath(final Sprite sprite, final int type, final int startSpeed, final int endSpeed,
			final Point[] path) {
		// startSpeed is used while moving forward and endSpeed after reversing; the saved fields
		// mirror the start so restorePath before the first update returns to path[0].
		this.quadrants = 15;
		this.sprite = sprite;
		this.position = new Point(this.game, path[0].x, path[0].y);
		this.savedPosition = new Point(this.game, path[0].x, path[0].y);
		this.frame = 0;
		this.type = type;
		this.electrified = false;
		this.speed = startSpeed;
		this.reverseSpeed = endSpeed;
		this.forwardSpeed = startSpeed;
		if (type == 14) {
			this.overlaySprite = GameScreen.createSprite(6);
			this.frame = 0;
		}
		this.path = path;
		this.startTime = 0L;
		this.pathProgress = 0;
		this.fromNode = 0;
		// A one-node path gives targetNode 0; it also counts as closed, so the wrap (0 + 1) % 1
		// keeps it at that node.
		this.targetNode = Math.min(1, path.length - 1);
		this.savedPathProgress = this.pathProgress;
		this.savedSpeed = this.speed;
		this.savedTargetNode = this.targetNode;
		this.savedFromNode = this.fromNode;
		this.reversed = false;
		this.held = false;
		this.childCount = 0;
		// A new, empty child list on each spawn; children stays null for actors not spawned on a
		// path, and childCount then stays 0, so the child loops do not run.
		this.children = new GameActor[4];
		this.heldByParent = false;
		this.dying = false;
		// a closed path loops instead of bouncing back and forth
		if (path[path.length - 1].x == path[0].x && path[path.length - 1].y == path[0].y) {
			this.closedPath = true;
		} else {
			this.closedPath = false;
		}
	}

	public final int getHeight() {
		// Type 16 may have no sprite, so it reports the fixed ring box instead.
		switch (this.type) {
			default: {
				return this.sprite.getHeight();
			}
			case 16: {
				return 52;
			}
		}
	}

	public final int getWidth() {
		switch (this.type) {
			default: {
				return this.sprite.getWidth();
			}
			case 16: {
				return 52;
			}
		}
	}

	public final void addChild(final GameActor child) {
		// Drops the child silently when full; with four slots, indices 0 to 2 are filled and a
		// fourth child is ignored.
		if (this.childCount < this.children.length - 1) {
			this.children[this.childCount] = child;
			++this.childCount;
		}
	}

	/**
	 * Each case ends in a break, so types never fall through into one another. The last step
	 * copies position to the sprite for every type except 14 and 15, which place their own sprite
	 * so the shake jitter is not undone. Type 10 returns early and skips that step.
	 */
	public final void update() {
		switch (this.type) {
			case 3: {
				// Type 3 freezes while the barrier bonus is on or the message queue is blocked.
				if (StuntBikeLevel.isBarrierBonusActive(this.game) || this.game.messageQueue.blocked) {
					break;
				}
				// restorePath sets held. Once more than 16 clock units pass, the actor is
				// released, unless it is a child held by its parent. The parent's resetCollision
				// releases those children.
				if (this.held) {
					if (StuntBikeLevel.frameCounterOf(this.game).getFrames() - this.restoreTime > 16L && !this.heldByParent) {
						this.resetCollision(false);
					}
					break;
				}
				if (this.dying) {
					break;
				}
				// Snapshot before moving, so restorePath undoes exactly this frame's step.
				this.savedPosition.set(this.position.x, this.position.y);
				this.savedPathProgress = this.pathProgress;
				this.savedSpeed = this.speed;
				this.savedTargetNode = this.targetNode;
				this.savedFromNode = this.fromNode;
				// Position is recomputed from the segment ends and pathProgress rather than
				// accumulated, so a rewind of progress alone puts the actor back.
				this.position = StuntBikeLevel.pointToward(this.game, this.path[this.fromNode].x, this.path[this.fromNode].y,
						this.path[this.targetNode].x, this.path[this.targetNode].y, this.pathProgress);
				// A node counts as reached within 2 pixels on each axis, since integer steps may
				// not land on it exactly.
				if (Math.abs(this.position.x - this.path[this.targetNode].x) > 2
						|| Math.abs(this.position.y - this.path[this.targetNode].y) > 2) {
					if (!StuntBikeLevel.isTimedBonusActive(this.game)) {
						this.pathProgress += this.speed;
						break;
					}
					// slowed movement: a quarter of the speed, with the remainder spread over frames
					switch (this.speed % 4) {
						case 0: {
							this.pathProgress += this.speed / 4;
							break;
						}
						case 1: {
							this.pathProgress += this.speed / 4;
							++this.frame;
							if (this.frame >= 4) {
								++this.pathProgress;
								this.frame = 0;
								break;
							}
							break;
						}
						case 2:
						case 3: {
							this.pathProgress += this.speed / 4;
							++this.frame;
							if (this.frame >= 2) {
								++this.pathProgress;
								this.frame = 0;
								break;
							}
							break;
						}
					}
					break;
				} else {
					this.pathProgress = 0;
					if (!this.closedPath) {
						// Inside an open path it keeps going the same way. At either end it swaps
						// the segment and the speed. With 3 nodes: 0→1, then 1→2, then at node 2
						// it turns to 2→1 at reverseSpeed, goes 1→0, and at node 0 turns to 0→1 at
						// forwardSpeed.
						if (this.targetNode < this.path.length - 1 && this.targetNode > 0) {
							if (this.reversed) {
								--this.targetNode;
								--this.fromNode;
								break;
							} else {
								++this.targetNode;
								++this.fromNode;
								break;
							}
						} else {
							final int tmp = this.targetNode;
							this.targetNode = this.fromNode;
							this.fromNode = tmp;
							this.reversed = !this.reversed;
							this.speed = this.reversed ? this.reverseSpeed : this.forwardSpeed;
							break;
						}
					} else {
						// Because the last node equals the first, the step from len-1 to 0 has
						// zero length and is reached at once on the next update, then 0→1
						// continues.
						this.targetNode = (this.targetNode + 1) % this.path.length;
						this.fromNode = (this.fromNode + 1) % this.path.length;
						break;
					}
				}
			}
			case 14: {
				// Moves like type 3 but also stops once collected, and it then plays the crash
				// overlay below.
				if (!StuntBikeLevel.isBarrierBonusActive(this.game) && !this.collected && !this.game.messageQueue.blocked) {
					if (this.held) {
						if (StuntBikeLevel.frameCounterOf(this.game).getFrames() - this.restoreTime > 16L && !this.heldByParent) {
							this.resetCollision(false);
						}
					} else if (!this.dying) {
						this.savedPosition.set(this.position.x, this.position.y);
						this.savedPathProgress = this.pathProgress;
						this.savedSpeed = this.speed;
						this.savedTargetNode = this.targetNode;
						this.savedFromNode = this.fromNode;
						this.position = StuntBikeLevel.pointToward(this.game, this.path[this.fromNode].x, this.path[this.fromNode].y,
								this.path[this.targetNode].x, this.path[this.targetNode].y, this.pathProgress);
						if (Math.abs(this.position.x - this.path[this.targetNode].x) > 2
								|| Math.abs(this.position.y - this.path[this.targetNode].y) > 2) {
							if (!StuntBikeLevel.isTimedBonusActive(this.game)) {
								this.pathProgress += this.speed;
							} else {
								switch (this.speed % 4) {
									case 0: {
										this.pathProgress += this.speed / 4;
										break;
									}
									case 1: {
										this.pathProgress += this.speed / 4;
										++this.frame;
										if (this.frame >= 4) {
											++this.pathProgress;
											this.frame = 0;
											break;
										}
										break;
									}
									case 2:
									case 3: {
										this.pathProgress += this.speed / 4;
										++this.frame;
										if (this.frame >= 2) {
											++this.pathProgress;
											this.frame = 0;
											break;
										}
										break;
									}
								}
							}
						} else {
							this.pathProgress = 0;
							if (!this.closedPath) {
								if (this.targetNode < this.path.length - 1 && this.targetNode > 0) {
									if (this.reversed) {
										--this.targetNode;
										--this.fromNode;
									} else {
										++this.targetNode;
										++this.fromNode;
									}
								} else {
									final int tmp = this.targetNode;
									this.targetNode = this.fromNode;
									this.fromNode = tmp;
									this.reversed = !this.reversed;
									this.speed = this.reversed ? this.reverseSpeed : this.forwardSpeed;
								}
							} else {
								this.targetNode = (this.targetNode + 1) % this.path.length;
								this.fromNode = (this.fromNode + 1) % this.path.length;
							}
						}
					}
				}
				if (this.shaking) {
					// The shake lasts while fewer than 10 counter units have passed since
					// shakeTimer, jittering the sprite up to one pixel each way around position.
					if (StuntBikeLevel.frameCounterOf(this.game).getFrames() - this.shakeTimer < 10L) {
						this.sprite.setPosition(this.position.x + StuntBikeLevel.randomRange(-1, 1),
								this.position.y + StuntBikeLevel.randomRange(-1, 1));
					} else {
						this.shaking = false;
					}
				}
				if (this.collected) {
					// Crash animation: one overlay frame per step. At the end, health goes to 0
					// and the game ends unless a shield is active or the message queue is blocked;
					// then the actor hides and the crash flags are cleared.
					if (StuntBikeLevel.frameCounterOf(this.game).getFrames() - this.startTime > 1L) {
						++this.frame;
						if (this.frame >= this.overlaySprite.getFrameSequenceLength()) {
							if (!StuntBikeLevel.isShieldActive(this.game) && !this.game.messageQueue.blocked) {
								this.game.health = 0;
								StuntBikeLevel.setGameOver(this.game, true);
							}
							this.frame = 0;
							this.collected = false;
							this.sprite.setVisible(false);
							StuntBikeLevel.clearCrashed(this.game, false);
							this.game.messageQueue.crashShown = false;
						}
						this.overlaySprite.setFrame(this.frame);
						this.startTime = StuntBikeLevel.frameCounterOf(this.game).getFrames();
						break;
					}
					break;
				} else {
					// Leaves the jittered position alone while shaking.
					if (!this.shaking) {
						this.sprite.setPosition(this.position.x, this.position.y);
						break;
					}
					break;
				}
			}
			case 15: {
				// Same shake and crash handling as type 14, for a fixed object.
				if (this.shaking) {
					if (StuntBikeLevel.frameCounterOf(this.game).getFrames() - this.shakeTimer < 10L) {
						this.sprite.setPosition(this.position.x + StuntBikeLevel.randomRange(-1, 1),
								this.position.y + StuntBikeLevel.randomRange(-1, 1));
					} else {
						this.shaking = false;
					}
				}
				if (this.collected) {
					if (StuntBikeLevel.frameCounterOf(this.game).getFrames() - this.startTime > 1L) {
						++this.frame;
						if (this.frame >= this.overlaySprite.getFrameSequenceLength()) {
							if (!StuntBikeLevel.isShieldActive(this.game) && !this.game.messageQueue.blocked) {
								this.game.health = 0;
								StuntBikeLevel.setGameOver(this.game, true);
							}
							this.frame = 0;
							this.collected = false;
							this.sprite.setVisible(false);
							StuntBikeLevel.clearCrashed(this.game, false);
							this.game.messageQueue.crashShown = false;
						}
						this.overlaySprite.setFrame(this.frame);
						this.startTime = StuntBikeLevel.frameCounterOf(this.game).getFrames();
						break;
					}
					break;
				} else {
					if (!this.shaking) {
						this.sprite.setPosition(this.position.x, this.position.y);
						break;
					}
					break;
				}
			}
			case 16:
			case 17: {
				// ringPulse cycles from 0 to 6 and makes the rings pulse.
				++this.ringPulse;
				this.ringPulse %= 7;
				break;
			}
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 11: {
				// The collected effect advances only inside this timing gate, one frame per sprite
				// frame.
				if (StuntBikeLevel.frameCounterOf(this.game).getFrames() - this.startTime <= 1L) {
					break;
				}
				this.frame = (this.frame + 1) % this.sprite.getFrameSequenceLength();
				this.sprite.setFrame(this.frame);
				this.startTime = StuntBikeLevel.frameCounterOf(this.game).getFrames();
				if (!this.collected) {
					break;
				}
				if (this.effectFrame >= this.effectSprite.getFrameSequenceLength()) {
					this.collected = false;
					this.sprite.setVisible(false);
					this.effectFrame = 0;
					break;
				}
				this.effectSprite.setFrame(this.effectFrame);
				++this.effectFrame;
				// effectFrame reaches 2 right after the second effect frame is shown, so the hint
				// appears once per collection for types 5, 6 and 8.
				if (this.effectFrame == 2 && (this.type == 5 || this.type == 8 || this.type == 6)) {
					StuntBikeLevel.showPowerUpHintOf(this.game);
					break;
				}
				break;
			}
			case 10: {
				// When the blocked message queue has finished, the level switches to results; the
				// return also skips the sprite positioning after the switch.
				if (this.game.messageQueue.blocked && this.game.messageQueue.finished) {
					this.game.prepareResults();
					this.game.screenState = 3;
					return;
				}
				if (StuntBikeLevel.frameCounterOf(this.game).getFrames() - this.startTime > 1L) {
					this.frame = (this.frame + 1) % this.sprite.getFrameSequenceLength();
					this.sprite.setFrame(this.frame);
					this.startTime = StuntBikeLevel.frameCounterOf(this.game).getFrames();
					if (this.collected) {
						if (this.effectFrame >= this.effectSprite.getFrameSequenceLength()) {
							this.collected = false;
							this.sprite.setVisible(false);
							this.effectSprite.setVisible(false);
							this.effectFrame = 0;
							switch (GameState.gameMode) {
								case 1: {
									if (!this.game.messageQueue.blocked) {
										// The flag tells show whether the actor lies below pivotY;
										// message 8 is added only on level 40.
										this.game.messageQueue.show(3, this.position.y > StuntBikeLevel.pivotY);
										if (GameState.currentLevel == 40) {
											this.game.messageQueue.show(8, this.position.y > StuntBikeLevel.pivotY);
										}
									}
									break;
								}
							}
							break;
						}
						this.effectSprite.setFrame(this.effectFrame);
						++this.effectFrame;
					}
				}
				break;
			}
			case 20:
			case 21: {
				// These types have no idle animation; only the collected effect advances, one
				// frame per timed step.
				if (this.collected && StuntBikeLevel.frameCounterOf(this.game).getFrames() - this.startTime > 1L) {
					if (this.effectFrame >= this.effectSprite.getFrameSequenceLength()) {
						this.collected = false;
						this.sprite.setVisible(false);
						this.effectFrame = 0;
					} else {
						this.effectSprite.setFrame(this.effectFrame);
						++this.effectFrame;
						if (this.effectFrame == 2 && this.type == 21) {
							StuntBikeLevel.showPowerUpHintOf(this.game);
						}
					}
					this.startTime = StuntBikeLevel.frameCounterOf(this.game).getFrames();
					break;
				}
				break;
			}
			case 22:
			case 23:
			case 24:
			case 25:
			case 26: {
				if (StuntBikeLevel.frameCounterOf(this.game).getFrames() - this.startTime > 1L) {
					this.frame = (this.frame + 1) % this.overlaySprite.getFrameSequenceLength();
					this.overlaySprite.setFrame(this.frame);
					this.startTime = StuntBikeLevel.frameCounterOf(this.game).getFrames();
					if (this.collected) {
						if (this.effectFrame >= this.effectSprite.getFrameSequenceLength()) {
							this.collected = false;
							this.overlaySprite.setVisible(false);
							this.sprite.setVisible(false);
							this.effectFrame = 0;
							// Marks this frame index as used; the type 27 to 31 actor with the
							// same frame then blinks until it is collected and clears the flag.
							StuntBikeLevel.usedTargetFramesOf(this.game)[this.sprite.getFrame()] = true;
						} else {
							this.effectSprite.setFrame(this.effectFrame);
							++this.effectFrame;
						}
					}
				}
				// Runs each frame so the overlay stays centred even if position changes.
				this.overlaySprite.setPosition(this.position.x - this.overlayOffsetX, this.position.y - this.overlayOffsetY);
				break;
			}
			case 27:
			case 28:
			case 29:
			case 30:
			case 31: {
				// Unlike the other pickups, this effect advances on every update with no timing
				// gate.
				if (this.collected) {
					if (this.effectFrame >= this.effectSprite.getFrameSequenceLength()) {
						this.collected = false;
						this.sprite.setVisible(false);
						this.effectSprite.setVisible(false);
						this.effectFrame = 0;
						StuntBikeLevel.usedTargetFramesOf(this.game)[this.sprite.getFrame()] = false;
						StuntBikeLevel.clearHoldingTarget(this.game, false);
						StuntBikeLevel.tipSprite.setFrame(0);
						switch (GameState.gameMode) {
							case 1: {
								// Each collected target lowers the level's count; at zero, mode 1
								// queues message 3, plus 8 from level 40 on, and other modes turn
								// on bonus spawning.
								StuntBikeLevel.decrementRemainingTargets(this.game);
								if (StuntBikeLevel.remainingTargetsOf(this.game) <= 0) {
									this.game.messageQueue.show(3, this.position.y > StuntBikeLevel.pivotY);
									if (GameState.currentLevel >= 40) {
										this.game.messageQueue.show(8, this.position.y > StuntBikeLevel.pivotY);
										break;
									}
									break;
								}
								break;
							}
							default: {
								StuntBikeLevel.decrementRemainingTargets(this.game);
								if (StuntBikeLevel.remainingTargetsOf(this.game) <= 0) {
									StuntBikeLevel.enableBonusSpawning(this.game, true);
									break;
								}
								break;
							}
						}
						break;
					} else {
						this.effectSprite.setVisible(true);
						this.effectSprite.setFrame(this.effectFrame);
						++this.effectFrame;
						break;
					}
				} else {
					// blink the effect while this frame is marked as used
					if (!StuntBikeLevel.usedTargetFramesOf(this.game)[this.sprite.getFrame()]
							|| StuntBikeLevel.frameCounterOf(this.game).getFrames() - this.startTime <= 1L) {
						break;
					}
					this.effectSprite.setFrame(0);
					this.effectSprite.setVisible(!this.effectSprite.isVisible());
					this.startTime = StuntBikeLevel.frameCounterOf(this.game).getFrames();
					break;
				}
			}
		}
		if (this.sprite != null && this.type != 15 && this.type != 14) {
			this.sprite.setPosition(this.position.x, this.position.y);
		}
	}

	private void resetCollision(final boolean asChild) {
		// Resets the collision box to cover the whole sprite.
		this.sprite.defineCollisionRectangle(0, 0, this.sprite.getWidth(), this.sprite.getHeight());
		this.held = false;
		// A parent releases its held children too, so they come free at the same moment.
		if (!asChild) {
			for (int i = 0; i < this.childCount; ++i) {
				if (this.children[i].held) {
					this.children[i].resetCollision(true);
				}
			}
		}
		this.heldByParent = false;
		// Marks the actor as dying, so it stops moving until restorePath or clearDying clears the
		// flag.
		this.dying = true;
	}

	// Undoes the last path step and holds the actor (and its children) in place for a while.
	public final void restorePath(final boolean asChild) {
		// Restores the snapshot taken at the start of the last movement step in update.
		this.position.set(this.savedPosition.x, this.savedPosition.y);
		this.pathProgress = this.savedPathProgress;
		this.speed = this.savedSpeed;
		this.targetNode = this.savedTargetNode;
		this.fromNode = this.savedFromNode;
		this.sprite.setPosition(this.position.x, this.position.y);
		// A child is restored with true. That marks it as heldByParent, so its own timer never
		// releases it, and only the parent records restoreTime.
		this.heldByParent = asChild;
		this.dying = false;
		this.held = true;
		if (!asChild) {
			for (int i = 0; i < this.childCount; ++i) {
				// Skips children that are already held, so their rewind and hold flags stay as
				// they are.
				if (!this.children[i].held) {
					this.children[i].restorePath(true);
				}
			}
			this.restoreTime = StuntBikeLevel.frameCounterOf(this.game).getFrames();
		}
	}

	public final void paint(final Graphics g) {
		switch (this.type) {
			case 2:
			case 3: {
				this.sprite.paint(g);
				break;
			}
			case 14:
			case 15: {
				// Once collected, the crash overlay replaces the object, centred by the same
				// offsets update uses.
				if (!this.collected) {
					this.sprite.paint(g);
					break;
				}
				this.overlaySprite.setPosition(this.position.x - this.overlayOffsetX, this.position.y - this.overlayOffsetY);
				this.overlaySprite.paint(g);
				break;
			}
			case 16: {
				g.setColor(0);
				for (int i = 0; i < 5; ++i) {
					// Five circles step inward by 7 pixels each, with diameters of 52, 38, 24 and
					// so on, all grown by twice ringPulse.
					g.drawArc(this.position.x + i * 7 - this.ringPulse, this.position.y + i * 7 - this.ringPulse,
							52 - i * 14 + 2 * this.ringPulse, 52 - i * 14 + 2 * this.ringPulse, 0, 360);
				}
				break;
			}
			case 17: {
				// Same rings as type 16, in red instead of black.
				g.setColor(16711680);
				for (int i = 0; i < 5; ++i) {
					g.drawArc(this.position.x + i * 7 - this.ringPulse, this.position.y + i * 7 - this.ringPulse,
							52 - i * 14 + 2 * this.ringPulse, 52 - i * 14 + 2 * this.ringPulse, 0, 360);
				}
				break;
			}
			case 22:
			case 23:
			case 24:
			case 25:
			case 26: {
				if (this.collected) {
					// Centres the effect on the sprite, e.g. a 48-pixel effect over a 32-pixel
					// sprite starts 8 pixels left and up.
					this.effectSprite.setPosition(
							this.position.x - (this.effectSprite.getWidth() - this.sprite.getWidth()) / 2,
							this.position.y - (this.effectSprite.getHeight() - this.sprite.getHeight()) / 2);
					this.effectSprite.paint(g);
				}
				this.sprite.paint(g);
				this.overlaySprite.paint(g);
				break;
			}
			case 27:
			case 28:
			case 29:
			case 30:
			case 31: {
				if (this.collected) {
					this.effectSprite.setPosition(
							this.position.x - (this.effectSprite.getWidth() - this.sprite.getWidth()) / 2,
							this.position.y - (this.effectSprite.getHeight() - this.sprite.getHeight()) / 2);
					this.effectSprite.paint(g);
				} else if (StuntBikeLevel.usedTargetFramesOf(this.game)[this.sprite.getFrame()]
						&& this.effectSprite.isVisible()) {
					this.effectSprite.setPosition(
							this.position.x - (this.effectSprite.getWidth() - this.sprite.getWidth()) / 2,
							this.position.y - (this.effectSprite.getHeight() - this.sprite.getHeight()) / 2);
					this.effectSprite.paint(g);
				}
				this.sprite.paint(g);
				break;
			}
			default: {
				if (this.collected) {
					this.effectSprite.setPosition(
							this.position.x - (this.effectSprite.getWidth() - this.sprite.getWidth()) / 2,
							this.position.y - (this.effectSprite.getHeight() - this.sprite.getHeight()) / 2);
					this.effectSprite.paint(g);
				}
				// Actors set up with spawn may have no sprite.
				if (this.sprite != null) {
					this.sprite.paint(g);
					break;
				}
				break;
			}
		}
	}

	static Sprite getOverlay(final GameActor actor) {
		return actor.overlaySprite;
	}

	static Sprite clearOverlay(final GameActor actor, final Sprite value) {
		return actor.overlaySprite = null;
	}

	/**
	 * update reads shaking only for types 14 and 15, and it stops once the counter is 10 past
	 * shakeTimer, so setShakeTime needs the current frame count.
	 */
	static boolean startShake(final GameActor actor, final boolean value) {
		return actor.shaking = true;
	}

	static long setShakeTime(final GameActor actor, final long value) {
		return actor.shakeTimer = value;
	}

	static int resetFrame(final GameActor actor, final int value) {
		return actor.frame = 0;
	}

	static long resetPauseTime(final GameActor actor, final long value) {
		return actor.startTime = 0L;
	}

	static int resetEffectFrame(final GameActor actor, final int value) {
		return actor.effectFrame = 0;
	}

	/**
	 * Lets a path mover stopped by resetCollision move again.
	 */
	static boolean clearDying(final GameActor actor, final boolean value) {
		return actor.dying = false;
	}
	/**
	 * Main sprite, positioned from position by update; it can be null for actors set up with
	 * spawn.
	 */
	public Sprite sprite;

}
