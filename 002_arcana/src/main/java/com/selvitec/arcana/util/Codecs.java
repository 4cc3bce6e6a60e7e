/*
 * Holds shared serializers: stream codecs that write values to network buffers, and codecs for
 * saved data. The list stream codecs write an int count followed by the elements in order. Each
 * decode reads fields in exactly the order its encode writes them, so both sides of a codec must
 * change together. Projector values leave their byte layout to the value classes' own encode and
 * decode methods.
 */
package com.selvitec.arcana.util;

import com.selvitec.arcana.render.enchant.ProjectorValues;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.Utf8String;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.util.Util;
import net.minecraft.world.phys.Vec3;

public class Codecs {
    /**
     * Layout is a 4-byte int count, then each string in UTF-8 with a length limit of 32767; an
     * empty list is just the count 0.
     */
    public static StreamCodec<ByteBuf, ArrayList<String>> STRING_ARRAY_LIST = new StreamCodec<ByteBuf, ArrayList<String>>() {
        @Override
        public ArrayList<String> decode(ByteBuf b) {
            int sz = b.readInt();
            ArrayList<String> ret = new ArrayList<>();
            for (int m = 0; m < sz; ++m) {
                String s = Utf8String.read(b, 32767);
                ret.add(s);
            }
            return ret;
        }

        @Override
        public void encode(ByteBuf b, ArrayList<String> s) {
            b.writeInt(s.size());
            for (int m = 0; m < s.size(); ++m) {
                Utf8String.write(b, s.get(m), 32767);
            }
        }
    };

    /**
     * Writes x, y and z as three doubles, 24 bytes in all, and reads them back in the same order.
     */
    public static StreamCodec<ByteBuf, Vec3> VEC3_STREAM = new StreamCodec<ByteBuf, Vec3>() {
        @Override
        public Vec3 decode(ByteBuf b) {
            double x = b.readDouble();
            double y = b.readDouble();
            double z = b.readDouble();

            return new Vec3(x,y,z);
        }

        @Override
        public void encode(ByteBuf b, Vec3 s) {
            b.writeDouble(s.x);
            b.writeDouble(s.y);
            b.writeDouble(s.z);
        }
    };

    /**
     * Stored as a list of exactly three floats in r, g, b order. A list of any other length fails
     * to decode through Util.fixedSize instead of producing a color.
     */
    public static Codec<ArcanaColor> COLOR_CODEC = Codec.FLOAT.listOf()
            .comapFlatMap(m -> Util.fixedSize(m, 3)
                    .map(c -> new ArcanaColor(c.get(0), c.get(1), c.get(2))),
                    color -> List.of(color.r, color.g, color.b));

    /**
     * Network form of the same color: three floats in r, g, b order, 12 bytes.
     */
    public static StreamCodec<ByteBuf, ArcanaColor> COLOR_STREAM_CODEC = new StreamCodec<ByteBuf, ArcanaColor>() {
        @Override
        public ArcanaColor decode(ByteBuf buf) {
            float r = buf.readFloat();
            float g = buf.readFloat();
            float b = buf.readFloat();
            return new ArcanaColor(r, g, b);
        }

        @Override
        public void encode(ByteBuf b, ArcanaColor s) {
            b.writeFloat(s.r);
            b.writeFloat(s.g);
            b.writeFloat(s.b);
        }
    };

    /**
     * Each color takes 12 bytes after the count, so two colors encode to 4 + 24 = 28 bytes.
     */
    public static StreamCodec<ByteBuf, ArrayList<ArcanaColor>> COLOR_ARRAY_LIST = new StreamCodec<ByteBuf, ArrayList<ArcanaColor>>() {
        @Override
        public ArrayList<ArcanaColor> decode(ByteBuf b) {
            int sz = b.readInt();
            ArrayList<ArcanaColor> ret = new ArrayList<>();
            for (int m = 0; m < sz; ++m) {
                // Java evaluates constructor arguments left to right, so the three reads land in
                // r, g, b order, matching encode.
                ret.add(new ArcanaColor(b.readFloat(), b.readFloat(), b.readFloat()));
            }
            return ret;
        }

        @Override
        public void encode(ByteBuf b, ArrayList<ArcanaColor> s) {
            b.writeInt(s.size());
            for (int m = 0; m < s.size(); ++m) {
                ArcanaColor c = s.get(m);
                b.writeFloat(c.r);
                b.writeFloat(c.g);
                b.writeFloat(c.b);
            }
        }
    };

    /**
     * Saved as an object with ints, floats and bools lists, taken from the getters and passed back
     * to the three-list constructor.
     */
    public static Codec<ProjectorValues> PROJECTOR_VALUES_CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.INT.listOf().fieldOf("ints").forGetter(ProjectorValues::getAllInts),
                    Codec.FLOAT.listOf().fieldOf("floats").forGetter(ProjectorValues::getAllFloats),
                    Codec.BOOL.listOf().fieldOf("bools").forGetter(ProjectorValues::getAllBools)
            ).apply(instance, (ints, floats, bools) -> new ProjectorValues(ints, floats, bools)));

    /**
     * Decoding fills a newly constructed empty instance, so the byte layout is whatever
     * ProjectorValues.decode reads.
     */
    public static StreamCodec<ByteBuf, ProjectorValues> PROJECTOR_VALUES_STREAM_CODEC = new StreamCodec<ByteBuf, ProjectorValues>() {
        @Override
        public ProjectorValues decode(ByteBuf b) {
            ProjectorValues ret = new ProjectorValues();
            ret.decode(b);
            return ret;
        }

        @Override
        public void encode(ByteBuf b, ProjectorValues s) {
            s.encode(b);
        }
    };

    /**
     * A count-prefixed list whose elements use the same per-value layout as
     * PROJECTOR_VALUES_STREAM_CODEC.
     */
    public static StreamCodec<ByteBuf, List<ProjectorValues>> PROJECTOR_VALUES_ARRAY_LIST = new StreamCodec<ByteBuf, List<ProjectorValues>>() {
        @Override
        public List<ProjectorValues> decode(ByteBuf b) {
            int sz = b.readInt();
            ArrayList<ProjectorValues> ret = new ArrayList<>();
            for (int m = 0; m < sz; ++m) {
                ProjectorValues pv = new ProjectorValues();
                pv.decode(b);
                ret.add(pv);
            }
            return ret;
        }

        @Override
        public void encode(ByteBuf b, List<ProjectorValues> s) {
            b.writeInt(s.size());
            for (int m = 0; m < s.size(); ++m) {
                ProjectorValues pv = s.get(m);
                pv.encode(b);
            }
        }

    };

    /**
     * Same three-list shape as PROJECTOR_VALUES_CODEC, built for the fog variant.
     */
    public static Codec<FogProjectorValues> FOG_PROJECTOR_VALUES_CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.INT.listOf().fieldOf("ints").forGetter(FogProjectorValues::getAllInts),
                    Codec.FLOAT.listOf().fieldOf("floats").forGetter(FogProjectorValues::getAllFloats),
                    Codec.BOOL.listOf().fieldOf("bools").forGetter(FogProjectorValues::getAllBools)
            ).apply(instance, (ints, floats, bools) -> new FogProjectorValues(ints, floats, bools)));

    /**
     * Delegates to FogProjectorValues' own encode and decode on a new instance.
     */
    public static StreamCodec<ByteBuf, FogProjectorValues> FOG_PROJECTOR_VALUES_STREAM_CODEC = new StreamCodec<ByteBuf, FogProjectorValues>() {
        @Override
        public FogProjectorValues decode(ByteBuf b) {
            FogProjectorValues ret = new FogProjectorValues();
            ret.decode(b);
            return ret;
        }

        @Override
        public void encode(ByteBuf b, FogProjectorValues s) {
            s.encode(b);
        }
    };

    /**
     * unboundedMap decodes to a plain Map, so the result is copied into a HashMap, while encoding
     * passes the map through unchanged.
     */
    public static final Codec<HashMap<String, Integer>> STRING_INT_HASHMAP_CODEC =
            Codec.unboundedMap(Codec.STRING, Codec.INT).xmap(HashMap::new, Function.identity());

    public static final Codec<ArrayList<String>> STRING_ARRAYLIST_CODEC =
            Codec.STRING.listOf().xmap(ArrayList::new, Function.identity());

    public static final Codec<HashMap<String, Boolean>> HASHMAP_STRING_BOOL_CODEC =
            Codec.unboundedMap(Codec.STRING, Codec.BOOL).xmap(HashMap::new, hm -> hm);

    /**
     * Stored as a list. Encode copies the set into an ArrayList in its iteration order, and
     * duplicate strings in saved data collapse into one entry on decode.
     */
    public static final Codec<HashSet<String>> STRING_HASHSET_CODEC =
            Codec.STRING.listOf().xmap(HashSet::new, ArrayList::new);

    /**
     * Entity data serializer for an optional UUID; ByteBufCodecs.optional writes a presence flag
     * and then the UUID only when one is present.
     */
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = EntityDataSerializer.forValueType(
            UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs::optional)
    );
}
