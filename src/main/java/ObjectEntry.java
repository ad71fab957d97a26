/** 地图对象条目：TileMap 读入对象记录后只保留默认实例 */
public final class ObjectEntry
{
}
