/*
 * Serves as the MIDlet entry point. Its constructor builds, initialises and starts the game
 * canvas, which leaves startApp nothing to do. The static instance and running flag are read by
 * GameScreen's loop and payment calls.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** 游戏主类 */
public class _Project extends MIDlet
{
	public static _Project instance;
	public static boolean running;
	private GameScreen gameCanvas;

	public _Project()
	{
		instance = this;
		running = true;

		gameCanvas = new GameScreen();
		gameCanvas.initGame();
		gameCanvas.start(Display.getDisplay(this));
	}

	protected void startApp() { }

	protected void pauseApp()
	{
		// The scene check keeps pausing from running before initGame has built the game.
		if (gameCanvas.scene != null) gameCanvas.hideNotify();
	}

	protected void destroyApp(boolean unconditional)
	{
		quit();
	}

	public final void quit()
	{
		instance = null;
		// Clearing running ends the loop in GameScreen.run after its current pass.
		running = false;
		notifyDestroyed();
	}

}
