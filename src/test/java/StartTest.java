/*
 * Drives a fresh Phone by ticks and key presses through the white splash, the sound question and
 * the intro, which only a key after its last frame leaves for the menu, and checks the image
 * loader's flipped copies. Each test builds its own Phone.
 */
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.*;

public class StartTest {
    @Test
    public void soundQuestionLeadsToTheIntroAndAKeyToTheMenu() throws Exception {
        Phone phone = new Phone();
        phone.tick(30);
        Image frame = (Image) Phone.get(phone.screen, "buffer");
        int[] bottom = new int[1];
        // Reads one pixel near the bottom centre of the screen buffer; the mask drops alpha.
        frame.getRGB(bottom, 0, 1, 120, 300, 1, 1);
        assertEquals("the splash is white to the bottom", 0xFFFFFF, bottom[0] & 0xFFFFFF);
        phone.press(Phone.LEFT_SOFT);
        assertEquals("no answer during the splash images", 0, HookGame.currentScreen);
        // After 62 ticks in all, the question takes keys.
        phone.tick(32);
        phone.press(Phone.LEFT_SOFT);
        assertEquals(2, HookGame.currentScreen);
        assertTrue(phone.game.musicEnabled && phone.game.soundEnabled);
        phone.tick(25);
        phone.press(Phone.FIVE);
        assertEquals("a key before the last frame is ignored", 2, HookGame.currentScreen);
        phone.tickUntil("introDone");
        // stage reaches the intro's frame count only once its last frame is shown.
        assertEquals(phone.game.screenView.getFrameCount(), phone.game.stage);
        phone.press(Phone.FIVE);
        assertEquals(4, HookGame.currentScreen);
    }

    @Test
    public void introImagesGetTheirMirroredAndUpsideDownCopies() throws Exception {
        new Phone();
        Image[] flipped = CgImageLoader.getInstance().loadImages("/cg.anu", 0, 2);
        // A third argument of 2 fills only slot 2; 3 fills slots 1 and 2.
        assertNull(flipped[1]);
        assertNotNull(flipped[2]);
        Image[] both = CgImageLoader.getInstance().loadImages("/cg.anu", 0, 3);
        assertNotNull(both[1]);
        assertNotNull(both[2]);
    }

    @Test
    public void soundOffLeavesMusicAndSoundOff() throws Exception {
        Phone phone = new Phone();
        phone.tick(62);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, HookGame.currentScreen);
        assertFalse(phone.game.musicEnabled || phone.game.soundEnabled);
    }
}
