// Stand-in for Minecraft's BucketItem: a bucket holding a fluid (or none, for the empty bucket).
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    private final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    public Fluid getContent() {
        return content;
    }
}
