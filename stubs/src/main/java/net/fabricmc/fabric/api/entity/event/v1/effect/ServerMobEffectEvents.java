// Stand-in for Fabric API's ServerMobEffectEvents: mob effects being added to or removed from an entity on the server.
package net.fabricmc.fabric.api.entity.event.v1.effect;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class ServerMobEffectEvents {
    private ServerMobEffectEvents() {
    }

    public static final Event<AllowAdd> ALLOW_ADD = EventFactory.createArrayBacked(AllowAdd.class, ls -> (effect, entity, ctx) -> {
        for (AllowAdd l : ls) if (!l.allowAdd(effect, entity, ctx)) return false;
        return true;
    });

    public static final Event<BeforeAdd> BEFORE_ADD = EventFactory.createArrayBacked(BeforeAdd.class, ls -> (effect, entity, ctx) -> {
        for (BeforeAdd l : ls) l.beforeAdd(effect, entity, ctx);
    });

    public static final Event<AfterAdd> AFTER_ADD = EventFactory.createArrayBacked(AfterAdd.class, ls -> (effect, entity, ctx) -> {
        for (AfterAdd l : ls) l.afterAdd(effect, entity, ctx);
    });

    public static final Event<AllowEarlyRemove> ALLOW_EARLY_REMOVE = EventFactory.createArrayBacked(AllowEarlyRemove.class, ls -> (effect, entity, ctx) -> {
        for (AllowEarlyRemove l : ls) if (!l.allowEarlyRemove(effect, entity, ctx)) return false;
        return true;
    });

    public static final Event<BeforeRemove> BEFORE_REMOVE = EventFactory.createArrayBacked(BeforeRemove.class, ls -> (effect, entity, ctx) -> {
        for (BeforeRemove l : ls) l.beforeRemove(effect, entity, ctx);
    });

    public static final Event<AfterRemove> AFTER_REMOVE = EventFactory.createArrayBacked(AfterRemove.class, ls -> (effect, entity, ctx) -> {
        for (AfterRemove l : ls) l.afterRemove(effect, entity, ctx);
    });

    @FunctionalInterface
    public interface AllowAdd {
        boolean allowAdd(MobEffectInstance effectInstance, LivingEntity entity, EffectEventContext ctx);
    }

    @FunctionalInterface
    public interface BeforeAdd {
        void beforeAdd(MobEffectInstance effectInstance, LivingEntity entity, EffectEventContext ctx);
    }

    @FunctionalInterface
    public interface AfterAdd {
        void afterAdd(MobEffectInstance effectInstance, LivingEntity entity, EffectEventContext ctx);
    }

    @FunctionalInterface
    public interface AllowEarlyRemove {
        boolean allowEarlyRemove(MobEffectInstance effectInstance, LivingEntity entity, EffectEventContext ctx);
    }

    @FunctionalInterface
    public interface BeforeRemove {
        void beforeRemove(MobEffectInstance effectInstance, LivingEntity entity, EffectEventContext ctx);
    }

    @FunctionalInterface
    public interface AfterRemove {
        void afterRemove(MobEffectInstance effectInstance, LivingEntity entity, EffectEventContext ctx);
    }
}
