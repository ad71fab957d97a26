/*
 * Animates a sprite from shared SpriteData. It tracks a position, a current action that selects a
 * frame sequence, a step within that sequence and the frame on show. setAction rewinds the step;
 * nextFrame, prevFrame and setSequence move it and copy that step's frame index into frame.
 * paintAt draws each part of the frame through GfxUtil.drawImageTransformed, and collidesWith
 * compares the first hit boxes in screen coordinates.
 */
import javax.microedition.lcdui.Graphics;

public final class Sprite {
    private SpriteData data;
    private int x;
    private int y;
    private int action;
    private int frame;
    private int sequenceStep;
    private boolean visible;

    public Sprite(SpriteData data) {
        this.data = data;
        this.visible = true;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    /**
     * An out-of-range action is printed and ignored. A valid one rewinds the step to 0 but leaves
     * frame unchanged until a step method runs.
     */
    public final void setAction(int action) {
        if (action >= 0 && action < this.data.sequenceCount) {
            this.action = action;
            this.sequenceStep = 0;
        } else {
            System.out.println("设置动作索引越界");
        }
    }

    public final int getAction() {
        return this.action;
    }

    public final void setFrame(int frame) {
        if (frame >= 0 && frame < this.data.frameCount) {
            this.frame = frame;
        } else {
            System.out.println("设置单帧索引越界");
        }
    }

    public final int getFrame() {
        return this.frame;
    }

    public final void setSequence(int step) {
        // Throws ArrayIndexOutOfBoundsException when the current action's sequence is empty;
        // otherwise it shows the first step's frame.
        if (0 >= this.getSequenceLength()) {
            System.out.println("设置序列索引越界");
            throw new ArrayIndexOutOfBoundsException();
        }
        this.sequenceStep = 0;
        this.setFrame(this.frameIndex(this.sequenceStep));
    }

    public final int getSequenceStep() {
        return this.sequenceStep;
    }

    public final int getSequenceLength() {
        // A sequence row holds its length, step count, loop type and one more value before the
        // frame indices, so entry 1 is the step count.
        return this.data.sequences[this.action][1];
    }

    public final void nextFrame() {
        // Wraps to step 0 after the last step; with a length of 4, step 3 goes to 0. A length of 0
        // makes the remainder throw ArithmeticException.
        this.sequenceStep = (this.sequenceStep + 1) % this.getSequenceLength();
        this.setFrame(this.frameIndex(this.sequenceStep));
    }

    public final void prevFrame() {
        if (this.sequenceStep == 0) {
            this.sequenceStep = this.getSequenceLength() - 1;
        } else {
            --this.sequenceStep;
        }
        this.setFrame(this.frameIndex(this.sequenceStep));
    }

    public final void paint(Graphics g) {
        if (this.visible) {
            this.paintAt(g, this.x, this.y);
        }
    }

    public final void paintAt(Graphics g, int x, int y) {
        int frame = this.frame;
        byte transform = 0;
        // m starts past the eight-entry frame header. Each part takes four entries: rectangle
        // index, x offset, y offset and a flip code.
        int m = 8;

        for (int i = 0; i < this.data.frames[frame][1]; i++) {
            int rect = this.data.frames[frame][m];
            int anchorX = this.data.frames[frame][m + 1];
            int anchorY = this.data.frames[frame][m + 2];
            int mirrorFlip = this.data.frames[frame][m + 3];
            m += 4;

            // 数据文件中的翻转标志转换为绘制用的变换索引
            byte frameTrans = 0;
            // Flip codes 1..7 become transform indices for GfxUtil; 0 and unknown codes stay 0 and
            // draw untransformed.
            switch (mirrorFlip) {
                case 1:
                    frameTrans = 6;
                    break;
                case 2:
                    frameTrans = 4;
                    break;
                case 3:
                    frameTrans = 2;
                    break;
                case 4:
                    frameTrans = 7;
                    break;
                case 5:
                    frameTrans = 1;
                    break;
                case 6:
                    frameTrans = 3;
                    break;
                case 7:
                    frameTrans = 5;
                    break;
                default:
                    break;
            }

            int w = this.data.rects[rect][2];
            int h = this.data.rects[rect][3];

            if (transform != 0) {
                switch (frameTrans) {
                    case 1:
                    case 3:
                    case 5:
                    case 7:
                        int tmp = w;
                        w = h;
                        h = tmp;
                        break;
                    case 2:
                    case 4:
                    case 6:
                    default:
                        break;
                }
                frameTrans = GfxUtil.transformTable[frameTrans][transform];
                int[] rotated = Collision.transformRect(new int[]{anchorX, anchorY, w, h}, transform);
                anchorX = rotated[0];
                anchorY = rotated[1];
            }

            // The part's rectangle from rects is cut from the shared image and drawn with its
            // top-left at the given position plus the part offset.
            GfxUtil.drawImageTransformed(g, this.data.image, x + anchorX, y + anchorY,
                    this.data.rects[rect][0], this.data.rects[rect][1],
                    this.data.rects[rect][2], this.data.rects[rect][3],
                    frameTrans, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final boolean collidesWith(Sprite other, int hitBoxIndex, int frame, boolean checkVisible) {
        // With checkVisible set, a hidden sprite on either side never collides.
        if (checkVisible && (!other.visible || !this.visible)) {
            return false;
        }

        // Both frames need at least one hit box; if either has none, its frame number is printed
        // and ArrayIndexOutOfBoundsException is thrown.
        int boxCount = other.getHitBoxCount();
        if (0 >= boxCount) {
            System.out.println(new StringBuffer("帧碰撞索引越界，帧：").append(other.frame).toString());
            throw new ArrayIndexOutOfBoundsException();
        }

        int[] otherBox = other.getHitBox(0);

        if (checkVisible && !this.visible) {
            return false;
        }

        if (0 >= this.getHitBoxCount()) {
            System.out.println(new StringBuffer("帧碰撞索引越界，帧：").append(this.frame).toString());
            throw new ArrayIndexOutOfBoundsException();
        }

        int[] ownBox = this.getHitBox(0);
        // Only box 0 of each sprite is compared.
        return Collision.intersects(otherBox[0], otherBox[1], otherBox[2], otherBox[3],
                ownBox[0], ownBox[1], ownBox[2], ownBox[3]);
    }

    private int frameIndex(int step) {
        // Frame indices begin at entry 4 of a sequence row, after its four header values.
        return this.data.sequences[this.action][step + 4];
    }

    private int getHitBoxCount() {
        return this.data.frames[this.frameIndex(this.sequenceStep)][2];
    }

    private int[] getHitBox(int hitBoxIndex) {
        // Hit boxes follow the header and the four-entry parts, so for a frame with 3 parts, box 0
        // starts at 8 + 12 = 20.
        int off = 8 + (this.data.frames[this.frame][1] << 2) + (hitBoxIndex << 2);
        int mx = this.data.frames[this.frame][off];
        int my = this.data.frames[this.frame][off + 1];
        int mw = this.data.frames[this.frame][off + 2];
        int mh = this.data.frames[this.frame][off + 3];

        int[] box = Collision.transformRect(new int[]{mx, my, mw, mh}, 0);
        // Adding the sprite position turns the frame-relative box into screen coordinates.
        box[0] += this.x;
        box[1] += this.y;
        return box;
    }
}
