/*
 * Static drawing helpers for a 240 by 320 screen, built on MIDP Graphics and the Nokia
 * DirectGraphics extension. Anchored drawing turns an anchor into an offset from a box's top-left
 * corner, narrows the clip to a source rectangle, and draws the whole image shifted so only that
 * rectangle shows; drawNumber reuses this to cut digits from a strip. Transformed drawing maps a
 * transform index 0..7 through toAngle and moves the source rectangle into the transformed image's
 * coordinates. Both clipping helpers restore the caller's clip afterwards.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GfxUtil {

    /** 变换组合表：[部件变换][整体变换] */
    public static final byte[][] transformTable = {
        {0, 1, 2, 3, 4, 5, 6, 7},
        {1, 2, 3, 0, 7, 4, 5, 6},
        {2, 3, 0, 1, 6, 7, 4, 5},
        {3, 0, 1, 2, 5, 6, 7, 4},
        {4, 5, 6, 7, 0, 1, 2, 3},
        {5, 6, 7, 4, 3, 0, 1, 2},
        {6, 7, 4, 5, 2, 3, 0, 1},
        {7, 4, 5, 6, 1, 2, 3, 0}
    };

    /** 将变换索引转换为 DirectGraphics 的旋转/翻转参数 */
    private static int toAngle(int transform) {
        // Index 0 and unknown values give 0. Indexes 1..3 give the rotations 270, 180 and 90, and
        // 4..7 give 8192 plus 0, 90, 180 and 270. The result goes straight into the manipulation
        // argument of DirectGraphics.drawImage.
        switch (transform) {
            case 1:
                return 270;
            case 2:
                return 180;
            case 3:
                return 90;
            case 4:
                return 8192;
            case 5:
                return 8282;
            case 6:
                return 8372;
            case 7:
                return 8462;
            default:
                return 0;
        }
    }

    /**
     * Returns {dx, dy}, the distance from a w by h box's top-left corner to its anchor point, so
     * subtracting it from an anchored position gives the top-left. For HCENTER|VCENTER with w 30
     * and h 21 this is {15, 10}. Only the nine two-flag combinations match; a single flag falls to
     * default and gives {0, 0}.
     */
    private static int[] anchorOffset(int anchor, int w, int h) {
        int[] off = new int[2];
        switch (anchor) {
            case Graphics.HCENTER | Graphics.VCENTER:
                off[0] = w >> 1;
                off[1] = h >> 1;
                break;
            case Graphics.VCENTER | Graphics.LEFT:
                off[1] = h >> 1;
                break;
            case Graphics.VCENTER | Graphics.RIGHT:
                off[0] = w;
                off[1] = h >> 1;
                break;
            case Graphics.HCENTER | Graphics.TOP:
                off[0] = w >> 1;
                break;
            case Graphics.TOP | Graphics.RIGHT:
                off[0] = w;
                break;
            case Graphics.HCENTER | Graphics.BOTTOM:
                off[0] = w >> 1;
                off[1] = h;
                break;
            case Graphics.BOTTOM | Graphics.LEFT:
                off[1] = h;
                break;
            case Graphics.BOTTOM | Graphics.RIGHT:
                off[0] = w;
                off[1] = h;
                break;
            case Graphics.TOP | Graphics.LEFT:
            default:
                break;
        }
        return off;
    }

    public static void drawFrame(Graphics g, int x, int y, int w, int h, int colorDepth) {
        g.setColor(0xf1f33a);
        // drawRect covers width + 1 by height + 1 pixels, so passing w - 1 and h - 1 makes the
        // outline span exactly w by h.
        g.drawRect(x, y, w - 1, h - 1);
    }

    public static void fillRectColor(Graphics g, int x, int y, int w, int h, int argb) {
        g.setColor(argb);
        g.fillRect(x, y, w, h);
    }

    public static void drawColoredText(Graphics g, String text, int x, int y, int argb, int anchor) {
        g.setColor(argb);
        g.drawString(text, x, y, anchor);
    }

    public static void drawCenteredText(Graphics g, String text,
            int x, int y, int activeColor, int activePad,
            int normalColor, int normalPad, int hoverIdx) {
        // Draws the text in a dark colour one pixel right and down, then in the front colour, so
        // the shadow ends up under the text. Both passes are centred on column 120, the middle of
        // the 240-pixel width that fillBackground covers.
        g.setColor(0x833828);
        g.drawString(text, 121, y + 1, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0xf1f33a);
        g.drawString(text, 120, y, Graphics.HCENTER | Graphics.TOP);
    }

    /** 带描边的文字绘制 */
    public static void drawOutlinedText(Graphics g, String text, int x, int y,
            int colorText, int colorOutline, int anchor) {
        // The four one-pixel offsets are drawn first so the last pass, in colorText, lands on top
        // of the outline.
        g.setColor(colorOutline);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.setColor(colorText);
        g.drawString(text, x, y, anchor);
    }

    public static void drawImageAt(Graphics g, Image img, int x, int y, int anchor) {
        if (img != null) {
            g.drawImage(img, x, y, anchor);
        }
    }

    public static void drawImageClipped(Graphics g, Image img, int dstX, int dstY,
            int srcX, int srcY, int srcW, int srcH, int anchor) {
        if (img == null || srcW <= 0 || srcH <= 0) {
            return;
        }
        // setClip replaces the clip rather than intersecting it, so the caller's clip is saved
        // here and restored after drawing.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int iw = img.getWidth();
        int ih = img.getHeight();
        int sw = 0;
        int sh = 0;
        // sw and sh are the anchor offset of the whole image, the same as anchorOffset(anchor, iw,
        // ih). Adding them back cancels the anchor's effect on the full image, so its top-left
        // lands at a known point.
        switch (anchor) {
            case Graphics.HCENTER | Graphics.VCENTER:
                sw = iw >> 1;
                sh = ih >> 1;
                break;
            case Graphics.VCENTER | Graphics.LEFT:
                sh = ih >> 1;
                break;
            case Graphics.VCENTER | Graphics.RIGHT:
                sw = iw;
                sh = ih >> 1;
                break;
            case Graphics.HCENTER | Graphics.TOP:
                sw = iw >> 1;
                break;
            case Graphics.TOP | Graphics.RIGHT:
                sw = iw;
                break;
            case Graphics.HCENTER | Graphics.BOTTOM:
                sw = iw >> 1;
                sh = ih;
                break;
            case Graphics.BOTTOM | Graphics.LEFT:
                sh = ih;
                break;
            case Graphics.BOTTOM | Graphics.RIGHT:
                sw = iw;
                sh = ih;
                break;
            case Graphics.TOP | Graphics.LEFT:
            default:
                break;
        }
        int[] off = anchorOffset(anchor, srcW, srcH);
        // The clip is the srcW by srcH box placed by the anchor, and the image's top-left goes to
        // that box's corner minus (srcX, srcY). For example, with TOP|LEFT, destination (10, 20)
        // and source (32, 0, 16, 16), the clip is (10, 20, 16, 16) and the image is drawn at (-22,
        // 20), so only columns 32..47 show.
        g.setClip(dstX - off[0], dstY - off[1], srcW, srcH);
        g.drawImage(img, dstX - srcX - off[0] + sw, dstY - srcY - off[1] + sh, anchor);
        g.setClip(cx, cy, cw, ch);
    }

    public static void drawImageRotated(Graphics g, Image img, int x, int y,
            byte transform, int anchor) {
        if (img == null) {
            return;
        }
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        dg.drawImage(img, x, y, anchor, toAngle(transform));
    }

    public static void drawImageTransformed(Graphics g, Image img, int x, int y,
            int srcX, int srcY, int srcW, int srcH, byte transform, int anchor) {
        if (img == null || srcW <= 0 || srcH <= 0) {
            return;
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int iw = img.getWidth();
        int ih = img.getHeight();
        int tx = srcX;
        int ty = srcY;

        // Each case moves the source rectangle's corner into the image's coordinates after the
        // transform; the quarter-turn cases 1, 3, 5 and 7 also swap width and height. For case 2
        // with a 100 by 50 image and source (10, 5, 20, 10): tx = 100 - 20 - 10 = 70 and ty = 50 -
        // 10 - 5 = 35.
        switch (transform) {
            case 1:
                ty = srcX;
                tx = ih - srcH - srcY;
                int tw = srcW;
                srcW = srcH;
                srcH = tw;
                break;
            case 2:
                tx = iw - srcW - srcX;
                ty = ih - srcH - srcY;
                break;
            case 3:
                tx = srcY;
                ty = iw - srcW - srcX;
                int tw2 = srcW;
                srcW = srcH;
                srcH = tw2;
                break;
            case 4:
                tx = iw - srcW - srcX;
                ty = srcY;
                break;
            case 5:
                tx = ih - srcH - srcY;
                ty = iw - srcW - srcX;
                int tw3 = srcW;
                srcW = srcH;
                srcH = tw3;
                break;
            case 6:
                tx = srcX;
                ty = ih - srcH - srcY;
                break;
            case 7:
                tx = srcY;
                ty = srcX;
                int tw4 = srcW;
                srcW = srcH;
                srcH = tw4;
                break;
            default:
                break;
        }
        // With TOP|LEFT the offset is always {0, 0}, so (x, y) is the visible rectangle's
        // top-left, and the image is shifted by (tx, ty) to place the chosen part there.
        int[] off = anchorOffset(Graphics.TOP | Graphics.LEFT, srcW, srcH);
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        g.setClip(x - off[0], y - off[1], srcW, srcH);
        dg.drawImage(img, x - tx - off[0], y - ty - off[1],
                Graphics.TOP | Graphics.LEFT, toAngle(transform));
        g.setClip(cx, cy, cw, ch);
    }

    public static void drawNumber(Graphics g, Image digitSheet, int number,
            int x, int y, int digitW, int digitH, int frameW, boolean leadingZero, int anchor) {
        int value = Math.abs(number);
        String text = Integer.toString(value);
        int len = text.length();
        int len2 = len * digitW;

        switch (anchor) {
            case Graphics.HCENTER | Graphics.VCENTER:
                x -= len2 >> 1;
                y -= digitH >> 1;
                break;
            case Graphics.VCENTER | Graphics.LEFT:
                y -= digitH >> 1;
                break;
            case Graphics.VCENTER | Graphics.RIGHT:
                x -= len2;
                y -= digitH >> 1;
                break;
            case Graphics.HCENTER | Graphics.TOP:
                x -= len2 >> 1;
                break;
            case Graphics.TOP | Graphics.RIGHT:
                x -= len2;
                break;
            case Graphics.HCENTER | Graphics.BOTTOM:
                y -= digitH;
                x -= len2 >> 1;
                break;
            case Graphics.BOTTOM | Graphics.LEFT:
                y -= digitH;
                break;
            case Graphics.BOTTOM | Graphics.RIGHT:
                y -= digitH;
                x -= len2;
                break;
            case Graphics.TOP | Graphics.LEFT:
            default:
                break;
        }

        // The sheet is read as one row of cells for digits 0 to 9, each digitW wide, and the sign
        // was already dropped by Math.abs. For example, -205 with digitW 8 and HCENTER|TOP at x
        // 100 starts at x 88 and cuts source columns 16, 0 and 40.
        for (int i = 0; i < text.length(); i++) {
            int digit = text.charAt(i) - '0';
            drawImageClipped(g, digitSheet, x, y, digit * digitW, 0, digitW, digitH,
                    Graphics.TOP | Graphics.LEFT);
            x += digitW;
        }
    }

    public static void fillBackground(Graphics g, int x, int y, int w, int h, int argb, int alpha) {
        // alpha is ORed into bits 24..31, so alpha 0x80 with colour 0x000000 gives 0x80000000,
        // half-transparent black.
        argb = (alpha << 24) | argb;
        // A fully opaque value uses a plain fillRect over the whole 240 by 320 screen, since
        // setColor ignores the alpha byte.
        if ((argb & 0xff000000) == 0xff000000) {
            fillRectColor(g, 0, 0, 240, 320, argb);
            return;
        }
        // Partial alpha needs drawRGB with processAlpha true, using a buffer of 240 * 320 = 76800
        // pixels. A zero alpha byte draws nothing.
        if ((argb & 0xff000000) != 0) {
            int[] buf = new int[76800];
            for (int i = 0; i < buf.length; i++) {
                buf[i] = argb;
            }
            g.drawRGB(buf, 0, 240, 0, 0, 240, 320, true);
        }
    }
}
