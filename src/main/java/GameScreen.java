/*
 * Hosts the game on a full-screen canvas whose loop thread drives a shared GameScene. initGame
 * must run before start, because start launches the thread whose run loop calls
 * gameState.handleInput and repaint, and paint then uses buffer and gameState. Input callbacks
 * only forward keys and touches to that GameScene. On each pass the loop does one of two things.
 * If the static pendingPayment flag is set, it calls PayService for the item at
 * scene.menu.selected and then confirms or cancels that menu. Otherwise it runs one frame paced to
 * about 100 ms.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/** 游戏画布类 */
public final class GameScreen extends GameCanvas implements Runnable
{
	/** 字体对象 */
	public static Font font;

	/** 字体高度 */
	public static final int fontHeight = (font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL)).getHeight();

	private Display display;
	private Image buffer;
	private Graphics bufferGraphics;
	public HookGame scene;
	private GameScene gameState;
	private long frameTime;
	private long frameStart;
	public static boolean pendingPayment;
	/**
	 * The three promo texts are passed to startPayment, one for each menu selection 0, 1 and 2.
	 */
	private String comboPromo = "爽快的连击，刺激的音效，疯狂的杀戮！激活正版游戏。需支付2元。";
	private String powerPromo = "您即将得到超乎想象的超强能力！获得永久强力和永久二倍金钱的能力！需支付2元。";
	private String retryPromo = "不要灰心！马上即可原地复活！需支付2元。";
	private String payChannel = "125";
	private String payProduct = "06";

	protected GameScreen()
	{
		// Passing false keeps key events delivered to keyPressed and keyReleased instead of
		// suppressing them.
		super(false);
		setFullScreenMode(true);
	}

	/** 初始化游戏 */
	public final void initGame()
	{
		buffer = Image.createImage(240, 320);
		bufferGraphics = buffer.getGraphics();

		scene = new HookGame();
		gameState = new GameScene();
		// The scene and the state hold references to each other, so both links are set here before
		// start launches the loop thread.
		scene.init(gameState);
		gameState.setGame(scene);
	}

	/** 启动游戏画布 */
	public final void start(Display disp)
	{
		display = disp;
		display.setCurrent(this);
		new Thread(this).start();
	}

	/** 绘制游戏画面 */
	public final void paint(Graphics g)
	{
		// The buffer is shown before gameState updates and draws into it, so each paint displays
		// what the previous paint drew.
		GfxUtil.drawImageRotated(g, buffer, 0, 0, (byte)1, 0);
		gameState.update();
		gameState.paint(bufferGraphics);
	}

	/** 处理按键按下事件 */
	protected final void keyPressed(int keyCode)
	{
		gameState.setKeyCode(keyCode);
	}

	/** 处理按键释放事件 */
	protected final void keyReleased(int keyCode)
	{
		gameState.setPendingKey(keyCode);
	}

	/** 处理触摸按下事件 */
	protected final void pointerPressed(int x, int y)
	{
		gameState.setTouch(x, y);
	}

	/** 处理触摸释放事件 */
	protected final void pointerReleased(int x, int y)
	{
		gameState.clearTouch(x, y);
	}

	/** 处理隐藏通知事件 */
	protected final void hideNotify()
	{
		// Outside screen 14, losing visibility frees memory and pauses play; _Project.pauseApp
		// also calls this method.
		if (HookGame.currentScreen != 14) {
			System.gc();
			gameState.paused = true;
		}
	}

	/** 游戏主循环 */
	public final void run()
	{
		while (_Project.running)
		{
			// The payment is handled on the loop thread, so this pass does no input handling or
			// repaint.
			if (pendingPayment) {
				boolean paymentResult = false;

				// Any selection other than 0, 1 or 2 leaves paymentResult false, so the menu is
				// cancelled.
				switch (scene.menu.selected) {
				case 0:
					paymentResult = PayService.startPayment(_Project.instance,
							this,
							comboPromo,
							payChannel,
							payProduct,
							"01",
							"01",
							20);
					break;
				case 1:
					paymentResult = PayService.startPayment(_Project.instance,
							this,
							powerPromo,
							payChannel,
							payProduct,
							"02",
							"01",
							20);
					break;
				case 2:
					paymentResult = PayService.startPayment(_Project.instance,
							this,
							retryPromo,
							payChannel,
							payProduct,
							"03",
							"01",
							20);

					// Only a successful selection 2 is also passed to recordPurchase.
					if (paymentResult) {
						PayService.recordPurchase("03", 0);
					}

					break;
				}

				// The flag is cleared before confirm or cancel, so the next pass goes back to
				// running frames.
				pendingPayment = false;

				if (paymentResult) {
					scene.menu.confirm();
				} else {
					scene.menu.cancel();
				}
			} else {
				frameStart = System.currentTimeMillis();
				gameState.handleInput();
				repaint(0, 0, 320, 240);
				frameTime = System.currentTimeMillis() - frameStart;

				// For example, a 30 ms frame sleeps 70 ms; a frame of 100 ms or more starts the
				// next one at once.
				if (frameTime < 100) {
					try {
						Thread.sleep(100 - frameTime);
					} catch (Exception e) {
					}
				}
			}
		}
	}

}
