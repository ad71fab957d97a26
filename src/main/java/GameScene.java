/*
 * Drives the screens of a hook-throwing game on a 240x320 canvas: paint draws the current screen,
 * handleInput turns stored key and touch codes into actions, and update advances one tick of
 * animation and game logic. Screens are numbered by HookGame.currentScreen. changeScene frees the
 * images of the screen being left, loads those of the target and then calls game.setScreen.
 * enterState instead stores the target in HookGame.pendingScreen and starts a wipe; update
 * switches screens once the forward wipe has covered the display, then plays the same wipe in
 * reverse. Much of the timing reuses game.stage as a per-screen tick counter, and shared flags
 * such as levelStart, tutorialText or purchased decide what both paint and handleInput do.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameScene {

	/**
	 * Set at the start of each paint call and read by the private draw helpers, so those helpers
	 * only work while paint is running.
	 */
	private Graphics graphics;

	/**
	 * Shared game state whose fields the scene reads and writes directly; setGame must store it
	 * before any other call.
	 */
	private HookGame game;
	/**
	 * The level images from here down to hook are loaded together at tick 4 of the loading screen
	 * 12 and nulled together by resetGame.
	 */
	private Image background;
	private Image hero;
	private Image text;
	private Image cornerText;
	private Image bigNumber;
	private Image midNumber;
	private Image smallNumber;
	private Image sunlight;
	private Image killText;
	private Image smallKillBack;
	private Image bigKillBack;

	private Image hookEffect;
	private Image bombEffect;
	private Image tntEffect;
	private Image buff;
	private Image bombNumber;
	/**
	 * Points at redHook when game.hookUpgraded is set at load time, otherwise at hook; the hook
	 * sprite data and all rope segments are built from it.
	 */
	public Image currentHook;
	public Image redHook;
	private Image hook;

	/**
	 * Menu art is loaded and freed per screen by changeScene; one field such as backLine can be
	 * loaded by several screens, so a screen must not assume another screen freed it.
	 */
	private Image backLine;
	private Image backCircle;
	private Image coverCircle;

	private Image anyKeyText;
	private Image coverMenuBackLine;
	private Image coverMenuDota;
	private Image cornerBack;
	private Image circleLine;
	private Image textBackground;
	private Image blackInk;
	private Image menuTextDown;
	private Image menuTextUp;
	private Image bigCircle;
	private Image smallCircle;
	private Image secondMenuBack;
	/**
	 * Panel images for the level start, level end and game over overlays, handled as one group by
	 * loadMenuImages and unloadMenuImages.
	 */
	private Image thirdMenuBack;
	private Image levelImage;
	private Image levelNumber;
	private Image gameOverImage;
	private Image gameStartImage;
	private Image goalScoreImage;
	private Image levelEndImage;
	private Image currentMoneyImage;
	private Image highMoneyImage;
	private Image smallArrow;
	private Image shopBack;
	private Image shopGoods;
	private Image shopGoodsEffect;
	private Image shopReel;
	private Image shopSuccess;
	private Image keyImage;

	private Sprite keySprite;
	private Sprite coverCircleSprite;
	private Sprite circleLineSprite;
	private SpriteData shopGoodsSpriteData;
	private Sprite shopGoodsEffectSprite;
	private Sprite shopReelSprite;
	private Sprite heroSprite;
	/**
	 * Shared by killSprite, killSpriteSecond and killEffectSprite, so all three play actions from
	 * the same sheet.
	 */
	private SpriteData killSpriteData;
	private Sprite sunlightSprite;
	private Sprite killEffectSprite;

	public SpriteData hookSpriteData;
	public Sprite hookSprite;
	public Sprite killSprite;
	public Sprite killSpriteSecond;
	public Sprite hookEffectSprite;
	public Sprite tntSprite;
	public Sprite bombSprite;

	/**
	 * Vertical reference for the playfield: the hero's top sits 73 px above it and the hook pivot
	 * and rope origin 10 px above it.
	 */
	public int baseY = 75;

	/**
	 * Offset applied only to the background during a shake; sprites are shaken by moving their own
	 * positions.
	 */
	private int shakeX = 0;
	private int shakeY = 0;
	/**
	 * Ticks counted in update while waitingContinue is set; drives the blinking of the continue
	 * prompt.
	 */
	private int pressCounter = 0;
	/**
	 * Direction of the idle hook swing outside the tutorial: true steps hookSprite forward each
	 * tick, false steps it back, turning at the first and last sequence step.
	 */
	private boolean hookSwingingForward = true;
	/**
	 * Set once the intro animation on screen 2 has shown all frames; only then does a key leave
	 * for the main menu, and it is cleared on that exit.
	 */
	private boolean introDone;
	/**
	 * Set when a main menu entry other than exit is confirmed; stops the circle animation and
	 * draws the ink overlay until changeScene leaves screen 4.
	 */
	private boolean backToMenu;
	/**
	 * Paired with backToMenu and cleared at dispatch, so a confirmed main menu entry is acted on
	 * only once.
	 */
	private boolean menuPending;
	/**
	 * Return-to-main-menu dialog of the pause menu, screen 8.
	 */
	private boolean confirmExit;
	/**
	 * Plays the shop purchase animation once; update clears it at the last frame.
	 */
	private boolean showBuyEffect;
	/**
	 * Scratch result of the duplicate scan while rolling shop stock; only meaningful inside that
	 * loop.
	 */
	private boolean shopSlotFound;
	/**
	 * Level intro panel is up; the game tick then only counts game.stage until the player
	 * confirms.
	 */
	private boolean levelStart;
	/**
	 * Result panels, set when the end-of-level fade has covered the screen and cleared by
	 * resetGame.
	 */
	private boolean levelComplete;
	public boolean gameOver;
	/**
	 * Five shop slots whose sprite action is the goods type: 0 to 3 for sale, 4 sold or empty, 5
	 * opens screen 13; the action number is also the description page index.
	 */
	private Sprite[] shopGoodsArray;
	/**
	 * Kill streak caption in progress; drawGameWorld clears it when its animation or frame count
	 * ends.
	 */
	public boolean killEffect;
	public boolean bonusText;
	/**
	 * Play is frozen behind a blinking prompt until fire is pressed.
	 */
	private boolean waitingContinue;
	public boolean bombActive;
	public boolean tntActive;
	/**
	 * Shows the shop success image; update clears it once game.stage reaches 20.
	 */
	private boolean purchased;
	/**
	 * Plays killEffectSprite, action 10 at the screen centre, after the rope reaches full length
	 * without a catch.
	 */
	private boolean killActive;
	/**
	 * Plays hookEffectSprite once; update rewinds it at the last step.
	 */
	public boolean goldAnimating;
	/**
	 * Replaces the shop description with the not-enough-money notice until the next turn.
	 */
	private boolean notEnoughMoney;
	/**
	 * Set when the shop turns to another slot; the next paint draws placeholders once and clears
	 * it.
	 */
	private boolean shopRefresh;
	/**
	 * Item caption in progress, timed by numberStep.
	 */
	public boolean scoreEffect;

	private Image startImage;
	private Image introImage;

	/**
	 * Vertical centre of the main menu selection band and of its text rows.
	 */
	private int menuY = 220;
	/**
	 * Frame counter of the streak 9 and 10 captions, running to 10.
	 */
	private int effectStep = 0;
	/**
	 * Frame counter shared by the score popup and the item caption.
	 */
	private int numberStep = 0;
	/**
	 * Score popup in progress; set when a caught object has been scored.
	 */
	private boolean numberEffect;
	/**
	 * Position in the six-frame shake, 0 to 5; reaching 6 ends it.
	 */
	private int shakeStep = 0;
	public boolean shakeActive;
	/**
	 * Pixels the two submenu bars have moved apart from the centre line; the submenu contents
	 * appear once it passes the threshold in slideMenu.
	 */
	private int menuSlide = 0;

	/**
	 * Ranking screen shows the network failure notice instead of the table.
	 */
	private boolean networkError;

	/**
	 * Wipe state: the type 1 to 6, frames is the step count of one pass, tileW and tileH the band
	 * pitch and stepW and stepH the growth per step, all set by startTransition.
	 */
	private byte transitionType;
	private boolean transitionActive;
	private boolean transitionReverse;
	private int transitionFrames;
	private int transitionTileH;
	private int transitionTileW;
	private int transitionStepH;
	private int transitionStepW;
	private int transitionOffset;
	private int transitionStep;

	/**
	 * keyCode is consumed and zeroed by handleInput; touchX and touchY of zero mean no touch.
	 */
	private int keyCode;
	private int pendingKey;
	private int touchX;
	private int touchY;

	/**
	 * Exit dialog of the main menu, screen 4.
	 */
	private boolean exitConfirm;
	/**
	 * Covers the game screen with a text page until the right soft key dismisses it; true at start
	 * and set again whenever a main menu entry starts.
	 */
	private boolean skipIntro = true;

	/**
	 * Freezes update and reduces paint to the resume prompt; handleInput then only looks for a
	 * resume key.
	 */
	public boolean paused;

	/**
	 * Pixels the current text page is scrolled up; shared by every text list, so screens reset it
	 * when changing page.
	 */
	public int listOffset;
	/**
	 * Band slide-in counter of the main menu: 4 after navigation, lowered each tick to 0.
	 */
	private int menuScroll = 0;

	// tutorial message box, tutorial key hint and tutorial end notice
	private boolean tutorialText;
	private boolean tutorialKey;
	private boolean tutorialEnd;

	/**
	 * Must be the first call: it stores the game and loads the logo screen 0 through changeScene,
	 * which dereferences game.
	 */
	public final void setGame(HookGame game) {
		this.game = game;
		changeScene((byte) 0);
	}

	/**
	 * Deferred switch: the target waits in HookGame.pendingScreen while a wipe of type
	 * Collision.random(5) + 1 runs forward; update calls changeScene with it once the wipe covers
	 * the display, then plays the wipe back.
	 */
	private void enterState(byte screen) {
		HookGame.pendingScreen = screen;
		startTransition(Collision.random(5) + 1, false);
	}

	/**
	 * Works in four passes: screen-specific cleanup that may veto unloading, freeing the images of
	 * the screen being left, loading screen text for the target, then loading the target's images
	 * unless vetoed, before game.setScreen makes the target current. The vetoes keep shared assets
	 * alive, for example the whole level while the pause menu 8 is shown, and the main menu art
	 * while one of its submenus is open.
	 */
	public final void changeScene(byte target) {
		boolean unloadFlag = true;
		boolean loadFlag = true;

		// Several cases read HookGame.pendingScreen, so callers that skip enterState set it
		// themselves when it matters, as the shop and the level timer do before switching to
		// screen 13.
		switch (HookGame.currentScreen) {
		case 3:
			// The pause menu and screen 13 can return to the running level, so its map and sprites
			// must survive the switch.
			if (HookGame.pendingScreen == 8 || HookGame.pendingScreen == 13) {
				unloadFlag = false;
			}
			break;
		case 4:
			// Main menu images stay loaded for its submenus; only the move to loading, screen 12,
			// frees them.
			if (HookGame.pendingScreen != 12) {
				unloadFlag = false;
			}
			this.backToMenu = false;
			break;
		case 8:
			// Leaving the pause menu for the main menu abandons the level that was kept loaded
			// while the menu showed.
			if (HookGame.pendingScreen == 4) {
				clearMap();
				resetGame();
			}
			// Settings and help opened from the pause menu keep its images, and the submenu bars
			// start closed again.
			switch (target) {
			case 10:
			case 9:
				unloadFlag = false;
				this.menuSlide = 0;
			default: break;
			}
			// Music stops on every exit from the pause menu; the return to the main menu reloads
			// and restarts it in handleInput.
			game.stopSound((byte) 1, 0);
			break;
		case 10:
			game.clearText();
			break;
		case 11:
			game.clearText();
			break;
		case 12:
			game.clearText();
			break;
		case 13:
			// Returning to the level must not rerun the level-0 setup of the target-3 load branch.
			if (HookGame.pendingScreen == 3) {
				loadFlag = false;
			}
			if (HookGame.pendingScreen == 4) {
				clearMap();
				resetGame();
			}
			game.menu.reset();
			break;
		case 16:
			game.clearText();
			break;
		default:
			break;
		}

		// Frees the images of the screen being left by dropping references; System.gc then asks
		// the VM to collect before the target's images are loaded.
		if (unloadFlag) {
			switch (HookGame.currentScreen) {
			case 0:
				startImage = null;
				introImage = null;
				cornerText = null;
				break;
			case 2:
				coverCircleSprite = null;
				backLine = null;
				backCircle = null;
				coverCircle = null;
				anyKeyText = null;
				game.stopSound((byte) 2, 0);
				game.screenView = null;
				game.overlay = null;
				break;
			// Leaving the level for anything but the pause menu or screen 13 discards the map and
			// every level asset.
			case 3:
				clearMap();
				resetGame();
				break;
			case 4:
				circleLineSprite = null;
				blackInk = null;
				backLine = null;
				backCircle = null;
				cornerBack = null;
				coverMenuBackLine = null;
				circleLine = null;
				textBackground = null;
				menuTextUp = null;
				menuTextDown = null;
				coverMenuDota = null;
				cornerText = null;
				secondMenuBack = null;
				break;
			// Cases fall through: leaving 8 frees its own menu text images plus the submenu images
			// freed for 9, 10 and 11, and all of them end at case 15, which resets menuSlide.
			case 8:
				menuTextUp = null;
				menuTextDown = null;
				secondMenuBack = null;
			case 9:
			case 10:
			case 11:
				smallArrow = null;
				backLine = null;
				backCircle = null;
				cornerBack = null;
				coverMenuBackLine = null;
			case 15:
				menuSlide = 0;
				break;
			case 12:
				backLine = null;
				backCircle = null;
				bigCircle = null;
				smallCircle = null;
				break;
			case 16:
				smallArrow = null;
				shopSuccess = null;
				cornerText = null;
				shopBack = null;
				shopGoods = null;
				shopGoodsEffect = null;
				shopReel = null;
				// Every slot was filled when the shop loaded, so each entry is nulled before the
				// array itself is dropped.
				for (int i = 0; i < 5; i++) {
					shopGoodsArray[i] = null;
				}
				shopGoodsArray = null;
				shopGoodsSpriteData = null;
				shopGoodsEffectSprite = null;
				shopReelSprite = null;
				purchased = false;
				break;
			default:
				break;
			}
			System.gc();
		}

		// Screen text is loaded whatever loadFlag says; the first pass already cleared the text of
		// 10, 11, 12 and 16 when leaving them.
		switch (target) {
		case 3:
			// Resuming from the pause menu keeps the level exactly as it was.
			if (HookGame.currentScreen == 8) {
				loadFlag = false;
			}
			break;
		case 10:
			game.loadScreenText((byte) 1);
			break;
		case 11:
			game.loadScreenText((byte) 2);
			break;
		case 12:
			game.loadScreenText((byte) 5);
			break;
		case 16:
			game.loadScreenText((byte) 3);
			break;
		default:
			break;
		}

		if (loadFlag) {
			System.gc();
			switch (target) {
			case 0:
				Collision.loadImage("logo/logo_01");
				startImage = Collision.loadImage("logo/logo_02");
				introImage = Collision.loadImage("logo/logo_03");
				cornerText = Collision.loadImage("image/corner_text");
				break;
			case 2:
				try {
					game.overlay = AnuReader.load("/cg.anu", false,
							CgImageLoader.getInstance());
				} catch (Exception ex) {
					System.out.println("load anu error!");
				}
				// The intro animation is centred at 120, 160 and starts at sequence 0, frame 0;
				// update steps it once per tick.
				game.screenView = new AnuAnimation(game.overlay, 120, 160);
				game.screenView.setSequence(0);
				game.screenView.setFrame(0);
				backLine = Collision.loadImage("image/back_line");
				backCircle = Collision.loadImage("image/backcircle");
				coverCircle = Collision
						.loadImage("image/cover_circle_rightdown");
				anyKeyText = Collision.loadImage("image/text_anykey");
				coverCircleSprite = new Sprite(new SpriteData(
						"/sprite/ani_cover_circle_rightdown.sprite",
						coverCircle));
				// Anchored at the bottom right corner of the 240x320 screen.
				coverCircleSprite.setPosition(240, 320);
				// A one-entry player array holds only the intro sound, channel 2 slot 0, which
				// update starts at tick 20.
				game.soundPlayers = new Player[1];
				game.loadSound((byte) 2, (byte) 14, 0);
				break;
			// Only the tutorial level 0 is prepared here: money reset, tutorial step 0 and the key
			// hint sprite. Other levels are prepared by the loading screen 12.
			case 3:
				if (game.level != 0) {
					break;
				}
				game.score = 0;
				tutorialEnd = false;
				game.tutorialStep = 0;
				coverMenuBackLine = Collision
						.loadImage("image/covermenu_backline");
				keyImage = Collision.loadImage("image/key");
				keySprite = new Sprite(new SpriteData(
						"/sprite/ani_key.sprite", keyImage));
				keySprite.setPosition(120, 205);
				game.loadScreenText((byte) 16);
				break;
			// Main menu: also resets the level index to 0, loads the saved records and queues the
			// menu music.
			case 4:
				backLine = Collision.loadImage("image/back_line");
				backCircle = Collision.loadImage("image/backcircle");
				cornerBack = Collision.loadImage("image/cornerback");
				coverMenuBackLine = Collision
						.loadImage("image/covermenu_backline");
				circleLine = Collision.loadImage("image/circleline");
				textBackground = Collision.loadImage("image/text_background");
				menuTextUp = Collision.loadImage("image/covermenu_text_up");
				menuTextDown = Collision.loadImage("image/covermenu_text_down");
				coverMenuDota = Collision.loadImage("image/covermenu_dota");
				cornerText = Collision.loadImage("image/corner_text");
				blackInk = Collision.loadImage("image/blackink");
				circleLineSprite = new Sprite(new SpriteData(
						"/sprite/ani_covermenu_circleline.sprite",
						circleLine));
				game.level = 0;
				Collision.loadImage("image/menu_dota");
				secondMenuBack = Collision
						.loadImage("image/secondmenu_back");
				game.loadRecords((byte) 1);
				game.loadSound((byte) 1, (byte) 1, 0);
				break;
			// Pause menu; falls through to load the submenu images it shares with screens 9, 10
			// and 11.
			case 8:
				menuTextUp = Collision.loadImage("image/covermenu_text_up");
				menuTextDown = Collision.loadImage("image/covermenu_text_down");
				Collision.loadImage("image/menu_dota");
				secondMenuBack = Collision.loadImage("image/secondmenu_back");
				if (game.musicEnabled) {
					game.loadSound((byte) 1, (byte) 1, 0);
					game.playSound((byte) 1, 0);
				}
			case 9:
			case 10:
			case 11:
				smallArrow = Collision.loadImage("image/smallarrow");
				backLine = Collision.loadImage("image/back_line");
				backCircle = Collision.loadImage("image/backcircle");
				cornerBack = Collision.loadImage("image/cornerback");
				coverMenuBackLine = Collision
						.loadImage("image/covermenu_backline");
				// corner_text may still be held from the game screen when the pause menu opens, so
				// it is loaded only when missing.
				if (cornerText == null)
					cornerText = Collision.loadImage("image/corner_text");
				break;
			case 12:
				backLine = Collision.loadImage("image/back_line");
				backCircle = Collision.loadImage("image/backcircle");
				bigCircle = Collision.loadImage("image/bigcircle");
				smallCircle = Collision.loadImage("image/smallcircle");
				break;
			// Shop: loads its art and sprites, then rolls the stock into five slots.
			case 16:
				smallArrow = Collision.loadImage("image/smallarrow");
				shopSuccess = Collision.loadImage("image/shopsucc");
				cornerText = Collision.loadImage("image/corner_text");
				shopBack = Collision.loadImage("image/shop_back");
				shopGoods = Collision.loadImage("image/shop_goods");
				shopGoodsEffect = Collision.loadImage("image/shop_goodseffect");
				shopReel = Collision.loadImage("image/shop_reel");
				shopGoodsEffectSprite = new Sprite(new SpriteData(
						"/sprite/ani_shop_goodseffect.sprite",
						shopGoodsEffect));
				shopReelSprite = new Sprite(new SpriteData(
						"/sprite/ani_shop_reel.sprite", shopReel));
				shopGoodsSpriteData = new SpriteData(
						"/sprite/ani_shop_goods.sprite", shopGoods);
				// Shop stock is rolled on every entry. The first stockedSlots slots, from 1 to 5,
				// get goods and the remaining slots get action 4, the same action a slot takes
				// after a purchase. For example, roll = 2 fills slots 0 to 2 and leaves slots 3
				// and 4 on action 4.
				shopGoodsArray = new Sprite[5];
				int roll = Collision.random(5);
				int slot;
				int stockedSlots = roll + 1;
				for (slot = 0; slot < stockedSlots; slot++) {
					// Slot 0 is reserved for action 5 while menu.purchased[1] is false; otherwise
					// every stocked slot takes a type from Collision.random(4).
					if (!(slot == 0 && !game.menu.purchased[1])) {
						roll = Collision.random(4);
						switch (roll) {
						case 0:
							// Types 0, 1 and 2 may appear at most once among the stocked slots:
							// the scan looks for an earlier slot holding the same action and, on a
							// match, this slot falls back to type 3, which may repeat. For
							// example, rolls of 1 and 1 for slots 0 and 1 give slot 0 type 1 and
							// slot 1 type 3.
							int other;
							for (other = 0; other < stockedSlots; other++) {
								if (shopGoodsArray[other] != null
										&& shopGoodsArray[other].getAction() == 0) {
									shopSlotFound = true;
									break;
								}
								shopSlotFound = false;
							}
							if (shopSlotFound) {
								shopGoodsArray[slot] = new Sprite(
										shopGoodsSpriteData);
								shopGoodsArray[slot].setAction(3);
								shopGoodsArray[slot].nextFrame();
							} else {
								shopGoodsArray[slot] = new Sprite(
										shopGoodsSpriteData);
								shopGoodsArray[slot].setAction(0);
								shopGoodsArray[slot].nextFrame();
							}
							break;
						case 1:
							for (other = 0; other < stockedSlots; other++) {
								if (shopGoodsArray[other] != null
										&& shopGoodsArray[other].getAction() == 1) {
									shopSlotFound = true;
									break;
								}
								shopSlotFound = false;
							}
							if (shopSlotFound) {
								shopGoodsArray[slot] = new Sprite(
										shopGoodsSpriteData);
								shopGoodsArray[slot].setAction(3);
								shopGoodsArray[slot].nextFrame();
							} else {
								shopGoodsArray[slot] = new Sprite(
										shopGoodsSpriteData);
								shopGoodsArray[slot].setAction(1);
								shopGoodsArray[slot].nextFrame();
							}
							break;
						case 2:
							for (other = 0; other < stockedSlots; other++) {
								if (shopGoodsArray[other] != null
										&& shopGoodsArray[other].getAction() == 2) {
									shopSlotFound = true;
									break;
								}
								shopSlotFound = false;
							}
							if (shopSlotFound) {
								shopGoodsArray[slot] = new Sprite(
										shopGoodsSpriteData);
								shopGoodsArray[slot].setAction(3);
								shopGoodsArray[slot].nextFrame();
							} else {
								shopGoodsArray[slot] = new Sprite(
										shopGoodsSpriteData);
								shopGoodsArray[slot].setAction(2);
								shopGoodsArray[slot].nextFrame();
							}
							break;
						case 3:
							shopGoodsArray[slot] = new Sprite(shopGoodsSpriteData);
							shopGoodsArray[slot].setAction(3);
							shopGoodsArray[slot].nextFrame();
							break;
						default:
							break;
						}
					} else {
						shopGoodsArray[0] = new Sprite(shopGoodsSpriteData);
						shopGoodsArray[0].setAction(5);
						shopGoodsArray[0].nextFrame();
					}
				}
				// The remaining 5 - stockedSlots slots get action 4, so every entry is non-null
				// for paint and update.
				for (slot = 0; slot < 5 - stockedSlots; slot++) {
					shopGoodsArray[stockedSlots + slot] = new Sprite(shopGoodsSpriteData);
					shopGoodsArray[stockedSlots + slot].setAction(4);
					shopGoodsArray[stockedSlots + slot].nextFrame();
				}
				// The description page starts as slot 0's action, since action numbers double as
				// page indexes.
				game.pageIndex = shopGoodsArray[0].getAction();
				break;
			default:
				break;
			}
		}

		// Runs after the loads, so the target's images are in place when it becomes current.
		game.setScreen(target);
	}

	/**
	 * Builds the current level: game images and sprites, then the tile map named map plus the
	 * level index from /map.sce, for example map3 for level 3, whose map type becomes the cell
	 * size before buildLevel places its contents. Called at tick 12 of the loading screen.
	 */
	final void loadMap() {
		game.loadImages();
		game.createSprites();
		game.levelMap = new TileMap("/map.sce", new StringBuffer("map")
				.append(game.level).toString());
		game.cellSize = game.levelMap.getMapType();
		game.buildLevel(game.levelMap);
	}

	/**
	 * Releases the level built by loadMap. The number of enemy slots nulled depends on the level:
	 * 29 for levels 4 and 9, 39 for 14, 57 for 19 and 20 otherwise, so game.enemies must be
	 * non-null and hold at least that many entries.
	 */
	final void clearMap() {

		if (game.level == 4) {
			for (int i = 0; i < 29; i++) {
				game.enemies[i] = null;
			}
		} else {
			if (game.level == 9) {
				for (int i = 0; i < 29; i++) {
					game.enemies[i] = null;
				}
			} else {
				if (game.level == 14) {
					for (int i = 0; i < 39; i++) {
						game.enemies[i] = null;
					}
				} else {
					if (game.level == 19) {
						for (int i = 0; i < 57; i++) {
							game.enemies[i] = null;
						}
					} else {
						for (int i = 0; i < 20; i++) {
							game.enemies[i] = null;
						}
					}
				}
			}
		}
		// The array itself is dropped, so clearMap cannot run again before the next loadMap has
		// built a new one.
		game.enemies = null;

		game.releaseSprites();
		game.releaseImages();
		game.enemyCount = 0;
		game.levelMap = null;
		// specialIndexes is zeroed rather than dropped, so the next level can reuse it.
		for (int i = 0; i < game.specialIndexes.length; i++) {
			game.specialIndexes[i] = 0;
		}
	}

	/**
	 * Returns scene and game to a no-level state: nulls every level image and sprite, clears every
	 * effect and power-up flag and counter, stops the 14 level sounds and drops the player array,
	 * then frees the panels, the key hint and the screen text. Runs together with clearMap
	 * whenever a level is abandoned or finished.
	 */
	private void resetGame() {

		killSpriteData = null;
		tntSprite = null;
		bombSprite = null;
		killSprite = null;
		killSpriteSecond = null;
		killEffectSprite = null;
		sunlightSprite = null;
		heroSprite = null;
		hookSpriteData = null;
		hookSprite = null;
		hookEffectSprite = null;
		// Requires game.ropeSegments to hold 23 entries, as created at tick 4 of screen 12.
		for (int i = 0; i < 23; i++) {
			game.ropeSegments[i] = null;
		}
		game.ropeSegments = null;
		hookEffect = null;
		bombNumber = null;
		buff = null;
		tntEffect = null;
		bombEffect = null;
		smallKillBack = null;
		bigKillBack = null;
		background = null;
		hero = null;
		text = null;
		cornerText = null;
		currentHook = null;
		hook = null;
		redHook = null;
		bigNumber = null;
		midNumber = null;
		smallNumber = null;
		sunlight = null;
		killText = null;
		bonusText = false;
		levelComplete = false;
		gameOver = false;
		shakeActive = false;
		game.hookExtending = false;
		game.hookRetracting = false;
		killEffect = false;
		killActive = false;
		goldAnimating = false;
		scoreEffect = false;
		game.clawBoost = false;
		// The hook upgrade survives the reset only when menu.purchased[1] is set; otherwise one
		// bought in the shop lasts a single level.
		if (!game.menu.purchased[1]) {
			game.hookUpgraded = false;
		}
		game.doubleReward = false;
		game.streakCount = 0;
		game.comboCount = 0;
		shakeStep = 0;
		numberStep = 0;
		effectStep = 0;
		game.specialCount = 0;
		game.hookDelay = 0;

		// Stops each of the 14 channel-2 players loaded by the loading screen before the array is
		// dropped.
		for (int i = 0; i < 14; i++) {
			game.stopSound((byte) 2, i);
		}

		game.soundPlayers = null;
		game.lastComboType = 0;
		unloadMenuImages();
		keySprite = null;
		keyImage = null;
		game.clearText();
		coverMenuBackLine = null;
	}

	/**
	 * Loaded at tick 4 of screen 12 for the level start panel, freed when that panel is dismissed,
	 * and loaded again when the end-of-level fade shows the result.
	 */
	final void loadMenuImages() {
		thirdMenuBack = Collision.loadImage("image/thirdmenu_back");
		levelImage = Collision.loadImage("image/thirdmenu_level");
		levelNumber = Collision.loadImage("image/thirdmenu_levelnumber");
		gameOverImage = Collision.loadImage("image/thirdmenu_gameover");
		gameStartImage = Collision.loadImage("image/thirdmenu_gamestart");
		goalScoreImage = Collision.loadImage("image/thirdmenu_goalscore");
		levelEndImage = Collision.loadImage("image/thirdmenu_levelend");
		currentMoneyImage = Collision.loadImage("image/thirdmenu_currentmoney");
		highMoneyImage = Collision.loadImage("image/thirdmenu_highmoney");
	}

	private void unloadMenuImages() {
		thirdMenuBack = null;
		levelImage = null;
		levelNumber = null;
		gameOverImage = null;
		gameStartImage = null;
		goalScoreImage = null;
		levelEndImage = null;
		currentMoneyImage = null;
		highMoneyImage = null;
	}

	/**
	 * Draws the soft-key labels as slices of the cornerText strip. The source x and width select
	 * the word shown. Screen 15 falls into 10/11 to also draw the top-right label.
	 */
	private void drawCorners() {
		switch (HookGame.currentScreen) {
		case 0:
			GfxUtil.drawImageClipped(graphics, cornerText, 238, 2, 36 + 156, 0,
					15, cornerText.getHeight(), Graphics.TOP | Graphics.RIGHT);
			GfxUtil.drawImageClipped(graphics, cornerText, 238, 318, 36 + 111,
					0, 15, cornerText.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
			break;
		case 3:
			GfxUtil.drawImageClipped(graphics, cornerText, 238, 2, 54,
					0, 28, cornerText.getHeight(), Graphics.TOP | Graphics.RIGHT);
			GfxUtil.drawImageClipped(graphics, cornerText, 238, 318, 36 + 45,
					0, 28, cornerText.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
			break;
		case 4:
			if (exitConfirm)
				GfxUtil.drawImageClipped(graphics, cornerText, 238, 2, 26, 0,
						28, cornerText.getHeight(), Graphics.TOP | Graphics.RIGHT);
			GfxUtil.drawImageClipped(graphics, cornerText, 238, 318, 0, 0, 28,
					cornerText.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
			break;
		case 8:
			if (confirmExit)
				GfxUtil.drawImageClipped(graphics, cornerText, 238, 2, 26, 0,
						28, cornerText.getHeight(), Graphics.TOP | Graphics.RIGHT);
			GfxUtil.drawImageClipped(graphics, cornerText, 238, 318, 0, 0, 28,
					cornerText.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
			break;
		case 9:
			GfxUtil.drawImageClipped(graphics, cornerText, 238, 2, 26, 0, 28,
					cornerText.getHeight(), Graphics.TOP | Graphics.RIGHT);
			GfxUtil.drawImageClipped(graphics, cornerText, 238, 318, 0, 0, 28,
					cornerText.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
			break;
		case 15:
			GfxUtil.drawImageClipped(graphics, cornerText, 2, 318, 208, 0,
					cornerText.getWidth() - 208, cornerText.getHeight(),
					Graphics.BOTTOM | Graphics.LEFT);
		case 10:
		case 11:
			GfxUtil.drawImageClipped(graphics, cornerText, 238, 2, 26, 0, 28,
					cornerText.getHeight(), Graphics.TOP | Graphics.RIGHT);
			break;
		case 16:
			GfxUtil.drawImageClipped(graphics, cornerText, 238, 2, 36 + 73, 0,
					38, cornerText.getHeight(), Graphics.TOP | Graphics.RIGHT);
			GfxUtil.drawImageClipped(graphics, cornerText, 238, 318, 0, 0, 28,
					cornerText.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
			break;
		default:
			break;
		}
	}

	private void drawItemList(int mode) {
		graphics.setClip(game.clipX, game.clipY, game.wrapWidth,
				game.wrapHeight);
		for (int i = 0; i < game.pageLines[game.pageIndex].length; i++) {
			int y = game.textY + i * GameScreen.fontHeight - listOffset;
			// A line is drawn only when it fits entirely between clipY and clipY + wrapHeight;
			// partly visible lines are skipped rather than clipped.
			if (y < game.clipY
					|| y > game.clipY + game.wrapHeight - GameScreen.fontHeight)
				continue;
			if (mode == 3) {
				GfxUtil.drawColoredText(graphics,
						game.pageLines[game.pageIndex][i], game.textX,
						y, 0x000000, 0);
			} else {
				GfxUtil.drawColoredText(graphics,
						game.pageLines[game.pageIndex][i], game.textX,
						y, 0xF1F33A, 0);
			}
		}
		// Later drawing relies on the clip being back to the full 240x320 screen.
		graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Paints the current wipe over the finished frame as black shapes sized from transitionStep;
	 * the forward pass grows them until the display is covered and the reverse pass shrinks them.
	 */
	private void drawTransition() {
		if (!transitionActive) {
			return;
		}

		int fillColor = 0x000000;
		switch (transitionType) {
		// Type 1: 20 horizontal bands, one every 16 px, each 2 px taller per step; at step 8 a
		// band is 16 px and the display is black. In reverse the height is 16 - 2 * step.
		case 1:
			int count = 320 / transitionTileW;
			int width = transitionReverse ? transitionTileW - transitionStep
					* transitionStepW : transitionStep * transitionStepW;
			for (int i = 0; i < count; i++) {
				int y = i * transitionTileW;
				GfxUtil.fillRectColor(graphics, 0, y, 240, width, fillColor);
			}
			return;
		// Type 2: the same with 15 vertical bands across the 240 px width.
		case 2:
			int count2 = 240 / transitionTileH;
			int height = transitionReverse ? transitionTileH - transitionStep
					* transitionStepH : transitionStep * transitionStepH;
			for (int i = 0; i < count2; i++) {
				int x = i * transitionTileH;
				GfxUtil.fillRectColor(graphics, x, 0, height, 320, fillColor);
			}
			return;
		// Type 3: 10 bands of 32 px that start one step apart, band i growing 8 px per step after
		// step i and centred in its row. Forward starts at the bottom row, reverse shrinks from
		// the top. At step 13 the last band has (13 - 9) * 8 = 32 px and closes its row.
		case 3:
			int count3 = 320 / transitionTileW;
			if (transitionReverse) {
				int half = transitionTileW / 2;
				for (int i = 0; i < count3; i++) {
					int w = transitionTileW - (transitionStep - i)
							* transitionStepW;
					int y = half + i * transitionTileW - w / 2;
					GfxUtil.fillRectColor(graphics, 0, y, 240, w, fillColor);
				}
			} else {
				int half = 320 - transitionTileW / 2;
				for (int i = 0; i < count3; i++) {
					int w = (transitionStep - i) * transitionStepW;
					int y = half - i * transitionTileW - w / 2;
					GfxUtil.fillRectColor(graphics, 0, y, 240, w, fillColor);
				}
			}
			return;
		// Type 4: the vertical form of type 3, 8 columns of 30 px growing 6 px per step from the
		// right; at step 12 column 7 reaches (12 - 7) * 6 = 30 px.
		case 4:
			int count4 = 240 / transitionTileH;
			if (transitionReverse) {
				int half = transitionTileH / 2;
				for (int i = 0; i < count4; i++) {
					int h = transitionTileH - (transitionStep - i)
							* transitionStepH;
					int x = half + i * transitionTileH - h / 2;
					GfxUtil.fillRectColor(graphics, x, 0, h, 320, fillColor);
				}
			} else {
				int half = 240 - transitionTileH / 2;
				for (int i = 0; i < count4; i++) {
					int h = (transitionStep - i) * transitionStepH;
					int x = half - i * transitionTileH - h / 2;
					GfxUtil.fillRectColor(graphics, x, 0, h, 320, fillColor);
				}
			}
			return;
		// Type 5: a grid of vertical strips every 24 px and horizontal strips every 32 px, each
		// centred on its line and growing 3 and 4 px per step; one extra strip of each reaches the
		// far edge. At step 10 they are 30 and 40 px wide, enough to close the grid.
		case 5:
			int countH = 240 / transitionTileH;
			int countW = 320 / transitionTileW;
			int h = transitionReverse ? transitionTileH - transitionStep
					* transitionStepH : transitionStep * transitionStepH;
			int w = transitionReverse ? transitionTileW - transitionStep
					* transitionStepW : transitionStep * transitionStepW;
			for (int i = 0; i < countH + 1; i++) {
				// These strips span the full height, so this value is their x position.
				int y = -1 + i * transitionTileH;
				GfxUtil.fillRectColor(graphics, y - h / 2, 0, h, 320, fillColor);
			}
			for (int i = 0; i < countW + 1; i++) {
				int x = -1 + i * transitionTileW;
				GfxUtil.fillRectColor(graphics, 0, x - w / 2, 240, w, fillColor);
			}
			return;
		// Type 6: a fade whose alpha rises 255 / 15 = 17 per step, opaque at step 15; reverse runs
		// from opaque to clear. The clamp keeps alpha in 0 to 255 when the step passes the frame
		// count.
		case 6:
			int alpha = transitionReverse ? (transitionFrames - transitionStep)
					* (255 / transitionFrames)
					: transitionStep * (255 / transitionFrames);
			if (alpha < 0)
				alpha = 0;
			if (alpha > 255)
				alpha = 255;
			// The alpha goes into the top byte of the ARGB colour.
			GfxUtil.fillBackground(graphics, 0, 0, 240, 320, fillColor | alpha << 24,
					transitionStep);
			return;
		default:
			return;
		}
	}

	/**
	 * Draws one frame of the level in layers: background, hero, rope or idle hook, HUD, enemies,
	 * power-up icons, bomb count, sunlight, shake and streak effects, popups, soft-key labels,
	 * tutorial boxes and finally any full-screen panel. It also advances several effect counters
	 * and sprite frames, so their timing follows the paint rate rather than update.
	 */
	private void drawGameWorld() {
		// shakeX and shakeY offset only the background; the shake moves the sprites through their
		// own positions.
		GfxUtil.drawImageAt(graphics, background, shakeX, shakeY, 0);
		heroSprite.paint(graphics);
		// While the hook extends or retracts, the rope is drawn from segments laid along one of 17
		// directions, chosen by hookDirection. Segment hookCount is placed at the tip, and a caught
		// enemy follows the same tip point. For example, direction 8 points straight down, with the
		// tip 13 px lower per segment.
		if (game.hookExtending || game.hookRetracting) {
			// Rope origin 110, baseY - 10, the same point as the idle hook sprite.
			int xOff = 110;
			int yOff = baseY - 10;
			switch (game.hookDirection) {
			case 0:
				// Only segment hookCount is moved each frame; segments 0 to hookCount - 1 keep the
				// positions set on earlier frames as the count grew, and those are the ones
				// painted. hookCount must stay below 23, the ropeSegments length. With hookCount 0
				// nothing is drawn and a caught enemy is not moved.
				for (int i = 0; i < game.hookCount; i++) {
					game.ropeSegments[game.hookCount].setPosition(xOff - 13
							* game.hookCount, yOff);
					game.ropeSegments[i].paint(graphics);
					if (game.hasCaught) {
						game.enemies[game.caughtIndex].setPosition(xOff - 13
								* game.hookCount, yOff);
					}
				}
				break;
			case 1:
				for (int i = 0; i < game.hookCount; i++) {
					game.ropeSegments[game.hookCount].setPosition(xOff - 14
							* game.hookCount, yOff + 3 * game.hookCount);
					game.ropeSegments[i].paint(graphics);
					if (game.hasCaught) {
						game.enemies[game.caughtIndex].setPosition(xOff - 14
								* game.hookCount, yOff + 3 * game.hookCount);
					}
				}
				break;
			case 2:
				for (int i = 0; i < game.hookCount; i++) {
					game.ropeSegments[game.hookCount].setPosition(xOff - 13
							* game.hookCount, yOff + 6 * game.hookCount);
					game.ropeSegments[i].paint(graphics);
					if (game.hasCaught) {
						game.enemies[game.caughtIndex].setPosition(xOff - 13
								* game.hookCount, yOff + 6 * game.hookCount);
					}
				}
				break;
			case 3:
				for (int i = 0; i < game.hookCount; i++) {
					game.ropeSegments[game.hookCount].setPosition(xOff - 12
							* game.hookCount, yOff + 9 * game.hookCount);
					game.ropeSegments[i].paint(graphics);
					if (game.hasCaught) {
						game.enemies[game.caughtIndex].setPosition(xOff - 12
								* game.hookCount, yOff + 9 * game.hookCount);
					}
				}
				break;
			case 4:
				for (int i = 0; i < game.hookCount; i++) {
					game.ropeSegments[game.hookCount].setPosition(xOff - 10
							* game.hookCount, yOff + 12 * game.hookCount);
					game.ropeSegments[i].paint(graphics);
					if (game.hasCaught) {
						game.enemies[game.caughtIndex].setPosition(xOff - 10
								* game.hookCount, yOff + 12 * game.hookCount);
					}
				}
				break;
			case 5:
				// This direction adds 5 px to y, unlike its mirror, direction 11; with hookCount 4
				// and baseY 75 the tip is at 110 - 28, 70 + 52, that is 82, 122.
				for (int i = 0; i < game.hookCount; i++) {
					game.ropeSegments[game.hookCount].setPosition(xOff - 7
							* game.hookCount,
							(yOff + 5) + 13 * game.hookCount);
					game.ropeSegments[i].paint(graphics);
					if (game.hasCaught) {
						game.enemies[game.caughtIndex].setPosition(xOff - 7
								* game.hookCount,
								(yOff + 5) + 13 * game.hookCount);
					}
				}
				break;
			case 6:
				for (int i = 0; i < game.hookCount; i++) {
					game.ropeSegments[game.hookCount].setPosition(xOff - game.hookCount * 4, yOff + 13 * game.hookCount);
					game.ropeSegments[i].paint(graphics);
					if (game.hasCaught) {
						game.enemies[game.caughtIndex].setPosition(xOff - game.hookCount * 4, yOff + 13 * game.hookCount);
					}
				}
				break;
			case 7:
				for (int i = 0; i < game.hookCount; i++) {
					game.ropeSegments[game.hookCount].setPosition(xOff - game.hookCount * 2, yOff + 13 * game.hookCount);
					game.ropeSegments[i].paint(graphics);
					if (game.hasCaught) {
						game.enemies[game.caughtIndex].setPosition(xOff - game.hookCount * 2, yOff + 13 * game.hookCount);
					}
				}
				break;
			case 8:
				for (int i = 0; i < game.hookCount; i++) {
					game.ropeSegments[game.hookCount].setPosition(xOff, yOff + 13 * game.hookCount);
					game.ropeSegments[i].paint(graphics);
					if (game.hasCaught) {
						game.enemies[game.caughtIndex].setPosition(xOff, yOff + 13 * game.hookCount);
					}
				}
				break;
			case 9:
				for (int i = 0; i < game.hookCount; i++) {
					game.ropeSegments[game.hookCount].setPosition(xOff + game.hookCount * 2, yOff + 13 * game.hookCount);
					game.ropeSegments[i].paint(graphics);
					if (game.hasCaught) {
						game.enemies[game.caughtIndex].setPosition(xOff + game.hookCount * 2, yOff + 13 * game.hookCount);
					}
				}
				break;
			case 10:
				for (int i = 0; i < game.hookCount; i++) {
					game.ropeSegments[game.hookCount].setPosition(xOff + game.hookCount * 4, yOff + 13 * game.hookCount);
					game.ropeSegments[i].paint(graphics);
					if (game.hasCaught) {
						game.enemies[game.caughtIndex].setPosition(xOff + game.hookCount * 4, yOff + 13 * game.hookCount);
					}
				}
				break;
			case 11:
				for (int i = 0; i < game.hookCount; i++) {
					game.ropeSegments[game.hookCount].setPosition(xOff + game.hookCount * 7, yOff + 13 * game.hookCount);
					game.ropeSegments[i].paint(graphics);
					if (game.hasCaught) {
						game.enemies[game.caughtIndex].setPosition(xOff + game.hookCount * 7, yOff + 13 * game.hookCount);
					}
				}
				break;
			// With baseY 75 and hookCount 5 the tip is at 110 + 50, 65 + 60, that is 160, 125.
			case 12:
				for (int i = 0; i < game.hookCount; i++) {
					game.ropeSegments[game.hookCount].setPosition(xOff + game.hookCount * 10, yOff + 12 * game.hookCount);
					game.ropeSegments[i].paint(graphics);
					if (game.hasCaught) {
						game.enemies[game.caughtIndex].setPosition(xOff + game.hookCount * 10, yOff + 12 * game.hookCount);
					}
				}
				break;
			case 13:
				for (int i = 0; i < game.hookCount; i++) {
					game.ropeSegments[game.hookCount].setPosition(xOff + game.hookCount * 12, yOff + 9 * game.hookCount);
					game.ropeSegments[i].paint(graphics);
					if (game.hasCaught) {
						game.enemies[game.caughtIndex].setPosition(xOff + game.hookCount * 12, yOff + 9 * game.hookCount);
					}
				}
				break;
			case 14:
				for (int i = 0; i < game.hookCount; i++) {
					game.ropeSegments[game.hookCount].setPosition(xOff + game.hookCount * 13, yOff + 6 * game.hookCount);
					game.ropeSegments[i].paint(graphics);
					if (game.hasCaught) {
						game.enemies[game.caughtIndex].setPosition(xOff + game.hookCount * 13, yOff + 6 * game.hookCount);
					}
				}
				break;
			case 15:
				for (int i = 0; i < game.hookCount; i++) {
					game.ropeSegments[game.hookCount].setPosition(xOff + game.hookCount * 14, yOff + 3 * game.hookCount);
					game.ropeSegments[i].paint(graphics);
					if (game.hasCaught) {
						game.enemies[game.caughtIndex].setPosition(xOff + game.hookCount * 14, yOff + 3 * game.hookCount);
					}
				}
				break;
			case 16:
				for (int i = 0; i < game.hookCount; i++) {
					game.ropeSegments[game.hookCount].setPosition(xOff + game.hookCount * 13, yOff);
					game.ropeSegments[i].paint(graphics);
					if (game.hasCaught) {
						game.enemies[game.caughtIndex].setPosition(xOff + game.hookCount * 13, yOff);
					}
				}
				break;
			default:
				break;
			}
		} else if (heroSprite.getAction() == 2) {
			hookSprite.paint(graphics);
		}

		if (goldAnimating) {
			hookEffectSprite.paint(graphics);
		}

		// The HUD strip in text is split into four equal rows, each followed by its number: goal,
		// money, time and level. Row r sits at 5 + r * (rowHeight + 5), for example 5, 26, 47 and
		// 68 with 16 px rows; each digit is one tenth of smallNumber's width.
		for (int row = 0; row < 4; row++) {
			GfxUtil.drawImageClipped(graphics, text, 5, 5 + row * (text.getHeight() / 4 + 5), 0, row * text.getHeight() / 4, text.getWidth(), text.getHeight() / 4, 0);
			if (row == 0) {
				GfxUtil.drawNumber(graphics, smallNumber,
						game.levelScores[game.level],
						5 + text.getWidth() + 5,
						5 + 0 * (text.getHeight() / 4 + 5),
						smallNumber.getWidth() / 10, smallNumber.getHeight(), 0, false, 0);
			}
			if (row == 1) {
				GfxUtil.drawNumber(graphics, smallNumber, game.score,
						5 + text.getWidth() + 5,
						5 + 1 * (text.getHeight() / 4 + 5),
						smallNumber.getWidth() / 10, smallNumber.getHeight(), 0, false, 0);
			}
			if (row == 2) {
				// The timer counts ticks from 600, so this shows 60 down to 0 in units of ten
				// ticks.
				GfxUtil.drawNumber(graphics, smallNumber,
						game.stageTimer / 10, 5 + text.getWidth() + 5,
						5 + 2 * (text.getHeight() / 4 + 5),
						smallNumber.getWidth() / 10, smallNumber.getHeight(),
						0, false, 0);
			}
			if (row == 3) {
				GfxUtil.drawNumber(graphics, smallNumber, game.level + 1,
						5 + text.getWidth() + 5,
						5 + 3 * (text.getHeight() / 4 + 5),
						smallNumber.getWidth() / 10, smallNumber.getHeight(),
						0, false, 0);
			}
		}

		for (int i = 0; i < game.enemyCount; i++) {
			if (game.enemies[i] != null)
				game.enemies[i].paint(graphics);
		}
		// buff holds four icons side by side, which fill a 2x2 block at the top right: double
		// reward above the upgrade in the right column, claw boost above the always-shown bomb
		// icon in the left column.
		if (game.hookUpgraded) {
			GfxUtil.drawImageClipped(graphics, buff, 240 - buff.getWidth() / 4,
					buff.getHeight() + 20, 0, 0, buff.getWidth() / 4,
					buff.getHeight(), 0);
		}
		if (game.clawBoost) {
			GfxUtil.drawImageClipped(graphics, buff, 240 - buff.getWidth() / 2,
					20, buff.getWidth() / 4, 0, buff.getWidth() / 4,
					buff.getHeight(), 0);
		}
		if (game.doubleReward) {
			GfxUtil.drawImageClipped(graphics, buff, 240 - buff.getWidth() / 4,
					20, buff.getWidth() / 2, 0, buff.getWidth() / 4,
					buff.getHeight(), 0);
		}
		GfxUtil.drawImageClipped(graphics, buff, 240 - buff.getWidth() / 2,
				buff.getHeight() + 20, buff.getWidth() / 4 * 3, 0,
				buff.getWidth() / 4, buff.getHeight(), 0);

		// Bomb count centred at 197, 65, next to the bomb icon.
		GfxUtil.drawNumber(graphics, bombNumber, game.bombCount, 197, 65,
				bombNumber.getWidth() / 10, bombNumber.getHeight(), 0, false,
				Graphics.HCENTER | Graphics.VCENTER);

		sunlightSprite.paintAt(graphics, 0, 80);

		// Six-frame shake: frames 0 and 3 shift the background, hero, painted rope segments and
		// enemies by -2, -2 and frames 1 and 5 shift them back, so positions end where they began.
		// Frames 0 to 2 frame the screen with the small corner art and 3 to 5 with the big one,
		// mirrored into all four corners by rotation.
		if (shakeActive) {
			if (shakeStep < 3) {
				if (shakeStep == 0) {
					shakeX = -2;
					shakeY = -2;
					heroSprite.setPosition(heroSprite.getX() - 2,
							heroSprite.getY() - 2);
					for (int i = 0; i < game.hookCount; i++) {
						game.ropeSegments[i].setPosition(
								game.ropeSegments[i].getX() - 2,
								game.ropeSegments[i].getY() - 2);
					}
					for (int i = 0; i < game.enemyCount; i++) {
						if (game.enemies[i] != null)
							game.enemies[i].setPosition(
									game.enemies[i].getX() - 2,
									game.enemies[i].getY() - 2);
					}
				}
				if (shakeStep == 1) {
					shakeX = 0;
					shakeY = 0;
					heroSprite.setPosition(heroSprite.getX() + 2,
							heroSprite.getY() + 2);
					for (int i = 0; i < game.hookCount; i++) {
						game.ropeSegments[i].setPosition(
								game.ropeSegments[i].getX() + 2,
								game.ropeSegments[i].getY() + 2);
					}
					for (int i = 0; i < game.enemyCount; i++) {
						if (game.enemies[i] != null)
							game.enemies[i].setPosition(
									game.enemies[i].getX() + 2,
									game.enemies[i].getY() + 2);
					}
				}
				GfxUtil.drawImageAt(graphics, smallKillBack, 0, 0, 0);
				GfxUtil.drawImageRotated(graphics, smallKillBack, 240, 0, (byte) 4,
						Graphics.TOP | Graphics.RIGHT);
				GfxUtil.drawImageRotated(graphics, smallKillBack, 0, 320, (byte) 6,
						Graphics.BOTTOM | Graphics.LEFT);
				GfxUtil.drawImageRotated(graphics, smallKillBack, 240, 320, (byte) 2,
						Graphics.BOTTOM | Graphics.RIGHT);
				shakeStep++;
			} else if (shakeStep < 6) {
				if (shakeStep == 3) {
					shakeX = -2;
					shakeY = -2;
					heroSprite.setPosition(heroSprite.getX() - 2,
							heroSprite.getY() - 2);
					for (int i = 0; i < game.hookCount; i++) {
						game.ropeSegments[i].setPosition(
								game.ropeSegments[i].getX() - 2,
								game.ropeSegments[i].getY() - 2);
					}
					for (int i = 0; i < game.enemyCount; i++) {
						if (game.enemies[i] != null)
							game.enemies[i].setPosition(
									game.enemies[i].getX() - 2,
									game.enemies[i].getY() - 2);
					}
				}
				if (shakeStep == 5) {
					shakeX = 0;
					shakeY = 0;
					heroSprite.setPosition(heroSprite.getX() + 2,
							heroSprite.getY() + 2);
					for (int i = 0; i < game.hookCount; i++) {
						game.ropeSegments[i].setPosition(
								game.ropeSegments[i].getX() + 2,
								game.ropeSegments[i].getY() + 2);
					}
					for (int i = 0; i < game.enemyCount; i++) {
						if (game.enemies[i] != null)
							game.enemies[i].setPosition(
									game.enemies[i].getX() + 2,
									game.enemies[i].getY() + 2);
					}
				}
				GfxUtil.drawImageAt(graphics, bigKillBack, 0, 0, 0);
				GfxUtil.drawImageRotated(graphics, bigKillBack, 240, 0, (byte) 4,
						Graphics.TOP | Graphics.RIGHT);
				GfxUtil.drawImageRotated(graphics, bigKillBack, 0, 320, (byte) 6,
						Graphics.BOTTOM | Graphics.LEFT);
				GfxUtil.drawImageRotated(graphics, bigKillBack, 240, 320, (byte) 2,
						Graphics.BOTTOM | Graphics.RIGHT);
				shakeStep++;
			} else {
				shakeActive = false;
				shakeStep = 0;
			}
		}

		if (killActive) {
			killEffectSprite.paint(graphics);
		}

		// Kill streak caption: streaks 3 to 8 play the matching killSprite sequence once at 50,
		// 250 and start sound player streak + 2, for example player 7 for a streak of 5; streaks 9
		// and 10 show fixed caption slices until effectStep reaches 10, with players 11 and 12.
		// The flag clears and the counter rewinds when the animation ends.
		if (killEffect) {
			if (game.streakCount < 9) {
				GfxUtil.drawImageClipped(graphics, killText, 5, 250, 36 + 216, 0, 46, 16, 0);
			}
			switch (game.streakCount) {
			case 3:
				killSprite.paintAt(graphics, 50, 250);
				// The sound starts only at sequence step 0 and only with sound enabled, so it
				// plays once per streak animation.
				if (killSprite.getSequenceStep() < killSprite.getSequenceLength() - 1) {
					if (game.soundEnabled && killSprite.getSequenceStep() == 0) {
						try {
							game.soundPlayers[5].start();
						} catch (MediaException ex) {
							ex.printStackTrace();
						}
					}
					killSprite.nextFrame();
				} else {
					killEffect = false;
					killSprite.setSequence(0);
				}
				break;
			case 4:
				killSprite.paintAt(graphics, 50, 250);
				if (killSprite.getSequenceStep() < killSprite.getSequenceLength() - 1) {
					if (game.soundEnabled && killSprite.getSequenceStep() == 0) {
						try {
							game.soundPlayers[6].start();
						} catch (MediaException ex) {
							ex.printStackTrace();
						}
					}
					killSprite.nextFrame();
				} else {
					killEffect = false;
					killSprite.setSequence(0);
				}
				break;
			case 5:
				killSprite.paintAt(graphics, 50, 250);
				if (killSprite.getSequenceStep() < killSprite.getSequenceLength() - 1) {
					if (game.soundEnabled && killSprite.getSequenceStep() == 0) {
						try {
							game.soundPlayers[7].start();
						} catch (MediaException ex) {
							ex.printStackTrace();
						}
					}
					killSprite.nextFrame();
				} else {
					killEffect = false;
					killSprite.setSequence(0);
				}
				break;
			case 6:
				killSprite.paintAt(graphics, 50, 250);
				if (killSprite.getSequenceStep() < killSprite.getSequenceLength() - 1) {
					if (game.soundEnabled && killSprite.getSequenceStep() == 0) {
						try {
							game.soundPlayers[8].start();
						} catch (MediaException ex) {
							ex.printStackTrace();
						}
					}
					killSprite.nextFrame();
				} else {
					killEffect = false;
					killSprite.setSequence(0);
				}
				break;
			case 7:
				killSprite.paintAt(graphics, 50, 250);
				if (killSprite.getSequenceStep() < killSprite.getSequenceLength() - 1) {
					if (game.soundEnabled && killSprite.getSequenceStep() == 0) {
						try {
							game.soundPlayers[9].start();
						} catch (MediaException ex) {
							ex.printStackTrace();
						}
					}
					killSprite.nextFrame();
				} else {
					killEffect = false;
					killSprite.setSequence(0);
				}
				break;
			case 8:
				killSprite.paintAt(graphics, 50, 250);
				if (killSprite.getSequenceStep() < killSprite.getSequenceLength() - 1) {
					if (game.soundEnabled && killSprite.getSequenceStep() == 0) {
						try {
							game.soundPlayers[10].start();
						} catch (MediaException ex) {
							ex.printStackTrace();
						}
					}
					killSprite.nextFrame();
				} else {
					killEffect = false;
					killSprite.setSequence(0);
				}
				break;
			case 9:
				GfxUtil.drawImageClipped(graphics, killText, 5, 250, 36 + 264,
						0, 45, 17, 0);
				GfxUtil.drawImageClipped(graphics, killText, 50, 250, 0, 0, 72,
						16, 0);
				if (effectStep < 10) {
					if (game.soundEnabled && effectStep == 0) {
						try {
							game.soundPlayers[11].start();
						} catch (MediaException ex) {
							ex.printStackTrace();
						}
					}
					effectStep++;
				} else {
					killEffect = false;
					effectStep = 0;
				}
				break;
			case 10:
				GfxUtil.drawImageClipped(graphics, killText, 5, 250, 36 + 264,
						0, 45, 17, 0);
				GfxUtil.drawImageClipped(graphics, killText, 50, 250, 36 + 39,
						0, 57, 16, 0);
				GfxUtil.drawImageClipped(graphics, killText, 5, 270, 0, 18, 114,
						16, 0);
				if (effectStep < 10) {
					if (game.soundEnabled && effectStep == 0) {
						try {
							game.soundPlayers[12].start();
						} catch (MediaException ex) {
							ex.printStackTrace();
						}
					}
					effectStep++;
				} else {
					killEffect = false;
					effectStep = 0;
				}
				break;
			default:
				break;
			}
		}

		if (bonusText && game.firstKillPending) {
			GfxUtil.drawImageClipped(graphics, killText, 5, 220, 119, 17, 142, 17, 0);
		}

		// Score popup: the gain shrinks from big digits at 120, 50 to mid at 80, 35 to small at
		// 40, 30, two frames each, and ends after step 6. A gain of 0 shows nothing and leaves the
		// counter untouched.
		if (numberEffect && game.scoreGain != 0) {
			switch (numberStep) {
			case 0:
			case 1:
				GfxUtil.drawNumber(graphics, bigNumber, game.scoreGain, 120, 50,
						bigNumber.getWidth() / 10, bigNumber.getHeight(), 0, false,
						Graphics.HCENTER | Graphics.TOP);
				break;
			case 2:
			case 3:
				GfxUtil.drawNumber(graphics, midNumber, game.scoreGain, 80, 35,
						midNumber.getWidth() / 10, midNumber.getHeight(), 0, false,
						Graphics.HCENTER | Graphics.TOP);
				break;
			case 4:
			case 5:
				GfxUtil.drawNumber(graphics, smallNumber, game.scoreGain, 40, 30,
						smallNumber.getWidth() / 10, smallNumber.getHeight(), 0, false,
						Graphics.HCENTER | Graphics.TOP);
				break;
			default:
				break;
			}
			if (numberStep < 6) {
				numberStep++;
			} else {
				numberEffect = false;
				numberStep = 0;
			}
		}

		// Item caption for six frames; it advances the same numberStep as the score popup, so if
		// both run at once each frame adds two to it.
		if (scoreEffect) {
			GfxUtil.drawOutlinedText(graphics, "得到道具", 120, 60, 0xFF0000, 0xFFFFFF,
					Graphics.HCENTER | Graphics.TOP);
			if (numberStep < 5) {
				numberStep++;
			} else {
				scoreEffect = false;
				numberStep = 0;
			}
		}

		if (bombActive) {
			bombSprite.paint(graphics);
		}
		if (tntActive) {
			tntSprite.paint(graphics);
		}
		// The prompt blinks off on every fifth tick counted by pressCounter in update.
		if (waitingContinue && pressCounter % 5 != 4) {
			GfxUtil.drawOutlinedText(graphics, "按5键继续", 120, 160, 0xF1F33A, 0x833828,
					Graphics.HCENTER | Graphics.TOP);
		}

		// Soft-key labels go before the overlays so tutorial boxes and panels cover them.
		drawCorners();

		// Tutorial box: three rows of eight coverMenuBackLine tiles centred vertically at (320 - 3
		// * tileHeight) >> 1, for example 100 with 40 px tiles, a double yellow frame, the
		// animated key hint and the current tutorial page.
		if (tutorialText) {
			for (int row = 0; row < 3; row++) {
				for (int col = 0; col < 8; col++) {
					GfxUtil.drawImageAt(graphics, coverMenuBackLine, col * coverMenuBackLine.getWidth(), (320 - coverMenuBackLine.getHeight() * 3 >> 1) + row * coverMenuBackLine.getHeight(), 0);
				}
			}
			GfxUtil.drawFrame(graphics, 0, 109, 240, 102, 0xF1F33A);
			GfxUtil.drawFrame(graphics, 1, 110, 238, 100, 0xF1F33A);
			keySprite.paint(graphics);
			keySprite.nextFrame();
			drawItemList(4);
		}

		if (tutorialKey) {
			keySprite.paintAt(graphics, 120, 75);
			keySprite.nextFrame();
		}

		// Tutorial end notice: stays 11 frames counted in game.tutorialEndFrames, then clears
		// itself and the screen text. Clearing tutorialEndUnshown each frame stops update from
		// raising the notice again.
		if (tutorialEnd) {
			game.tutorialEndUnshown = false;
			if (game.tutorialEndFrames < 10) {
				game.tutorialEndFrames++;
			} else {
				tutorialEnd = false;
				game.tutorialEndFrames = 0;
				game.clearText();
			}

			for (int row = 0; row < 3; row++) {
				for (int col = 0; col < 8; col++) {
					GfxUtil.drawImageAt(graphics, coverMenuBackLine, col * coverMenuBackLine.getWidth(), (320 - coverMenuBackLine.getHeight() * 3 >> 1) + row * coverMenuBackLine.getHeight(), 0);
				}
			}
			GfxUtil.drawFrame(graphics, 0, 109, 240, 102, 0xF1F33A);
			GfxUtil.drawFrame(graphics, 1, 110, 238, 100, 0xF1F33A);
			GfxUtil.drawOutlinedText(graphics, "教程结束!", 120, 160, 0xF1F33A, 0x833828,
					Graphics.HCENTER | Graphics.BOTTOM);
		}

		// Panels are exclusive: level start wins over level complete, which wins over game over.
		if (levelStart) {
			GfxUtil.drawImageAt(graphics, thirdMenuBack, 0, 0, 0);
			GfxUtil.drawImageAt(graphics, levelImage, 120, 130, Graphics.HCENTER | Graphics.BOTTOM);
			GfxUtil.drawNumber(graphics, levelNumber, game.level + 1, 120, 130, levelNumber.getWidth() / 10, levelNumber.getHeight(), 0, false, Graphics.HCENTER | Graphics.BOTTOM);
			GfxUtil.drawImageAt(graphics, goalScoreImage, 120 - (goalScoreImage.getWidth() >> 1), 160, Graphics.HCENTER | Graphics.VCENTER);
			GfxUtil.drawNumber(graphics, levelNumber, game.levelScores[game.level], 130, 160, levelNumber.getWidth() / 10, levelNumber.getHeight(), 0, false, Graphics.VCENTER | Graphics.LEFT);
			GfxUtil.drawImageAt(graphics, gameStartImage, 120, 190,
					Graphics.HCENTER | Graphics.TOP);
			// The continue hint blinks off when game.stage % 5 is 4; update counts stage while the
			// panel is up.
			if (game.stage % 5 != 4) {
				GfxUtil.drawColoredText(graphics, "按5键继续", 120, 290, 0xFFFFFF,
						Graphics.HCENTER | Graphics.BOTTOM);
			}
		} else if (levelComplete) {
			// After the last level, index 19, the panel also shows the best and the current money;
			// earlier levels show only the level end art before the shop.
			if (game.level == 19) {
				GfxUtil.drawImageAt(graphics, thirdMenuBack, 0, 0, 0);
				GfxUtil.drawImageAt(graphics, levelEndImage, 120, 110,
						Graphics.HCENTER | Graphics.VCENTER);
				GfxUtil.drawImageAt(graphics, highMoneyImage, 120 - (highMoneyImage.getWidth() >> 1), 160, Graphics.HCENTER | Graphics.VCENTER);
				GfxUtil.drawNumber(graphics, levelNumber, game.highScores[0], 130, 160, levelNumber.getWidth() / 10, levelNumber.getHeight(), 0, false, Graphics.VCENTER | Graphics.LEFT);
				GfxUtil.drawImageAt(graphics, currentMoneyImage, 120 - (currentMoneyImage.getWidth() >> 1), 210, Graphics.HCENTER | Graphics.VCENTER);
				GfxUtil.drawNumber(graphics, levelNumber, game.score, 130, 210, levelNumber.getWidth() / 10, levelNumber.getHeight(), 0, false, Graphics.VCENTER | Graphics.LEFT);
			} else {
				GfxUtil.drawImageAt(graphics, thirdMenuBack, 0, 0, 0);
				GfxUtil.drawImageAt(graphics, levelEndImage, 120, 160,
						Graphics.HCENTER | Graphics.VCENTER);
			}
		} else if (gameOver) {
			GfxUtil.drawImageAt(graphics, thirdMenuBack, 0, 0, 0);
			GfxUtil.drawImageAt(graphics, gameOverImage, 120, 110,
					Graphics.HCENTER | Graphics.VCENTER);
			GfxUtil.drawImageAt(graphics, highMoneyImage, 120 - (highMoneyImage.getWidth() >> 1), 160, Graphics.HCENTER | Graphics.VCENTER);
			GfxUtil.drawNumber(graphics, levelNumber, game.highScores[0], 130, 160, levelNumber.getWidth() / 10, levelNumber.getHeight(), 0, false, Graphics.VCENTER | Graphics.LEFT);
			GfxUtil.drawImageAt(graphics, currentMoneyImage, 120 - (currentMoneyImage.getWidth() >> 1), 210, Graphics.HCENTER | Graphics.VCENTER);
			GfxUtil.drawNumber(graphics, levelNumber, game.score, 130, 210, levelNumber.getWidth() / 10, levelNumber.getHeight(), 0, false, Graphics.VCENTER | Graphics.LEFT);
		}

		// The intro page is drawn last and over a black fill, so nothing of the level shows
		// through.
		if (skipIntro) {
			GfxUtil.fillRectColor(graphics, 0, 0, 240, 320, 0);
			drawItemList(16);
			GfxUtil.drawColoredText(graphics, "跳过", 238, 2, 0x0FFFFFFF,
					Graphics.TOP | Graphics.RIGHT);
		}
	}

	/**
	 * Shared backdrop for menus and loading: backLine tiled across the top, backCircle centred
	 * except on the intro screen 2, and on the loading screen 12 a circle chosen by game.stage.
	 */
	private void drawBackground() {

		if (backLine != null) {
			// 240 / width + 1 tiles also cover a partial last tile; a 50 px tile needs 5.
			for (int i = 0; i < 240 / backLine.getWidth() + 1; i++) {
				GfxUtil.drawImageAt(graphics, backLine, i * backLine.getWidth(), 0, 0);
			}
		}

		if (HookGame.currentScreen != 2 && backCircle != null) {
			GfxUtil.drawImageAt(graphics, backCircle, 120, 160,
					Graphics.HCENTER | Graphics.VCENTER);
		}

		if (HookGame.currentScreen == 12) {
			// Ticks 4 to 16 of loading show the small circle, with another slice for ticks 8 to
			// 12; other ticks show the big circle.
			if (game.stage >= 4 && game.stage <= 16) {
				if (game.stage >= 8 && game.stage <= 12) {
					GfxUtil.drawImageClipped(graphics, smallCircle, 138, 90, 74, 0, 55, 51,
							Graphics.TOP | Graphics.LEFT);
					GfxUtil.drawImageClipped(graphics, smallCircle, 158, 107, 0, 20, 15, 16,
							Graphics.TOP | Graphics.LEFT);
				} else {
					GfxUtil.drawImageClipped(graphics, smallCircle, 63, 117, 15, 0, 59, 58,
							Graphics.TOP | Graphics.LEFT);
					GfxUtil.drawImageClipped(graphics, smallCircle, 85, 139, 0, 5, 15, 15,
							Graphics.TOP | Graphics.LEFT);
				}
			} else if (bigCircle != null) {
				GfxUtil.drawImageAt(graphics, bigCircle, 64, 217,
						Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}

	/**
	 * Submenu backdrop: the shared background, both corner pieces, and two rows of
	 * coverMenuBackLine that part from the centre line by menuSlide, one above y 160 and one
	 * below. Once the bars are fully open, the secondMenuBack band is tiled across the middle.
	 */
	private void drawMenuBackground() {
		drawBackground();

		GfxUtil.drawImageAt(graphics, cornerBack, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
		GfxUtil.drawImageRotated(graphics, cornerBack, 240, 320, (byte) 4,
				Graphics.BOTTOM | Graphics.RIGHT);

		for (int i = 0; i < 240 / coverMenuBackLine.getWidth() + 1; i++) {
			GfxUtil.drawImageAt(graphics, coverMenuBackLine,
					i * coverMenuBackLine.getWidth(), 160 - menuSlide,
					Graphics.BOTTOM | Graphics.LEFT);
			GfxUtil.drawImageAt(graphics, coverMenuBackLine,
					i * coverMenuBackLine.getWidth(), 160 + menuSlide,
					Graphics.TOP | Graphics.LEFT);
		}

		// Same threshold as slideMenu and the submenu painters: 160 - bar height - 40.
		if (menuSlide >= 160 - coverMenuBackLine.getHeight() - 40) {
			for (int i = 0; i < 240 / secondMenuBack.getWidth() + 1; i++) {
				GfxUtil.drawImageAt(graphics, secondMenuBack,
						i * secondMenuBack.getWidth(), 159, Graphics.VCENTER | Graphics.LEFT);
			}
		}
	}

	/**
	 * Loading screen 12: the text page, a 200 px frame between two lines and a bar 10 * game.stage
	 * px long, full at stage 20 when the label switches to the finished text.
	 */
	private void drawReadingScreen() {
		drawBackground();
		drawItemList(5);
		GfxUtil.fillRectColor(graphics, 20, 280, 200, 3, 0x000000);
		GfxUtil.fillRectColor(graphics, 20, 286, 10 * game.stage, 6, 0x000000);
		GfxUtil.fillRectColor(graphics, 20, 295, 200, 3, 0x000000);
		if (game.stage == 20) {
			GfxUtil.drawColoredText(graphics, "读取完成!", 220, 280
					- GameScreen.fontHeight - 3, 0xFFFFFF, Graphics.TOP | Graphics.RIGHT);
		} else {
			GfxUtil.drawColoredText(graphics, "读取中...", 220, 280
					- GameScreen.fontHeight - 3, 0xFFFFFF, Graphics.TOP | Graphics.RIGHT);
		}
	}

	/**
	 * Opens the submenu bars 30 px per tick until the threshold, and the last step can overshoot;
	 * with 20 px bars the threshold is 100 and menuSlide runs 0, 30, 60, 90, 120.
	 */
	private void slideMenu() {
		if (menuSlide < 160 - coverMenuBackLine.getHeight() - 40) {
			menuSlide += 30;
		}
	}

	/**
	 * Resets the step and sets the wipe geometry for the type; types outside 1 to 6 keep earlier
	 * values and drawTransition draws nothing for them. Calling it again with reverse true, as
	 * update does, replays the same geometry backwards.
	 */
	private void startTransition(int type, boolean reverse) {
		transitionType = (byte) type;
		transitionReverse = reverse;
		transitionActive = true;
		transitionStep = 0;

		switch (type) {
		// Each frame count lets the last step close a band exactly, here 8 * 2 = 16 px.
		case 1:
			transitionFrames = 8;
			transitionTileW = 16;
			transitionStepW = 2;
			transitionOffset = 0;
			return;
		case 2:
			transitionFrames = 8;
			transitionTileH = 16;
			transitionStepH = 2;
			transitionOffset = 0;
			return;
		case 3:
			transitionFrames = 13;
			transitionTileW = 32;
			transitionStepW = 8;
			transitionOffset = 0;
			return;
		case 4:
			transitionFrames = 12;
			transitionTileH = 30;
			transitionStepH = 6;
			transitionOffset = 0;
			return;
		case 5:
			transitionFrames = 10;
			transitionTileH = 24;
			transitionStepH = 3;
			transitionTileW = 32;
			transitionStepW = 4;
			transitionOffset = 0;
			return;
		case 6:
			transitionFrames = 15;
			transitionOffset = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Clears to black, then draws either the pause prompt or the current screen, and finally the
	 * wipe on top. The font is reset to GameScreen.font whenever it differs.
	 */
	public final void paint(Graphics graphics) {
		this.graphics = graphics;

		if (this.graphics.getFont() != GameScreen.font) {
			this.graphics.setFont(GameScreen.font);
		}

		GfxUtil.fillRectColor(this.graphics, 0, 0, 240, 320, 0x000000);

		// While paused only the resume prompt is drawn, without the wipe.
		if (paused) {
			GfxUtil.fillRectColor(this.graphics, 0, 0, 240, 320, 0x000000);
			GfxUtil.drawCenteredText(this.graphics, "5键继续游戏", 120, 320 - GameScreen.fontHeight >> 1, 0, 0, 0xF1F33A, 0x833828, 17);
			return;
		}

		switch (HookGame.currentScreen) {
		// Splash sequence timed by game.stage, which update raises every tick: the first frame
		// jumps the counter to 20, 20 to 39 show the start logo on white, 40 to 59 the intro logo,
		// and from 60 the sound question with its soft-key labels.
		case 0:
			if (game.stage < 20) {
				game.stage = 20;
			} else if (game.stage >= 20 && game.stage < 40) {
				GfxUtil.fillRectColor(graphics, 0, 0, 240, 320, 0xFFFFFF);
				GfxUtil.drawImageAt(this.graphics, startImage, 120, 160,
						Graphics.HCENTER | Graphics.VCENTER);
			} else if (game.stage >= 40 && game.stage < 60) {
				GfxUtil.fillRectColor(graphics, 0, 0, 240, 320, 0xFFFFFF);
				GfxUtil.drawImageAt(this.graphics, introImage, 120, 160,
						Graphics.HCENTER | Graphics.VCENTER);
			} else {
				GfxUtil.drawOutlinedText(graphics, "开启声音？", 120, 320 - GameScreen.fontHeight >> 1, 0xF1F33A, 0x833828, Graphics.HCENTER | Graphics.TOP);
				drawCorners();
			}
			break;
		// Countdown: shows 3 - stage / 10, so 3, 2, 1 and then 0 at stage 30, when update starts
		// the wipe to screen 2.
		case 1:
			GfxUtil.fillRectColor(graphics, 0, 0, 240, 320, 0xFFFFFF);
			GfxUtil.drawOutlinedText(graphics, "动画中，按键跳过", 120, 320 - GameScreen.fontHeight >> 1, 0xF1F33A, 0x833828, Graphics.HCENTER | Graphics.TOP);
			GfxUtil.drawOutlinedText(graphics, String.valueOf(3 - game.stage / 10), 120, 320 - GameScreen.fontHeight, 0xF1F33A, 0x833828, Graphics.HCENTER | Graphics.TOP);
			break;
		case 2:
			drawBackground();
			game.screenView.paint(graphics);
			coverCircleSprite.paint(graphics);
			// The any-key hint appears after the animation ends and blinks off when stage % 5 is
			// 1.
			if (introDone && game.stage % 5 != 1) {
				GfxUtil.drawImageAt(graphics, anyKeyText, 120, 290,
						Graphics.HCENTER | Graphics.BOTTOM);
			}
			break;
		case 3:
			drawGameWorld();
			break;
		// Main menu, or its exit dialog when exitConfirm is set.
		case 4:
			if (exitConfirm) {
				GfxUtil.drawOutlinedText(graphics, "是否退出游戏?", 120, 160,
						0xF1F33A, 0x833828, Graphics.HCENTER | Graphics.TOP);
				drawCorners();
			} else {
				drawBackground();
				if (circleLineSprite != null) {
					circleLineSprite.paint(graphics);
				}
				GfxUtil.drawImageAt(graphics, coverMenuDota, 10, 10, 0);
				GfxUtil.drawImageAt(graphics, cornerBack, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
				GfxUtil.drawImageRotated(graphics, cornerBack, 240, 320, (byte) 4,
						Graphics.BOTTOM | Graphics.RIGHT);
				// Slide-in of the band: navigation sets menuScroll to 4 and update lowers it each
				// tick, so the clip's left edge moves in 80 px steps from 320 to 0 and the band
				// reappears from the right.
				graphics.setClip(menuScroll * 80, 0, 240, 320);
				for (int i = 0; i < 240 / coverMenuBackLine.getWidth() + 1; i++) {
					GfxUtil.drawImageAt(graphics, coverMenuBackLine,
							i * coverMenuBackLine.getWidth(), menuY,
							Graphics.VCENTER | Graphics.LEFT);
				}
				graphics.setClip(0, 0, 240, 320);
				GfxUtil.drawImageAt(graphics, textBackground, 30, 220,
						Graphics.VCENTER | Graphics.LEFT);
				// Entry n shows row frameIndices[n] of the nine-row text sheets, with the
				// neighbouring entries above and below, wrapping at both ends of the six-entry
				// table; phase 0 shows row 6 above, row 0 highlighted and row 2 below.
				int[] frameIndices = { 0, 2, 3, 4, 5, 6 };
				Image currentImg;
				for (int i = 0; i < 3; i++) {
					int y;
					int col;
					if (i == 0) {
						currentImg = menuTextDown;
						y = menuY - (GameScreen.fontHeight + 10);
						col = game.phase - 1 < 0 ? frameIndices[frameIndices.length - 1] : frameIndices[game.phase - 1];
					} else if (i == 1) {
						currentImg = menuTextUp;
						y = menuY;
						col = frameIndices[game.phase];
					} else {
						currentImg = menuTextDown;
						y = menuY + (GameScreen.fontHeight + 10);
						col = game.phase + 1 > frameIndices.length - 1 ? frameIndices[0] : frameIndices[game.phase + 1];
					}
					// menuTextUp is sliced with menuTextDown's sizes, so both sheets must have the
					// same dimensions.
					GfxUtil.drawImageClipped(graphics, currentImg, 30, y, 0,
							menuTextDown.getHeight() / 9 * col,
							menuTextDown.getWidth(),
							menuTextDown.getHeight() / 9, Graphics.VCENTER | Graphics.LEFT);
				}
				drawCorners();
				// The ink overlay marks a confirmed entry during the delay before update
				// dispatches it.
				if (backToMenu) {
					GfxUtil.drawImageAt(graphics, blackInk, 0, 0, 0);
				}
			}
			break;
		// Pause menu: rows 7, 3, 4 and 8 of the text sheet stand for entries 0 to 3, and the row
		// matching game.phase is redrawn from menuTextUp as the highlight.
		case 8:
			if (confirmExit) {
				GfxUtil.fillRectColor(graphics, 0, 0, 240, 320, 0x000000);
				GfxUtil.drawOutlinedText(graphics, "是否返回主菜单?", 120, 160, 0xF1F33A, 0x833828,
						Graphics.HCENTER | Graphics.TOP);
			} else {
				drawMenuBackground();
				if (menuSlide >= 160 - coverMenuBackLine.getHeight() - 40) {
					GfxUtil.drawOutlinedText(graphics, "游戏菜单", 120, 45, 0xF1F33A, 0x833828,
							Graphics.HCENTER | Graphics.TOP);
					GfxUtil.drawImageClipped(graphics, menuTextDown, 120,
							160 - (menuTextDown.getHeight() / 9 << 1) - 15, 0,
							menuTextDown.getHeight() / 9 * 7,
							menuTextDown.getWidth(), menuTextDown.getHeight() / 9,
							Graphics.HCENTER | Graphics.TOP);
					GfxUtil.drawImageClipped(graphics, menuTextDown, 120,
							160 - menuTextDown.getHeight() / 9 - 5, 0,
							menuTextDown.getHeight() / 9 * 3,
							menuTextDown.getWidth(), menuTextDown.getHeight() / 9,
							Graphics.HCENTER | Graphics.TOP);
					GfxUtil.drawImageClipped(graphics, menuTextDown, 120, 165, 0,
							menuTextDown.getHeight() / 9 << 2,
							menuTextDown.getWidth(), menuTextDown.getHeight() / 9,
							Graphics.HCENTER | Graphics.TOP);
					GfxUtil.drawImageClipped(graphics, menuTextDown, 120,
							160 + menuTextDown.getHeight() / 9 + 15, 0,
							menuTextDown.getHeight() / 9 << 3,
							menuTextDown.getWidth(), menuTextDown.getHeight() / 9,
							Graphics.HCENTER | Graphics.TOP);
					switch (game.phase) {
					case 0:
						GfxUtil.drawImageClipped(graphics, menuTextUp, 120,
								160 - (menuTextDown.getHeight() / 9 << 1) - 15,
								0, menuTextDown.getHeight() / 9 * 7,
								menuTextDown.getWidth(),
								menuTextDown.getHeight() / 9, Graphics.HCENTER | Graphics.TOP);
						break;
					case 1:
						GfxUtil.drawImageClipped(graphics, menuTextUp, 120,
								160 - menuTextDown.getHeight() / 9 - 5, 0,
								menuTextDown.getHeight() / 9 * 3,
								menuTextDown.getWidth(),
								menuTextDown.getHeight() / 9, Graphics.HCENTER | Graphics.TOP);
						break;
					case 2:
						GfxUtil.drawImageClipped(graphics, menuTextUp, 120,
								165, 0, menuTextDown.getHeight() / 9 << 2,
								menuTextDown.getWidth(),
								menuTextDown.getHeight() / 9, Graphics.HCENTER | Graphics.TOP);
						break;
					case 3:
						GfxUtil.drawImageClipped(graphics, menuTextUp, 120,
								160 + menuTextDown.getHeight() / 9 + 15, 0,
								menuTextDown.getHeight() / 9 << 3,
								menuTextDown.getWidth(),
								menuTextDown.getHeight() / 9, Graphics.HCENTER | Graphics.TOP);
						break;
					default:
						break;
					}
				}
			}
			// Labels are drawn in both the confirm dialog and the menu.
			drawCorners();
			break;
		case 9:
			drawMenuBackground();
			GfxUtil.drawOutlinedText(graphics, "游戏设置", 120, 45, 0xF1F33A, 0x833828,
					Graphics.HCENTER | Graphics.TOP);
			GfxUtil.drawOutlinedText(graphics, "音乐", 120, 160, 0xF1F33A, 0x833828,
					Graphics.BOTTOM | Graphics.RIGHT);
			// Music indicator: one of two 15 px slices of cornerText next to the label.
			if (game.musicEnabled) {
				GfxUtil.drawImageClipped(graphics, cornerText, 140,
						160 - GameScreen.fontHeight / 2, 147, 0, 15, 15,
						Graphics.HCENTER | Graphics.VCENTER);
			} else {
				GfxUtil.drawImageClipped(graphics, cornerText, 140,
						160 - GameScreen.fontHeight / 2, cornerText.getWidth()
								- 15 - 28, 0, 15, 15, Graphics.HCENTER | Graphics.VCENTER);
			}
			drawCorners();
			break;
		case 10:
			drawMenuBackground();
			if (menuSlide >= 160 - coverMenuBackLine.getHeight() - 40) {
				GfxUtil.drawOutlinedText(graphics, "游戏帮助", 120, 45, 0xF1F33A, 0x833828,
						Graphics.HCENTER | Graphics.TOP);
				drawItemList(1);
				// Up arrow while scrolled, down arrow while more text lies below; both move 2 px
				// apart every fifth tick of the stage counter update raises here.
				if (game.stage % 5 == 0) {
					if (listOffset != 0) {
						GfxUtil.drawImageRotated(graphics, smallArrow, 120, 263,
								(byte) 1, Graphics.HCENTER | Graphics.BOTTOM);
					}
					// More text remains while listOffset is below page height minus window height;
					// 12 lines of 16 px in a 100 px window allow offsets below 92.
					if (listOffset < game.pageLines[game.pageIndex].length
							* GameScreen.fontHeight - game.wrapHeight) {
						GfxUtil.drawImageRotated(graphics, smallArrow, 120,
								270, (byte) 5, Graphics.HCENTER | Graphics.TOP);
					}
				} else {
					if (listOffset != 0) {
						GfxUtil.drawImageRotated(graphics, smallArrow, 120,
								265, (byte) 1, Graphics.HCENTER | Graphics.BOTTOM);
					}
					if (listOffset < game.pageLines[game.pageIndex].length
							* GameScreen.fontHeight - game.wrapHeight) {
						GfxUtil.drawImageRotated(graphics, smallArrow, 120,
								268, (byte) 5, Graphics.HCENTER | Graphics.TOP);
					}
				}
				drawCorners();
			}
			break;
		case 11:
			drawMenuBackground();
			if (menuSlide >= 160 - coverMenuBackLine.getHeight() - 40) {
				GfxUtil.drawOutlinedText(graphics, "游戏关于", 120, 45, 0xF1F33A, 0x833828,
						Graphics.HCENTER | Graphics.TOP);
				drawItemList(2);
				if (game.stage % 5 == 0) {
					if (listOffset != 0) {
						GfxUtil.drawImageRotated(graphics, smallArrow, 120,
								298, (byte) 1, Graphics.HCENTER | Graphics.BOTTOM);
					}
					if (listOffset < game.pageLines[game.pageIndex].length
							* GameScreen.fontHeight - game.wrapHeight) {
						GfxUtil.drawImageRotated(graphics, smallArrow, 120,
								305, (byte) 5, Graphics.HCENTER | Graphics.TOP);
					}
				} else {
					if (listOffset != 0) {
						GfxUtil.drawImageRotated(graphics, smallArrow, 120,
								300, (byte) 1, Graphics.HCENTER | Graphics.BOTTOM);
					}
					if (listOffset < game.pageLines[game.pageIndex].length
							* GameScreen.fontHeight - game.wrapHeight) {
						GfxUtil.drawImageRotated(graphics, smallArrow, 120,
								303, (byte) 5, Graphics.HCENTER | Graphics.TOP);
					}
				}
				drawCorners();
			}
			break;
		case 12:
			drawReadingScreen();
			break;
		// Ranking: the five entries of game.highScores, or the network failure notice once the
		// left soft key has raised it.
		case 15:
			if (networkError) {
				GfxUtil.fillRectColor(graphics, 0, 0, 240, 320, 0x000000);
				GfxUtil.drawColoredText(graphics, "连接网络失败!", 120, 160, 0xFFFFFF,
						Graphics.HCENTER | Graphics.BOTTOM);
				GfxUtil.drawColoredText(graphics, "返回", 238, 318, 0xFFFFFF,
						Graphics.BOTTOM | Graphics.RIGHT);
			} else {
				drawMenuBackground();
				if (menuSlide >= 160 - coverMenuBackLine.getHeight() - 40) {
					GfxUtil.drawOutlinedText(graphics, "积分排行", 120, 45,
							0xF1F33A, 0x833828, Graphics.HCENTER | Graphics.TOP);
					for (int row = 0; row < 5; row++) {
						GfxUtil.drawOutlinedText(graphics,
								new StringBuffer().append(row + 1).toString(), 10,
								90 + row * (GameScreen.fontHeight + 15), 0xF1F33A,
								0x833828, Graphics.HCENTER | Graphics.TOP);
						GfxUtil.drawOutlinedText(graphics,
								new StringBuffer().append(game.highScores[row])
										.toString(), 180, 90 + row
										* (GameScreen.fontHeight + 15),
								0xF1F33A, 0x833828, Graphics.HCENTER | Graphics.TOP);
					}
					drawCorners();
				}
			}
			break;
		// Shop; the money shown is game.score.
		case 16:
			GfxUtil.drawImageAt(graphics, shopBack, 0, 0, 0);
			GfxUtil.drawOutlinedText(graphics, new StringBuffer("金钱:").append(game.score).toString(), 5, 5, 0xF1F33A, 0x833828, Graphics.TOP | Graphics.LEFT);
			// For one frame after turning, placeholder slices fill the five slot positions instead
			// of the goods.
			if (shopRefresh) {
				shopRefresh = false;
				GfxUtil.drawImageClipped(graphics, shopGoods, 120, 65, 42, 49, 59, 42,
						Graphics.HCENTER | Graphics.VCENTER);
				GfxUtil.drawImageClipped(graphics, shopGoods, 45, 105, 42, 49, 59, 42,
						Graphics.HCENTER | Graphics.VCENTER);
				GfxUtil.drawImageClipped(graphics, shopGoods, 195, 105, 42, 49, 59, 42,
						Graphics.HCENTER | Graphics.VCENTER);
				GfxUtil.drawImageClipped(graphics, shopGoods, 70, 195, 42, 49, 59, 42,
						Graphics.HCENTER | Graphics.VCENTER);
				GfxUtil.drawImageClipped(graphics, shopGoods, 170, 195, 42, 49, 59, 42,
						Graphics.HCENTER | Graphics.VCENTER);
			} else {
				// Otherwise the slots form a ring around the selection: slot phase in front at
				// 120, 230, then phase + 1 to phase + 4, wrapping at 5, at the right, back right,
				// back left and left. Phase 3 puts slots 4, 0, 1 and 2 in those places.
				shopGoodsArray[game.phase].paintAt(graphics, 120, 230);
				if (game.phase < 4) {
					shopGoodsArray[game.phase + 1].paintAt(graphics, 192, 180);
				} else {
					shopGoodsArray[game.phase - 4].paintAt(graphics, 192, 180);
				}
				if (game.phase < 3) {
					shopGoodsArray[game.phase + 2].paintAt(graphics, 160, 100);
				} else {
					shopGoodsArray[game.phase - 3].paintAt(graphics, 160, 100);
				}
				if (game.phase < 2) {
					shopGoodsArray[game.phase + 3].paintAt(graphics, 80, 100);
				} else {
					shopGoodsArray[game.phase - 2].paintAt(graphics, 80, 100);
				}
				if (game.phase <= 0) {
					shopGoodsArray[game.phase + 4].paintAt(graphics, 48, 180);
				} else {
					shopGoodsArray[game.phase - 1].paintAt(graphics, 48, 180);
				}
			}
			shopReelSprite.paintAt(graphics, 120, 300);
			if (showBuyEffect) {
				shopGoodsEffectSprite.paintAt(graphics, 120, 250);
			}
			// The description appears once the reel animation reaches its last step, unless the
			// not-enough-money notice is up.
			if (notEnoughMoney) {
				GfxUtil.drawColoredText(graphics, "金钱不足", 30, 250, 0, Graphics.TOP | Graphics.LEFT);
			} else if (shopReelSprite.getSequenceStep() == shopReelSprite
					.getSequenceLength() - 1) {
				drawItemList(3);
			}
			if (purchased) {
				GfxUtil.drawImageAt(graphics, shopSuccess, 120, 175,
						Graphics.HCENTER | Graphics.TOP);
			}
			// Side arrows move 2 px outwards every fifth tick of game.stage.
			if (game.stage % 5 == 4) {
				GfxUtil.drawImageAt(graphics, smallArrow, 65, 205,
						Graphics.HCENTER | Graphics.VCENTER);
				GfxUtil.drawImageRotated(graphics, smallArrow, 175, 205,
						(byte) 4, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				GfxUtil.drawImageAt(graphics, smallArrow, 67, 205,
						Graphics.HCENTER | Graphics.VCENTER);
				GfxUtil.drawImageRotated(graphics, smallArrow, 173, 205,
						(byte) 4, Graphics.HCENTER | Graphics.VCENTER);
			}
			drawCorners();
			break;
		default:
			break;
		}
		// The wipe covers whatever screen was drawn on every frame that isn't paused.
		drawTransition();
	}

	/**
	 * Keys of the help and about pages: two code pairs pick the previous or next page and reset
	 * the scroll, two more scroll by the window height less one line, and -7 returns to the
	 * previous screen with its menu entry restored from screenMode. A 100 px window with a 16 px
	 * font scrolls 84 px, keeping one line in view.
	 */
	private void scrollItems() {
		switch (keyCode) {
		case -2:
		case 102:
			if (game.pageIndex > 0) {
				game.pageIndex--;
				listOffset = 0;
			}
			break;
		case -1:
		case 104:
			if (game.pageIndex < game.pageCount - 1) {
				game.pageIndex++;
				listOffset = 0;
			}
			break;
		case -4:
		case 116:
			if (listOffset > 0) {
				listOffset -= game.wrapHeight - GameScreen.fontHeight;
			}
			break;
		case -3:
		case 98:
			if (listOffset < game.pageLines[game.pageIndex].length
					* GameScreen.fontHeight - game.wrapHeight) {
				listOffset += game.wrapHeight - GameScreen.fontHeight;
			}
			break;
		case -7:
			changeScene(HookGame.previousScreen);
			game.phase = game.screenMode;
			break;
		default:
			break;
		}
	}

	/**
	 * Only stored; handleInput acts on it at its next call.
	 */
	public final void setKeyCode(int keyCode) {
		this.keyCode = keyCode;
	}

	public final void setPendingKey(int pendingKey) {
		this.pendingKey = pendingKey;
	}

	/**
	 * handleInput ignores a touch with either coordinate 0, so 0, 0 means no touch.
	 */
	public final void setTouch(int x, int y) {
		touchX = x;
		touchY = y;
	}

	/**
	 * Same effect as setTouch; passing 0 clears the touch.
	 */
	public final void clearTouch(int x, int y) {
		this.touchX = x;
		this.touchY = y;
	}

	/**
	 * Consumes the stored input once per call. Touches are first turned into key codes: the 40x35
	 * boxes at the bottom left and bottom right become -6 and -7 on screens with soft keys, and a
	 * touch anywhere becomes -5 on screen 1 and while paused. The key is then dispatched by
	 * screen.
	 */
	public final void handleInput() {
		// Nothing is buffered during a wipe: keys and touches that arrive then are dropped.
		if (transitionActive && !paused) {
			keyCode = 0;
			pendingKey = 0;
			touchX = 0;
			touchY = 0;
			return;
		}
		if (paused) {
			// Any touch while paused acts as -5, which like -6 and 103 resumes.
			if (touchX != 0 && touchY != 0) {
				if (Collision.contains(touchX, touchY, 0, 0, 240, 320)) {
					keyCode = -5;
				}
				touchX = 0;
				touchY = 0;
			}
			// Any other key is dropped while paused.
			if (keyCode != 0) {
				switch (keyCode) {
				case -6:
				case -5:
				case 103:
					paused = false;
					break;
				default:
					break;
				}
				keyCode = 0;
				return;
			}
		} else {
			if (touchX != 0 && touchY != 0) {
				switch (HookGame.currentScreen) {
				case 0:
					// Splash: the soft-key boxes work only while game.phase is 2 or 3.
					if (game.phase == 3) {
						if (Collision.contains(touchX, touchY, 0, 295, 40, 35)) {
							keyCode = -6;
						} else if (Collision.contains(touchX, touchY, 200, 295,
								40, 35)) {
							keyCode = -7;
						}
					}
					if (game.phase == 2) {
						if (Collision.contains(touchX, touchY, 0, 295, 40, 35)) {
							keyCode = -6;
						} else if (Collision.contains(touchX, touchY, 200, 295,
								40, 35)) {
							keyCode = -7;
						}
					}
					break;
				case 1:
					if (Collision.contains(touchX, touchY, 0, 0, 240, 320)) {
						keyCode = -5;
					}
					break;
				case 3:
					if (Collision.contains(touchX, touchY, 0, 295, 40, 35)) {
						keyCode = -6;
					} else if (Collision.contains(touchX, touchY, 200, 295, 40,
							35)) {
						keyCode = -7;
					}
					break;
				case 2:
					if (Collision.contains(touchX, touchY, 0, 295, 40, 35)) {
						keyCode = -6;
					}
					break;
				case 9:
					if (Collision.contains(touchX, touchY, 0, 295, 40, 35)) {
						keyCode = -6;
					} else if (Collision.contains(touchX, touchY, 200, 295, 40,
							35)) {
						keyCode = -7;
					}
					break;
				case 11:
					if (Collision.contains(touchX, touchY, 200, 295, 40, 35)) {
						keyCode = -7;
					}
					break;
				case 15:
					if (Collision.contains(touchX, touchY, 200, 295, 40, 35)) {
						keyCode = -7;
					}
					break;
				case 8:
					if (Collision.contains(touchX, touchY, 0, 295, 40, 35)) {
						keyCode = -6;
					}
					break;
				case 10:
					if (Collision.contains(touchX, touchY, 200, 295, 40, 35)) {
						keyCode = -7;
					}
					break;
				case 16:
					if (Collision.contains(touchX, touchY, 0, 295, 40, 35)) {
						keyCode = -6;
					} else if (Collision.contains(touchX, touchY, 200, 295, 40,
							35)) {
						keyCode = -7;
					}
					break;
				default:
					break;
				}
				// The touch is consumed whether or not it hit a box.
				touchX = 0;
				touchY = 0;
			}
			if (keyCode != 0) {
				switch (HookGame.currentScreen) {
				case 0:
					// Keys count only once game.stage has passed 60, when the sound question is
					// shown.
					if (game.stage > 60) {
						switch (keyCode) {
						case -6:
							game.musicEnabled = true;
							game.soundEnabled = true;
							game.loadSound((byte) 1, (byte) 1, 0);
							changeScene((byte) 2);
							// -6 enables music and sound and preloads the menu music, -7 disables
							// both; either way the reverse fade starts opaque, so screen 2 fades
							// in from black.
							startTransition(6, true);
							break;
						case -7:
							game.musicEnabled = false;
							game.soundEnabled = false;
							changeScene((byte) 2);
							startTransition(6, true);
							break;
						default:
							break;
						}
					}
					break;
				// Any key skips the countdown.
				case 1:
					enterState((byte) 2);
					break;
				case 2:
					if (introDone) {
						changeScene((byte) 4);
						introDone = false;
						if (game.musicEnabled) {
							game.playSound((byte) 1, 0);
						}
					}
					break;
				case 3:
					// In-game keys go to the first active overlay: intro page, level start panel,
					// tutorial text, tutorial key hint, continue prompt, and only then normal
					// play.
					if (skipIntro) {
						switch (keyCode) {
						case -4:
						case 116:
							if (listOffset > 0) {
								listOffset -= game.wrapHeight - GameScreen.fontHeight;
							}
							break;
						case -3:
						case 98:
							if (listOffset < game.pageLines[game.pageIndex].length
									* GameScreen.fontHeight - game.wrapHeight) {
								listOffset += game.wrapHeight - GameScreen.fontHeight;
							}
							break;
						case -7:
							skipIntro = false;
							game.clearText();
							game.loadScreenText((byte) 4);
						default:
							break;
						}
					} else if (levelStart) {
						// Dismissing the level panel plays sound 13, frees the panel images and
						// restarts game.stage at 0.
						switch (keyCode) {
						case -5:
						case 103:
							if (game.soundEnabled) {
								game.playSound((byte) 2, 13);
							}
							levelStart = false;
							unloadMenuImages();
							game.stage = 0;
						default:
							break;
						}
					} else if (tutorialText) {
						// In steps 0 to 4, fire scrolls a long tutorial page by one window less a
						// line; once the end is reached, the next fire closes it. Steps 1 to 4
						// also advance the hook one frame, so the next tick in update hits the key
						// hint trigger instead of reopening the text.
						if (listOffset < game.pageLines[game.pageIndex].length
								* GameScreen.fontHeight - game.wrapHeight) {
							switch (game.tutorialStep) {
							case 0:
							case 1:
							case 2:
							case 3:
							case 4:
								switch (keyCode) {
								case -5:
								case 103:
									listOffset += game.wrapHeight
											- GameScreen.fontHeight;
								default:
									break;
								}
								break;
							default:
								break;
							}
						} else {
							switch (keyCode) {
							case -5:
							case 103:
								switch (game.tutorialStep) {
								// Step 0 goes straight from text to key hint; step 5, raised by a
								// catch, switches the key sprite to action 1 and waits for the
								// bomb key.
								case 0:
									tutorialText = false;
									tutorialKey = true;
									break;
								case 1:
								case 2:
								case 3:
								case 4:
									tutorialText = false;
									hookSprite.nextFrame();
									break;
								case 5:
									tutorialText = false;
									keySprite.setAction(1);
									tutorialKey = true;
								default:
									break;
								}
							default:
								break;
							}
						}
					} else if (tutorialKey) {
						// Steps 0 to 4: fire moves on to the next tutorial step and page and
						// throws the hook when it is idle, as in normal play.
						switch (game.tutorialStep) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
							switch (keyCode) {
							case -5:
							case 103:
								tutorialKey = false;
								game.tutorialStep++;
								game.pageIndex++;
								if (!game.hookExtending && !game.hookRetracting
										&& heroSprite.getAction() == 2) {
									game.clearDeadEnemies();
									game.aimRope();
									heroSprite.setAction(0);
								}
							default:
								break;
							}
							break;
						// Step 5: -4 or 116 ends the hint, restores key action 0 and requests a
						// bomb under the same rule as normal play.
						case 5:
							switch (keyCode) {
							case -4:
							case 116:
								tutorialKey = false;
								keySprite.setAction(0);
								if (game.hookRetracting && game.hasCaught
										&& game.bombCount > 0) {
									game.bombRequested = true;
								}
							default:
								break;
							}
							break;
						default:
							break;
						}
						// Each new tutorial page starts at the top.
						listOffset = 0;
					} else if (waitingContinue) {
						switch (keyCode) {
						case -5:
						case 103:
							waitingContinue = false;
							pressCounter = 0;
						default:
							break;
						}
					} else if (!levelStart && !levelComplete && !gameOver
							&& game.stageTimer > 0) {
						// Normal play, only while the timer runs and no result panel is up.
						switch (keyCode) {
						// Both soft keys are disabled during the tutorial and its end notice.
						case -7:
							if (!game.tutorialMode && !tutorialEnd) {
								waitingContinue = true;
							}
							break;
						case -6:
							if (!game.tutorialMode && !tutorialEnd) {
								enterState((byte) 8);
							}
							break;
						case -5:
						case 103:
							// A throw starts only from the idle swing, hero action 2, with no rope
							// out: dead enemies are cleared, the rope is aimed and hero action 0
							// plays; update sets hookExtending when that animation ends.
							if (!game.hookExtending && !game.hookRetracting) {
								if (heroSprite.getAction() == 2) {
									game.clearDeadEnemies();
									game.aimRope();
									heroSprite.setAction(0);
								}
							}
							break;
						case -4:
						case 116:
							// A bomb can be requested only while pulling a catch back with bombs
							// left; update calls useBomb on its next tick.
							if (game.hookRetracting && game.hasCaught
									&& game.bombCount > 0) {
								game.bombRequested = true;
							}
							break;
						default:
							break;
						}
					}
					break;
				case 4:
					// Exit dialog: -6 quits the application, -7 cancels.
					if (exitConfirm) {
						switch (keyCode) {
						case -7:
							exitConfirm = false;
							break;
						case -6:
							_Project.instance.quit();
							break;
						default:
							break;
						}
						break;
					}
					// Choosing the last entry, game.menuEntryCount - 1, asks to exit; any other
					// entry is remembered in screenMode and dispatched by update after a short
					// delay. skipIntro is set again so each new game starts with the intro page.
					switch (keyCode) {
					case -6:
					case -5:
					case 103:
						if (game.phase == game.menuEntryCount - 1) {
							exitConfirm = true;
						} else {
							menuScroll = 0;
							game.screenMode = game.phase;
							backToMenu = true;
							menuPending = true;
							skipIntro = true;
						}
						break;
					case -4:
					case -2:
					case 102:
					case 116:
						// Up and down wrap around the entries and replay the band slide-in.
						menuScroll = 4;
						if (game.phase > 0) {
							game.phase--;
						} else {
							game.phase = (byte) (game.menuEntryCount - 1);
						}
						break;
					case -3:
					case -1:
					case 98:
					case 104:
						menuScroll = 4;
						if (game.phase < game.menuEntryCount - 1) {
							game.phase++;
						} else {
							game.phase = 0;
						}
						break;
					default:
						break;
					}
					break;
				case 8:
					// Back-to-menu dialog: -6 wipes to the main menu and restarts the music when
					// enabled, -7 returns to the pause menu.
					if (confirmExit) {
						switch (keyCode) {
						case -7:
							confirmExit = false;
							break;
						case -6:
							confirmExit = false;
							enterState((byte) 4);
							if (game.musicEnabled) {
								game.loadSound((byte) 1, (byte) 1, 0);
								game.playSound((byte) 1, 0);
							}
							break;
						default:
							break;
						}
					} else {
						// Entry 0 resumes the level with a wipe; settings and help open at once
						// and keep the entry in screenMode for their back key.
						switch (keyCode) {
						case -6:
						case -5:
						case 103:
							game.screenMode = game.phase;
							switch (game.phase) {
							case 0:
								enterState((byte) 3);
								break;
							case 1:
								changeScene((byte) 9);
								break;
							case 2:
								changeScene((byte) 10);
								break;
							case 3:
								confirmExit = true;
								break;
							default:
								break;
							}
							break;
						case -4:
						case 116:
							if (game.phase > 0) {
								game.phase--;
							} else {
								game.phase = (byte) (game.menuEntryCount - 1);
							}
							break;
						case -3:
						case 98:
							if (game.phase < game.menuEntryCount - 1) {
								game.phase++;
							} else {
								game.phase = 0;
							}
						default:
							break;
						}
					}
					break;
				case 9:
					switch (keyCode) {
					// Leaving settings saves the records, then returns to the screen that opened
					// it.
					case -7:
						game.saveRecords((byte) 1);
						changeScene(HookGame.previousScreen);
						game.phase = game.screenMode;
						break;
					case -6:
					case -5:
					case 103:
						// Fire flips music and sound; each flag is inverted on its own, so they
						// stay equal only if they were equal before, as screen 0 sets them.
						game.musicEnabled = !game.musicEnabled;
						if (game.musicEnabled) {
							game.loadSound((byte) 1, (byte) 1, 0);
							game.playSound((byte) 1, 0);
						} else {
							game.stopSound((byte) 1, 0);
						}
						game.soundEnabled = !game.soundEnabled;
						break;
					case -4:
					case 116:
						if (game.phase > 0) {
							game.phase--;
						} else {
							game.phase = (byte) (game.optionLabels.length - 1);
						}
						break;
					case -3:
					case 98:
						if (game.phase < game.optionLabels.length - 1) {
							game.phase++;
						} else {
							game.phase = 0;
						}
					default:
						break;
					}
					break;
				case 10:
					scrollItems();
					break;
				case 11:
					scrollItems();
					break;
				// Screen 13 input is handed to game.menu.
				case 13:
					game.menu.handleKey(keyCode);
					break;
				case 15:
					if (networkError) {
						switch (keyCode) {
						case -7:
							networkError = false;
						default:
							break;
						}
					} else {
						switch (keyCode) {
						case -6:
							networkError = true;
							break;
						case -7:
							changeScene(HookGame.previousScreen);
							game.phase = game.screenMode;
							break;
						default:
							break;
						}
					}
					break;
				// Shop keys: -7 leaves for the loading screen with the next level index, the two
				// turn codes rotate the ring, scroll codes move the description and fire buys.
				case 16:
					switch (keyCode) {
					case -7:
						changeScene((byte) 12);
						if (game.musicEnabled) {
							game.stopSound((byte) 1, 0);
						}
						// The level index rises after changeScene and before loadMap reads it at
						// loading tick 12.
						game.level++;
						break;
					case -4:
					case 116:
						if (listOffset > 0) {
							// The shop description scrolls one line per press.
							listOffset -= GameScreen.fontHeight;
						}
						break;
					case -3:
					case 98:
						if (listOffset < game.pageLines[game.pageIndex].length
								* GameScreen.fontHeight - game.wrapHeight) {
							listOffset += GameScreen.fontHeight;
						}
						break;
					// Turning resets the purchase state and scroll, shows placeholders for a frame
					// and switches to the new slot's page, since each action maps to the same page
					// number. The wrap uses game.menuEntryCount, which must not exceed the five
					// slots.
					case -2:
					case 102:
						shopRefresh = true;
						shopGoodsArray[game.phase].setSequence(0);
						purchased = false;
						notEnoughMoney = false;
						game.stage = 0;
						listOffset = 0;
						if (game.phase > 0) {
							game.phase--;
						} else {
							game.phase = (byte) (game.menuEntryCount - 1);
						}
						switch (shopGoodsArray[game.phase].getAction()) {
						case 0:
							game.pageIndex = 0;
							break;
						case 1:
							game.pageIndex = 1;
							break;
						case 2:
							game.pageIndex = 2;
							break;
						case 3:
							game.pageIndex = 3;
							break;
						case 5:
							game.pageIndex = 5;
							break;
						case 4:
							game.pageIndex = 4;
						default:
							break;
						}
						break;
					case -1:
					case 104:
						shopRefresh = true;
						shopGoodsArray[game.phase].setSequence(0);
						purchased = false;
						notEnoughMoney = false;
						game.stage = 0;
						listOffset = 0;
						if (game.phase < game.menuEntryCount - 1) {
							game.phase++;
						} else {
							game.phase = 0;
						}
						switch (shopGoodsArray[game.phase].getAction()) {
						case 0:
							game.pageIndex = 0;
							break;
						case 1:
							game.pageIndex = 1;
							break;
						case 2:
							game.pageIndex = 2;
							break;
						case 3:
							game.pageIndex = 3;
							break;
						case 5:
							game.pageIndex = 5;
							break;
						case 4:
							game.pageIndex = 4;
						default:
							break;
						}
						break;
					case -6:
					case -5:
					case 103:
						// Prices: 100 for action 0, the hook upgrade, 70 for 1 and 2, 50 for 3,
						// one bomb. A successful buy deducts the money and turns the slot into
						// action 4, which ignores fire, so each slot sells once. Action 5 opens
						// screen 13 with menu entry 1.
						switch (shopGoodsArray[game.phase].getAction()) {
						case 0:
							if (game.score >= 100) {
								purchased = true;
								game.stage = 0;
								showBuyEffect = true;
								game.hookUpgraded = true;
								game.score -= 100;
								shopGoodsArray[game.phase].setAction(4);
							} else {
								notEnoughMoney = true;
							}
							break;
						case 1:
							if (game.score >= 70) {
								purchased = true;
								game.stage = 0;
								showBuyEffect = true;
								game.clawBoost = true;
								game.score -= 70;
								shopGoodsArray[game.phase].setAction(4);
							} else {
								notEnoughMoney = true;
							}
							break;
						case 2:
							if (game.score >= 70) {
								purchased = true;
								game.stage = 0;
								showBuyEffect = true;
								game.doubleReward = true;
								game.score -= 70;
								shopGoodsArray[game.phase].setAction(4);
							} else {
								notEnoughMoney = true;
							}
							break;
						case 3:
							if (game.score >= 50) {
								purchased = true;
								game.stage = 0;
								showBuyEffect = true;
								game.bombCount++;
								game.score -= 50;
								shopGoodsArray[game.phase].setAction(4);
							} else {
								notEnoughMoney = true;
							}
							break;
						case 5:
							game.menu.selected = 1;
							game.menu.initLayout();
							HookGame.pendingScreen = 13;
							changeScene((byte) 13);
							GameScreen.pendingPayment = true;
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				// The key is zeroed after dispatch, so each press acts once.
				keyCode = 0;
			}
			if (pendingKey != 0) {
				pendingKey = 0;
			}
		}
	}

	/**
	 * One game tick. When HookGame.screenChanged is false this call only sets it to true.
	 * Otherwise, unless paused, it runs the current screen's logic while no wipe is active, then
	 * advances the wipe; a finished forward wipe switches to HookGame.pendingScreen, or shows the
	 * level result when that is -1, and starts the reverse pass.
	 */
	public final void update() {
		if (HookGame.screenChanged) {
			// A paused game freezes everything, including a running wipe.
			if (paused) {
				return;
			}
			if (!transitionActive) {
				switch (HookGame.currentScreen) {
				case 0:
					game.stage++;
					break;
				// Countdown: 30 ticks, then a wipe to the intro.
				case 1:
					if (game.stage < 30) {
						game.stage++;
					} else {
						enterState((byte) 2);
					}
					break;
				// Intro: the animation advances one frame per tick until game.stage reaches its
				// frame count; the intro sound starts at tick 20.
				case 2:
					game.stage++;
					if (coverCircleSprite != null) {
						coverCircleSprite.nextFrame();
					}
					if (game.stage < game.screenView.getFrameCount()) {
						if (game.stage == 20) {
							game.playSound((byte) 2, 0);
						}
						game.screenView.nextFrame();
					} else {
						introDone = true;
					}
					break;
				case 3:
					// Level start panel: only the blink counter runs.
					if (levelStart) {
						game.stage++;
					} else if (levelComplete) {
						// Result panels wait 30 ticks. After a completed level the wipe goes to
						// the shop, screen 16, with music, and after the last level to the main
						// menu; game over resets the level and bombs and returns to the main menu.
						if (game.stage < 30) {
							game.stage++;
						} else {
							if (game.level < 19) {
								enterState((byte) 16);
								if (game.musicEnabled) {
									game.loadSound((byte) 1, (byte) 1, 0);
									game.playSound((byte) 1, 0);
								}
							} else {
								enterState((byte) 4);
							}
							game.stage = 0;
						}
					} else if (gameOver) {
						if (game.stage < 30) {
							game.stage++;
						} else {
							game.level = 0;
							game.bombCount = 0;
							enterState((byte) 4);
							if (game.musicEnabled) {
								game.loadSound((byte) 1, (byte) 1, 0);
								game.playSound((byte) 1, 0);
							}
							game.stage = 0;
						}
					} else if (waitingContinue) {
						pressCounter++;
					} else {
						// The timer stops while a tutorial overlay is up.
						if (!tutorialText && !tutorialKey) {
							if (game.stageTimer > 0) {
								game.stageTimer--;
								// With 50 ticks left on level index 4, screen 13 opens with menu
								// entry 0 unless menu.purchased[0] is set.
								if (game.level == 4 && game.stageTimer == 50
										&& !game.menu.purchased[0]) {
									game.menu.selected = 0;
									game.menu.initLayout();
									HookGame.pendingScreen = 13;
									changeScene((byte) 13);
									GameScreen.pendingPayment = true;
								}
							} else {
								// Time up: money below the goal opens screen 13 with entry 2;
								// otherwise a forward fade starts, whose end shows the result
								// panel when HookGame.pendingScreen is -1.
								boolean failed = false;
								if (game.score < game.levelScores[game.level]) {
									failed = true;
								}
								if (failed) {
									game.menu.selected = 2;
									game.menu.initLayout();
									HookGame.pendingScreen = 13;
									changeScene((byte) 13);
									GameScreen.pendingPayment = true;
								} else {
									startTransition(6, false);
								}
							}
						}

						sunlightSprite.nextFrame();

						if (!tutorialText && !tutorialKey) {
							if (game.hookExtending) {
								// Each tick, the hook extends by one segment until it catches
								// something or reaches its rope length. A miss resets the
								// streak and combo counters.
								if (game.hookCount < game.ropeLengths[game.hookDirection]) {
									game.hasCaught = game.checkCatch();
									if (game.hasCaught) {
										if (game.tutorialStep == 5) {
											tutorialText = true;
										}
										game.hookExtending = false;
										game.hookRetracting = true;
									} else {
										game.hookCount++;
									}
								} else {
									killActive = true;
									game.hookExtending = false;
									game.hookRetracting = true;
									game.caughtThisFrame = false;
									game.lastComboType = 0;
									game.streakCount = 0;
									game.comboCount = 0;
								}
							} else if (game.hookRetracting) {
								// Pulling back, hookCount drops by one every hookDelay + 1 ticks,
								// so every third tick with hookDelay 2. At 0 the hero plays action
								// 1, the delay resets, and a catch is scored and released,
								// starting the score popup.
								if (game.hookCount > 0) {
									if (game.hookTimer < game.hookDelay) {
										game.hookTimer++;
									} else {
										game.hookCount--;
										game.hookTimer = 0;
									}
								} else {
									heroSprite.setAction(1);
									game.hookRetracting = false;
									game.hookDelay = 0;
									if (game.hasCaught) {
										game.hasCaught = false;
										game.calculateScore();
										game.releaseCaught();
										numberEffect = true;
									}
									// Finishing the tutorial's last pull raises the end notice
									// once and leaves tutorial mode.
									if (game.tutorialMode
											&& game.tutorialStep == 5
											&& game.tutorialEndUnshown) {
										tutorialEnd = true;
										game.tutorialMode = false;
										game.tutorialStep = 0;
									}
								}
							} else if (hookSwingingForward) {
								// Tutorial swing: the hook advances only until the step's trigger
								// frame, then waits for the text or key hint; step 0 stops at
								// sequence step 3, and steps 1 to 4 show text at one step and the
								// key hint at a later one.
								if (game.tutorialMode) {
									if (heroSprite.getAction() == 2) {
										switch (game.tutorialStep) {
										case 0:
											if (hookSprite.getSequenceStep() == 3) {
												tutorialText = true;
											} else {
												hookSprite.nextFrame();
											}
											break;
										case 1:
											if (hookSprite.getSequenceStep() == 3
													&& heroSprite.getAction() == 2) {
												tutorialText = true;
											} else if (hookSprite
													.getSequenceStep() == 4) {
												tutorialKey = true;
											} else {
												hookSprite.nextFrame();
											}
											break;
										case 2:
											if (hookSprite.getSequenceStep() == 4
													&& heroSprite.getAction() == 2) {
												tutorialText = true;
											} else if (hookSprite
													.getSequenceStep() == 11) {
												tutorialKey = true;
											} else {
												hookSprite.nextFrame();
											}
											break;
										case 3:
											if (hookSprite.getSequenceStep() == 11
													&& heroSprite.getAction() == 2) {
												tutorialText = true;
											} else if (hookSprite
													.getSequenceStep() == 12) {
												tutorialKey = true;
											} else {
												hookSprite.nextFrame();
											}
											break;
										case 4:
											if (hookSprite.getSequenceStep() == 12
													&& heroSprite.getAction() == 2) {
												tutorialText = true;
											} else if (hookSprite
													.getSequenceStep() == 13) {
												tutorialKey = true;
											} else {
												hookSprite.nextFrame();
											}
											break;
										default:
											break;
										}
									}
								} else {
									// Normal swing: ping-pongs between the first and last sequence
									// step.
									hookSprite.nextFrame();
									if (hookSprite.getSequenceStep() == hookSprite
											.getSequenceLength() - 1) {
										hookSwingingForward = false;
									}
								}
							} else {
								hookSprite.prevFrame();
								if (hookSprite.getSequenceStep() == 0) {
									hookSwingingForward = true;
								}
							}
						}

						// Hero actions: 0 is the throw, which sets hookExtending on its last frame
						// while no rope is out; 1 plays once and falls back to 2; 2 loops.
						switch (heroSprite.getAction()) {
						case 0:
							if (!game.hookExtending && !game.hookRetracting) {
								if (heroSprite.getSequenceStep() < heroSprite
										.getSequenceLength() - 1) {
									heroSprite.nextFrame();
								} else {
									game.hookExtending = true;
								}
							}
							break;
						case 1:
							if (heroSprite.getSequenceStep() >= heroSprite
									.getSequenceLength() - 1) {
								heroSprite.setAction(2);
							} else {
								heroSprite.nextFrame();
							}
							break;
						case 2:
							heroSprite.nextFrame();
							break;
						default:
							break;
						}

						// Enemies listed in game.specialIndexes also move 2 px right per tick and
						// wrap to x 0 past 240; they advance one extra frame per matching entry on
						// top of the frame every enemy gets.
						for (int enemyIndex = 0; enemyIndex < game.enemyCount; enemyIndex++) {
							if (game.enemies[enemyIndex] != null) {
								for (int specialIdx = 0; specialIdx < game.specialCount; specialIdx++) {
									if (enemyIndex == game.specialIndexes[specialIdx]) {
										game.enemies[enemyIndex].nextFrame();
										game.enemies[enemyIndex]
												.setPosition(
														game.enemies[enemyIndex]
																.getX() + 2,
														game.enemies[enemyIndex]
																.getY());
										if (game.enemies[enemyIndex].getX() > 240) {
											game.enemies[enemyIndex]
													.setPosition(0,
															game.enemies[enemyIndex]
																	.getY());
										}
									}
								}
								game.enemies[enemyIndex].nextFrame();
							}
						}

						// One-shot effects play to their last sequence step, then clear their flag
						// and rewind to sequence 0.
						if (goldAnimating) {
							if (hookEffectSprite.getSequenceStep() < hookEffectSprite
									.getSequenceLength() - 1) {
								hookEffectSprite.nextFrame();
							} else {
								goldAnimating = false;
								hookEffectSprite.setSequence(0);
							}
						}
						if (bombActive) {
							if (bombSprite.getSequenceStep() < bombSprite
									.getSequenceLength() - 1) {
								bombSprite.nextFrame();
							} else {
								bombActive = false;
								bombSprite.setSequence(0);
							}
						}
						// A bomb requested by input is used here, on the next tick.
						if (game.bombRequested) {
							game.useBomb();
						}
						if (tntActive) {
							if (tntSprite.getSequenceStep() < tntSprite
									.getSequenceLength() - 1) {
								tntSprite.nextFrame();
							} else {
								tntActive = false;
								tntSprite.setSequence(0);
							}
							// Dead enemies are cleared every tick while the TNT effect plays.
							game.clearDeadEnemies();
						}
						if (killActive) {
							if (killEffectSprite.getSequenceStep() < killEffectSprite
									.getSequenceLength() - 1) {
								killEffectSprite.nextFrame();
							} else {
								killActive = false;
								killEffectSprite.setSequence(0);
							}
						}
					}
					break;
				case 4:
					// The circle animation freezes once an entry is confirmed.
					if (!backToMenu) {
						circleLineSprite.nextFrame();
					}

					if (menuScroll > 0)
						menuScroll--;

					// Confirmed entry: once game.stage reaches 5, entry 0 stops the music and
					// wipes to loading, screen 12, and entries 1 to 4 open ranking, settings, help
					// and about directly.
					if (backToMenu && menuPending) {
						if (game.stage < 5) {
							game.stage++;
						} else {
							menuPending = false;
							switch (game.phase) {
							case 0:
								game.stopSound((byte) 1, 0);
								enterState((byte) 12);
								break;
							case 1:
								changeScene((byte) 15);
								break;
							case 2:
								changeScene((byte) 9);
								break;
							case 3:
								changeScene((byte) 10);
								break;
							case 4:
								changeScene((byte) 11);
								break;
							default:
								break;
							}
						}
					}
					break;
				case 8:
					slideMenu();
					break;
				case 9:
					slideMenu();
					break;
				// Help and about also count game.stage for their blinking arrows.
				case 10:
					slideMenu();
					game.stage++;
					break;
				case 11:
					slideMenu();
					game.stage++;
					break;
				// Loading is spread over 20 ticks: tick 4 loads every level image, sprite and
				// sound and raises the level start panel with a 600-tick timer, tick 12 builds the
				// map, and from tick 20 a wipe enters the game as soon as no wipe is running.
				case 12:
					if (game.stage < 20) {
						switch (game.stage) {
						case 4:
							hookEffect = Collision.loadImage("image/hookeffect");
							bombNumber = Collision.loadImage("image/bommnumber");
							buff = Collision.loadImage("image/buff");
							tntEffect = Collision.loadImage("image/tnteffect");
							bombEffect = Collision.loadImage("image/bommeffect");
							smallKillBack = Collision.loadImage("image/killback_small");
							bigKillBack = Collision.loadImage("image/killback_big");
							background = Collision.loadImage("image/game_background");
							hero = Collision.loadImage("image/hero");
							text = Collision.loadImage("image/text");
							cornerText = Collision.loadImage("image/corner_text");
							hook = Collision.loadImage("image/hook");
							redHook = Collision.loadImage("image/redhook");
							// The hook art is chosen only here, so an upgrade must be set before
							// loading, as the shop does.
							if (game.hookUpgraded) {
								currentHook = redHook;
							} else {
								currentHook = hook;
							}
							bigNumber = Collision.loadImage("image/yellow_number_big");
							midNumber = Collision.loadImage("image/yellow_number_mid");
							smallNumber = Collision.loadImage("image/yellow_number_small");
							killText = Collision.loadImage("image/killtext");
							sunlight = Collision.loadImage("image/sunlight");
							sunlightSprite = new Sprite(new SpriteData("/sprite/ani_sunlight.sprite", sunlight));
							killSpriteData = new SpriteData("/sprite/anykill.sprite", killText);
							killSpriteSecond = new Sprite(killSpriteData);
							killSprite = new Sprite(killSpriteData);
							killEffectSprite = new Sprite(killSpriteData);
							killEffectSprite.setPosition(120, 160);
							killEffectSprite.setAction(10);
							tntSprite = new Sprite(new SpriteData("/sprite/ani_tnteffect.sprite", tntEffect));
							bombSprite = new Sprite(new SpriteData("/sprite/ani_bomm.sprite", bombEffect));
							heroSprite = new Sprite(new SpriteData("/sprite/ani_hero.sprite", hero));
							// Hero top left sits 73 px above baseY and the hook pivot 10 px above
							// it.
							heroSprite.setPosition(95, baseY - 73);
							heroSprite.setAction(2);
							hookSpriteData = new SpriteData("/sprite/ani_hook.sprite", currentHook);
							hookSprite = new Sprite(hookSpriteData);
							hookSprite.setPosition(110, baseY - 10);
							hookSprite.nextFrame();
							// 23 rope segments share the hook sprite data; hookCount indexes them
							// and must stay below 23.
							game.ropeSegments = new Sprite[23];
							for (int j = 0; j < 23; j++) {
								game.ropeSegments[j] = new Sprite(hookSpriteData);
							}
							hookEffectSprite = new Sprite(new SpriteData("/sprite/ani_hookeffect.sprite", hookEffect));
							loadMenuImages();
							levelStart = true;
							game.stageTimer = 600;
							game.firstKillPending = true;
							// Replaces the one-entry intro array with 14 players, sounds 1 to 14
							// into slots 0 to 13, which hold the streak sounds 5 to 12 and the
							// level start sound 13.
							game.soundPlayers = new Player[14];
							for (int i = 0; i < 14; i++) {
								game.loadSound((byte) 2, (byte) (i + 1), i);
							}
							break;
						case 12:
							loadMap();
							break;
						default:
							break;
						}
						++game.stage;
					} else if (!transitionActive) {
						enterState((byte) 3);
					}
					break;
				case 15:
					slideMenu();
					break;
				// Shop tick: stage counts every tick and twice while the success image shows,
				// which clears once stage reaches 20; the reel plays to its last frame, the
				// selected goods animate and the buy effect plays once.
				case 16:
					game.stage++;
					if (purchased) {
						if (game.stage < 20) {
							game.stage++;
						} else {
							purchased = false;
							game.stage = 0;
						}
					}
					if (shopReelSprite.getFrame() < shopReelSprite.getSequenceLength() - 1) {
						shopReelSprite.nextFrame();
					}
					shopGoodsArray[game.phase].nextFrame();
					if (showBuyEffect) {
						if (shopGoodsEffectSprite.getFrame() < shopGoodsEffectSprite.getSequenceLength() - 1) {
							shopGoodsEffectSprite.nextFrame();
						} else {
							showBuyEffect = false;
							shopGoodsEffectSprite.setFrame(0);
						}
					}
					break;
				default:
					break;
				}
			}

			// transitionStep runs from 0 to transitionFrames + 1, so drawTransition sees one step
			// past the frame count before the pass ends.
			if (transitionActive) {
				if (transitionStep <= transitionFrames) {
					++transitionStep;
				} else {
					// The forward pass ends with the display covered, so the screen switch is
					// hidden; the same wipe then plays backwards.
					if (!transitionReverse) {
						if (HookGame.pendingScreen != -1) {
							changeScene(HookGame.pendingScreen);
						} else {
							// Result of a finished level: reaching the goal gives level complete,
							// saving high scores only after the last level; otherwise game over,
							// saving them once.
							loadMenuImages();
							if (game.score >= game.levelScores[game.level]) {
								if (game.level == 19) {
									game.updateHighScores();
									game.saveRecords((byte) 1);
								}
								levelComplete = true;
							} else {
								if (!gameOver) {
									game.updateHighScores();
									game.saveRecords((byte) 1);
								}
								gameOver = true;
							}
						}
						startTransition(transitionType, true);
					} else {
						// End of the reverse pass: the wipe is cleared and handleInput accepts
						// input again.
						transitionActive = false;
						transitionStep = 0;
						transitionFrames = 0;
						transitionTileH = 0;
						transitionTileW = 0;
						transitionStepH = 0;
						transitionStepW = 0;
						transitionOffset = 0;
					}
				}
			}

		} else {
			HookGame.screenChanged = true;
		}
	}
}
