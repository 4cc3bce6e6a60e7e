package com.selvitec.arcana.render.enchant;

import com.selvitec.arcana.config.MTConfig;
import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

public class ProjectorValues {
    /**
     * Starts from the no-arg constructor and then lets read() overwrite what it covers. The fields
     * read() never touches, corbit and gif_frame, keep the constructor's values.
     */
    public static ProjectorValues readFromTag(CompoundTag tag){
        var v = new ProjectorValues();
        v.read(tag);
        return v;
    }
    /**
     * Writes into a fresh tag, so the result holds only the keys write() puts.
     */
    public static CompoundTag writeToTag(ProjectorValues v){
        return v.write(new CompoundTag());
    }

    /**
     * Codec that goes through the tag form, so decoding gets read()'s per-key fallbacks whenever a
     * key is missing.
     */
    public static final Codec<ProjectorValues> CODEC = CompoundTag.CODEC.xmap(ProjectorValues::readFromTag, ProjectorValues::writeToTag);

    public float csize;

    public int cr;

    public int cg;

    public int cb;

    public int ca;

    public float cx;

    public float cy;

    public float cz;

    public float cspeed;

    public float cyawspeed;

    public float cpitspeed;

    public float cpitch;

    public float cyaw;

    public float crotation;

    public float cringangle;

    public float cpreyaw;

    public float cprepitch;

    public float corbitspeed;

    public float corbit;

    /**
     * This class sets gif_frame only in the constructor. It is not written to tags and is not in
     * the float list, so encode never sends it and equals never compares it.
     */
    public float gif_frame;
    public float gif_speed;
    public boolean gif_layer;

    public boolean showCircle;

    public boolean showRing;

    public float height;

    public float rotationoffset;

    public int image;

    public int runes;

    /**
     * Keys shared by write and read. Renaming one makes tags saved under the old name lose that
     * value, because read then falls back to its default.
     */
    public static final String csizeTAG = "CIRCLE_SIZE";
    public static final String crTAG = "CIRCLE_R";
    public static final String cgTAG = "CIRCLE_G";
    public static final String cbTAG = "CIRCLE_B";
    public static final String caTAG = "CIRCLE_A";
    public static final String cxTAG = "CIRCLE_X";
    public static final String cyTAG = "CIRCLE_Y";
    public static final String czTAG = "CIRCLE_Z";
    public static final String cspeedTAG = "CIRCLE_SPEED";
    public static final String cyspeedTAG = "CIRCLE_SPEED_YAW";
    public static final String cpspeedTAG = "CIRCLE_SPEED_PITCH";
    public static final String cpitchTAG = "CIRCLE_PITCH";
    public static final String cyawTAG = "CIRCLE_YAW";
    public static final String crotationTAG = "CIRCLE_ROTATION";
    public static final String cringangleTAG = "CIRCLE_RING_ANGLE";
    public static final String cpreyawTAG = "CIRCLE_PRE_YAW";
    public static final String cprepitchTAG = "CIRCLE_PRE_PITCH";
    public static final String corbitspeedTAG = "CIRCLE_ORBIT_SPEED";
    public static final String corbitTAG = "CIRCLE_ORBIT";
    public static final String showCircleTAG = "CIRCLE_SHOW_C";
    public static final String showRingTAG = "CIRCLE_SHOW_R";
    public static final String imageTAG = "IMAGE_LOAD";
    public static final String runesTAG = "RUNES_LOAD";
    public static final String heightTAG = "RING_HEIGHT";
    public static final String rotationOffsetTAG = "ROTATION_OFFSET";

    public static final String gifSpeedTAG = "GIF_SPEED";

    public static final String gifLayerTag = "GIF_LAYER";

    /**
     * Defaults for a new projector. cspeed is the only value taken from config, cast from
     * MTConfig. read() uses the same fallbacks except for cspeed, which falls back to 0 when its
     * key is absent.
     */
    public ProjectorValues(){
        csize = 1;
        cr = 255;
        cg = 255;
        cb = 20;
        ca = 200;
        cx = 0;
        cy = 0;
        cz = 0;
        cspeed = (float) MTConfig.PROJECTOR_DEFAULT_ROTATION_SPEED;
        cyawspeed = 0;
        cpitspeed = 0;
        cpitch = 0;
        cyaw = 0;
        crotation = 0;
        cringangle = 0;
        cpreyaw = 0;
        cprepitch = 0;
        corbitspeed = 0;
        corbit = 0;
        gif_frame = 0;
        gif_speed = 1;
        gif_layer = false;
        showCircle = true;
        showRing = true;
        height = 0.125f;
        rotationoffset = 0;
        image = -1;
        runes = -1;
    }
    /**
     * Copies each list and assigns by fixed index. ints needs at least 6 entries, floats 16 and
     * bools 3, or get throws IndexOutOfBoundsException, and a null element fails when unboxed.
     * Extra entries are ignored. corbit and gif_frame are not in any list, so they keep Java's
     * zero default here rather than the no-arg constructor's values.
     */
    public ProjectorValues(List<Integer> ints, List<Float> floats, List<Boolean> bools){
        setAllFloats(new ArrayList<>(floats));

        setAllInts(new ArrayList<>(ints));

        setAllBools(new ArrayList<>(bools));
    }

    /**
     * Puts the serialised fields into the given tag, overwriting same-named keys, and returns that
     * same tag so it can be chained. gif_frame is not written.
     */
    public CompoundTag write(CompoundTag compound){
        compound.putFloat(csizeTAG, csize);
        compound.putInt(crTAG, cr);
        compound.putInt(cgTAG, cg);
        compound.putInt(cbTAG, cb);
        compound.putInt(caTAG, ca);
        compound.putFloat(cxTAG, cx);
        compound.putFloat(cyTAG, cy);
        compound.putFloat(czTAG, cz);
        compound.putFloat(cspeedTAG, cspeed);
        compound.putFloat(cpspeedTAG, cpitspeed);
        compound.putFloat(cyspeedTAG, cyawspeed);
        compound.putFloat(cyawTAG, cyaw);
        compound.putFloat(cpitchTAG, cpitch);
        compound.putFloat(crotationTAG, crotation);
        compound.putFloat(cringangleTAG, cringangle);
        compound.putFloat(cprepitchTAG, cprepitch);
        compound.putFloat(cpreyawTAG, cpreyaw);
        compound.putFloat(corbitspeedTAG, corbitspeed);
        compound.putFloat(corbitTAG, corbit);
        compound.putBoolean(showCircleTAG, showCircle);
        compound.putBoolean(showRingTAG, showRing);
        compound.putInt(imageTAG, image);
        compound.putInt(runesTAG, runes);
        compound.putFloat(heightTAG, height);
        compound.putFloat(rotationOffsetTAG, rotationoffset);
        compound.putFloat(gifSpeedTAG, gif_speed);
        compound.putBoolean(gifLayerTag, gif_layer);
        return compound;
    }

    /**
     * Each key falls back to the given default when it is missing from the tag. corbit and
     * gif_frame are left as they were.
     */
    public void read(CompoundTag compound){
        csize = compound.getFloatOr(csizeTAG, 1);
        cr = compound.getIntOr(crTAG, 255);
        cg = compound.getIntOr(cgTAG, 255);
        cb = compound.getIntOr(cbTAG, 20);
        ca = compound.getIntOr(caTAG, 200);
        cx = compound.getFloatOr(cxTAG, 0);
        cy = compound.getFloatOr(cyTAG, 0);
        cz = compound.getFloatOr(czTAG, 0);
        cspeed = compound.getFloatOr(cspeedTAG, 0);
        cyawspeed = compound.getFloatOr(cyspeedTAG, 0);
        cpitspeed = compound.getFloatOr(cpspeedTAG, 0);
        cpitch = compound.getFloatOr(cpitchTAG, 0);
        cyaw = compound.getFloatOr(cyawTAG, 0);
        crotation = compound.getFloatOr(crotationTAG, 0);
        cringangle = compound.getFloatOr(cringangleTAG, 0);
        showCircle = compound.getBooleanOr(showCircleTAG, true);
        showRing = compound.getBooleanOr(showRingTAG, true);
        image = compound.getIntOr(imageTAG, -1);
        runes = compound.getIntOr(runesTAG, -1);
        height = compound.getFloatOr(heightTAG, 0.125f);
        rotationoffset = compound.getFloatOr(rotationOffsetTAG, 0);

        cprepitch = compound.getFloatOr(cprepitchTAG, 0);
        cpreyaw = compound.getFloatOr(cpreyawTAG, 0);
        corbitspeed = compound.getFloatOr(corbitspeedTAG, 0);
        gif_speed = compound.getFloatOr(gifSpeedTAG, 1);
        gif_layer = compound.getBooleanOr(gifLayerTag, false);
    }

    public float getCsize(){
        return csize;
    }
    public int getCr(){
        return cr;
    }
    public int getCg(){
        return cg;
    }
    public int getCb(){
        return cb;
    }
    public int getCa(){
        return ca;
    }
    public float getCx(){
        return cx;
    }
    public float getCy(){
        return cy;
    }
    public float getCz(){
        return cz;
    }
    public float getCpitch(){
        return cpitch;
    }
    public float getCyspeed(){
        return cyawspeed;
    }
    public float getCpspeed(){
        return cpitspeed;
    }
    public float getCspeed(){
        return cspeed;
    }
    public float getCyaw(){
        return cyaw;
    }
    public float getCringangle() {
        return cringangle;
    }
    public float getRotation(){
        return crotation;
    }
    public boolean getShowCircle(){
        return showCircle;
    }
    public boolean getShowRing(){
        return showRing;
    }
    public int getImage(){
        return image;
    }
    public int getRunes(){
        return runes;
    }
    public float getHeight(){
        return height;
    }
    public float getRotationOffset(){ return rotationoffset; }

    public float getCorbitspeed(){
        return corbitspeed;
    }
    public float getCprepitch(){
        return cprepitch;
    }
    public float getCpreyaw(){
        return cpreyaw;
    }
    public float getGifSpeed(){return gif_speed;}
    public boolean getGifLayer(){return gif_layer;}

    /**
     * Builds a new list on each call in the exact order setAllFloats reads it, index 0 cx through
     * index 15 gif_speed. corbit and gif_frame are not included.
     */
    public ArrayList<Float> getAllFloats(){
        return new ArrayList<>(Arrays.asList(cx, cy, cz, csize, cspeed, cyaw, cpitch, cringangle, height, rotationoffset, cyawspeed, cpitspeed, corbitspeed, cpreyaw, cprepitch, gif_speed));
    }

    /**
     * Assigns indexes 0 to 15 in order. A shorter list throws partway through, after the earlier
     * fields have already been changed.
     */
    public void setAllFloats(ArrayList<Float> floats){
        cx = floats.get(0);
        cy = floats.get(1);
        cz = floats.get(2);
        csize = floats.get(3);
        cspeed = floats.get(4);
        cyaw = floats.get(5);
        cpitch = floats.get(6);
        cringangle = floats.get(7);
        height = floats.get(8);
        rotationoffset = floats.get(9);
        cyawspeed = floats.get(10);
        cpitspeed = floats.get(11);
        corbitspeed = floats.get(12);
        cpreyaw = floats.get(13);
        cprepitch = floats.get(14);
        gif_speed = floats.get(15);
    }

    /**
     * Six ints in the order setAllInts reads them: cr, cg, cb, ca, image, runes.
     */
    public ArrayList<Integer> getAllInts(){
        return new ArrayList<>(Arrays.asList(cr, cg, cb, ca, image, runes));
    }

    /**
     * Needs at least six entries. Index 4 goes to image and index 5 to runes.
     */
    public void setAllInts(ArrayList<Integer> ints){
        cr = ints.get(0);
        cg = ints.get(1);
        cb = ints.get(2);
        ca = ints.get(3);
        image = ints.get(4);
        runes = ints.get(5);
    }

    /**
     * Three flags in the order setAllBools reads them: showCircle, showRing, gif_layer.
     */
    public ArrayList<Boolean> getAllBools(){
        return new ArrayList<>(Arrays.asList(showCircle, showRing, gif_layer));
    }

    public void setAllBools(ArrayList<Boolean> bools){
        showCircle = bools.get(0);
        showRing = bools.get(1);
        gif_layer = bools.get(2);
    }

    /**
     * Reads three count-prefixed sections in encode's order: ints, floats, then booleans. Values
     * go into local lists first, and fields are assigned only after the last section is read, so a
     * DecoderException from readCount leaves this object unchanged. A count above the minimum is
     * accepted: the extra values are consumed from the buffer, but the setters ignore them.
     */
    public void decode(ByteBuf buf){
        var ints = new ArrayList<Integer>();
        var floats = new ArrayList<Float>();
        var bools = new ArrayList<Boolean>();

        // 6, 16 and 3 are the minimum counts the setters index into.
        int sz = readCount(buf, Integer.BYTES, 6);
        for(int m = 0; m < sz; m++){
            ints.add(buf.readInt());
        }

        sz = readCount(buf, Float.BYTES, 16);
        for(int m = 0; m < sz; m++){
            floats.add(buf.readFloat());
        }

        // readBoolean consumes one byte per value, hence the element size of 1.
        sz = readCount(buf, 1, 3);
        for(int m = 0; m < sz; m++){
            bools.add(buf.readBoolean());
        }

        setAllBools(bools);
        setAllFloats(floats);
        setAllInts(ints);
    }

    /**
     * Reads a count and rejects it when it is below required, which includes any negative count,
     * or when the remaining bytes cannot hold that many elements. Example: a count of 6 four-byte
     * ints with 20 readable bytes gives 20/4 = 5, which is less than 6, so it throws before any
     * value is read.
     */
    private static int readCount(ByteBuf buf, int elementBytes, int required){
        int sz = buf.readInt();
        if(sz < required || sz > buf.readableBytes() / elementBytes){
            throw new DecoderException("Invalid projector value count: " + sz);
        }
        return sz;
    }

    /**
     * Writes each list as an int count followed by its elements. The counts are always 6, 16 and
     * 3, the minimums decode requires.
     */
    public void encode(ByteBuf buf){
        var ints = getAllInts();
        var floats = getAllFloats();
        var bools = getAllBools();

        buf.writeInt(ints.size());
        for(int m = 0; m < ints.size(); m++){
            buf.writeInt(ints.get(m));
        }

        buf.writeInt(floats.size());
        for(int m = 0; m < floats.size(); m++){
            buf.writeFloat(floats.get(m));
        }

        buf.writeInt(bools.size());
        for(int m = 0; m < bools.size(); m++){
            buf.writeBoolean(bools.get(m));
        }
    }
    /**
     * Weighted sum of the three list hashes. It uses the same lists as equals, so equal objects
     * hash equally.
     */
    @Override
    public int hashCode(){
        return 13*getAllInts().hashCode() + 11*getAllBools().hashCode() + 7*getAllFloats().hashCode();
    }
    /**
     * True only for another ProjectorValues whose three lists match element by element.
     * Float.equals compares bit patterns, so NaN equals NaN, but 0.0 and -0.0 differ.
     */
    @Override
    public boolean equals(Object b){
        return b instanceof ProjectorValues v ? v.getAllFloats().equals(getAllFloats()) &&
                        v.getAllBools().equals(getAllBools()) &&
                        v.getAllInts().equals(getAllInts()) : false;
    }
}
