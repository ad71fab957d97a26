/*
 * Lazily creates one shared loader that, for the "/cg.anu" path, builds a five-slot image array.
 * Slot 0 holds one of five cutscene pictures picked by number, and slots 1 and 2 can hold flipped
 * copies of it. The array is kept in a field, so each call replaces the array an earlier call
 * returned.
 */
import javax.microedition.lcdui.Image;

public final class CgImageLoader implements ImageSource {
    private static CgImageLoader instance;
    private Image[] images;

    private CgImageLoader() {
    }

    public static CgImageLoader getInstance() {
        if (instance == null) {
            instance = new CgImageLoader();
        }
        return instance;
    }

    /**
     * mirrorMode acts as two bits: 1 fills slot 1, 2 fills slot 2, and 3 fills both. For example,
     * cutscene 2 with mirrorMode 3 gives backcircle.png plus both flipped copies, and slots 3 and
     * 4 stay null.
     */
    public final Image[] loadImages(String resourcePath, int cutscene, int mirrorMode) {
        if (resourcePath.equals("/cg.anu")) {
            images = new Image[5];
            if (cutscene == 0) {
                images[0] = loadImage("/image/cg_hero.png");
            } else if (cutscene == 1) {
                images[0] = loadImage("/image/covermenu_dota.png");
            } else if (cutscene == 2) {
                images[0] = loadImage("/image/backcircle.png");
            } else if (cutscene == 3) {
                images[0] = loadImage("/image/cg_glass.png");
            } else if (cutscene == 4) {
                images[0] = loadImage("/image/cg_ink.png");
            }
        }
        if (mirrorMode == 1 || mirrorMode == 3) {
            images[1] = Image.createImage(images[0], 0, 0, images[0].getWidth(), images[0].getHeight(),
                    javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
        }
        if (mirrorMode == 2 || mirrorMode == 3) {
            // TRANS_MIRROR_ROT180 flips the image upside down.
            images[2] = Image.createImage(images[0], 0, 0, images[0].getWidth(), images[0].getHeight(),
                    javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180);
        }
        return images;
    }

    /**
     * Prints the failing path and returns null instead of throwing, so a picture that fails to
     * load leaves its slot null.
     */
    private static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println(new StringBuffer("Error loading Image ").append(path).toString());
            return null;
        }
    }
}
