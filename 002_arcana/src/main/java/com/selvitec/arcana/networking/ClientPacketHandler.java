/*
 * Client-side receivers for the mod's server packets. Each static method takes one decoded message
 * and applies it locally: it copies arcana attachments, stores chunk sets, adds or removes status
 * effects on entities found by id, updates scrying block entities, keeps predicted mob paths, or
 * spawns particles and sounds. Most handlers read the level and player from
 * Minecraft.getInstance() and assume a world is loaded; authoritySmokeRingHandler, beamHandler,
 * faeNoiseHandler and fog check for a level first. State shared with rendering code lives in
 * static fields of ClairvoyanceEyesPotion and RenderInsightOverlay.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.dataattachments.chunks.IChunkArcana;
import com.selvitec.arcana.dataattachments.settingsarcana.ISettingsArcana;
import com.selvitec.arcana.entity.FamiliarEntity;
import com.selvitec.arcana.entity.arcane_circle.MysticStaffBeamArcaneCircleEntity;
import com.selvitec.arcana.item.spells.mystic.MysticStaff.GreatBlast;
import com.selvitec.arcana.potion.ClairvoyanceEyesPotion;
import com.selvitec.arcana.potion.InsightEyesPotion;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.potion.ReversionEyesPotion;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.render.overlay.RenderInsightOverlay;
import com.selvitec.arcana.render.particle.ModParticles;
import com.selvitec.arcana.render.particle.ParticleMagic;
import com.selvitec.arcana.render.particle.ParticleSmokeRing;
import com.selvitec.arcana.render.particle.ParticleSphere;
import com.selvitec.arcana.render.particle.ParticleSphereExplosion;
import com.selvitec.arcana.sounds.BeamMovingSound;
import com.selvitec.arcana.tile.displacement.ScryingArcaneCircleTileEntity;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ClientPacketHandler {
    /**
     * Spawns one smoke ring aimed along the packet direction. Yaw is the horizontal heading from
     * atan2(x, z), and pitch is the angle from straight up from acos(y). For example, direction
     * (0,0,1) gives yaw 0 and pitch 90.
     */
    public static void authoritySmokeRingHandler(AuthoritySmokeRingPacket message) {

        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.level == null)
            return;

        Vec3 direction = new Vec3(message.directionX(), message.directionY(), message.directionZ());
        // A near-zero vector has no usable direction to normalize, so no ring is spawned.
        if (direction.lengthSqr() < 1.0e-6)
            return;
        direction = direction.normalize();

        ParticleSmokeRing smoke = new ParticleSmokeRing(minecraft.level, new Color(184, 177, 160),
                message.posX(), message.posY(), message.posZ());
        smoke.yaw = (float) Math.toDegrees(Math.atan2(direction.x, direction.z));
        // The clamp keeps acos inside [-1,1] if rounding after normalize pushes y slightly past
        // it, which would otherwise give NaN.
        smoke.pitch = (float) Math.toDegrees(Math.acos(Math.clamp(direction.y, -1.0, 1.0)));
        minecraft.particleEngine.add(smoke);

    }

    public static void arcanaPacketHandler(PlayerArcanaPacket message) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;

        if (player != null) {
            IArcana arcana = Utils.getPlayerArcana(player);
            IArcana arcanaUpdate = message.arcana;
            if (arcana != null) {
                // The comparison and log must come before copyArcana, because after the copy both
                // sides report the same block.
                if (!Objects.equals(arcana.getFamiliarInterestingBlock(), arcanaUpdate.getFamiliarInterestingBlock())) {
                    SelvitecArcanaMod.logger.info("[FamiliarDebug] Client interesting block changed {} -> {}; effectPresent={}",
                            arcana.getFamiliarInterestingBlock(), arcanaUpdate.getFamiliarInterestingBlock(), player.hasEffect(ModEffects.INTERESTING_BLOCK.getDelegate()));
                }
                arcana.copyArcana(arcanaUpdate);
            }
        }

    }

    public static void arcanaPacketHandler(SettingsArcanaPacket message) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;

        if (player != null) {
            ISettingsArcana arcana = Utils.getSettingsArcana(player);
            ISettingsArcana arcanaUpdate = message.arcana;
            if (arcana != null) {
                arcana.copyArcana(arcanaUpdate);
            }
        }

    }

    /**
     * Mode 0 replaces the chunk's lake block set and mode 1 its fog projector set; any other mode
     * changes nothing. These are the replies sent by ChunkArcanaRequestPacket.
     */
    public static void chunkArcanaPacketHandler(ChunkArcanaPacket message) {

        Minecraft mc = Minecraft.getInstance();
        LevelChunk c = mc.level.getChunk(message.x,message.z);
        IChunkArcana chunkArcana = Utils.getChunkArcana(c);
        if(chunkArcana!=null) {
            if (message.mode == 0) {
                chunkArcana.setLakeBlocks(message.set);
            }
            if (message.mode == 1) {
                chunkArcana.setFogProjectors(message.set);
            }
        }


    }

    /**
     * Replaces the scrying circle's data manager entries wholesale; any other block entity at the
     * position is ignored.
     */
    public static void updateTE(DataManagerPacket message) {

        Minecraft mc = Minecraft.getInstance();
        BlockEntity te = mc.level.getBlockEntity(message.pos);

        if (te instanceof ScryingArcaneCircleTileEntity) {
            ((ScryingArcaneCircleTileEntity) te).scryDataManager = message.dataManagerEntries;
        }

    }

    public static void updateFire(BlackFirePacket message) {

        Entity e = Minecraft.getInstance().level.getEntity(message.entityids);

        if (e instanceof LivingEntity) {
            // onFire true applies BLACK_BURNING with duration 180; false removes it.
            if (message.onFire) {
                EffectUtil.buff((LivingEntity) e, ModEffects.BLACK_BURNING.getDelegate(), false, 180);
            } else {
                EffectUtil.debuff((LivingEntity) e, ModEffects.BLACK_BURNING.getDelegate());
            }
        }

    }

    /**
     * Keeps ClairvoyanceEyesPotion.predictionMap in step with the server's predicted mob paths.
     * message.entities and message.paths are matched by index, and entity i gets a path only if
     * index i exists in paths. Only PathfinderMobs inside the range box around the local player
     * are stored. Any exception is discarded, so a failed update leaves the map as far as it got.
     */
    public static void pathHandler(EntityPathPacket message) {
        try {
            if (ClairvoyanceEyesPotion.predictionMap == null) {
                ClairvoyanceEyesPotion.predictionMap = new ConcurrentHashMap<>();
            }

            Minecraft mc = Minecraft.getInstance();
            int range = MTConfig.CLAIRVOYANCE_RANGE;
            Entity player = mc.player;
            // The box runs between the block centres range blocks below and above the player's
            // block on each axis. For example, range 16 gives a box 32 blocks wide per axis.
            AABB aabb = new AABB(Vec3.atCenterOf(player.blockPosition().offset(-range, -range, -range)), Vec3.atCenterOf(player.blockPosition().offset(range, range, range)));
            List<PathfinderMob> lst = mc.level.getEntitiesOfClass(PathfinderMob.class, aabb);

            HashSet<PathfinderMob> nearby = new HashSet<>(lst);  //Entities near the player
            HashSet<PathfinderMob> received = new HashSet<>();   //Entities that received paths


            for (int i = 0; i < message.entities.size(); i++) {
                if (player.level().getEntity(message.entities.get(i)) instanceof PathfinderMob living) {
                    received.add(living);
                    if (nearby.contains(living)) {
                        if (i < message.paths.size()) {
                            Path path = message.paths.get(i);
                            if (ClairvoyanceEyesPotion.predictionMap != null)
                                if (ClairvoyanceEyesPotion.predictionMap.containsKey(living)) {
                                    Path p = ClairvoyanceEyesPotion.predictionMap.get(living);
                                    // Only replace the stored path when its destination changed
                                    if (p.getNode(p.getNodeCount() - 1).equals(path.getNode(path.getNodeCount() - 1)))
                                    {
                                    } else {
                                        ClairvoyanceEyesPotion.predictionMap.put(living, path);
                                    }
                                } else {
                                    ClairvoyanceEyesPotion.predictionMap.put(living, path);
                                }
                        }


                    }

                }
            }
            // Pruning pass: an entry survives only if its mob is nearby and was named in this
            // packet. A mob therefore drops out on the first packet that omits it, or once it
            // leaves range. ConcurrentHashMap key sets allow remove during this iteration.
            if (ClairvoyanceEyesPotion.predictionMap != null)
                for (PathfinderMob e : ClairvoyanceEyesPotion.predictionMap.keySet()) {
                    if (!(nearby.contains(e) && received.contains(e))) {
                        ClairvoyanceEyesPotion.predictionMap.remove(e);
                    }
                }
        } catch (Exception ignore) {
        }

    }

    public static void updateReverted(RevertedPacket message) {

        Entity e = Minecraft.getInstance().level.getEntity(message.entityids);

        if (e instanceof LivingEntity) {
            // true marks the entity reverted through ReversionEyesPotion; false only removes the
            // REVERTED effect.
            if (message.reverted) {
                ReversionEyesPotion.setEntityReverted((LivingEntity) e);
            } else {
                EffectUtil.debuff((LivingEntity) e, ModEffects.REVERTED.getDelegate());
            }
        }

    }

    public static void gardenHandler(GardenPacket message) {

        // Runs the familiar garden effect at the packet position in the client level.
        FamiliarEntity.gardenEffectB(Utils.toBlockPos(message.posX, message.posY, message.posZ), Minecraft.getInstance().level);

    }

    public static void scryingHandler(ScryingEntityPacket message) {

        BlockEntity be = Minecraft.getInstance().player.level().getBlockEntity(Utils.toBlockPos(message.posX, message.posY, message.posZ));
        if (be instanceof ScryingArcaneCircleTileEntity) {
            // An empty tag also clears the target and its list. In both cases scryNBT takes the
            // tag, or null, and doRead is set to true.
            if (message.entityTag.isEmpty()) {
                ((ScryingArcaneCircleTileEntity) be).scryTarget = null;
                ((ScryingArcaneCircleTileEntity) be).lst = new ArrayList<>();
                ((ScryingArcaneCircleTileEntity) be).scryNBT = null;
            }
            ((ScryingArcaneCircleTileEntity) be).scryNBT = message.entityTag.orElse(null);
            ((ScryingArcaneCircleTileEntity) be).doRead = true;
        }

    }

    /**
     * Searches for the packet's entity id in a box covering the chunk column, and makes the match
     * the camera entity. The local player's arcana is then marked as possessing. Exceptions are
     * discarded, so a failed lookup leaves nothing signalled.
     */
    public static void possess(PossessEntityPacket message) {
        try {
            Minecraft mc = Minecraft.getInstance();

            LocalPlayer player = mc.player;
            ChunkPos pos = new ChunkPos(message.chunkx, message.chunkz);


            //check player world
            for (Entity entity : player.level().getEntitiesOfClass(Entity.class, new AABB(Vec3.atCenterOf(new BlockPos(pos.getWorldPosition().getX(), player.level().getMinY(), pos.getWorldPosition().getZ())), Vec3.atCenterOf(pos.getWorldPosition().offset(16, player.level().getMaxY(), 16))).inflate(10))) {
                if (entity.getId() == message.entityId) {
                    mc.setCameraEntity(entity);
                    IArcana arcana = Utils.getPlayerArcana(player);
                    if (arcana != null)
                        arcana.setPossessing(true);

                }
            }

        } catch (Exception e) {
        }

    }

    /**
     * Client effects for a great blast. There is one central sphere explosion of radius
     * strength*5, held for 20. Three white smoke rings are stacked through its height. About
     * strength*1.8 smaller explosions are scattered on a shell, and finally the packet's motion is
     * added to the local player's velocity.
     */
    public static void handleGreatBlast(GreatBlastPacket message) {
        Player player = Minecraft.getInstance().player;

        // The GreatBlast instance supplies the float position that every particle below uses.
        GreatBlast great_blast = new GreatBlast(message.strength, (float) message.posX, (float) message.posY, (float) message.posZ, 0);
        Vec3 pos = new Vec3(great_blast.posX, great_blast.posY, great_blast.posZ);

        // Only the first three entries come from the packet; the rest stay 1. The smoke rings get
        // the all-white colors2.
        float[] colors = {message.r, message.g, message.b, 1, 1, 1, 1, 1};
        float[] colors2 = {1, 1, 1, 1, 1, 1, 1, 1};

        ParticleSphereExplosion p = new ParticleSphereExplosion(Minecraft.getInstance().level, colors, great_blast.posX, great_blast.posY, great_blast.posZ);
        p.maxRadius = message.strength * 5;
        p.quality = 12;
        p.addHoldDelay(20);
        Minecraft.getInstance().particleEngine.add(p);

        // The ring heights are fractions of strength. At strength 20 they sit at posY-7.5, posY
        // and posY+7.5, and the middle ring's .6875 size mod gives startingRadius 55 against 45
        // for the outer two.
        ClientPacketHandler.greatBlastSmokeRing(great_blast, colors2, message.strength, 0.125f, .5625f);
        ClientPacketHandler.greatBlastSmokeRing(great_blast, colors2, message.strength, 0.5f, .6875f);
        ClientPacketHandler.greatBlastSmokeRing(great_blast, colors2, message.strength, .875f, .5625f);

        // Strength 10 runs m from 0 to 17, giving 18 spheres. Each sits in a random direction at
        // 0.99 to 1.0 times strength from the centre. Each has a maxRadius between 10 and
        // 10+0.3*strength, a start delay under 10 and a hold under 30.
        for (int m = 0; m < (message.strength * 1.8); m++) {
            float pitch = (float) (Math.random() * 180.0);
            float yaw = (float) (Math.random() * 360.0);
            Vec3 v = Vec3.directionFromRotation(yaw, pitch).scale(message.strength * (1 - Math.random() * .01f));
            Vec3 r1 = pos.add(v);

            p = new ParticleSphereExplosion(Minecraft.getInstance().level, colors, r1.x, r1.y, r1.z);
            p.maxRadius = (float) (message.strength * Math.random() * .3 + 10);
            p.quality = 9;
            p.addDelay((int) (Math.random() * 10));
            p.addHoldDelay((int) (Math.random() * 30));
            Minecraft.getInstance().particleEngine.add(p);

        }

        // The push is added to the current velocity, so existing motion is kept.
        double motionX = player.getDeltaMovement().x;
        double motionY = player.getDeltaMovement().y;
        double motionZ = player.getDeltaMovement().z;
        motionX += message.motionX;
        motionY += message.motionY;
        motionZ += message.motionZ;
        player.setDeltaMovement(motionX, motionY, motionZ);
    }

    /**
     * Centres the ring at posY - strength/2 + height*strength. startingRadius is
     * 4*strength*sizemod and heightControl is strength*sizemod. Above strength 20 the lifetime
     * becomes 200 + strength*8*[0.5,1), so strength 25 gives 300 to 399.
     */
    public static void greatBlastSmokeRing(GreatBlast great_blast, float[] colors, int strength, float height, float sizemod) {
        ParticleSmokeRing smoke = new ParticleSmokeRing(Minecraft.getInstance().level, new Color(colors[0], colors[1], colors[2]),
                great_blast.posX, great_blast.posY - (strength / 2f) + height * strength, great_blast.posZ);
        smoke.yaw = 90;
        smoke.pitch = 0;
        smoke.quality = 128;
        smoke.delay = 5;
        smoke.heightControl = strength * sizemod;
        smoke.startingRadius = strength * 4 * sizemod;
        smoke.earlyDeath = .00001f;
        if (strength > 20) {
            smoke.setLifetime((int) (200 + strength * 8 * (.5 + Math.random() * .5)));
            smoke.alpha_step = 9; //multiplier
        }
        Minecraft.getInstance().particleEngine.add(smoke);
    }

    /**
     * Copies the inspected target's snapshot into RenderInsightOverlay's static fields. Inventory,
     * main-hand item and effects are decoded against the given level.
     */
    public static void insightHandler(InsightPacket message, Level level) {
        RenderInsightOverlay.inventory = InsightEyesPotion.readInventory(message.inventory, level);
        RenderInsightOverlay.mainhandStack = InsightEyesPotion.readItem(message.mainhand, level);
        RenderInsightOverlay.entityId = message.id;
        RenderInsightOverlay.hasTarget = message.hasTarget;
        RenderInsightOverlay.block = message.block;
        RenderInsightOverlay.effects = InsightEyesPotion.readEffects(message.effects, level);
        RenderInsightOverlay.mainhandindex = message.mainhandindex;
    }

    /**
     * Starts a moving sound bound to the local player and the beam entity; a missing or different
     * entity plays nothing.
     */
    public static void beamHandler(BeamPacket message) {
        if (Minecraft.getInstance().level != null) {
            Entity entity = Minecraft.getInstance().level.getEntity(message.entityId);
            if (entity instanceof MysticStaffBeamArcaneCircleEntity) {
                BeamMovingSound s = new BeamMovingSound(Minecraft.getInstance().player, (MysticStaffBeamArcaneCircleEntity) entity);
                Minecraft.getInstance().getSoundManager().play(s);
            }
        }
    }

    public static void faeNoiseHandler(FaeNoisePacket message) {
        if (Minecraft.getInstance().level != null && MTConfig.FAE_NOISE)
            Minecraft.getInstance().execute(() -> {
                double soundX = message.x;
                double soundY = message.y;
                double soundZ = message.z;
                Minecraft.getInstance().level.playSound(Minecraft.getInstance().player, soundX, soundY, soundZ, message.sound, message.cat, message.vol, message.pit);
            });

    }

    public static void updateRage(RagePacket message) {

        // The rage duration comes from MISTMOTHER_RAGE_TIME in config.
        if (Minecraft.getInstance().level.getEntity(message.entityids) instanceof LivingEntity living) {
            if (message.rage) {
                EffectUtil.buff(living, ModEffects.RAGE.getDelegate(), false, MTConfig.MISTMOTHER_RAGE_TIME);
            } else {
                EffectUtil.debuff(living, ModEffects.RAGE.getDelegate());
            }
        }

    }

    public static void updateActing(ActingPacket message) {

        if (Minecraft.getInstance().level.getEntity(message.entityids) instanceof LivingEntity living) {
            // Records copy_id on the entity's arcana before applying ACTING for 200. Clearing only
            // removes the effect and leaves the stored copy id.
            if (message.acting) {
                Utils.getLivingArcana(living).setActing(message.copy_id);
                EffectUtil.buff(living, ModEffects.ACTING.getDelegate(), false, 200);
            } else {
                EffectUtil.debuff(living, ModEffects.ACTING.getDelegate());
            }
        }

    }

    public static void updateAuthority(AuthorityPacket message) {

        if (Minecraft.getInstance().level.getEntity(message.entityids) instanceof LivingEntity living) {
            if (message.authority) {
                // The authority duration comes from AUTHORITY_TIME in config.
                EffectUtil.buff(living, ModEffects.BORROWED_AUTHORITY.getDelegate(), false, MTConfig.AUTHORITY_TIME);
            } else {
                EffectUtil.debuff(living, ModEffects.BORROWED_AUTHORITY.getDelegate());
            }
        }

    }

    /**
     * Takes the burst path when big, randomspeed or a nonzero boom_mode is set; otherwise it
     * spawns the hex bolt smoke rings. The burst uses message.particles particles, capped at 25.
     * base is the look vector rotated 90 degrees about the x axis. Mode 0 turns base by a random
     * angle with rotateVecAroundVec. Mode 1 picks a direction from a random yaw and pitch. Other
     * modes keep base.
     */
    public static void magicParticleHandler(MagicCircleBoomParticlePacket message) {
        Vec3 look = new Vec3(message.lookX, message.lookY, message.lookZ).normalize();


        if (message.big || message.randomspeed || message.boom_mode != 0) {
            Vec3 base = look.xRot(EffectUtil.toRad(90)).normalize();
            int particleCount = Math.min(message.particles, 25);
            for (int i = 0; i < particleCount; ++i) {
                Vec3 v = base;
                double angle = Math.random() * 360;
                if (message.boom_mode == 0) {
                    v = rotateVecAroundVec(v, look, (float) angle);
                } else if (message.boom_mode == 1) {
                    v = Vec3.directionFromRotation((float) angle, (float) Math.random() * 360).normalize();
                }

                // With randomspeed the particle speed is uniform in [0, speed); otherwise it is
                // exactly speed.
                if (message.randomspeed) {
                    v = v.scale(Math.random() * message.speed);
                } else {
                    v = v.scale(message.speed);
                }

                float r, g, b;

                // color 1 selects the primary colour; any other value selects the secondary one.
                if (message.color == 1) {
                    r = message.r;
                    g = message.g;
                    b = message.b;
                } else {
                    r = message.r2;
                    g = message.g2;
                    b = message.b2;
                }
                float sz;
                if (message.big) {
                    sz = 1.2f;
                } else {
                    sz = .2f;
                }
                ParticleMagic p = new ParticleMagic(Minecraft.getInstance().level,
                        message.posX, message.posY, message.posZ, 0.5f,
                        v.x, v.y, v.z,
                        "textures/particle/white_magic_particle",
                        sz, r, g, b, 1, true
                );


                Minecraft.getInstance().particleEngine.add(p);
            }
        } else {
            spawnHexBoltLaunchSmokeRing(message, look);
        }

    }

    /**
     * Only color 1 produces rings. It spawns two, the second 0.16 blocks further along look and
     * delayed by 4.
     */
    private static void spawnHexBoltLaunchSmokeRing(MagicCircleBoomParticlePacket message, Vec3 look) {
        if (message.color == 1) {
            float r = message.color == 1 ? message.r : message.r2;
            float g = message.color == 1 ? message.g : message.g2;
            float b = message.color == 1 ? message.b : message.b2;

            for (int i = 0; i < 2; i++) {
                ParticleSmokeRing smoke = new ParticleSmokeRing(Minecraft.getInstance().level, new Color(r, g, b),
                        message.posX + look.x * i * .16, message.posY + look.y * i * .16,
                        message.posZ + look.z * i * .16);

                smoke.yaw = (float) Math.toDegrees(Math.atan2(look.x, look.z));
                smoke.pitch = (float) Math.toDegrees(Math.acos(look.y));
                smoke.delay = i * 4;
                Minecraft.getInstance().particleEngine.add(smoke);
            }
        }
    }

    public static void replicaKnockbackParticleHandler(ReplicaKnockbackParticlePacket message) {

        // Two overlapping spheres sit at the packet position with no motion. The first is tinted
        // with the packet colour; the second is white, with .34 instead of .32 and .2 instead of
        // .4 in the matching arguments.
        ParticleSphere p = new ParticleSphere(Minecraft.getInstance().level,
                message.posX, message.posY, message.posZ, 0.4f,
                0, 0, 0,
                RenderUtils.beam.toString(),
                .32f, message.r, message.g, message.b, 0.4f, false, 1.2f
        );
        Minecraft.getInstance().particleEngine.add(p);
        p = new ParticleSphere(Minecraft.getInstance().level,
                message.posX, message.posY, message.posZ, 0.4f,
                0, 0, 0,
                RenderUtils.beam.toString(),
                .34f, 1f, 1f, 1f, .2f, false, 1.2f
        );
        Minecraft.getInstance().particleEngine.add(p);
    }

    /**
     * Returns cos(angle)*v1 + sin(angle)*z, normalized, where z is v1×v2 and is perpendicular to
     * v1. For angle 90 the result is z itself. If v1 is parallel to v2 the cross product has no
     * length, so only the cos term remains.
     */
    public static Vec3 rotateVecAroundVec(Vec3 v1, Vec3 v2, float angle) {
        Vec3 z = v1.cross(v2).normalize();

        return v1.scale(Math.cos(EffectUtil.toRad(angle)))
                .add(z.scale(Math.sin(EffectUtil.toRad(angle)))).normalize();
    }

    /**
     * Fills a region around the entity with FOG1 particles on a grid. The horizontal extent is
     * ±range. The vertical extent only runs from -range/4 up to range/2. Only grid points strictly
     * inside the sphere of radius range are used; for example, range 8 with step 1 covers i and k
     * from -8 to 7 and j from -2 to 3.
     */
    public static void fog(FogPacket message) {

        if (Minecraft.getInstance().level != null) {
            Entity player = Minecraft.getInstance().level.getEntity(message.eid);
            if (player != null) {
                double FOG_RANGE = message.range;
                Vec3 v = player.position();


                // Flooring the step at 1 keeps every loop advancing, whatever space the packet
                // carries.
                final double unit = Math.max(1.0, message.space);

                for (double i = -FOG_RANGE; i < FOG_RANGE; i = i + unit)
                    for (double j = -FOG_RANGE / 4; j < FOG_RANGE / 2; j = j + unit)
                        for (double k = -FOG_RANGE; k < FOG_RANGE; k = k + unit) {

                            if (i * i + j * j + k * k < FOG_RANGE * FOG_RANGE) {

                                player.level().addParticle(ModParticles.FOG1.get(), v.x + i, v.y + j, v.z + k, 0, 0, 0);

                            }

                        }

            }
        }
    }

    public static void updateInvisible(FogveilInvisiblePacket message) {

        Entity e = Minecraft.getInstance().level.getEntity(message.entityids);

        if (e instanceof LivingEntity) {
            if (message.invisible) {
                // Applies FOGVEIL_INVISIBILITY with a duration of 90000000, so the removal branch
                // below, reached through a packet with invisible false, is what ends it.
                EffectUtil.buff((LivingEntity) e, ModEffects.FOGVEIL_INVISIBILITY.getDelegate(), false, 90000000, false);
            } else {
                EffectUtil.debuff((LivingEntity) e, ModEffects.FOGVEIL_INVISIBILITY.getDelegate());
            }
        }

    }

    /**
     * Adds four identical explosions at the same point, each with maxRadius 10.
     */
    public static void sparkExplosion(Vec3 pos, float[] colors) {
        for (int m = 0; m < 4; m++) {


            ParticleSphereExplosion p = new ParticleSphereExplosion(Minecraft.getInstance().level, colors, pos.x, pos.y, pos.z);
            p.maxRadius = 10;
            Minecraft.getInstance().particleEngine.add(p);
        }

    }
}
