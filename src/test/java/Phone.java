import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Starts the game as the phone does (new _Project()), stops its loop, and then drives it as that
 * loop and the display do: a key goes to keyPressed and handleInput, a tick is one paint of the
 * 320x240 screen, which updates the game and draws the next frame.
 */
final class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIVE = -5;

    static {
        // This starts the headless emulator once per JVM, before any MIDP class such as Image is
        // used.
        Headless.main(new String[0]);
    }

    final GameScreen screen;
    final GameScene scene;
    final HookGame game;
    private final Graphics display = Image.createImage(320, 240).getGraphics();

    /** A fresh start; the record stores named are deleted first. */
    Phone(String... clearedStores) throws Exception {
        for (String store : clearedStores) {
            try {
                RecordStore.deleteRecordStore(store);
            } catch (Exception e) {
                // not there yet
            }
        }
        // Static state outlives a test in this JVM, so it is reset before each start.
        HookGame.currentScreen = -1;
        GameScreen.pendingPayment = false;
        new _Project();
        // This stops the game's own loop so that only the test drives the screen; the sleep gives
        // that loop time to see the change.
        _Project.running = false;
        Thread.sleep(250);
        screen = (GameScreen) get(_Project.instance, "gameCanvas");
        scene = (GameScene) get(screen, "gameState");
        game = screen.scene;
    }

    static Object get(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the owner's own class, not inherited
        // ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    boolean flag(String name) throws Exception {
        // The field must be a boolean on the scene, or the cast fails.
        return (Boolean) get(scene, name);
    }

    void tick(int n) {
        for (int i = 0; i < n; i++) {
            screen.paint(display);
        }
    }

    void press(int key) {
        // The order matches the phone's: the key, then the input handling, then one tick.
        screen.keyPressed(key);
        scene.handleInput();
        tick(1);
    }

    /** Ticks until the screen is shown and any transition to it has ended. */
    void tickUntilScreen(int target) throws Exception {
        // The limit of 400 ticks makes a screen that never comes fail the assertion instead of
        // hanging the test.
        for (int i = 0; i < 400 && (HookGame.currentScreen != target || flag("transitionActive")); i++) {
            tick(1);
        }
        assertEquals(target, HookGame.currentScreen);
    }

    void tickUntil(String flagName) throws Exception {
        for (int i = 0; i < 400; i++) {
            if (flag(flagName)) {
                return;
            }
            tick(1);
        }
        fail(flagName + " never set");
    }

    /**
     * Runs the game loop until it has handled the pending payment, the stand-in answering paid. The
     * loop's thread gets the MIDlet's context, as the emulator gives the threads a MIDlet starts.
     */
    void pay(boolean paid) throws Exception {
        PayService.setPaid(paid);
        _Project.running = true;
        final MIDletContext context = MIDletBridge.getMIDletContext();
        Thread loop = new Thread() {
            public void run() {
                // The emulator looks up the MIDlet context per thread, so the new thread is given
                // the test thread's context.
                MIDletBridge.setThreadMIDletContext(context);
                screen.run();
            }
        };
        loop.start();
        // The loop clears pendingPayment once it has handled the payment.
        while (GameScreen.pendingPayment) {
            Thread.sleep(5);
        }
        // Stopping and joining the loop before returning keeps it from touching the game while the
        // test goes on; paid is then reset so the next test starts unpaid.
        _Project.running = false;
        loop.join();
        PayService.setPaid(false);
    }

    /** From the start, with sound off, through the intro to the main menu. */
    void toMenu() throws Exception {
        tick(62);
        press(RIGHT_SOFT);
        tickUntil("introDone");
        press(FIVE);
        assertEquals(4, HookGame.currentScreen);
    }

    /** From the main menu through the loading screen into play on the first level. */
    void toPlay() throws Exception {
        press(FIVE);
        tickUntilScreen(3);
    }
}
