// Stand-in for Fabric API's ServerLivingEntityEvents: damage and death hooks of living entities on the server.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ServerLivingEntityEvents {
    private ServerLivingEntityEvents() {
    }

    /** Before damage is applied; any listener returning false cancels it. */
    public static final Event<AllowDamage> ALLOW_DAMAGE = EventFactory.createArrayBacked(AllowDamage.class, ls -> (entity, source, amount) -> {
        for (AllowDamage l : ls) if (!l.allowDamage(entity, source, amount)) return false;
        return true;
    });

    /** After damage was applied (or blocked). */
    public static final Event<AfterDamage> AFTER_DAMAGE = EventFactory.createArrayBacked(AfterDamage.class, ls -> (entity, source, base, taken, blocked) -> {
        for (AfterDamage l : ls) l.afterDamage(entity, source, base, taken, blocked);
    });

    /** When the entity would die; any listener returning false keeps it alive. */
    public static final Event<AllowDeath> ALLOW_DEATH = EventFactory.createArrayBacked(AllowDeath.class, ls -> (entity, source, amount) -> {
        for (AllowDeath l : ls) if (!l.allowDeath(entity, source, amount)) return false;
        return true;
    });

    public static final Event<AfterDeath> AFTER_DEATH = EventFactory.createArrayBacked(AfterDeath.class, ls -> (entity, source) -> {
        for (AfterDeath l : ls) l.afterDeath(entity, source);
    });

    @FunctionalInterface
    public interface AllowDamage {
        boolean allowDamage(LivingEntity entity, DamageSource source, float amount);
    }

    @FunctionalInterface
    public interface AfterDamage {
        void afterDamage(LivingEntity entity, DamageSource source, float baseDamageTaken, float damageTaken, boolean blocked);
    }

    @FunctionalInterface
    public interface AllowDeath {
        boolean allowDeath(LivingEntity entity, DamageSource damageSource, float damageAmount);
    }

    @FunctionalInterface
    public interface AfterDeath {
        void afterDeath(LivingEntity entity, DamageSource damageSource);
    }
}
