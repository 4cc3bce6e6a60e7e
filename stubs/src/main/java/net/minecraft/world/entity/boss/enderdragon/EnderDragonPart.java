// Stand-in for Minecraft's EnderDragonPart: one hit box of the dragon, pointing at the dragon.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public abstract class EnderDragonPart extends Entity {
    public final Mob parentMob;

    protected EnderDragonPart(Mob parentMob) {
        super(parentMob.getType(), parentMob.level());
        this.parentMob = parentMob;
    }
}
