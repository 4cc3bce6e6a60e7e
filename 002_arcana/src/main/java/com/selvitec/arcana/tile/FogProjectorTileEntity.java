/*
 * Holds a FogProjectorValues bundle for a block that, on the client, spawns fog particles through
 * the mod proxy at a fixed tick interval while the block receives no redstone signal. The same pv
 * object is the single source for every path: it is written and read under the "pv" key when the
 * block entity is saved or loaded, copied into and out of the item's data component by the
 * implicit-component hooks, dumped into a CompoundTag by writeToNBT, and edited field by field
 * through the get/set pairs. The boolean constructor builds an instance at the origin with the
 * default fog projector block state.
 */
package com.selvitec.arcana.tile;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.datacomponents.DataComponents;
import com.selvitec.arcana.util.FogProjectorValues;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class FogProjectorTileEntity extends TickingTileEntity {
    /**
     * Mutable and shared: the setters change it in place, while loading and
     * applyImplicitComponents replace the whole object, so a reference taken before either of
     * those stops reflecting this block entity.
     */
    public FogProjectorValues pv = new FogProjectorValues();
    /**
     * Only the boolean constructor sets this, and it is not written by saveAdditional, so it does
     * not survive a save and load.
     */
    public boolean showBox = false;

    public FogProjectorTileEntity(BlockPos p, BlockState bs) {
        super(ModTileEntities.fogProjector.get(), p, bs);
    }

    /**
     * The position is always the origin, so this instance is not tied to a block that is actually
     * placed.
     */
    public FogProjectorTileEntity(boolean showBox){
        this(new BlockPos(0,0,0),ModBlocks.fogProjector.get().defaultBlockState());
        this.showBox = showBox;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        // When "pv" is absent the current values, which start as defaults, are kept rather than
        // reset.
        input.read("pv", FogProjectorValues.CODEC).ifPresent((v) -> pv = v);
        super.loadAdditional(input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        output.store("pv", FogProjectorValues.CODEC, pv);
        super.saveAdditional(output);
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter dataComponentGetter) {
        super.applyImplicitComponents(dataComponentGetter);
        // The getter yields null when the item carries no values component, so the fallback below
        // keeps tick and the accessors from dereferencing null.
        pv = dataComponentGetter.get(DataComponents.FOG_PROJECTOR_VALUES_COMPONENT.get());
        if (pv == null){
            pv = new FogProjectorValues();
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder builder) {
        // The null guard means a component is always written, with default values if pv was never
        // set.
        builder.set(DataComponents.FOG_PROJECTOR_VALUES_COMPONENT.get(), pv == null ? new FogProjectorValues() : pv);
    }

    /**
     * The result is whatever FogProjectorValues.write produces for the given tag.
     */
    public CompoundTag writeToNBT(CompoundTag temp){
            return pv.write(temp);
    }

    @Override
    public void tick(Level level, BlockPos blockPos, BlockState blockState, TickingTileEntity blockEntity) {
        // A redstone signal on any side pauses emission; removing the signal resumes it with no
        // other reset.
        if(!level.hasNeighborSignal(worldPosition)) {
            // The greater-than-zero test keeps the modulo from dividing by zero, so a frequency of
            // 0 or less turns emission off. With 10, particles spawn at game times 0, 10, 20 and
            // so on. Color channels are divided by 255F into 0–1 floats, so 128 becomes about
            // 0.502.
            if(level.isClientSide() && pv.particle_fog_frequency_ticks > 0 && level.getGameTime() % pv.particle_fog_frequency_ticks == 0)
                SelvitecArcanaMod.proxy.spawnFog(getBlockPos(), pv.particle_fog_size, pv.particle_fog_color_r / 255F, pv.particle_fog_color_g/255F, pv.particle_fog_color_b/255F, pv.particle_fog_color_a/255F, pv.particle_fog_thickness, pv.particle_fog_speed, pv.particle_fog_random_x, pv.particle_fog_random_y, pv.particle_fog_random_z, pv.particle_fog_direction_x, pv.particle_fog_direction_y, pv.particle_fog_direction_z, pv.particle_fog_shaders, pv.particle_fog_frequency_num);

        }
    }

    /**
     * Each setter only assigns into pv; none of them marks the block entity changed or syncs it,
     * so a caller that needs the change saved or sent to clients must do that itself.
     */
    public float get_particle_fog_size(){
        return pv.particle_fog_size;
    }

    public void set_particle_fog_size(float particle_fog_size) {
        this.pv.particle_fog_size = particle_fog_size;
    }

    /**
     * The color channels are divided by 255 in tick, so values from 0 to 255 map onto 0–1; nothing
     * here clamps them.
     */
    public int get_particle_fog_color_r() {
        return pv.particle_fog_color_r;
    }

    public void set_particle_fog_color_r(int particle_fog_color_r) {
        this.pv.particle_fog_color_r = particle_fog_color_r;
    }

    public int get_particle_fog_color_g() {
        return pv.particle_fog_color_g;
    }

    public void set_particle_fog_color_g(int particle_fog_color_g) {
        this.pv.particle_fog_color_g = particle_fog_color_g;
    }

    public int get_particle_fog_color_b() {
        return pv.particle_fog_color_b;
    }

    public void set_particle_fog_color_b(int particle_fog_color_b) {
        this.pv.particle_fog_color_b = particle_fog_color_b;
    }

    public int get_particle_fog_color_a() {
        return pv.particle_fog_color_a;
    }

    public void set_particle_fog_color_a(int particle_fog_color_a) {
        this.pv.particle_fog_color_a = particle_fog_color_a;
    }

    public float get_particle_fog_thickness() {
        return pv.particle_fog_thickness;
    }

    public void set_particle_fog_thickness(float particle_fog_thickness) {
        this.pv.particle_fog_thickness = particle_fog_thickness;
    }

    public float get_particle_fog_speed() {
        return pv.particle_fog_speed;
    }

    public void set_particle_fog_speed(float particle_fog_speed) {
        this.pv.particle_fog_speed = particle_fog_speed;
    }

    /**
     * The three random-axis flags and the three direction components are passed to spawnFog
     * unchanged, in x, y, z order.
     */
    public boolean get_particle_fog_random_x() {
        return pv.particle_fog_random_x;
    }

    public void set_particle_fog_random_x(boolean particle_fog_random_x) {
        this.pv.particle_fog_random_x = particle_fog_random_x;
    }

    public boolean get_particle_fog_random_y() {
        return pv.particle_fog_random_y;
    }

    public void set_particle_fog_random_y(boolean particle_fog_random_y) {
        this.pv.particle_fog_random_y = particle_fog_random_y;
    }

    public boolean get_particle_fog_random_z() {
        return pv.particle_fog_random_z;
    }

    public void set_particle_fog_random_z(boolean particle_fog_random_z) {
        this.pv.particle_fog_random_z = particle_fog_random_z;
    }

    public float get_particle_fog_direction_x() {
        return pv.particle_fog_direction_x;
    }

    public void set_particle_fog_direction_x(float particle_fog_direction_x) {
        this.pv.particle_fog_direction_x = particle_fog_direction_x;
    }

    public float get_particle_fog_direction_y() {
        return pv.particle_fog_direction_y;
    }

    public void set_particle_fog_direction_y(float particle_fog_direction_y) {
        this.pv.particle_fog_direction_y = particle_fog_direction_y;
    }

    public float get_particle_fog_direction_z() {
        return pv.particle_fog_direction_z;
    }

    public void set_particle_fog_direction_z(float particle_fog_direction_z) {
        this.pv.particle_fog_direction_z = particle_fog_direction_z;
    }

    public boolean get_particle_fog_shaders() {
        return pv.particle_fog_shaders;
    }

    public void set_particle_fog_shaders(boolean particle_fog_shaders) {
        this.pv.particle_fog_shaders = particle_fog_shaders;
    }

    /**
     * Passed as the last argument of spawnFog; the spacing between spawns is set by the frequency
     * ticks value instead.
     */
    public int get_particle_fog_frequency_num() {
        return pv.particle_fog_frequency_num;
    }

    public void set_particle_fog_frequency_num(int particle_fog_frequency_num) {
        this.pv.particle_fog_frequency_num = particle_fog_frequency_num;
    }

    /**
     * Used in tick as the modulus of the game time; zero or a negative value disables spawning.
     */
    public int get_particle_fog_frequency_ticks() {
        return pv.particle_fog_frequency_ticks;
    }

    public void set_particle_fog_frequency_ticks(int particle_fog_frequency_ticks) {
        this.pv.particle_fog_frequency_ticks = particle_fog_frequency_ticks;
    }

    /**
     * None of the camera fog values is read by tick; they are only stored, carried with pv, and
     * exposed here.
     */
    public float get_camera_fog_radius() {
        return pv.camera_fog_radius;
    }

    public void set_camera_fog_radius(float camera_fog_radius) {
        this.pv.camera_fog_radius = camera_fog_radius;
    }

    public int get_camera_fog_color_r() {
        return pv.camera_fog_color_r;
    }

    public void set_camera_fog_color_r(int camera_fog_color_r) {
        this.pv.camera_fog_color_r = camera_fog_color_r;
    }

    public int get_camera_fog_color_g() {
        return pv.camera_fog_color_g;
    }

    public void set_camera_fog_color_g(int camera_fog_color_g) {
        this.pv.camera_fog_color_g = camera_fog_color_g;
    }

    public int get_camera_fog_color_b() {
        return pv.camera_fog_color_b;
    }

    public void set_camera_fog_color_b(int camera_fog_color_b) {
        this.pv.camera_fog_color_b = camera_fog_color_b;
    }

    public float get_camera_fog_strength() {
        return pv.camera_fog_strength;
    }

    public void set_camera_fog_strength(float camera_fog_strength) {
        this.pv.camera_fog_strength = camera_fog_strength;
    }

    public boolean get_camera_fog_toggle() {
        return pv.camera_fog_toggle;
    }

    public void set_camera_fog_toggle(boolean camera_fog_toggle) {
        this.pv.camera_fog_toggle = camera_fog_toggle;
    }

}
