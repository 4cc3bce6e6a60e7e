/*
 * Supplies the client-side behaviour behind the proxy hooks. Its overrides open screens through
 * the game's GUI, add particles to the client particle engine, play positioned sounds, change
 * mouse sensitivity and build remote players from saved NBT for scrying. Shared code calls these
 * methods on the proxy, and with this subclass they act on Minecraft.getInstance(), so they need a
 * running client; the particle spawning and the casts to ClientLevel also need a loaded level.
 * slowDown and speedUp share the sensechanged and oldsense fields and work as a pair. init
 * registers the two client event handlers and then runs the shared setup.
 */
package com.selvitec.arcana.proxy;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.Keybinds;
import com.selvitec.arcana.client.ClientHandler;
import com.selvitec.arcana.client.ClientHandlerModEventBus;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.entity.arcane_circle.GunBeamProjectileEntity;
import com.selvitec.arcana.entity.arcane_circle.HexBoltEntity;
import com.selvitec.arcana.entity.arcane_circle.ReplicaTeleportArcaneCircleEntity;
import com.selvitec.arcana.item.guide.ContentsPage;
import com.selvitec.arcana.item.guide.DoubleInfoPage;
import com.selvitec.arcana.item.guide.GuidebookInstance;
import com.selvitec.arcana.item.guide.InfoPage;
import com.selvitec.arcana.item.guide.Page;
import com.selvitec.arcana.item.guide.SpellPage;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.networking.ProjectorRightClickPacket;
import com.selvitec.arcana.platform.event.EventHooks;
import com.selvitec.arcana.platform.event.NeoForge;
import com.selvitec.arcana.platform.event.PlayLevelSoundEvent;
import com.selvitec.arcana.platform.event.RegisterParticleProvidersEvent;
import com.selvitec.arcana.platform.fml.ModContainer;
import com.selvitec.arcana.render.gui.ArcaneCircleProjectorScreen;
import com.selvitec.arcana.render.gui.FogProjectorScreen;
import com.selvitec.arcana.render.gui.PlayerSettingsGUI;
import com.selvitec.arcana.render.gui.ReplicaGui;
import com.selvitec.arcana.render.gui.WheelGui;
import com.selvitec.arcana.render.gui.guide.ContentsPageGui;
import com.selvitec.arcana.render.gui.guide.DoubleInfoPageGui;
import com.selvitec.arcana.render.gui.guide.InfoPageGui;
import com.selvitec.arcana.render.gui.guide.PageGui;
import com.selvitec.arcana.render.gui.guide.SpellPageGui;
import com.selvitec.arcana.render.particle.FogParticleType;
import com.selvitec.arcana.render.particle.LightningParticleType;
import com.selvitec.arcana.render.particle.MagicParticleType;
import com.selvitec.arcana.render.particle.ModParticles;
import com.selvitec.arcana.render.particle.ParticleFog;
import com.selvitec.arcana.render.particle.ParticleLightning;
import com.selvitec.arcana.render.particle.ParticleMagic;
import com.selvitec.arcana.render.particle.ParticleSmokeRing;
import com.selvitec.arcana.render.particle.PetalParticleType;
import com.selvitec.arcana.render.tile.ArcanaRenderRL;
import com.selvitec.arcana.tile.displacement.ScryingArcaneCircleTileEntity;
import com.selvitec.arcana.util.Utils;
import com.mojang.authlib.GameProfile;

import java.awt.Color;
import java.util.HashSet;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.Vec3;

public class ClientProxy extends CommonProxy {
    /**
     * True while the sensitivity is lowered; oldsense then holds the value that speedUp restores.
     */
    boolean sensechanged = false;
    double oldsense;
    public ClientProxy(ModContainer container) {
        super(container);

    }

    @Override
    public void openProjectorGUI(Level world, BlockPos pos) {

        Minecraft.getInstance().gui.setScreen(new ArcaneCircleProjectorScreen(world, pos));
    }

    @Override
    public void openSettingsGUI(Level world, UUID uuid) {
        Minecraft.getInstance().gui.setScreen(new PlayerSettingsGUI(world, uuid));
    }

    @Override
    public void openFogProjectorGUI(Level world, BlockPos pos) {

        Minecraft.getInstance().gui.setScreen(new FogProjectorScreen(world, pos));
    }

    @Override
    public void spawnFog(BlockPos bpos, float particle_fog_size, float r, float g, float b, float a,
                         float particle_fog_thickness, float speed, boolean random_x, boolean random_y, boolean random_z,
                         float x, float y, float z, boolean shaders, int freq) {
        // Normalized once so fogDirection is a unit vector; each axis left non-random takes its
        // component from it on every iteration.
        Vec3 fogMovementVector = new Vec3(x, y, z);
        fogMovementVector = fogMovementVector.normalize();
        final Vec3 fogDirection = fogMovementVector;
        Random rand = Utils.getRandom(Minecraft.getInstance().level);
        // One particle per iteration, so freq is the number added per call; zero or a negative
        // value adds none.
        for (int i = 0; i < freq; i++) {
            double newx = fogDirection.x;
            double newy = fogDirection.y;
            double newz = fogDirection.z;

            // Each random axis draws a fresh value in [-1, 1) for every particle. Example:
            // direction (0, 0, 5) becomes (0, 0, 1); with random_x drawing 0.5 the vector is (0.5,
            // 0, 1).
            if (random_x) {
                newx = rand.nextDouble() * 2 - 1;
            }
            if (random_y) {
                newy = rand.nextDouble() * 2 - 1;
            }
            if (random_z) {
                newz = rand.nextDouble() * 2 - 1;
            }
             fogMovementVector = new Vec3(newx, newy, newz);
            // Normalizing before scaling gives every particle the same speed, whichever axes were
            // randomized; the example becomes about (0.447, 0, 0.894) times speed.
            fogMovementVector = fogMovementVector.normalize();
            fogMovementVector =fogMovementVector.scale(speed);
            // Particles start at the centre of the block, hence the 0.5 offsets.
            ParticleFog fog = new ParticleFog(Minecraft.getInstance().level, ArcanaRenderRL.fog, bpos.getX() + 0.5f, bpos.getY() + 0.5f, bpos.getZ() + 0.5f, 2f, fogMovementVector.x, fogMovementVector.y, fogMovementVector.z, shaders, r, g, b, a, particle_fog_thickness, particle_fog_size);
            Minecraft.getInstance().particleEngine.add(fog);
        }
    }
    @Override
    public void openWheelGUI(Level world, ItemStack stack){
        Minecraft.getInstance().gui.setScreen(new WheelGui(world, stack));
    }
    @Override
    public void openReplicaWheelGUI(Level world, ItemStack stack){
        Minecraft.getInstance().gui.setScreen(new ReplicaGui(world, stack));
    }

    @Override
    public void init() {
        // The client handlers go on the game event bus and the mod event bus, then the shared
        // setup from CommonProxy runs.
        ClientHandler client = new ClientHandler();
        NeoForge.EVENT_BUS.register(client);

        ClientHandlerModEventBus clientmod = new ClientHandlerModEventBus();
        SelvitecArcanaMod.MOD_EVENT_BUS.register(clientmod);
        super.init();

    }

    @Override
    public Player getPlayerForScry(Level world, String viewTarget, CompoundTag scryNBT, UUID uuid) {
        // A player already loaded in this level under that name supplies the identity. The
        // ClientLevel casts below require world to be the client level.
        Player playertarget = ScryingArcaneCircleTileEntity.getPlayerByName(viewTarget, world);
        RemotePlayer player;
        // No loaded player but a known UUID: a remote player is built from that UUID with
        // viewTarget as the name, then filled from scryNBT.
        if (playertarget == null && uuid != null) {
            player = new RemotePlayer((ClientLevel) world, new GameProfile(uuid, viewTarget));
            try {
                player.load(TagValueInput.create(ProblemReporter.DISCARDING, world.registryAccess(), scryNBT));
            } catch (Exception e) {
                // A read failure is only logged. The player is still returned with whatever state
                // loaded before the error.
                System.err.println(": Could not read player NBT:" + e.toString());
            }

            return player;
        } else if ((playertarget) != null && scryNBT != null) {

            player = new RemotePlayer((ClientLevel) world, playertarget.getGameProfile());

            try {
                player.load(TagValueInput.create(ProblemReporter.DISCARDING, world.registryAccess(), scryNBT));

            } catch (Exception e) {
                System.err.println(": Could not read player NBT:" + e.toString());
            }

            return player;
        }
        // Reached when neither branch applies. That means either no loaded player and no UUID, or
        // a loaded player but no scryNBT; in the second case null is returned, not the live
        // player.
        return null;

    }

    @Override
    public void revertPlayer() {
        super.revertPlayer();
    }


    /**
     * Copies every entity of the client level into a new set that the caller owns. It overloads
     * CommonProxy's ServerLevel version, and the static method is chosen by the argument type.
     */
    public static HashSet<Entity> getAllEntities(ClientLevel world) {
        return new HashSet<Entity>(StreamSupport
                .stream(world.getEntities().getAll().spliterator(), false).collect(Collectors.toSet()));

    }

    @Override
    public void openGuideGUI(GuidebookInstance book, Player playerIn) {
        // The page index saved on the player's arcana data is applied before a screen is chosen,
        // so the book reopens at that page.
        IArcana arcana = Utils.getPlayerArcana(playerIn);
        int savedPage = 0;
        savedPage = arcana.getGuidePage();

        book.setCurrentPage(savedPage);
        // The screen class follows the page's runtime type. The plain Page test comes last, so any
        // more specific page type that is also a Page gets its own screen. A page matching none of
        // these opens nothing.
        if (book.getPage() instanceof ContentsPage) {
            Minecraft.getInstance().gui.setScreen(new ContentsPageGui(book, (ContentsPage) book.getPage()));

        } else if (book.getPage() instanceof InfoPage) {
            Minecraft.getInstance().gui.setScreen(new InfoPageGui(book, (InfoPage) book.getPage()));
        } else if (book.getPage() instanceof SpellPage) {
            Minecraft.getInstance().gui.setScreen(new SpellPageGui(book, (SpellPage) book.getPage()));
        } else if (book.getPage() instanceof DoubleInfoPage) {
            Minecraft.getInstance().gui.setScreen(new DoubleInfoPageGui(book, (DoubleInfoPage) book.getPage()));
        } else if (book.getPage() instanceof Page) {

            Minecraft.getInstance().gui.setScreen(new PageGui(book));
        }
    }

    @Override
    public void slowDown() {
        // The guard stops a second slowDown from saving the already-lowered value, which speedUp
        // would then restore. Example: 0.5 drops to 0.17, and speedUp brings back 0.5.
        if (!sensechanged) {
            oldsense = Minecraft.getInstance().options.sensitivity().get();
            Minecraft.getInstance().options.sensitivity().set(oldsense * 0.34f);
            sensechanged = true;
        }

    }

    @Override
    public void speedUp() {
        // Restores only after slowDown has changed the value, so calling speedUp alone leaves the
        // user's setting as it is.
        if (sensechanged) {
            Minecraft.getInstance().options.sensitivity().set(oldsense);
            sensechanged = false;
        }

    }

    @Override
    public boolean isSelvitecArcana() {
        // False when the local player has no arcana data; otherwise whether that data has magic.
        IArcana arcana = Utils.getPlayerArcana((Minecraft.getInstance().player));
        return (arcana != null) ? arcana.hasMagic() : false;

    }

    @Override
    public void playSound(Entity e, double x, double y, double z, SoundEvent soundIn, SoundSource category, float volume, float pitch) {

        // The sound first passes through the platform's play-sound event. A listener may cancel it
        // or replace the sound, source and volume; the pitch is always the passed value.
        PlayLevelSoundEvent.AtEntity event = EventHooks.onPlaySoundAtEntity(e, Holder.direct(soundIn), category, volume, pitch);

        if (!event.isCanceled() && event.getSound() != null) {
            soundIn = event.getSound().value();
            category = event.getSource();
            volume = event.getNewVolume();
            // Sounds played at an entity never use the distance delay.
            playSound(x, y, z, soundIn, category, volume, pitch, false);
        }

    }

    public void playSound(double x, double y, double z, SoundEvent soundIn, SoundSource category, float volume, float pitch, boolean distanceDelay) {
        // Distance is measured from the camera position, not from the player.
        double distanceSqr = Minecraft.getInstance().gameRenderer.mainCamera().position().distanceToSqr(x, y, z);

        SimpleSoundInstance simplesound = new SimpleSoundInstance(soundIn, category, volume, pitch, RandomSource.create(), x, y, z);

        // Beyond 10 blocks (squared distance 100), a delayed sound waits distance / 40 seconds,
        // converted to ticks at 20 per second. Example: 60 blocks gives 3600, a 1.5 s delay and so
        // 30 ticks.
        if (distanceDelay && distanceSqr > 100) {
            double delay = Math.sqrt(distanceSqr) / 40.0;
            Minecraft.getInstance().getSoundManager().playDelayed(simplesound, (int) (delay * 20));
        } else {
            Minecraft.getInstance().getSoundManager().play(simplesound);
        }

    }

    @Override
    public void registerFactories(RegisterParticleProvidersEvent event) {
        // Petal particles use a sprite set. All the others are registered as fixed factory
        // instances, each with its colours and settings set at construction.
        event.registerSpriteSet(ModParticles.PETAL.get(), PetalParticleType.PetalFactory::new);
        event.registerSpecial(ModParticles.RED_LIGHTNING.get(), new LightningParticleType.LightningFactory(new Color(255, 0, 0, 255), new Color(255, 120, 120)));
        event.registerSpecial(ModParticles.YELLOW_LIGHTNING.get(), new LightningParticleType.LightningFactory(new Color(255, 255, 0, 255), new Color(255, 255, 70)));
        event.registerSpecial(ModParticles.FOG1.get(), new FogParticleType.FogFactory(ArcanaRenderRL.fog));
        event.registerSpecial(ModParticles.RED_MAGIC.get(), new MagicParticleType.MagicParticleFactory("textures/particle/white_magic_particle", 0.2f, 1, 0, 0, 1, true));
        event.registerSpecial(ModParticles.YELLOW_MAGIC.get(), new MagicParticleType.MagicParticleFactory("textures/particle/white_magic_particle", 0.6f, 1, 1, 0.2f, 0.9f, false));
        event.registerSpecial(ModParticles.BLACK_MAGIC.get(), new MagicParticleType.MagicParticleFactory("textures/particle/white_magic_particle", 0.2f, 0, 0, 0, 1, true));
        event.registerSpecial(ModParticles.RED_MAGIC_BIG.get(), new MagicParticleType.MagicParticleFactory("textures/particle/white_magic_particle", 1.2f, 1, 0, 0, 0, true));
        event.registerSpecial(ModParticles.BLACK_MAGIC_BIG.get(), new MagicParticleType.MagicParticleFactory("textures/particle/white_magic_particle", 1.2f, 0, 0, 0, 1, true));
    }

    /**
     * Returns a new set holding the particles of the NO_RENDER group, or an empty set when the
     * engine has no such group.
     */
    public static HashSet<Particle> getNoRenderParticles(ParticleEngine manager) {
        ParticleGroup<?> group = manager.particles.get(ParticleRenderType.NO_RENDER);
        return (group == null) ?
                new HashSet<Particle>() :
                new HashSet<Particle>(group.particles);
    }

    @Override
    public void smiteParticles(double x, double y, double z, RandomSource rand, boolean boom, float size, float r, float g, float b) {

        // range is 0, so the x and z offsets below are always zero and the particles appear on the
        // vertical line through x and z.
        double range = 0;
        if (Minecraft.getInstance().level != null) {
            if (!boom) {
                // Non-boom: six particles stacked 0.16 apart, from y up to y + 0.8.
                for (int i = 0; i < 6; i++) {
                    double xoff = (rand.nextDouble() - 0.5) * range;
                    double yoff = (rand.nextDouble() - 0.5) * 1.2;
                    double zoff = (rand.nextDouble() - 0.5) * range;
                    ParticleMagic p = new ParticleMagic(Minecraft.getInstance().level, x + xoff, y + i * 0.16, z + zoff, 0.5f, 0, 0, 0, "textures/particle/white_magic_particle", size, r, g, b, 1, 36);
                    Minecraft.getInstance().particleEngine.add(p);
                }
            } else {
                // Boom: thirty particles from one point, each moving along a random horizontal
                // unit direction, so they spread outward in the xz plane.
                for (int i = 0; i < 30; i++) {
                    double xoff = 0;
                    double yoff = 0;
                    double zoff = 0;
                    Vec3 vec = new Vec3(rand.nextDouble() - 0.5, 0, rand.nextDouble() - 0.5);
                    vec = vec.normalize();
                    ParticleMagic p = new ParticleMagic(Minecraft.getInstance().level, x + xoff, y + yoff, z + zoff, 0.5f, vec.x, 0, vec.z, "textures/particle/white_magic_particle", size, r, g, b, 1, 27);
                    Minecraft.getInstance().particleEngine.add(p);
                }
            }


        }
    }

    @Override
    public void smiteSmokeRing(Entity smite, double yOffset, float size, float r, float g, float b) {
        if (Minecraft.getInstance().level != null) {
            // java.awt.Color with float arguments expects r, g and b in 0 to 1 and throws
            // IllegalArgumentException outside that range.
            ParticleSmokeRing smoke = new ParticleSmokeRing(Minecraft.getInstance().level, new Color(r, g, b), smite.getX(), smite.getY() + yOffset, smite.getZ());
            // The ring size is 70% of size, with a floor of 0.25: size 1 gives 0.7, and size 0.2
            // gives 0.25.
            smoke.sz = Math.max(0.25f, size * 0.7f);
            // The smite entity's id and the y offset are stored on the particle as its tracking
            // values.
            smoke.trackingEntityId = smite.getId();
            smoke.trackingYOffset = yOffset;
            Minecraft.getInstance().particleEngine.add(smoke);

        }
    }

    @Override
    public void spawnHexBoltParticle(HexBoltEntity entity) {

        // Only the first three colour entries are read, and they are passed as red, green and
        // blue.
        float[] rgb = entity.getColors();
        ParticleMagic p = new ParticleMagic(Minecraft.getInstance().level, entity.getX(), entity.getY(), entity.getZ(), 0.5f, 0, 0, 0, "textures/particle/white_magic_particle", 0.2f, rgb[0], rgb[1], rgb[2], 1, true);
        Minecraft.getInstance().particleEngine.add(p);

    }

    @Override
    public void spawnReplicaTeleportParticles(ReplicaTeleportArcaneCircleEntity entity) {
        float[] rgb = entity.getColors();

        float radius = entity.getCircleSize();
        ParticleStatus particlestatus = Minecraft.getInstance().options.particles().get();
        // The particle count per block of radius follows the client's particle setting: 22 by
        // default, 10 for decreased, 5 for minimal.
        int particles = 22;
        if (particlestatus == ParticleStatus.DECREASED) {
            particles = 10;
        } else if (particlestatus == ParticleStatus.MINIMAL) {
            particles = 5;
        }
        // Each of the radius × particles attempts spawns with a 3% chance. Radius 3 at the default
        // setting makes 66 attempts, about 2 particles per call on average.
        for (int i = 0; i < radius * particles; i++) {
            if (Math.random() < 0.03) {
                // The square root of a uniform draw spreads points evenly over the disc's area; a
                // plain uniform radius would crowd them near the centre.
                double r = radius * Math.sqrt(Math.random());
                double theta = Math.random() * 2 * Math.PI;
                double x = entity.getX() + r * Math.cos(theta);
                double z = entity.getZ() + r * Math.sin(theta);
                double y = entity.getY() + Math.random() * 0.4;

                // Particles drift upward at 0.01 to 0.04 and get a random size between 0.1 and
                // 0.7.
                ParticleMagic p = new ParticleMagic(Minecraft.getInstance().level, x, y, z, (float) (Math.random() * 0.4) + 0.2f, 0, Math.random() * 0.03 + 0.01, 0, "textures/particle/white_magic_particle", ((float) Math.random() * 0.6f + 0.1f), rgb[0], rgb[1], rgb[2], 1, true, 0.99);
                Minecraft.getInstance().particleEngine.add(p);
            }
        }
    }

    @Override
    public boolean projectorArmorClick(Player player, BlockPos pos) {
        // Only items whose equippable component targets a humanoid armour slot are handled.
        // Anything else returns false and sends nothing.
        Equippable equippable = player.getMainHandItem().get(DataComponents.EQUIPPABLE);
        if (equippable != null && equippable.slot().getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
            // The action defaults to REPLACE. The scroll-case key selects ADD and the draw-circle
            // key selects REMOVE; ADD wins when both are held. Returning true reports that a
            // packet was sent.
            ProjectorRightClickPacket.ARMOR_ACTION action = ProjectorRightClickPacket.ARMOR_ACTION.REPLACE;
            if (Keybinds.changeScrollCase.isDown()) {
                action = ProjectorRightClickPacket.ARMOR_ACTION.ADD;
            } else if (Keybinds.drawArcaneCircle.isDown()) {
                action = ProjectorRightClickPacket.ARMOR_ACTION.REMOVE;
            }
            ProjectorRightClickPacket packet = new ProjectorRightClickPacket(action, pos);
            PacketHandler.sendToServer(packet);
            return true;
        }
        return false;
    }

    @Override
    public Player getPlayer() {

        // Null when the client has no player, for example before a world is joined.
        return Minecraft.getInstance().player;
    }

    @Override
    public void spawnGunBeamLightning(GunBeamProjectileEntity beam) {
        float[] colors = beam.getColors();
        Vec3 v = beam.getPosition(1.0f);
        RandomSource rand = beam.getRandom();
        // Lightning is added only while the beam has not fired.
        if (!beam.getFired()) {
            // A unit vector turned by a random whole-degree yaw and pitch and scaled to 0.3 places
            // the start point 0.3 blocks from the beam position, in a random direction.
            Vec3 q = new Vec3(1, 1, 1).normalize();
            q = q.yRot((float) org.joml.Math.toRadians(rand.nextInt(360))).xRot((float) org.joml.Math.toRadians(rand.nextInt(360))).scale(0.3);
            q = q.add(v);
            // Reads colour indices 0–2 and 4–6, so getColors must return at least seven entries;
            // index 3 is not used here.
            ParticleLightning p = new ParticleLightning(Minecraft.getInstance().level, new Color(colors[0], colors[1], colors[2]), new Color(colors[4], colors[5], colors[6]), q.x, q.y, q.z, beam.getLength(), v.x, v.y, v.z);
            p.yawrot = beam.random.nextInt(360);
            Minecraft.getInstance().particleEngine.add(p);
        }

    }

    @Override
    public void spawnSmokeRings(GunBeamProjectileEntity beam) {
        float[] colors = beam.getColors();
        Vec3 v = beam.getPosition(1.0f);
        // The ring sits at the beam position and takes the beam's yaw and pitch as its own
        // orientation.
        ParticleSmokeRing p = new ParticleSmokeRing(Minecraft.getInstance().level, new Color(colors[0], colors[1], colors[2]), v.x, v.y, v.z);
        p.yaw = beam.getRotationYaw();
        p.pitch = beam.getRotationPitch();
        Minecraft.getInstance().particleEngine.add(p);
    }
}
