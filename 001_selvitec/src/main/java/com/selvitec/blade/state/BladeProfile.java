/*
 * Holds every property of a blade as one immutable record and converts it to and from two forms: a
 * map-based Codec for stored or data-driven data, and a StreamCodec for network buffers. The Codec
 * reads the 21 fields as two flat halves, Look and Rules, from one object and joins them into the
 * record. The StreamCodec writes and reads the same 21 components in one fixed order. DEFAULT
 * supplies baseline values that the Codec also uses as fallbacks for absent keys. The with methods
 * copy a profile with one component replaced, so every change passes the constructor's NaN check
 * again.
 */
package com.selvitec.blade.state;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.phys.Vec3;

/**
 * Component order here is the positional order used by every constructor call below, including
 * both codec directions and each with method. Inserting or reordering a component means updating
 * all of those calls together, and both halves of STREAM_CODEC at the same position.
 */
public record BladeProfile(
    String translationKey,
    Optional<Identifier> model,
    Optional<Identifier> texture,
    int effectColor,
    boolean effectColorInverse,
    Optional<CarryType> carryType,
    Optional<Rarity> rarity,
    Optional<String> slashArtsKey,
    Optional<String> comboRootName,
    Optional<String> comboRootAirName,
    RangeAttack rangeAttackType,
    float baseAttackModifier,
    int refine,
    Optional<UUID> owner,
    UUID uniqueId,
    boolean isSealed,
    boolean isNoScabbard,
    boolean isDestructable,
    boolean isDefaultBewitched,
    Vec3 adjust,
    List<String> effects
) {
    /**
     * Referenced by both DEFAULT and the effect_color fallback in LOOK, so the record default and
     * the codec fallback cannot drift apart.
     */
    public static final int DEFAULT_EFFECT_COLOR = 0x3333FF;
    /**
     * Fallback unique_id for DEFAULT and for data that omits unique_id.
     */
    public static final UUID NIL_UUID = new UUID(0L, 0L);
    /**
     * Baseline profile with empty Optionals, RangeAttack.NONE, zero modifier and refine, every
     * flag false, a Vec3.ZERO adjust and an immutable empty effects list. It must stay declared
     * above LOOK. LOOK's builder runs during class initialization and reads
     * DEFAULT.translationKey(), and DEFAULT would still be null if it were declared later.
     */
    public static final BladeProfile DEFAULT = new BladeProfile(
        "",
        Optional.empty(),
        Optional.empty(),
        DEFAULT_EFFECT_COLOR,
        false,
        Optional.empty(),
        Optional.empty(),
        Optional.empty(),
        Optional.empty(),
        Optional.empty(),
        RangeAttack.NONE,
        0.0F,
        0,
        Optional.empty(),
        NIL_UUID,
        false,
        false,
        false,
        false,
        Vec3.ZERO,
        List.of()
    );

    /**
     * First half of the Codec, covering ten fields. A field with a default takes that value when
     * its key is missing, and on encode it is omitted when the value equals the default. A field
     * without a default becomes Optional.empty() when missing and is not written when empty.
     */
    private static final MapCodec<Look> LOOK = RecordCodecBuilder.mapCodec(instance -> instance.group(
        Codec.STRING.optionalFieldOf("translation_key", DEFAULT.translationKey()).forGetter(Look::translationKey),
        Identifier.CODEC.optionalFieldOf("model").forGetter(Look::model),
        Identifier.CODEC.optionalFieldOf("texture").forGetter(Look::texture),
        Codec.INT.optionalFieldOf("effect_color", DEFAULT_EFFECT_COLOR).forGetter(Look::effectColor),
        Codec.BOOL.optionalFieldOf("effect_color_inverse", false).forGetter(Look::effectColorInverse),
        CarryType.CODEC.optionalFieldOf("carry_type").forGetter(Look::carryType),
        Rarity.CODEC.optionalFieldOf("rarity").forGetter(Look::rarity),
        Codec.STRING.optionalFieldOf("slash_arts_key").forGetter(Look::slashArtsKey),
        Codec.STRING.optionalFieldOf("combo_root_name").forGetter(Look::comboRootName),
        Codec.STRING.optionalFieldOf("combo_root_air_name").forGetter(Look::comboRootAirName)
    ).apply(instance, Look::new));

    /**
     * Second half, holding the other eleven fields. The split exists because a RecordCodecBuilder
     * group accepts at most sixteen fields, fewer than the record's twenty-one. For
     * base_attack_modifier, validate is applied before optionalFieldOf, so BladeActivity.notNaN
     * only checks a value that is present. An absent key becomes 0.0F without the check.
     */
    private static final MapCodec<Rules> RULES = RecordCodecBuilder.mapCodec(instance -> instance.group(
        RangeAttack.CODEC.optionalFieldOf("range_attack_type", RangeAttack.NONE).forGetter(Rules::rangeAttackType),
        Codec.FLOAT.validate(BladeActivity::notNaN).optionalFieldOf("base_attack_modifier", 0.0F).forGetter(Rules::baseAttackModifier),
        Codec.INT.optionalFieldOf("refine", 0).forGetter(Rules::refine),
        UUIDUtil.CODEC.optionalFieldOf("owner").forGetter(Rules::owner),
        UUIDUtil.CODEC.optionalFieldOf("unique_id", NIL_UUID).forGetter(Rules::uniqueId),
        Codec.BOOL.optionalFieldOf("is_sealed", false).forGetter(Rules::isSealed),
        Codec.BOOL.optionalFieldOf("is_no_scabbard", false).forGetter(Rules::isNoScabbard),
        Codec.BOOL.optionalFieldOf("is_destructable", false).forGetter(Rules::isDestructable),
        Codec.BOOL.optionalFieldOf("is_default_bewitched", false).forGetter(Rules::isDefaultBewitched),
        Vec3.CODEC.optionalFieldOf("adjust", Vec3.ZERO).forGetter(Rules::adjust),
        Codec.STRING.listOf().optionalFieldOf("effects", List.of()).forGetter(Rules::effects)
    ).apply(instance, Rules::new));

    /**
     * mapPair reads both halves from the same map, so the stored object stays flat, for example
     * {"refine": 3, "is_sealed": true}, with no nested look or rules objects. Keys in LOOK and
     * RULES must therefore stay distinct. xmap joins the two halves into one record on decode, and
     * on encode splits a record back into a Look and a Rules.
     */
    public static final Codec<BladeProfile> CODEC = Codec.mapPair(LOOK, RULES).xmap(
        pair -> {
            Look look = pair.getFirst();
            Rules rules = pair.getSecond();
            // Worked case: decoding {"refine": 3} yields refine 3, RangeAttack.NONE,
            // DEFAULT_EFFECT_COLOR, NIL_UUID, DEFAULT's translation key, false flags and empty
            // Optionals, matching DEFAULT.withRefine(3) field for field. This constructor would
            // throw on NaN, but RULES has already rejected NaN for a present modifier.
            return new BladeProfile(
                look.translationKey(),
                look.model(),
                look.texture(),
                look.effectColor(),
                look.effectColorInverse(),
                look.carryType(),
                look.rarity(),
                look.slashArtsKey(),
                look.comboRootName(),
                look.comboRootAirName(),
                rules.rangeAttackType(),
                rules.baseAttackModifier(),
                rules.refine(),
                rules.owner(),
                rules.uniqueId(),
                rules.isSealed(),
                rules.isNoScabbard(),
                rules.isDestructable(),
                rules.isDefaultBewitched(),
                rules.adjust(),
                rules.effects()
            );
        },
        profile -> Pair.of(
            new Look(
                profile.translationKey(),
                profile.model(),
                profile.texture(),
                profile.effectColor(),
                profile.effectColorInverse(),
                profile.carryType(),
                profile.rarity(),
                profile.slashArtsKey(),
                profile.comboRootName(),
                profile.comboRootAirName()
            ),
            new Rules(
                profile.rangeAttackType(),
                profile.baseAttackModifier(),
                profile.refine(),
                profile.owner(),
                profile.uniqueId(),
                profile.isSealed(),
                profile.isNoScabbard(),
                profile.isDestructable(),
                profile.isDefaultBewitched(),
                profile.adjust(),
                profile.effects()
            )
        )
    ).codec();

    /**
     * Network form with no field names or tags: the decoder reads fields back purely by position,
     * so the encoder and decoder lambdas must change together. The decoder relies on Java
     * evaluating constructor arguments left to right, so each decode call consumes the next field
     * in the order the encoder wrote it. Optional components go through ByteBufCodecs.optional,
     * which writes a presence boolean before any value.
     */
    public static final StreamCodec<ByteBuf, BladeProfile> STREAM_CODEC = StreamCodec.of(
        (buf, profile) -> {
            // translationKey has no Optional wrapper and is always written.
            ByteBufCodecs.STRING_UTF8.encode(buf, profile.translationKey());
            ByteBufCodecs.optional(Identifier.STREAM_CODEC).encode(buf, profile.model());
            ByteBufCodecs.optional(Identifier.STREAM_CODEC).encode(buf, profile.texture());
            // ByteBufCodecs.INT writes a fixed four-byte int, not a VarInt.
            ByteBufCodecs.INT.encode(buf, profile.effectColor());
            ByteBufCodecs.BOOL.encode(buf, profile.effectColorInverse());
            ByteBufCodecs.optional(CarryType.STREAM_CODEC).encode(buf, profile.carryType());
            ByteBufCodecs.optional(Rarity.STREAM_CODEC).encode(buf, profile.rarity());
            ByteBufCodecs.optional(ByteBufCodecs.STRING_UTF8).encode(buf, profile.slashArtsKey());
            ByteBufCodecs.optional(ByteBufCodecs.STRING_UTF8).encode(buf, profile.comboRootName());
            ByteBufCodecs.optional(ByteBufCodecs.STRING_UTF8).encode(buf, profile.comboRootAirName());
            // Unlike the Codec, the wire form has no NONE fallback here; a RangeAttack value is
            // always written and always read.
            RangeAttack.STREAM_CODEC.encode(buf, profile.rangeAttackType());
            // Written unchanged. On decode it passes through BladeActivity.received, tagged with
            // its field name, before the NaN check in the constructor.
            ByteBufCodecs.FLOAT.encode(buf, profile.baseAttackModifier());
            ByteBufCodecs.INT.encode(buf, profile.refine());
            // An absent owner costs only the false presence flag; a present one adds the UUID
            // after the flag.
            ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC).encode(buf, profile.owner());
            // uniqueId is required on the wire, so the decoder always receives an explicit id,
            // NIL_UUID included.
            UUIDUtil.STREAM_CODEC.encode(buf, profile.uniqueId());
            // The four flags go out in component order (sealed, no scabbard, destructable, default
            // bewitched). The decoder's four consecutive BOOL reads map back to the components
            // only in this exact order.
            ByteBufCodecs.BOOL.encode(buf, profile.isSealed());
            ByteBufCodecs.BOOL.encode(buf, profile.isNoScabbard());
            ByteBufCodecs.BOOL.encode(buf, profile.isDestructable());
            ByteBufCodecs.BOOL.encode(buf, profile.isDefaultBewitched());
            // adjust is always written, even when it equals Vec3.ZERO.
            Vec3.STREAM_CODEC.encode(buf, profile.adjust());
            // The list codec writes the element count first, then each string in order. An empty
            // list therefore still writes its count.
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()).encode(buf, profile.effects());
        },
        buf -> new BladeProfile(
            ByteBufCodecs.STRING_UTF8.decode(buf),
            ByteBufCodecs.optional(Identifier.STREAM_CODEC).decode(buf),
            ByteBufCodecs.optional(Identifier.STREAM_CODEC).decode(buf),
            ByteBufCodecs.INT.decode(buf),
            ByteBufCodecs.BOOL.decode(buf),
            ByteBufCodecs.optional(CarryType.STREAM_CODEC).decode(buf),
            ByteBufCodecs.optional(Rarity.STREAM_CODEC).decode(buf),
            ByteBufCodecs.optional(ByteBufCodecs.STRING_UTF8).decode(buf),
            ByteBufCodecs.optional(ByteBufCodecs.STRING_UTF8).decode(buf),
            ByteBufCodecs.optional(ByteBufCodecs.STRING_UTF8).decode(buf),
            RangeAttack.STREAM_CODEC.decode(buf),
            BladeActivity.received(ByteBufCodecs.FLOAT.decode(buf), "base_attack_modifier"),
            ByteBufCodecs.INT.decode(buf),
            ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC).decode(buf),
            UUIDUtil.STREAM_CODEC.decode(buf),
            ByteBufCodecs.BOOL.decode(buf),
            ByteBufCodecs.BOOL.decode(buf),
            ByteBufCodecs.BOOL.decode(buf),
            ByteBufCodecs.BOOL.decode(buf),
            Vec3.STREAM_CODEC.decode(buf),
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()).decode(buf)
        )
    );

    /**
     * Compact constructor shared by every creation path: DEFAULT, both codec decoders and every
     * with method. A NaN modifier can therefore never be stored. No other component is checked
     * here, null ones included.
     */
    public BladeProfile {
        // Float.isNaN is required because NaN compares unequal to itself, so an equality test
        // could not detect it.
        if (Float.isNaN(baseAttackModifier)) {
            throw new IllegalArgumentException("baseAttackModifier must not be NaN");
        }
    }

    /**
     * Each with method builds a fresh record from all current components with exactly one
     * replaced. The receiver is left unchanged, and the other components are passed on as the same
     * references.
     */
    public BladeProfile withTranslationKey(String translationKey) {
        return new BladeProfile(translationKey, model, texture, effectColor, effectColorInverse, carryType, rarity, slashArtsKey, comboRootName, comboRootAirName, rangeAttackType, baseAttackModifier, refine, owner, uniqueId, isSealed, isNoScabbard, isDestructable, isDefaultBewitched, adjust, effects);
    }

    public BladeProfile withModel(Optional<Identifier> model) {
        return new BladeProfile(translationKey, model, texture, effectColor, effectColorInverse, carryType, rarity, slashArtsKey, comboRootName, comboRootAirName, rangeAttackType, baseAttackModifier, refine, owner, uniqueId, isSealed, isNoScabbard, isDestructable, isDefaultBewitched, adjust, effects);
    }

    public BladeProfile withTexture(Optional<Identifier> texture) {
        return new BladeProfile(translationKey, model, texture, effectColor, effectColorInverse, carryType, rarity, slashArtsKey, comboRootName, comboRootAirName, rangeAttackType, baseAttackModifier, refine, owner, uniqueId, isSealed, isNoScabbard, isDestructable, isDefaultBewitched, adjust, effects);
    }

    /**
     * No range check on the colour; any int is stored and later encoded as given.
     */
    public BladeProfile withEffectColor(int effectColor) {
        return new BladeProfile(translationKey, model, texture, effectColor, effectColorInverse, carryType, rarity, slashArtsKey, comboRootName, comboRootAirName, rangeAttackType, baseAttackModifier, refine, owner, uniqueId, isSealed, isNoScabbard, isDestructable, isDefaultBewitched, adjust, effects);
    }

    public BladeProfile withEffectColorInverse(boolean effectColorInverse) {
        return new BladeProfile(translationKey, model, texture, effectColor, effectColorInverse, carryType, rarity, slashArtsKey, comboRootName, comboRootAirName, rangeAttackType, baseAttackModifier, refine, owner, uniqueId, isSealed, isNoScabbard, isDestructable, isDefaultBewitched, adjust, effects);
    }

    public BladeProfile withCarryType(Optional<CarryType> carryType) {
        return new BladeProfile(translationKey, model, texture, effectColor, effectColorInverse, carryType, rarity, slashArtsKey, comboRootName, comboRootAirName, rangeAttackType, baseAttackModifier, refine, owner, uniqueId, isSealed, isNoScabbard, isDestructable, isDefaultBewitched, adjust, effects);
    }

    public BladeProfile withRarity(Optional<Rarity> rarity) {
        return new BladeProfile(translationKey, model, texture, effectColor, effectColorInverse, carryType, rarity, slashArtsKey, comboRootName, comboRootAirName, rangeAttackType, baseAttackModifier, refine, owner, uniqueId, isSealed, isNoScabbard, isDestructable, isDefaultBewitched, adjust, effects);
    }

    /**
     * Optional.empty() clears the key. On encode, the Codec then leaves slash_arts_key out, and
     * the stream writes only a false flag.
     */
    public BladeProfile withSlashArtsKey(Optional<String> slashArtsKey) {
        return new BladeProfile(translationKey, model, texture, effectColor, effectColorInverse, carryType, rarity, slashArtsKey, comboRootName, comboRootAirName, rangeAttackType, baseAttackModifier, refine, owner, uniqueId, isSealed, isNoScabbard, isDestructable, isDefaultBewitched, adjust, effects);
    }

    public BladeProfile withComboRootName(Optional<String> comboRootName) {
        return new BladeProfile(translationKey, model, texture, effectColor, effectColorInverse, carryType, rarity, slashArtsKey, comboRootName, comboRootAirName, rangeAttackType, baseAttackModifier, refine, owner, uniqueId, isSealed, isNoScabbard, isDestructable, isDefaultBewitched, adjust, effects);
    }

    public BladeProfile withComboRootAirName(Optional<String> comboRootAirName) {
        return new BladeProfile(translationKey, model, texture, effectColor, effectColorInverse, carryType, rarity, slashArtsKey, comboRootName, comboRootAirName, rangeAttackType, baseAttackModifier, refine, owner, uniqueId, isSealed, isNoScabbard, isDestructable, isDefaultBewitched, adjust, effects);
    }

    /**
     * Any RangeAttack is accepted. If it equals RangeAttack.NONE, the Codec omits
     * range_attack_type on encode.
     */
    public BladeProfile withRangeAttackType(RangeAttack rangeAttackType) {
        return new BladeProfile(translationKey, model, texture, effectColor, effectColorInverse, carryType, rarity, slashArtsKey, comboRootName, comboRootAirName, rangeAttackType, baseAttackModifier, refine, owner, uniqueId, isSealed, isNoScabbard, isDestructable, isDefaultBewitched, adjust, effects);
    }

    /**
     * Goes through the compact constructor, so withBaseAttackModifier(Float.NaN) throws
     * IllegalArgumentException instead of returning a profile.
     */
    public BladeProfile withBaseAttackModifier(float baseAttackModifier) {
        return new BladeProfile(translationKey, model, texture, effectColor, effectColorInverse, carryType, rarity, slashArtsKey, comboRootName, comboRootAirName, rangeAttackType, baseAttackModifier, refine, owner, uniqueId, isSealed, isNoScabbard, isDestructable, isDefaultBewitched, adjust, effects);
    }

    /**
     * No bounds are enforced; negative values are stored and encoded as given. A value of 0
     * matches the Codec default and is omitted when encoding.
     */
    public BladeProfile withRefine(int refine) {
        return new BladeProfile(translationKey, model, texture, effectColor, effectColorInverse, carryType, rarity, slashArtsKey, comboRootName, comboRootAirName, rangeAttackType, baseAttackModifier, refine, owner, uniqueId, isSealed, isNoScabbard, isDestructable, isDefaultBewitched, adjust, effects);
    }

    /**
     * Passing Optional.empty() removes the owner; the Codec then writes no owner key.
     */
    public BladeProfile withOwner(Optional<UUID> owner) {
        return new BladeProfile(translationKey, model, texture, effectColor, effectColorInverse, carryType, rarity, slashArtsKey, comboRootName, comboRootAirName, rangeAttackType, baseAttackModifier, refine, owner, uniqueId, isSealed, isNoScabbard, isDestructable, isDefaultBewitched, adjust, effects);
    }

    /**
     * No uniqueness check is made here; any UUID, NIL_UUID included, is accepted.
     */
    public BladeProfile withUniqueId(UUID uniqueId) {
        return new BladeProfile(translationKey, model, texture, effectColor, effectColorInverse, carryType, rarity, slashArtsKey, comboRootName, comboRootAirName, rangeAttackType, baseAttackModifier, refine, owner, uniqueId, isSealed, isNoScabbard, isDestructable, isDefaultBewitched, adjust, effects);
    }

    /**
     * Setting this back to false makes the flag equal its Codec default, so is_sealed disappears
     * from encoded output.
     */
    public BladeProfile withSealed(boolean isSealed) {
        return new BladeProfile(translationKey, model, texture, effectColor, effectColorInverse, carryType, rarity, slashArtsKey, comboRootName, comboRootAirName, rangeAttackType, baseAttackModifier, refine, owner, uniqueId, isSealed, isNoScabbard, isDestructable, isDefaultBewitched, adjust, effects);
    }

    public BladeProfile withNoScabbard(boolean isNoScabbard) {
        return new BladeProfile(translationKey, model, texture, effectColor, effectColorInverse, carryType, rarity, slashArtsKey, comboRootName, comboRootAirName, rangeAttackType, baseAttackModifier, refine, owner, uniqueId, isSealed, isNoScabbard, isDestructable, isDefaultBewitched, adjust, effects);
    }

    public BladeProfile withDestructable(boolean isDestructable) {
        return new BladeProfile(translationKey, model, texture, effectColor, effectColorInverse, carryType, rarity, slashArtsKey, comboRootName, comboRootAirName, rangeAttackType, baseAttackModifier, refine, owner, uniqueId, isSealed, isNoScabbard, isDestructable, isDefaultBewitched, adjust, effects);
    }

    public BladeProfile withDefaultBewitched(boolean isDefaultBewitched) {
        return new BladeProfile(translationKey, model, texture, effectColor, effectColorInverse, carryType, rarity, slashArtsKey, comboRootName, comboRootAirName, rangeAttackType, baseAttackModifier, refine, owner, uniqueId, isSealed, isNoScabbard, isDestructable, isDefaultBewitched, adjust, effects);
    }

    /**
     * A Vec3.ZERO argument matches the Codec default and is dropped from encoded output.
     */
    public BladeProfile withAdjust(Vec3 adjust) {
        return new BladeProfile(translationKey, model, texture, effectColor, effectColorInverse, carryType, rarity, slashArtsKey, comboRootName, comboRootAirName, rangeAttackType, baseAttackModifier, refine, owner, uniqueId, isSealed, isNoScabbard, isDestructable, isDefaultBewitched, adjust, effects);
    }

    /**
     * The given list is stored by reference, not copied, so later changes to a mutable list also
     * show through this profile.
     */
    public BladeProfile withEffects(List<String> effects) {
        return new BladeProfile(translationKey, model, texture, effectColor, effectColorInverse, carryType, rarity, slashArtsKey, comboRootName, comboRootAirName, rangeAttackType, baseAttackModifier, refine, owner, uniqueId, isSealed, isNoScabbard, isDestructable, isDefaultBewitched, adjust, effects);
    }

    /**
     * Private carrier for LOOK's ten fields. Its component order must match the group in LOOK,
     * because Look::new receives the fields positionally.
     */
    private record Look(
        String translationKey,
        Optional<Identifier> model,
        Optional<Identifier> texture,
        int effectColor,
        boolean effectColorInverse,
        Optional<CarryType> carryType,
        Optional<Rarity> rarity,
        Optional<String> slashArtsKey,
        Optional<String> comboRootName,
        Optional<String> comboRootAirName
    ) {
    }

    /**
     * Carrier for RULES's eleven fields. Like Look, its component order must match the group in
     * RULES and the Rules built in CODEC's encode function.
     */
    private record Rules(
        RangeAttack rangeAttackType,
        float baseAttackModifier,
        int refine,
        Optional<UUID> owner,
        UUID uniqueId,
        boolean isSealed,
        boolean isNoScabbard,
        boolean isDestructable,
        boolean isDefaultBewitched,
        Vec3 adjust,
        List<String> effects
    ) {
    }
}
