// Stand-in for Minecraft's Villager: a trading villager with a profession.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    /**
     * Starts null, unlike Minecraft, where a new villager always has data.
     */
    private VillagerData villagerData;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    public void setVillagerData(VillagerData data) {
        this.villagerData = data;
    }
}
