/*
 * Drives the main menu on the headless phone: the emulator boots once, and each test starts from
 * wherever the one before it left the menu. It covers moving the marker, settings, help, about and
 * exit. With NAME_ASCENDING the zero-padded job numbers set the run order. job09 must come last,
 * because confirming the exit ends the MIDlet that every other test shares through Phone's static
 * fields.
 */
package dornelix;

import static dornelix.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void boot() {
        start();
    }

    /**
     * The loop's only exit is reaching the index, so the index must be one the menu holds (0 to 4
     * here). Key 8 moves down and wraps, so any such index is reached within five presses.
     */
    static void select(int index) {
        while (selected() != index)
            key(Canvas.KEY_NUM8);
    }

    @Test
    public void job01StartShowsSplashesThenMenuWithMusic() {
        // screens holds each distinct state seen while booting. The sublist from the first 1
        // checks the sequence 1, 14, 2 that runs before the menu state 3.
        assertEquals(Arrays.asList(1, 14, 2, 3), screens.subList(screens.indexOf(1), screens.size()));
        // These are the entries of a fresh install with no save. MissionTest shows the first entry
        // turning into 继续 once a save exists.
        assertArrayEquals(new String[] {"新游戏", "设置", "帮助", "关于", "退出"},
                (String[]) field(game, GameCanvas.class, "menuItems"));
        await("music", Phone::musicPlaying);
    }

    @Test
    public void job03MenuMovesAndWrapsAtBothEnds() {
        select(0);
        // Both ends wrap: from 0, key 2 lands on 4, and from 4, key 8 lands back on 0.
        key(Canvas.KEY_NUM2);
        assertEquals(4, selected());
        key(Canvas.KEY_NUM8);
        assertEquals(0, selected());
        // The DOWN and UP game actions move the marker the same way keys 8 and 2 do.
        key(game.getKeyCode(Canvas.DOWN));
        assertEquals(1, selected());
        key(game.getKeyCode(Canvas.UP));
        assertEquals(0, selected());
    }

    @Test
    public void job06SettingsToggleSoundAndReturn() {
        select(1);
        // Key -6 opens entry 1 (state 12), and each further -6 flips soundOn and starts or stops
        // the tune to match. Key -7 goes back to the menu, state 3.
        key(-6);
        assertEquals(12, game.screenState);
        key(-6);
        assertFalse(game.soundOn);
        assertFalse(musicPlaying());
        key(-6);
        assertTrue(game.soundOn);
        assertTrue(musicPlaying());
        key(-7);
        assertEquals(3, game.screenState);
    }

    @Test
    public void job07HelpFromMenuAndBack() {
        select(2);
        key(Canvas.KEY_NUM5);
        assertEquals(game.helpText, text(form("如何操作")));
        // Dismissing the help form brings back the canvas without changing the menu state.
        command("确定");
        await("the canvas", () -> current() == game);
        assertEquals(3, game.screenState);
    }

    @Test
    public void job08AboutShowsVersionAndBuildNumber() {
        select(3);
        key(game.getKeyCode(Canvas.FIRE));
        String about = text(form("关于"));
        // The newline after the build number makes the check exact, so "BuildNO.10" would not
        // pass.
        assertTrue(about, about.contains("1.0.0") && about.contains("BuildNO.1\n"));
        command("确定");
        await("the canvas", () -> current() == game);
    }

    @Test
    public void job09ExitAsksThenEndsTheMidlet() {
        select(4);
        key(Canvas.KEY_NUM5);
        // Entry 4 opens prompt state 9. Key -7 cancels back to the menu and leaves the game
        // running. Key 5 reopens the prompt, and -6 then confirms, which sets finished and makes
        // the emulator drop the MIDlet.
        assertEquals(9, game.screenState);
        assertEquals("退出游戏", game.titleText);
        key(-7);
        assertEquals(3, game.screenState);
        assertFalse(game.finished);
        key(Canvas.KEY_NUM5);
        key(-6);
        assertTrue(game.finished);
        await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
