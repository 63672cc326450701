/*
 * Holds one game sound, built once in the static initializer from the embedded byte data, and
 * offers static play and stop calls plus a key-code check.
 */
package dornelix;

import com.nokia.mid.sound.Sound;

//============================================================================
//class SoundPlayer
//
// Wraps the game's sound
//============================================================================
public final class SoundPlayer {

    private static final Sound sound;


    /**
     * Raw sound data passed unchanged to the Sound constructor.
     */
    private static final byte[] bsound = new byte[] {
            2, 74, 58, 109, 37, -111, -107, -124,
            -128, -60, -127, -115,
            -67, -63, -28, 4, 0, -105, 34, -106, 91, 52, -62, 12, 52, -62, 12, 52, -62, 12, 52, -62, 12, 52, -62, 12, 52, -30,
            19, 51, 34, 20, 45, 18, 23, 43, 34, 20, 45, 19, 71, 33, 83, 39, 33, 3, 9, 33, 114, -25, 33, 2, -52, 42, -46, 13, 52,
            -62, 18, 52, -62, 12, 52, -62, 18, 52, -62, 12, 53, 3, 48, 45, 2, -80, 39, 2, -80, 45, 2, -80, 51, 2, -48, 43, 2,
            112, 43, 4, 28, -127, -88, 16, -78, 74, -80, -125, 10, -80, -124, -118, -80, -124, -118, -80, -124, -118, -80, -124,
            -118, -80, 0, 0, 0
    };

    static {
        // Runs on first use of the class, so a failure here surfaces from whichever member is
        // called first, even isLeftSoftKey.
        sound = new Sound(bsound, 1);
    }

    public static final boolean isLeftSoftKey(int keyCode) {
        // True only for key code -6.
        return (keyCode == -6);
    }

    // ---------------------------------------------------------------------------
    // playSound
    // ---------------------------------------------------------------------------
    public static final void playSound() {
        sound.play(0);
    }

    // ---------------------------------------------------------------------------
    // stopSound
    // ---------------------------------------------------------------------------
    public static final void stopSound() {
        sound.stop();
    }
}
