/*
 * Loads one named map from a packed resource. The constructor reads the header's entry table,
 * looks up the entry by name, then parses that entry's tile layers, tile grid, object records and
 * point shapes into fields that the getters return. The resource is opened twice, once for the
 * header and once for the entry, which is reached by skipping to the absolute offset taken from
 * the header. I/O errors are printed and leave the fields unset. xorStrings is a static helper
 * that uses no fields.
 */
import java.io.DataInputStream;
import java.io.IOException;

/** 地图资源管理类 */
public class TileMap
{
	private String resourcePath; // 资源文件路径
	private byte entryCount; // 地图条目数量
	private byte selectedEntry; // 选中的地图条目
	private String[] entryNames; // 地图条目名称数组
	private long[] entrySizes; // 地图条目大小数组
	private long[] entryOffsets; // 地图条目偏移数组
	private byte mapType; // 地图类型
	private short tileCols; // 地图列数
	private short tileRows; // 地图行数
	private ObjectEntry[] objectGroups; // 对象组数组
	private ShapeData[] collisionShapes; // 形状数组
	private String[] stringTable; // 字符串表数组
	private short[][][] layers; // 地图层三维数组
	private byte[][] tileGrid; // 地图网格二维数组
	private short objectCount; // 对象数量
	private short shapeCount; // 形状数量
	private byte layerCount; // 地图层数量
	private byte stringCount; // 字符串数量

	/** 构造函数 */
	public TileMap(String path, String entryName)
	{
		resourcePath = path;

		try {
			readHeader(resourcePath);

			try {
				selectedEntry = findEntry(entryName);
				loadMap(resourcePath, selectedEntry);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (IOException e2) {
			e2.printStackTrace();
		}
	}

	/** 查找地图条目 */
	private byte findEntry(String name)
	{
		byte entryIndex = -1;

		for (byte i = 0; i < entryCount; i++) {
			if (entryNames[i].equals(name)) {
				entryIndex = i;
				break;
			}
		}

		return entryIndex;
	}

	/** 读取文件头 */
	private void readHeader(String path) throws IOException
	{
		DataInputStream input = new DataInputStream(getClass().getResourceAsStream(path));
		try {
			int magic = input.readInt();
			// On a wrong header tag entryCount stays 0, so findEntry returns -1.
			if (magic != 0x53434546) {
				return;
			}

			entryCount = input.readByte();
			entryNames = new String[entryCount];
			entrySizes = new long[entryCount];
			entryOffsets = new long[entryCount];

			for (int i = 0; i < entryCount; i++) {
				entryNames[i] = input.readUTF();
				entrySizes[i] = input.readLong();
			}

			// The offset starts after the 4-byte tag and the 1-byte count. For example, names "a1"
			// and "b22" give 5 + 12 + 13 = 30, so entry 0 starts at 30 and entry 1 at 30 plus
			// entry 0's size.
			long offset = 4 + 1;

			for (int i = 0; i < entryCount; i++) {
				// readUTF stores a 2-byte length and then the encoded bytes; length() equals that
				// byte count only when every character is in 1 to 127.
				offset += 2 + entryNames[i].length() + 8;
			}

			for (int i = 0; i < entryCount; i++) {
				entryOffsets[i] = offset;
				offset += entrySizes[i];
			}
		} finally {
			input.close();
		}
	}

	/** 加载地图 */
	private void loadMap(String path, byte entryIndex) throws IOException
	{
		// findEntry returns -1 for an unknown name or an empty header, and then nothing is loaded.
		if (entryIndex < 0) {
			System.out.println("未找到地图");
			return;
		}

		if (objectGroups != null) {
			int i;
			for (i = 0; i < objectGroups.length; i++)
				objectGroups[i] = null;
			objectGroups = null;
		}

		if (collisionShapes != null) {
			int i;
			for (i = 0; i < collisionShapes.length; i++)
				collisionShapes[i] = null;
			collisionShapes = null;
		}

		DataInputStream input = new DataInputStream(getClass().getResourceAsStream(path));

		// The bytes before the entry are read from the start of a fresh stream, so the offsets must
		// be absolute.
		input.readFully(new byte[(int) entryOffsets[entryIndex]]);

		// Entry layout: a type byte, an unused byte, column and row counts, and an unused int,
		// followed by the string table, the layers, the tile grid, the objects and the shapes.
		byte type = input.readByte();
		input.readByte();
		short cols = input.readShort();
		short rows = input.readShort();
		input.readInt();

		stringCount = input.readByte();
		stringTable = new String[stringCount];
		for (int i = 0; i < stringCount; i++) {
			stringTable[i] = input.readUTF();
		}

		layerCount = input.readByte();
		// Layers are indexed [layer][row][col], and each cell is one short read row by row.
		short[][][] layers = new short[layerCount][rows][cols];
		for (int i = 0; i < layerCount; i++) {
			for (int y = 0; y < rows; y++) {
				for (int x = 0; x < cols; x++) {
					layers[i][y][x] = input.readShort();
				}
			}
		}

		byte[][] tiles = new byte[rows][cols];
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				tiles[row][col] = input.readByte();
			}
		}

		objectCount = input.readShort();
		ObjectEntry[] objs = new ObjectEntry[objectCount];
		// Each object record takes 14 bytes (1 + 2 + 4 + 4 + 1 + 1 + 1), and each ObjectEntry is
		// left empty.
		for (int i = 0; i < objectCount; i++) {
			objs[i] = new ObjectEntry();
			// 对象数据被读取后丢弃
			input.readByte();
			input.readShort();
			input.readInt();
			input.readInt();
			input.readByte();
			input.readByte();
			input.readByte();
		}

		shapeCount = input.readShort();
		ShapeData[] shapeGroups = new ShapeData[shapeCount];

		for (int i = 0; i < shapeCount; i++) {
			shapeGroups[i] = new ShapeData();
			shapeGroups[i].count = input.readShort();
			shapeGroups[i].xs = new short[shapeGroups[i].count];
			shapeGroups[i].ys = new short[shapeGroups[i].count];

			for (int j = 0; j < shapeGroups[i].count; j++) {
				shapeGroups[i].xs[j] = input.readShort();
				shapeGroups[i].ys[j] = input.readShort();
			}
		}

		// The fields are set only after the whole entry has parsed, so a read failure keeps the
		// previous type, size and grid, while objectGroups and collisionShapes have already been
		// cleared.
		mapType = type;
		tileCols = cols;
		tileRows = rows;

		copyLayers(layers);

		tileGrid = tiles;
		objectGroups = objs;
		collisionShapes = shapeGroups;

		input.close();
	}

	/** 复制地图层 */
	private void copyLayers(short[][][] source)
	{
		// The copy is shallow: arraycopy puts source's row arrays into each layer in place of the
		// newly allocated rows. source[i][0] requires at least one row per layer.
		layers = new short[source.length][][];

		for (int i = 0; i < source.length; i++) {
			layers[i] = new short[source[i].length][source[i][0].length];
			System.arraycopy(source[i], 0, layers[i], 0, source[i].length);
		}
	}

	/** 获取地图类型 */
	public final byte getMapType()
	{
		return mapType;
	}

	/** 获取地图列数 */
	public final short getTileCols()
	{
		return tileCols;
	}

	/** 获取地图行数 */
	public final short getTileRows()
	{
		return tileRows;
	}

	/** 获取指定位置的地图块 */
	public final byte getTile(int x, int y)
	{
		// The grid is row-major, so y picks the row and x the column; out-of-range values throw
		// ArrayIndexOutOfBoundsException.
		return tileGrid[y][x];
	}

	public TileMap()
	{
	}

	/** 文本混淆 */
	public static String xorStrings(String text, String key)
	{
		String key2 = key;
		int[] encrypted = new int[text.length()];
		String result = "";
		String fragment = "";

		int i = 0;
		int j = 0;

		// The key repeats over the text; an empty key with non-empty text makes charAt throw.
		while (i < text.length()) {
			if (j == key2.length()) {
				j = 0;
			}

			// For example, text "AB" with key "B" gives 65 ^ 66 = 3 and 66 ^ 66 = 0.
			encrypted[i] = text.charAt(i) ^ key2.charAt(j);
			i++;
			j++;
		}

		// Each value below 1000 is zero-padded to four digits, so the example above becomes
		// "00030000".
		for (i = 0; i < text.length(); i++) {
			if (encrypted[i] < 10) {
				fragment = new StringBuffer("000").append(encrypted[i]).toString();
			} else if (encrypted[i] < 100) {
				fragment = new StringBuffer("00").append(encrypted[i]).toString();
			} else if (encrypted[i] < 1000) {
				fragment = new StringBuffer("0").append(encrypted[i]).toString();
			}

			result = new StringBuffer(String.valueOf(result)).append(fragment).toString();
		}

		return result;
	}

}
