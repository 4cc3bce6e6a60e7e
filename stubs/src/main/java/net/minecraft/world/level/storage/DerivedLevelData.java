// Stand-in for Minecraft's DerivedLevelData: another dimension's view of the overworld's level data.
package net.minecraft.world.level.storage;

public class DerivedLevelData implements ServerLevelData {
    private final ServerLevelData wrapped;

    public DerivedLevelData(WorldData worldData, ServerLevelData wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public RespawnData getRespawnData() {
        return wrapped.getRespawnData();
    }
}
