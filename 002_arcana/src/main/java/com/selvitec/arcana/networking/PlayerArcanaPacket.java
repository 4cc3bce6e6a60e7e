/*
 * Sends a player's complete arcana state from the server to the client and rebuilds it there as a
 * fresh Arcana object. encode and decode write and read the same fields in the same fixed order,
 * so a field added, dropped or moved on one side must change on the other too. Each nullable value
 * starts with a presence boolean from writePresent, and its body follows only when that flag is
 * true. Reading mirrors this with readPresent, and the overloaded write methods and matching read
 * helpers pair up by type. handle passes the decoded packet to the client-side handler.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.dataattachments.arcana.Arcana;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.platform.network.IPayloadContext;
import com.selvitec.arcana.util.BlockDim;
import com.selvitec.arcana.util.ByteBufUtils;
import com.selvitec.arcana.util.UnorderedList;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public class PlayerArcanaPacket implements CustomPacketPayload {

    /**
     * Set by the capability constructor before encoding, or replaced by a new Arcana in decode.
     */
    IArcana arcana;

    /**
     * Hand-written codec that delegates to the packet's own encode and decode, starting decode
     * from the no-arg constructor.
     */
    public static final StreamCodec<ByteBuf, PlayerArcanaPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public PlayerArcanaPacket decode(ByteBuf buf) {
            PlayerArcanaPacket packet = new PlayerArcanaPacket();
            packet.decode(buf);
            return packet;
        }

        @Override
        public void encode(ByteBuf buf, PlayerArcanaPacket packet) {
            packet.encode(buf);
        }
    };

    public PlayerArcanaPacket() {}

    public PlayerArcanaPacket(IArcana capability) {
        arcana = capability;
    }

    /**
     * Every read here must match the write at the same position in encode; a single mismatch
     * shifts all later fields.
     */
    public void decode(ByteBuf buf){
        arcana = new Arcana();
        arcana.setStoredMana(buf.readInt());
        arcana.setMaxMana(buf.readInt());
        arcana.setChargeRate(buf.readDouble());
        arcana.setManaToUseCounter(buf.readInt());
        arcana.setManaFull(buf.readBoolean());
        arcana.setProtectiveDisplacement(buf.readInt());
        arcana.setDamageExchangeUses(buf.readInt());
        arcana.setDeathCollectionUsesLeft(buf.readFloat());
        arcana.setPossessing(buf.readBoolean());
        arcana.setHasMagic(buf.readBoolean());
        arcana.setPlayerPrevYaw(buf.readFloat());
        arcana.setPlayerPrevPitch(buf.readFloat());
        arcana.setLastRecipeCloth(buf.readBoolean());
        arcana.setCancelTime(buf.readLong());
        arcana.setVisible(buf.readBoolean());
        arcana.setFaeSpawn(buf.readBoolean());
        arcana.setGuidePage(buf.readInt());
        arcana.setEnemy(readUUID(buf));
        arcana.setLastArrowShot(readUUID(buf));
        arcana.setDamageReplicationTarget(readUUID(buf));
        arcana.setPlayerSavedSpawn(readBP(buf));
        arcana.setPlayerRealmSpawn(readBP(buf));
        arcana.setMentalDisplacementPos(readBP(buf));
        arcana.setFamiliarInterestingBlock(readBP(buf));
        arcana.setPlayerPrevEyePos(readV(buf));
        arcana.setPlayerOldDimension(readString(buf));
        arcana.setImmunityDamageType(readString(buf));
        arcana.setMemorizedEDMTE(readBD(buf));
        arcana.setLastRecipe(readUL(buf));
        Collection<String> binding_vow = readSC(buf);
        // An absent or empty vow collection arrives as null, and the setter is then skipped.
        if(binding_vow != null) {
            arcana.setBindingVow(new HashSet<>(binding_vow));
        }
        // readHM never returns null, so wrapping it is always possible; an absent map arrives as
        // an empty one.
        arcana.setMandatoryFun(new HashMap<>(readHM(buf)));
    }

    /**
     * arcana must be non-null here, which only the capability constructor ensures.
     */
    public void encode(ByteBuf buf) {
        write(buf, arcana.getStoredMana());
        write(buf, arcana.getMaxMana());
        write(buf, arcana.getChargeRate());
        write(buf, arcana.getManaToUseCounter());
        write(buf, arcana.isManaFull());
        write(buf, arcana.getProtectiveDisplacement());
        write(buf, arcana.getDamageExchangeUses());
        write(buf, arcana.getDeathCollectionUsesLeft());
        write(buf, arcana.isPossessing());
        write(buf, arcana.hasMagic());
        write(buf, arcana.getPlayerPrevYaw());
        write(buf, arcana.getPlayerPrevPitch());
        write(buf, arcana.getLastRecipeCloth());
        write(buf, arcana.getCancelTime());
        write(buf, arcana.getVisible());
        write(buf, arcana.getFaeSpawn());
        write(buf, arcana.getGuidePage());
        write(buf, arcana.getEnemy());
        write(buf, arcana.getLastArrowShot());
        write(buf, arcana.getDamageReplicationTarget());
        write(buf, arcana.getPlayerSavedSpawn());
        write(buf, arcana.getPlayerRealmSpawn());
        write(buf, arcana.getMentalDisplacementPos());
        write(buf, arcana.getFamiliarInterestingBlock());
        write(buf, arcana.getPlayerPrevEyePos());
        write(buf, arcana.getPlayerOldDimension());
        write(buf, arcana.getImmunityDamageType());
        write(buf, arcana.getMemorizedEDMTE());
        write(buf, arcana.getLastRecipe());
        write(buf, arcana.getBindingVow());
        write(buf, arcana.getMandatoryFun());
    }

    void write(ByteBuf buf, double number) {buf.writeDouble(number);}

    void write(ByteBuf buf, float number) {buf.writeFloat(number);}

    void write(ByteBuf buf, int number) {buf.writeInt(number);}

    void write(ByteBuf buf, boolean bool) {buf.writeBoolean(bool);}

    void write(ByteBuf buf, long number) {buf.writeLong(number);}

    /**
     * Written as the string's length as an int followed by its UTF-8 bytes. The standard UUID
     * string has 36 ASCII characters, so the count of 36 also equals the byte count that readUUID
     * reads back.
     */
    void write(ByteBuf buf, UUID uuid) {
        if(writePresent(buf, uuid)) {
            buf.writeInt(uuid.toString().length());
            buf.writeCharSequence(uuid.toString(), StandardCharsets.UTF_8);
        }
    }

    UUID readUUID(ByteBuf buf) {
        UUID ret = null;
        if(readPresent(buf)) {
            int len = buf.readInt();
            ret = UUID.fromString(buf.readCharSequence(len, StandardCharsets.UTF_8).toString());
        }

        return ret;
    }

    void write(ByteBuf buf, BlockPos pos) {
        if(writePresent(buf, pos)) {
            buf.writeInt(pos.getX());
            buf.writeInt(pos.getY());
            buf.writeInt(pos.getZ());
        }
    }

    BlockPos readBP(ByteBuf buf) {
        BlockPos ret = null;
        if(readPresent(buf)){
            ret = new BlockPos(buf.readInt(), buf.readInt(), buf.readInt());
        }
        return ret;
    }

    void write(ByteBuf buf, BlockDim bd) {
        // A BlockDim missing its dimension or position is sent as absent. Otherwise the dimension
        // identifier string and the position follow, each with its own presence flag.
        if(bd == null || bd.dim == null || bd.pos == null){
            writePresent(buf, null);
        }
        else{
            writePresent(buf, bd);
            write(buf, bd.dim.toString());
            write(buf, bd.pos);
        }
    }

    BlockDim readBD(ByteBuf buf){
        BlockDim ret = null;
        if(readPresent(buf)){
            String s = readString(buf);
            // The dimension string is read before the position, matching the write order.
            // Identifier.parse turns its namespace:path form back into an identifier.
            if(s != null) {

                Identifier rs = Identifier.parse(s);

                BlockPos p = readBP(buf);

                ret = new BlockDim(p, rs);
            }
        }

        return ret;
    }

    void write(ByteBuf buf, Vec3 v) {
        if(writePresent(buf, v)) {
            buf.writeDouble(v.x);
            buf.writeDouble(v.y);
            buf.writeDouble(v.z);
        }
    }

    Vec3 readV(ByteBuf buf) {
        Vec3 v = null;
        if(readPresent(buf)){
            v = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        }
        return v;
    }

    @SuppressWarnings("deprecation")
    void write(ByteBuf buf, String string) {
        // The stripped copy only decides the presence flag; the original string, formatting
        // included, is what gets written.
        final String s = ChatFormatting.stripFormatting(string);
        if(writePresent(buf, s)) {
            ByteBufUtils.writeUTF8String(buf, string);
        }
    }

    String readString(ByteBuf buf) {
        String ret = null;

        if(readPresent(buf)){
            ret = ByteBufUtils.readUTF8String(buf);
        }

        return ret;
    }

    /**
     * An UnorderedList with an empty order is still marked present, and readUL turns its absent
     * inner collection back into an empty list rather than null.
     */
    void write(ByteBuf buf, UnorderedList lst) {
        if(writePresent(buf, lst)) {
            write(buf, lst.getOrder());
        }
    }

    UnorderedList readUL(ByteBuf buf) {
        UnorderedList lst = null;
        if(readPresent(buf)){
            Collection<String> ul = readSC(buf);
            lst = new UnorderedList(new ArrayList<>(ul != null ? ul : new ArrayList<String>()));
        }
        return lst;
    }

    void write(ByteBuf buf, Collection<String> coll) {
        // Null and empty collections share the same encoding, a single false flag.
        if(coll == null || coll.size() == 0){
            writePresent(buf, null);
        }
        else {
            writePresent(buf, coll);
            buf.writeInt(coll.size());
            Iterator<String> iter = coll.iterator();
            while (iter.hasNext()) {
                write(buf, iter.next());
            }
        }
    }

    /**
     * Returns null both when the flag is false and when zero strings are read, so an empty
     * collection never survives the round trip.
     */
    Collection<String> readSC(ByteBuf buf) {
        Collection<String> ret = new ArrayList<>();

        if(readPresent(buf)) {
            int count = buf.readInt();
            for(int i = 0; i < count; i++) {
                ret.add(readString(buf));
            }
        }

        if(ret.size() == 0){
            ret = null;
        }

        return ret;
    }

    /**
     * Each entry is written as the key string followed by its value as a boolean. The HashMap
     * order makes no difference, since readHM fills a HashMap as well.
     */
    void write(ByteBuf buf, HashMap<String, Boolean> coll) {
        if(coll == null || coll.size() == 0){
            writePresent(buf, null);
        }
        else {
            writePresent(buf, coll);
            buf.writeInt(coll.size());
            Iterator<String> iter = coll.keySet().iterator();
            while (iter.hasNext()) {
                String s = iter.next();
                write(buf, s);
                write(buf, coll.get(s));
            }
        }
    }

    HashMap<String, Boolean> readHM(ByteBuf buf) {
        HashMap<String, Boolean> ret = new HashMap<String,Boolean>();

        if(readPresent(buf)) {
            int count = buf.readInt();
            for(int i = 0; i < count; i++) {
                ret.put(readString(buf), buf.readBoolean());
            }
        }

        return ret;
    }

    /**
     * Returns the flag it wrote, so callers write their payload only when the value is present.
     */
    boolean writePresent(ByteBuf buf, Object object) {
        if (object == null) {
            buf.writeBoolean(false);
            return false;
        } else {
            buf.writeBoolean(true);
        }
        return true;
    }

    boolean readPresent(ByteBuf buf) {
        return buf.readBoolean();
    }

    public static void handle(PlayerArcanaPacket message, IPayloadContext context) {
        ClientPacketHandler.arcanaPacketHandler(message);
    }

    @Override
    public Type<PlayerArcanaPacket> type() {
        return ArcanaPackets.PLAYER_ARCANA_TYPE;
    }
}
