/*
 * A non-damageable entity that hovers inside a one-block cube and, on the server, replays a stored
 * action (placing a block, breaking a block, or a melee hit) on entities that enter an inset box
 * in that cube. setPlaceEffect, setBreakEffect or setHitEffect choose the effect, store its
 * payload and set the cube corners origPos/origPos1. tick then calls move, which keeps the entity
 * inside the cube and calls collide, then triggerEffect. Triggering sets the synced dying flag:
 * the server discards the entity once its counter passes 25, and the client fades the wing colours
 * to white. Size, seed, dying flag and caster are synced, and are saved with the payloads and the
 * effect ordinal.
 */
package com.selvitec.arcana.entity.butterfly;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.config.MandatoryFun;
import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.entity.ModEntityDataSerializers;
import com.selvitec.arcana.handlers.ServerHandler;
import com.selvitec.arcana.item.kingsbrand.Kingsbrand;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.FakePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ButterflyEntity extends Entity {

    public static final String entityName = "butterfly_entity";

    /**
     * Kind of stored action. Its ordinal is what gets saved under TAG_EFFECT, so reordering the
     * constants changes how saved entities load.
     */
    public enum EFFECT {
        HIT, SHOOT, PLACE, BREAK, NONE
    }

    /**
     * Save-data keys read by readAdditionalSaveData and written by addAdditionalSaveData.
     */
    private static final String TAG_SIZE = "selvitec_SIZE";
    private static final String TAG_RANDOM_SEED = "selvitec_RANDOM_SEED";
    private static final String TAG_PLACE_BLOCK = "selvitec_PLACE_BLOCK";
    private static final String TAG_BREAK_BLOCK = "selvitec_BREAK_BLOCK";
    private static final String TAG_HIT = "selvitec_HIT";
    private static final String TAG_DYING = "selvitec_DYING";
    private static final String TAG_CASTER = "selvitec_CASTER";
    private static final String TAG_EFFECT = "selvitec_EFFECT";

    public EFFECT effect = EFFECT.NONE;


    /**
     * Client-only guard so initColor seeds the colours just once.
     */
    boolean colorstarted = false;
    /**
     * Counts ticks since the dying flag was seen. The client uses 0 to retarget the colours once;
     * the server discards the entity when the count exceeds 25.
     */
    int dying = 0;

    private static final EntityDataAccessor<Float> SIZE = SynchedEntityData.defineId(ButterflyEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> RANDOM_SEED = SynchedEntityData.defineId(ButterflyEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DYING = SynchedEntityData.defineId(ButterflyEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * The caster UUID is synced through the mod's own optional-UUID serializer, so clients can
     * compare it in isInvisibleTo.
     */
    private static final EntityDataAccessor<Optional<UUID>> CASTER = SynchedEntityData.defineId(ButterflyEntity.class, ModEntityDataSerializers.OPTIONAL_UUID);

    private AABB zero = new AABB(0,0,0,0,0,0);

    /**
     * Built lazily in move from origPos/origPos1 shrunk by 0.25 on each side. For origPos
     * (10,64,-3) it spans x 10.25–10.75, y 64.25–64.75, z -2.75 to -2.25. Once built, it does not
     * follow later changes to origPos.
     */
    public AABB aabb;
    /**
     * Opposite corners of the unit cube the entity stays in; origPos1 is always origPos offset by
     * (1,1,1).
     */
    public BlockPos origPos, origPos1;

    /**
     * Wing angle in degrees and its previous value, with the per-tick speed and the current flap
     * limits that flap rerolls.
     */
    public float angle =0, prevangle = 0.0f, wingspeed = 0.0f,
            topstop = 89f, bottomstop = -29f, defaultSize = 0.30f;
    /**
     * Client-only, created on the first client tick from the synced seed.
     */
    public Random rng;

    /**
     * Six rows of four channels, each 0–254; colorUpdate only drifts the first three channels of
     * each row.
     */
    public float[][] colors = new float[6][4];
    public float[][] targets = new float[6][4];

    SerializableBlockPlace placeBlock;
    SerializableBlockBreak breakBlock;
    SerializableHit hit;

    public ButterflyEntity(EntityType entityType, Level world) {
        super(entityType, world);
    }

    public ButterflyEntity(Level world) {
        this(ModEntities.BUTTERFLY.get(), world);
    }

    public ButterflyEntity(Level world, Player caster, int seed, float size) {
        this(world);
        this.setCasterUUID(caster.getUUID());
        this.setSize(size);
        this.setSeed(seed);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // These defaults match the fallbacks in readAdditionalSaveData.
        builder.define(SIZE, defaultSize);
        builder.define(RANDOM_SEED, 812389532);
        builder.define(DYING, false);
        builder.define(CASTER, Optional.empty());
    }

    @Override
    public void tick() {
        super.tick();

        if(this.level().isClientSide()) {
            // Copying yRot into yRotO removes rotation interpolation on the client.
            this.yRotO = yRot;
            if(rng == null)
                rng = new Random(getSeed());

            if(getSize() == 0.0f) {
                setSize(defaultSize);
            }

            if(!getDying()) {
                initColor();
                flap();
                colorUpdate(1.0f, true);
            } else {
                // On the first dying tick every RGB target becomes 255, and with step 10 and no
                // reroll the colours reach white within 26 ticks.
                if(dying == 0)
                    for (int i = 0; i < targets.length; i++) {
                        targets[i][0] = 255;
                        targets[i][1] = 255;
                        targets[i][2] = 255;
                    }
                // Freezing prevangle stops the wings from interpolating while dying.
                prevangle = angle;
                dying++;
                colorUpdate(10.0f, false);
            }
        } else {
            // Movement continues while dying; only the entity scan in move is skipped.
            if(getDying()) {
                dying++;
                if(dying > 25)
                    discard();
            }
            // Fallback when no effect setter ran: the cube is the block the entity spawned in.
            if(origPos == null) {
                origPos = this.blockPosition();
                origPos1 = origPos.offset(1,1,1);
            }
            move();
        }
    }

    @Override
    public boolean hurtServer(ServerLevel serverLevel, DamageSource source, float amount) {
        return false;
    }

    /**
     * Server-only movement. The velocity is added straight to the position with setPos, so blocks
     * do not stop it.
     */
    public void move() {
        xRot = -30f;
        yRot %= 360f;
        Vec3 motion = this.getDeltaMovement();
        double motionX = motion.x;
        double motionY = motion.y;
        double motionZ = motion.z;
        Vec3 pos = this.position();

        // Horizontal drift is a fixed 0.01 blocks per tick along the look vector, with the X
        // component negated.
        motionX = - 0.01 * this.getLookAngle().x;
        motionZ = 0.01 * this.getLookAngle().z;
        // Within 0.1 of any vertical face of the cube, the entity turns toward the cube centre
        // using the yaw from atan2(dx, dz).
        if(pos.x() - origPos.getX() < 0.1 || pos.z() - origPos.getZ() < 0.1 || origPos1.getX() - pos.x() < 0.1 || origPos1.getZ() - pos.z() < 0.1) {
            Vec3 center = EffectUtil.fromBlockPos(origPos).add(0.5,0.5,0.5);
            Vec3 moveTo = center.subtract(this.position());
            float yawto = EffectUtil.toDegrees((float) Math.atan2(moveTo.x, moveTo.z));
            float diff = rotateTowards(yawto);
            yRot += diff;
            yRot = Mth.wrapDegrees(yRot);
        }

        // Vertically it climbs at 0.02 near the floor and sinks near the top. Otherwise, every
        // 30th server tick it picks a speed in [-0.02, 0.02); in between it keeps the previous Y
        // motion.
        if(pos.y() - origPos.getY() < 0.1){
            motionY = 0.02;
        } else {
            if(origPos1.getY() - pos.y() < 0.1) {
                motionY = -0.02;
            } else if(ServerHandler.tickCounter % 30 == 0) {
                motionY = (random.nextFloat() * 0.04 - 0.02);
            }

            // entities are only checked while not at the bottom of the block space
            if(!getDying()) {
                double inset = 0.25;
                if(aabb == null && origPos != null && origPos1 != null)
                    aabb = new AABB(origPos.getX()+inset, origPos.getY()+inset, origPos.getZ()+inset,
                            origPos1.getX() - inset, origPos1.getY() - inset, origPos1.getZ() - inset);
                // The box can contain the entity itself, which is skipped.
                List<Entity> entities = level().getEntitiesOfClass(Entity.class, aabb);

                if (entities.size() > 0) {
                    for (Entity e : entities) {
                        if (e == this)
                            continue;
                        // The scan stops on the first true result. HIT always returns false, so
                        // every LivingEntity that passes collide in that tick is attacked.
                        if (collide(e))
                            break;
                    }
                }
            }
        }

        this.setDeltaMovement(motionX, motionY, motionZ);
        Vec3 newpos = this.position().add(getDeltaMovement());
        this.setPos(newpos.x, newpos.y, newpos.z);
    }

    /**
     * Within 10 degrees of the target it returns a jitter in [-1, 1). Otherwise it always turns +5
     * degrees, whichever side the target is on.
     */
    public float rotateTowards(float yaw) {
        return Math.abs(Mth.wrapDegrees(yaw - yRot)) < 10f ? (random.nextFloat() * 2f - 1f) : 5f;
    }

    public void startDying() {
        setDying(true);
    }

    /**
     * Fills colours and targets with identical random values, so nothing drifts until colorUpdate
     * rerolls a target.
     */
    public void initColor() {
        if(colorstarted == false) {
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 4; j++) {
                    colors[i][j] = rng.nextInt(255);
                    targets[i][j] = colors[i][j];
                }
            }

            colorstarted = true;
        }
    }

    /**
     * Moves each channel toward its target by at most step, without overshooting: colour 250,
     * target 255, step 10 gives 255. A reached channel gets a new random target only when reroll
     * is true.
     */
    public void colorUpdate(float step, boolean reroll) {
        for(int i = 0; i < 6; i++){
            for(int j = 0; j < 3; j++) {
                float color = colors[i][j];
                float target = targets[i][j];

                if(color == target) {
                    if(reroll)
                        targets[i][j] = rng.nextInt(255);
                } else if(color > target){
                    colors[i][j] = colors[i][j] - Math.min(step, color - target);
                } else if(color < target) {
                    colors[i][j] = colors[i][j] + Math.min(step, target - color);
                }
            }
        }
    }

    /**
     * Wing speed is drawn between 120/15 = 8 and 120/5 = 24 degrees per tick. At the bottom, or on
     * the first call when speed is 0, it picks an upward speed and a new top stop in (78, 90]. At
     * the top it picks a downward speed and a bottom stop in [-30, -24).
     */
    public void flap() {
        prevangle = angle;
        float wingrange = 120f;
        float fastestFlap = 5f, slowestFlap = 15f;
        float slowestSpeed = wingrange/slowestFlap,
                fastestSpeed = wingrange/fastestFlap;
        angle += wingspeed;
        if(angle <= bottomstop || wingspeed == 0) {
            wingspeed = rng.nextFloat() *
                    (fastestSpeed - slowestSpeed) + slowestSpeed;
            topstop = 90 - rng.nextFloat() * 12f;
        }
        if(angle >= topstop) {
            wingspeed = -(rng.nextFloat() *
                    (fastestSpeed - slowestSpeed) + slowestSpeed);
            bottomstop = -30 + rng.nextFloat() * 6f;
        }
        angle = correctAngle(angle, -30, 90);
    }

    /**
     * Takes value modulo the range (120 for -30..90), keeping Java's sign, then clamps it. For
     * example, 100 stays 100 and clamps to 90, and -35 clamps to -30.
     */
    public float correctAngle(float value, float bottom, float top) {
        float ret = value % (top - bottom);
        if(ret > top)
            ret = top;
        if(ret < bottom)
            ret = bottom;

        return ret;
    }

    /**
     * The cube is the block next to pos on the direction side, and the entity starts at its
     * centre. The stack is stored as given, without a copy.
     */
    public void setPlaceEffect(BlockPos pos, Direction direction, BlockState state, ItemStack stack) {
        effect = EFFECT.PLACE;
        placeBlock = new SerializableBlockPlace();
        placeBlock.loc = pos;
        placeBlock.state = state;
        placeBlock.stack = stack;
        origPos = pos.relative(direction);
        origPos1 = origPos.offset(1,1,1);
        this.setPos(origPos.getX() + 0.5, origPos.getY() + 0.5, origPos.getZ() + 0.5);
    }

    public void setBreakEffect(BlockPos pos, Direction direction, BlockState state) {
        effect = EFFECT.BREAK;
        // The recorded state is later compared against the world, so the break only happens if the
        // block is unchanged.
        breakBlock = new SerializableBlockBreak(pos, state);
        origPos = pos.relative(direction);
        origPos1 = origPos.offset(1,1,1);
        this.setPos(origPos.getX() + 0.5, origPos.getY() + 0.5, origPos.getZ() + 0.5);
    }

    /**
     * Snapshots the player's held items, active effects, facing, attack cooldown and position, so
     * the hit can be replayed later from where it was made.
     */
    public void setHitEffect(Player player, ItemStack stack, ItemStack offstack) {
        effect = EFFECT.HIT;
        hit = new SerializableHit();
        hit.stack = stack.copy();
        hit.offstack = offstack.copy();
        hit.initialPosition = player.position();
        hit.effects = new ArrayList<>();
        for(MobEffectInstance effect : player.getActiveEffects())
            hit.effects.add(new MobEffectInstance(effect));
        // 0.017453292 converts degrees to radians, giving a horizontal unit vector from the
        // player's yaw.
        hit.knockback = new Vec3(Mth.sin(player.yRot * 0.017453292F), 0.0D, -Mth.cos(player.yRot * 0.017453292F));
        hit.cooled = getCooledAttackStrength(player);
        hit.rotyaw = player.yRot;
        hit.rotpit = player.xRot;
        // The cube is the block containing the point one horizontal look step in front of the
        // player's eyes.
        origPos = Utils.toBlockPos(player.getEyePosition(1.0f)
                .add(player.getLookAngle().subtract(0,player.getLookAngle().y,0)));
        origPos1 = origPos.offset(1,1,1);
        this.setPos(origPos.getX() + 0.5, origPos.getY() + 0.5, origPos.getZ() + 0.5);
    }

    public float getCooledAttackStrength(Player player) {
        // Returns the attack charge in [0, 1] at partial tick 0.5; triggerEffect inverts this to
        // restore the charge.
        return player.getAttackStrengthScale(0.5F);
    }

    public void attack(FakePlayer player, Entity target) {
        player.attack(target);
    }

    /**
     * Returns true only when a PLACE or BREAK was processed. Guard failures, HIT and the other
     * kinds return false.
     */
    public boolean triggerEffect(Entity e) {
        if(effect == EFFECT.PLACE) {
            if(placeBlock == null || placeBlock.loc == null
                    || level() == null || getCasterUUID() == null)
                return false;
            // It places only into air and only when the state change succeeds; otherwise the
            // stored stack drops where the butterfly is.
            if (Utils.isBlockAir(level(), placeBlock.loc)
                    && EffectUtil.tryChangeBlockState(false, placeBlock.loc, placeBlock.state,
                    level(), level().getPlayerByUUID(getCasterUUID()), getCasterUUID()))
                ;
            else {
                if(e.level() instanceof ServerLevel serverLevel) {
                    spawnAtLocation(serverLevel, placeBlock.stack);
                }
            }
            startDying();
            return true;
        } else if(effect == EFFECT.BREAK) {
            if(breakBlock == null || breakBlock.getLoc() == null
                    || level() == null || getCasterUUID() == null)
                return false;
            if (level().getBlockState(breakBlock.loc).equals(breakBlock.state)) {
                boolean changed = EffectUtil.tryChangeBlockState(false, breakBlock.loc, Blocks.AIR.defaultBlockState(),
                        level(), level().getPlayerByUUID(getCasterUUID()), getCasterUUID());
                // Drops and the fun requirement happen only if the block was actually removed; the
                // entity starts dying either way.
                if(changed) {
                    if (level().getPlayerByUUID(getCasterUUID()) != null) {
                        MandatoryFun.completeFunReq(level().getPlayerByUUID(getCasterUUID()),
                                MandatoryFun.FUN_REQS.BUTTERFLY_FUTURE_BLOCK_REMOVE);
                    }
                    Block.dropResources(breakBlock.state, level(), breakBlock.loc);
                }
            }

            startDying();
            return true;
        } else if(effect == EFFECT.HIT) {
            // Replays the snapshot through a fake player set to the original position and
            // rotation, then attacks as if the player had hit e.
            if(e instanceof LivingEntity && hit.stack != null){
                SafeFakePlayer fake = SafeFakePlayer.createFakePlayerIfNull((ServerLevel) this.level());
                fake.setPos(hit.initialPosition.x, hit.initialPosition.y, hit.initialPosition.z);
                fake.setPosRaw(hit.initialPosition.x, hit.initialPosition.y, hit.initialPosition.z);
                fake.yRot = hit.rotyaw;
                fake.xRot = hit.rotpit;
                try {
                    // Clears whatever the fake player still holds, with its attribute modifiers,
                    // before the copied items are equipped.
                    resetFakePlayerEquipment(fake);
                    ItemStack mainHand = hit.stack.copy();
                    ItemStack offHand = hit.offstack == null ? ItemStack.EMPTY : hit.offstack.copy();
                    fake.setItemInHand(InteractionHand.MAIN_HAND, mainHand);
                    fake.setItemInHand(InteractionHand.OFF_HAND, offHand);
                    Kingsbrand.updateAttr(mainHand, fake, EquipmentSlot.MAINHAND);
                    Kingsbrand.updateAttr(offHand, fake, EquipmentSlot.OFFHAND);

                    // Inverts getAttackStrengthScale(0.5): ticker = ceil(cooled × delay − 0.5).
                    // With cooled 1.0 and delay 10 this gives 10, a full charge.
                    fake.attackStrengthTicker = Math.max(0, Mth.ceil(Mth.clamp(hit.cooled, 0.0f, 1.0f) * fake.getCurrentItemAttackStrengthDelay() - 0.5f));
                    // The fake player's effects are replaced by the snapshot, minus FORESIGHT.
                    fake.removeAllEffects();
                    if(hit.effects != null && hit.effects.size() > 0) {
                        for (MobEffectInstance ei : hit.effects) {
                            if(ei.getEffect().value() == ModEffects.FORESIGHT.get())
                                continue;
                            fake.addEffect(new MobEffectInstance(ei));
                        }
                    }
                    attack(fake, e);
                }
                catch(Exception ex) {
                    Utils.err(ex.toString());
                }


                startDying();
            }
            return false;
        }
        return false;
    }

    /**
     * Ends enchantment location effects and removes held items' attribute modifiers before
     * emptying both hands, so nothing lingers onto the next equip.
     */
    private static void resetFakePlayerEquipment(FakePlayer player) {
        EnchantmentHelper.stopLocationBasedEffects(player.getMainHandItem(), player, EquipmentSlot.MAINHAND);
        EnchantmentHelper.stopLocationBasedEffects(player.getOffhandItem(), player, EquipmentSlot.OFFHAND);
        removeItemAttributes(player.getMainHandItem(), player, EquipmentSlot.MAINHAND);
        removeItemAttributes(player.getOffhandItem(), player, EquipmentSlot.OFFHAND);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
    }

    private static void removeItemAttributes(ItemStack stack, FakePlayer player, EquipmentSlot slot) {
        // Each modifier the stack grants in this slot is removed by its id.
        stack.forEachModifier(slot, (attribute, modifier) -> {
            AttributeInstance attributeInstance = player.getAttributes().getInstance(attribute);
            if (attributeInstance != null) {
                attributeInstance.removeModifier(modifier.id());
            }
        });
    }

    @Override
    public boolean isPickable() {
        // Returns false, so crosshair ray picks ignore the entity.
        return false;
    }

    @Override
    public boolean isInvisible() {
        // Checks against the proxy's local player; with no player the entity counts as visible.
        Player player = SelvitecArcanaMod.proxy.getPlayer();
        return player == null ? false : isInvisibleTo(player);
    }

    @Override
    public boolean isInvisibleTo(Player player) {
        // Hidden from everyone but the caster unless the config allows others to see it.
        return !MTConfig.BUTTERFLY_EFFECT_VISIBLE_TO_OTHERS && !player.getUUID().equals(getCasterUUID());
    }

    public void setCasterUUID(UUID uuid) {
        this.entityData.set(CASTER, Optional.of(uuid));
    }

    public UUID getCasterUUID() {
        // With no caster set this returns a new random UUID on every call, so callers never get
        // null.
        return this.entityData.get(CASTER).orElse(UUID.randomUUID());
    }

    public boolean collide(Entity e) {
        // Never triggers on the client, on the caster, on another butterfly, or on an entity the
        // contract circle marks immune.
        return level().isClientSide()
                || (getCasterUUID() != null && e.getUUID().equals(getCasterUUID()))
                || e instanceof ButterflyEntity
                || ContractArcaneCircleTileEntity.isImmuneToSpell(level(), getCasterUUID(), e)
                ? false : triggerEffect(e);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        setSize(input.getFloatOr(TAG_SIZE, defaultSize));
        setSeed(input.getIntOr(TAG_RANDOM_SEED, 812389532));
        setDying(input.getBooleanOr(TAG_DYING, false));
        // The caster is only set when one was saved, leaving the synced empty default otherwise.
        input.read(TAG_CASTER, UUIDUtil.CODEC).ifPresent(this::setCasterUUID);
        placeBlock = input.read(TAG_PLACE_BLOCK, SerializableBlockPlace.CODEC).orElse(null);
        breakBlock = input.read(TAG_BREAK_BLOCK, SerializableBlockBreak.CODEC).orElse(null);
        hit = input.read(TAG_HIT, SerializableHit.CODEC).orElse(null);
        // An out-of-range index keeps the current effect.
        int effectIdx = input.getIntOr(TAG_EFFECT, EFFECT.NONE.ordinal());
        if(effectIdx < EFFECT.values().length)
            effect = EFFECT.values()[effectIdx];
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat(TAG_SIZE, getSize());
        output.putInt(TAG_RANDOM_SEED, getSeed());
        output.putBoolean(TAG_DYING, getDying());
        // The caster is always written, so an unset caster saves the random UUID that
        // getCasterUUID returns.
        output.store(TAG_CASTER, UUIDUtil.CODEC, getCasterUUID());

        // Only non-null payloads are written; readAdditionalSaveData turns a missing key back into
        // null.
        if(placeBlock != null)
            output.store(TAG_PLACE_BLOCK, SerializableBlockPlace.CODEC, placeBlock);
        if(breakBlock != null)
            output.store(TAG_BREAK_BLOCK, SerializableBlockBreak.CODEC, breakBlock);
        if(hit != null)
            output.store(TAG_HIT, SerializableHit.CODEC, hit);
        output.putInt(TAG_EFFECT, effect.ordinal());
    }

    public float getSize() {
        return this.entityData.get(SIZE);
    }

    public void setSize(float size) {
        this.entityData.set(SIZE, size);
    }

    public int getSeed() {
        return this.entityData.get(RANDOM_SEED);
    }

    public void setSeed(int seed) {
        this.entityData.set(RANDOM_SEED, seed);
    }

    /**
     * Synced, so the client switches to the fade when the server calls startDying.
     */
    public boolean getDying() {
        return this.entityData.get(DYING);
    }

    public void setDying(boolean dying) {
        this.entityData.set(DYING, dying);
    }

}
