/*
 * Application entry point. The first startApp runs the trial check and, only if the check allows
 * it, builds and starts the game canvas once. Later startApp calls after a pause show the game, or
 * its pending alert form, again.
 */
package dornelix;

import com.brabetix.billing.midp.TrialLicense;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class DorneLix extends MIDlet {
	private GameCanvas game;
	private boolean started = false;

	protected final void destroyApp(boolean unconditional) {
		// the game is not created when the trial check stopped start-up
		if (game != null)
			game.finished = true;
	}

	protected final void pauseApp() {
	}

	protected final void startApp() throws MIDletStateChangeException {
            Display display = Display.getDisplay(this);
            
            if (!started) {
                // True means start-up stops here, with any message form already on screen.
                if (TrialLicense.checkTrial(this))
                    return;

                TrialLicense.restoreDisplay();
                game = new GameCanvas(this);
                game.start();

                started = true;
            } else {
                if (game.alertForm != null)
                    display.setCurrent(game.alertForm);
                else
                    display.setCurrent(game);
            }
	}
}
