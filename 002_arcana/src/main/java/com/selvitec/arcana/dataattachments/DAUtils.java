/*
 * Stores and loads a three-axis position in a CompoundTag as three entries whose keys are a
 * caller-chosen prefix plus "_X", "_Y" and "_Z". v3w/v3r handle Vec3 and bpw/bpr handle BlockPos
 * with the same key scheme, so each reader pairs with a writer that used the same prefix.
 */
package com.selvitec.arcana.dataattachments;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;

public class DAUtils {
    /**
     * A null position leaves the tag unchanged, and the same tag comes back in both cases so calls
     * can be chained.
     */
    public static CompoundTag v3w(String Id, Vec3 oldPos, CompoundTag tag){
        if(oldPos != null){
            tag.putDouble(Id + "_X", oldPos.x);
            tag.putDouble(Id + "_Y", oldPos.y);
            tag.putDouble(Id + "_Z", oldPos.z);
        }
        return tag;
    }
    public static Vec3 v3r(String Id, CompoundTag tag){
        String valueX = Id + "_X";
        String valueY = Id + "_Y";
        String valueZ = Id + "_Z";
        // A null tag or any missing axis gives null rather than a partial position.
        if(tag != null && tag.contains(valueX) && tag.contains(valueY) && tag.contains(valueZ)){
            return new Vec3(tag.getDoubleOr(valueX, 0), tag.getDoubleOr(valueY, 0), tag.getDoubleOr(valueZ, 0));
        }
        else{
            return null;
        }
    }

    public static CompoundTag bpw(String Id, BlockPos pos, CompoundTag tag){
        if(pos != null){
            // Integer block coordinates are stored as doubles, so x = 12 is written as 12.0 under
            // the "_X" key.
            tag.putDouble(Id + "_X", pos.getX());
            tag.putDouble(Id + "_Y", pos.getY());
            tag.putDouble(Id + "_Z", pos.getZ());
        }
        return tag;
    }
    public static BlockPos bpr(String Id, CompoundTag tag){
        String valueX = Id + "_X";
        String valueY = Id + "_Y";
        String valueZ = Id + "_Z";
        if(tag != null && tag.contains(valueX) && tag.contains(valueY) && tag.contains(valueZ)){
            return new BlockPos(tag.getIntOr(valueX, 0), tag.getIntOr(valueY, 0), tag.getIntOr(valueZ, 0));
        }
        else{
            return null;
        }
    }
}
