// Stand-in for Minecraft's WrittenBookItem: a signed book.
package net.minecraft.world.item;

public class WrittenBookItem extends Item {
    public WrittenBookItem(Properties properties) {
        super(properties);
    }
}
