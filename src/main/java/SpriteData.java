/*
 * Parses a big-endian binary sprite description, read through DataInputStream, into three tables
 * that Sprite indexes. The tables hold source rectangles in the given image, frames built from
 * parts, hit boxes and transform pairs, and sequences of frame indices. Frame and sequence rows
 * are flat int arrays whose first entries hold the row length and section counts. The image is
 * stored only after every section has been read, so an IOException leaves image null with the
 * tables partly filled.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class SpriteData {
    public Image image;
    public int[][] rects;
    public int[][] frames;
    public int frameCount;
    public int[][] sequences;
    public int sequenceCount;
    private int rectCount;

    public SpriteData(String resourcePath, Image image) {
        InputStream in = getClass().getResourceAsStream(resourcePath);
        DataInputStream dis = new DataInputStream(in);

        try {
            // An int and two bytes of header are read and discarded so that the rectangle count
            // comes next.
            dis.readInt();
            dis.readByte();
            dis.readByte();
            this.rectCount = dis.readInt();
            this.rects = new int[this.rectCount][4];
            for (int i = 0; i < this.rects.length; i++) {
                this.rects[i][0] = dis.readInt();
                this.rects[i][1] = dis.readInt();
                this.rects[i][2] = dis.readInt();
                this.rects[i][3] = dis.readInt();
            }

            this.frameCount = dis.readInt();
            this.frames = new int[this.frameCount][];
            for (int i = 0; i < this.frames.length; i++) {
                int partCount = dis.readInt();
                int hitBoxCount = dis.readInt();
                int transformCount = dis.readInt();

                // Row length is 8 header entries plus 4 per part, 4 per hit box and 2 per
                // transform pair. For example, 2 parts, 1 box and 1 pair give 8 + 8 + 4 + 2 = 22.
                this.frames[i] = new int[8 + (partCount << 2) + (hitBoxCount << 2) + (transformCount << 1)];
                this.frames[i][0] = this.frames[i].length;
                this.frames[i][1] = partCount;
                this.frames[i][2] = hitBoxCount;
                this.frames[i][3] = transformCount;
                this.frames[i][4] = dis.readInt();
                this.frames[i][5] = dis.readInt();
                this.frames[i][6] = dis.readInt();
                this.frames[i][7] = dis.readInt();

                // Parts, hit boxes and transform pairs are stored back to back in that order,
                // which Sprite's offset sums rely on.
                int o = 8;
                for (int j = 0; j < partCount; j++) {
                    for (int k = 0; k < 4; k++) {
                        this.frames[i][o + k] = dis.readInt();
                    }
                    o += 4;
                }
                for (int j = 0; j < hitBoxCount; j++) {
                    for (int k = 0; k < 4; k++) {
                        this.frames[i][o + k] = dis.readInt();
                    }
                    o += 4;
                }
                for (int j = 0; j < transformCount; j++) {
                    for (int k = 0; k < 2; k++) {
                        this.frames[i][o + k] = dis.readInt();
                    }
                    o += 2;
                }
            }

            this.sequenceCount = dis.readInt();
            this.sequences = new int[this.sequenceCount][];
            for (int i = 0; i < this.sequences.length; i++) {
                int frameCount = dis.readInt();
                // The loop type is read as a single byte, unlike the other fields.
                int loopType = dis.readByte();

                // A sequence row holds four header entries and then one frame index per step, so 3
                // steps give a row of 7.
                this.sequences[i] = new int[4 + frameCount];
                this.sequences[i][0] = this.sequences[i].length;
                this.sequences[i][1] = frameCount;
                this.sequences[i][2] = loopType;
                this.sequences[i][3] = dis.readInt();

                int o = 4;
                for (int j = 0; j < frameCount; j++) {
                    this.sequences[i][o] = dis.readInt();
                    o++;
                }
            }

            this.image = image;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in every case, and a failure to close it is ignored.
            try {
                dis.close();
            } catch (IOException e) {
            }
        }
    }
}
