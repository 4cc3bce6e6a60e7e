package com.selvitec.arcana.platform.event;

import com.selvitec.arcana.platform.damage.DamageContainer;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Shared dispatch helpers: bridges the vanilla/mixin call sites to our {@link GameEventBus}.
 */
public final class CommonHooks
{
    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private CommonHooks() {}

    // ---- ItemEntity damage tagging ----

    /** Per-thread carrier for the damage source of the item entity currently being hurt. */
    private static final ThreadLocal<DamageSource> ITEM_DAMAGE = new ThreadLocal<>();

    /**
     * Set/clear the in-flight item-entity damage source (pass null to clear).
     */
    public static void holdItemDamage(DamageSource source)
    {
        // Removing the entry, rather than storing null, leaves this thread with nothing held, so
        // destroyingDamage falls back to generic.
        if (source == null)
        {
            ITEM_DAMAGE.remove();
        }
        else
        {
            ITEM_DAMAGE.set(source);
        }
    }

    /**
     * The damage source currently held for this thread, or the entity's generic damage source when
     * nothing is held.
     */
    public static DamageSource destroyingDamage(ItemEntity item)
    {
        DamageSource source = ITEM_DAMAGE.get();
        // Anything held on another thread is never seen, so a call from a different thread always
        // gets the generic source.
        return source != null ? source : item.damageSources().generic();
    }

    /** Whether {@code stack} is the enchantment's vanilla primary item. */
    public static boolean vanillaIsPrimaryItemFor(ItemStack stack, Holder<Enchantment> enchantment)
    {
        // Goes straight to vanilla; no event is posted.
        return enchantment.value().isPrimaryItem(stack);
    }

    /**
     * Wraps the text as a literal component; links are not parsed.
     */
    public static Component newChatWithLinks(String text)
    {
        return Component.literal(text);
    }

    // ---- crafting events ----

    /** The player hosting the current crafting; always null here. */
    public static Player getCraftingPlayer()
    {
        return null;
    }

    // ---- entity damage ----

    /** Incoming-damage hook — also adjusts {@link DamageContainer#getNewDamage} if a listener changed the event amount. */
    public static boolean onEntityIncomingDamage(LivingEntity entity, DamageContainer container)
    {
        // The event starts from the container's current new damage, which may already differ from
        // the original amount.
        LivingIncomingDamageEvent event = new LivingIncomingDamageEvent(entity, container.getSource(), container.getNewDamage());
        boolean canceled = GameEventBus.EVENT_BUS.post(event);
        // The amount is written back even when the event is canceled, so a listener's change
        // sticks either way.
        container.setNewDamage(event.getAmount());
        return canceled;
    }

    /** Fires the pre-damage event and applies the listeners' new damage to the container. */
    public static float onLivingDamagePre(LivingEntity entity, DamageContainer container)
    {
        LivingDamageEvent.Pre event = new LivingDamageEvent.Pre(entity, container.getSource(), container.getNewDamage());
        GameEventBus.EVENT_BUS.post(event);
        container.setNewDamage(event.getNewDamage());
        // The container is re-read so the return value matches what was actually stored.
        return container.getNewDamage();
    }

    /** Fires the post-damage event with the inflicted damage. */
    public static void onLivingDamagePost(LivingEntity entity, DamageContainer container)
    {
        // Reports the inflicted damage, not the new damage that the pre hook set.
        GameEventBus.EVENT_BUS.post(new LivingDamageEvent.Post(entity, container.getSource(), container.getInflictedDamage()));
    }

    // ---- player interaction ----

    /** @return true if interaction should continue; false if cancelled. */
    public static boolean onPlayerAttackTarget(Player player, Entity target)
    {
        // post returns true when canceled, so the result is negated to mean "continue".
        return !GameEventBus.EVENT_BUS.post(new AttackEntityEvent(player, target));
    }

    /** Offer a critical-hit decision; returns the (possibly mutated) event. */
    public static CriticalHitEvent fireCriticalHit(Player player, Entity target, boolean vanillaCritical, float damageMultiplier)
    {
        // The vanilla decision fills both the current and the vanilla flag, so listeners can
        // compare the two after calling setCriticalHit.
        CriticalHitEvent event = new CriticalHitEvent(player, target, damageMultiplier, vanillaCritical, vanillaCritical);
        GameEventBus.EVENT_BUS.post(event);
        return event;
    }

    /** Offer a sweep-attack decision; returns the (possibly mutated) event. */
    public static SweepAttackEvent fireSweepAttack(Player player, Entity target, boolean vanillaSweep)
    {
        SweepAttackEvent event = new SweepAttackEvent(player, target, vanillaSweep, vanillaSweep);
        GameEventBus.EVENT_BUS.post(event);
        return event;
    }

    /** Fires the event for an empty left-click (air swing). */
    public static void onEmptyLeftClick(Player player)
    {
        GameEventBus.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(player));
    }
}
