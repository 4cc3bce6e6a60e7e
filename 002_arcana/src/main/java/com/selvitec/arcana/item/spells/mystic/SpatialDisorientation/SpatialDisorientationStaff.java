/*
 * Implements a staff that, while held in use, either grips one entity near the cursor or marks a
 * point in space, spins up an arcane circle there and flings things along the player's look
 * direction. use() picks the mode and stores it in per-player storage, held in one of two maps
 * chosen by whether the level is client side. onUseTick runs during the hold: it creates the
 * circle once mana allows, speeds its rotation up, re-aims it and, in point mode, drains mana and
 * pushes nearby entities. releaseUsing flings the gripped target at a speed taken from the
 * circle's rotation and schedules the circle's removal.
 */
package com.selvitec.arcana.item.spells.mystic.SpatialDisorientation;

import com.google.common.base.Predicate;
import com.selvitec.arcana.advancements.ModTriggers;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.config.MandatoryFun;
import com.selvitec.arcana.entity.arcane_circle.SpatialDisorientationArcaneCircleEntity;
import com.selvitec.arcana.item.ItemBase;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.HashMap;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public class SpatialDisorientationStaff extends ItemBase {
    public SpatialDisorientationStaff() {
        super("spatial_disorientation_staff", 1, 20);
    }

    @Override
    public void onUseTick(Level level, LivingEntity pLivingEntity, ItemStack stack, int tickInterval) {
        // Colour and alpha handed to both circle constructors; all four values lie between 0 and
        // 1.
        float r = 1, g = 0.7372549f, b = 0.12941177f, a = 0.95f;
        if (pLivingEntity instanceof Player player) {
            SpatialDisorientationStorage storage;
            // Falls back to fresh, empty storage, so a tick that comes without a prior use() finds
            // neither target nor location set and does nothing.
            if (staffsFor(level).containsKey(pLivingEntity.getUUID()))    storage = staffsFor(level).get(pLivingEntity.getUUID());
            else {
                storage = new SpatialDisorientationStorage();
                staffsFor(level).put(pLivingEntity.getUUID(), storage);
            }
            if(storage.target != null){
                // Zeroes the target's motion on every tick and on both sides, so the gripped
                // entity hangs in place while the staff is held.
                storage.target.setDeltaMovement(0,0,0);

                if(!pLivingEntity.level().isClientSide()) {
                    if (storage.arcane_circle == null) {
                        // The circle is spawned only when the whole single-target cost was
                        // drained; otherwise nothing is spawned and the next tick tries again.
                        if (PlayerManaManager.drainMana(player, MTConfig.SPATIAL_DISORIENTATION_MANA_COST_ST, false, false) == MTConfig.SPATIAL_DISORIENTATION_MANA_COST_ST) {
                            SpatialDisorientationArcaneCircleEntity circle = new SpatialDisorientationArcaneCircleEntity(pLivingEntity.level(), player, r, g, b, a);
                            // The circle's size is twice the target's width, e.g. a width of 0.9
                            // gives 1.8.
                            circle.setCircleSize(storage.target.getBbWidth() * 2);
                            circle.setRotationSpeed(0.25f);
                            storage.arcane_circle = circle;
                            // Aimed before addFreshEntity so the circle appears already oriented
                            // toward the player's view.
                            reangle(player, storage.target.position(), 2.125f, storage);
                            storage.target.level().addFreshEntity(circle);
                        }
                    }
                    else{
                        // The rotation speed starts at 0.25 and rises by 0.1 each tick, so it
                        // reaches the cap of 8 after about 78 ticks; a fling's strength grows with
                        // this value.
                        if(storage.arcane_circle.getRotationSpeed() < 8) storage.arcane_circle.setRotationSpeed(storage.arcane_circle.getRotationSpeed() + 0.1f);
                    }

                    // Re-aimed on every server tick so the circle follows where the player looks.
                    reangle(player, storage.target.position(), 2.125f, storage);
                }
            }
            else if(storage.location != null){
                if(!pLivingEntity.level().isClientSide()){
                    if(storage.arcane_circle == null){
                        // This only checks for ten times the per-drain AOE cost, without draining
                        // it; the real charge is taken in the periodic drain below.
                        if(PlayerManaManager.hasMana(player, MTConfig.SPATIAL_DISORIENTATION_MANA_COST_AOE * 10)){
                            SpatialDisorientationArcaneCircleEntity circle = new SpatialDisorientationArcaneCircleEntity(pLivingEntity.level(), player, r, g, b, a);
                            circle.setCircleSize(3.5f);
                            circle.setRotationSpeed(0.25f);
                            storage.arcane_circle = circle;
                            reangle(player, storage.location, 2.125f, storage);
                            pLivingEntity.level().addFreshEntity(circle);
                        }
                    }
                    else{
                        if(storage.arcane_circle.getRotationSpeed() < 8) storage.arcane_circle.setRotationSpeed(storage.arcane_circle.getRotationSpeed() + 0.1f);
                        reangle(player, storage.location, 2.125f, storage);
                    }
                    // Every 20th value of the tick counter takes the AOE cost; a short drain calls
                    // releaseUsingItem, which ends the hold and so reaches releaseUsing.
                    if(tickInterval % 20 == 0) {
                        if (PlayerManaManager.drainMana(player, MTConfig.SPATIAL_DISORIENTATION_MANA_COST_AOE, false, false) == MTConfig.SPATIAL_DISORIENTATION_MANA_COST_AOE)
                            PlayerManaManager.updateClientArcana((ServerPlayer) pLivingEntity, Utils.getPlayerArcana(player));
                        else player.releaseUsingItem();
                    }
                }
                // The circle is created only on the server, so client storage never holds one and
                // this push runs on the server alone, on every 4th counter value once the rotation
                // has reached 8.
                if(storage.arcane_circle != null && storage.arcane_circle.getRotationSpeed() >= 8 && tickInterval % 4 == 0){
                    double radius = MTConfig.SPATIAL_DISORIENTATION_AOE_RADIUS;
                    // The search region is a cube with a half-side of the configured radius around
                    // the point, so corners reach farther than the radius; every living entity
                    // inside it is pushed.
                    for(Entity affected : storage.arcane_circle.level().getEntitiesOfClass(Entity.class, new AABB(storage.location.x - radius, storage.location.y - radius, storage.location.z - radius, storage.location.x + radius, storage.location.y + radius, storage.location.z + radius), Entity::isAlive)){
                        Vec3 vec = Vec3.directionFromRotation(pLivingEntity.xRot, pLivingEntity.yRot);
                        // The speed is the rotation times 1.2, capped by the configured maximum,
                        // e.g. a rotation of 8 gives 9.6 unless the cap is lower.
                        float speed = storage.arcane_circle.getRotationSpeed() * 1.2f;
                        boop(affected, (float) Math.min(speed, MTConfig.SPATIAL_DISORIENTATION_SPEED), vec.x, vec.y, vec.z);
                    }
                }
            }
        }
    }

    private void reangle(Player player, Vec3 target, float distance, SpatialDisorientationStorage storage){
        if(storage.arcane_circle != null && player != null && target != null){
            // Converts the player's yaw to 90 minus yaw and the pitch to pitch plus 90 before
            // placing the circle the given distance from the point; every caller passes 2.125.
            storage.arcane_circle.angleCircleAroundBlock(90 - player.yRot, player.xRot + 90, distance, new Vec3(target.x, target.y, target.z));
        }
    }
    private void boop(Entity entity, float strength, double x, double y, double z){
        // Flags the entity so its new motion is synced rather than waiting.
        entity.needsSync = true;
        entity.setOnGround(false);

        // Length of the direction, used to scale it to a unit vector; directions from
        // directionFromRotation already have a length of about 1.
        float length = Mth.sqrt((float) (x * x + z * z + y * y));

        Vec3 motion = entity.getDeltaMovement();

        double motionX = motion.x;
        double motionY = motion.y;
        double motionZ = motion.z;

        motionX /= 2;
        motionZ /= 2;
        motionY /= 2;

        // The new motion is the unit direction times the strength, and it replaces the entity's
        // earlier motion.
        motionX = x / length * strength;
        motionZ = z / length * strength;
        motionY = y / length * strength;

        entity.setDeltaMovement(motionX, motionY, motionZ);

        // Living entities get the FLUNG effect for the configured time, but only when air
        // resistance is turned off in the config and the entity is not a player gliding with fall
        // flying.
        if(entity instanceof LivingEntity && (!(entity instanceof Player) || !((Player)entity).isFallFlying()) && !MTConfig.SPATIAL_DISORIENTATION_AIR_RESISTANCE){
            EffectUtil.buff((LivingEntity) entity, ModEffects.FLUNG.getDelegate(), false, MTConfig.SPATIAL_NO_AIR_RESISTANCE_TIME_LIMIT, false);
        }

        entity.needsSync = true;
    }

    /**
     * Static server-side per-player state keyed by UUID and shared by every staff. use() replaces
     * the entry; nothing here removes it for good.
     */
    public static HashMap<UUID, SpatialDisorientationStorage> staffs = new HashMap<>();

    /**
     * Kept apart from staffs so that, when client and server share one process, each side keeps
     * its own storage.
     */
    private static final HashMap<UUID, SpatialDisorientationStorage> clientStaffs = new HashMap<>();

    private static HashMap<UUID, SpatialDisorientationStorage> staffsFor(Level level) {
        return level.isClientSide() ? clientStaffs : staffs;
    }

    @Override
    @NonNull
    public InteractionResult use(@NonNull Level world, Player playerIn, @NonNull InteractionHand hand) {
        // Each cast replaces the player's storage with a fresh object.
        staffsFor(world).remove(playerIn.getUUID());
        SpatialDisorientationStorage storage = new SpatialDisorientationStorage();
        staffsFor(world).put(playerIn.getUUID(), storage);
        playerIn.getItemInHand(hand);

        // Both the candidate filter and whether nearby entities may be chosen come from the
        // WEAPON_NO_NEAR selection mode.
        Entity picked = Utils.selectEntityNearCursor(playerIn, MTConfig.GLOBAL_LOOK_RANGE, playerIn.level(), (Entity candidate) -> Utils.getPredicate(Utils.ARCANA_SELECTION.WEAPON_NO_NEAR, candidate, playerIn), Utils.nearAllowed(Utils.ARCANA_SELECTION.WEAPON_NO_NEAR) );
        // Only living entities and primed TNT can be gripped; any other pick, or none, falls
        // through to point mode.
        if (picked instanceof LivingEntity || picked instanceof PrimedTnt) {
            storage.target = picked;
            storage.location = null;
        }
        else{
            storage.target = null;
            HitResult target = playerIn.pick(MTConfig.GLOBAL_LOOK_RANGE, 0.0F, false);
            if(!(target instanceof BlockHitResult)){
                // With no block in range, the point lies 10 blocks from the eyes along the look
                // direction.
                storage.location = ((playerIn.getLookAngle().normalize().scale(10)).add(playerIn.getEyePosition(1.0F)));
            }
            else{
                // With a block hit, the point is centred on the block and raised 5, e.g. a block
                // at 10, 64, -3 gives 10.5, 69, -2.5.
                storage.location = new Vec3(((BlockHitResult) target).getBlockPos().getX() + 0.5, ((BlockHitResult) target).getBlockPos().getY() + 5, ((BlockHitResult) target).getBlockPos().getZ() + 0.5);
            }
        }

        // Starting use makes the game call onUseTick until release; the use duration of 72000
        // keeps the hold open.
        playerIn.startUsingItem(hand);
        storage.firstBounce = true;
        // Cleared so that the first use tick spawns a new circle.
        storage.arcane_circle = null;

        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level worldIn, LivingEntity entityLiving, int timeLeft) {
        super.releaseUsing(stack, worldIn, entityLiving, timeLeft);

        SpatialDisorientationStorage storage;
        if (staffsFor(worldIn).containsKey(entityLiving.getUUID()))    storage = staffsFor(worldIn).get(entityLiving.getUUID());
        else {
            storage = new SpatialDisorientationStorage();
            staffsFor(worldIn).put(entityLiving.getUUID(), storage);
        }
        // With no circle, because mana never allowed one to spawn, release flings nothing and
        // discards nothing.
        if(storage.arcane_circle != null){
            if(storage.target != null) {
                LivingEntity player = entityLiving;

                // The fling follows the player's look direction at the moment of release.
                Vec3 vec = Vec3.directionFromRotation(player.xRot, player.yRot);

                // Fires the flying pigs advancement only on the server, only for a server player,
                // and only when the flung target is a pig the player is riding.
                if (!storage.target.level().isClientSide() && player instanceof ServerPlayer && storage.target instanceof Pig && ((Pig)storage.target).getPassengers().contains(player)) {
                    ModTriggers.FLYING_PIGS.get().trigger((ServerPlayer) player);
                }
                if(player instanceof Player)
                    MandatoryFun.completeFunReq((Player)player, MandatoryFun.FUN_REQS.SPATIAL_THROW_SOMETHING);

                // Uses the same rotation times 1.2 formula, with the same configured cap, as point
                // mode.
                boop(storage.target, (float) Math.min(storage.arcane_circle.getRotationSpeed() * 1.2f, MTConfig.SPATIAL_DISORIENTATION_SPEED), vec.x, vec.y, vec.z);
            }

            // The discard is passed to Utils.schedule rather than run inline.
            if (storage.arcane_circle.isAlive())
                Utils.schedule(worldIn, () -> storage.arcane_circle.discard());
        }

        return true;
    }

    public static Predicate<Entity> getProjectionLookPredicate() {
        return new Predicate<Entity>() {
            @Override
            public boolean apply(@Nullable Entity entity) {
                // A null argument fails the instanceof test, so it yields false.
                return entity instanceof LivingEntity;
            }
        };
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 72000 ticks, an hour at 20 ticks per second, so the hold lasts in practice until release
        // or a failed mana drain.
        return 72000;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    /**
     * Holds one player's cast across use, ticks and release: use() sets at most one of target and
     * location, and arcane_circle is the spawned circle.
     */
    public class SpatialDisorientationStorage{
        public Entity target = null;
        public SpatialDisorientationArcaneCircleEntity arcane_circle = null;
        public Vec3 location = null;
        public boolean firstBounce = false;
    }
}
