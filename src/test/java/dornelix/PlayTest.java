/*
 * Tests play against the live game thread, booted once into a new game. Before each test,
 * clearTheStreet stops the clock with the game's own pause event, empties every entity list and
 * resets the mission, the player's stats, heading 2 and position (600, 120). Tests that need
 * movement thaw the clock, and resume thaws until pauseDepth is 0 so the next setup finds plain
 * play. No method order is fixed, so each test relies only on that setup. Several tests call game
 * methods such as autoAim and moveEntity directly while the clock is stopped.
 */
package dornelix;

import static dornelix.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;

/** Play on an open street (rows 1 and 2 of the map), with the world cleared for each test. */
public class PlayTest {
    /**
     * This is the player Pedestrian captured once after the first new game and used by every test.
     */
    static Pedestrian player;

    @BeforeClass
    public static void boot() {
        start();
        // As on most phones, 5 is also the fire game action.
        DeviceFactory.getDevice().getButtons().insertElementAt(
                new J2SEButton(20002, "SELECT", null, Canvas.KEY_NUM5, null, null, null, false), 0);
        newGame();
        player = game.player;
    }

    @Before
    public void clearTheStreet() {
        // A new game is started only when a test left play or covered the canvas, as the help and
        // phone-call tests do.
        if (game.screenState != 4 || current() != game)
            newGame();
        // The clock is stopped before the lists are touched, so the game thread does not move or
        // spawn anything while the street is being cleared.
        freeze();
        // The player leaves any car first, so the car can be detached below without taking the
        // player with it.
        if (game.playerCar != null)
            game.ejectDriver(game.playerCar);
        // removedNodes is cleared with the live lists, so nodes from earlier tests do not carry
        // over.
        for (Vector list : new Vector[] {game.vehicles, game.characters, game.pickups,
                game.removedNodes}) {
            for (Object node : list)
                ((SceneNode) node).detach();
            list.removeAllElements();
        }
        game.targetEntity = null;
        game.missionType = 0;
        game.goalPoint.x = 60;
        game.goalPoint.y = 1000;
        // 999 keeps the clock from reaching zero during a test. A clock at zero ends the game, as
        // MissionTest's job16 shows.
        game.missionTimeLeft = 999;
        game.reputation = 0;
        // Zeroing the flags and the fixed health of 30 and ammo of 40 give the tests exact
        // starting numbers, for example 40 - 1 = 39 after one shot.
        player.setFlags(0);
        player.setHealth(30);
        player.setAmmo(40);
        player.rotate(2);
        player.placeAt(600, 120, 8);
    }

    @After
    public void resume() {
        // Each thaw undoes one pause, so the loop keeps going while pauses are nested. It stops if
        // the screen has left play, where pauses are not undone this way.
        while (game.pauseDepth > 0 && game.screenState == 4)
            thaw();
    }

    static Point center(SceneNode node) {
        Point point = new Point();
        node.getCenterInto(point);
        return point;
    }

    /** A character put on the map the way loadMission does, centred dx, dy from the player. */
    static Pedestrian person(String kind, int dx, int dy) {
        // The parent gives the person a place in the map's scene. Adding it to characters makes
        // the game thread and autoAim see it.
        Pedestrian person = game.spawnCharacter(kind);
        person.setParent(game.cityMap);
        game.characters.addElement(person);
        person.placeAt(center(player).x + dx, center(player).y + dy, 8);
        return person;
    }

    /**
     * The key is held rather than tapped, because walking continues only while the key is down.
     * The loop waits until the player's centre has moved at least the given pixels, counted as
     * |dx| + |dy|. The clock is then stopped again.
     */
    static void walk(int keyCode, int pixels) {
        thaw();
        int x = center(player).x, y = center(player).y;
        game.keyPressed(keyCode);
        await("walking", () -> Math.abs(center(player).x - x) + Math.abs(center(player).y - y) >= pixels);
        game.keyReleased(keyCode);
        freeze();
    }

    @Test
    public void job07HelpDuringPlayReturnsToPlay() {
        // In play, the pound key opens the help form. Confirming it returns to play (state 4)
        // rather than the menu.
        key(Canvas.KEY_POUND);
        assertEquals(game.helpText, text(form("如何操作")));
        command("确定");
        await("the canvas", () -> current() == game);
        assertEquals(4, game.screenState);
    }

    @Test
    public void job10WalkThenFireAtAPedestrianInLine() {
        int x = center(player).x;
        walk(Canvas.KEY_NUM6, 8);
        // Walking with 6 faces direction 2, which is +x.
        assertEquals(2, player.getDirection());
        assertTrue(center(player).x >= x + 8);

        Pedestrian target = person("TC-Human1", 40, 0);
        int health = target.health, targetX = center(target).x;
        // The shot uses 1 ammo (40 to 39) and takes 1 health from the person 40 px ahead, pushing
        // it 4 px further along +x.
        key(Canvas.KEY_NUM5);
        assertEquals(39, player.getAmmo());
        assertEquals(health - 1, target.health);
        assertEquals(targetX + 4, center(target).x);
    }

    @Test
    public void job11EnterSteerFireLeaveAndWreckACar() {
        Car car = game.spawnCar("TC-Car0");
        car.placeAt(center(player).x + 25, center(player).y, 8);
        // The car is 25 px away. The star key puts the player in it as driver and hides the
        // walking figure.
        key(Canvas.KEY_STAR);
        assertSame(car, game.playerCar);
        assertFalse(player.isVisible());

        key(Canvas.KEY_NUM2); // heading 0: the same way speeds up
        key(Canvas.KEY_NUM2);
        // Two presses give power 2. Two presses the other way bring it to 0, and a third starts
        // reversing at power 1.
        assertEquals(2, car.getPower());
        key(Canvas.KEY_NUM8); // the opposite way slows down, then reverses
        key(Canvas.KEY_NUM8);
        assertEquals(0, car.getPower());
        key(Canvas.KEY_NUM8);
        assertEquals(1, car.getPower());
        assertTrue(car.reverse);

        key(Canvas.KEY_NUM5);
        // Firing from the car uses the player's ammo too and sets the car's flashTimer to 3.
        assertEquals(39, player.getAmmo());
        assertEquals(3, car.flashTimer);

        // Power is set to 0 first, so the exit with the star key happens from a standstill. The
        // star key then takes the player out and puts the player back in.
        car.setPower(0);
        key(Canvas.KEY_STAR);
        assertNull(game.playerCar);
        assertTrue(player.isVisible());
        key(Canvas.KEY_STAR);
        assertSame(car, game.playerCar);

        // With health 0, the game thread wrecks the car once the clock runs. It drops the driver
        // back on foot, visible, and takes the car out of vehicles.
        car.setHealth(0);
        thaw();
        await("the wreck", () -> car.isWrecked() && game.playerCar == null);
        assertTrue(player.isVisible());
        assertFalse(game.vehicles.contains(car));
        // A running explosion timer is set so that painting goes through the explosion's drawing.
        car.explosionTimer = 7;
        assertPaintKeepsTheClip(car);
    }

    @Test
    public void job12HealthAndAmmoPickups() {
        player.setHealth(20);
        // The pickups lie 25 and 50 px east on the player's row. Type 3 adds 10 health (20 to 30)
        // and type 4 adds 25 ammo (40 to 65).
        game.spawnPickup(3, 625, 120);
        game.spawnPickup(4, 650, 120);
        thaw();
        game.keyPressed(Canvas.KEY_NUM6);
        // Key 6 is held until both pickups are gone.
        await("both pickups", () -> game.pickups.isEmpty());
        game.keyReleased(Canvas.KEY_NUM6);
        assertEquals(30, player.health);
        assertEquals(65, player.getAmmo());
    }

    @Test
    public void job13ShooterInRangeFiresAtThePlayer() {
        // The shooter is 40 px east. After it fires, it faces direction 6, toward the player along
        // -x, and has less than 99 ammo.
        Pedestrian shooter = person("TC-Human6", 40, 0);
        thaw();
        await("a shot", () -> player.health < 30);
        assertEquals(6, shooter.getDirection());
        assertTrue(shooter.getAmmo() < 99);
    }

    /** Whether any pixel of the HUD, painted as the canvas paints it, has this colour. */
    static boolean hudShows(int rgb) {
        // The HUD is painted into an off-screen image the size of the screen. The alpha byte is
        // masked off so only the RGB value is compared.
        Image screen = Image.createImage(game.screenWidth, game.screenHeight);
        game.drawHud(screen.getGraphics());
        int[] pixels = new int[game.screenWidth * game.screenHeight];
        screen.getRGB(pixels, 0, game.screenWidth, 0, 0, game.screenWidth, game.screenHeight);
        for (int pixel : pixels)
            if ((pixel & 0xffffff) == rgb)
                return true;
        return false;
    }

    /** Painting the node leaves the caller's clip as it was, a partial one too. */
    static void assertPaintKeepsTheClip(SceneNode node) {
        Graphics g = Image.createImage(game.screenWidth, game.screenHeight).getGraphics();
        // A clip smaller than the image is set, so the check catches a paint that widens the clip
        // back to the full image.
        g.setClip(10, 20, 100, 100);
        node.paint(g);
        assertEquals(Arrays.asList(10, 20, 100, 100),
                Arrays.asList(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()));
    }

    @Test
    public void job14CameraFollowsAndHudPointsAtTheGoal() {
        walk(Canvas.KEY_NUM8, 20);
        // After the walk the camera centres on the player: the map's offset is minus (player
        // centre - half the screen) on each axis.
        assertEquals(center(player).x - game.screenWidth / 2, -game.cityMap.offset.x);
        assertEquals(center(player).y - game.screenHeight / 2, -game.cityMap.offset.y);
        player.setSplatTimer(3); // a splat narrows the clip while it plays
        assertPaintKeepsTheClip(game.cityMap);
        SceneNode node = new SceneNode();
        node.setImage(Image.createImage(20, 20));
        // A plain node with an image must keep the clip too.
        assertPaintKeepsTheClip(node);
        // With no target set, the HUD shows the green 0x00ff00 and nothing is locked.
        assertTrue(hudShows(0x00ff00));
        assertFalse(game.targetLocked);

        Car car = game.spawnCar("TC-Car1");
        car.placeAt(center(player).x + 40, center(player).y, 8);
        // The target is a driven car 40 px ahead, and the player drives another car 30 px behind.
        // After that setup the HUD shows 0xff00ff and targetLocked is true.
        car.setDriver(game.spawnCharacter("TC-Human1"));
        game.targetEntity = car;
        Car mine = game.spawnCar("TC-Car0");
        mine.placeAt(center(player).x - 30, center(player).y, 8);
        game.assignDriver(player, mine);
        assertTrue(hudShows(0xff00ff));
        assertTrue(game.targetLocked);
    }

    @Test
    public void job18KeyZeroTogglesTheMusic() {
        // Key 0 flips soundOn, stops or restarts the tune, and sets soundMessageTimer to 4.
        key(Canvas.KEY_NUM0);
        assertFalse(game.soundOn);
        assertFalse(musicPlaying());
        assertEquals(4, game.soundMessageTimer);
        key(Canvas.KEY_NUM0);
        assertTrue(game.soundOn);
        assertTrue(musicPlaying());
    }

    @Test
    public void job19CoveredPlayStopsTheMusicAndAsks() throws Exception {
        thaw();
        await("music", Phone::musicPlaying);
        // Another screen covering the canvas stops the tune and sets up the leave prompt (state
        // 9).
        Display.getDisplay(midlet).setCurrent(new Form("call"));
        await("the prompt", () -> game.screenState == 9 && !musicPlaying());
        assertEquals("返回主菜单", game.titleText);
        // Calling startApp, as the phone does when the MIDlet is brought back, shows the canvas
        // again. Key -7 then returns to play, and the tune starts again.
        midlet.startApp();
        await("play shown again", () -> current() == game);
        key(-7);
        assertEquals(4, game.screenState);
        await("music again", Phone::musicPlaying);
    }

    /** The player's shot along the heading at a fresh character dx, dy away; returns it, shot. */
    static Pedestrian shoot(String kind, int heading, int dx, int dy) {
        // One autoAim call from the player is made along the given heading. The target is removed
        // straight away, so it cannot be hit by the next shot.
        Pedestrian target = person(kind, dx, dy);
        player.rotate(heading);
        game.autoAim(player);
        remove(target);
        return target;
    }

    static void remove(Pedestrian... people) {
        for (Pedestrian person : people) {
            person.detach();
            game.characters.removeElement(person);
        }
    }

    /**
     * This counts as a hit only if the person started at full health, as newly spawned characters
     * do here.
     */
    static boolean hit(Pedestrian target) {
        return target.health < target.getMaxHealth();
    }

    @Test
    public void autoAimTolerancesRangeFirstMatchAndLocks() {
        // Aim tolerance and range, worked through. At heading 2, a target offset 15 px sideways is
        // hit and one offset 16 px is missed. One behind the player is never hit. At 79 px ahead
        // it is hit and at 80 px it is missed.
        assertTrue(hit(shoot("TC-Human1", 2, 40, 15))); // the player aims within 15 px straight
        assertFalse(hit(shoot("TC-Human1", 2, 40, 16)));
        assertFalse(hit(shoot("TC-Human1", 2, -40, 0)));
        assertTrue(hit(shoot("TC-Human1", 1, 30, -25))); // and 60..140 on diagonals
        assertFalse(hit(shoot("TC-Human1", 1, 30, -20)));
        assertTrue(hit(shoot("TC-Human1", 2, 79, 0))); // within 80 px
        assertFalse(hit(shoot("TC-Human1", 2, 80, 0)));

        // The shooter, 100 px below the player, fires along heading 2. The person 40 px ahead of
        // it is 6 px off that line, one more than the 5 px allowed to characters other than the
        // player.
        Pedestrian shooter = person("TC-Human6", 0, 100);
        shooter.rotate(2);
        Pedestrian near = person("TC-Human1", 40, 106); // others aim within 5 px
        game.autoAim(shooter);
        assertFalse(hit(near));
        remove(shooter, near);
        player.rotate(2);

        Pedestrian criminal = person("TC-Human1", 40, 0); // downing one earns 1
        criminal.setHealth(1);
        game.autoAim(player);
        assertEquals(1, game.reputation);
        remove(criminal);
        Pedestrian bystander = person("TC-Human0", 40, 0); // and costs 5 otherwise
        bystander.setHealth(1);
        game.autoAim(player);
        // Reputation 0 + 1 for the criminal - 5 for the bystander gives -4.
        assertEquals(-4, game.reputation);
        remove(bystander);

        Pedestrian far = person("TC-Human1", 60, 0); // the first in the list is hit, not the nearest
        Pedestrian first = person("TC-Human1", 30, 0);
        game.autoAim(player);
        assertTrue(hit(far));
        assertFalse(hit(first));
        // far was added first, so it is hit even though first is closer.
        remove(far, first);

        Car mine = game.spawnCar("TC-Car0");
        game.assignDriver(player, mine);
        Car locked = game.spawnCar("TC-Car1");
        // With targetLocked set while driving, the shot hits targetEntity 200 px away on a
        // diagonal, outside the usual heading and range. A person target is hit the same way.
        locked.placeAt(center(mine).x - 200, center(mine).y + 200, 8);
        game.targetEntity = locked;
        game.targetLocked = true;
        game.autoAim(player);
        assertEquals(locked.getMaxHealth() - 1, locked.health);
        Pedestrian lockedPerson = person("TC-Human1", 0, -200);
        game.targetEntity = lockedPerson;
        game.autoAim(player);
        assertTrue(hit(lockedPerson));
    }

    @Test
    public void moveEntityPushesBodiesAndWalls() {
        // The body is 15 px ahead. At power 2 the player rebounds (x decreases), the body moves on
        // (+x) and its pushed flag is set.
        Pedestrian body = person("TC-Human0", 15, 0);
        Point playerAt = center(player), bodyAt = center(body);
        player.setPower(2);
        game.moveEntity(player, false);
        assertTrue(center(player).x < playerAt.x);
        assertTrue(center(body).x > bodyAt.x);
        assertTrue(body.pushed);

        Car car = game.spawnCar("TC-Car0");
        car.placeAt(center(body).x + 20, center(body).y, 8);
        car.setMaxPower(6);
        car.setPower(2);
        bodyAt = center(body);
        // The car, 20 px east, drives at power 2 into the body and pushes it west without harm. At
        // power 3 the same move costs the body 1 health.
        game.moveEntity(car, false);
        assertTrue(center(body).x < bodyAt.x);
        assertEquals(body.getMaxHealth(), body.health); // below power 3 a car only pushes
        car.placeAt(center(body).x + 20, center(body).y, 8);
        car.setPower(3);
        game.moveEntity(car, false);
        assertEquals(body.getMaxHealth() - 1, body.health);

        // Moving up into the solid tile at the top left pushes the player back below y = 69 and
        // zeroes its power.
        player.placeAt(30, 69, 8); // just below the solid tile at the top left
        player.setPower(2);
        game.moveEntity(player, false);
        assertTrue(center(player).y > 69);
        assertEquals(0, player.getPower());
    }

    @Test
    public void moveEntityCollectsAmmoAndClampsToTheMap() {
        player.setAmmo(99);
        player.setPower(1);
        game.spawnPickup(4, 600, 120);
        game.moveEntity(player, false);
        // On foot, ammo is picked up even when it is already at 99.
        assertTrue("on foot ammo is taken even when full", game.pickups.isEmpty());

        Car car = game.spawnCar("TC-Car0");
        car.placeAt(600, 120, 8);
        game.assignDriver(player, car);
        car.setMaxPower(6);
        car.setPower(1);
        game.spawnPickup(4, 600, 120);
        game.moveEntity(car, false);
        // The driven car leaves ammo on the ground while the player has 99. At 50 it collects it,
        // and 50 + 25 = 75.
        assertEquals("a car leaves it while the ammo is full", 1, game.pickups.size());
        player.setAmmo(50);
        game.moveEntity(car, false);
        assertEquals(75, player.getAmmo());

        game.ejectDriver(car);
        player.setPower(0);
        player.placeAt(0, 0, 8);
        // A centre is kept at least 15 px inside each edge: (0, 0) ends at (15, 15), and (5000,
        // 5000) ends 15 px in from the map's width and height.
        game.moveEntity(player, false);
        assertEquals(15, center(player).x);
        assertEquals(15, center(player).y);
        player.placeAt(5000, 5000, 8);
        game.moveEntity(player, false);
        assertEquals(game.cityMap.getWidth() - 15, center(player).x);
        assertEquals(game.cityMap.getHeight() - 15, center(player).y);
    }

    @Test
    public void carSteeringBranchesAndReverseTopSpeed() {
        // A car not in the game starts at heading 0. Its steering is tested on its own.
        Car car = new Car(0);
        car.setMaxPower(6);
        car.setPower(2); // forward: the rear three slow down, the sides turn to the key
        // At heading 0 and power 2, key 3 lies among the rear three and lowers power to 1. Keys 2
        // and 1 turn the car to 2 and then 1.
        car.steer(3);
        assertEquals(1, car.getPower());
        car.steer(2);
        assertEquals(2, car.getDirection());
        car.steer(1);
        assertEquals(1, car.getDirection());

        car.setPower(0); // stopped: a side key does nothing
        car.steer(3);
        assertEquals(0, car.getPower());
        assertEquals(1, car.getDirection());

        // At heading 1, direction 5 points straight back. Two presses reverse and build power to
        // 2. In reverse, key 3 turns the car from 1 to 7. Two presses of 7, now ahead, bring power
        // back to 0 and leave reverse.
        car.steer(5); // straight back reverses, and speeds up in reverse
        car.steer(5);
        assertTrue(car.reverse);
        assertEquals(2, car.getPower());
        car.steer(3); // in reverse a side key turns the other way
        assertEquals(7, car.getDirection());
        car.steer(7); // ahead slows, and the stop leaves reverse
        car.steer(7);
        assertEquals(0, car.getPower());
        assertFalse(car.reverse);

        car.setMaxPower(9);
        car.setReverse(true);
        // With a maximum of 9, setPower(9) gives 4 in reverse and 9 forward.
        car.setPower(9);
        assertEquals(4, car.getPower());
        car.setReverse(false);
        car.setPower(9);
        assertEquals(9, car.getPower());
    }
}
