/*
 * Defines, for each kind of item state, a Codec that saves it under named keys and a StreamCodec
 * that sends it over the network in a fixed field order. It then registers a DataComponentType
 * built from that pair through REGISTRAR and keeps the returned holder as a public constant. The
 * two codecs of a pair list the same fields and decode into the same constructor. The saved form
 * survives reordering fields but not renaming keys, while the network form survives renaming but
 * not reordering. The last few types register a bare Boolean, Integer, UUID or shared projector
 * value with no wrapper class.
 */
package com.selvitec.arcana.datacomponents;

import com.selvitec.arcana.datacomponents.fiction.FictionArcana;
import com.selvitec.arcana.datacomponents.fog.FogProjectorEnchant;
import com.selvitec.arcana.datacomponents.gemarcana.GemArcana;
import com.selvitec.arcana.datacomponents.itemcolor.ColorArcana;
import com.selvitec.arcana.datacomponents.lance.LanceArcana;
import com.selvitec.arcana.datacomponents.modearcana.ModeArcana;
import com.selvitec.arcana.datacomponents.pactbreaker.PactbreakerArcana;
import com.selvitec.arcana.datacomponents.projected.ProjectedArcana;
import com.selvitec.arcana.datacomponents.projectorenchant.ProjectorEnchant;
import com.selvitec.arcana.datacomponents.replica.ReplicaArcana;
import com.selvitec.arcana.datacomponents.scroll_case.ScrollCaseData;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.datacomponents.selectedtarget.SelectedTargetArcana;
import com.selvitec.arcana.datacomponents.stackholder.StackHolderArcana;
import com.selvitec.arcana.datacomponents.strengthening.StrengtheningArcana;
import com.selvitec.arcana.datacomponents.sword.SwordArcana;
import com.selvitec.arcana.datacomponents.venom.VenomArcana;
import com.selvitec.arcana.platform.registry.DeferredHolder;
import com.selvitec.arcana.platform.registry.DeferredRegister;
import com.selvitec.arcana.render.enchant.ProjectorValues;
import com.selvitec.arcana.util.Codecs;
import com.selvitec.arcana.util.FogProjectorValues;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Has only static constants, so its fields initialise in textual order when the class first loads.
 * Each codec field sits above the holder whose supplier reads it.
 */
public class DataComponents {

    /**
     * Every registered name below becomes an id in the "selvitec" namespace. Renaming one orphans
     * that component on items already saved under the old id.
     */
    public static final DeferredRegister<DataComponentType<?>> REGISTRAR = DeferredRegister.create(Registries.DATA_COMPONENT_TYPE,"selvitec");

    /**
     * Both keys are required by fieldOf, so a saved sword component missing "attackDamage" or
     * "innateCap" fails to decode instead of taking a default. The field order inside group must
     * match the constructor's arguments (attackDamage, innateCap).
     */
    public static final Codec<SwordArcana> SWORD_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.FLOAT.fieldOf("attackDamage").forGetter(SwordArcana::getAttackDamage),
            Codec.DOUBLE.fieldOf("innateCap").forGetter(SwordArcana::getInnateCap)
    ).apply(instance,SwordArcana::new));
    /**
     * FLOAT and DOUBLE are written back to back with no names, 4 plus 8 bytes, so one sword value
     * costs 12 bytes on the wire. They are read back in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SwordArcana> SWORD_STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, SwordArcana::getAttackDamage,
            ByteBufCodecs.DOUBLE,SwordArcana::getInnateCap,
            SwordArcana::new);

    /**
     * Binds the pair into one component type: persistent supplies the save format and
     * networkSynchronized the sync format. Every holder below follows the same pattern.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SwordArcana>> SWORD_COMPONENT = REGISTRAR.register("sword_arcana", () ->
            DataComponentType.<SwordArcana>builder().persistent(SWORD_CODEC).networkSynchronized(SWORD_STREAM_CODEC).build());

    /**
     * A single required int, so a saved gem component without "storedMana" fails to decode.
     */
    public static final Codec<GemArcana> GEM_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("storedMana").forGetter(GemArcana::getStoredMana)
    ).apply(instance,GemArcana::new));


    /**
     * ByteBufCodecs.INT writes a fixed four bytes, so storedMana costs 4 bytes whether it is 0 or
     * 1000000.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf,GemArcana> GEM_STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,GemArcana::getStoredMana,
            GemArcana::new);

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<GemArcana>> GEM_COMPONENT = REGISTRAR.register("gem_arcana", () ->
            DataComponentType.<GemArcana>builder().persistent(GEM_CODEC).networkSynchronized(GEM_STREAM_CODEC).build());

    /**
     * All three fields are optional, so any subset may be missing. For example, a saved scroll
     * with only "casterName" decodes with an empty UUID and empty spell storage, and encoding
     * leaves out each key whose Optional is empty. The lambda calls the same three-argument
     * constructor that the stream codec reaches by method reference.
     */
    public static final Codec<ScrollArcana> SCROLL_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UUIDUtil.CODEC.optionalFieldOf("casterUUID").forGetter(ScrollArcana::getCasterUUID),
            CompoundTag.CODEC.optionalFieldOf("spellStorage").forGetter(ScrollArcana::getSpellStorage),
            Codec.STRING.optionalFieldOf("casterName").forGetter(ScrollArcana::getCasterName)
            ).apply(instance, (casterUUID, spellStorage, casterName) -> new ScrollArcana(casterUUID,spellStorage,casterName)));


    /**
     * Typed on plain ByteBuf because none of its parts needs registry access.
     * ByteBufCodecs.optional puts a presence flag before each value, so a scroll with all three
     * fields empty costs three booleans. The spell storage tag is sent whole, and STRING_UTF8 caps
     * the caster name at 32767 characters.
     */
    public static final StreamCodec<ByteBuf,ScrollArcana> SCROLL_STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), ScrollArcana::getCasterUUID,
            ByteBufCodecs.optional(ByteBufCodecs.COMPOUND_TAG), ScrollArcana::getSpellStorage,
            ByteBufCodecs.optional(ByteBufCodecs.STRING_UTF8), ScrollArcana::getCasterName,
            ScrollArcana::new);

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ScrollArcana>> SCROLL_COMPONENT = REGISTRAR.register("scroll_arcana", () ->
            DataComponentType.<ScrollArcana>builder().persistent(SCROLL_CODEC).networkSynchronized(SCROLL_STREAM_CODEC).build());

    /**
     * The key "attackDamage" repeats the sword's key, but each component type stores its own data,
     * so the two never collide.
     */
    public static final Codec<LanceArcana> LANCE_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.FLOAT.fieldOf("attackDamage").forGetter(LanceArcana::getAttackDamage),
            Codec.FLOAT.fieldOf("weight").forGetter(LanceArcana::getWeight)
    ).apply(instance,LanceArcana::new));

    /**
     * Both fields are FLOAT, so swapping these two lines would still compile and would then send
     * weight as damage and damage as weight. Keep this order equal to the constructor's.
     */
    public static final StreamCodec<ByteBuf, LanceArcana> LANCE_STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT,LanceArcana::getAttackDamage,
            ByteBufCodecs.FLOAT,LanceArcana::getWeight,
            LanceArcana::new
    );

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<LanceArcana>> LANCE_COMPONENT = REGISTRAR.register("lance_arcana", () ->
            DataComponentType.<LanceArcana>builder().persistent(LANCE_CODEC).networkSynchronized(LANCE_STREAM_CODEC).build());

    /**
     * One required int under "venom"; no range is checked, so any int decodes.
     */
    public static final Codec<VenomArcana> VENOM_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("venom").forGetter(VenomArcana::getVenom)
    ).apply(instance,VenomArcana::new));

    /**
     * Same four-byte fixed layout as the gem component.
     */
    public static final StreamCodec<ByteBuf, VenomArcana> VENOM_STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,VenomArcana::getVenom,
            VenomArcana::new
    );

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<VenomArcana>> VENOM_COMPONENT = REGISTRAR.register("venom_arcana", () ->
            DataComponentType.<VenomArcana>builder().persistent(VENOM_CODEC).networkSynchronized(VENOM_STREAM_CODEC).build());

    /**
     * Saved as a list under "colors", using the element codec shared from Codecs. listOf accepts
     * an empty list, so a ColorArcana with no colours decodes as an empty list rather than
     * failing.
     */
    public static final Codec<ColorArcana> COLORS_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codecs.COLOR_CODEC.listOf().fieldOf("colors").forGetter(ColorArcana::getColors)
    ).apply(instance,ColorArcana::new));

    /**
     * The network list codec comes ready-made from Codecs. It must handle the same list type that
     * getColors returns and the constructor takes.
     */
    public static final StreamCodec<ByteBuf, ColorArcana> COLORS_STREAM_CODEC = StreamCodec.composite(
            Codecs.COLOR_ARRAY_LIST,ColorArcana::getColors,
            ColorArcana::new
    );

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ColorArcana>> COLORS_COMPONENT = REGISTRAR.register("colors_arcana", () ->
            DataComponentType.<ColorArcana>builder().persistent(COLORS_CODEC).networkSynchronized(COLORS_STREAM_CODEC).build());

    /**
     * A second component type that reuses the ColorArcana codecs under a different id. An item
     * holds at most one value per component type, so this is what lets one item carry two
     * independent colour lists.
     */
    public static final DeferredHolder<DataComponentType<?>,DataComponentType<ColorArcana>> SECOND_COLORS_COMPONENT = REGISTRAR.register("second_colors_arcana",() ->
            DataComponentType.<ColorArcana>builder().persistent(COLORS_CODEC).networkSynchronized(COLORS_STREAM_CODEC).build());

    /**
     * ItemStack.CODEC rejects empty stacks, so "no stack" has to be an empty Optional. An Optional
     * holding an empty stack would fail to encode.
     */
    public static final Codec<StackHolderArcana> STACK_HOLDERS_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ItemStack.CODEC.optionalFieldOf("stack").forGetter(StackHolderArcana::getStack)
    ).apply(instance,StackHolderArcana::new));

    /**
     * Needs RegistryFriendlyByteBuf because ItemStack.STREAM_CODEC encodes the item and its
     * components against registries. Like the saved form, it refuses an empty stack, hence the
     * optional wrapper with its presence flag.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StackHolderArcana> STACK_HOLDERS_STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.optional(ItemStack.STREAM_CODEC),StackHolderArcana::getStack,
            StackHolderArcana::new
    );

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<StackHolderArcana>> STACK_HOLDERS_COMPONENT = REGISTRAR.register("stack_holder_arcana", () ->
            DataComponentType.<StackHolderArcana>builder().persistent(STACK_HOLDERS_CODEC).networkSynchronized(STACK_HOLDERS_STREAM_CODEC).build());

    /**
     * One required boolean; a saved value without "projected" fails to decode.
     */
    public static final Codec<ProjectedArcana> PROJECTED_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.fieldOf("projected").forGetter(ProjectedArcana::getProjected)
    ).apply(instance , ProjectedArcana::new));

    /**
     * BOOL costs a single byte on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProjectedArcana> PROJECTED_STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, ProjectedArcana::getProjected,
            ProjectedArcana::new
    );

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ProjectedArcana>> PROJECTED_COMPONENT = REGISTRAR.register("projected_arcana",() ->
            DataComponentType.<ProjectedArcana>builder().persistent(PROJECTED_CODEC).networkSynchronized(PROJECTED_STREAM_CODEC).build());

    /**
     * Every key is required, including the three slot strings. A saved case missing any of "slot1"
     * to "slot3" fails to decode, so an unused slot still has to be written as some string.
     */
    public static final Codec<ScrollCaseData> SCROLL_CASE_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("slot").forGetter(ScrollCaseData::getSlot),
            Codec.INT.fieldOf("color").forGetter(ScrollCaseData::getColor),
            Codec.STRING.fieldOf("slot1").forGetter(ScrollCaseData::getSlot1),
            Codec.STRING.fieldOf("slot2").forGetter(ScrollCaseData::getSlot2),
            Codec.STRING.fieldOf("slot3").forGetter(ScrollCaseData::getSlot3)
    ).apply(instance , (slot,color,slot1,slot2,slot3) -> new ScrollCaseData(slot,color,slot1,slot2,slot3)));

    /**
     * Same five fields in the same order as the saved codec and the constructor: two fixed
     * four-byte ints, then three length-prefixed UTF-8 strings. Reordering the three string lines
     * would compile and shuffle the slot contents.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ScrollCaseData> SCROLL_CASE_STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, ScrollCaseData::getSlot,
            ByteBufCodecs.INT,ScrollCaseData::getColor,
            ByteBufCodecs.STRING_UTF8,ScrollCaseData::getSlot1,
            ByteBufCodecs.STRING_UTF8,ScrollCaseData::getSlot2,
            ByteBufCodecs.STRING_UTF8,ScrollCaseData::getSlot3,
            (slot,color,slot1,slot2,slot3) -> new ScrollCaseData(slot,color,slot1,slot2,slot3)
    );

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ScrollCaseData>> SCROLL_CASE_COMPONENT = REGISTRAR.register("scroll_case_arcana", () ->
            DataComponentType.<ScrollCaseData>builder().persistent(SCROLL_CASE_CODEC).networkSynchronized(SCROLL_CASE_STREAM_CODEC).build());

    /**
     * Mode is a plain int on both sides; nothing here limits its range, so any int decodes.
     */
    public static final Codec<ModeArcana> MODE_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("mode").forGetter(ModeArcana::getMode)
    ).apply(instance,ModeArcana::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, ModeArcana> MODE_STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, ModeArcana::getMode,
            ModeArcana::new
    );

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ModeArcana>> MODE_COMPONENT = REGISTRAR.register("mode_arcana",() ->
            DataComponentType.<ModeArcana>builder().persistent(MODE_CODEC).networkSynchronized(MODE_STREAM_CODEC).build());

    /**
     * Location and dimension are optional, while friendly, slot and types are required. Vec3.CODEC
     * saves the location as a three-element list of doubles. "types" may be an empty list but may
     * not be missing.
     */
    public static final Codec<ReplicaArcana> REPLICA_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Vec3.CODEC.optionalFieldOf("loc").forGetter(ReplicaArcana::getLoc),
            Codec.STRING.optionalFieldOf("dim").forGetter(ReplicaArcana::getDim),
            Codec.BOOL.fieldOf("friendly").forGetter(ReplicaArcana::getFriendly),
            Codec.INT.fieldOf("slot").forGetter(ReplicaArcana::getSlot),
            Codec.STRING.listOf().fieldOf("types").forGetter(ReplicaArcana::getTypes)
    ).apply(instance,(loc,dim,friendly,slot, types) -> new ReplicaArcana(loc,dim,friendly,slot,types)));

    /**
     * The location and the string list use codecs from Codecs, and each of the two optional parts
     * adds a presence flag. Field order must follow the constructor: loc, dim, friendly, slot,
     * types.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ReplicaArcana> REPLICA_STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.optional(Codecs.VEC3_STREAM),ReplicaArcana::getLoc,
            ByteBufCodecs.optional(ByteBufCodecs.STRING_UTF8),ReplicaArcana::getDim,
            ByteBufCodecs.BOOL,ReplicaArcana::getFriendly,
            ByteBufCodecs.INT,ReplicaArcana::getSlot,
            Codecs.STRING_ARRAY_LIST,ReplicaArcana::getTypes,
            (loc,dim,friendly,slot,types) -> new ReplicaArcana(loc,dim, friendly,slot,types)
    );

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ReplicaArcana>> REPLICA_COMPONENT = REGISTRAR.register("replica_arcana",() ->
            DataComponentType.<ReplicaArcana>builder().persistent(REPLICA_CODEC).networkSynchronized(REPLICA_STREAM_CODEC).build());

    /**
     * The boolean read through isUnbreakable is saved under the key "strengthened". Saved data
     * depends on the key, not the getter name, so renaming the getter changes nothing stored, but
     * renaming the key orphans stored values.
     */
    public static final Codec<StrengtheningArcana> STRENGTHENING_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.fieldOf("strengthened").forGetter(StrengtheningArcana::isUnbreakable),
            Codec.INT.fieldOf("uses").forGetter(StrengtheningArcana::getUses)
    ).apply(instance,StrengtheningArcana::new));

    /**
     * Stream order is the boolean, then the uses count, matching the constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StrengtheningArcana> STRENGTHENING_STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, StrengtheningArcana::isUnbreakable,
            ByteBufCodecs.INT, StrengtheningArcana::getUses,
            StrengtheningArcana::new
    );

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<StrengtheningArcana>> STRENGTHENING_COMPONENT = REGISTRAR.register("strengthening_arcana",() ->
            DataComponentType.<StrengtheningArcana>builder().persistent(STRENGTHENING_CODEC).networkSynchronized(STRENGTHENING_STREAM_CODEC).build());

    /**
     * Two required ints under "modulus" and "designation", stored as given with no range checks.
     */
    public static final Codec<PactbreakerArcana> PACTBREAKER_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("modulus").forGetter(PactbreakerArcana::getModulus),
            Codec.INT.fieldOf("designation").forGetter(PactbreakerArcana::getDesignation)
    ).apply(instance,PactbreakerArcana::new));

    /**
     * Both fields are INT, so, as with the lance, swapping the two lines would compile and
     * exchange the values. Keep modulus first.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PactbreakerArcana> PACTBREAKER_STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, PactbreakerArcana::getModulus,
            ByteBufCodecs.INT,PactbreakerArcana::getDesignation,
            PactbreakerArcana::new
    );

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PactbreakerArcana>> PACTBREAKER_COMPONENT = REGISTRAR.register("pactbreaker_arcana",() ->
            DataComponentType.<PactbreakerArcana>builder().persistent(PACTBREAKER_CODEC).networkSynchronized(PACTBREAKER_STREAM_CODEC).build());

    /**
     * Saves a list of ProjectorValues under "pv" with the element codec from Codecs. The same
     * element codec backs PROJECTOR_VALUES_COMPONENT further down.
     */
    public static final Codec<ProjectorEnchant> PROJECTOR_ENCHANT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codecs.PROJECTOR_VALUES_CODEC.listOf().fieldOf("pv").forGetter(ProjectorEnchant::getPv)
    ).apply(instance,ProjectorEnchant::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, ProjectorEnchant> PROJECTOR_ENCHANT_STREAM_CODEC = StreamCodec.composite(
            Codecs.PROJECTOR_VALUES_ARRAY_LIST, ProjectorEnchant::getPv,
            ProjectorEnchant::new
    );

    public static final DeferredHolder<DataComponentType<?>,DataComponentType<ProjectorEnchant>> PROJECTOR_ENCHANT_COMPONENT = REGISTRAR.register("projector_enchant_arcana",() ->
            DataComponentType.<ProjectorEnchant>builder().persistent(PROJECTOR_ENCHANT_CODEC).networkSynchronized(PROJECTOR_ENCHANT_STREAM_CODEC).build());

    /**
     * Holds a single FogProjectorValues, not a list, also under "pv". It shares the projector
     * enchant's key only by name, because each component type is stored separately.
     */
    public static final Codec<FogProjectorEnchant> FOG_PROJECTOR_ENCHANT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codecs.FOG_PROJECTOR_VALUES_CODEC.fieldOf("pv").forGetter(FogProjectorEnchant::getPv)
    ).apply(instance,FogProjectorEnchant::new));

    public static final StreamCodec<RegistryFriendlyByteBuf,FogProjectorEnchant> FOG_PROJECTOR_ENCHANT_STREAM_CODEC = StreamCodec.composite(
            Codecs.FOG_PROJECTOR_VALUES_STREAM_CODEC, FogProjectorEnchant::getPv,
            FogProjectorEnchant::new
    );

    /**
     * FOG_PROJECTOR_VALUES_COMPONENT uses the same inner codecs without this wrapper. The two are
     * different component types, so one item can carry both independently.
     */
    public static final DeferredHolder<DataComponentType<?>,DataComponentType<FogProjectorEnchant>> FOG_PROJECTOR_ENCHANT_COMPONENT = REGISTRAR.register("fog_projector_enchant_arcana",() ->
            DataComponentType.<FogProjectorEnchant>builder().persistent(FOG_PROJECTOR_ENCHANT_CODEC).networkSynchronized(FOG_PROJECTOR_ENCHANT_STREAM_CODEC).build());

    /**
     * One required int stored under "targetId"; nothing here checks what it refers to.
     */
    public static final Codec<SelectedTargetArcana> SELECTED_TARGET_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("targetId").forGetter(SelectedTargetArcana::getTargetId)
    ).apply(instance,SelectedTargetArcana::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, SelectedTargetArcana> SELECTED_TARGET_STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, SelectedTargetArcana::getTargetId,
            SelectedTargetArcana::new
    );

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SelectedTargetArcana>> SELECTED_TARGET_COMPONENT = REGISTRAR.register("selected_target_arcana",() ->
            DataComponentType.<SelectedTargetArcana>builder().persistent(SELECTED_TARGET_CODEC).networkSynchronized(SELECTED_TARGET_STREAM_CODEC).build());

    /**
     * Unlike the scroll's caster, this caster UUID is required, so a saved fiction component
     * without "caster" fails to decode. UUIDUtil.CODEC saves a UUID as an array of four ints.
     */
    public static final Codec<FictionArcana> FICTION_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("fame").forGetter(FictionArcana::getFame),
            Codec.INT.fieldOf("style").forGetter(FictionArcana::getStyle),
            UUIDUtil.CODEC.fieldOf("caster").forGetter(FictionArcana::getCaster)
    ).apply(instance,(fame,style,caster) -> new FictionArcana(fame,style,caster)));

    /**
     * Wire layout is two four-byte ints followed by the UUID's 16 bytes, 24 bytes per value.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FictionArcana> FICTION_STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,FictionArcana::getFame,
            ByteBufCodecs.INT,FictionArcana::getStyle,
            UUIDUtil.STREAM_CODEC,FictionArcana::getCaster,
            (fame,style,caster) -> new FictionArcana(fame,style,caster)
    );

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<FictionArcana>> FICTION_COMPONENT = REGISTRAR.register("fiction_arcana",() ->
            DataComponentType.<FictionArcana>builder().persistent(FICTION_CODEC).networkSynchronized(FICTION_STREAM_CODEC).build());

    /**
     * Only a persistent codec is given, with no networkSynchronized call, so this type supplies no
     * stream codec of its own. Unlike every other id here, "should_render" lacks the "_arcana"
     * suffix.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> SHOULD_RENDER_COMPONENT = REGISTRAR.register("should_render",() ->
            DataComponentType.<Boolean>builder().persistent(Codec.BOOL).build());

    /**
     * Registers the shared fog projector codecs directly, so a bare FogProjectorValues can sit on
     * an item without the FogProjectorEnchant wrapper.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<FogProjectorValues>> FOG_PROJECTOR_VALUES_COMPONENT = REGISTRAR.register("fog_projector_values_arcana",() ->
            DataComponentType.<FogProjectorValues>builder().persistent(Codecs.FOG_PROJECTOR_VALUES_CODEC).networkSynchronized(Codecs.FOG_PROJECTOR_VALUES_STREAM_CODEC).build());

    /**
     * Likewise for a single ProjectorValues; the list form lives in PROJECTOR_ENCHANT_COMPONENT.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ProjectorValues>> PROJECTOR_VALUES_COMPONENT = REGISTRAR.register("projector_values_arcana",() ->
            DataComponentType.<ProjectorValues>builder().persistent(Codecs.PROJECTOR_VALUES_CODEC).networkSynchronized(Codecs.PROJECTOR_VALUES_STREAM_CODEC).build());

    /**
     * A bare Integer: saved as a plain int with no key, and sent as four fixed bytes.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> MANA_CIRCUIT_MANA_COMPONENT = REGISTRAR.register("mana_circuit_mana_arcana",() ->
            DataComponentType.<Integer>builder().persistent(Codec.INT).networkSynchronized(ByteBufCodecs.INT).build());

    /**
     * A bare UUID, saved as four ints and sent as two longs. It is a separate type from the mana
     * amount above, so each can be set or removed on its own.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<UUID>> MANA_CIRCUIT_OWNER_COMPONENT = REGISTRAR.register("mana_circuit_owner_arcana",() ->
            DataComponentType.<UUID>builder().persistent(UUIDUtil.CODEC).networkSynchronized(UUIDUtil.STREAM_CODEC).build());
}
