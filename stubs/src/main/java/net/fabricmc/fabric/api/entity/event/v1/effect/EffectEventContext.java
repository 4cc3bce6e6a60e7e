// Stand-in for Fabric API's EffectEventContext: what caused a mob effect event (the source entity, if any).
package net.fabricmc.fabric.api.entity.event.v1.effect;

import net.minecraft.world.entity.Entity;

public record EffectEventContext(Entity source) {
    public static final EffectEventContext NONE = new EffectEventContext(null);
}
