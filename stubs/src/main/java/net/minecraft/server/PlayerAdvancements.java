// Stand-in for Minecraft's PlayerAdvancements: one player's progress on each advancement.
package net.minecraft.server;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;

import java.util.HashMap;
import java.util.Map;

public class PlayerAdvancements {
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public AdvancementProgress getOrStartProgress(AdvancementHolder holder) {
        return progress.computeIfAbsent(holder, h -> {
            AdvancementProgress p = new AdvancementProgress();
            p.update(h.value().criteria());
            return p;
        });
    }

    /**
     * Only marks the criterion. Minecraft's award also grants rewards and announces an advancement
     * once it is complete.
     */
    public boolean award(AdvancementHolder holder, String criterion) {
        return getOrStartProgress(holder).grantProgress(criterion);
    }

    public boolean revoke(AdvancementHolder holder, String criterion) {
        return getOrStartProgress(holder).revokeProgress(criterion);
    }
}
