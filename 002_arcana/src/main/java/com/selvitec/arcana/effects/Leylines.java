/*
 * Decides which ley-line shape passes through a block from its X and Z taken modulo LEY_DISTANCE
 * relative to LEY_OFFSET. Axis lines lie where X or Z equals the offset, and diagonals lie where
 * the shifted X and Z are equal or sum to the distance. nearbyLeyValue weights these shapes over a
 * 7 by 7 square, and leyDimensionValid applies the configured dimension list as a whitelist or a
 * blacklist.
 */
package com.selvitec.arcana.effects;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.util.EffectUtil;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

public class Leylines {

    public enum LeyLineShape{
        STAR,CROSS, NWD,NED,HORIZ,VERT,NONE
    }

    /**
     * Axis matches take priority over diagonals; with distance 16 and offset 0, (16, y, 5) has X
     * on a line, so it is VERT.
     */
    public static LeyLineShape leyOrientation(BlockPos pos){
        boolean x = correctXZval(pos,true);
        boolean z = correctXZval(pos,false);
        int diag = diagXZval(pos);
        if(x && z)return LeyLineShape.STAR;
        else if(x)return LeyLineShape.VERT;
        else if(z)return LeyLineShape.HORIZ;
        if(diag == 3)return LeyLineShape.CROSS;
        if(diag == 2)return LeyLineShape.NWD;
        if(diag == 1)return LeyLineShape.NED;
        return LeyLineShape.NONE;
    }

    //x == true, z == false
    public static boolean correctXZval(BlockPos pos, boolean x){
        int xmod = MTConfig.LEY_DISTANCE;
        int xoffset = MTConfig.LEY_OFFSET;
        // LEY_DISTANCE must be non-zero or % throws ArithmeticException; Java's % keeps the
        // dividend's sign, so negatives are raised below, e.g. X = -3 gives -3, then 13.
        xoffset %= xmod;
        int xval;
        if(x){
            xval = pos.getX() % xmod;
        }
        else{
            xval = pos.getZ() % xmod;
        }
        if(xoffset < 0)xoffset += xmod;
        if(xval < 0)xval += xmod;
        return xval == xoffset;
    }

    public static int diagXZval(BlockPos pos){
        int xmod = MTConfig.LEY_DISTANCE;
        int xoffset = MTConfig.LEY_OFFSET;
        xoffset %= xmod;
        int xval = pos.getX() - xoffset;
        int zval = pos.getZ() - xoffset;
        xval %= xmod;
        zval %= xmod;
        // A shifted X that is a multiple of the distance returns 0 before the sign fix, which
        // gives the same result because a negative remainder is never zero.
        if(xval == 0)return 0;
        if(xval < 0)xval += xmod;
        if(zval < 0)zval += xmod;
        
        // Both diagonals meet only when xval is half the distance, so 3 can occur only for an even
        // distance; with 16: (8,8) gives 3, (3,3) gives 2, (3,13) gives 1.
        if(xval == zval && (xmod-xval == zval)) return 3;
        if(xval == zval) return 2;
        if(xmod-xval == zval) return 1;
        return 0;
    }

    public static int nearbyLeyValue(BlockPos position){
        // Scans the 49 blocks at the same Y within 3 in X and Z, since betweenClosedStream
        // includes both corners.
        final int range = 3;
        int ret = 0;
        BlockPos pos;
        Stream<BlockPos> positions = BlockPos.betweenClosedStream(position.offset(-range,0,-range), position.offset(range,0,range));
        for(Iterator<BlockPos> iter = positions.iterator();iter.hasNext();){
            pos = iter.next();
            LeyLineShape shape = leyOrientation(pos);
            if(shape == LeyLineShape.NONE)continue;
            if(shape == LeyLineShape.STAR)ret += 3;
            else if(shape == LeyLineShape.CROSS)ret += 2;
            else ret += 1;
        }
        return ret;
    }

    public static boolean leyDimensionValid(Identifier dimension){
        boolean blacklist = MTConfig.LEY_BLACKLIST;
        List<? extends String> dims = MTConfig.LEY_DIMENSION_LIST;
        boolean found = EffectUtil.inGenericBlacklist(dimension.toString(),dims) || EffectUtil.inGenericBlacklist(dimension.getNamespace(),dims);
        
        if(found && blacklist)return false;
        // When LEY_BLACKLIST is true, listed dimensions are invalid and all others valid; when
        // false, only listed ones are valid. A match on the full id or on its namespace alone
        // counts as listed.
        return found ? true : blacklist;
    }

}
