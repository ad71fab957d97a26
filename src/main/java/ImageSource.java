import javax.microedition.lcdui.Image;

/** 动画图片来源 */
public interface ImageSource {

    /**
     * Returns image cutscene of the animation file at resourcePath in slot 0 and, for mirrorMode 1
     * to 3, its turned copy in slot 1.
     */
    Image[] loadImages(String resourcePath, int cutscene, int mirrorMode);
}
