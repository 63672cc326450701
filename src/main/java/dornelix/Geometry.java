package dornelix;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

//============================================================================
// class Geometry
//
// Useful 2d math.
//============================================================================

public final class Geometry {
    /**
     * These are both the input and the output of clipLine: set the segment, call clipLine, then
     * read back the clipped ends.
     */
    public static int startX, endX, startY, endY;

    static Random random = new Random(System.currentTimeMillis());

    // math routine to clip a line segment (startX, startY, endX, endY)
    // to a viewport (top, bottom, left, right)
    // implementation of the cohen-sutherland line clipping algorithm

    public final static void clipLine(Rect viewPort) {
        // setup temporary values
        int tempStartX = startX << 6;
        // Coordinates are scaled by 64 so that intersections keep six fraction bits during the
        // loop; for example, 10 becomes 640.
        int tempStartY = startY << 6;
        int tempEndX = endX << 6;
        int tempEndY = endY << 6;

        // get bounds
        int startCode = outcode(tempStartX >> 6, tempStartY >> 6, viewPort);
        int endCode = outcode(tempEndX >> 6, tempEndY >> 6, viewPort);

        boolean done = false;
        while (!done) {
            // the entire point is trivially accepted?
            if ((startCode | endCode) == 0) {
                done = true;
            }
            // the entire point is trivially rejected if both points
            // are above, below, right or left of the viewport
            else if ((startCode & endCode) != 0) {
                // Rejection ends the loop without moving either end, so the statics keep the
                // original segment.
                done = true;
            } else {
                // choose one of the remaining points to test
                int test, x, y;
                // Each pass clips one outside end, the start end first when both are outside. The
                // other end never shares the chosen bit, because shared bits were rejected above,
                // so the divisors below are never zero.
                if (startCode != 0)
                    test = startCode;
                else
                    test = endCode;

                // look top/bottom
                if ((test & 0x01) != 0) {
                    // calc new x,y
                    x = tempStartX + (tempEndX - tempStartX) * ((viewPort.bottom << 6) - tempStartY) / (tempEndY - tempStartY);
                    y = viewPort.bottom << 6;
                } else if ((test & 0x02) != 0) {
                    // calc new x,y
                    x = tempStartX + (tempEndX - tempStartX) * ((viewPort.top << 6) - tempStartY) / (tempEndY - tempStartY);
                    y = viewPort.top << 6;
                }
                // look right/left
                else if ((test & 0x04) != 0) {
                    // calc new x,y
                    x = viewPort.right << 6;
                    // The product of two scaled spans must fit in an int. 724 * 64 squared is just
                    // under 2^31, so spans wider than about 724 pixels overflow.
                    y = tempStartY + (tempEndY - tempStartY) * ((viewPort.right << 6) - tempStartX) / (tempEndX - tempStartX);
                } else {
                    // calc new x,y
                    x = viewPort.left << 6;
                    y = tempStartY + (tempEndY - tempStartY) * ((viewPort.left << 6) - tempStartX) / (tempEndX - tempStartX);
                }

                // store new values for start/end
                if (test == startCode) {
                    tempStartX = x;
                    tempStartY = y;
                    // The code is recomputed for the moved end. The loop stops once both codes are
                    // zero or they share a bit.
                    startCode = outcode(tempStartX >> 6, tempStartY >> 6, viewPort);
                } else {
                    tempEndX = x;
                    tempEndY = y;
                    endCode = outcode(tempEndX >> 6, tempEndY >> 6, viewPort);
                }
            }
        }

        // assign newly computed values
        startX = tempStartX >> 6;
        startY = tempStartY >> 6;
        endX = tempEndX >> 6;
        endY = tempEndY >> 6;
    }

    /**
     * Bits are 1 for y > bottom, 2 for y < top, 4 for x > right and 8 for x < left. A point on an
     * edge counts as inside.
     */
    protected final static int outcode(int x, int y, Rect rect) {
        // init to interior
        int code = 0;

        // set bits according to location with respect to rectangle bounds
        if (y > rect.bottom)
            code += 1;
        else if (y < rect.top)
            code += 2;

        if (x > rect.right)
            code += 4;
        else if (x < rect.left)
            code += 8;

        return code;
    }

    public final static void drawHLine(Graphics g, int x, int y, int size, int color) {
        g.setColor(color);
        g.drawLine(x, y, x + size, y);

    }

    public final static void drawPoint(Graphics g, int x, int y, int color) {
        g.setColor(color);
        g.fillRect(x, y, 1, 1);
    }

    public final static void drawRect(Graphics g, Rect rect, int color) {
        g.setColor(color);
        g.drawRect(rect.left, rect.top, rect.getWidth(), rect.getHeight());
    }

    public final static void fillRect(Graphics g, Rect rect, int color) {
        g.setColor(color);
        g.fillRect(rect.left, rect.top, rect.getWidth(), rect.getHeight());
    }

    // fast random number function
    public final static int randomNonNegative() {
        int result = random.nextInt();

        // The mask turns Integer.MIN_VALUE, whose negation is itself, into 0.
        if (result < 0)
            result = -result & Integer.MAX_VALUE;
        return result;
    }

    /**
     * Both bounds are inclusive: randomRange(-3, 3) picks from 7 values. If upper is lower - 1,
     * the range is 0 and lower is returned.
     */
    public final static int randomRange(int lower, int upper) {
        int result = lower;
        int range = (upper + 1) - lower;
        if (range != 0)
            result = lower + (randomNonNegative() % range);
        return result;
    }

    // approximates 8 * sqrt(r + 1) by subtracting successive integers
    // from 32 * (r + 1)
    public final static int approxSqrt(int r) {
        // Example: r = 3 gives t = 128. Subtracting 0, 1, 2, ... leaves 8 when x reaches 16, which
        // is 8 * sqrt(4).
        int t = (r + 1) << 5;
        int x;

        // Above 1024 * 1024, the first 1024 subtractions are done at once. This is valid because t
        // is larger than their sum, and it saves 1024 loop passes.
        if (t > 1048576) {
            x = 1024;
            t -= 523776; // sum of 0..1023
        } else {
            x = 0;
        }

        while (t > x) {
            t -= x;
            x++;
        }
        return x;
    }
}
