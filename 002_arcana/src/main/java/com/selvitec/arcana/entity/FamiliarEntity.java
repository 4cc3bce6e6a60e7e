/*
 * A flying companion mob that rides its owner's shoulder and, on the server, keeps itself in step
 * with its owner's record in SummonFamiliarSpellEffect.familiarMap. On each server tick aiStep
 * calls four steps in order. updateMap discards a copy that is no longer the registered familiar.
 * loadChunks then holds a chunk ticket around the familiar, or releases it once the familiar is
 * removed. reportSurroundings then sends the owner a message about a nearby player, creature or
 * block, and gardenUpdate runs a timed "garden" countdown. Color, garden ticks and the holiday
 * flag live in synced entity data so clients can render them, and all of them, plus the familiar
 * id and search block, are written to and read from save data.
 */
package com.selvitec.arcana.entity;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.effects.familiar.SummonFamiliarSpellEffect;
import com.selvitec.arcana.handlers.ServerHandler;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.networking.GardenPacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.render.particle.ModParticles;
import com.selvitec.arcana.tickets.ModTickets;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.tag.convention.v2.ConventionalBlockTags;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowMobGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.parrot.ShoulderRidingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A shoulder-riding mob that never breeds, never spawns naturally, takes no fall damage and slows
 * its own falls.
 */
public class FamiliarEntity extends ShoulderRidingEntity {

    /**
     * Wing animation state: flap grows each tick by flapping times 2, flapSpeed eases between 0
     * and 1, and the o-prefixed fields keep the previous tick's values.
     */
    public float flap;
    public float flapSpeed;
    public float oFlapSpeed;
    public float oFlap;
    /**
     * Decays by a factor of 0.9 each tick and is reset to 1 whenever the familiar is airborne.
     */
    public float flapping = 1F;
    public static final int exploreRadius = 5;
    /**
     * Created in registerGoals and registered at priority 2.
     */
    SitWhenOrderedToGoal sitGoal;
    /**
     * Compared against the id of the map entry in updateMap; a familiar whose id is null, or
     * differs from the entry's id, discards itself.
     */
    private UUID familiarId = null;
    public int r;
    public int g;
    public int b;

    /**
     * Save-data keys for the synced values; readAdditionalSaveData falls back to the same defaults
     * as defineSynchedData when a key is absent.
     */
    private static final String TAG_COLOR_R = "selvitec_COLOR_R";
    private static final String TAG_COLOR_G = "selvitec_COLOR_G";
    private static final String TAG_COLOR_B = "selvitec_COLOR_B";
    private static final String TAG_GARDEN_TICKS = "selvitec_GARDEN_TICKS";
    private static final String TAG_HOLIDAY = "selvitec_HOLIDAY";
    private static final String TAG_SEARCH_BLOCK = "selvitec_SEARCH_BLOCK";

    /**
     * Color channels are fractions from 0 to 1, because gardenUpdate divides its 0–255 values by
     * 255 before storing them.
     */
    private static final EntityDataAccessor<Float> COLOR_R =
            SynchedEntityData.defineId(FamiliarEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> COLOR_G =
            SynchedEntityData.defineId(FamiliarEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> COLOR_B =
            SynchedEntityData.defineId(FamiliarEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> HOLIDAY =
            SynchedEntityData.defineId(FamiliarEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Garden countdown in ticks; 0 means the garden is inactive.
     */
    private static final EntityDataAccessor<Integer> GARDEN_TICKS =
            SynchedEntityData.defineId(FamiliarEntity.class, EntityDataSerializers.INT);

    /**
     * Registry name of the block to look for when reporting. Null means the fixed set in
     * isInterestingBlock is used instead. It is saved but not synced.
     */
    private String searchBlock = null;

    public static final String entityName = "familiar_entity";

    /**
     * Used for both adding and removing the ticket, so both calls cover the same area.
     */
    private static final int CHUNK_TICKET_RADIUS = 1;
    /**
     * Chunk that currently holds this familiar's ticket, or null when none is held.
     */
    private @Nullable ChunkPos ticketedChunk = null;
    /**
     * Last block position picked by the block branch of reportSurroundings.
     */
    BlockPos lastInteresting = null;

    /**
     * Builds the familiar with the registered type and marks it persistent so it is not despawned.
     */
    public FamiliarEntity(Level worldIn)
    {
        super(ModEntities.FAMILIAR.get(), worldIn);
        this.moveControl = new FlyingMoveControl(this, 10, false);
        this.setPersistenceRequired();
    }

    /**
     * Constructor used with an explicit entity type; unlike the other constructor, it does not
     * mark the familiar persistent.
     */
    public FamiliarEntity(EntityType entityType, Level world)
    {
        super(entityType, world);
        this.moveControl = new FlyingMoveControl(this, 10, false);
    }

    /**
     * A lower number means higher priority. Panic and floating in water come first, then looking
     * at players, then sitting on command or wandering by flight, then following other mobs.
     */
    protected void registerGoals() {
        this.sitGoal = new SitWhenOrderedToGoal(this);
        this.goalSelector.addGoal(0, new PanicGoal(this, 1.25D));
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(2, this.sitGoal);
        this.goalSelector.addGoal(2, new WaterAvoidingRandomFlyingGoal(this, 1.0D));
        // Follows nearby mobs, stopping at 3 blocks and searching within an area of size 7.
        this.goalSelector.addGoal(3, new FollowMobGoal(this, 1.0D, 3.0F, 7.0F));
    }

    /**
     * Max health comes from the config value read when the attribute set is built.
     */
    public static AttributeSupplier.Builder registerAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, MTConfig.FAMILIAR_HEALTH)
                .add(Attributes.FLYING_SPEED, 0.8F)
                .add(Attributes.MOVEMENT_SPEED, (double) 0.4F);
    }

    /**
     * Flying navigation that can path through doors and across water.
     */
    protected PathNavigation createNavigation(Level worldIn) {
        FlyingPathNavigation flyingpathnavigator = new FlyingPathNavigation(this, worldIn);
        flyingpathnavigator.setCanOpenDoors(true);
        flyingpathnavigator.setCanFloat(true);
        flyingpathnavigator.setCanOpenDoors(true);
        return flyingpathnavigator;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        this.calculateFlapping();
        // Client-side ticks only animate. updateMap runs before loadChunks, so a copy discarded
        // this tick is already removed when loadChunks checks isRemoved, and it releases its
        // ticket.
        if (!level().isClientSide()) {
            this.updateMap();
            this.loadChunks();
            this.reportSurroundings();
            this.gardenUpdate();
        }
    }

    /**
     * Starts a full garden countdown and sends the owner an acknowledgement line.
     */
    public void activateGarden() {
        this.setGardenTicks(MTConfig.FAMILIARS_GARDEN_TIME);
        this.acknowledge();
    }

    /**
     * Only a player owner receives the line, either in the action bar or in chat depending on
     * config. Other owners get nothing.
     */
    public void acknowledge() {
        if (this.getOwner() != null) {
            // nextInt(4)+1 yields 1 to 4, picking one of the keys acknowledge1 to acknowledge4.
            int z = getRandom().nextInt(4) + 1;
            MutableComponent s = Component.translatable("selvitec.arcana" + ".acknowledge" + z);
            if (this.getOwner() instanceof Player p) {
                if (MTConfig.FAMILIAR_ACTION_BAR_MESSAGES) {
                    p.sendOverlayMessage(Component.literal(this.getMyName() + ": " + s.getString()).withStyle(ChatFormatting.AQUA));
                } else {
                    p.sendSystemMessage(Component.literal(this.getMyName() + ": " + s.getString()).withStyle(ChatFormatting.AQUA));
                }
            }
        }
    }

    /**
     * Blends the normal color toward the garden color (232, 86, 186) while the countdown runs. For
     * example, with a garden time of 200, startup is 20. At tick 10 the ratio is 10/20 = 0.5, so
     * red becomes (232−91)×0.5+91 = 161.5. At tick 190 the ratio is (200−190)/20 = 0.5 again.
     * Between ticks 20 and 180 the ratio stays 1.
     */
    public void gardenUpdate() {
        int gardenTime = MTConfig.FAMILIARS_GARDEN_TIME;
        int tick = this.getGardenTicks();

        // Fade length is half the garden time, capped at 20 and at least 1. A garden time of 1
        // gives 1/2 = 0, which is raised to 1 so the divisions below never divide by zero.
        int startup = Math.max(1, Math.min(20, gardenTime / 2));
        float colorRatio = 1F;
        float gr = 232.0F;
        float gg = 86.0F;
        float gb = 186.0F;
        float nr = 91F;
        float ng = 209F;
        float nb = 252F;

        // With the holiday flag on, the resting color comes from the current month instead of the
        // default blue.
        if (this.getHoliday()) {
            float[] fs = holidayToColor();
            nr = fs[0];
            ng = fs[1];
            nb = fs[2];
        }

        if (tick > 0) {
            if (tick < startup) {
                colorRatio = (float) tick / startup;
            } else if (tick > gardenTime - startup) {
                colorRatio = (float) (gardenTime - tick) / startup;
            }
            colorRatio = Mth.clamp(colorRatio, 0.0F, 1.0F);
            nr = (gr - nr) * colorRatio + nr;
            ng = (gg - ng) * colorRatio + ng;
            nb = (gb - nb) * colorRatio + nb;

            // Buffs nearby entities and sends the particle packet whenever the remaining tick
            // count is a multiple of 100.
            if (tick % 100 == 0) {
                this.gardenEffectA();
            }

            // Counts down once per server tick; the new value is synced to clients through entity
            // data.
            this.setGardenTicks(tick - 1);
        }

        // A negative stored count is clamped back to 0.
        if (tick < 0) {
            this.setGardenTicks(0);
        }

        // The color is written on every call, so the resting color returns as soon as the
        // countdown reaches 0.
        this.setColor(nr / 255.0F, ng / 255.0F, nb / 255.0F);
    }

    /**
     * Gives every living entity inside a cube of half-width FAMILIARS_GARDEN_RANGE the
     * peaceful-garden effect for 120 ticks. The familiar itself and its owner are included if they
     * are inside the cube.
     */
    public void gardenEffectA() {
        int range = MTConfig.FAMILIARS_GARDEN_RANGE;
        List<LivingEntity> nearby = level().getEntitiesOfClass(LivingEntity.class,
                new AABB(this.getX() - (double) range, this.getY() - (double) range, this.getZ() - (double) range, this.getX() + (double) range, this.getY() + (double) range, this.getZ() + (double) range));
        for (Player player : level().players()) {
            // Compares squared distances, so only players within 128 blocks receive the
            // GardenPacket. The cast holds because this runs from the server-side garden update.
            if (player.distanceToSqr(this.position()) < (128.0 * 128.0)) {
                PacketHandler.sendTo((ServerPlayer) player, new GardenPacket(this.getX(), this.getY(), this.getZ()));
            }
        }
        for (LivingEntity entity : nearby) {
            EffectUtil.buff(entity, ModEffects.PEACEFUL_GARDEN.getDelegate(), false, 120);
        }
    }

    /**
     * Scatters petal particles in the air blocks of a box around pos that spans range horizontally
     * and range/2 vertically. Each of five points in an air block spawns a petal with chance
     * (1−rat)×0.6, where rat is the squared distance divided by range squared and capped at 1. For
     * example, with range 8 and a squared distance of 16, rat is 0.25 and each point has a 0.45
     * chance. Blocks at or beyond range get none.
     */
    public static void gardenEffectB(BlockPos pos, Level world) {
        int range = MTConfig.FAMILIARS_GARDEN_RANGE;
        // Integer division, so a range of 5 gives a vertical half-height of 2.
        Stream<BlockPos> lst = BlockPos.betweenClosedStream(pos.offset(range, (range / 2), range), pos.offset(-range, -(range / 2), -range));
        lst.forEach(p -> {
            if (Utils.isBlockAir(world, p)) {
                float x = p.getX();
                float y = p.getY();
                float z = p.getZ();
                RandomSource random = world.getRandom();
                double d = pos.distSqr(p);
                double rat = (d / ((double) range * (double) range));
                if (rat > 1.0) {
                    rat = 1.0;
                }
                float lessenPetals = 0.4F;
                if (random != null) {
                    if (random.nextDouble() > rat && random.nextDouble() > lessenPetals) {
                        world.addParticle(ModParticles.PETAL.get(), x + 0.2D, y + 0.2D, z + 0.2D, 0.0D, 0.0D, 0.0D);
                    }
                    if (random.nextDouble() > rat && random.nextDouble() > lessenPetals) {
                        world.addParticle(ModParticles.PETAL.get(), x + 0.8D, y + 0.2D, z + 0.8D, 0.0D, 0.0D, 0.0D);
                    }
                    if (random.nextDouble() > rat && random.nextDouble() > lessenPetals) {
                        world.addParticle(ModParticles.PETAL.get(), x + 0.5D, y + 0.5D, z + 0.5D, 0.0D, 0.0D, 0.0D);
                    }
                    if (random.nextDouble() > rat && random.nextDouble() > lessenPetals) {
                        world.addParticle(ModParticles.PETAL.get(), x + 0.2D, y + 0.8D, z + 0.8D, 0.0D, 0.0D, 0.0D);
                    }
                    if (random.nextDouble() > rat && random.nextDouble() > lessenPetals) {
                        world.addParticle(ModParticles.PETAL.get(), x + 0.8D, y + 0.8D, z + 0.2D, 0.0D, 0.0D, 0.0D);
                    }
                }
            }

        });
    }

    public int getGardenTicks() {
        return this.entityData.get(GARDEN_TICKS);
    }

    public void setGardenTicks(int t) {
        this.entityData.set(GARDEN_TICKS, t);
    }

    /**
     * Flips the synced holiday flag, which gardenUpdate and getGreeting both read.
     */
    public void toggleHoliday() {
        this.setHoliday(!this.getHoliday());
    }

    public void setHoliday(boolean h) {
        this.entityData.set(HOLIDAY, h);
    }

    public boolean getHoliday() {
        return this.entityData.get(HOLIDAY);
    }

    public void setSearchBlock(String s) {
        this.searchBlock = s;
    }

    public String getSearchBlock() {
        return this.searchBlock;
    }

    /**
     * Returns a 0–255 color for the current month. When whichHoliday returns 0, the color is the
     * same default blue used by gardenUpdate.
     */
    public float[] holidayToColor() {
        float[] ret = new float[3];
        if (whichHoliday() == 1) {
            ret[0] = 51F;
            ret[1] = 204F;
            ret[2] = 51F;
        } else if (whichHoliday() == 2) {
            ret[0] = 140F;
            ret[1] = 0F;
            ret[2] = 255F;
        } else if (whichHoliday() == 3) {
            ret[0] = 23F;
            ret[1] = 209F;
            ret[2] = 54F;
        } else if (whichHoliday() == 4) {
            ret[0] = 255F;
            ret[1] = 91F;
            ret[2] = 25F;
        } else {
            ret[0] = 91F;
            ret[1] = 209F;
            ret[2] = 252F;
        }
        return ret;
    }

    // Month is 0-indexed
    public int whichHoliday() {
        // Returns 1 for December, 2 for February, 3 for March and 4 for October, otherwise 0. The
        // month is read from the calendar in the JVM's default time zone on each comparison.
        if (Calendar.getInstance().get(Calendar.MONTH) == 11) {
            return 1;
        } else if (Calendar.getInstance().get(Calendar.MONTH) == 1) {
            return 2;
        } else if (Calendar.getInstance().get(Calendar.MONTH) == 2) {
            return 3;
        } else {
            return (Calendar.getInstance().get(Calendar.MONTH) == 9) ? 4 : 0;
        }
    }

    /**
     * Applies only to owned familiars. A familiar with no map entry for its owner, a null entry or
     * a different familiar id discards itself. A copy with the matching id takes over the slot
     * when the registered entity is dead. It discards itself when a different live entity with the
     * same id holds the slot. The familiar stored in the slot keeps running.
     */
    public void updateMap() {
        if (this.getOwnerReference() != null) {
            UUID owner = this.getOwnerReference().getUUID();
            if (SummonFamiliarSpellEffect.familiarMap.containsKey(owner)) {
                FamiliarEntity e = SummonFamiliarSpellEffect.familiarMap.get(owner);
                if (e == null || e.getFamiliarId() == null || !e.getFamiliarId().equals(this.getFamiliarId())) {
                    this.discard();
                } else if (!e.isAlive()) {
                    SummonFamiliarSpellEffect.familiarMap.put(owner, this);
                } else if (e != this) {
                    this.discard();
                }
            } else {
                this.discard();
            }
        }

    }

    public void reportSurroundings() {
        // ServerHandler.tickCounter is shared, so every familiar reports on the same ticks, once
        // per FAMILIAR_REPORT_SURROUNDINGS_TIME.
        if (ServerHandler.tickCounter % MTConfig.FAMILIAR_REPORT_SURROUNDINGS_TIME == 0 && !this.level().isClientSide()) {
            Player owner = (Player) this.getOwner();
            if (owner != null) {
                SelvitecArcanaMod.logger.info("[FamiliarDebug] Report cycle familiar {} owner {} at {}", this.getId(), owner.getName().getString(), this.blockPosition());
                // A box 10 blocks wide on each axis, running from the center of the block 5 below
                // to the center of the block 5 above.
                AABB aabb = new AABB(Vec3.atCenterOf(this.blockPosition().offset(-5, -5, -5)), Vec3.atCenterOf(this.blockPosition().offset(5, 5, 5)));
                MutableComponent toSend = null;
                RandomSource rand = owner.getRandom();
                // A coin flip decides whether to try a player first. If that yields nothing, a
                // second coin flip decides whether to try a creature, and the block scan is the
                // fallback.
                if (rand.nextBoolean()) {
                    //nearby player
                    List<Player> players = level().getEntitiesOfClass(Player.class, aabb);
                    if (!players.isEmpty()) {
                        toSend = this.reportPlayer(players.get(rand.nextInt(players.size())), owner);
                        SelvitecArcanaMod.logger.info("[FamiliarDebug] Player branch candidates={} producedMessage={}", players.size(), toSend != null);
                    }
                }
                if (toSend == null) {
                    if (rand.nextBoolean()) {
                        //nearby entity
                        List<LivingEntity> things = level().getEntitiesOfClass(LivingEntity.class, aabb);
                        if (!things.isEmpty()) {
                            toSend = this.reportEntity(things.get(rand.nextInt(things.size())), owner);
                            SelvitecArcanaMod.logger.info("[FamiliarDebug] Entity branch candidates={} producedMessage={}", things.size(), toSend != null);
                        }
                    }
                    if (toSend == null) {
                        //nearby block
                        List<BlockPos> blocks = new ArrayList<>();
                        // Scans an 11×11×11 cube of 1331 positions. The int casts truncate toward
                        // zero, so at negative coordinates the cube is shifted by one block.
                        Stream<BlockPos> lst = BlockPos.betweenClosedStream((int) this.getX() - 5, (int) this.getY() - 5, (int) this.getZ() - 5, (int) this.getX() + 5, (int) this.getY() + 5, (int) this.getZ() + 5);
                        lst.forEach(tmp -> {
                            BlockState bt = level().getBlockState(tmp);
                            if (this.getSearchBlock() == null) {
                                if (isInterestingBlock(bt)) {
                                    // A fresh BlockPos is stored because the stream reuses one
                                    // mutable position for every element.
                                    blocks.add(new BlockPos(tmp.getX(), tmp.getY(), tmp.getZ()));
                                }
                            } else if (Utils.getRegistryName(bt.getBlock(), level()).equals(this.getSearchBlock())) {
                                blocks.add(new BlockPos(tmp.getX(), tmp.getY(), tmp.getZ()));
                            }
                        });
                        if (!blocks.isEmpty()) {
                            // The picked block is stored on the owner's arcana data and synced to
                            // the owner's client. The interesting-block effect lasts one report
                            // period, so it runs until the next cycle.
                            this.lastInteresting = blocks.get(rand.nextInt(blocks.size()));
                            SelvitecArcanaMod.logger.info("[FamiliarDebug] Block branch candidates={} selected={} block={}", blocks.size(), this.lastInteresting, level().getBlockState(this.lastInteresting).getBlock());
                            if (this.getOwner() instanceof Player) {
                                IArcana arcana = Utils.getPlayerArcana((Player) this.getOwner());
                                if (arcana != null) {
                                    arcana.setFamiliarInterestingBlock(lastInteresting);
                                    EffectUtil.buff(this.getOwner(), ModEffects.INTERESTING_BLOCK.getDelegate(), false, MTConfig.FAMILIAR_REPORT_SURROUNDINGS_TIME, false);
                                    PlayerManaManager.updateClientArcana((ServerPlayer) this.getOwner(), arcana);
                                    SelvitecArcanaMod.logger.info("[FamiliarDebug] Sent interesting block {} and effect duration {} to owner {}", this.lastInteresting, MTConfig.FAMILIAR_REPORT_SURROUNDINGS_TIME, owner.getName().getString());
                                }
                            }
                            toSend = this.reportBlock(level().getBlockState(this.lastInteresting).getBlock(), owner);
                        }
                    }
                }
                // Null and empty messages are logged and not sent.
                if (toSend != null && !toSend.getString().equals("")) {
                    SelvitecArcanaMod.logger.info("[FamiliarDebug] Sending familiar message to {}: {}", owner.getName().getString(), toSend.getString());
                    if (MTConfig.FAMILIAR_ACTION_BAR_MESSAGES) {
                        owner.sendOverlayMessage(Component.literal(this.getMyName() + ": " + toSend.getString()).withStyle(ChatFormatting.AQUA));
                    } else {
                        owner.sendSystemMessage(Component.literal(this.getMyName() + ": " + toSend.getString()).withStyle(ChatFormatting.AQUA));
                    }
                } else {
                    SelvitecArcanaMod.logger.info("[FamiliarDebug] Report cycle produced no message");
                }
            } else {
                SelvitecArcanaMod.logger.info("[FamiliarDebug] Report cycle familiar {} has no resolved owner; owner reference={}", this.getId(), this.getOwnerReference());
            }
        }
    }

    /**
     * Uses the custom name if one is set, otherwise the plain word "Familiar"; every message to
     * the owner starts with it.
     */
    public String getMyName() {
        return this.hasCustomName() ? this.getCustomName().getString() : "Familiar";
    }

    /**
     * Ores from the diamond, emerald, lapis and gold tags, plus bookshelf, obsidian, prismarine,
     * end portal frame and ancient debris.
     */
    public static boolean isInterestingBlock(BlockState state) {
        return state.is(ConventionalBlockTags.DIAMOND_ORES) || state.is(ConventionalBlockTags.EMERALD_ORES) ||
                state.is(ConventionalBlockTags.LAPIS_ORES) || state.is(BlockTags.GOLD_ORES) || state.is(Blocks.BOOKSHELF) ||
                state.is(Blocks.OBSIDIAN) || state.is(Blocks.PRISMARINE) || state.is(Blocks.END_PORTAL_FRAME) ||
                state.is(Blocks.ANCIENT_DEBRIS);
    }

    /**
     * Picks one of the keys hurt1 to hurt7 using the owner's random source.
     */
    public MutableComponent ouch(Player owner) {
        RandomSource rand = owner.getRandom();
        int textNum = 1 + rand.nextInt(7);
        return Component.translatable("selvitec.arcana.hurt" + textNum);
    }

    /**
     * Builds the opening of a report. textNum is 0 to 6, and 0 means no greeting word, only the
     * keeper address followed by ", ". With textNum 3, the holiday flag on and month index 11, the
     * greeting key is "selvitec.arcana.holiday1greeting3".
     */
    public MutableComponent getGreeting(Player owner) {
        MutableComponent message = Component.translatable("");
        RandomSource rand = owner.getRandom();
        int textNum = rand.nextInt(7);
        if (textNum > 0) {
            if (this.getHoliday() && this.whichHoliday() != 0) {
                message.append(Component.translatable("selvitec.arcana" + ".holiday" + this.whichHoliday() + "greeting" + textNum));
            } else {
                message.append(Component.translatable("selvitec.arcana" + ".greeting" + textNum));
            }
            message.append(Component.literal(" "));
        }
        message.append(Component.translatable("selvitec.arcana" + ".keeper"));
        message.append(Component.literal(", "));
        return message;
    }

    /**
     * Message: greeting, then a found1–3 line with the matching foundF suffix around the block's
     * translated name, then one of followup1–4. Returns null for a null block.
     */
    public MutableComponent reportBlock(Block thing, Player owner) {
        MutableComponent message = null;
        RandomSource rand = owner.getRandom();
        if (thing != null) {
            message = getGreeting(owner);
            int textNum = 1 + rand.nextInt(3);
            message.append(Component.translatable("selvitec.arcana" + ".found" + textNum));
            message.append(Component.literal(" "));
            message.append(Component.translatable(thing.getDescriptionId())).getString();
            message.append(Component.literal(" "));
            message.append(Component.translatable("selvitec.arcana" + ".foundF" + textNum));
            message.append(Component.literal(" "));
            textNum = 1 + rand.nextInt(4);
            message.append(Component.translatable("selvitec.arcana" + ".followup" + textNum));
        }
        return message;
    }

    /**
     * Returns null for players and for the familiar itself, so reportSurroundings falls through to
     * the block scan. The creature's name is turned into a plain string and passed as a
     * translation key, which shows the name itself when no translation matches.
     */
    public MutableComponent reportEntity(LivingEntity thing, Player owner) {
        MutableComponent message = null;
        RandomSource rand = owner.getRandom();
        if (thing != null && !(thing instanceof Player) && thing != this) {
            message = getGreeting(owner);
            int textNum = 1 + rand.nextInt(3);
            message.append(Component.translatable("selvitec.arcana" + ".entityFound" + textNum));
            message.append(Component.literal(" "));
            message.append(Component.translatable(thing.getName().getString()));
            message.append(Component.literal(" "));
            message.append(Component.translatable("selvitec.arcana" + ".entityFoundF" + textNum));
            message.append(Component.literal(" "));
            textNum = 1 + rand.nextInt(7);
            message.append(Component.translatable("selvitec.arcana" + ".entityFoundFollowUp" + textNum));
        }
        return message;
    }

    /**
     * Names the player and their block coordinates. It returns null when a contract circle makes
     * that player immune to the owner's spells. It relies on getOwner() being non-null, which
     * reportSurroundings checks before calling it.
     */
    public MutableComponent reportPlayer(Player player, Player owner) {
        MutableComponent message = null;
        RandomSource rand = owner.getRandom();
        if (player != null && !(ContractArcaneCircleTileEntity.isImmuneToSpell(this.level(), this.getOwner().getUUID(), player))) {
            message = getGreeting(owner);
            BlockPos position = player.blockPosition();
            int textNum = 1 + rand.nextInt(3);
            message.append(Component.translatable("selvitec.arcana" + ".playerFound" + textNum));
            message.append(Component.literal(" "));
            message.append(Component.translatable(player.getName().getString()));
            message.append(Component.translatable("selvitec.arcana" + ".playerFoundF" + textNum));
            message.append(Component.literal(" "));
            message.append(Component.literal("[" + position.getX() + "," + position.getY() + "," + position.getZ() + "]. "));
            textNum = 1 + rand.nextInt(7);
            message.append(Component.translatable("selvitec.arcana" + ".entityFoundFollowUp" + textNum));
        }
        return message;
    }


    /**
     * Keeps a ticket of radius 1 centered on the familiar's current chunk. It moves the ticket
     * when the familiar crosses into another chunk, and drops it when the familiar is removed,
     * chunk loading is off in config, or the familiar has no owner.
     */
    public void loadChunks() {
        if (level() instanceof ServerLevel serverLevel) {
            if (isRemoved() || !MTConfig.FAMILIAR_CHUNKLOADS || this.getOwnerReference() == null) {
                this.releaseChunks();
                return;
            }

            ChunkPos currentChunk = this.chunkPosition();
            // With no ticket held, equals(null) is false, so the first call adds one.
            if (!currentChunk.equals(ticketedChunk)) {
                this.releaseChunks();
                serverLevel.getChunkSource().addTicketWithRadius(ModTickets.FAMILIAR_TICKET.get(), currentChunk, CHUNK_TICKET_RADIUS);
                ticketedChunk = currentChunk;
            }
        }
    }

    public ChunkPos add(int x, int z, ChunkPos pos) {
        return new ChunkPos(pos.x() + x, pos.z() + z);
    }

    /**
     * Removes the ticket with the same type, chunk and radius it was added with, then clears the
     * field so a second call does nothing.
     */
    private void releaseChunks() {
        if (ticketedChunk != null && level() instanceof ServerLevel serverLevel) {
            serverLevel.getChunkSource().removeTicketWithRadius(ModTickets.FAMILIAR_TICKET.get(), ticketedChunk, CHUNK_TICKET_RADIUS);
            ticketedChunk = null;
        }
    }

    /**
     * Releases the ticket before removal so the chunks are not left loaded by a removed familiar.
     */
    @Override
    public void remove(Entity.RemovalReason reason) {
        this.releaseChunks();
        super.remove(reason);
    }

    /**
     * Runs on both sides. flapSpeed rises by 1.2 per tick in the air and falls by 0.3 on the
     * ground, clamped to 0–1. Downward speed is multiplied by 0.6 each airborne tick, which gives
     * the familiar a slow, gliding descent.
     */
    private void calculateFlapping() {
        this.oFlap = this.flap;
        this.oFlapSpeed = this.flapSpeed;
        this.flapSpeed = (float) ((double) this.flapSpeed + (double) (this.onGround() ? -1 : 4) * 0.3D);
        this.flapSpeed = Mth.clamp(this.flapSpeed, 0.0F, 1.0F);
        if (!this.onGround() && this.flapping < 1.0F) {
            this.flapping = 1.0F;
        }
        this.flapping = (float) ((double) this.flapping * 0.9D);
        if (!this.onGround() && this.getDeltaMovement().y < 0.0D) {
            Vec3 motion = this.getDeltaMovement();
            this.setDeltaMovement(motion.x, motion.y * 0.6D, motion.z);
        }
        this.flap += this.flapping * 2.0F;
    }

    public boolean isFood(ItemStack stack) {
        return false;
    }

    public boolean causeFallDamage(float distance, float damageMultiplier) {
        return false;
    }

    protected void checkFallDamage(double y, boolean groundIn, BlockState state, BlockPos pos) {
    }

    public boolean canMate(Animal otherAnimal) {
        return false;
    }

    public boolean isPushable() {
        return true;
    }

    /**
     * The familiar never pushes players; other entities are pushed as usual.
     */
    @Override
    protected void doPush(Entity entityIn) {
        if (!(entityIn instanceof Player)) {
            super.doPush(entityIn);
        }
    }

    /**
     * Invulnerable familiars skip the damage entirely. Otherwise, with chance
     * FAMILIAR_OUCH_CHANCE, a player owner gets a hurt line in the action bar before the damage is
     * applied.
     */
    @Override
    protected void actuallyHurt(ServerLevel level, DamageSource source, float dmg) {
        if (!this.isInvulnerable()) {
            if (this.getOwner() != null && !level().isClientSide() && this.getRandom().nextDouble() < MTConfig.FAMILIAR_OUCH_CHANCE && this.getOwner() instanceof Player p) {
                p.sendOverlayMessage(Component.literal(this.getMyName() + ": " + this.ouch(p).withStyle(ChatFormatting.AQUA).getString()));
            }
            super.actuallyHurt(level, source, dmg);
        }
    }

    public UUID getFamiliarId() {
        return this.familiarId;
    }

    public void setFamiliarId(UUID f) {
        this.familiarId = f;
    }

    /**
     * Defaults: white color, no garden countdown and the holiday flag on.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(COLOR_R, 1.0F);
        builder.define(COLOR_G, 1.0F);
        builder.define(COLOR_B, 1.0F);
        builder.define(GARDEN_TICKS, 0);
        builder.define(HOLIDAY, true);
        super.defineSynchedData(builder);
    }

    /**
     * Expects each channel as a fraction from 0 to 1.
     */
    public void setColor(float r, float g, float b) {
        this.entityData.set(COLOR_R, r);
        this.entityData.set(COLOR_G, g);
        this.entityData.set(COLOR_B, b);
    }

    /**
     * Returns a new array on each call, so callers can change it without touching the entity data.
     */
    public float[] getColor() {
        return new float[]{
                this.entityData.get(COLOR_R),
                this.entityData.get(COLOR_G),
                this.entityData.get(COLOR_B)
        };
    }

    /**
     * The familiar id and search block are written only when set; on reading, a missing key leaves
     * the field null.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (this.familiarId != null) {
            output.putString("selvitec_familiar_id", this.familiarId.toString());
        }
        float[] colors = this.getColor();
        output.putFloat(TAG_COLOR_R, colors[0]);
        output.putFloat(TAG_COLOR_G, colors[1]);
        output.putFloat(TAG_COLOR_B, colors[2]);
        output.putInt(TAG_GARDEN_TICKS, this.getGardenTicks());
        output.putBoolean(TAG_HOLIDAY, this.getHoliday());
        if (this.searchBlock != null) {
            output.putString(TAG_SEARCH_BLOCK, this.searchBlock);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // UUID.fromString throws IllegalArgumentException when the stored string is not a valid
        // UUID.
        input.getString("selvitec_familiar_id").ifPresent(s -> this.familiarId = UUID.fromString(s));
        this.setColor(
                input.getFloatOr(TAG_COLOR_R, 1.0F),
                input.getFloatOr(TAG_COLOR_G, 1.0F),
                input.getFloatOr(TAG_COLOR_B, 1.0F)
        );
        this.setGardenTicks(input.getIntOr(TAG_GARDEN_TICKS, 0));
        this.setHoliday(input.getBooleanOr(TAG_HOLIDAY, true));
        this.searchBlock = input.getString(TAG_SEARCH_BLOCK).orElse(null);
    }

    /**
     * Treated as flying whenever the familiar is off the ground.
     */
    public boolean isFlying() {
        return !this.onGround();
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel world, AgeableMob ageableEntity) {
        return null;
    }

    /**
     * Always fails spawn rule checks, so the familiar is only created by code that spawns it
     * directly.
     */
    @Override
    public boolean checkSpawnRules(LevelAccessor level, EntitySpawnReason spawnReason) {
        return false;
    }

}
