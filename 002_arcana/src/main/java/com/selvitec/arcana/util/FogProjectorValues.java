/*
 * Holds one fog projector's twenty-two settings as public fields with defaults, and converts them
 * among NBT, three positional lists and a byte stream. The NBT form keys each value by its field
 * name and falls back to the defaults for absent keys, and CODEC wraps that form. The list form is
 * fixed by getAllInts, getAllFloats and getAllBools and read back by the private setters. encode
 * and decode carry those same lists as count-prefixed runs. equals and hashCode also go through
 * the lists, so every setting takes part in both.
 */
package com.selvitec.arcana.util;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

/**
 * The settings of one fog projector: the particle fog it emits and the camera fog it lays over
 * players nearby. Held in three forms, like ProjectorValues: NBT under the field names, three
 * positional lists (ints, floats, booleans), and a byte stream of those lists.
 */
public class FogProjectorValues {
    /** Goes through the NBT form. */
    public static final Codec<FogProjectorValues> CODEC = CompoundTag.CODEC.xmap(tag -> {
        // Decoding starts from a fresh instance, so any key the tag lacks keeps its field default
        // through read.
        FogProjectorValues values = new FogProjectorValues();
        values.read(tag);
        return values;
    }, values -> values.write(new CompoundTag()));

    /**
     * These initializers are repeated as the fallbacks in read. Changing one without the other
     * makes a new instance differ from one loaded from a tag that lacks that key.
     */
    public int particle_fog_color_r = 255;
    public int particle_fog_color_g = 255;
    public int particle_fog_color_b = 255;
    public int particle_fog_color_a = 128;
    public int particle_fog_frequency_num = 1;
    public int particle_fog_frequency_ticks = 5;
    public int camera_fog_color_r = 200;
    public int camera_fog_color_g = 200;
    public int camera_fog_color_b = 200;
    public float particle_fog_size = 1.0f;
    public float particle_fog_thickness = 1.0f;
    public float particle_fog_speed = 0.02f;
    public float particle_fog_direction_x = 0.0f;
    public float particle_fog_direction_y = 1.0f;
    public float particle_fog_direction_z = 0.0f;
    public float camera_fog_radius = 8.0f;
    public float camera_fog_strength = 0.5f;
    public boolean particle_fog_shaders = false;
    public boolean particle_fog_random_x = true;
    public boolean particle_fog_random_y = false;
    public boolean particle_fog_random_z = true;
    public boolean camera_fog_toggle = false;

    /**
     * Leaves every setting at its default; CODEC uses it before read fills the fields.
     */
    public FogProjectorValues() {
    }

    /** The lists follow the layouts of getAllInts, getAllFloats and getAllBools. */
    public FogProjectorValues(List<Integer> ints, List<Float> floats, List<Boolean> bools) {
        // The ints list needs at least nine entries, floats eight and bools five. Fewer entries
        // throw IndexOutOfBoundsException, extra entries are ignored, and a null entry fails when
        // unboxed.
        setAllInts(ints);
        setAllFloats(floats);
        setAllBools(bools);
    }

    /**
     * Each getter returns its field unchanged. The fields are public too, so a value set either
     * way is what the list, NBT and wire forms carry.
     */
    public int get_particle_fog_color_r() {
        return particle_fog_color_r;
    }

    public int get_particle_fog_color_g() {
        return particle_fog_color_g;
    }

    public int get_particle_fog_color_b() {
        return particle_fog_color_b;
    }

    public int get_particle_fog_color_a() {
        return particle_fog_color_a;
    }

    public int get_particle_fog_frequency_num() {
        return particle_fog_frequency_num;
    }

    public int get_particle_fog_frequency_ticks() {
        return particle_fog_frequency_ticks;
    }

    public int get_camera_fog_color_r() {
        return camera_fog_color_r;
    }

    public int get_camera_fog_color_g() {
        return camera_fog_color_g;
    }

    public int get_camera_fog_color_b() {
        return camera_fog_color_b;
    }

    public float get_particle_fog_size() {
        return particle_fog_size;
    }

    public float get_particle_fog_thickness() {
        return particle_fog_thickness;
    }

    public float get_particle_fog_speed() {
        return particle_fog_speed;
    }

    public float get_particle_fog_direction_x() {
        return particle_fog_direction_x;
    }

    public float get_particle_fog_direction_y() {
        return particle_fog_direction_y;
    }

    public float get_particle_fog_direction_z() {
        return particle_fog_direction_z;
    }

    public float get_camera_fog_radius() {
        return camera_fog_radius;
    }

    public float get_camera_fog_strength() {
        return camera_fog_strength;
    }

    public boolean get_particle_fog_shaders() {
        return particle_fog_shaders;
    }

    public boolean get_particle_fog_random_x() {
        return particle_fog_random_x;
    }

    public boolean get_particle_fog_random_y() {
        return particle_fog_random_y;
    }

    public boolean get_particle_fog_random_z() {
        return particle_fog_random_z;
    }

    public boolean get_camera_fog_toggle() {
        return camera_fog_toggle;
    }

    /** The whole-number settings in their fixed order, which is also the list and wire layout. */
    public ArrayList<Integer> getAllInts() {
        // Returns a new list on each call, so a caller may change it without touching the
        // settings. Index 0 is particle red and index 8 is camera blue, matching setAllInts.
        return new ArrayList<>(Arrays.asList(particle_fog_color_r, particle_fog_color_g, particle_fog_color_b, particle_fog_color_a, particle_fog_frequency_num, particle_fog_frequency_ticks, camera_fog_color_r, camera_fog_color_g, camera_fog_color_b));
    }

    /**
     * Index i must name the same field as position i in getAllInts, or a round trip through the
     * lists or the wire swaps settings. A shorter list throws after the earlier fields are already
     * assigned.
     */
    private void setAllInts(List<Integer> values) {
        particle_fog_color_r = values.get(0);
        particle_fog_color_g = values.get(1);
        particle_fog_color_b = values.get(2);
        particle_fog_color_a = values.get(3);
        particle_fog_frequency_num = values.get(4);
        particle_fog_frequency_ticks = values.get(5);
        camera_fog_color_r = values.get(6);
        camera_fog_color_g = values.get(7);
        camera_fog_color_b = values.get(8);
    }

    /** The decimal settings in their fixed order, which is also the list and wire layout. */
    public ArrayList<Float> getAllFloats() {
        // Eight entries: particle size, thickness, speed, direction x, y and z, then camera radius
        // and strength.
        return new ArrayList<>(Arrays.asList(particle_fog_size, particle_fog_thickness, particle_fog_speed, particle_fog_direction_x, particle_fog_direction_y, particle_fog_direction_z, camera_fog_radius, camera_fog_strength));
    }

    /**
     * Mirrors getAllFloats index for index; both must change together when a decimal setting is
     * added.
     */
    private void setAllFloats(List<Float> values) {
        particle_fog_size = values.get(0);
        particle_fog_thickness = values.get(1);
        particle_fog_speed = values.get(2);
        particle_fog_direction_x = values.get(3);
        particle_fog_direction_y = values.get(4);
        particle_fog_direction_z = values.get(5);
        camera_fog_radius = values.get(6);
        camera_fog_strength = values.get(7);
    }

    /** The on/off settings in their fixed order, which is also the list and wire layout. */
    public ArrayList<Boolean> getAllBools() {
        // Five entries, with particle_fog_shaders first and camera_fog_toggle last, matching
        // setAllBools.
        return new ArrayList<>(Arrays.asList(particle_fog_shaders, particle_fog_random_x, particle_fog_random_y, particle_fog_random_z, camera_fog_toggle));
    }

    private void setAllBools(List<Boolean> values) {
        particle_fog_shaders = values.get(0);
        particle_fog_random_x = values.get(1);
        particle_fog_random_y = values.get(2);
        particle_fog_random_z = values.get(3);
        camera_fog_toggle = values.get(4);
    }

    /**
     * Writes into the given tag and returns that same tag, which lets CODEC pass a new empty tag
     * and use the result directly. Keys are the field names, so renaming a field without keeping
     * its key loses the saved value.
     */
    public CompoundTag write(CompoundTag tag) {
        tag.putInt("particle_fog_color_r", particle_fog_color_r);
        tag.putInt("particle_fog_color_g", particle_fog_color_g);
        tag.putInt("particle_fog_color_b", particle_fog_color_b);
        tag.putInt("particle_fog_color_a", particle_fog_color_a);
        tag.putInt("particle_fog_frequency_num", particle_fog_frequency_num);
        tag.putInt("particle_fog_frequency_ticks", particle_fog_frequency_ticks);
        tag.putInt("camera_fog_color_r", camera_fog_color_r);
        tag.putInt("camera_fog_color_g", camera_fog_color_g);
        tag.putInt("camera_fog_color_b", camera_fog_color_b);
        tag.putFloat("particle_fog_size", particle_fog_size);
        tag.putFloat("particle_fog_thickness", particle_fog_thickness);
        tag.putFloat("particle_fog_speed", particle_fog_speed);
        tag.putFloat("particle_fog_direction_x", particle_fog_direction_x);
        tag.putFloat("particle_fog_direction_y", particle_fog_direction_y);
        tag.putFloat("particle_fog_direction_z", particle_fog_direction_z);
        tag.putFloat("camera_fog_radius", camera_fog_radius);
        tag.putFloat("camera_fog_strength", camera_fog_strength);
        tag.putBoolean("particle_fog_shaders", particle_fog_shaders);
        tag.putBoolean("particle_fog_random_x", particle_fog_random_x);
        tag.putBoolean("particle_fog_random_y", particle_fog_random_y);
        tag.putBoolean("particle_fog_random_z", particle_fog_random_z);
        tag.putBoolean("camera_fog_toggle", camera_fog_toggle);
        return tag;
    }

    /** A key that is absent keeps its default, so an older tag still loads. */
    public void read(CompoundTag tag) {
        // Each fallback equals the field's initializer. For example, a tag holding only
        // camera_fog_radius set to 12 loads radius 12, with every other setting at its default.
        particle_fog_color_r = tag.getIntOr("particle_fog_color_r", 255);
        particle_fog_color_g = tag.getIntOr("particle_fog_color_g", 255);
        particle_fog_color_b = tag.getIntOr("particle_fog_color_b", 255);
        particle_fog_color_a = tag.getIntOr("particle_fog_color_a", 128);
        particle_fog_frequency_num = tag.getIntOr("particle_fog_frequency_num", 1);
        particle_fog_frequency_ticks = tag.getIntOr("particle_fog_frequency_ticks", 5);
        camera_fog_color_r = tag.getIntOr("camera_fog_color_r", 200);
        camera_fog_color_g = tag.getIntOr("camera_fog_color_g", 200);
        camera_fog_color_b = tag.getIntOr("camera_fog_color_b", 200);
        particle_fog_size = tag.getFloatOr("particle_fog_size", 1.0f);
        particle_fog_thickness = tag.getFloatOr("particle_fog_thickness", 1.0f);
        particle_fog_speed = tag.getFloatOr("particle_fog_speed", 0.02f);
        particle_fog_direction_x = tag.getFloatOr("particle_fog_direction_x", 0.0f);
        particle_fog_direction_y = tag.getFloatOr("particle_fog_direction_y", 1.0f);
        particle_fog_direction_z = tag.getFloatOr("particle_fog_direction_z", 0.0f);
        camera_fog_radius = tag.getFloatOr("camera_fog_radius", 8.0f);
        camera_fog_strength = tag.getFloatOr("camera_fog_strength", 0.5f);
        particle_fog_shaders = tag.getBooleanOr("particle_fog_shaders", false);
        particle_fog_random_x = tag.getBooleanOr("particle_fog_random_x", true);
        particle_fog_random_y = tag.getBooleanOr("particle_fog_random_y", false);
        particle_fog_random_z = tag.getBooleanOr("particle_fog_random_z", true);
        camera_fog_toggle = tag.getBooleanOr("camera_fog_toggle", false);
    }

    /** Reads the three lists as encode writes them: a count, then the values. */
    public void decode(ByteBuf buf) {
        // Each count is read as an int, and a zero or negative count gives an empty list, which
        // the setters below then reject. Values beyond the layout are still read, so the reader
        // stays in step for the next list.
        List<Integer> ints = new ArrayList<>();
        for (int i = buf.readInt(); i > 0; i--) {
            ints.add(buf.readInt());
        }
        List<Float> floats = new ArrayList<>();
        for (int i = buf.readInt(); i > 0; i--) {
            floats.add(buf.readFloat());
        }
        List<Boolean> bools = new ArrayList<>();
        for (int i = buf.readInt(); i > 0; i--) {
            bools.add(buf.readBoolean());
        }
        // The setters run only after all three lists are read, so a short list throws with the
        // buffer already past every value.
        setAllInts(ints);
        setAllFloats(floats);
        setAllBools(bools);
    }

    /**
     * With the current layout this writes 85 bytes: 4 + 9×4 for the ints, 4 + 8×4 for the floats
     * and 4 + 5×1 for the booleans, in the order decode reads them.
     */
    public void encode(ByteBuf buf) {
        List<Integer> ints = getAllInts();
        buf.writeInt(ints.size());
        ints.forEach(buf::writeInt);
        List<Float> floats = getAllFloats();
        buf.writeInt(floats.size());
        floats.forEach(buf::writeFloat);
        List<Boolean> bools = getAllBools();
        buf.writeInt(bools.size());
        bools.forEach(buf::writeBoolean);
    }

    /** Stacks carry these values as a component, which is compared by value. */
    @Override
    public boolean equals(Object other) {
        // List equality uses Float.equals, so NaN matches NaN and 0.0f differs from -0.0f, unlike
        // comparing the float fields with ==.
        return other instanceof FogProjectorValues v && v.getAllInts().equals(getAllInts())
                && v.getAllFloats().equals(getAllFloats()) && v.getAllBools().equals(getAllBools());
    }

    @Override
    public int hashCode() {
        // Built from the same three lists as equals, so equal instances hash alike; the factors
        // 13, 11 and 7 weight the three parts differently.
        return 13 * getAllInts().hashCode() + 11 * getAllBools().hashCode() + 7 * getAllFloats().hashCode();
    }
}
