// Stand-in for Minecraft's StructureManager: the structures in a level as generation sees them; the stand-in places none.
package net.minecraft.world.level;

public class StructureManager {
}
