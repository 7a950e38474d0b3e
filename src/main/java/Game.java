/*
 * Runs the game as a MIDlet, creating one GameCanvas bound to the display and passing the
 * platform's start, pause and destroy calls on to it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Game extends MIDlet {
	Display display;
	GameCanvas canvas = null;
	public Game() {
		display = Display.getDisplay(this);
		this.canvas = new GameCanvas(this,display);
	}
	public void startApp() throws MIDletStateChangeException {
		// The game is resumed only once it has begun, so the first start just shows the canvas.
		if (canvas.gameStarted) canvas.resumeGame();
		canvas.showNotify();
	}
	public void pauseApp() {
		canvas.hideNotify();
	    notifyPaused();
	}
	public void exit(){
		destroyApp(true);
		notifyDestroyed();
	}
	public void destroyApp(boolean unconditional){
		display.setCurrent(null);
		canvas= null;
	}
}
