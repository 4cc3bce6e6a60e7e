/*
 * Record of one stored fiction: its evaluated style, accumulated fame, full book text, creation
 * time in milliseconds, creator UUID and written book content. ArcanaSavedData keeps these as map
 * keys, and WorldArcanaStorage saves them with toNBT and restores them with fromNBT. CODEC is a
 * second serialized form whose field names (creationTime, uuid, content) differ from the toNBT
 * keys (creation, caster, written_book_content), so the two formats are not interchangeable.
 */
package com.selvitec.arcana.dataattachments.worldsave;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.component.WrittenBookContent;

public class FictionData {

    public int style;
    public int fame;
    public String text;
    public long creationTime;
    public UUID uuid;
    public WrittenBookContent content;

    /**
     * Every field is required through fieldOf, so decoding fails when any is missing, whereas
     * fromNBT falls back to defaults.
     */
    public static final Codec<FictionData> CODEC = RecordCodecBuilder.create((instance) -> instance.group(
                    Codec.INT.fieldOf("style").forGetter(FictionData::getStyle),
                    Codec.INT.fieldOf("fame").forGetter(FictionData::getFame),
                    Codec.STRING.fieldOf("text").forGetter(FictionData::getText),
                    Codec.LONG.fieldOf("creationTime").forGetter(FictionData::getCreationTime),
                    UUIDUtil.CODEC.fieldOf("uuid").forGetter(FictionData::getUuid),
                    WrittenBookContent.CODEC.fieldOf("content").forGetter(FictionData::getContent)
            )
            .apply(instance, (style, fame, text, creationTime, uuid, content) ->
                    new FictionData(
                            style,
                            fame,
                            text,
                            creationTime,
                            uuid,
                            content
                    )
            ));

    public FictionData(int style, int fame, String text, long creationTime, UUID uuid, WrittenBookContent content) {
        this.style = style;
        this.fame = fame;
        this.text = text;
        this.creationTime = creationTime;
        this.uuid = uuid;
        this.content = content;
    }

    public FictionData() {

    }

    /**
     * The hash uses only text and creationTime, so changing fame or style on a stored key is
     * harmless, but text and creationTime must not change while the object is a map key or lookups
     * with it will miss.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(text,creationTime);
    }

    public int getStyle() {
        return style;
    }

    public int getFame() {
        return fame;
    }

    public String getText() {
        return text;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public UUID getUuid() {
        return uuid;
    }

    public WrittenBookContent getContent() {
        return content;
    }


    /**
     * A null caster or content goes through storeNullable, and fromNBT turns an absent one back
     * into null.
     */
    public CompoundTag toNBT()
    {
        CompoundTag tag = new CompoundTag();

        tag.putInt("style",style);
        tag.putInt("fame",fame);
        tag.putString("text",text);
        tag.putLong("creation",creationTime);
        tag.storeNullable("caster",UUIDUtil.CODEC,uuid);
        tag.storeNullable("written_book_content",WrittenBookContent.CODEC,content);

        return tag;
    }

    /**
     * Missing fields fall back to 0, an empty string or null, so a partial tag still yields an
     * object.
     */
    public static FictionData fromNBT(CompoundTag tag)
    {
        FictionData ret = new FictionData();
        ret.style = tag.getIntOr("style",0);
        ret.fame=  tag.getIntOr("fame",0);
        ret.text =  tag.getStringOr("text","");
        ret.creationTime =  tag.getLongOr("creation",0L);
        ret.uuid = tag.read("caster",UUIDUtil.CODEC).orElse(null);
        ret.content = tag.read("written_book_content",WrittenBookContent.CODEC).orElse(null);

        return ret;
    }


}
