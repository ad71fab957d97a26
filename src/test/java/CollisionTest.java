/*
 * Checks Collision's helpers inside a running game, since fonts, the display and the bundled
 * resources are needed: pixel-width wrapping, section extraction matched against strings the
 * screen holds, the edges of the point and rectangle tests, a missing image giving null, and the
 * bound of random. One Phone is started for the whole class before any test runs.
 */
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class CollisionTest {
    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = new Phone();
    }

    @Test
    public void wrappingKeepsLinesWithinTheWidth() {
        // Every width is measured with the game's own font, so the expected breaks hold whatever
        // pixel width one character has on the device.
        Font font = GameScreen.font;
        int w = font.charWidth('中');
        assertArrayEquals("a line exactly the width stays whole", new String[]{"中文中", "文中"},
                Collision.wrapText("中文中文中", font, 3 * w));
        // With 3w - 1 the third character would make 3w, one pixel over, so the break comes after
        // two.
        assertArrayEquals(new String[]{"中文", "中"}, Collision.wrapText("中文中", font, 3 * w - 1));
        assertArrayEquals("a newline starts a line", new String[]{"中", "文中"},
                Collision.wrapText("中\n文中", font, 10 * w));
    }

    @Test
    public void eachPaymentSectionSaysItsPromo() throws Exception {
        String text = Collision.loadText("text/info_pay.bmt");
        assertEquals(Phone.get(phone.screen, "comboPromo"), Collision.extractSection(text, "[关卡收费]", "!!", 0));
        assertEquals(Phone.get(phone.screen, "powerPromo"), Collision.extractSection(text, "[黄金礼包]", "!!", 0));
        assertEquals(Phone.get(phone.screen, "retryPromo"), Collision.extractSection(text, "[原地复活]", "!!", 0));
        // Starting the search at the text's end finds no start marker, so the result is the empty
        // string.
        assertEquals("", Collision.extractSection(text, "[原地复活]", "!!", text.length()));
    }

    @Test
    public void touchBoxesAndOverlapsAtTheirEdges() {
        // Boxes are half-open: for x 0 and width 40, x 0 to 39 is inside and 40 is not; y 294 is
        // one row above a top at 295.
        assertTrue(Collision.contains(0, 295, 0, 295, 40, 35));
        assertTrue(Collision.contains(39, 329, 0, 295, 40, 35));
        assertFalse(Collision.contains(40, 300, 0, 295, 40, 35));
        assertFalse(Collision.contains(10, 294, 0, 295, 40, 35));
        assertTrue(Collision.intersects(0, 0, 10, 10, 9, 9, 10, 10));
        assertFalse("touching edges do not overlap", Collision.intersects(0, 0, 10, 10, 10, 0, 10, 10));
        assertFalse(Collision.intersects(0, 0, 10, 10, 0, 10, 10, 10));
    }

    @Test
    public void aMissingImageIsNull() {
        assertNull(Collision.loadImage("image/missing"));
        assertNotNull(Collision.loadImage("image/hook"));
    }

    @Test
    public void randomStaysWithinItsBound() {
        boolean low = false;
        boolean high = false;
        for (int i = 0; i < 500; i++) {
            int r = Collision.random(5);
            assertTrue(r >= 0 && r < 5);
            low |= r == 0;
            high |= r == 4;
        }
        assertTrue(low && high);
    }
}
