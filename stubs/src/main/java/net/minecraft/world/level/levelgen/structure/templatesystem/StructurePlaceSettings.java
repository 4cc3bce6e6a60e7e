// Stand-in for Minecraft's StructurePlaceSettings: how a template is placed (rotation, mirror, box, processors, randomness).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import java.util.ArrayList;
import java.util.List;

public class StructurePlaceSettings {
    private Rotation rotation = Rotation.NONE;
    private Mirror mirror = Mirror.NONE;
    private BlockPos rotationPivot = BlockPos.ZERO;
    private BoundingBox boundingBox;
    private RandomSource random;
    private boolean ignoreEntities;
    private LiquidSettings liquidSettings = LiquidSettings.APPLY_WATERLOGGING;
    private final List<StructureProcessor> processors = new ArrayList<>();

    public StructurePlaceSettings setRotation(Rotation rotation) { this.rotation = rotation; return this; }
    public StructurePlaceSettings setMirror(Mirror mirror) { this.mirror = mirror; return this; }
    public StructurePlaceSettings setRotationPivot(BlockPos pivot) { this.rotationPivot = pivot; return this; }
    public StructurePlaceSettings setBoundingBox(BoundingBox box) { this.boundingBox = box; return this; }
    public StructurePlaceSettings setRandom(RandomSource random) { this.random = random; return this; }
    public StructurePlaceSettings setIgnoreEntities(boolean ignore) { this.ignoreEntities = ignore; return this; }
    public StructurePlaceSettings setLiquidSettings(LiquidSettings settings) { this.liquidSettings = settings; return this; }
    public StructurePlaceSettings addProcessor(StructureProcessor processor) { processors.add(processor); return this; }
    public StructurePlaceSettings clearProcessors() { processors.clear(); return this; }

    public Rotation getRotation() { return rotation; }
    public Mirror getMirror() { return mirror; }
    public BlockPos getRotationPivot() { return rotationPivot; }
    public BoundingBox getBoundingBox() { return boundingBox; }
    public boolean isIgnoreEntities() { return ignoreEntities; }
    public LiquidSettings getLiquidSettings() { return liquidSettings; }
    public List<StructureProcessor> getProcessors() { return processors; }

    /** The settings' random, or one seeded by the position when none is set. */
    public RandomSource getRandom(BlockPos pos) {
        if (random != null) return random;
        // Seeds from pos.asLong() here, while the game seeds from Mth.getSeed(pos), so the same
        // position gives other random sequences.
        return pos == null ? RandomSource.create() : RandomSource.create(pos.asLong());
    }
}
