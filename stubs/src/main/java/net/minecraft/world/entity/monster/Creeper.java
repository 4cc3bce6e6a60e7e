// Stand-in for Minecraft's Creeper: a hostile mob that swells and explodes near its target.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    private int swellDir = -1;
    private int swell;
    private int maxSwell = 30;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    /** -1 while calming down, 1 while about to explode. */
    public int getSwellDir() {
        return swellDir;
    }

    public void setSwellDir(int dir) {
        this.swellDir = dir;
    }

    public float getSwelling(float partialTick) {
        return Math.min(1.0F, Math.max(0.0F, swell + swellDir * partialTick) / (maxSwell - 2));
    }

    public boolean isIgnited() {
        return false;
    }

    @Override
    public void tick() {
        swell = Math.max(0, Math.min(maxSwell, swell + swellDir));
        super.tick();
    }
}
