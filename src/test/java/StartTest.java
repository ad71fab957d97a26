import org.junit.Test;

import static org.junit.Assert.*;

public class StartTest {
    @Test
    public void soundQuestionLeadsToTheIntroAndAKeyToTheMenu() throws Exception {
        Phone phone = new Phone();
        phone.tick(30);
        phone.press(Phone.LEFT_SOFT);
        assertEquals("no answer during the splash images", 0, HookGame.currentScreen);
        phone.tick(32);
        phone.press(Phone.LEFT_SOFT);
        assertEquals(2, HookGame.currentScreen);
        assertTrue(phone.game.musicEnabled && phone.game.soundEnabled);
        phone.tick(25);
        phone.press(Phone.FIVE);
        assertEquals("a key before the last frame is ignored", 2, HookGame.currentScreen);
        phone.tickUntil("introDone");
        assertEquals(phone.game.screenView.getFrameCount(), phone.game.stage);
        phone.press(Phone.FIVE);
        assertEquals(4, HookGame.currentScreen);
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
