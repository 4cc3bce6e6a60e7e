// Stand-in for Minecraft's ExperienceOrb: a floating orb worth some experience.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityTypes.EXPERIENCE_ORB, level);
        // Unlike Minecraft, the orb gets no random yaw or starting motion.
        setPos(x, y, z);
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
