package dornelix;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the suite in MicroEmulator's headless phone, as a fresh install (memory record stores),
 * and presses its keys and commands the way the phone hands them on.
 */
final class Phone {
    static DorneLix midlet;
    static GameCanvas game;
    /** The screens shown on the way to the menu, in order. */
    static final List<Integer> screens = new ArrayList<>();

    static GameCanvas start() {
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad",
                "src/main/resources/META-INF/MANIFEST.MF", "dornelix.DorneLix"});
        midlet = (DorneLix) MIDletBridge.getCurrentMIDlet();
        await("the game's canvas", () -> current() instanceof GameCanvas);
        game = (GameCanvas) current();
        await("menu", () -> {
            int state = game.screenState;
            if (screens.isEmpty() || screens.get(screens.size() - 1) != state)
                screens.add(state);
            return state == 3;
        });
        return game;
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    static void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                fail("timed out waiting for " + what);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until the game thread has handled every queued key and command: it drops an event of
     * type 0, and pops it only once the events before it are handled. A game that has finished
     * drains no more.
     */
    static void settle() {
        game.queueEvent(0, 0);
        await("the event queue to drain", () -> game.eventQueue.isEmpty() || game.finished);
    }

    static void key(int keyCode) {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
        settle();
    }

    /** A soft key or form command, as the phone hands it to the current screen's listener. */
    static void command(String label) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess()
                .commandAction(new Command(label, Command.OK, 1), current());
        settle();
    }

    static Form form(String title) {
        await("form " + title, () -> current() instanceof Form && title.equals(current().getTitle()));
        return (Form) current();
    }

    static String text(Form form) {
        return ((StringItem) form.get(0)).getText();
    }

    static int selected() {
        return (Integer) field(game, GameCanvas.class, "selectedIndex");
    }

    /** Moves the menu's marker down to the entry and opens it with 5. */
    static void open(String entry) {
        int index = Arrays.asList((String[]) field(game, GameCanvas.class, "menuItems")).indexOf(entry);
        assertTrue("the menu offers " + entry, index >= 0);
        while (selected() != index)
            key(Canvas.KEY_NUM8);
        key(Canvas.KEY_NUM5);
    }

    /** Back to the menu from play, a briefing or the help form, through the game's prompt. */
    static void toMenu() {
        if (current() != game)
            command("确定");
        if (game.screenState == 4) {
            key(-6);
            key(-6);
        }
        await("the menu", () -> game.screenState == 3 && current() == game);
    }

    /** A new game's first mission, playing. */
    static void newGame() {
        toMenu();
        open("新游戏");
        form("训练101");
        command("确定");
        await("play", () -> game.screenState == 4 && game.pauseDepth == 0);
    }

    /** Stops the game clock through the game's own pause event; keys are still handled. */
    static void freeze() {
        game.queueEvent(4, 0);
        await("pause", () -> game.pauseDepth > 0);
    }

    static void thaw() {
        game.queueEvent(5, 0);
        await("resume", () -> game.pauseDepth == 0);
    }

    static Object field(Object owner, Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the phone's tone player is playing the game's tune. */
    static boolean musicPlaying() {
        Object sound = field(null, SoundPlayer.class, "sound");
        return (Boolean) field(sound, sound.getClass(), "playing");
    }
}
