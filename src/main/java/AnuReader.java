import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Parses a binary .anu animation file: the images, each with its mirror mode; frames as parts
 * placed relative to the animation's centre; sequences as lists of frame indices. Each frames[i]
 * holds 4 ints per part: {image, copy, x, y}, where copy 1 picks the image's mirrored copy and
 * copy 2 its upside-down copy.
 */
public final class AnuReader {
    public Image[][] images;
    public int[][] frames;
    public int[][] sequences;

    private AnuReader() {
    }

    /**
     * The flag is not used. The images come only from source, one call per image the file names,
     * and the references are kept before the next call reuses its array.
     */
    public static AnuReader load(String path, boolean flag, ImageSource source) throws IOException {
        DataInputStream dis = new DataInputStream(AnuReader.class.getResourceAsStream(path));
        AnuReader anu = new AnuReader();

        // The file is read in this order: the image count and one mirror byte per image; the frame
        // count, then for each frame its part count and 4 ints per part; the sequence count, then
        // for each sequence its length and frame indices.
        try {
            anu.images = new Image[dis.readInt()][];
            for (int i = 0; i < anu.images.length; i++) {
                Image[] loaded = source.loadImages(path, i, dis.readByte());
                // Only the first three slots are kept, copied into a new array so a later
                // loadImages call cannot change them.
                anu.images[i] = new Image[]{loaded[0], loaded[1], loaded[2]};
            }

            anu.frames = new int[dis.readInt()][];
            for (int i = 0; i < anu.frames.length; i++) {
                // The part count times 4: 3 parts give 12 ints.
                anu.frames[i] = new int[dis.readInt() << 2];
                for (int j = 0; j < anu.frames[i].length; j++) {
                    anu.frames[i][j] = dis.readInt();
                }
            }

            anu.sequences = new int[dis.readInt()][];
            for (int i = 0; i < anu.sequences.length; i++) {
                anu.sequences[i] = new int[dis.readInt()];
                for (int j = 0; j < anu.sequences[i].length; j++) {
                    anu.sequences[i][j] = dis.readInt();
                }
            }
        } finally {
            // This also runs on a short file, when a read throws EOFException.
            dis.close();
        }
        return anu;
    }
}
