/*
 * Tests scene rules that need no phone. Children stay sorted by z order, and a child with an equal
 * z goes under the ones already there; changing a child's z re-sorts it. Rectangle overlap counts
 * shared edges. Scrolling is clamped to the world and pulled onto a ground line. A walker facing a
 * point picks one of eight directions.
 */
package dornelix;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** The scene rules that need no phone: draw order, overlap, scrolling and facing. */
public class SceneTest {
    static SceneNode node(int z) {
        SceneNode node = new SceneNode();
        node.setZOrder(z);
        return node;
    }

    @Test
    public void addChildKeepsZOrderWithEqualsDrawnUnder() {
        SceneNode parent = new SceneNode();
        SceneNode low = node(0), high = node(5), again = node(0);
        SceneNode first = node(Integer.MIN_VALUE), last = node(Integer.MAX_VALUE);
        // The children are added out of order, including the int extremes, so the sort can't lean
        // on how they arrive.
        for (SceneNode child : new SceneNode[] {last, high, low, first, again})
            parent.addChild(child);
        assertEquals(Arrays.asList(first, again, low, high, last), parent.getChildren());
        // Changing a child's z moves it at once: high, now at -1, goes after first and before the
        // two z-0 nodes.
        high.setZOrder(-1);
        assertEquals(Arrays.asList(first, high, again, low, last), parent.getChildren());
    }

    @Test
    public void intersectCountsASharedEdgePixel() {
        Rect overlap = new Rect();
        // The overlap is stored inclusively: (0,0,10,10) and (5,2,20,20) give (5,2,10,10).
        // Touching at the corner (10,10) still counts, while a 1 px gap at 11 does not.
        assertTrue(overlap.intersect(new Rect(0, 0, 10, 10), new Rect(5, 2, 20, 20)));
        assertEquals(Arrays.asList(5, 2, 10, 10),
                Arrays.asList(overlap.left, overlap.top, overlap.right, overlap.bottom));
        assertTrue(overlap.intersect(new Rect(0, 0, 10, 10), new Rect(10, 10, 20, 20)));
        assertFalse(overlap.intersect(new Rect(0, 0, 10, 10), new Rect(11, 0, 20, 10)));
    }

    @Test
    public void scrollToClampsAndSnapsToTheGroundLine() {
        TileWorld world = new TileWorld();
        // The world is 10 by 10 tiles of 60 px, 600 by 600. Scrolling is clamped to offsets 0 and
        // (-423, -379) at its two ends.
        world.initGrid(10, 10, 60, 60);
        world.setViewBounds(0, 0, 175, 219);
        world.setGroundLine(300);
        world.scrollTo(-5, -5);
        assertEquals(Arrays.asList(0, 0), Arrays.asList(world.offset.x, world.offset.y));
        world.scrollTo(1000, 1000);
        assertEquals(Arrays.asList(-423, -379), Arrays.asList(world.offset.x, world.offset.y));
        // With the ground line at 300, y = 100 gives offset -80 and y = 200 gives -300. A target
        // further away, such as 50, is only clamped and gives -50.
        world.scrollTo(0, 100); // upper half of the band: the bottom rests on the line
        assertEquals(-80, world.offset.y);
        world.scrollTo(0, 200); // lower half: the top moves onto it
        assertEquals(-300, world.offset.y);
        world.scrollTo(0, 50);
        assertEquals(-50, world.offset.y);
    }

    @Test
    public void faceTowardPicksOneOfEightDirections() {
        Walker walker = new Walker();
        walker.setSize(20, 20);
        walker.placeAt(100, 100, 8);
        // Neighbouring targets straddle the boundaries between sectors. For example (141, 120)
        // still faces 2 while (140, 120) faces 3, and a target at the walker's own placement point
        // gives 6.
        int[][] targets = {{130, 90, 2}, {141, 120, 2}, {140, 120, 3}, {110, 70, 0}, {110, 120, 3},
                {109, 120, 4}, {80, 120, 5}, {70, 100, 6}, {80, 80, 7}, {120, 80, 1}, {100, 100, 6}};
        for (int[] target : targets) {
            walker.faceToward(new Point(target[0], target[1]));
            assertEquals(Arrays.toString(target), target[2], walker.getDirection());
        }
    }
}
