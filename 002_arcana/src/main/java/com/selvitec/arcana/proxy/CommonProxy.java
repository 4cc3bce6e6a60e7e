/*
 * Defines every proxy hook with an empty or neutral default, so shared code can call any of them
 * on either side; ClientProxy overrides most of them with client behaviour. Value-returning
 * defaults give false, null or a plain lookup, except isSelvitecArcana, which returns true.
 */
package com.selvitec.arcana.proxy;

import com.selvitec.arcana.entity.arcane_circle.GunBeamProjectileEntity;
import com.selvitec.arcana.entity.arcane_circle.HexBoltEntity;
import com.selvitec.arcana.entity.arcane_circle.ReplicaTeleportArcaneCircleEntity;
import com.selvitec.arcana.item.guide.GuidebookInstance;
import com.selvitec.arcana.platform.event.RegisterParticleProvidersEvent;
import com.selvitec.arcana.platform.fml.ModContainer;
import com.selvitec.arcana.tile.displacement.ScryingArcaneCircleTileEntity;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class CommonProxy {
    public CommonProxy(ModContainer container) {
    }

    static Field entities;

    public void openProjectorGUI(Level world, BlockPos pos) {
    }

    public void openSettingsGUI(Level world, UUID uuid) {
    }

    public void openFogProjectorGUI(Level world, BlockPos pos) {
    }

    public void spawnFog(BlockPos blockPos, float particle_fog_size, float r, float g, float b, float a, float particle_fog_thickness, float particle_fog_speed, boolean particle_fog_random_x, boolean particle_fog_random_y, boolean particle_fog_random_z, float particle_fog_direction_x, float particle_fog_direction_y, float particle_fog_direction_z, boolean particle_fog_shaders, int particle_fog_frequency_num) {
    }

    public void openWheelGUI(Level world, ItemStack stack) {
    }

    public void openReplicaWheelGUI(Level world, ItemStack stack) {
    }

    /**
     * Empty here; ClientProxy registers its event handlers and then calls this.
     */
    public void init() {

    }

    public boolean handleMaterialAcceleration(Entity entityIn) {
        return false;
    }

    /**
     * Collects every entity of the server level into a new set that the caller owns.
     */
    public static HashSet<Entity> getAllEntities(ServerLevel world) {
        HashSet<Entity> ret = new HashSet<>();
        world.getAllEntities().forEach(ret::add);
        return ret;
    }

    /**
     * Only finds a player loaded under that name and ignores scryNBT and uuid; ClientProxy instead
     * builds a copy from the NBT.
     */
    public Player getPlayerForScry(Level world, String viewTarget, CompoundTag scryNBT, UUID uuid) {
        return ScryingArcaneCircleTileEntity.getPlayerByName(viewTarget, world);
    }

    public void revertPlayer() {
    }

    public void openGuideGUI(GuidebookInstance guidebookInstance, Player playerIn) {

    }


    public void slowDown() {

    }

    public void speedUp() {

    }


    /**
     * Defaults to true, whereas ClientProxy checks the local player's magic.
     */
    public boolean isSelvitecArcana() {
        return true;
    }

    public void playSound(Entity e, double x, double y, double z, SoundEvent soundIn, SoundSource category, float volume, float pitch) {

    }

    public void registerFactories(RegisterParticleProvidersEvent event) {
    }

    public void smiteParticles(double x, double y, double z, RandomSource rand, boolean boom, float size, float r, float g, float b) {
    }

    public void smiteSmokeRing(Entity smite, double yOffset, float size, float r, float g, float b) {
    }

    public void spawnHexBoltParticle(HexBoltEntity hex_bolt) {
    }

    public void spawnReplicaTeleportParticles(ReplicaTeleportArcaneCircleEntity entity) {
    }

    /**
     * False means the click was not handled and no packet was sent.
     */
    public boolean projectorArmorClick(Player player, BlockPos pos) {
        return false;
    }

    /**
     * No local player exists here, so callers must handle null.
     */
    public Player getPlayer() {
        return null;
    }

    public void spawnGunBeamLightning(GunBeamProjectileEntity beam) {
    }

    public void spawnSmokeRings(GunBeamProjectileEntity beam) {
    }

    /**
     * ClientProxy does not override this, so it does nothing on the client as well.
     */
    public void beamEndSparks(GunBeamProjectileEntity beam) {
    }
}
