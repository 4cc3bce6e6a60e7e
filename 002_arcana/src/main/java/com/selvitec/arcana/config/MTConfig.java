/*
 * Static initialisation hands a fresh builder to each of the Server and Client constructors, whose
 * define calls add values to the spec and record each one under its field name. bake then writes
 * every current value into the public static field of that name by reflection. onModConfigEvent
 * reruns bake for whichever spec was just loaded. A new setting needs three matching pieces: a
 * public static field, a define call in Server or Client with the same name, and a definer whose
 * value type fits that field.
 */
package com.selvitec.arcana.config;

import com.selvitec.arcana.platform.config.ModConfigSpec;
import com.selvitec.arcana.platform.event.ModConfigEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Every tunable value of the mod as a plain static field, read directly by the spells, items and
 * renderers. The values are defined in two specs, one for the server's rules and one for the
 * client's display, that ArcanaConfigFile reads from selvitec-arcana.json; each Loading event
 * copies its spec's values into the fields of the same name.
 */
public class MTConfig {
    /**
     * These are the spec objects the file's values are read into. onModConfigEvent tells them
     * apart only by identity, so these exact instances must be the ones that get loaded.
     */
    public static final ModConfigSpec SERVER_SPEC;
    public static final ModConfigSpec CLIENT_SPEC;
    /**
     * The recorded definitions behind each spec, kept so bake can walk them again after every
     * load.
     */
    private static final Server SERVER;
    private static final Client CLIENT;

    // Server rules: costs, durations, ranges, limits and lists of ids.
    public static List<? extends Integer> ACTIVE_MAGIC_CIRCLE_LIMITS;
    /**
     * List fields use wildcard element types and are filled by reflection, which only checks that
     * the value is a List. The element type declared here is not checked at runtime.
     */
    public static List<? extends String> ACTIVE_MAGIC_CIRCLE_NAMES;
    public static int ACTIVE_MAGIC_CIRCLE_REPLACEMENT_TIME;
    public static boolean ALARM_ACTION_BAR_MESSAGES;
    public static int ALARM_BARRIER_CYCLE;
    public static int ALARM_BARRIER_MANA_COST;
    public static int ALARM_BARRIER_MANA_CYCLE;
    public static int ALARM_BARRIER_RADIUS;
    /**
     * Each of the ten ALCHEMICAL_*_CLASS lists defaults to a group of vanilla block ids. They are
     * separate fields, so each needs its own list call in Server.
     */
    public static List<? extends String> ALCHEMICAL_DIRT_CLASS;
    public static List<? extends String> ALCHEMICAL_STONE_CLASS;
    public static List<? extends String> ALCHEMICAL_METAL_CLASS;
    public static List<? extends String> ALCHEMICAL_GEM_CLASS;
    public static List<? extends String> ALCHEMICAL_CLAY_CLASS;
    public static List<? extends String> ALCHEMICAL_WOOD_CLASS;
    public static List<? extends String> ALCHEMICAL_SPECIAL_CLASS;
    public static List<? extends String> ALCHEMICAL_GRASS_CLASS;
    public static List<? extends String> ALCHEMICAL_FLUID_CLASS;
    public static List<? extends String> ALCHEMICAL_WILDCARD_CLASS;
    public static int ALCHEMICAL_EXCHANGE_BLOCK_CYCLE;
    public static int ALCHEMICAL_EXCHANGE_HEIGHT;
    public static int ALCHEMICAL_EXCHANGE_MANA_COST;
    public static int ASCENSION_BLOCK_CYCLE;
    public static int ASCENSION_SCROLL_MANA_COST;
    public static int AUTHORITY_BLOCK_RESISTANCE_LIMIT;
    public static double AUTHORITY_DAMAGE_TO_OTHER;
    public static double AUTHORITY_DAMAGE_TO_SELF;
    public static boolean AUTHORITY_DROPS_BLOCKS;
    public static int AUTHORITY_MANA_COST;
    public static double AUTHORITY_NORMAL_SLOW_DOWN_FACTOR;
    public static double AUTHORITY_SPEED_MULTIPLIER;
    public static int AUTHORITY_TIME;
    public static int BINDING_VOW_MANA_COST;
    public static int BLACK_FLAME_DEATH_AGE;
    public static int BLACK_FLAME_DEBUFF_TIME;
    public static int BLACK_FLAME_MANA_COST;
    public static int BLACK_FLAME_TIME;
    /**
     * Defined with a floor of 1, so once baked it is never 0. The same floor applies to every
     * field given the range 1 to 1000000 in Server, such as LEY_DISTANCE, FIRST_ART_DURABILITY and
     * VENOM_LOOT_DIVISOR.
     */
    public static int BLACK_FLAME_UPDATE_TICKS;
    public static boolean BLEEDING_FROM_DAGGER_ONLY;
    public static boolean BLOOD_CIRCLE_SOLID_ONLY;
    public static List<? extends String> BUFF_CLEAR_ITEMS;
    public static int BUTTERFLY_EFFECT_BLOCK_LIMIT;
    public static int BUTTERFLY_EFFECT_CHUNK_LIMIT;
    public static int BUTTERFLY_EFFECT_DURATION;
    public static int BUTTERFLY_EFFECT_MANA_COST;
    public static boolean BUTTERFLY_EFFECT_SINGLE_USE;
    public static boolean BUTTERFLY_EFFECT_VISIBLE_TO_OTHERS;
    public static int CATALYST_EXCHANGE_BLOCK_CYCLE;
    public static int CATALYST_EXCHANGE_MANA_COST;
    public static int CHRONAL_EXCHANGE_BLOCK_CYCLE;
    public static int CHRONAL_EXCHANGE_MANA_GAIN_LOSS;
    public static boolean CHUNK_PACKET_REPLIES_ENABLED;
    public static int CLAIRVOYANCE_MANA_COST;
    public static int CLAIRVOYANCE_RANGE;
    public static int CLAIRVOYANCE_TIME;
    public static boolean CREATIVE_MODE_SPELLS;
    public static int DAMAGE_EXCHANGE_CAP;
    public static int DAMAGE_EXCHANGE_MANA_COST;
    /**
     * One of the few server values that may be negative: Server allows -1000000 to 1000000, with a
     * default of 2.
     */
    public static int DAMAGE_EXCHANGE_MANA_GAIN;
    public static double DAMAGE_EXCHANGE_REDUCE_TO;
    public static int DAMAGE_REPLICATION_MANA_COST;
    public static double DEATH_COLLECTION_DRAIN_PER_SOUL;
    public static int DEATH_COLLECTION_MANA_COST;
    public static int DEATH_COLLECTION_MAX;
    public static int DEATH_COLLECTION_RANGE_FROM_USER;
    public static double DEATH_COLLECTION_REVIVE_VALUE;
    public static double DEATH_COLLECTION_SOUL_VALUE_MOB;
    public static double DEATH_COLLECTION_SOUL_VALUE_PLAYER;
    public static int DEATH_COLLECTION_TIME;
    public static boolean DISABLE_SAGE;
    public static int ENCLOSURE_BARRIER_CYCLE;
    public static int ENCLOSURE_BARRIER_MANA_COST;
    public static int ENCLOSURE_BARRIER_RADIUS;
    public static int EQUIVALENT_DISPLACEMENT_BLOCK_CYCLE;
    public static boolean EQUIVALENT_DISPLACEMENT_DIMENSIONAL_TRAVEL;
    public static int EQUIVALENT_DISPLACEMENT_MANA_COST;
    public static double EQUIVALENT_DISPLACEMENT_MAX_DISTANCE;
    public static int EQUIVALENT_DISPLACEMENT_RECEIVE_COOLDOWN;
    public static int FAMILIARS_GARDEN_MANA_COST;
    public static int FAMILIARS_GARDEN_RANGE;
    public static int FAMILIARS_GARDEN_TIME;
    public static boolean FAMILIAR_ACTION_BAR_MESSAGES;
    public static boolean FAMILIAR_CHUNKLOADS;
    public static double FAMILIAR_HEALTH;
    /**
     * Chance fields are defined with the range 0.0 to 1.0 instead of the open default; the same
     * holds for REALM_DIMENSION_SPAWN_CHANCE and every VENOM_*_CHANCE field.
     */
    public static double FAMILIAR_OUCH_CHANCE;
    public static int FAMILIAR_REPORT_SURROUNDINGS_TIME;
    public static int FAY_SIGHT_MANA_COST;
    public static int FAY_SIGHT_TIME;
    public static int FIRST_ART_DURABILITY;
    public static int FOGVEIL_COOLDOWN;
    public static double FOGVEIL_DAMAGE;
    public static double FOGVEIL_DAMAGE_BONUS_FROM_BEHIND;
    public static boolean FOGVEIL_DAMAGE_BONUS_SCALES_WITH_MANA;
    public static int FOGVEIL_DURABILITY;
    public static double FOGVEIL_FOG_DISTANCE;
    public static int FOGVEIL_FOG_MANA_COST;
    /**
     * Declared as a float although it is defined with d, so bake narrows the double: 16.0 becomes
     * 16.0f. PLAYWRIGHT_THEATER_RANGE and the two ATTACK_CAP fields are filled the same way.
     */
    public static float FOGVEIL_FOG_RANGE;
    public static boolean FOGVEIL_GIVES_INVIS;
    public static int FOGVEIL_INVIS_COOLDOWN;
    public static int FOGVEIL_INVIS_MANA_COST;
    public static int FOGVEIL_MANA_COST;
    public static double FOGVEIL_MOVEMENT_SPEED;
    /**
     * Defined from -10.0 to 10.0 with a default of -1.0, so unlike the other doubles here it can
     * hold a negative value.
     */
    public static double FOGVEIL_SPEED;
    public static boolean GAMESTAGES_ENABLED;
    public static int GLOBAL_LOOK_RANGE;
    public static int HEAVENS_CUP_BATCH_SIZE;
    public static int HEAVENS_CUP_DURATION;
    public static List<? extends String> HEAVENS_CUP_EFFECTS;
    public static int HEAVENS_CUP_MANA_COST;
    public static int HEAVENS_CUP_NETWORK_DISTANCE;
    public static double HEAVENS_CUP_START_DISTANCE;
    public static int HEX_BOLT_BLACK_PARTICLES_HIT;
    public static int HEX_BOLT_CLOUD_DURATION;
    public static double HEX_BOLT_DAMAGE_FACTOR;
    public static boolean HEX_BOLT_DAMAGE_SCALES;
    public static List<? extends String> HEX_BOLT_EFFECT_BLACKLIST;
    public static List<? extends String> HEX_BOLT_EFFECT_WHITELIST;
    public static double HEX_BOLT_HIT_RADIUS;
    public static double HEX_BOLT_MANA_COST_FACTOR;
    public static boolean HEX_BOLT_MANA_SCALES;
    public static double HEX_BOLT_MAX_DAMAGE;
    public static double HEX_BOLT_MIN_DAMAGE;
    public static int HEX_BOLT_RED_PARTICLES_HIT;
    public static int HEX_BOLT_RED_PARTICLES_LAUNCH;
    public static double HEX_BOLT_SPEED;
    public static int HOARD_GATE_CHAINS_COOLDOWN;
    public static double HOARD_GATE_CHAINS_DAMAGE;
    public static boolean HOARD_GATE_DESPAWN_AFTER_LAND;
    public static int HOARD_GATE_SCROLL_MANA_COST;
    public static double HOARD_GATE_SPEED;
    public static double HOARD_GATE_SPEED_MIN;
    public static int IMMUNITY_EXCHANGE_MANA_COST;
    public static int IMMUNITY_EXCHANGE_TIME;
    public static int INSIGHT_MANA_COST;
    public static int INSIGHT_TIME;
    public static int ISLE_SPIRE_MANA_COST;
    public static int ISLE_SPIRE_MAX_SMITES;
    public static double ISLE_SPIRE_RANGE;
    public static boolean ISLE_SPIRE_RESPECT_IMMUNE;
    public static double ISLE_SPIRE_SPEED_FACTOR;
    public static boolean KINGSBRAND_FUN_REQUIRED;
    public static List<? extends String> KINGSBRAND_MANDATORY_FUN_REQUIREMENTS;
    public static int KINGSBRAND_MISTMOTHER_ABILITY_MANA_COST;
    public static boolean LEY_BLACKLIST;
    public static List<? extends String> LEY_DIMENSION_LIST;
    public static int LEY_DISTANCE;
    public static boolean LEY_ELYTRA_LIMITED_TO_FAY_SIGHT;
    public static int LEY_OFFSET;
    public static double LIGHT_DOWNPOUR_BEAM_DAMAGE;
    public static int LIGHT_DOWNPOUR_BEAM_GROWTH;
    public static List<? extends String> LIGHT_DOWNPOUR_BEAM_IN;
    public static double LIGHT_DOWNPOUR_BEAM_MANA_SCALED_DAMAGE;
    public static List<? extends String> LIGHT_DOWNPOUR_BEAM_OUT;
    public static double LIGHT_DOWNPOUR_BEAM_TARGET_HEALTH_PERCENTAGE_DAMAGE;
    public static int LIGHT_DOWNPOUR_BLOCK_BREAK_PER_TICK;
    public static int LIGHT_DOWNPOUR_MANA_PER_TICK;
    public static int LIGHT_DOWNPOUR_RADIUS;
    public static int MANA_CIRCUIT_CAPACITY;
    public static int MANA_CIRCUIT_MAGITECH_CAPACITY;
    public static int MANA_UP_COUNTER;
    public static double MATCHLOCK_AOE_FACTOR;
    public static int MATCHLOCK_AOE_HIT;
    public static double MATCHLOCK_BULLET_DAMAGE;
    public static double MATCHLOCK_DRUM_VOLUME;
    public static boolean MATCHLOCK_PERSONAL_DRUM;
    public static double MATCHLOCK_POWER_DAMAGE_FACTOR;
    public static int MENTAL_DISPLACEMENT_MANA_COST;
    public static int MENTAL_DISPLACEMENT_RANGE;
    public static int MISTMOTHER_KINGSBRAND_POWER_COOLDOWN;
    public static int MISTMOTHER_MAX_BALL_RANGE;
    public static int MISTMOTHER_RAGE_TIME;
    public static int MISTMOTHER_SPIKE_RANGE;
    public static int MYSTIC_EYES_MANA_COST;
    public static int MYSTIC_EYES_TIME;
    public static int MYSTIC_STAFF_AOE_SIZE;
    public static int ORDERED_DISPLACEMENT_BLOCK_CYCLE;
    public static int ORDERED_DISPLACEMENT_MANA_COST;
    public static int ORDERED_DISPLACEMENT_RADIUS;
    public static int ORDERED_DISPLACEMENT_RECEIVE_COOLDOWN;
    public static int PACTBREAKER_DURABILITY;
    public static int PACTBREAKER_DURATION;
    public static List<? extends String> PACTBREAKER_ITEM_WHITELIST;
    public static int PACTBREAKER_MANA_COST;
    public static int PACTBREAKER_RANGE;
    public static double PLAYWRIGHT_CREATION_COST;
    public static List<? extends String> PLAYWRIGHT_DICTIONARIES;
    public static double PLAYWRIGHT_NEARBY_MANA_FACTOR;
    public static int PLAYWRIGHT_NEARBY_MANA_RANGE;
    public static int PLAYWRIGHT_PLETHORA_FREQUENCY;
    public static float PLAYWRIGHT_THEATER_RANGE;
    public static int POSSESS_ENTITY_MANA_COST;
    /**
     * A float filled from a double definition. The range check runs on the double, from 0 up to
     * Double.MAX_VALUE, so a value from the file beyond float's largest value narrows to float
     * infinity.
     */
    public static float POWER_CONSOLIDATION_ATTACK_CAP;
    public static int POWER_CONSOLIDATION_DURABILITY;
    public static List<? extends String> POWER_CONSOLIDATION_ENCHANT_BLACKLIST;
    public static List<? extends String> POWER_CONSOLIDATION_FEAR_BLACKLIST;
    public static int POWER_CONSOLIDATION_FEAR_RADIUS;
    public static int POWER_CONSOLIDATION_LAKE_CYCLE;
    public static int POWER_CONSOLIDATION_LAKE_MANA_COST;
    public static int POWER_CONSOLIDATION_LAKE_RADIUS;
    public static int POWER_CONSOLIDATION_PULL_RADIUS;
    public static int POWER_CONSOLIDATION_SMITE_RADIUS;
    public static List<? extends String> POWER_CONSOLIDATION_TIERS;
    public static int PROJECTILE_DISPLACEMENT_MANA_COST;
    public static int PROJECTION_MANA_COST;
    public static boolean PROJECTOR_CONTINUES_ROTATE_WHEN_OFF;
    public static double PROJECTOR_DEFAULT_ROTATION_SPEED;
    public static double PROJECTOR_OFFSET_CAP;
    public static double PROJECTOR_SIZE_CAP;
    public static int PROTECTIVE_DISPLACEMENT_MANA_COST;
    public static int PROXIMITY_PROJECTION_DURABILITY;
    public static int PROXIMITY_PROJECTION_MANA_COST;
    public static int REALM_DIMENSION_DURABILITY;
    public static double REALM_DIMENSION_SPAWN_CHANCE;
    public static int REALM_DIMENSION_SPAWN_RATE;
    public static int REALM_MANA_COST;
    public static List<? extends String> REALM_MOB_BLACKLIST;
    public static List<? extends String> REALM_SWORD_SPAWN_LIST;
    public static int RECALL_FAMILIAR_MANA_COST;
    public static int REPLICA_ATTACK_MANA_COST;
    public static double REPLICA_ATTACK_RANGE;
    public static List<? extends String> REPLICA_BANNED_DAMAGE_TYPES;
    public static double REPLICA_BASE_DAMAGE;
    public static double REPLICA_COVER_MOVE_RANGE;
    public static boolean REPLICA_DISABLED;
    public static int REPLICA_DURABILITY;
    public static boolean REPLICA_IS_UNBREAKABLE;
    public static double REPLICA_MAX_DAMAGE;
    public static int REPLICA_SHOCKWAVE_COOLDOWN;
    public static boolean REPLICA_TELEPORT_CROSS_DIMENSION;
    public static int REPLICA_TELEPORT_MANA_COST;
    public static double REPLICA_TELEPORT_MAX_DISTANCE;
    public static int RETRIBUTION_MANA_PER_DIFFERENCE;
    public static int REVERSION_EYES_MANA_COST;
    public static int REVERSION_EYES_RANGE_FROM_LOOK_VEC;
    public static int REVERSION_EYES_RANGE_FROM_USER;
    public static int REVERSION_EYES_TIME;
    public static boolean SAGE_BOLT_FIRE;
    public static double SAGE_DAMAGE_FOCUSED_PER_SECOND;
    public static double SAGE_DAMAGE_ZAP;
    public static int SAGE_MANA_COST_FOCUSED;
    public static int SAGE_MANA_COST_PASSIVE;
    public static int SAGE_MAX_RANGE;
    public static List<? extends String> SCROLL_CASE_ENCHANT_BLACKLIST;
    public static List<? extends String> SCROLL_CASE_FIRST_ART_BLACKLIST;
    public static int SCRYING_BLOCK_CYCLE;
    public static int SCRYING_DURATION;
    public static int SCRYING_MANA_COST;
    public static boolean SCRY_NON_PLAYERS;
    public static int SELECTIVE_DISPLACEMENT_COOLDOWN;
    public static int SELECTIVE_DISPLACEMENT_MANA_COST;
    public static int SELECTIVE_DISPLACEMENT_RANGE;
    public static int SELECTIVE_DISPLACEMENT_TIME;
    public static boolean SEVENFOLD_BLOOM_KILL_DEBUG;
    public static double SMITE_VOLUME;
    public static boolean SPATIAL_DISORIENTATION_AIR_RESISTANCE;
    public static double SPATIAL_DISORIENTATION_AOE_RADIUS;
    public static int SPATIAL_DISORIENTATION_MANA_COST_AOE;
    public static int SPATIAL_DISORIENTATION_MANA_COST_ST;
    public static double SPATIAL_DISORIENTATION_SPEED;
    public static int SPATIAL_NO_AIR_RESISTANCE_TIME_LIMIT;
    public static List<? extends String> SPELL_BLACKLIST;
    public static int STRENGTHENING_CAP;
    public static List<? extends String> STRENGTHENING_ITEM_BLACKLIST;
    public static int STRENGTHENING_MANA_COST;
    public static int SUMMON_FAMILIAR_MANA_COST;
    public static int SWAP_FAMILIAR_MANA_COST;
    public static int TANGIBLE_BARRIER_CYCLE;
    public static int TANGIBLE_BARRIER_MANA_COST;
    public static int TANGIBLE_BARRIER_MANA_CYCLE;
    public static int TANGIBLE_BARRIER_RADIUS;
    public static List<? extends String> UNHOLY_WORDS;
    public static float USURPERS_EDGE_ATTACK_CAP;
    public static boolean USURPERS_EDGE_BLACKLIST_TOGGLE;
    public static double USURPERS_EDGE_DECREASE_PER_BLOCKING_TICK;
    public static int USURPERS_EDGE_DURABILITY;
    public static double USURPERS_EDGE_MANA_PER_DAMAGE;
    public static double USURPERS_EDGE_STORED_FACTOR;
    public static List<? extends String> USURPERS_EDGE_SWORD_BLACKLIST;
    public static boolean USURPERS_EDGE_UNBREAKABLE;
    public static double USURPERS_EDGE_WOUND_DAMAGE;
    public static int USURPERS_EDGE_WOUND_DAMAGE_HITS;
    public static int USURPERS_EDGE_WOUND_TICKS;
    public static double VENOM_ARMOR_FACTOR;
    public static double VENOM_ARMOR_FACTOR_MOB;
    public static double VENOM_CONFUSE_CHANCE;
    public static double VENOM_FIRE_CHANCE;
    public static double VENOM_GLOW_CHANCE;
    public static double VENOM_HEALTH_FACTOR;
    public static double VENOM_HEALTH_FACTOR_MOB;
    public static double VENOM_HOP_CHANCE;
    public static double VENOM_HUNGER_CHANCE;
    public static int VENOM_LOOT_DIVISOR;
    public static double VENOM_MISFORTUNE_AGGRO_CHANCE;
    public static double VENOM_MISFORTUNE_DROP_CHANCE;
    public static double VENOM_MISFORTUNE_LIGHTNING_CHANCE;
    public static double VENOM_MISFORTUNE_TRIP_CHANCE;
    public static double VENOM_SPLASH_CHANCE;
    public static double VENOM_TELEPORT_CHANCE;
    public static int VENOM_TOOL_BREAK_DIVISOR;
    public static double WEAPON_SHOOTER_DAMAGE_MULTIPLIER;
    public static int WEAPON_SHOOTER_DURABILITY;
    public static int WEAPON_SHOOTER_MANA_COST;
    public static double WEAPON_SHOOTER_PROJECTILE_SPEED;

    // Client display: quality, placement and sounds.
    public static boolean CACHE_IMAGES;
    /**
     * Client quality values have their own bounds: CHAIN_QUALITY runs from 3 to 256, and the
     * explosion and smoke ring particle qualities from 1 to 256.
     */
    public static int CHAIN_QUALITY;
    /**
     * Placement may be negative: both coordinates accept -100000 to 100000, with a default of 4.
     */
    public static int CLIENT_GUI_ARCANA_PLACEMENT_X;
    public static int CLIENT_GUI_ARCANA_PLACEMENT_Y;
    public static int EXPLOSION_PARTICLE_QUALITY;
    public static boolean FAE_NOISE;
    public static double FOG_PROJECTOR_MAX_RADIUS;
    public static int LEY_RENDER_DISTANCE;
    /**
     * Accepts -1000 to 1000 with a default of 128, so a height below zero is allowed.
     */
    public static int LEY_RENDER_HEIGHT;
    public static boolean LEY_RUNES;
    public static double MYSTIC_STAFF_BEAM_VOLUME_FACTOR;
    public static boolean MYSTIC_STAFF_EXPLOSION_SOUND;
    public static boolean NO_SHADERS;
    public static double POWER_CONSOLIDATION_FOG_RADIUS;
    public static double POWER_CONSOLIDATION_KINGSBRAND_RING_SPEED;
    public static double SCROLL_CASE_RING_SPEED;
    public static int SELECTIVE_DISPLACEMENT_HOLD_TIME;
    public static boolean SHOW_MISTMOTHER_KINGSBRAND_COOLDOWN;
    public static boolean SHOW_SELECTED_ENTITY;
    public static int SMOKE_RING_PARTICLE_QUALITY;

    static {
        // configure calls Server::new with the builder, so its constructor defines every server
        // value. It returns that Server on the left, paired with the spec built from those
        // definitions on the right.
        Pair<Server, ModConfigSpec> server = new ModConfigSpec.Builder().configure(Server::new);
        SERVER = server.getLeft();
        SERVER_SPEC = server.getRight();
        // A second, separate builder, so the client keys form a spec of their own and never mix
        // with the server's.
        Pair<Client, ModConfigSpec> client = new ModConfigSpec.Builder().configure(Client::new);
        CLIENT = client.getLeft();
        CLIENT_SPEC = client.getRight();
        // The fields hold the defaults until the file is read, so code that runs first sees them.
        bake(SERVER);
        // Both sets are baked here whatever the side, so every field has a value before either
        // spec is loaded.
        bake(CLIENT);
    }

    /**
     * Called for each config event. The spec is compared by identity with the two held here, and a
     * spec from any other config leaves the fields untouched. A match rebakes that whole spec, not
     * only the values that changed.
     */
    public static void onModConfigEvent(ModConfigEvent event) {
        ModConfigSpec spec = event.getConfig().getSpec();
        if (spec == SERVER_SPEC) {
            bake(SERVER);
        } else if (spec == CLIENT_SPEC) {
            bake(CLIENT);
        }
    }

    /** Copies each value of a spec into the static field it was defined for. */
    private static void bake(Values values) {
        // A failure stops the loop midway: fields visited before it already hold new values, and
        // those after it keep their old ones.
        try {
            // byField is a LinkedHashMap, so fields are written in the order their values were
            // defined.
            for (Map.Entry<String, ModConfigSpec.ConfigValue<?>> entry : values.byField.entrySet()) {
                // getField finds only public fields and needs the exact name, case included. A
                // recorded name with no such field throws NoSuchFieldException, which lands in the
                // catch below.
                Field field = MTConfig.class.getField(entry.getKey());
                Object value = entry.getValue().get();
                // Ranges are defined as doubles; a float field takes the narrowed value.
                if (field.getType() == float.class) {
                    // Field.set only unwraps with widening conversions and would refuse a Double
                    // for a float field, so setFloat is called explicitly.
                    field.setFloat(null, ((Number) value).floatValue());
                } else {
                    // The target is null because the fields are static. An Integer goes into an
                    // int field and a Boolean into a boolean field. A value that cannot convert to
                    // the field's type makes Field.set throw IllegalArgumentException, which this
                    // catch does not cover.
                    field.set(null, value);
                }
            }
        } catch (ReflectiveOperationException e) {
            // When this happens inside the static block, it surfaces as
            // ExceptionInInitializerError and MTConfig cannot be used at all, so a mismatched name
            // shows up on first use of the class. From onModConfigEvent it propagates to whatever
            // fired the event.
            throw new IllegalStateException("config value without a matching field", e);
        }
    }

    /**
     * The values of one spec, keyed by the name of the field each fills; the key in the file is
     * that name in lower case.
     */
    private abstract static class Values {
        /**
         * Maps each field name to its definition, filled by the definers below, with insertion
         * order kept for bake. If the same name is defined twice, this map keeps only the second
         * definition.
         */
        final Map<String, ModConfigSpec.ConfigValue<?>> byField = new LinkedHashMap<>();
        /**
         * The builder that configure passed in. Every definer adds to it, so all values of one
         * Values object end up in the same spec.
         */
        private final ModConfigSpec.Builder builder;

        /**
         * Subclasses pass their builder up first and only then define values, because every
         * definer uses this builder.
         */
        Values(ModConfigSpec.Builder builder) {
            this.builder = builder;
        }

        private static String path(String field) {
            return field.toLowerCase(Locale.ROOT);
        }

        /**
         * Open-ended int from 0 up to Integer.MAX_VALUE, so negative values lie outside its range.
         * i("ALARM_BARRIER_RADIUS", 16) allows 0 to 2147483647 with a default of 16.
         */
        void i(String field, int value) {
            i(field, value, 0, Integer.MAX_VALUE);
        }

        /**
         * Bounded int, used where a value needs a floor above 0 or may go negative. The default is
         * expected to lie between min and max.
         */
        void i(String field, int value, int min, int max) {
            byField.put(field, builder.defineInRange(path(field), value, min, max));
        }

        /**
         * Open-ended double from 0 up to Double.MAX_VALUE. It is also used for the float fields,
         * which bake narrows.
         */
        void d(String field, double value) {
            d(field, value, 0, Double.MAX_VALUE);
        }

        /**
         * Bounded double, used for chances (0.0 to 1.0) and for FOGVEIL_SPEED, the only double
         * defined here that may go below zero.
         */
        void d(String field, double value, double min, double max) {
            byField.put(field, builder.defineInRange(path(field), value, min, max));
        }

        /**
         * Booleans take no range; the default is the only argument besides the name.
         */
        void b(String field, boolean value) {
            byField.put(field, builder.define(path(field), value));
        }

        /**
         * A list of ids or names; an empty default turns the rule off. Kept as an ArrayList, as a
         * list read from the file is, since some callers cast it to one.
         */
        void list(String field, String... values) {
            // The validator accepts only String elements. List.of rejects null entries, so a null
            // among the defaults throws when the value is defined.
            byField.put(field, builder.defineListAllowEmpty(path(field), new ArrayList<>(List.of(values)), () -> "", v -> v instanceof String));
        }

        void intList(String field, Integer... values) {
            // The same pattern for integers, with 0 as the new-element value and a validator that
            // accepts only Integer elements. Unlike list, it uses defineList, not
            // defineListAllowEmpty.
            byField.put(field, builder.defineList(path(field), new ArrayList<>(List.of(values)), () -> 0, v -> v instanceof Integer));
        }
    }

    /** The rules the server plays by. */
    private static final class Server extends Values {
        /**
         * Defines every server value. Each name must match a field above, and the definer must fit
         * that field's type: i for int, d for double or float, b for boolean, list for a List of
         * String and intList for a List of Integer.
         */
        Server(ModConfigSpec.Builder builder) {
            super(builder);
            // The limits go through intList, so their elements must be Integer. Like the names
            // list that follows, they default to empty.
            intList("ACTIVE_MAGIC_CIRCLE_LIMITS");
            list("ACTIVE_MAGIC_CIRCLE_NAMES");
            i("ACTIVE_MAGIC_CIRCLE_REPLACEMENT_TIME", 200);
            b("ALARM_ACTION_BAR_MESSAGES", true);
            i("ALARM_BARRIER_CYCLE", 20);
            i("ALARM_BARRIER_MANA_COST", 5);
            i("ALARM_BARRIER_MANA_CYCLE", 200);
            i("ALARM_BARRIER_RADIUS", 16);
            list("ALCHEMICAL_DIRT_CLASS", "minecraft:dirt", "minecraft:coarse_dirt", "minecraft:rooted_dirt", "minecraft:podzol", "minecraft:mud");
            list("ALCHEMICAL_STONE_CLASS", "minecraft:stone", "minecraft:granite", "minecraft:diorite", "minecraft:andesite", "minecraft:deepslate", "minecraft:tuff", "minecraft:calcite");
            list("ALCHEMICAL_METAL_CLASS", "minecraft:iron_ore", "minecraft:copper_ore", "minecraft:gold_ore", "minecraft:deepslate_iron_ore", "minecraft:deepslate_copper_ore", "minecraft:deepslate_gold_ore");
            list("ALCHEMICAL_GEM_CLASS", "minecraft:coal_ore", "minecraft:redstone_ore", "minecraft:lapis_ore", "minecraft:emerald_ore", "minecraft:diamond_ore");
            list("ALCHEMICAL_CLAY_CLASS", "minecraft:clay", "minecraft:terracotta");
            list("ALCHEMICAL_WOOD_CLASS", "minecraft:oak_log", "minecraft:spruce_log", "minecraft:birch_log", "minecraft:jungle_log", "minecraft:acacia_log", "minecraft:dark_oak_log");
            list("ALCHEMICAL_SPECIAL_CLASS", "minecraft:amethyst_block", "minecraft:glowstone");
            list("ALCHEMICAL_GRASS_CLASS", "minecraft:grass_block", "minecraft:mycelium", "minecraft:moss_block");
            list("ALCHEMICAL_FLUID_CLASS", "minecraft:water", "minecraft:lava");
            list("ALCHEMICAL_WILDCARD_CLASS", "minecraft:sand", "minecraft:gravel", "minecraft:red_sand");
            i("ALCHEMICAL_EXCHANGE_BLOCK_CYCLE", 20);
            i("ALCHEMICAL_EXCHANGE_HEIGHT", 64);
            i("ALCHEMICAL_EXCHANGE_MANA_COST", 50);
            i("ASCENSION_BLOCK_CYCLE", 10);
            i("ASCENSION_SCROLL_MANA_COST", 20);
            i("AUTHORITY_BLOCK_RESISTANCE_LIMIT", 6);
            d("AUTHORITY_DAMAGE_TO_OTHER", 8.0);
            d("AUTHORITY_DAMAGE_TO_SELF", 2.0);
            b("AUTHORITY_DROPS_BLOCKS", true);
            i("AUTHORITY_MANA_COST", 200);
            d("AUTHORITY_NORMAL_SLOW_DOWN_FACTOR", 0.6);
            d("AUTHORITY_SPEED_MULTIPLIER", 0.5);
            i("AUTHORITY_TIME", 1200);
            i("BINDING_VOW_MANA_COST", 100);
            i("BLACK_FLAME_DEATH_AGE", 15);
            i("BLACK_FLAME_DEBUFF_TIME", 200);
            i("BLACK_FLAME_MANA_COST", 150);
            i("BLACK_FLAME_TIME", 1200);
            // An explicit floor of 1, where the ints defined with two arguments start at 0.
            i("BLACK_FLAME_UPDATE_TICKS", 10, 1, 1000000);
            b("BLEEDING_FROM_DAGGER_ONLY", true);
            b("BLOOD_CIRCLE_SOLID_ONLY", true);
            list("BUFF_CLEAR_ITEMS", "minecraft:milk_bucket");
            i("BUTTERFLY_EFFECT_BLOCK_LIMIT", 64);
            i("BUTTERFLY_EFFECT_CHUNK_LIMIT", 256);
            i("BUTTERFLY_EFFECT_DURATION", 1200);
            i("BUTTERFLY_EFFECT_MANA_COST", 150);
            b("BUTTERFLY_EFFECT_SINGLE_USE", false);
            b("BUTTERFLY_EFFECT_VISIBLE_TO_OTHERS", false);
            i("CATALYST_EXCHANGE_BLOCK_CYCLE", 20);
            i("CATALYST_EXCHANGE_MANA_COST", 10);
            i("CHRONAL_EXCHANGE_BLOCK_CYCLE", 200);
            i("CHRONAL_EXCHANGE_MANA_GAIN_LOSS", 20);
            b("CHUNK_PACKET_REPLIES_ENABLED", true);
            i("CLAIRVOYANCE_MANA_COST", 100);
            i("CLAIRVOYANCE_RANGE", 32);
            i("CLAIRVOYANCE_TIME", 1200);
            b("CREATIVE_MODE_SPELLS", false);
            i("DAMAGE_EXCHANGE_CAP", 50);
            i("DAMAGE_EXCHANGE_MANA_COST", 100);
            // The wider range lets the file set a negative value.
            i("DAMAGE_EXCHANGE_MANA_GAIN", 2, -1000000, 1000000);
            d("DAMAGE_EXCHANGE_REDUCE_TO", 1.0);
            i("DAMAGE_REPLICATION_MANA_COST", 150);
            d("DEATH_COLLECTION_DRAIN_PER_SOUL", 0.5);
            i("DEATH_COLLECTION_MANA_COST", 150);
            i("DEATH_COLLECTION_MAX", 100);
            i("DEATH_COLLECTION_RANGE_FROM_USER", 32);
            d("DEATH_COLLECTION_REVIVE_VALUE", 10.0);
            d("DEATH_COLLECTION_SOUL_VALUE_MOB", 0.25);
            d("DEATH_COLLECTION_SOUL_VALUE_PLAYER", 1.0);
            i("DEATH_COLLECTION_TIME", 6000);
            b("DISABLE_SAGE", false);
            i("ENCLOSURE_BARRIER_CYCLE", 10);
            i("ENCLOSURE_BARRIER_MANA_COST", 10);
            i("ENCLOSURE_BARRIER_RADIUS", 8);
            i("EQUIVALENT_DISPLACEMENT_BLOCK_CYCLE", 20);
            b("EQUIVALENT_DISPLACEMENT_DIMENSIONAL_TRAVEL", true);
            i("EQUIVALENT_DISPLACEMENT_MANA_COST", 50);
            d("EQUIVALENT_DISPLACEMENT_MAX_DISTANCE", 0.0);
            i("EQUIVALENT_DISPLACEMENT_RECEIVE_COOLDOWN", 60);
            i("FAMILIARS_GARDEN_MANA_COST", 100);
            i("FAMILIARS_GARDEN_RANGE", 16);
            i("FAMILIARS_GARDEN_TIME", 1200);
            b("FAMILIAR_ACTION_BAR_MESSAGES", true);
            b("FAMILIAR_CHUNKLOADS", true);
            d("FAMILIAR_HEALTH", 20.0);
            // Bounded to 0.0 to 1.0, like every value defined here whose name ends in CHANCE.
            d("FAMILIAR_OUCH_CHANCE", 0.3, 0.0, 1.0);
            i("FAMILIAR_REPORT_SURROUNDINGS_TIME", 200, 1, 1000000);
            i("FAY_SIGHT_MANA_COST", 100);
            i("FAY_SIGHT_TIME", 2400);
            i("FIRST_ART_DURABILITY", 64, 1, 1000000);
            i("FOGVEIL_COOLDOWN", 100);
            d("FOGVEIL_DAMAGE", 4.0);
            d("FOGVEIL_DAMAGE_BONUS_FROM_BEHIND", 4.0);
            b("FOGVEIL_DAMAGE_BONUS_SCALES_WITH_MANA", true);
            i("FOGVEIL_DURABILITY", 250, 1, 1000000);
            d("FOGVEIL_FOG_DISTANCE", 8.0);
            i("FOGVEIL_FOG_MANA_COST", 50);
            d("FOGVEIL_FOG_RANGE", 16.0);
            b("FOGVEIL_GIVES_INVIS", true);
            i("FOGVEIL_INVIS_COOLDOWN", 600);
            i("FOGVEIL_INVIS_MANA_COST", 100);
            i("FOGVEIL_MANA_COST", 150);
            d("FOGVEIL_MOVEMENT_SPEED", 0.02);
            d("FOGVEIL_SPEED", -1.0, -10.0, 10.0);
            b("GAMESTAGES_ENABLED", false);
            i("GLOBAL_LOOK_RANGE", 32);
            i("HEAVENS_CUP_BATCH_SIZE", 16, 1, 1000000);
            i("HEAVENS_CUP_DURATION", 1200);
            list("HEAVENS_CUP_EFFECTS", "minecraft:speed", "minecraft:strength", "minecraft:regeneration", "minecraft:resistance", "minecraft:fire_resistance", "minecraft:haste", "minecraft:jump_boost", "minecraft:night_vision", "minecraft:water_breathing", "minecraft:absorption");
            i("HEAVENS_CUP_MANA_COST", 2);
            i("HEAVENS_CUP_NETWORK_DISTANCE", 32);
            d("HEAVENS_CUP_START_DISTANCE", 16.0);
            i("HEX_BOLT_BLACK_PARTICLES_HIT", 40);
            i("HEX_BOLT_CLOUD_DURATION", 100);
            d("HEX_BOLT_DAMAGE_FACTOR", 0.01);
            b("HEX_BOLT_DAMAGE_SCALES", true);
            list("HEX_BOLT_EFFECT_BLACKLIST");
            list("HEX_BOLT_EFFECT_WHITELIST");
            d("HEX_BOLT_HIT_RADIUS", 2.0);
            d("HEX_BOLT_MANA_COST_FACTOR", 1.0);
            b("HEX_BOLT_MANA_SCALES", true);
            d("HEX_BOLT_MAX_DAMAGE", 20.0);
            d("HEX_BOLT_MIN_DAMAGE", 4.0);
            i("HEX_BOLT_RED_PARTICLES_HIT", 40);
            i("HEX_BOLT_RED_PARTICLES_LAUNCH", 20);
            d("HEX_BOLT_SPEED", 1.5);
            i("HOARD_GATE_CHAINS_COOLDOWN", 20, 1, 1000000);
            d("HOARD_GATE_CHAINS_DAMAGE", 2.0);
            b("HOARD_GATE_DESPAWN_AFTER_LAND", true);
            i("HOARD_GATE_SCROLL_MANA_COST", 200);
            d("HOARD_GATE_SPEED", 3.0);
            d("HOARD_GATE_SPEED_MIN", 1.0);
            i("IMMUNITY_EXCHANGE_MANA_COST", 150);
            i("IMMUNITY_EXCHANGE_TIME", 2400);
            i("INSIGHT_MANA_COST", 100);
            i("INSIGHT_TIME", 1200);
            i("ISLE_SPIRE_MANA_COST", 50);
            i("ISLE_SPIRE_MAX_SMITES", 5);
            d("ISLE_SPIRE_RANGE", 16.0);
            b("ISLE_SPIRE_RESPECT_IMMUNE", true);
            d("ISLE_SPIRE_SPEED_FACTOR", 0.2);
            b("KINGSBRAND_FUN_REQUIRED", false);
            list("KINGSBRAND_MANDATORY_FUN_REQUIREMENTS");
            i("KINGSBRAND_MISTMOTHER_ABILITY_MANA_COST", 200);
            b("LEY_BLACKLIST", false);
            list("LEY_DIMENSION_LIST", "minecraft:the_nether", "minecraft:the_end");
            i("LEY_DISTANCE", 256, 1, 1000000);
            b("LEY_ELYTRA_LIMITED_TO_FAY_SIGHT", true);
            i("LEY_OFFSET", 0);
            d("LIGHT_DOWNPOUR_BEAM_DAMAGE", 2.0);
            i("LIGHT_DOWNPOUR_BEAM_GROWTH", 1);
            list("LIGHT_DOWNPOUR_BEAM_IN", "minecraft:stone", "minecraft:grass_block", "minecraft:dirt", "minecraft:sand");
            d("LIGHT_DOWNPOUR_BEAM_MANA_SCALED_DAMAGE", 0.002);
            list("LIGHT_DOWNPOUR_BEAM_OUT", "minecraft:magma_block", "minecraft:dirt", "minecraft:coarse_dirt", "minecraft:glass");
            d("LIGHT_DOWNPOUR_BEAM_TARGET_HEALTH_PERCENTAGE_DAMAGE", 0.02);
            i("LIGHT_DOWNPOUR_BLOCK_BREAK_PER_TICK", 4);
            i("LIGHT_DOWNPOUR_MANA_PER_TICK", 2);
            i("LIGHT_DOWNPOUR_RADIUS", 6);
            i("MANA_CIRCUIT_CAPACITY", 1000);
            i("MANA_CIRCUIT_MAGITECH_CAPACITY", 5000);
            i("MANA_UP_COUNTER", 100);
            d("MATCHLOCK_AOE_FACTOR", 0.5);
            i("MATCHLOCK_AOE_HIT", 2);
            d("MATCHLOCK_BULLET_DAMAGE", 6.0);
            d("MATCHLOCK_DRUM_VOLUME", 1.0);
            b("MATCHLOCK_PERSONAL_DRUM", false);
            d("MATCHLOCK_POWER_DAMAGE_FACTOR", 1.0);
            i("MENTAL_DISPLACEMENT_MANA_COST", 100);
            i("MENTAL_DISPLACEMENT_RANGE", 64);
            i("MISTMOTHER_KINGSBRAND_POWER_COOLDOWN", 600);
            i("MISTMOTHER_MAX_BALL_RANGE", 32);
            i("MISTMOTHER_RAGE_TIME", 400);
            i("MISTMOTHER_SPIKE_RANGE", 4);
            i("MYSTIC_EYES_MANA_COST", 100);
            i("MYSTIC_EYES_TIME", 1200);
            i("MYSTIC_STAFF_AOE_SIZE", 4);
            i("ORDERED_DISPLACEMENT_BLOCK_CYCLE", 20);
            i("ORDERED_DISPLACEMENT_MANA_COST", 20);
            i("ORDERED_DISPLACEMENT_RADIUS", 64);
            i("ORDERED_DISPLACEMENT_RECEIVE_COOLDOWN", 60);
            i("PACTBREAKER_DURABILITY", 100, 1, 1000000);
            i("PACTBREAKER_DURATION", 600);
            list("PACTBREAKER_ITEM_WHITELIST", "minecraft:diamond", "minecraft:emerald", "minecraft:gold_ingot", "minecraft:iron_ingot", "minecraft:ender_pearl");
            i("PACTBREAKER_MANA_COST", 200);
            i("PACTBREAKER_RANGE", 16);
            d("PLAYWRIGHT_CREATION_COST", 10.0);
            list("PLAYWRIGHT_DICTIONARIES", "english");
            d("PLAYWRIGHT_NEARBY_MANA_FACTOR", 0.1);
            i("PLAYWRIGHT_NEARBY_MANA_RANGE", 16);
            i("PLAYWRIGHT_PLETHORA_FREQUENCY", 100, 1, 1000000);
            d("PLAYWRIGHT_THEATER_RANGE", 16.0);
            i("POSSESS_ENTITY_MANA_COST", 100);
            d("POWER_CONSOLIDATION_ATTACK_CAP", 100.0);
            i("POWER_CONSOLIDATION_DURABILITY", 500, 1, 1000000);
            list("POWER_CONSOLIDATION_ENCHANT_BLACKLIST");
            list("POWER_CONSOLIDATION_FEAR_BLACKLIST", "minecraft:ender_dragon", "minecraft:wither");
            i("POWER_CONSOLIDATION_FEAR_RADIUS", 16);
            i("POWER_CONSOLIDATION_LAKE_CYCLE", 20);
            i("POWER_CONSOLIDATION_LAKE_MANA_COST", 20);
            i("POWER_CONSOLIDATION_LAKE_RADIUS", 8);
            i("POWER_CONSOLIDATION_PULL_RADIUS", 16);
            i("POWER_CONSOLIDATION_SMITE_RADIUS", 16);
            list("POWER_CONSOLIDATION_TIERS");
            i("PROJECTILE_DISPLACEMENT_MANA_COST", 50);
            i("PROJECTION_MANA_COST", 100);
            b("PROJECTOR_CONTINUES_ROTATE_WHEN_OFF", false);
            d("PROJECTOR_DEFAULT_ROTATION_SPEED", 1.0);
            d("PROJECTOR_OFFSET_CAP", 16.0);
            d("PROJECTOR_SIZE_CAP", 16.0);
            i("PROTECTIVE_DISPLACEMENT_MANA_COST", 100);
            i("PROXIMITY_PROJECTION_DURABILITY", 100, 1, 1000000);
            i("PROXIMITY_PROJECTION_MANA_COST", 100);
            i("REALM_DIMENSION_DURABILITY", 10);
            d("REALM_DIMENSION_SPAWN_CHANCE", 0.1, 0.0, 1.0);
            i("REALM_DIMENSION_SPAWN_RATE", 4);
            i("REALM_MANA_COST", 300);
            list("REALM_MOB_BLACKLIST", "minecraft:ender_dragon", "minecraft:wither");
            list("REALM_SWORD_SPAWN_LIST", "minecraft:iron_sword", "minecraft:golden_sword", "minecraft:diamond_sword", "minecraft:stone_sword");
            i("RECALL_FAMILIAR_MANA_COST", 50);
            i("REPLICA_ATTACK_MANA_COST", 50);
            d("REPLICA_ATTACK_RANGE", 8.0);
            list("REPLICA_BANNED_DAMAGE_TYPES", "minecraft:out_of_world", "minecraft:generic_kill");
            d("REPLICA_BASE_DAMAGE", 4.0);
            d("REPLICA_COVER_MOVE_RANGE", 8.0);
            b("REPLICA_DISABLED", false);
            i("REPLICA_DURABILITY", 336, 1, 1000000);
            b("REPLICA_IS_UNBREAKABLE", false);
            d("REPLICA_MAX_DAMAGE", 40.0);
            i("REPLICA_SHOCKWAVE_COOLDOWN", 100);
            b("REPLICA_TELEPORT_CROSS_DIMENSION", false);
            i("REPLICA_TELEPORT_MANA_COST", 100);
            d("REPLICA_TELEPORT_MAX_DISTANCE", 256.0);
            i("RETRIBUTION_MANA_PER_DIFFERENCE", 20);
            i("REVERSION_EYES_MANA_COST", 150);
            i("REVERSION_EYES_RANGE_FROM_LOOK_VEC", 2);
            i("REVERSION_EYES_RANGE_FROM_USER", 32);
            i("REVERSION_EYES_TIME", 1200);
            b("SAGE_BOLT_FIRE", false);
            d("SAGE_DAMAGE_FOCUSED_PER_SECOND", 4.0);
            d("SAGE_DAMAGE_ZAP", 2.0);
            i("SAGE_MANA_COST_FOCUSED", 40);
            i("SAGE_MANA_COST_PASSIVE", 5);
            i("SAGE_MAX_RANGE", 16);
            list("SCROLL_CASE_ENCHANT_BLACKLIST");
            list("SCROLL_CASE_FIRST_ART_BLACKLIST");
            i("SCRYING_BLOCK_CYCLE", 20);
            i("SCRYING_DURATION", 1200);
            i("SCRYING_MANA_COST", 20);
            b("SCRY_NON_PLAYERS", true);
            i("SELECTIVE_DISPLACEMENT_COOLDOWN", 100);
            i("SELECTIVE_DISPLACEMENT_MANA_COST", 100);
            i("SELECTIVE_DISPLACEMENT_RANGE", 48);
            i("SELECTIVE_DISPLACEMENT_TIME", 1200);
            b("SEVENFOLD_BLOOM_KILL_DEBUG", false);
            d("SMITE_VOLUME", 1.0);
            b("SPATIAL_DISORIENTATION_AIR_RESISTANCE", false);
            d("SPATIAL_DISORIENTATION_AOE_RADIUS", 4.0);
            i("SPATIAL_DISORIENTATION_MANA_COST_AOE", 5);
            i("SPATIAL_DISORIENTATION_MANA_COST_ST", 2);
            d("SPATIAL_DISORIENTATION_SPEED", 3.0);
            i("SPATIAL_NO_AIR_RESISTANCE_TIME_LIMIT", 100);
            list("SPELL_BLACKLIST");
            i("STRENGTHENING_CAP", 500);
            list("STRENGTHENING_ITEM_BLACKLIST");
            i("STRENGTHENING_MANA_COST", 100);
            i("SUMMON_FAMILIAR_MANA_COST", 100);
            i("SWAP_FAMILIAR_MANA_COST", 50);
            i("TANGIBLE_BARRIER_CYCLE", 20);
            i("TANGIBLE_BARRIER_MANA_COST", 5);
            i("TANGIBLE_BARRIER_MANA_CYCLE", 200);
            i("TANGIBLE_BARRIER_RADIUS", 8);
            list("UNHOLY_WORDS", "zombie", "skeleton", "wither", "undead", "lich", "ghoul");
            d("USURPERS_EDGE_ATTACK_CAP", 100.0);
            b("USURPERS_EDGE_BLACKLIST_TOGGLE", true);
            d("USURPERS_EDGE_DECREASE_PER_BLOCKING_TICK", 0.1);
            i("USURPERS_EDGE_DURABILITY", 500, 1, 1000000);
            d("USURPERS_EDGE_MANA_PER_DAMAGE", 5.0);
            d("USURPERS_EDGE_STORED_FACTOR", 0.5);
            list("USURPERS_EDGE_SWORD_BLACKLIST");
            b("USURPERS_EDGE_UNBREAKABLE", false);
            d("USURPERS_EDGE_WOUND_DAMAGE", 1.0);
            i("USURPERS_EDGE_WOUND_DAMAGE_HITS", 3);
            i("USURPERS_EDGE_WOUND_TICKS", 100);
            d("VENOM_ARMOR_FACTOR", 0.5);
            d("VENOM_ARMOR_FACTOR_MOB", 0.25);
            d("VENOM_CONFUSE_CHANCE", 0.1, 0.0, 1.0);
            d("VENOM_FIRE_CHANCE", 0.1, 0.0, 1.0);
            d("VENOM_GLOW_CHANCE", 0.1, 0.0, 1.0);
            d("VENOM_HEALTH_FACTOR", 0.5);
            d("VENOM_HEALTH_FACTOR_MOB", 0.25);
            d("VENOM_HOP_CHANCE", 0.1, 0.0, 1.0);
            d("VENOM_HUNGER_CHANCE", 0.1, 0.0, 1.0);
            // Both VENOM divisors get a floor of 1, so neither can be 0 after baking.
            i("VENOM_LOOT_DIVISOR", 3, 1, 1000000);
            d("VENOM_MISFORTUNE_AGGRO_CHANCE", 0.05, 0.0, 1.0);
            d("VENOM_MISFORTUNE_DROP_CHANCE", 0.05, 0.0, 1.0);
            d("VENOM_MISFORTUNE_LIGHTNING_CHANCE", 0.01, 0.0, 1.0);
            d("VENOM_MISFORTUNE_TRIP_CHANCE", 0.05, 0.0, 1.0);
            d("VENOM_SPLASH_CHANCE", 0.1, 0.0, 1.0);
            d("VENOM_TELEPORT_CHANCE", 0.05, 0.0, 1.0);
            i("VENOM_TOOL_BREAK_DIVISOR", 3, 1, 1000000);
            d("WEAPON_SHOOTER_DAMAGE_MULTIPLIER", 1.0);
            i("WEAPON_SHOOTER_DURABILITY", 384, 1, 1000000);
            i("WEAPON_SHOOTER_MANA_COST", 150);
            d("WEAPON_SHOOTER_PROJECTILE_SPEED", 1.0);
        }
    }

    /** How the client shows things. */
    private static final class Client extends Values {
        /**
         * Defines the client display values; the naming and type rules are the same as in Server.
         */
        Client(ModConfigSpec.Builder builder) {
            super(builder);
            b("CACHE_IMAGES", true);
            // With a floor of 3, CHAIN_QUALITY has the highest floor of the client values.
            i("CHAIN_QUALITY", 16, 3, 256);
            i("CLIENT_GUI_ARCANA_PLACEMENT_X", 4, -100000, 100000);
            i("CLIENT_GUI_ARCANA_PLACEMENT_Y", 4, -100000, 100000);
            i("EXPLOSION_PARTICLE_QUALITY", 16, 1, 256);
            b("FAE_NOISE", true);
            d("FOG_PROJECTOR_MAX_RADIUS", 32.0);
            i("LEY_RENDER_DISTANCE", 4);
            i("LEY_RENDER_HEIGHT", 128, -1000, 1000);
            b("LEY_RUNES", true);
            d("MYSTIC_STAFF_BEAM_VOLUME_FACTOR", 1.0);
            b("MYSTIC_STAFF_EXPLOSION_SOUND", true);
            b("NO_SHADERS", false);
            d("POWER_CONSOLIDATION_FOG_RADIUS", 32.0);
            d("POWER_CONSOLIDATION_KINGSBRAND_RING_SPEED", 1.0);
            d("SCROLL_CASE_RING_SPEED", 1.0);
            i("SELECTIVE_DISPLACEMENT_HOLD_TIME", 10);
            b("SHOW_MISTMOTHER_KINGSBRAND_COOLDOWN", true);
            b("SHOW_SELECTED_ENTITY", true);
            i("SMOKE_RING_PARTICLE_QUALITY", 16, 1, 256);
        }
    }
}
