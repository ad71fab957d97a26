import javax.microedition.lcdui.Image;

/** 动画图片来源 */
public interface ImageSource {

    /**
     * Returns image cutscene of the animation file at resourcePath in slot 0, for mirrorMode 1 or 3
     * its mirrored copy in slot 1, and for mirrorMode 2 or 3 its upside-down copy in slot 2.
     */
    Image[] loadImages(String resourcePath, int cutscene, int mirrorMode);
}
