// Stand-in for Minecraft's LivingEntity: health, effects, attributes, equipment, item use, damage and knockback, with simple gravity and friction.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class LivingEntity extends Entity implements ItemOwner {
    private final AttributeMap attributes = new AttributeMap();
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** The stacks whose attribute modifiers are applied, per slot. */
    private final Map<EquipmentSlot, ItemStack> appliedEquipment = new EnumMap<>(EquipmentSlot.class);
    /** The modifiers applied from each slot, so a stack whose modifiers change in place is seen too. */
    private final Map<EquipmentSlot, ItemAttributeModifiers> appliedModifiers = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    public int hurtTime;
    public int hurtDuration = 10;
    public int deathTime;
    public int invulnerableTime;
    protected float lastHurt;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm;
    public float yBodyRot;

    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }
    public float yHeadRot;
    /** Body and head yaw of the previous tick, for interpolation. */
    public float yBodyRotO;
    public float yHeadRotO;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    protected boolean dead;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usingHand = InteractionHand.MAIN_HAND;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private DamageSource lastDamageSource;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        net.minecraft.world.entity.ai.attributes.AttributeSupplier defaults =
                net.minecraft.world.entity.ai.attributes.DefaultAttributes.getSupplier(type);
        if (defaults != null) defaults.applyTo(attributes);
        this.health = getMaxHealth();
    }

    /**
     * Minecraft's list is longer. It also has ARMOR_TOUGHNESS, MAX_ABSORPTION, SCALE,
     * SAFE_FALL_DISTANCE and FALL_DAMAGE_MULTIPLIER, among others.
     */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createLivingAttributes() {
        return net.minecraft.world.entity.ai.attributes.AttributeSupplier.builder()
                .add(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.GRAVITY);
    }

    private Entity lastHurtMob;

    public void setLastHurtMob(Entity target) {
        this.lastHurtMob = target;
    }

    public Entity getLastHurtMob() {
        return lastHurtMob;
    }

    /** Whether this entity may attack {@code target}: living, and not a creative or spectating player. */
    public boolean canAttack(LivingEntity target) {
        return target.isAlive() && !(target instanceof net.minecraft.world.entity.player.Player player
                && (player.isCreative() || player.isSpectator()));
    }

    /** Whether a block ray from this entity's eyes reaches the other's eyes. */
    public boolean hasLineOfSight(Entity entity) {
        // The client's player sees the server's entities: the two sides share one world.
        if (entity.level().dimension() != level().dimension()) return false;
        // There is no distance cap here, whereas Minecraft returns false past 128 blocks before
        // casting the ray.
        net.minecraft.world.phys.Vec3 from = new net.minecraft.world.phys.Vec3(getX(), getEyeY(), getZ());
        net.minecraft.world.phys.Vec3 to = new net.minecraft.world.phys.Vec3(entity.getX(), entity.getEyeY(), entity.getZ());
        return level().clip(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, this)).getType() == net.minecraft.world.phys.HitResult.Type.MISS;
    }

    // ---- attributes ----

    public AttributeMap getAttributes() {
        return attributes;
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        // Minecraft updates equipment modifiers once a tick and only looks the instance up here.
        // This stub brings them up to date on every read.
        refreshEquipmentModifiers();
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getValue();
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getBaseValue();
    }

    /** Swaps the attribute modifiers of equipment that changed since the last look. */
    private void refreshEquipmentModifiers() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = getItemBySlot(slot);
            ItemStack before = appliedEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemAttributeModifiers mods = now.isEmpty() ? ItemAttributeModifiers.EMPTY
                    : now.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
            ItemAttributeModifiers applied = appliedModifiers.getOrDefault(slot, ItemAttributeModifiers.EMPTY);
            if (now == before && (now.isEmpty() || now.getCount() > 0) && mods.equals(applied)) continue;
            applied.forEach(slot, (attr, mod) -> attributes.getInstance(attr).removeModifier(mod.id()));
            mods.forEach(slot, (attr, mod) -> attributes.getInstance(attr).addTransientModifier(mod));
            appliedEquipment.put(slot, now);
            appliedModifiers.put(slot, mods);
        }
    }

    // ---- health ----

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) attributes.getValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (getHealth() > 0.0F) setHealth(getHealth() + amount);
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        // Only the lower bound is kept here. Minecraft also caps absorption at the MAX_ABSORPTION
        // attribute.
        this.absorptionAmount = Math.max(0.0F, amount);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator();
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public DamageSource getLastDamageSource() {
        return lastDamageSource;
    }

    /**
     * Applies damage: no damage while invulnerable or dead; within the first half of the
     * invulnerability window only the excess over the last hit counts; absorption is used up
     * first. At zero health the entity dies.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying()) return false;
        if (!net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        // A hit wakes a sleeper.
        if (isSleeping()) stopSleeping();
        float baseAmount = amount;
        float healthBefore = getHealth() + getAbsorptionAmount();
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(net.minecraft.world.effect.MobEffects.FIRE_RESISTANCE)) return false;
        amount -= applyItemBlocking(level, source, amount);
        if (amount <= 0.0F) {
            net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, baseAmount, 0.0F, true);
            return false;
        }
        boolean full = true;
        // Minecraft tests BYPASSES_COOLDOWN here, not BYPASSES_INVULNERABILITY.
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            if (amount <= lastHurt) return false;
            actuallyHurt(level, source, amount - lastHurt);
            lastHurt = amount;
            full = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(level, source, amount);
            hurtTime = hurtDuration;
        }
        lastDamageSource = source;
        if (source.getEntity() instanceof LivingEntity attacker) setLastHurtByMob(attacker);
        if (source.getEntity() instanceof net.minecraft.world.entity.player.Player hurter) setLastHurtByPlayer(hurter, 100);
        // Minecraft checks the NO_KNOCKBACK tag instead. It also pushes when there is no direct
        // entity, in a random direction.
        if (full && source.getDirectEntity() != null && !source.is(DamageTypeTags.IS_EXPLOSION)) {
            Vec3 from = source.getDirectEntity().position();
            knockback(0.4, from.x - getX(), from.z - getZ());
        }
        net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, baseAmount,
                Math.max(0.0F, healthBefore - getHealth() - getAbsorptionAmount()), false);
        if (isDeadOrDying() && net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) die(source);
        return true;
    }

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return isInvulnerableToBase(source);
    }

    /** How much of a hit the held item blocks; nothing is held up as a shield here. */
    protected float applyItemBlocking(ServerLevel level, DamageSource source, float amount) {
        return 0.0F;
    }

    /** The hit, less what Resistance takes off, is taken from absorption first, then health. */
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        // Unlike Minecraft, armour is not taken off first, because getDamageAfterArmorAbsorb is
        // not applied on this path.
        amount = getDamageAfterMagicAbsorb(source, amount);
        float afterAbsorption = Math.max(amount - absorptionAmount, 0.0F);
        setAbsorptionAmount(absorptionAmount - (amount - afterAbsorption));
        if (afterAbsorption != 0.0F) setHealth(getHealth() - afterAbsorption);
    }

    /** A landing hurts a point for each block fallen past the first three. */
    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        // Minecraft takes the safe distance and a multiplier from the SAFE_FALL_DISTANCE and
        // FALL_DAMAGE_MULTIPLIER attributes, while here the three blocks are fixed. A 5.5-block
        // fall with multiplier 1 gives ceil(2.5) = 3.
        int damage = net.minecraft.util.Mth.ceil((fallDistance - 3.0) * multiplier);
        if (damage <= 0) return false;
        hurt(source, damage);
        return true;
    }

    public void die(DamageSource source) {
        if (!isRemoved() && !dead) {
            // Minecraft also sets the DYING pose and awards the killer its score here.
            dead = true;
            level().broadcastEntityEvent(this, (byte) 3);
            if (level() instanceof ServerLevel server) dropAllDeathLoot(server, source);
            if (level() instanceof ServerLevel) net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        }
    }

    protected void tickDeath() {
        if (++deathTime >= 20 && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    @Override
    public void kill(ServerLevel level) {
        hurtServer(level, damageSources().genericKill(), Float.MAX_VALUE);
    }

    /** Pushes away from a point at (x, z) relative to this entity, less by knockback resistance. */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        Vec3 v = getDeltaMovement();
        // Minecraft first replaces a near-zero (x, z) with a small random direction, and this stub
        // does not.
        Vec3 dir = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(v.x / 2.0 - dir.x, onGround() ? Math.min(0.4, v.y / 2.0 + strength) : v.y, v.z / 2.0 - dir.z);
    }

    public void swing(InteractionHand hand) {
        // Minecraft restarts a swing only once half of the current one has passed, starts the
        // count at -1 and broadcasts it. Here each call restarts at 0.
        swinging = true;
        swingTime = 0;
        swingingArm = hand;
    }

    public void swing(InteractionHand hand, net.minecraft.world.item.component.SwingAnimation animation, boolean updateSelf) {
        swing(hand);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        // updateSelf is ignored. In Minecraft it decides whether the swinging player is sent the
        // animation too.
        swing(hand);
    }

    public HumanoidArm getMainArm() {
        // This is fixed to the right arm here, while Minecraft leaves the choice to each kind of
        // entity, such as a mob's left-handed flag.
        return HumanoidArm.RIGHT;
    }

    /** Blocking is holding up, in use, an item whose use is to block. */
    public boolean isBlocking() {
        return isUsingItem() && getUseItem().getUseAnimation() == net.minecraft.world.item.ItemUseAnimation.BLOCK;
    }

    /** The shared flag of elytra gliding: a player starts it, and it ends once the entity can no longer glide. */
    protected boolean fallFlying;

    public boolean isFallFlying() {
        return fallFlying;
    }

    /** In the air, riding nothing, with a glider worn on the chest. */
    protected boolean canGlide() {
        // Minecraft also refuses while Levitation is active, and it checks every slot for a glider
        // equipped there that its next damage won't break. This stub looks at the chest only.
        return !onGround() && !isPassenger() && getItemBySlot(EquipmentSlot.CHEST).has(DataComponents.GLIDER);
    }

    public boolean onClimbable() {
        return false;
    }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        if (!canBeAffected(effect)) return false;
        boolean server = level() instanceof ServerLevel && !level().isClientSide();
        net.fabricmc.fabric.api.entity.event.v1.effect.EffectEventContext ctx = new net.fabricmc.fabric.api.entity.event.v1.effect.EffectEventContext(source);
        if (server && !net.fabricmc.fabric.api.entity.event.v1.effect.ServerMobEffectEvents.ALLOW_ADD.invoker().allowAdd(effect, this, ctx)) return false;
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (server) net.fabricmc.fabric.api.entity.event.v1.effect.ServerMobEffectEvents.BEFORE_ADD.invoker().beforeAdd(effect, this, ctx);
        if (old == null) {
            activeEffects.put(effect.getEffect(), effect);
            effect.getEffect().value().onEffectStarted(this, effect.getAmplifier());
            effect.getEffect().value().addAttributeModifiers(this, effect.getAmplifier());
            if (server) net.fabricmc.fabric.api.entity.event.v1.effect.ServerMobEffectEvents.AFTER_ADD.invoker().afterAdd(effect, this, ctx);
            return true;
        }
        if (old.update(effect)) {
            old.getEffect().value().addAttributeModifiers(this, old.getAmplifier());
            return true;
        }
        return false;
    }

    public void forceAddEffect(MobEffectInstance effect, Entity source) {
        activeEffects.put(effect.getEffect(), effect);
        effect.getEffect().value().addAttributeModifiers(this, effect.getAmplifier());
    }

    public boolean canBeAffected(MobEffectInstance effect) {
        // This is always true here, while Minecraft refuses some effects by entity-type tag, such
        // as poison and regeneration for types that ignore them.
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() {
        return activeEffects;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance present = activeEffects.get(effect);
        boolean server = level() instanceof ServerLevel && !level().isClientSide();
        net.fabricmc.fabric.api.entity.event.v1.effect.EffectEventContext ctx = net.fabricmc.fabric.api.entity.event.v1.effect.EffectEventContext.NONE;
        if (present != null && server) {
            if (!net.fabricmc.fabric.api.entity.event.v1.effect.ServerMobEffectEvents.ALLOW_EARLY_REMOVE.invoker().allowEarlyRemove(present, this, ctx)) return false;
            net.fabricmc.fabric.api.entity.event.v1.effect.ServerMobEffectEvents.BEFORE_REMOVE.invoker().beforeRemove(present, this, ctx);
        }
        MobEffectInstance removed = removeEffectNoUpdate(effect);
        if (removed != null && server) net.fabricmc.fabric.api.entity.event.v1.effect.ServerMobEffectEvents.AFTER_REMOVE.invoker().afterRemove(removed, this, ctx);
        return removed != null;
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        for (Holder<MobEffect> h : List.copyOf(activeEffects.keySet())) removeEffect(h);
        return any;
    }

    protected void tickEffects() {
        if (!(level() instanceof ServerLevel server)) return;
        List<MobEffectInstance> expired = new java.util.ArrayList<>();
        Iterator<Map.Entry<Holder<MobEffect>, MobEffectInstance>> it = activeEffects.entrySet().iterator();
        while (it.hasNext()) {
            MobEffectInstance inst = it.next().getValue();
            if (!inst.tickServer(server, this, () -> { })) {
                it.remove();
                inst.getEffect().value().removeAttributeModifiers(this);
                expired.add(inst);
            }
        }
        // Expiry events run after the loop, so listeners may add or remove effects.
        for (MobEffectInstance inst : expired) {
            net.fabricmc.fabric.api.entity.event.v1.effect.ServerMobEffectEvents.BEFORE_REMOVE.invoker().beforeRemove(inst, this, net.fabricmc.fabric.api.entity.event.v1.effect.EffectEventContext.NONE);
            net.fabricmc.fabric.api.entity.event.v1.effect.ServerMobEffectEvents.AFTER_REMOVE.invoker().afterRemove(inst, this, net.fabricmc.fabric.api.entity.event.v1.effect.EffectEventContext.NONE);
        }
        setInvisible(hasEffect(net.minecraft.world.effect.MobEffects.INVISIBILITY));
    }

    // ---- equipment and hands ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public boolean isHolding(Item item) {
        return getMainHandItem().is(item) || getOffhandItem().is(item);
    }

    public void onEquippedItemBroken(Item item, EquipmentSlot slot) {
    }

    /** An item this entity holds is drawn turned with its body. */
    @Override
    public float getVisualRotationYInDegrees() {
        return yBodyRot;
    }

    @Override
    public LivingEntity asLivingEntity() {
        return this;
    }

    // ---- item use ----

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            useItem = stack;
            useItemRemaining = stack.getUseDuration(this);
            usingHand = hand;
        }
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public InteractionHand getUsedItemHand() {
        return usingHand;
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    public int getTicksUsingItem() {
        return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    /** Releases the use button: the item's releaseUsing runs, then the use stops. */
    public void releaseUsingItem() {
        if (!useItem.isEmpty()) {
            useItem.releaseUsing(level(), this, useItemRemaining);
        }
        stopUsingItem();
    }

    /** The use ran its full duration: the item finishes and what it returns replaces it in hand. */
    protected void completeUsingItem() {
        if (!isUsingItem()) return;
        InteractionHand hand = usingHand;
        if (useItem != getItemInHand(hand)) {
            releaseUsingItem();
            return;
        }
        ItemStack result = useItem.finishUsingItem(level(), this);
        if (result != useItem) setItemInHand(hand, result);
        stopUsingItem();
    }

    private void updatingUsingItem() {
        if (!isUsingItem()) return;
        if (!ItemStack.isSameItem(getItemInHand(usingHand), useItem)) {
            stopUsingItem();
            return;
        }
        useItem = getItemInHand(usingHand);
        useItem.onUseTick(level(), this, useItemRemaining);
        // Minecraft completes the use at zero or below, and not for items used on release. This
        // stub completes only when the count reaches exactly zero.
        if (isUsingItem() && --useItemRemaining == 0 && !level().isClientSide()) {
            completeUsingItem();
        }
    }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        refreshEquipmentModifiers();
        updatingUsingItem();
        aiStep();
        // The swing lasts a fixed 6 ticks here, while in Minecraft Haste and Mining Fatigue change
        // that length.
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
    }

    @Override
    public void baseTick() {
        super.baseTick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (lastHurtByPlayerMemoryTime > 0 && --lastHurtByPlayerMemoryTime == 0) lastHurtByPlayer = null;
        double moved = Math.sqrt((getX() - xo) * (getX() - xo) + (getZ() - zo) * (getZ() - zo));
        walkAnimation.update(Math.min((float) moved * 4.0F, 1.0F), 0.4F, 1.0F);
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (isDeadOrDying() && level() instanceof ServerLevel) tickDeath();
        tickEffects();
    }

    /** Movement: gravity and friction, then a move with block collision. */
    public void aiStep() {
        if (fallFlying && !canGlide()) fallFlying = false;
        if (isNoGravity() && getDeltaMovement().lengthSqr() < 1.0E-10) return;
        travel(new Vec3(xxa, yya, zza));
    }

    public void travel(Vec3 input) {
        // The input vector is not used, so the entity only drifts. Minecraft steers by it and
        // takes ground friction from the block below, with 0.6 as the usual value.
        Vec3 v = getDeltaMovement();
        move(MoverType.SELF, v);
        v = getDeltaMovement();
        double gravity = getGravity();
        float friction = onGround() ? 0.6F * 0.91F : 0.91F;
        setDeltaMovement(v.x * friction, (v.y - gravity) * 0.98, v.z * friction);
    }

    @Override
    protected double getDefaultGravity() {
        return getAttributeValue(Attributes.GRAVITY);
    }

    public float getSpeed() {
        return (float) getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    public float getScale() {
        // This is fixed at 1 here, while Minecraft reads the SCALE attribute.
        return 1.0F;
    }

    @Override
    public boolean isSpectator() {
        return false;
    }

    /**
     * Takes another entity's state as the client would receive it from the server: position,
     * rotation, motion, health, effects and the item in use. The client's copy of the player
     * is kept in step this way each client tick.
     */
    public void mirror(LivingEntity from) {
        xo = from.xo;
        yo = from.yo;
        zo = from.zo;
        yRotO = from.yRotO;
        xRotO = from.xRotO;
        setPos(from.position());
        setYRot(from.getYRot());
        setXRot(from.getXRot());
        setDeltaMovement(from.getDeltaMovement());
        setOnGround(from.onGround());
        fallFlying = from.fallFlying;
        setShiftKeyDown(from.isShiftKeyDown());
        moveDist = from.moveDist;
        health = from.health;
        absorptionAmount = from.absorptionAmount;
        hurtTime = from.hurtTime;
        deathTime = from.deathTime;
        activeEffects.clear();
        activeEffects.putAll(from.activeEffects);
        useItem = from.useItem;
        useItemRemaining = from.useItemRemaining;
        usingHand = from.usingHand;
        mirrorSyncedAttachments(from);
    }

    /** Synced Fabric attachments reach the client's copy as the game's sync packets would bring them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void mirrorSyncedAttachments(LivingEntity from) {
        for (var type : net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry.types().values()) {
            if (type.syncCodec() == null) continue;
            if (from instanceof net.minecraft.server.level.ServerPlayer sp && !type.syncPredicate().test(from, sp)) continue;
            setAttached((net.fabricmc.fabric.api.attachment.v1.AttachmentType) type, from.getAttached(type));
        }
    }

    // ---- walking, kill credit, misc hooks ----

    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    /** The player that last hurt this entity, and for how many more ticks that counts for the kill. */
    protected EntityReference<net.minecraft.world.entity.player.Player> lastHurtByPlayer;
    public int lastHurtByPlayerMemoryTime;

    public net.minecraft.world.entity.player.Player getLastHurtByPlayer() {
        if (lastHurtByPlayer == null || lastHurtByPlayerMemoryTime <= 0) return null;
        Entity e = level().getEntity(lastHurtByPlayer.getUUID());
        return e instanceof net.minecraft.world.entity.player.Player p ? p : null;
    }

    public void setLastHurtByPlayer(net.minecraft.world.entity.player.Player player, int memoryTime) {
        lastHurtByPlayer = player == null ? null : new EntityReference<>(player);
        lastHurtByPlayerMemoryTime = memoryTime;
    }

    /** Removes the effect without its removal events. */
    public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed != null) removed.getEffect().value().removeAttributeModifiers(this);
        return removed;
    }

    public float getSwingAnimation(float partialTick) {
        return swinging ? Math.min(1.0F, (swingTime + partialTick) / 6.0F) : 0.0F;
    }

    public void setXxa(float xxa) {
        this.xxa = xxa;
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    public void setYya(float yya) {
        this.yya = yya;
    }

    /** What dying drops: the entity's loot table. */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // Minecraft also checks the mob-loot game rule and drops equipment, custom loot and
        // experience. This stub rolls the loot table only.
        dropFromLootTable(level, source, lastHurtByPlayerMemoryTime > 0);
    }

    /** Rolls the entity's loot table with what killed it, and drops the items where it stands. */
    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean playerKilled) {
        // playerKilled is ignored here. When it is true, Minecraft adds the killing player and its
        // luck to the parameters.
        getLootTable().ifPresent(key -> {
            var params = new net.minecraft.world.level.storage.loot.LootParams.Builder(level)
                    .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, this)
                    .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, position())
                    .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.DAMAGE_SOURCE, source)
                    .withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ATTACKING_ENTITY, source.getEntity())
                    .withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.DIRECT_ATTACKING_ENTITY, source.getDirectEntity())
                    .create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.ENTITY);
            level.getServer().reloadableRegistries().getLootTable(key).getRandomItems(params, stack -> spawnAtLocation(level, stack));
        });
    }

    /** The item this entity attacks with. */
    public ItemStack getWeaponItem() {
        return getMainHandItem();
    }

    /** Knockback this entity's attack adds. */
    protected float getKnockback(Entity target, DamageSource source) {
        return (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK);
    }

    public float getVoicePitch() {
        return (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F;
    }

    public boolean isEffectiveAi() {
        return !level().isClientSide();
    }

    /** The loot table dropped on death; the type's default table. */
    public java.util.Optional<net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable>> getLootTable() {
        return java.util.Optional.of(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE,
                net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(getType()).withPrefix("entities/")));
    }

    /** Ticks the current item has been used, counting the part of this tick. */
    public float getTicksUsingItem(float partialTick) {
        return isUsingItem() ? getTicksUsingItem() + partialTick : 0.0F;
    }

    /** The bed the entity lies in, if any. */
    private net.minecraft.core.BlockPos sleepingPos;

    /** Lies down in the bed at the position. */
    public void startSleeping(net.minecraft.core.BlockPos pos) {
        // Minecraft also marks the bed occupied and moves the entity onto it.
        setPose(Pose.SLEEPING);
        sleepingPos = pos.immutable();
        setDeltaMovement(Vec3.ZERO);
        net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents.START_SLEEPING.invoker().onStartSleeping(this, sleepingPos);
    }

    /** Gets up from the bed; STOP_SLEEPING tells of it with the bed's position. */
    public void stopSleeping() {
        // Minecraft also frees the bed and moves the entity to a spot beside it. It sets the
        // standing pose even when no bed is recorded.
        if (sleepingPos == null) return;
        net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents.STOP_SLEEPING.invoker().onStopSleeping(this, sleepingPos);
        sleepingPos = null;
        setPose(Pose.STANDING);
    }

    public boolean isSleeping() {
        return sleepingPos != null;
    }

    /** Ends elytra gliding. */
    public void stopFallFlying() {
        fallFlying = false;
    }

    protected net.minecraft.sounds.SoundEvent getHurtSound(DamageSource source) {
        // This returns null here, while Minecraft's defaults are the generic hurt and death
        // sounds.
        return null;
    }

    protected net.minecraft.sounds.SoundEvent getDeathSound() {
        return null;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    protected int noActionTime;

    private int arrowCount;

    public int getArrowCount() {
        return arrowCount;
    }

    public void setArrowCount(int count) {
        this.arrowCount = count;
    }

    public int getArmorValue() {
        return net.minecraft.util.Mth.floor(getAttributeValue(Attributes.ARMOR));
    }

    protected float getDamageAfterArmorAbsorb(DamageSource source, float damage) {
        if (source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_ARMOR)) {
            return damage;
        }
        float armor = getArmorValue();
        float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        // Minecraft also damages worn armour and lets weapon enchantments change how much armour
        // counts. Here, 10 armour, no toughness and 8 damage give clamp(6, 2, 20) = 6, so 8 × 0.76
        // = 6.08.
        float effective = net.minecraft.util.Mth.clamp(armor - damage / (2.0F + toughness / 4.0F), armor * 0.2F, 20.0F);
        return damage * (1.0F - effective / 25.0F);
    }

    protected float getDamageAfterMagicAbsorb(DamageSource source, float damage) {
        if (source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_EFFECTS)) {
            return damage;
        }
        net.minecraft.world.effect.MobEffectInstance resistance = getEffect(net.minecraft.world.effect.MobEffects.RESISTANCE);
        if (resistance != null && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_RESISTANCE)) {
            // Minecraft also applies enchantment protection and returns 0 for damage that is not
            // positive. Here amplifier 1 gives 10, so 10 damage becomes 10 × 15/25 = 6.
            int level = (resistance.getAmplifier() + 1) * 5;
            damage = Math.max(damage * (25 - level) / 25.0F, 0.0F);
        }
        return damage;
    }

    public boolean isInvertedHealAndHarm() {
        // This is always false here, while Minecraft checks an entity-type tag for inverted
        // healing and harm.
        return false;
    }

    public boolean isBaby() {
        return false;
    }

    public boolean canBreatheUnderwater() {
        return false;
    }

    public java.util.Optional<net.minecraft.core.BlockPos> getSleepingPos() {
        return java.util.Optional.ofNullable(sleepingPos);
    }

    public void setLastHurtByPlayer(java.util.UUID player, int memoryTime) {
        lastHurtByPlayer = player == null ? null : new EntityReference<>(player);
        lastHurtByPlayerMemoryTime = memoryTime;
    }

    public final SwingState swingState = new SwingState();

    public static final class SwingState {
        public float animation;
        public float oldAnimation;
    }
}
