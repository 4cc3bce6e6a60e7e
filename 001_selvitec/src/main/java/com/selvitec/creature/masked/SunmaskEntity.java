/*
 * A hostile masked mob that also trades. On the server, each tick counts down timeOffering, and
 * when the offer has expired or is empty a new one is rolled from the trade store into synced item
 * stacks. A player wearing a mask can open a SunmaskTradeMenu while nobody else is trading and the
 * mob has no target. The player-target goal attacks unmasked players and the player stored as
 * misbehaved, and clears that mark when it stops. The misbehaved UUID, the timer and the offer are
 * saved and loaded with the entity.
 */
package com.selvitec.creature.masked;

import com.selvitec.creature.duskprowler.AbstractDuskprowler;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Sunmask — a trading masked person that attacks unmasked players and players who
 * misbehaved near its home.
 */
public class SunmaskEntity extends MaskedPersonEntity implements Enemy {

    /**
     * Set by SunmaskAggro and read by the player-target predicate; null means no player is marked.
     */
    private UUID misbehavedPlayer;
    private static final EntityDataAccessor<ItemStack> OFFER_INPUT = SynchedEntityData.defineId(SunmaskEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<ItemStack> OFFER_OUTPUT = SynchedEntityData.defineId(SunmaskEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<Boolean> IS_TRADING = SynchedEntityData.defineId(SunmaskEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Offer lifetimes are in ticks: 6000 (5 minutes) up to 24000 (20 minutes) at 20 ticks per
     * second.
     */
    public static final int MIN_OFFER_TIME = 20 * 60 * 5;
    public static final int MAX_OFFER_TIME = 20 * 60 * 20;
    /**
     * Every sunmask refers to the same DEFAULT store object.
     */
    private final SunmaskTradeStore tradeStore = SunmaskTradeStore.DEFAULT;
    private int timeOffering;
    /**
     * This field is not saved; clients see only the synced IS_TRADING flag that setCustomer keeps
     * in step with it.
     */
    private Player customer;

    public SunmaskEntity(EntityType<? extends SunmaskEntity> type, Level level) {
        super(type, level);
        setWeapon(0);
    }

    @Override
    protected boolean canHoldVaryingWeapons() {
        return false;
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        goalSelector.addGoal(1, new SunmaskTrade.TradeGoal(this));
        goalSelector.addGoal(1, new SunmaskTrade.TradeLookGoal(this));
        goalSelector.addGoal(7, new MoveTowardsRestrictionGoal(this, 0.4));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(OFFER_INPUT, ItemStack.EMPTY);
        builder.define(OFFER_OUTPUT, ItemStack.EMPTY);
        builder.define(IS_TRADING, false);
    }

    @Override
    protected void registerTargetGoals() {
        targetSelector.addGoal(3, new SunmaskHurtByTargetGoal(this, true));
        // Nothing is targeted on Peaceful. Otherwise any player without a mask on the head
        // qualifies, and a masked player qualifies only when marked as misbehaved.
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<Player>(this, Player.class, 0, true, true,
                (target, level) -> {
                    if (level().getDifficulty() == Difficulty.PEACEFUL) return false;
                    return !SunmaskMasks.isMask(target.getItemBySlot(EquipmentSlot.HEAD))
                            || target.getUUID().equals(getMisbehavedPlayerId());
                }) {
            @Override
            public void stop() {
                super.stop();
                // Clearing the mark when this goal stops lets a misbehaving player trade again
                // once the sunmask drops them as a target.
                SunmaskEntity.this.setMisbehavedPlayerId(null);
            }
        });
        // Zombies must be both seen and reachable. Skeletons and duskprowlers only need to be
        // seen.
        targetSelector.addGoal(5, new NearestAttackableTargetGoal(this, Zombie.class, 0, true, true, null));
        targetSelector.addGoal(5, new NearestAttackableTargetGoal(this, AbstractSkeleton.class, 0, true, false, null));
        // Duskprowlers share priority 4 with players, ahead of zombies and skeletons.
        targetSelector.addGoal(4, new NearestAttackableTargetGoal(this, AbstractDuskprowler.class, 0, true, false, null));
    }

    @Override
    public void tick() {
        super.tick();
        // Creative or spectator player targets are dropped.
        if (getTarget() instanceof Player player && (player.isCreative() || player.isSpectator())) setTarget(null);
        // Offers change only on the server; clients follow them through the synced stacks.
        if (!level().isClientSide()) tickOffer();
    }

    private void tickOffer() {
        // Example: an offer given 6000 ticks stays until the counter reaches 0, and is replaced on
        // that same tick if the store has stock. With no stock, the expired offer stays as it is.
        if (timeOffering > 0) timeOffering--;
        if (isOfferingTrade() && timeOffering > 0) return;
        if (tradeStore.hasStock()) {
            setOffer(tradeStore.roll(random));
            // nextInt(18001) returns 0..18000, so the lifetime spans 6000..24000 ticks inclusive.
            timeOffering = MIN_OFFER_TIME + random.nextInt(MAX_OFFER_TIME - MIN_OFFER_TIME + 1);
        }
    }

    public void setOffer(SunmaskOffer offer) {
        // A null offer empties both slots, which makes isOfferingTrade false.
        if (offer == null) setOfferStacks(ItemStack.EMPTY, ItemStack.EMPTY);
        else setOfferStacks(offer.input(), offer.output());
    }

    private void setOfferStacks(ItemStack input, ItemStack output) {
        // Copies are stored, so later edits to the offer's own stacks don't change the synced
        // values.
        getEntityData().set(OFFER_INPUT, input.copy());
        getEntityData().set(OFFER_OUTPUT, output.copy());
    }

    public boolean isOfferingTrade() {
        // The input slot alone decides whether an offer exists.
        return !getEntityData().get(OFFER_INPUT).isEmpty();
    }

    public ItemStack getOfferInput() { return getEntityData().get(OFFER_INPUT).copy(); }
    public ItemStack getOfferOutput() { return getEntityData().get(OFFER_OUTPUT).copy(); }
    // Live synced stacks, not copies.
    public ItemStack viewOfferInput() { return getEntityData().get(OFFER_INPUT); }
    public ItemStack viewOfferOutput() { return getEntityData().get(OFFER_OUTPUT); }
    public int getTimeOffering() { return timeOffering; }
    public void setTimeOffering(int time) { timeOffering = time; }

    public SunmaskTradeStore getTradeStore() {
        return tradeStore;
    }

    public void setCustomer(Player customer) {
        // Passing null clears the flag, which lets canTradeWith accept the next customer.
        getEntityData().set(IS_TRADING, customer != null);
        this.customer = customer;
    }

    public Player getCustomer() {
        return customer;
    }

    public boolean isTrading() {
        return getEntityData().get(IS_TRADING);
    }

    public boolean canTradeWith(Player player) {
        return !isTrading() && isOfferingTrade() && SunmaskMasks.isMask(player.getItemBySlot(EquipmentSlot.HEAD));
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Trading also needs no current target and a living mob; otherwise PASS lets the normal
        // interaction go on.
        if (canTradeWith(player) && getTarget() == null && isAlive()) {
            openTrade(player);
            return InteractionResult.SUCCESS;
        } else {
            return InteractionResult.PASS;
        }
    }

    public void openTrade(Player player) {
        setCustomer(player);
        // Only a server player gets a menu, and the menu is built with this entity.
        if (player instanceof ServerPlayer serverPlayer && getTarget() == null && isAlive()) {
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (id, inventory, pl) -> new SunmaskTradeMenu(id, inventory, this),
                    getDisplayName()
            ));
        }
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData groupData) {
        // Commands anchor the home to the spawn point with a 25-block radius.
        if (reason == EntitySpawnReason.COMMAND) setHomeTo(blockPosition(), 25);
        return super.finalizeSpawn(level, difficulty, reason, groupData);
    }

    @Override
    public boolean requiresCustomPersistence() {
        // Returning true keeps the mob from despawning.
        return true;
    }

    public UUID getMisbehavedPlayerId() {
        return misbehavedPlayer;
    }

    public void setMisbehavedPlayerId(UUID player) {
        this.misbehavedPlayer = player;
    }

    public LivingEntity getMisbehavedPlayer() {
        UUID id = getMisbehavedPlayerId();
        // The UUID is resolved only on the server, and only to a player currently in this level;
        // otherwise the result is null.
        return id != null && level() instanceof ServerLevel serverLevel ? serverLevel.getPlayerByUUID(id) : null;
    }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        UUID misbehavedPlayer = getMisbehavedPlayerId();
        // When the key is absent, loading reads the mark back as null.
        if (misbehavedPlayer != null) output.store("MisbehavedPlayer", UUIDUtil.CODEC, misbehavedPlayer);
        output.putInt("TimeOffering", timeOffering);
        // The stacks are written only while an offer exists. On load, missing keys become empty
        // stacks, so having no offer survives a save.
        if (isOfferingTrade()) {
            output.store("OfferInput", ItemStack.CODEC, getOfferInput());
            output.store("OfferOutput", ItemStack.CODEC, getOfferOutput());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setMisbehavedPlayerId(input.read("MisbehavedPlayer", UUIDUtil.CODEC).orElse(null));
        // A missing timer reads as 0, so the next server tick rolls a new offer if the store has
        // stock.
        timeOffering = input.getIntOr("TimeOffering", 0);
        setOfferStacks(input.read("OfferInput", ItemStack.CODEC).orElse(ItemStack.EMPTY),
                input.read("OfferOutput", ItemStack.CODEC).orElse(ItemStack.EMPTY));
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Uses the base masked-person attributes unchanged.
        return MaskedPersonEntity.createAttributes();
    }
}
