/*
 * Implements a scrying circle block entity that follows a living entity picked by the name on a
 * name tag dropped above it, and mirrors that entity to nearby clients. On the server, each tick
 * re-serializes the target into scryNBT, pushes its synced entity data to players within 32
 * blocks, and clears everything once scryTimer reaches the configured duration. Saving stores the
 * target's pose, motion, position, UUID and the block states around it. Loading sets doRead, so
 * the client tick rebuilds an entity from scryNBT and then reapplies the stored pose every tick.
 * Other dropped items spend venom from an inventory below to affect the target or the caster.
 */
package com.selvitec.arcana.tile.displacement;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.advancements.ModTriggers;
import com.selvitec.arcana.block.spells.displacement.ScryingArcaneCircle;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.item.venom.VenomItem;
import com.selvitec.arcana.mana.ActiveCircleConfig;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.networking.DataManagerPacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.networking.ScryingEntityPacket;
import com.selvitec.arcana.platform.transfer.ResourceHandler;
import com.selvitec.arcana.platform.transfer.item.ItemResource;
import com.selvitec.arcana.potion.MisfortunePotion;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.proxy.CommonProxy;
import com.selvitec.arcana.tile.AboveChecker;
import com.selvitec.arcana.tile.ArcaneCircleTickingTileEntity;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.SelvitecArcanaTeleporter;
import com.selvitec.arcana.util.Utils;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SplashPotionItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The server side owns target selection (viewTarget, scryTarget, scryTimer) and the client side
 * owns the rebuilt display entity. The two meet through scryNBT, the pose fields and
 * scryDataManager, which are filled on one side and read on the other.
 */
public class ScryingArcaneCircleTileEntity extends ArcaneCircleTickingTileEntity implements AboveChecker {

    /**
     * The watched entity. On the server it is the real entity; on the client it is the copy
     * rebuilt from scryNBT, or the one supplied by the proxy for players. It becomes null when it
     * dies, when time runs out, or when a lookup finds no match.
     */
    public LivingEntity scryTarget = null;

    /**
     * Serialized form of the target, refreshed from the live entity on each server tick and on
     * save. On the client, null clears the display entity and a non-null value is what the doRead
     * rebuild uses.
     */
    public CompoundTag scryNBT = null;

    /**
     * Pose and motion read from the saved tag, which the client tick copies onto the display
     * entity. The p-prefixed fields hold the values applied on the previous client tick and feed
     * the entity's old-rotation fields.
     */
    private float yaw = 0;
    private float hyaw = 0;
    private float ryaw = 0;
    private float pitch = 0;
    private float pyaw = 0;
    private float phyaw = 0;
    private float pryaw = 0;
    private float ppitch = 0;
    private double velx = 0;
    private double vely = 0;
    private double velz = 0;
    /**
     * Last known position of the target. On the client the display entity is placed here each
     * tick, and no pose is applied while it is null.
     */
    public Vec3 targetPos = null;
    /**
     * prevSwingProgress is only kept by the client tick; swingProgress comes from the saved tag.
     */
    public float prevSwingProgress = 0.0f;
    public float swingProgress = 0.0f;
    /**
     * UUID of the target read from the saved tag, passed to the proxy when a player target is
     * rebuilt on the client.
     */
    private UUID scryUniqueID = null;

    /**
     * Walk animation position and speed from the save, applied to the display entity each client
     * tick.
     */
    public float limbSwingAmount = 0.0f;
    public float prevLimbSwingAmount = 0.0f;
    public float limbSwing = 0.0f;


    /**
     * Block states around the target, rebuilt from the numbered SCRY_BLOCK entries on every load.
     * Entries for air, a scrying circle, or a load without a level keep a null state.
     */
    public ArrayList<BlockPosInfo> lst = null;

    /**
     * Last list of synced entity values. On the server, a non-null value switches getAll to
     * dirty-only mode; on the client it is assigned to the display entity each tick.
     */
    public List<SynchedEntityData.DataValue<?>> scryDataManager = null;

    /**
     * Server ticks since the last paid name tag; it counts up every tick and only nameTag resets
     * it.
     */
    private int scryTimer = 0;
    /**
     * Set by a load with a non-empty viewTarget so the first server tick looks the target up
     * again, because a loaded tag carries no live entity.
     */
    private boolean refreshTargetOnLoad = false;

    public ScryingArcaneCircleTileEntity(BlockPos p, BlockState bs) {

        super(ModTileEntities.scrying.get(), p, bs);
    }

    public LivingEntity getScryTarget() {
        return scryTarget;
    }


    /**
     * Tag keys for the saved state. SCRY_BLOCK is a prefix that gets a numeric index appended for
     * each stored block.
     */
    private String VIEW_TARGET = "selvitec_VIEW_TARGET";
    private String SCRY_ENTITY = "selvitec_SCRY_ENTITY";
    private String SCRY_RENDER_YAW = "selvitec_RENDER_YAW";
    private String SCRY_YAW = "selvitec_YAW";
    private String SCRY_HEAD_YAW = "selvitec_HYAW";
    private String SCRY_PITCH = "selvitec_PITCH";
    private String SCRY_VEL_X = "selvitec_VEL_X";
    private String SCRY_VEL_Y = "selvitec_VEL_Y";
    private String SCRY_VEL_Z = "selvitec_VEL_Z";
    private String SCRY_UNIQ = "selvitec_SCRY_UNIQ";

    private String LIMB_SWING = "selvitec_LS";
    private String LIMB_SWING_AMOUNT = "selvitec_LSA";
    private String LIMB_SWING_PROGRESS = "selvitec_LSP";

    private String SCRY_LOC_X = "selvitec_LOC_X";
    private String SCRY_LOC_Y = "selvitec_LOC_Y";
    private String SCRY_LOC_Z = "selvitec_LOC_Z";
    private String SCRY_BLOCK = "selvitec_BLOCK_";
    /**
     * Name being searched for, taken from the name tag's hover name; empty means no target.
     */
    private String viewTarget = "";


    /**
     * Set by every load. The client tick consumes it to rebuild the display entity, and
     * ifItemFoundAbove treats it as a reason to rerun the lookup before clearing it.
     */
    public boolean doRead = false;


    /**
     * Writes viewTarget every time, but the target-specific keys only while a target exists, so a
     * save without one leaves pose, position and block entries absent. scryNBT is written whenever
     * it is non-null, so the last serialized target is kept even without a live target.
     */
    @Override
    public void saveAdditional(ValueOutput output) {
        output.putString(VIEW_TARGET, viewTarget);
        if (scryTarget != null) {
            // Refreshes the serialized form; if serialization returns null, the previous scryNBT
            // is kept.
            CompoundTag savedTarget = writeScryTarget(scryTarget);
            if (savedTarget != null) {
                this.scryNBT = savedTarget;
            }
            output.putFloat(SCRY_PITCH, scryTarget.getXRot());
            output.putFloat(SCRY_YAW, scryTarget.getYRot());
            output.putFloat(SCRY_HEAD_YAW, scryTarget.yHeadRot);
            output.putFloat(SCRY_RENDER_YAW, scryTarget.yBodyRot);
            output.putFloat(SCRY_RENDER_YAW, scryTarget.yBodyRot);
            output.putFloat(LIMB_SWING, scryTarget.walkAnimation.position());
            output.putFloat(LIMB_SWING_AMOUNT, scryTarget.walkAnimation.speed());
            output.putFloat(LIMB_SWING_PROGRESS, scryTarget.getSwingAnimation(1F));
            Vec3 epos = scryTarget.position();
            Vec3 emot = scryTarget.getDeltaMovement();

            output.putDouble(SCRY_VEL_X, emot.x);
            output.putDouble(SCRY_VEL_Y, emot.y);
            output.putDouble(SCRY_VEL_Z, emot.z);
            output.putDouble(SCRY_LOC_X, epos.x);
            output.putDouble(SCRY_LOC_Y, epos.y);
            output.putDouble(SCRY_LOC_Z, epos.z);
            output.store(SCRY_UNIQ, UUIDUtil.CODEC, scryTarget.getUUID());


            // Blocks around the target, stored one entry per position
            int index = 0;
            // The loops cover floor(c-1) up to c+1 on x and z, and floor(y-1) up to y+2 on y,
            // which is always 3 by 3 by 4 = 36 positions. For a target at (10.5, 64.0, -3.2) that
            // is x 9..11, z -5..-3 and y 63..66, numbered 0..35 with y innermost.
            for (int i = (int) Math.floor(epos.x - 1); i <= epos.x + 1; i++) {
                for (int j = (int) Math.floor(epos.z - 1); j <= epos.z + 1; j++) {
                    for (int k = (int) Math.floor(epos.y - 1); k <= epos.y + 2; k++) {
                        BlockPos p = new BlockPos(i, k, j);
                        BlockPosInfo info = new BlockPosInfo(p, level);
                        CompoundTag infonbt = info.write();
                        // Every position is stored, even as an empty tag for air or a scrying
                        // circle, so the indices stay consecutive for loadAdditional, which stops
                        // at the first missing index.
                        output.store(SCRY_BLOCK + index, CompoundTag.CODEC, infonbt);
                        index++;
                    }
                }
            }

        }

        if (this.scryNBT != null) {
            output.store(SCRY_ENTITY, CompoundTag.CODEC, this.scryNBT);
        }
        super.saveAdditional(output);

    }


    /**
     * A missing float, double or UUID key falls back to the field's current value, so a tag
     * without a target leaves the previous pose in place. scryNBT becomes null when its key is
     * absent, while targetPos changes only when all three coordinates are present.
     */
    @Override
    public void loadAdditional(ValueInput input) {

        viewTarget = input.getStringOr(VIEW_TARGET, "");
        // Only a named target needs a fresh lookup on the next server tick.
        refreshTargetOnLoad = !viewTarget.isEmpty();


        yaw = input.getFloatOr(SCRY_YAW, yaw);
        pitch = input.getFloatOr(SCRY_PITCH, pitch);
        hyaw = input.getFloatOr(SCRY_HEAD_YAW, hyaw);
        ryaw = input.getFloatOr(SCRY_RENDER_YAW, ryaw);
        limbSwing = input.getFloatOr(LIMB_SWING, limbSwing);
        limbSwingAmount = input.getFloatOr(LIMB_SWING_AMOUNT, limbSwingAmount);
        swingProgress = input.getFloatOr(LIMB_SWING_PROGRESS, swingProgress);
        velx = input.getDoubleOr(SCRY_VEL_X, velx);
        vely = input.getDoubleOr(SCRY_VEL_Y, vely);
        velz = input.getDoubleOr(SCRY_VEL_Z, velz);
        scryUniqueID = input.read(SCRY_UNIQ, UUIDUtil.CODEC).orElse(scryUniqueID);

        int index = 0;

        // A fresh list on every load; blocks from earlier loads are discarded.
        lst = new ArrayList();

        // Reads selvitec_BLOCK_0, _1, and so on until the first missing index; with 36 saved
        // entries it stops at index 36.
        while (true) {
            Optional<CompoundTag> infoNbt = input.read(SCRY_BLOCK + index, CompoundTag.CODEC);
            if (!infoNbt.isEmpty()) {
                BlockPosInfo info = new BlockPosInfo();
                // level may still be null during a load, in which case read leaves the state null.
                info.read(infoNbt.get(), level);
                lst.add(info);
            } else {
                break;
            }

            index++;
        }

        Optional<Double> targetX = input.read(SCRY_LOC_X, Codec.DOUBLE);
        Optional<Double> targetY = input.read(SCRY_LOC_Y, Codec.DOUBLE);
        Optional<Double> targetZ = input.read(SCRY_LOC_Z, Codec.DOUBLE);
        // If any coordinate is missing, targetPos keeps its previous value.
        if (targetX.isPresent() && targetY.isPresent() && targetZ.isPresent()) {
            targetPos = new Vec3(targetX.get(), targetY.get(), targetZ.get());
        }

        scryNBT = input.read(SCRY_ENTITY, CompoundTag.CODEC).orElse(null);

        // Tells the next client tick to rebuild the display entity from the freshly read scryNBT.
        doRead = true;
        super.loadAdditional(input);

    }

    /**
     * Serializes with registry context when a level is present and discards problem reports.
     * Players get an explicit player id plus saveWithoutId, because the client tick branches on
     * the "id" key. Other entities go through saveAsPassenger, and the result is null when that
     * returns false.
     */
    private @Nullable CompoundTag writeScryTarget(Entity target) {
        TagValueOutput output = this.level != null
                ? TagValueOutput.createWithContext(ProblemReporter.DISCARDING, this.level.registryAccess())
                : TagValueOutput.createWithoutContext(ProblemReporter.DISCARDING);

        if (target instanceof Player) {
            output.putString("id", "minecraft:player");
            target.saveWithoutId(output);
            return output.buildResult();
        }

        if (target.saveAsPassenger(output)) {
            return output.buildResult();
        }
        return null;
    }


    /**
     * Server-only tick. A pending post-load lookup runs first, then the expiry check, then the
     * sync of a surviving target, and scryTimer is advanced last.
     */
    @Override
    public void arcaneCircleTick(Level level, final BlockPos blockPos, final BlockState blockState, final ArcaneCircleTickingTileEntity blockEntity) {
        if (level.isClientSide()) {
            return;
        }


        if (refreshTargetOnLoad) {
            refreshTargetOnLoad = false;
            // Resolves viewTarget to a live entity and pushes the result out straight away.
            refreshScryTarget();
            sendUpdates();
        }

        // Once the timer reaches the configured duration, all target state is cleared. Because
        // scryTimer keeps rising, this branch runs on every later tick until nameTag resets the
        // timer to 0.
        if (scryTimer >= MTConfig.SCRYING_DURATION) {

            viewTarget = "";
            scryTarget = null;
            scryNBT = null;
            targetPos = null;
            sendUpdates();

        }


        // A target cleared by expiry above skips this block in the same tick.
        if (scryTarget != null && scryTarget.isAlive()) {

            targetPos = scryTarget.position();
            // The first send carries every entry. After that only dirty entries are sent.
            boolean checkDirty = scryDataManager != null;
            // getAll returns null when nothing is dirty. In that case no packet goes out and
            // scryDataManager keeps its old list.
            List<SynchedEntityData.DataValue<?>> entries = getAll(scryTarget.getEntityData(), checkDirty);
            if (entries != null) {

                // The stored list and the sent list are built as separate ArrayList copies of the
                // returned entries.
                List<SynchedEntityData.DataValue<?>> entriesCopy = new ArrayList<>(entries);
                List<SynchedEntityData.DataValue<?>> toSend = new ArrayList<>(entriesCopy);
                scryDataManager = entriesCopy;
                if (!toSend.isEmpty()) {

                    // 32 blocks range
                    int r = 32;
                    // An axis-aligned box extending 32 blocks each way from the circle. A player
                    // at offset (30, 5, -31) is inside it, while one at (33, 0, 0) is not.
                    AABB aabb = new AABB(worldPosition.getX() - r, worldPosition.getY() - r, worldPosition.getZ() - r, worldPosition.getX() + r, worldPosition.getY() + r, worldPosition.getZ() + r);
                    for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, aabb)) {
                        PacketHandler.sendTo(player, new DataManagerPacket(this.worldPosition, toSend));
                    }

                }
            }


            // Re-serialized every tick so scryNBT follows the target's current state; a null
            // result keeps the previous tag.
            CompoundTag savedTarget = writeScryTarget(scryTarget);
            if (savedTarget != null) {
                this.scryNBT = savedTarget;
            }
            sendUpdates();
        }

        // Counts every server tick, with or without a target.
        scryTimer++;

    }

    /**
     * Rebuilds the display entity once per load when doRead is set. Then, on every tick, it
     * overwrites the entity's rotation, motion, animation and position with the fields loaded from
     * the server.
     */
    @Override
    public void arcaneCircleClientTick(Level level, BlockPos pos, BlockState blockState, ArcaneCircleTickingTileEntity blockEntity) {


        // With no serialized target, the display entity and its position are dropped as well.
        if (scryNBT == null) {
            scryTarget = null;
            targetPos = null;
        }


        if (doRead && scryNBT != null) {

            // The "id" key decides the path: an empty or unknown id gives a null type and falls
            // through to the generic loader.
            String entityId = scryNBT.getStringOr("id", "");

            EntityType<?> entityType = entityId.isEmpty()
                    ? null
                    : BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(entityId));
            if (scryNBT != null && entityType != null && entityType == (EntityType) EntityTypes.PLAYER) {

                // Player targets come from the proxy, using viewTarget, the tag and the saved
                // UUID, instead of being created from the tag.
                scryTarget = SelvitecArcanaMod.proxy.getPlayerForScry(level, viewTarget, scryNBT, scryUniqueID);
            } else if (scryNBT != null && !scryNBT.isEmpty()) {

                try {
                    // Other entities are created from the tag, and the identity lambda returns
                    // each loaded entity unchanged; nothing here adds it to the level. An
                    // exception, or a result that is not a LivingEntity, leaves scryTarget as it
                    // was.
                    Entity loadedEntity = EntityType.loadEntityRecursive(scryNBT, level, new EntitySpawnRequest(EntitySpawnReason.LOAD, true), loadedEntity_ -> loadedEntity_);
                    if (loadedEntity instanceof LivingEntity livingEntity) {
                        scryTarget = livingEntity;
                    }
                } catch (Exception e) {

                }
            }
            // Falls back to the rebuilt entity's own position when no saved location was read.
            if (scryTarget != null && targetPos == null) {
                targetPos = scryTarget.position();
            }


            // Cleared so the rebuild happens once per load.
            doRead = false;
        }

        if (scryTarget != null) {
            if (targetPos == null) {
                // Without a position there is nothing to place, so the pose is not applied either.
                return;
            }

            // Each current rotation is paired with its previous-tick copy in the matching O field,
            // giving interpolation a start and an end value.
            scryTarget.yHeadRot = hyaw;
            scryTarget.yHeadRotO = phyaw;
            scryTarget.setYRot(yaw);
            scryTarget.yRotO = pyaw;
            scryTarget.setXRot(pitch);
            scryTarget.xRotO = ppitch;
            scryTarget.yBodyRot = ryaw;
            scryTarget.yBodyRotO = pryaw;
            scryTarget.setDeltaMovement(new Vec3(velx, vely, velz));
            scryTarget.walkAnimation.position = limbSwing;
            scryTarget.walkAnimation.setSpeed(limbSwingAmount);
            scryTarget.swingState.animation = swingProgress;
            scryTarget.swingState.oldAnimation = prevSwingProgress;
            scryTarget.setPos(targetPos.x, targetPos.y, targetPos.z);

            // Captures the values just applied so the next tick can feed them into the old fields.
            // If a load changes yaw from 90 to 100, the next tick sets yRotO to 90 and the yaw to
            // 100.
            prevSwingProgress = scryTarget.getSwingAnimation(1F);
            pyaw = scryTarget.getYRot();
            pryaw = scryTarget.yBodyRot;
            ppitch = scryTarget.getXRot();
            phyaw = scryTarget.yHeadRot;

            // Apply the synced entity data
            if (scryDataManager != null) {
                try {
                    // Any exception thrown while assigning is ignored, and the pose applied above
                    // stays.
                    scryTarget.getEntityData().assignValues(scryDataManager);
                } catch (Exception e) {
                }
            }
        }


    }


    /**
     * Items this circle reacts to: the name tag selects a target, and the rest pick one of the
     * venom effects in sympathetic.
     */
    @Override
    public List<Item> checkForItem() {
        return Arrays.asList(Items.NAME_TAG, Items.BLAZE_POWDER, Items.ROTTEN_FLESH, Items.RABBIT_FOOT, ModItems.venom.get(), Items.GLOWSTONE_DUST, Items.ENDER_PEARL, Items.NETHER_WART);
    }

    @Override
    public List<Class<? extends Item>> checkForItemClass() {
        // Splash potions are matched by class, so any splash potion item selects the splash
        // effect.
        return Arrays.asList(SplashPotionItem.class);
    }

    @Override
    public int checkTicks() {
        // Check interval, taken from config.
        return MTConfig.SCRYING_BLOCK_CYCLE;
    }


    @Override
    public boolean preConditions() {
        // Delegates to ActiveCircleConfig with this circle and the caster's UUID.
        return ActiveCircleConfig.tryToOperate(this, this.getCasterUUID());
    }

    @Override
    public boolean firstEntityOnly() {
        return true;
    }

    /**
     * Handles one dropped item: a possible new name first, then a venom effect on the current
     * target, then a lookup when the target is missing, dead or newly named, or a load is pending.
     * Always returns false.
     */
    @Override
    public boolean ifItemFoundAbove(ItemEntity item) {
        boolean changedName = nameTag(item);
        sympathetic(item);
        // The lookup needs a non-empty viewTarget. After a paid name tag, changedName is true, so
        // the lookup runs even if the old target is still alive.
        if ((this.scryTarget == null || !this.scryTarget.isAlive() || changedName || this.doRead) && this.viewTarget != null && !this.viewTarget.equals("")) {
            refreshScryTarget();
            sendUpdates();
        }
        // Drops a target that is still dead after the lookup.
        if (scryTarget != null && !scryTarget.isAlive()) {
            scryTarget = null;
            sendUpdates();
        }

        this.doRead = false;

        // Consume the name tag once it has selected a target
        if (changedName && this.scryTarget != null) {
            // An unpaid tag leaves changedName false, and a paid tag whose name matches nothing
            // leaves scryTarget null; in both cases the tag is not shrunk, although in the second
            // case the mana is already spent.
            item.getItem().shrink(1);
        }
        return false;
    }


    /**
     * Clears the target, then searches by viewTarget. Players are tried first by exact name. Then,
     * if non-player scrying is enabled and this is a server level, loaded living entities are
     * tried by custom name and afterwards by display name. The first match in each entity pass
     * wins.
     */
    private void refreshScryTarget() {
        scryTarget = null;
        scryNBT = null;
        targetPos = null;
        if (this.viewTarget != null && !this.viewTarget.isEmpty() && level != null) {
            LivingEntity playerTarget = getPlayerByName(this.viewTarget, level);
            if (playerTarget != null) {
                scryTarget = playerTarget;
                targetPos = playerTarget.position();
            } else if (MTConfig.SCRY_NON_PLAYERS && level instanceof ServerLevel serverLevel) {
                HashSet<Entity> loaded = CommonProxy.getAllEntities(serverLevel);
                if (loaded == null) {
                    // With no entity set available, the target stays cleared.
                    return;
                }
                for (Entity entity : loaded) {
                    if (entity instanceof LivingEntity livingEntity && entity.getCustomName() != null && entity.getCustomName().getString().equals(this.viewTarget)) {
                        scryTarget = livingEntity;
                        targetPos = livingEntity.position();
                        return;
                    }
                }
                for (Entity entity : loaded) {
                    if (entity instanceof LivingEntity livingEntity && entity.getDisplayName().getString().equals(this.viewTarget)) {
                        scryTarget = livingEntity;
                        targetPos = livingEntity.position();
                        return;
                    }
                }
            }
        }
    }

    /**
     * With checkDirty false, every item is returned. With it true, nothing is returned unless the
     * container is dirty, and then only the dirty items. The result is null rather than empty when
     * nothing qualifies, for example for a clean container with checkDirty true.
     */
    public List<SynchedEntityData.DataValue<?>> getAll(SynchedEntityData data, boolean checkDirty) {
        List<SynchedEntityData.DataValue<?>> list = null;
        if (data.isDirty() || !checkDirty) {
            for (SynchedEntityData.DataItem<?> dataitem : data.itemsById) {
                if (dataitem.isDirty() || !checkDirty) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(dataitem.value());
                }
            }

        }

        return list;
    }


    /**
     * Matches the plain-text name exactly and keeps looping, so with duplicate names the last
     * player in the list is returned. Returns null when the level is null or no player matches.
     */
    public static Player getPlayerByName(String name, Level world) {
        Player ret = null;
        if (world != null) {
            for (Player p : world.players()) {
                if (p.getName().getString().equals(name)) {
                    ret = p;
                }
            }
        }
        return ret;
    }

    /**
     * Snapshot of one block around the target. Only the block state is written and read; te is
     * never filled here.
     */
    public class BlockPosInfo {
        public BlockState state;
        public BlockEntity te;

        public BlockPosInfo(BlockPos pos, Level world) {
            this.state = world.getBlockState(pos);
            this.te = null;
        }

        public BlockPosInfo() {
            this.state = null;
            this.te = null;
        }

        /**
         * Air and scrying circle blocks produce an empty tag, which read turns into a null state.
         */
        public CompoundTag write() {
            if (state.getBlock() == Blocks.AIR || state.getBlock() instanceof ScryingArcaneCircle) {
                return new CompoundTag();
            }
            CompoundTag nbt = new CompoundTag();
            if (this.state != null) {
                nbt.put("SCRY_STATE", NbtUtils.writeBlockState(state));
            }
            return nbt;
        }

        public void read(CompoundTag nbt, Level level) {
            // Leaves the state unchanged when the tag has no SCRY_STATE or the level is null;
            // states are resolved through the level's block registry lookup.
            if (nbt.contains("SCRY_STATE") && level != null) {
                this.state = NbtUtils.readBlockState(level.holderLookup(net.minecraft.core.registries.Registries.BLOCK), nbt.getCompoundOrEmpty("SCRY_STATE"));
            }
        }
    }


    /**
     * Reacts only to a name tag. Mana comes from nearby batteries first. Otherwise the caster must
     * be present and drainMana must return the full SCRYING_MANA_COST, so a caster holding only
     * part of the cost gets no change. On success, the tag's hover name becomes viewTarget and the
     * timer restarts.
     */
    public boolean nameTag(ItemEntity item) {
        Player caster = getCaster();
        boolean ret = false;
        if (item.getItem().getItem() == Items.NAME_TAG) {
            boolean nearbyBatteriesGaveMana = PlayerManaManager.getManaFromBatteriesFirst(worldPosition, level, this.getCasterUUID(), MTConfig.SCRYING_MANA_COST);
            if (nearbyBatteriesGaveMana || (caster != null && PlayerManaManager.drainMana(caster, MTConfig.SCRYING_MANA_COST, false, false) == MTConfig.SCRYING_MANA_COST)) {
                String s = item.getItem().getHoverName().getString();
                if (s != null) {
                    viewTarget = s;
                } else {
                    viewTarget = "";
                }
                scryTimer = 0;
                ret = true;
                sendUpdates();
            }
        }
        return ret;
    }

    /**
     * Applies one venom effect chosen by the dropped item. It needs a living target, a block
     * entity directly below with an inventory, and a VenomItem in that inventory; the first such
     * slot supplies the venom strength.
     */
    public void sympathetic(ItemEntity item) {
        double firechance = MTConfig.VENOM_FIRE_CHANCE;
        double splashchance = MTConfig.VENOM_SPLASH_CHANCE;
        double hungerchance = MTConfig.VENOM_HUNGER_CHANCE;
        double hopchance = MTConfig.VENOM_HOP_CHANCE;
        double glowchance = MTConfig.VENOM_GLOW_CHANCE;
        double telechance = MTConfig.VENOM_TELEPORT_CHANCE;
        double confusechance = MTConfig.VENOM_CONFUSE_CHANCE;

        if (scryTarget == null || !scryTarget.isAlive() || level == null) {
            return;
        }


        BlockEntity down = level.getBlockEntity(this.worldPosition.relative(Direction.DOWN));
        if (down == null) {
            return;
        }


        ResourceHandler<ItemResource> inventory = Utils.getInventory(level, this.worldPosition.relative(Direction.DOWN));
        if (inventory == null) {
            return;
        }

        {
            int venom = 0;
            // targetvenom is compared with the slot's venom to decide who is hit and how much
            // venom remains.
            int targetvenom = MisfortunePotion.getMaxVenom(scryTarget);
            ItemStack venomStack = null;
            int venomSlot = -1;

            for (int i = 0; i < inventory.size(); i++) {
                ItemResource resource = inventory.getResource(i);
                venomStack = resource.isEmpty() ? ItemStack.EMPTY : new ItemStack(resource.typeHolder(), inventory.getAmountAsInt(i), resource.getComponentsPatch());
                if (venomStack.getItem() instanceof VenomItem) {
                    venom = VenomItem.getVenom(venomStack);
                    venomSlot = i;
                    break;
                }
            }
            LivingEntity realTarget = scryTarget;
            // With venom 10: targetvenom 4 hits the target with 6 left, and targetvenom 25 (over
            // 20) turns the effect on the caster with all 10. Any targetvenom from 10 to 20 leaves
            // 0 or less, so nothing happens.
            if (targetvenom > venom * 2) {
                realTarget = getCaster();
            } else {
                venom -= targetvenom;
            }

            // Also ends here when no VenomItem was found, since venom stays 0, or when the
            // inventory has no slots.
            if (venom <= 0 || venomStack == null)
                return;

            boolean success = false;
            boolean consume = false;
            boolean actualconsume = false;
            // Effects need the caster to be present, since the random source and the messages both
            // come from the caster.
            if (getCaster() != null) {


                if (item.getItem().getItem() == Items.BLAZE_POWDER) {
                    // Each roll succeeds with the configured chance times the square root of the
                    // remaining venom. A chance of 0.1 with 9 venom gives 0.3, and any product of
                    // 1 or more always succeeds.
                    if (getCaster().getRandom().nextDouble() < firechance * Math.sqrt(venom)) {
                        realTarget.igniteForSeconds(7);
                        success = true;
                    }
                    consume = true;
                    actualconsume = true;
                } else if (item.getItem().getItem() instanceof SplashPotionItem) {
                    if (getCaster().getRandom().nextDouble() < splashchance * Math.sqrt(venom)) {
                        ItemStack pot = item.getItem().copyWithCount(1);
                        ThrownSplashPotion entitypotion = new ThrownSplashPotion(level, realTarget.getX(), realTarget.getY(), realTarget.getZ(), pot);
                        level.addFreshEntity(entitypotion);
                        success = true;
                    }
                    consume = true;
                    actualconsume = true;
                } else if (item.getItem().getItem() == Items.ROTTEN_FLESH) {
                    // Rotten flesh only works on players; on anything else nothing is consumed and
                    // no failure message is shown.
                    if (realTarget instanceof Player) {
                        if (getCaster().getRandom().nextDouble() < hungerchance * Math.sqrt(venom)) {
                            ((Player) realTarget).getFoodData().setFoodLevel(Math.max(((Player) realTarget).getFoodData().getFoodLevel() - 5, 0));
                            success = true;
                        }
                        consume = true;
                        actualconsume = true;
                    }
                } else if (item.getItem().getItem() == Items.RABBIT_FOOT) {
                    if (getCaster().getRandom().nextDouble() < hopchance * Math.sqrt(venom)) {
                        // Sets vertical motion to 1.1 while keeping the horizontal motion.
                        realTarget.setDeltaMovement(realTarget.getDeltaMovement().x, 1.1F, realTarget.getDeltaMovement().z);
                        realTarget.needsSync = true;
                        realTarget.needsSync = true;
                        success = true;
                    }
                    actualconsume = true;
                    consume = true;

                } else if (item.getItem().getItem() == ModItems.venom.get()) {
                    // Dropped venom applies Misfortune with no roll, for 600 ticks, at a level
                    // taken from its own venom value; a venom item holding 0 counts as a failure.
                    if (VenomItem.getVenom(item.getItem()) > 0) {
                        EffectUtil.buff(realTarget, ModEffects.MISFORTUNE.getDelegate(), true, 600, VenomItem.getVenom(item.getItem()));
                        success = true;
                    }
                    consume = true;
                    actualconsume = true;
                } else if (item.getItem().getItem() == Items.GLOWSTONE_DUST) {
                    if (getCaster().getRandom().nextDouble() < glowchance * Math.sqrt(venom)) {
                        EffectUtil.buff(realTarget, MobEffects.GLOWING, true, 600);
                        success = true;
                    }
                    actualconsume = true;
                    consume = true;
                } else if (item.getItem().getItem() == Items.ENDER_PEARL) {
                    if (getCaster().getRandom().nextDouble() < telechance * Math.sqrt(venom)) {
                        // A player immune to the caster's spells still counts as a success: the
                        // caster sees a message and the item is still used up.
                        if (realTarget instanceof Player && ContractArcaneCircleTileEntity.isImmuneToSpell(realTarget.level(), this.getCasterUUID(), realTarget)) {
                            getCaster().sendOverlayMessage(Component.translatable("selvitec.arcana.teleport_venom.failed"));
                            success = true;
                        } else {
                            // Teleports to the centre of the circle's block, in the dimension the
                            // caster is in.
                            SelvitecArcanaTeleporter.teleport(realTarget, worldPosition.getX() + 0.5, worldPosition.getY(), worldPosition.getZ() + 0.5, EffectUtil.getDimension(getCaster().level()));
                            success = true;
                        }
                    }
                    actualconsume = true;
                    consume = true;

                } else if (item.getItem().getItem() == Items.NETHER_WART) {
                    if (getCaster().getRandom().nextDouble() < confusechance * Math.sqrt(venom)) {
                        EffectUtil.buff(realTarget, ModEffects.CONFUSION.getDelegate(), true, 240);
                        success = true;
                    }
                    consume = true;
                    actualconsume = true;

                }
                // consume marks that an attempt was made, so a failed roll tells the caster.
                if (!success && consume) {
                    getCaster().sendOverlayMessage(Component.translatable("selvitec.arcana.venom.failed"));
                }
                if (success) {
                    // Any success fires the venom advancement trigger for the caster.
                    ModTriggers.VENOM.get().trigger((ServerPlayer) getCaster());
                }


                if (actualconsume) {
                    // The dropped item shrinks only when extracting one item from the venom slot
                    // reports exactly 1.
                    if (Utils.extractItem(inventory, venomSlot, venomStack, 1) == 1) {
                        item.getItem().shrink(1);
                    }
                }
            }
        }

    }


    /**
     * Besides returning the base packet, sends the trimmed target tag to players tracking this
     * block, but only when it differs from last_nbt. With no target and last_nbt set, an empty
     * packet is sent; last_nbt is not reset here, so the empty packet goes out again on each call.
     */
    @Override
    public @Nullable ClientboundBlockEntityDataPacket getUpdatePacket() {
        if (scryTarget != null) {
            CompoundTag nbt = writeScryTarget(scryTarget);
            // If serialization returns null, a tag holding only the entity type id is sent
            // instead.
            if (nbt == null) {
                nbt = new CompoundTag();
                EntityType<?> entitytype = this.scryTarget.getType();
                Identifier entityKey = EntityType.getKey(entitytype);
                nbt.putString("id", entityKey.toString());
            }
            // Strip oversized entries and capability data before syncing
            Set<String> toRemove = new HashSet<>();
            // Keys are collected first and removed afterwards, so the tag is not changed while its
            // keys are being iterated. The size test uses each value's text form, so a list that
            // prints as 20000 characters is removed.
            for (String key : nbt.keySet()) {
                Tag value = nbt.get(key);
                if (value != null && value.toString().length() > 15000) {
                    toRemove.add(key);
                }
                if (key.equals("ForgeCaps")) {
                    toRemove.add(key);
                }
            }

            for (String key : toRemove) {
                nbt.remove(key);
            }

            // Tags are compared by value, so an unchanged target produces no packet.
            if (!nbt.equals(last_nbt)) {
                last_nbt = nbt;

                PacketHandler.sendTrackingBlock(this.getBlockPos(), level, new ScryingEntityPacket(this.getBlockPos().getX(), this.getBlockPos().getY(), this.getBlockPos().getZ(), Optional.of(nbt)));
            }
        } else if (last_nbt != null) {
            PacketHandler.sendTrackingBlock(this.getBlockPos(), level, new ScryingEntityPacket(this.getBlockPos().getX(), this.getBlockPos().getY(), this.getBlockPos().getZ(), Optional.empty()));
        }
        return super.getUpdatePacket();
    }

    /**
     * Last tag sent in a ScryingEntityPacket, compared in getUpdatePacket to skip duplicates.
     */
    public CompoundTag last_nbt = null;
}
