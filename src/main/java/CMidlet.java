/*
 * Runs the game as a MIDlet: it shows one GameScreen and passes start, pause and destroy events to
 * its thread and visibility hooks.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMidlet extends MIDlet {

	public GameScreen canvas = new GameScreen(this);
 

	protected void destroyApp(boolean unconditional) {
		// Stops the screen's thread before telling the platform the MIDlet is destroyed.
		canvas.stopThread();
		this.notifyDestroyed();
	}

	protected void pauseApp() {
		canvas.hideNotify();
	}

	protected void startApp() {
		Display.getDisplay(this).setCurrent(canvas);
		canvas.startThread();
		canvas.showNotify();
	}

	public void exitApp() {
		destroyApp(true);
	}

	public void openUrl(String url) {
		try {
			this.platformRequest(url);
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}

}
