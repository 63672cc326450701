/*
 * Models a drivable car entity on top of Walker's position, heading and power fields. Headings run
 * 0 to 7 clockwise from up, as the movement table in update shows, and each update moves the
 * offset by twice the power along that heading, negated when reversing. steer turns a wanted
 * absolute heading into speeding up, slowing down or turning, judged relative to the current
 * heading; a driver with flag 4 instead follows waypoints inside update. paint draws the sprite
 * and then, based on timers that count down once per paint, an explosion strip, a nose flash after
 * shoot, or sparkles. The static images must be loaded before a car is built or painted.
 */
package dornelix;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//============================================================================
//class Car
//

final class Car extends Walker {
	/**
	 * Indexed by frame; it has a single entry, filled by loadCarImages.
	 */
	protected static Image[] carImages;
	protected Pedestrian driver;
	protected int frame;
	protected boolean reverse;
	/**
	 * sparkleTimer, flashTimer and explosionTimer count the paints left for each effect, and paint
	 * decrements them.
	 */
	protected int sparkleTimer;
	protected int flashTimer;
	protected int explosionTimer;
	protected static Image explosionImage;
	/**
	 * Shared by every car and overwritten by reset and paint, so it holds nothing meaningful
	 * between calls.
	 */
	public static Point scratch = new Point();
	protected static Image deadCarImage;

	// ---------------------------------------------------------------------------
	// Car
	// ---------------------------------------------------------------------------
	Car(int frame) {
		frame = frame % 1;
		setLayer(2);
		driver = null;
		reverse = false;
		sparkleTimer = 0;
		flashTimer = 0;
		explosionTimer = 0;
		// setFrame reads carImages, so loadCarImages must have run; the size and radius below are
		// then set from that image.
		setFrame(frame);
		setSize(image.getWidth(), image.getWidth());
		setRadius(7 * 2);
		setMaxHealth(9);
		setHealthToMax();
	}

	public final void reset() {
		// The center is read before the image switches to the wreck and is then handed to placeAt
		// with the new image.
		getCenterInto(scratch);
		// Seven paints of explosion, one strip cell per paint.
		explosionTimer = 7;
		power = 0;
		setImage(deadCarImage);
		placeAt(scratch, 8);
	}

	public final static void releaseExplosion() {
		explosionImage = null;
		// paint dereferences explosionImage while any explosionTimer is positive, so release it
		// only when no car is exploding.
		System.gc();
	}

	public final Pedestrian getDriver() {
		return driver;
	}

	public final boolean hasDriverFlag(int flag) {
		if (driver != null && driver.hasFlag(flag))
			return true;
		return false;
	}

	public final boolean isWrecked() {
		// The wreck state is judged by image identity, so setting deadCarImage as the image is
		// what marks the car wrecked.
		if (image == deadCarImage)
			return true;
		return false;
	}

	// ---------------------------------------------------------------------------
	// paint
	// ---------------------------------------------------------------------------
	@Override
	public final void paint(Graphics g) {
		// basic entity paint
		clipToScreen = (image != deadCarImage);
		super.paint(g);

		// The explosion replaces the flash and sparkles for as long as it runs.
		if (explosionTimer > 0) {
			explosionTimer--;

			// dead car - draw big explodey
			int width = explosionImage.getWidth() / 7;
			// The strip holds seven equal cells side by side, and width above is one cell.
			int height = explosionImage.getHeight();
			scratch.x = offset.x + (size.x / 2) - (width / 2);
			scratch.y = offset.y + (size.y / 2) - (height / 2);
			if (parent != null)
				parent.toWorld(scratch);
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipRight = g.getClipWidth();
			int clipBottom = g.getClipHeight();
			// Clipping to one cell lets only that frame of the strip show; the earlier clip saved
			// above is restored afterwards.
			g.setClip(scratch.x, scratch.y, width, height);
			g.clipRect(scratch.x, scratch.y, width, height);
			// After the decrement the cell index is 6 - explosionTimer: a timer of 7 becomes 6 and
			// shows cell 0, and the last paint, 1 to 0, shows cell 6. The strip is shifted left by
			// that many cells.
			g.drawImage(explosionImage, scratch.x - ((6 - explosionTimer) * width), scratch.y, Graphics.TOP | Graphics.LEFT);
			g.setClip(clipX, clipY, clipRight, clipBottom);
			g.clipRect(clipX, clipY, clipRight, clipBottom);
		} else {
			if (flashTimer > 0) {
				flashTimer--;

				int xOrg = offset.x;
				int yOrg = offset.y;

				// Each heading has its own point on the car sprite where the nose flash appears.
				switch (direction) {
				case 0:
					xOrg = offset.x + 7;
					yOrg = offset.y + 13;
					break;
				case 1:
					xOrg = offset.x + 13;
					yOrg = offset.y + 6;
					break;
				case 2:
					xOrg = offset.x + 11;
					yOrg = offset.y + 6;
					break;
				case 3:
					xOrg = offset.x + 28;
					yOrg = offset.y + 13;
					break;
				case 4:
					xOrg = offset.x + 28;
					yOrg = offset.y + 22;
					break;
				case 5:
					xOrg = offset.x + 21;
					yOrg = offset.y + 29;
					break;
				case 6:
					xOrg = offset.x + 13;
					yOrg = offset.y + 28;
					break;
				case 7:
					xOrg = offset.x + 7;
					yOrg = offset.y + 21;
					break;
				}

				// A small square at the heading's nose point, mapped to world coordinates when the
				// car has a parent.
				Rect rect = new Rect(xOrg, yOrg, xOrg + 2, yOrg + 2);
				if (parent != null)
					parent.toWorldBounds(rect);
				Geometry.fillRect(g, rect, 0xffff00); // sparkle yellow

			}

			if (sparkleTimer > 0) {
				sparkleTimer--;
				// With the constructor's radius of 14, jitter is 9, so each sparkle lands up to 9
				// pixels either side of the center.
				int jitter = getRadius() - 5;
				scratch.x = offset.x + (size.x / 2);
				scratch.y = offset.y + (size.y / 2);
				parent.toWorld(scratch);

				int xOrg = scratch.x + Geometry.randomRange(-jitter, jitter);
				int yOrg = scratch.y + Geometry.randomRange(-jitter, jitter);
				// Eight points in a 4 by 4 cell form an X: the four corners plus the four middle
				// pixels.
				Geometry.drawPoint(g, xOrg + 0, yOrg + 0, 0xffff00); // sparkle
																		// yellow
				Geometry.drawPoint(g, xOrg + 3, yOrg + 0, 0xffff00); // sparkle
																		// yellow
				Geometry.drawPoint(g, xOrg + 1, yOrg + 1, 0xffff00); // sparkle
																		// yellow
				Geometry.drawPoint(g, xOrg + 2, yOrg + 1, 0xffff00); // sparkle
																		// yellow
				Geometry.drawPoint(g, xOrg + 1, yOrg + 2, 0xffff00); // sparkle
																		// yellow
				Geometry.drawPoint(g, xOrg + 2, yOrg + 2, 0xffff00); // sparkle
																		// yellow
				Geometry.drawPoint(g, xOrg + 0, yOrg + 3, 0xffff00); // sparkle
																		// yellow
				Geometry.drawPoint(g, xOrg + 3, yOrg + 3, 0xffff00); // sparkle
																		// yellow

			}
		}
	}

	public final static void loadExplosionImage() {
		try {
			// On IOException explosionImage keeps its previous value, which is null if it was
			// never loaded.
			explosionImage = Image.createImage("/res/explosion.png");
		} catch (IOException e) {
		}

	}

	public final static void loadCarImages() {
		carImages = new Image[1];
		for (int i = 0; i < 1; i++) {
			try {
				// The name comes from the index, so frame 0 loads /res/car0.png; a failed load
				// leaves a null entry.
				carImages[i] = Image.createImage("/res/car" + i + ".png");
			} catch (IOException e) {
				carImages[i] = null;
			}
		}

		try {
			// Load dead car
			deadCarImage = Image.createImage("/res/deadcar.png");
		} catch (IOException e) {
			deadCarImage = null;
		}
	}

	public final void setFrame(int newFrame) {
		frame = newFrame;
		// newFrame must be a valid index into carImages, which has one entry.
		image = carImages[frame];
	}

	public final void setDriver(Pedestrian driver) {
		this.driver = driver;
	}

	public final void setSparkles(int timer) {
		sparkleTimer = timer;
	}

	public final void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	public final void setPower(int newPower) {
		// Reverse halves the top speed with integer division, so a maxPower of 5 gives 2; values
		// below minPower are raised to minPower.
		int limit = maxPower;
		if (reverse)
			limit /= 2;

		if (newPower > limit)
			newPower = limit;
		else if (newPower < minPower)
			newPower = minPower;
		power = newPower;
	}

	/**
	 * Fires from the car. Needs a driver. The shot shows as a 3-paint nose flash and takes one
	 * from the driver's ammo.
	 */
	public final void shoot() {
		// Three paints of nose flash. driver must be set before calling.
		flashTimer = 3;
		driver.setAmmo(driver.getAmmo() - 1);
	}

	// ---------------------------------------------------------------------------
	// update
	// move car
	// ---------------------------------------------------------------------------
	@Override
	public final void update() {
		// if car is being driven by an agent, update AI
		if ((driver != null) && (driver.hasFlag(4))) {
			// accelerate unless near the player on a route
			if (!isNearTarget() || (waypoints == null)) {
				// Speeds up when it is not near the target or when there is no route.
				setPower(getPower() + 1);
			} else {
				// otherwise move on to the next waypoint and slow down
				waypointIndex++;
				// Wraps to the first waypoint after the last, so with 3 waypoints index 2 moves to
				// 0.
				waypointIndex %= waypoints.size();
				Point waypoint = (Point) waypoints.elementAt(waypointIndex);
				setTarget(waypoint.x, waypoint.y);
				setPower(getPower() - 1);
			}
			faceCurrentTarget();
		}

		// safety catches
		if (power < minPower)
			power = minPower;
		// A stopped car drops reverse, so moving off from rest is forward unless steer sets
		// reverse again.
		if (power == 0)
			reverse = false;

		// adjust position based on direction
		int xMod = 0;
		int yMod = 0;
		// Diagonals apply the power on both axes, so a diagonal step covers more ground than a
		// straight one.
		switch (direction) {
		case 0:
			xMod = 0;
			yMod = -power;
			break;
		case 1:
			xMod = power;
			yMod = -power;
			break;
		case 2:
			xMod = power;
			yMod = 0;
			break;
		case 3:
			xMod = power;
			yMod = power;
			break;
		case 4:
			xMod = 0;
			yMod = power;
			break;
		case 5:
			xMod = -power;
			yMod = power;
			break;
		case 6:
			xMod = -power;
			yMod = 0;
			break;
		case 7:
			xMod = -power;
			yMod = -power;
			break;
		}

		// reverse
		if (reverse) {
			xMod = -xMod;
			yMod = -yMod;
		}

		// adjust position
		offset.x += xMod * 2;
		// Two pixels per unit of power: heading 1 at power 2 moves x by +4 and y by -4.
		offset.y += yMod * 2;
	}

	public final void steer(int direction) {
		int accelerate = 0;
		int decelerate = 0;
		int rotate = 0;
		int rotateDirection = 0;
		int back = 0;

		// newDirection holds the current power, not a heading, and it picks the forward, stopped
		// or backing branch.
		int newDirection = getPower();
		// The wanted heading becomes an offset from the current one: 0 is straight ahead and 4 is
		// straight behind.
		direction = relativeDirection(direction, this.direction);

		// Going forward, ahead speeds up, the back three offsets slow down, and the sides and
		// front diagonals turn toward that offset.
		if ((!reverse) && (newDirection > 0)) {
			// traveling forward
			switch (direction) {
			case 0:
				// straight
				accelerate = 1;
				break;
			case 3:
			case 4:
			case 5:
				// u-turn
				decelerate = 1;
				break;
			case 1:
			case 2:
			case 6:
			case 7:
				// rotate
				rotate = 1;
				rotateDirection = direction;
				break;
			}
		} else if (newDirection == 0) {
			// stopped
			switch (direction) {
			case 0:
				// straight
				accelerate = 1;
				break;
			case 4:
				// back
				accelerate = 1;
				back = 1;
				break;
			}
		} else {
			// backing up
			switch (direction) {
			case 0:
			case 1:
			case 7:
				// slow down
				decelerate = 1;
				break;
			case 6:
				rotate = 1;
				rotateDirection = 2;
				break;
			case 3:
				rotate = 1;
				rotateDirection = 7;
				break;
			case 2:
				rotate = 1;
				rotateDirection = 6;
				break;
			case 5:
				rotate = 1;
				rotateDirection = 1;
				break;
			case 4:
				accelerate = 1;
				break;
			}
		}

		// adjust speed
		if (back != 0)
			setReverse(true);
		// Reverse was set just above, before this setPower, so a start backwards is already capped
		// at half of maxPower.
		if (accelerate != 0)
			setPower(newDirection + 1);
		if (decelerate != 0) {
			setPower(newDirection - 1);
			// Slowing to zero ends reverse.
			if (getPower() == 0)
				setReverse(false);
		}

		// adjust direction
		if (rotate != 0) {
			// Turns the relative turn back into an absolute heading, so a current heading of 2 and
			// a relative 7 give 1.
			rotateDirection = wrapDirection(rotateDirection, this.direction);
			rotate(rotateDirection);
		}
	}

	private final int relativeDirection(int target, int relativeTo) {
		// Adding 8 keeps the left side non-negative, because Java's % keeps the sign; target 0
		// from 7 gives 1, not -7.
		return ((target - relativeTo + 8) % 8);
	}

	private final int wrapDirection(int direction, int relative) {
		// Both inputs are 0 to 7, so a single % 8 is enough.
		return ((direction + relative) % 8);
	}
}
