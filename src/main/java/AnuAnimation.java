import javax.microedition.lcdui.Graphics;

/** Plays one sequence of an AnuReader, drawn about (x, y). */
public final class AnuAnimation {
    private AnuReader anu;
    private int x;
    private int y;
    private int sequence;
    private int step;

    public AnuAnimation(AnuReader anu, int x, int y) {
        this.anu = anu;
        this.x = x;
        this.y = y;
    }

    public final void setSequence(int sequence) {
        this.sequence = sequence;
        this.step = 0;
    }

    /**
     * The step is not checked; it must stay below getFrameCount(), or paint indexes past the end
     * of the sequence.
     */
    public final void setFrame(int step) {
        this.step = step;
    }

    /** Wraps to 0 after the last step, as Sprite.nextFrame does. */
    public final void nextFrame() {
        // The sequence needs at least one frame, since % 0 throws ArithmeticException.
        this.step = (this.step + 1) % this.getFrameCount();
    }

    public final int getFrameCount() {
        return this.anu.sequences[this.sequence].length;
    }

    /** Each part is drawn centred on its place, over the parts before it. */
    public final void paint(Graphics g) {
        int[] frame = this.anu.frames[this.anu.sequences[this.sequence][this.step]];
        // Each part takes four ints, so m moves on by 4.
        for (int m = 0; m < frame.length; m += 4) {
            GfxUtil.drawImageAt(g, this.anu.images[frame[m]][frame[m + 1]],
                    this.x + frame[m + 2], this.y + frame[m + 3],
                    Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
