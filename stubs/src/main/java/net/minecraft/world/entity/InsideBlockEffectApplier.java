// Stand-in for Minecraft's InsideBlockEffectApplier: what a block does to an entity standing in it; the stand-in collects none.
package net.minecraft.world.entity;

public interface InsideBlockEffectApplier {
    InsideBlockEffectApplier NOOP = new InsideBlockEffectApplier() {
    };
}
