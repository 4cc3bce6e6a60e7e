/*
 * Each @SubscribeEvent method takes one event type and calls the static hooks of spells, potions,
 * items and entities in a fixed order. Where a guard check comes first and returns true, the
 * handler cancels and returns, so the hooks after it never see the blocked action. tickCounter is
 * shared state: serverTick raises it once per tick and uses it to pace mana regeneration, and
 * serverStopped sets it back to zero along with the per-player maps. levelTick and playerTick
 * drive the per-creature and per-player hooks.
 */
package com.selvitec.arcana.handlers;

import com.selvitec.arcana.block.ArcaneCircleProjector;
import com.selvitec.arcana.block.FogProjector;
import com.selvitec.arcana.commands.ModCommands;
import com.selvitec.arcana.dataattachments.settingsarcana.ArcanaSettings;
import com.selvitec.arcana.effects.Venom;
import com.selvitec.arcana.effects.displacement.EquivalentDisplacementSpellEffect;
import com.selvitec.arcana.effects.displacement.MentalDisplacementSpellEffect;
import com.selvitec.arcana.effects.displacement.ProjectileDisplacementSpellEffect;
import com.selvitec.arcana.effects.displacement.ProtectiveDisplacementSpellEffect;
import com.selvitec.arcana.effects.exchange.DamageExchangeSpellEffect;
import com.selvitec.arcana.effects.familiar.FamiliarsGardenEffect;
import com.selvitec.arcana.effects.familiar.SummonFamiliarSpellEffect;
import com.selvitec.arcana.effects.mystic.DamageReplicationSpellEffect;
import com.selvitec.arcana.effects.mystic.SevenfoldBloomSpellEffect;
import com.selvitec.arcana.effects.projection.InnerRealmSpellEffect;
import com.selvitec.arcana.effects.projection.StrengtheningSpellEffect;
import com.selvitec.arcana.effects.projection.UsurpersEdgeEffect;
import com.selvitec.arcana.entity.arcane_circle.IsleSpireEntity;
import com.selvitec.arcana.entity.arcane_circle.PlaywrightEntity;
import com.selvitec.arcana.entity.fae.FaeEntity;
import com.selvitec.arcana.fluids.MurkyWaterBlock;
import com.selvitec.arcana.item.GrowSwordItem;
import com.selvitec.arcana.item.kingsbrand.Kingsbrand;
import com.selvitec.arcana.item.matchlock.Matchlock;
import com.selvitec.arcana.item.pactbreaker.Pactbreaker;
import com.selvitec.arcana.item.replica.Replica;
import com.selvitec.arcana.item.sage.StaffSage;
import com.selvitec.arcana.item.spells.secret.fogveil.Fogveil;
import com.selvitec.arcana.mana.ActiveCircleConfig;
import com.selvitec.arcana.mana.ManaEvents;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.networking.TurnedPagePacket;
import com.selvitec.arcana.platform.event.AnvilUpdateEvent;
import com.selvitec.arcana.platform.event.AttackEntityEvent;
import com.selvitec.arcana.platform.event.BlockEvent;
import com.selvitec.arcana.platform.event.BreakBlockEvent;
import com.selvitec.arcana.platform.event.ChunkEvent;
import com.selvitec.arcana.platform.event.EntityJoinLevelEvent;
import com.selvitec.arcana.platform.event.EntityStruckByLightningEvent;
import com.selvitec.arcana.platform.event.Event;
import com.selvitec.arcana.platform.event.ExplosionEvent;
import com.selvitec.arcana.platform.event.ItemAttributeModifierEvent;
import com.selvitec.arcana.platform.event.LevelTickEvent;
import com.selvitec.arcana.platform.event.LivingChangeTargetEvent;
import com.selvitec.arcana.platform.event.LivingDeathEvent;
import com.selvitec.arcana.platform.event.LivingDropsEvent;
import com.selvitec.arcana.platform.event.LivingEntityUseItemEvent;
import com.selvitec.arcana.platform.event.LivingFallEvent;
import com.selvitec.arcana.platform.event.LivingIncomingDamageEvent;
import com.selvitec.arcana.platform.event.MobEffectEvent;
import com.selvitec.arcana.platform.event.PlayerEvent;
import com.selvitec.arcana.platform.event.PlayerInteractEvent;
import com.selvitec.arcana.platform.event.PlayerTickEvent;
import com.selvitec.arcana.platform.event.PlayerWakeUpEvent;
import com.selvitec.arcana.platform.event.ProjectileImpactEvent;
import com.selvitec.arcana.platform.event.RegisterCommandsEvent;
import com.selvitec.arcana.platform.event.ServerStoppedEvent;
import com.selvitec.arcana.platform.event.ServerTickEvent;
import com.selvitec.arcana.platform.event.SubscribeEvent;
import com.selvitec.arcana.platform.event.UseItemOnBlockEvent;
import com.selvitec.arcana.platform.event.VanillaGameEvent;
import com.selvitec.arcana.potion.BindingEyesPotion;
import com.selvitec.arcana.potion.BlackFlameEyesPotion;
import com.selvitec.arcana.potion.BorrowedAuthorityPotion;
import com.selvitec.arcana.potion.BoundPotion;
import com.selvitec.arcana.potion.ClairvoyanceEyesPotion;
import com.selvitec.arcana.potion.ConfusionPotion;
import com.selvitec.arcana.potion.DeathCollectionEyesPotion;
import com.selvitec.arcana.potion.ExtraPotionInterface;
import com.selvitec.arcana.potion.FaySightEyesPotion;
import com.selvitec.arcana.potion.FearPotion;
import com.selvitec.arcana.potion.FlungPotion;
import com.selvitec.arcana.potion.FogveilInvisPotion;
import com.selvitec.arcana.potion.ForesightPotion;
import com.selvitec.arcana.potion.ImmunityExchangePotion;
import com.selvitec.arcana.potion.InsightEyesPotion;
import com.selvitec.arcana.potion.MisfortunePotion;
import com.selvitec.arcana.potion.ProbabilityAlterPotion;
import com.selvitec.arcana.potion.ReversionEyesPotion;
import com.selvitec.arcana.potion.WallStickPotion;
import com.selvitec.arcana.potion.WoundedPotion;
import com.selvitec.arcana.util.ArcanaJobs;
import com.selvitec.arcana.util.Utils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enderman;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.phys.EntityHitResult;

/**
 * The game-bus hub: it receives the bus's events (NeoForge.EVENT_BUS, fed by ArcanaCommonEvents
 * and the platform mixins) and hands each to the static handlers of the spells, items and potions
 * that expect it, cancelling the event when a handler says so. It also keeps the server tick
 * counter many effects pace themselves by, runs the scheduled tasks and jobs, and gives the
 * per-tick hooks of players and creatures their ticks.
 */
public class ServerHandler {

    /** Server ticks since start; effects act every n ticks of it. */
    public static int tickCounter = 0;

    /** Ticks between two rounds of mana regeneration. */
    public static final int MANA_REGEN_INTERVAL = 20;

    /**
     * The handlers are instance methods, so an instance of this class must be registered on the
     * bus before any of them is called.
     */
    public ServerHandler() {
    }

    /** Cancels the event when {@code cancel} is true; never un-cancels it. */
    public static void cancelEvent(Event event, boolean cancel) {
        // Used where a hook only answers yes or no. With false, any cancel state already set by
        // another listener is kept.
        if (cancel) {
            event.setCanceled(true);
        }
    }

    // ---- lifecycle and ticks ----

    @SubscribeEvent
    public void registerCommands(RegisterCommandsEvent event) {
        // Hands both the dispatcher and the registry build context to the mod's command tree.
        ModCommands.register(event.getDispatcher(), event.getBuildContext());
    }

    @SubscribeEvent
    public void serverTick(ServerTickEvent.Pre event) {
        // The counter is raised first, so the regen check below sees this tick's value. For
        // example, the 20th tick raises it to 20, and 20 % MANA_REGEN_INTERVAL is 0, so mana
        // regenerates; ticks 21 to 39 skip it.
        tickCounter++;
        // This handler listens on Pre, so scheduled tasks and jobs run before the levels tick in
        // this server tick.
        Utils.runScheduled();
        ArcanaJobs.runJobs();
        if (tickCounter % MANA_REGEN_INTERVAL == 0) {
            // The list comes from the server, not from a level, so players in every dimension
            // regenerate together.
            for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
                PlayerManaManager.regenMana(player, false);
            }
        }
    }

    @SubscribeEvent
    public void levelTick(LevelTickEvent.Post event) {
        // These two run for whichever level posted the tick. The creature hooks below run only
        // when that level is a ServerLevel.
        FogProjector.fogUpdateTick(event);
        MurkyWaterBlock.murkyUpdateTick(event);
        // Creatures get their per-tick hooks here; copying first lets a hook add or remove
        // entities.
        List<LivingEntity> living = new ArrayList<>();
        // On a client level the list stays empty and no creature hook runs.
        if (event.getLevel() instanceof ServerLevel server) {
            for (Entity e : server.getAllEntities()) {
                if (e instanceof LivingEntity l) {
                    living.add(l);
                }
            }
        }
        for (LivingEntity e : living) {
            // An earlier creature's hooks can kill or discard a later one, so each creature is
            // checked again just before its turn.
            if (e.isAlive()) {
                livingTick(e);
            }
        }
    }

    /** The hooks every creature (players included) runs each server tick. */
    public static void livingTick(LivingEntity e) {
        // Players are LivingEntity too, so every hook here also runs for them. Each hook sees
        // whatever state the hooks before it in this list left.
        BorrowedAuthorityPotion.authorityLivingUpdate(e);
        ConfusionPotion.confusionLivingUpdate(e);
        FlungPotion.flungLivingTick(e);
        Fogveil.fogveilLivingTick(e);
        MentalDisplacementSpellEffect.mentalDisplacementLivingUpdate(e);
        MisfortunePotion.misfortuneLivingUpdate(e);
        FogveilInvisPotion.presenceConcealmentLivingTick(e);
        ReversionEyesPotion.reversionEyesLivingUpdate(e);
        WallStickPotion.wallStickLivingTick(e);
        WoundedPotion.woundedLivingTick(e);
        FamiliarsGardenEffect.familiarsGardenLivingUpdate(e);
        FearPotion.fearLivingUpdate(e);
        ProbabilityAlterPotion.applyProbabilityAlter(e);
    }

    @SubscribeEvent
    public void playerTick(PlayerTickEvent.Post event) {
        // The eye-potion and fear hooks receive the Player whichever side posted the tick.
        Player player = event.getEntity();
        BorrowedAuthorityPotion.authorityPlayerTick(player);
        ClairvoyanceEyesPotion.clairvoyanceEyesPlayerTick(player);
        FaySightEyesPotion.faySightEyesPlayerTick(player);
        InsightEyesPotion.insightEyesPlayerTick(player);
        ReversionEyesPotion.reversionEyesPlayerTick(player);
        BindingEyesPotion.bindingEyesPlayerTick(player);
        BlackFlameEyesPotion.blackFlameEyesPlayerTick(player);
        FearPotion.fearPlayerTick(player);
        // The ServerPlayer check keeps fae spawning on the server side, where trySpawnNear can add
        // the entity.
        if (player instanceof ServerPlayer sp) {
            FaeEntity.trySpawnNear(sp);
        }
    }

    @SubscribeEvent
    public void serverStopped(ServerStoppedEvent event) {
        // Resetting the counter and clearing these static maps keeps one stopped server's players
        // and circles from carrying into the next server started in the same process, as happens
        // in single-player.
        tickCounter = 0;
        Matchlock.player_storage.clear();
        TurnedPagePacket.lastOpened.clear();
        ActiveCircleConfig.clearActiveCircles();
    }

    // ---- players ----

    @SubscribeEvent
    public void loggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Mana login runs first, and then the arcana settings are sent to the client. The cast
        // holds because login events are posted for server players.
        ManaEvents.arcanaLogin(event.getEntity());
        ArcanaSettings.updateClientArcana((ServerPlayer) event.getEntity());
    }

    @SubscribeEvent
    public void loggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops this player's matchlock and last-opened-page entries, so those maps do not keep
        // every player who has ever joined.
        Matchlock.forget(event.getEntity().getUUID());
        TurnedPagePacket.lastOpened.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public void clone(PlayerEvent.Clone event) {
        // The whole clone event, carrying both the old and the new player object, goes to
        // ManaEvents.
        ManaEvents.arcanaClone(event);
    }

    @SubscribeEvent
    public void wakeUp(PlayerWakeUpEvent event) {
        ManaEvents.arcanaSleep(event.getEntity());
    }

    @SubscribeEvent
    public void breakSpeed(PlayerEvent.BreakSpeed event) {
        StrengtheningSpellEffect.strengtheningBreakSpeed(event);
    }

    @SubscribeEvent
    public void harvestCheck(PlayerEvent.HarvestCheck event) {
        StrengtheningSpellEffect.strengtheningHarvestCheck(event);
    }

    @SubscribeEvent
    public void useItemFinish(LivingEntityUseItemEvent.Finish event) {
        ManaEvents.drinkMilk(event);
    }

    /**
     * Stopping an item use early and using an item on a block both go to the same overloaded
     * strengthening hook, chosen by event type.
     */
    @SubscribeEvent
    public void useItemStop(LivingEntityUseItemEvent.Stop event) {
        StrengtheningSpellEffect.strengtheningUseEvent(event);
    }

    @SubscribeEvent
    public void useItemOnBlock(UseItemOnBlockEvent event) {
        StrengtheningSpellEffect.strengtheningUseEvent(event);
    }

    // ---- interaction ----

    @SubscribeEvent
    public void attackEntity(AttackEntityEvent event) {
        Player player = event.getEntity();
        Entity target = event.getTarget();
        // If the bound check on the player or the garden check on target and player returns true,
        // the attack is cancelled. Returning at once means the swing never reaches the later
        // hooks.
        if (BoundPotion.boundAttackFromPlayer(player) || FamiliarsGardenEffect.familiarsGardenAttackEntity(target, player)) {
            event.setCanceled(true);
            return;
        }
        // Only attacks that pass both checks reach these three, in this order.
        Kingsbrand.upgradeDamageCap(event);
        StaffSage.sageHit(event);
        BorrowedAuthorityPotion.authorityAttackFromPlayer(player, target);
    }

    @SubscribeEvent
    public void rightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The same bound guard pattern applies to block clicks: true cancels the click and skips
        // every hook below.
        if (BoundPotion.boundRightClickBlock(event.getEntity())) {
            event.setCanceled(true);
            return;
        }
        // This method does not check for cancellation between these calls, so all three are called
        // on every unblocked click.
        ArcaneCircleProjector.shiftRCBlock(event);
        // This hook gets only the player and the clicked position, not the event, so it cannot
        // cancel the click through it.
        ManaEvents.rightClickCircle(event.getEntity(), event.getPos());
        EquivalentDisplacementSpellEffect.equivalentDisplacementShiftRightClick(event);
    }

    @SubscribeEvent
    public void rightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (BoundPotion.boundRightClickItem(event.getEntity())) {
            event.setCanceled(true);
            return;
        }
        // Called for every unblocked item use, whatever item is held.
        TurnedPagePacket.openedBook(event);
        UsurpersEdgeEffect.usurpersEdgeOnRightClick(event.getEntity());
    }

    @SubscribeEvent
    public void leftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Unlike the other bound guards there is nothing after this one to skip, so no return
        // follows.
        if (BoundPotion.boundLeftClickBlock(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void entityInteract(PlayerInteractEvent.EntityInteract event) {
        // All three entity hooks are called for every interaction and each gets the full event.
        SummonFamiliarSpellEffect.familiarRightClick(event);
        PlaywrightEntity.playwrightRightClick(event);
        IsleSpireEntity.isleSpireRightClick(event);
    }

    // ---- blocks ----

    @SubscribeEvent
    public void breakBlock(BreakBlockEvent event) {
        // This method calls each hook on every break without checking whether an earlier one
        // cancelled the event.
        Replica.replicaBreakBlock(event);
        StrengtheningSpellEffect.strengtheningBreakEvent(event);
        MisfortunePotion.misfortuneBreakEvent(event);
        ForesightPotion.butterflyBreakBlock(event);
    }

    @SubscribeEvent
    public void placeBlock(BlockEvent.EntityPlaceEvent event) {
        ForesightPotion.butterflyPlaceBlock(event);
    }

    @SubscribeEvent
    public void explosion(ExplosionEvent.Detonate event) {
        // Both protection hooks work on the detonation's lists before the garden filter below
        // removes creatures. The bloom hook tests points against each circle's sphere; for
        // example, a circle of size 2 guards points within 6 blocks (2 × RADIUS_PER_SIZE).
        Replica.replicaExplosionProtection(event);
        SevenfoldBloomSpellEffect.sevenfoldBloomExplosionProtection(event);
        // Creatures in a peaceful garden are left out of the blast.
        event.getAffectedEntities().removeIf(e -> e instanceof LivingEntity l && FamiliarsGardenEffect.familiarsGardenExplosion(l));
    }

    @SubscribeEvent
    public void chunkLoad(ChunkEvent.Load event) {
        InnerRealmSpellEffect.innerRealmChunkLoad(event);
    }

    @SubscribeEvent
    public void chunkUnload(ChunkEvent.Unload event) {
        // Unloading goes to the inner-realm hook that pairs with chunkLoad.
        InnerRealmSpellEffect.innerRealmChunkUnload(event);
    }

    // ---- damage and death ----

    @SubscribeEvent
    public void incomingDamage(LivingIncomingDamageEvent event) {
        // Damage that one of these absorbs entirely goes no further.
        if (FamiliarsGardenEffect.familiarsGardenLivingDamage(event)
                || ImmunityExchangePotion.immunityExchangeLivingHurt(event)
                || Replica.replicaLivingHurt(event)
                || (event.getSource().is(DamageTypeTags.IS_EXPLOSION) && FamiliarsGardenEffect.familiarsGardenExplosion(event.getEntity()))) {
            // The checks stop at the first true. Once the garden absorbs a hit, the immunity
            // exchange and replica checks are never asked, and the explosion garden check runs
            // only for damage tagged IS_EXPLOSION.
            event.setCanceled(true);
            return;
        }
        // Damage that gets past the guards passes through every hook below, in this order. Where a
        // hook changes the amount, each later hook reads the amount the earlier ones left.
        Replica.replicaLivingAttack(event);
        Pactbreaker.pactbreakerLivingHurt(event);
        StaffSage.sageLivingHurt(event);
        Fogveil.fogveilOnHit(event);
        StrengtheningSpellEffect.strengtheningLivingHurt(event);
        StrengtheningSpellEffect.strengtheningArmorEvent(event);
        UsurpersEdgeEffect.usurpersEdgeLivingHurt(event);
        UsurpersEdgeEffect.usurpersEdgeLivingAttack(event);
        DamageExchangeSpellEffect.damageExchangeLivingHurt(event);
        DamageReplicationSpellEffect.damageReplicationLivingDamage(event);
        IsleSpireEntity.isleSpireLivingHurt(event);
        // The inner-realm hook gets only the entity, not the amount or the source.
        InnerRealmSpellEffect.innerRealmLivingHurt(event.getEntity());
        // Mana reacts last, to the amount as it stands after every hook above.
        ManaEvents.manaPlayerHurt(event.getEntity(), event.getAmount());
    }

    @SubscribeEvent
    public void death(LivingDeathEvent event) {
        // If death collection claims the death, the event is cancelled so the creature does not
        // die, and venom and damage replication are skipped.
        if (DeathCollectionEyesPotion.deathCollectionEyesLivingDeath(event.getEntity(), event.getSource())) {
            event.setCanceled(true);
            return;
        }
        Venom.venomEntityDeath(event);
        DamageReplicationSpellEffect.damageReplicationLivingDeath(event.getEntity());
    }

    @SubscribeEvent
    public void drops(LivingDropsEvent event) {
        MisfortunePotion.misfortuneLootEvent(event);
    }

    @SubscribeEvent
    public void fall(LivingFallEvent event) {
        // True from the inner-realm hook cancels the fall, so no fall damage is dealt.
        cancelEvent(event, InnerRealmSpellEffect.innerRealmLivingFall(event));
    }

    @SubscribeEvent
    public void changeTarget(LivingChangeTargetEvent event) {
        // Fear decides from the creature and the target it is about to take. True cancels the
        // change, so the previous target is kept.
        cancelEvent(event, FearPotion.fearLivingSetAttack(event.getEntity(), event.getNewAboutToBeSetTarget()));
    }

    @SubscribeEvent
    public void projectileImpact(ProjectileImpactEvent event) {
        // When protective displacement claims the projectile, the impact is cancelled and the
        // enderman case below is not checked.
        if (ProtectiveDisplacementSpellEffect.protectiveDisplacementProjectileImpact(event)) {
            event.setCanceled(true);
            return;
        }
        // A reverted enderman cannot dodge: the arrow's hit is dealt by hand.
        if (event.getProjectile() instanceof Arrow arrow && event.getRayTraceResult() instanceof EntityHitResult hit
                && hit.getEntity() instanceof Enderman enderman && ReversionEyesPotion.isEntityReverted(enderman)) {
            // The reversion code deals the hit. Discarding the arrow and cancelling the impact
            // stop vanilla from running its own hit as well, in which the enderman would teleport
            // away.
            ReversionEyesPotion.arrowEnderman(enderman, arrow);
            arrow.discard();
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void struckByLightning(EntityStruckByLightningEvent event) {
        StaffSage.sageStruckByLightning(event);
    }

    @SubscribeEvent
    public void joinLevel(EntityJoinLevelEvent event) {
        // Every entity joining any level passes through here, and the hook gets only the entity.
        ProjectileDisplacementSpellEffect.projectileDisplacementJoinWorld(event.getEntity());
    }

    // ---- effects ----

    @SubscribeEvent
    public void effectAdded(MobEffectEvent.Added event) {
        // Damage replication sees every added effect before that effect's own onAdd runs.
        DamageReplicationSpellEffect.damageReplicationPotionAdded(event);
        MobEffectInstance instance = event.getEffectInstance();
        // Only effects that implement ExtraPotionInterface get onAdd, with the entity and the
        // effect itself. An event without an instance is skipped.
        if (instance != null && instance.getEffect().value() instanceof ExtraPotionInterface extra) {
            extra.onAdd(event.getEntity(), instance.getEffect().value());
        }
    }

    @SubscribeEvent
    public void effectRemoved(MobEffectEvent.Remove event) {
        // The misfortune hook runs first and may cancel the removal. The isCanceled check then
        // skips onRemove, so an effect that stays on is not told it was removed.
        MisfortunePotion.venomPotionRemove(event);
        if (!event.isCanceled() && event.getEffect() != null && event.getEffect().value() instanceof ExtraPotionInterface extra) {
            extra.onRemove(event.getEntity(), event.getEffect().value());
        }
    }

    @SubscribeEvent
    public void effectExpired(MobEffectEvent.Expired event) {
        MobEffectInstance instance = event.getEffectInstance();
        // Expiry is posted as a separate event from removal, so onRemove is called here as well
        // when an effect runs out.
        if (instance != null && instance.getEffect().value() instanceof ExtraPotionInterface extra) {
            extra.onRemove(event.getEntity(), instance.getEffect().value());
        }
    }

    // ---- items ----

    @SubscribeEvent
    public void attributeModifiers(ItemAttributeModifierEvent event) {
        // Both hooks adjust the modifiers on the same event in turn, so the Fogveil change lands
        // on top of the grow sword's.
        GrowSwordItem.adjustAttributeModifiers(event);
        Fogveil.adjustAttributeModifiers(event);
    }

    @SubscribeEvent
    public void anvil(AnvilUpdateEvent event) {
        GrowSwordItem.anvilNoRepair(event);
    }

    @SubscribeEvent
    public void gameEvent(VanillaGameEvent event) {
        // True from presence concealment cancels the vanilla game event, so listeners such as
        // sculk sensors never receive it.
        cancelEvent(event, FogveilInvisPotion.presenceConcealmentNoSound(event));
    }
}
