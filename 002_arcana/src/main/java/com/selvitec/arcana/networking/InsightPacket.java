/*
 * Sends insight data about a player or entity to the client: an entity id, two flags, a main-hand
 * slot index and three CompoundTags. The tags travel as text: encode writes each tag's toString
 * form through ByteBufUtils, and decode parses it back with TagParser.parseCompoundFully. The four
 * fixed-size fields are written first and the three strings after them, and decode reads them back
 * in that same order. A null tag is sent as an empty compound's text. A null or unparseable string
 * comes back as an empty CompoundTag, so after decode all three tags are non-null. handle passes
 * the message and the receiving player's level to ClientPacketHandler.insightHandler.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadContext;
import com.selvitec.arcana.util.ByteBufUtils;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Carries insight data on players/entities to the client.
 */
public class InsightPacket implements CustomPacketPayload{
    /**
     * These may be null when built through the constructor. encode substitutes an empty compound
     * for any null tag.
     */
    CompoundTag inventory;
    CompoundTag effects;
    CompoundTag mainhand;
    int id;
    int mainhandindex;
    boolean hasTarget;
    boolean block;

    public InsightPacket(){

    }

    public InsightPacket(CompoundTag inv, CompoundTag effects,CompoundTag mainhand, boolean hasTarget, boolean block,
                         final int eid, int mainhandindex){
        this.inventory = inv;
        this.id = eid;
        this.block = block;
        this.hasTarget = hasTarget;
        this.effects = effects;
        this.mainhand = mainhand;
        this.mainhandindex = mainhandindex;
    }

    public void decode(ByteBuf buf) {
        id = buf.readInt();
        block = buf.readBoolean();
        hasTarget = buf.readBoolean();
        mainhandindex = buf.readInt();
        String inventoryString = ByteBufUtils.readUTF8String(buf);
        String effectString = ByteBufUtils.readUTF8String(buf);
        String mainhandString = ByteBufUtils.readUTF8String(buf);
        // Each tag is parsed in its own try block, so one malformed string resets only that tag to
        // empty and leaves the other two as parsed.
        try {
            this.inventory = inventoryString == null ? new CompoundTag() : TagParser.parseCompoundFully(inventoryString);
        } catch (Exception e) {
            this.inventory = new CompoundTag();
        }
        try {
            this.effects = effectString == null ? new CompoundTag() : TagParser.parseCompoundFully(effectString);
        } catch (Exception e) {
            this.effects = new CompoundTag();
        }
        try {
            this.mainhand = mainhandString == null ? new CompoundTag() : TagParser.parseCompoundFully(mainhandString);
        } catch (Exception e) {
            this.mainhand = new CompoundTag();
        }
    }

    public void encode(ByteBuf buf) {
        buf.writeInt(id);
        buf.writeBoolean(block);
        buf.writeBoolean(hasTarget);
        buf.writeInt(mainhandindex);
        // CompoundTag.toString yields SNBT text, which is the form parseCompoundFully reads on the
        // other side.
        ByteBufUtils.writeUTF8String(buf, inventory == null ? new CompoundTag().toString() : inventory.toString());
        ByteBufUtils.writeUTF8String(buf, effects == null ? new CompoundTag().toString() : effects.toString());
        ByteBufUtils.writeUTF8String(buf, mainhand == null ? new CompoundTag().toString() : mainhand.toString());
    }


    public static void handle(InsightPacket message, IPayloadContext context) {
        // The level comes from the player on the receiving end of the context, not from the entity
        // whose id is carried.
        ClientPacketHandler.insightHandler(message, context.player().level());
    }

    @Override
    public Type<InsightPacket> type() {
        return ArcanaPackets.INSIGHT_TYPE;
    }

    /**
     * Builds a blank packet with the no-argument constructor and lets decode fill it. Encoding
     * delegates to the instance method.
     */
    public static final StreamCodec<ByteBuf, InsightPacket> STREAM_CODEC = new StreamCodec<ByteBuf, InsightPacket>() {
        @Override
        public InsightPacket decode(ByteBuf buf) {
            InsightPacket packet = new InsightPacket();

            packet.decode(buf);

            return packet;
        }

        @Override
        public void encode(ByteBuf buf, InsightPacket packet) {

            packet.encode(buf);
        }
    };
}
