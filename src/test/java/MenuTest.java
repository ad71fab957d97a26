/*
 * Drives the main menu as a player would, through key presses and paints on a Phone: it moves the
 * selection, opens each entry and comes back, reads a high-score table written into the record
 * store, toggles music and sound, scrolls the help and about pages to both ends and confirms the
 * exit. Each test builds its own Phone and reaches the menu with toMenu. HookGame.currentScreen
 * tells which screen is up and game.phase which entry is selected.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.*;

public class MenuTest {
    /**
     * Steps the selection with LEFT until it reaches entry, then selects it with 5 and ticks until
     * the expected screen is up and no transition is running; the loop has no bound of its own.
     */
    private static void open(Phone phone, int entry, int expectedScreen) throws Exception {
        while (phone.game.phase != entry) {
            phone.press(Phone.LEFT);
        }
        phone.press(Phone.FIVE);
        phone.tickUntilScreen(expectedScreen);
    }

    @Test
    public void menuMovesWrapAndEachEntryOpensItsScreen() throws Exception {
        Phone phone = new Phone();
        phone.toMenu();
        assertEquals(0, phone.game.phase);
        // The trace is 0, then 1 after UP, then 0 and 5 after two DOWN presses, then 0 after LEFT,
        // so the selection wraps at both ends of six entries.
        phone.press(Phone.UP);
        assertEquals(1, phone.game.phase);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        assertEquals("up from the first entry wraps to the last", 5, phone.game.phase);
        phone.press(Phone.LEFT);
        assertEquals("down from the last entry wraps to the first", 0, phone.game.phase);

        // Screens opened by entries 1 to 4 in order; the right soft key must bring each back to
        // menu screen 4 with the same entry still selected.
        int[] screens = {15, 9, 10, 11};
        for (int entry = 1; entry <= 4; entry++) {
            open(phone, entry, screens[entry - 1]);
            phone.tick(5);
            phone.press(Phone.RIGHT_SOFT);
            assertEquals(4, HookGame.currentScreen);
            assertEquals("returns to the entry it left", entry, phone.game.phase);
        }
        // Entry 0 is opened last, and the test ends once its screen, 12, is up.
        open(phone, 0, 12);
    }

    @Test
    public void rankingShowsStoredScoresAndTheNetworkNotice() throws Exception {
        // Five scores as ints fill 20 bytes; opening the store with false needs it to exist
        // already, so the game's start has created it with a record 1 that this overwrites.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int[] stored = {900, 700, 500, 300, 100};
        for (int score : stored) {
            out.writeInt(score);
        }
        Phone phone = new Phone("dataAlways");
        RecordStore store = RecordStore.openRecordStore("dataAlways", false);
        store.setRecord(1, bytes.toByteArray(), 0, 20);
        store.closeRecordStore();
        phone.toMenu();
        open(phone, 1, 15);
        assertArrayEquals(stored, phone.game.highScores);
        // The left soft key raises the network notice; the first right soft key only clears it and
        // stays on screen 15, the second returns to the menu.
        phone.press(Phone.LEFT_SOFT);
        assertTrue(phone.flag("networkError"));
        phone.press(Phone.RIGHT_SOFT);
        assertFalse(phone.flag("networkError"));
        assertEquals(15, HookGame.currentScreen);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, HookGame.currentScreen);
    }

    @Test
    public void settingsToggleMusicAndSound() throws Exception {
        Phone phone = new Phone();
        phone.toMenu();
        open(phone, 2, 9);
        // toMenu starts with sound off, so the first 5 turns music and sound on together and a
        // music player exists; the second turns both off and the player field is null again.
        phone.press(Phone.FIVE);
        assertTrue(phone.game.musicEnabled && phone.game.soundEnabled);
        assertNotNull(Phone.get(phone.game, "musicPlayer"));
        phone.press(Phone.FIVE);
        assertFalse(phone.game.musicEnabled || phone.game.soundEnabled);
        assertNull("music stopped", Phone.get(phone.game, "musicPlayer"));
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, HookGame.currentScreen);
    }

    @Test
    public void helpAndAboutScrollToTheirEndAndBack() throws Exception {
        Phone phone = new Phone();
        phone.toMenu();
        for (int entry = 3; entry <= 4; entry++) {
            open(phone, entry, entry == 3 ? 10 : 11);
            // Each line the game wrapped for the page must fit wrapWidth; end is the furthest
            // scroll offset, the text's height in lines times fontHeight less the box's height.
            String[] lines = phone.game.pageLines[0];
            for (String line : lines) {
                assertTrue(GameScreen.font.stringWidth(line) <= phone.game.wrapWidth);
            }
            int end = lines.length * GameScreen.fontHeight - phone.game.wrapHeight;
            assertTrue("the text is longer than its box", end > 0);
            int presses = 0;
            // LEFT scrolls down until the offset reaches end, and one more press must leave it
            // there; the same number of RIGHT presses brings it back to 0, where a further press
            // holds it.
            while (phone.scene.listOffset < end) {
                phone.press(Phone.LEFT);
                presses++;
            }
            int bottom = phone.scene.listOffset;
            phone.press(Phone.LEFT);
            assertEquals("stops at the end", bottom, phone.scene.listOffset);
            for (int i = 0; i < presses; i++) {
                phone.press(Phone.RIGHT);
            }
            assertEquals(0, phone.scene.listOffset);
            phone.press(Phone.RIGHT);
            assertEquals("stops at the top", 0, phone.scene.listOffset);
            phone.press(Phone.RIGHT_SOFT);
            assertEquals(4, HookGame.currentScreen);
        }
    }

    @Test
    public void exitAsksCancelsAndQuits() throws Exception {
        Phone phone = new Phone();
        phone.toMenu();
        // DOWN from entry 0 wraps to the last entry; 5 on it asks for confirmation, the right soft
        // key cancels, and 5 then the left soft key quits, which leaves _Project.instance null and
        // running false.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIVE);
        assertTrue(phone.flag("exitConfirm"));
        phone.press(Phone.RIGHT_SOFT);
        assertFalse(phone.flag("exitConfirm"));
        phone.press(Phone.FIVE);
        phone.press(Phone.LEFT_SOFT);
        assertNull(_Project.instance);
        assertFalse(_Project.running);
    }
}
