/** 形状数据结构 */
public final class ShapeData
{
	/**
	 * Point count; xs[i] and ys[i] together give point i.
	 */
	public short count;
	public short[] xs;
	public short[] ys;
}
