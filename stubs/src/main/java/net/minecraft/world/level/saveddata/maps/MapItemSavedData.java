// Stand-in for Minecraft's MapItemSavedData: what a filled map shows, as 128 by 128 colour indices.
package net.minecraft.world.level.saveddata.maps;

public class MapItemSavedData {
    public final byte[] colors = new byte[128 * 128];
    public boolean locked;
    public byte scale;
}
