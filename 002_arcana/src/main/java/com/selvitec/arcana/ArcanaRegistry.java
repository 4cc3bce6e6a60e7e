/*
 * Supplies string identifiers as public static fields, grouped by a prefix in the field name:
 * BLOCK_, ITEM_, EFFECT_, ENCHANT_, PARTICLE_, SOUND_ and ENTITY_. The class has no methods and no
 * instance state, and other code reads the fields directly. Field names and values often diverge
 * (BLOCK_ARCANE_CIRCLE_PROJECTION holds "circle_mirror_forging"), so a search for a string seen in
 * data or logs must use the value, not the field name. Every value uses only lowercase letters,
 * digits, underscores and dots, which are the characters a Minecraft resource location path
 * accepts; a new value with capitals or spaces would not be a valid path.
 */
package com.selvitec.arcana;

/**
 * The fields are neither final nor private, so any class may reassign one, and later readers see
 * the new string. They are also not constant variables, so a switch case label cannot name them.
 */
public class ArcanaRegistry {

    /**
     * BLOCK_ARCANE_CIRCLE_PROJECTOR takes the "circle_" prefix like the circle blocks below, while
     * BLOCK_ARCANE_CIRCLE itself holds "arcane_circle". Picking out circle blocks by value prefix
     * would therefore count the projector and miss "arcane_circle".
     */
    public static String BLOCK_ARCANE_CIRCLE_PROJECTOR = "circle_projector";
    public static String BLOCK_FOG_PROJECTOR = "fog_projector";
    public static String BLOCK_SPELL_CLOTH = "spell_cloth";
    public static String BLOCK_BLACK_FIRE = "black_fire";
    public static String BLOCK_MANA_CIRCUIT = "mana_circuit";
    public static String BLOCK_MURKY_WATER = "murky_water";
    public static String BLOCK_MANA_CIRCUIT_MAGITECH = "artificed_mana_circuit";
    public static String BLOCK_ARCANE_CIRCLE = "arcane_circle";

    /**
     * The field is named BLOCK_..._BLOCK, yet its value is just "unseen_barrier", with no
     * "circle_" prefix and no ward suffix.
     */
    public static String BLOCK_INVISIBLE_BARRIER_BLOCK = "unseen_barrier";

    /**
     * Barrier circles: each value is "circle_" plus a "_ward" word. Each has a scroll in the
     * ITEM_BOUNDARY_*_SCROLL group whose value swaps "circle_" for "scroll_" (circle_alarm_ward
     * pairs with scroll_alarm_ward). The field names say BARRIER or ENCLOSURE and never say ward.
     */
    public static String BLOCK_ARCANE_CIRCLE_ALARM_BARRIER = "circle_alarm_ward";
    public static String BLOCK_ARCANE_CIRCLE_DISPLACEMENT_BARRIER = "circle_shifting_ward";
    public static String BLOCK_ARCANE_CIRCLE_TANGIBLE_BARRIER = "circle_solid_ward";
    public static String BLOCK_ARCANE_CIRCLE_GRAVITY_BARRIER = "circle_gravity_ward";
    public static String BLOCK_ARCANE_CIRCLE_RAISE_ENCLOSURE = "circle_rampart_ward";
    public static String BLOCK_ARCANE_CIRCLE_DRAIN_LIFE_BARRIER = "circle_draining_ward";

    /**
     * In this run, covenant, power_gathering, catalyst_exchange, wear_exchange, chronal_exchange,
     * alchemical_exchange, scrying, even_displacement and ordered_shift have no matching "scroll_"
     * value among the items. Every other circle here pairs with a scroll by suffix, e.g.
     * circle_tempering with scroll_tempering, even though the field says STRENGTHENING.
     */
    public static String BLOCK_ARCANE_CIRCLE_CONTRACT = "circle_covenant";
    public static String BLOCK_ARCANE_CIRCLE_STRENGTHENING = "circle_tempering";
    public static String BLOCK_ARCANE_CIRCLE_PROJECTION = "circle_mirror_forging";
    public static String BLOCK_ARCANE_CIRCLE_INNER_REALM = "circle_inner_realm";
    public static String BLOCK_ARCANE_CIRCLE_HOARD_GATE = "circle_hoard_gate";
    public static String BLOCK_ARCANE_CIRCLE_WEAPON_SHOOTER = "circle_arms_volley";
    public static String BLOCK_ARCANE_CIRCLE_POWER_CONSOLIDATION = "circle_power_gathering";
    public static String BLOCK_ARCANE_CIRCLE_PROXIMITY_PROJECTION = "circle_ember_darts";
    public static String BLOCK_ARCANE_CIRCLE_CATALYST_EXCHANGE = "circle_catalyst_exchange";
    public static String BLOCK_ARCANE_CIRCLE_DURABILITY_EXCHANGE = "circle_wear_exchange";
    public static String BLOCK_ARCANE_CIRCLE_DAMAGE_EXCHANGE = "circle_wound_exchange";
    public static String BLOCK_ARCANE_CIRCLE_CHRONAL_EXCHANGE = "circle_chronal_exchange";
    public static String BLOCK_ARCANE_CIRCLE_ALCHEMICAL_EXCHANGE = "circle_alchemical_exchange";
    public static String BLOCK_ARCANE_CIRCLE_IMMUNITY_EXCHANGE = "circle_immunity_exchange";
    public static String BLOCK_ARCANE_CIRCLE_SCRYING = "circle_scrying";
    public static String BLOCK_ARCANE_CIRCLE_PROJECTILE_DISPLACEMENT = "circle_missile_shift";
    public static String BLOCK_ARCANE_CIRCLE_PROTECTIVE_DISPLACEMENT = "circle_sheltering_shift";
    public static String BLOCK_ARCANE_CIRCLE_EQUIVALENT_DISPLACEMENT = "circle_even_displacement";
    public static String BLOCK_ARCANE_CIRCLE_ORDERED_DISPLACEMENT = "circle_ordered_shift";
    public static String BLOCK_ARCANE_CIRCLE_MENTAL_DISPLACEMENT = "circle_mind_shift";
    public static String BLOCK_ARCANE_CIRCLE_ASCENSION = "circle_ascension";

    /**
     * Gaze circles share their suffix with a scroll even where the field names differ. So
     * BLOCK_ARCANE_CIRCLE_PREDICTION ("circle_foresight_gaze") and ITEM_CLAIRVOYANCE_EYES_SCROLL
     * ("scroll_foresight_gaze") belong together. Only "circle_fae_sight" in this run lacks the
     * "_gaze" ending.
     */
    public static String BLOCK_ARCANE_CIRCLE_MYSTIC_EYES = "circle_binding_gaze";
    public static String BLOCK_ARCANE_CIRCLE_PREDICTION = "circle_foresight_gaze";
    public static String BLOCK_ARCANE_CIRCLE_DEATH_COLLECTION = "circle_reaping_gaze";
    public static String BLOCK_ARCANE_CIRCLE_REVERSION_EYES = "circle_reversal_gaze";
    public static String BLOCK_ARCANE_CIRCLE_BLACK_FLAME = "circle_black_flame_gaze";
    public static String BLOCK_ARCANE_CIRCLE_FAY_SIGHT = "circle_fae_sight";

    /**
     * SWAP_FAMILIAR holds "circle_familiar_swap", with the word order reversed from the field
     * name, and its scroll likewise holds "scroll_familiar_swap".
     */
    public static String BLOCK_ARCANE_CIRCLE_FAMILIARS_GARDEN = "circle_familiars_garden";
    public static String BLOCK_ARCANE_CIRCLE_SWAP_FAMILIAR = "circle_familiar_swap";
    public static String BLOCK_ARCANE_CIRCLE_RECALL_FAMILIAR = "circle_recall_familiar";
    public static String BLOCK_ARCANE_CIRCLE_SUMMON_FAMILIAR = "circle_summon_familiar";

    /**
     * BLOCK_ARCANE_CIRCLE_INSIGHT uses the "_gaze" ending like the gaze run above. POSSESS_ENTITY
     * holds "circle_borrowed_sight", matching the value of ITEM_POSSESS_ENTITY_SCROLL.
     */
    public static String BLOCK_ARCANE_CIRCLE_BUTTERFLY_EFFECT = "circle_butterfly_effect";
    public static String BLOCK_ARCANE_CIRCLE_INSIGHT = "circle_insight_gaze";
    public static String BLOCK_ARCANE_CIRCLE_POSSESS_ENTITY = "circle_borrowed_sight";

    /**
     * BLOCK_ARCANE_CIRCLE_MYSTIC_STAFF holds "circle_bursting_mana". That is the same suffix as
     * ITEM_EXPLOSION_STAFF_SCROLL and the stem of ITEM_EXPLOSION_STAFF ("bursting_mana_staff"), so
     * three differently named fields share one word.
     */
    public static String BLOCK_ARCANE_CIRCLE_SEVENFOLD_BLOOM = "circle_sevenfold_bloom";
    public static String BLOCK_ARCANE_CIRCLE_MYSTIC_STAFF = "circle_bursting_mana";
    public static String BLOCK_ARCANE_CIRCLE_SPATIAL_DISORIENTATION = "circle_warped_space";
    public static String BLOCK_ARCANE_CIRCLE_BORROWED_AUTHORITY = "circle_borrowed_mandate";
    public static String BLOCK_ARCANE_CIRCLE_DAMAGE_REPLICATION = "circle_shared_pain";
    public static String BLOCK_ARCANE_CIRCLE_CHALICE_OF_DAWN = "circle_chalice_of_dawn";
    public static String BLOCK_ARCANE_CIRCLE_RETRIBUTION = "circle_retribution";
    public static String BLOCK_ARCANE_CIRCLE_PRESENCE_CONCEALMENT = "circle_veiled_presence";

    /**
     * Every circle in this run has a scroll whose value differs only in the "scroll_" prefix, e.g.
     * circle_probability_shift and scroll_probability_shift. The related EFFECT_PROBABILITY_ALTER
     * instead keeps the field's wording ("probability_alter").
     */
    public static String BLOCK_ARCANE_CIRCLE_HEX_BOLT = "circle_hex_bolt";
    public static String BLOCK_ARCANE_CIRCLE_LIGHT_DOWNPOUR = "circle_light_downpour";
    public static String BLOCK_ARCANE_CIRCLE_BINDING_VOW = "circle_binding_vow";
    public static String BLOCK_ARCANE_CIRCLE_PROBABILITY_ALTER = "circle_probability_shift";
    public static String BLOCK_ARCANE_CIRCLE_SELECTIVE_DISPLACEMENT = "circle_chosen_swap";

    /**
     * "scroll_case" and "scroll_case_first_art" begin with "scroll_" but have no circle
     * counterpart, so a "scroll_" prefix alone does not mark a spell scroll.
     */
    public static String ITEM_GUIDEBOOK = "arcanist_compendium";
    public static String ITEM_FUNBOOK = "revel_book";
    public static String ITEM_DAGGER = "ritual_dagger";
    public static String ITEM_WEAPON_SHOOTER_BOW = "arms_volley_bow";
    public static String ITEM_KINGSBRAND = "kingsbrand";
    public static String ITEM_USURPERS_EDGE = "usurpers_edge";
    public static String ITEM_MISTMOTHER = "mistmother_blade";
    public static String ITEM_HAMMER = "grinding_hammer";
    public static String ITEM_ISLE_SPIRE = "spire_of_the_isles";
    public static String ITEM_SCROLL_CASE = "scroll_case";
    public static String ITEM_ATTUNER = "attuner";
    public static String ITEM_ATTUNED_DIAMOND = "attuned_diamond";
    public static String ITEM_ATTUNED_EMERALD = "attuned_emerald";
    public static String ITEM_PESTLE = "pestle";
    public static String ITEM_FOGVEIL = "fogveil_knives";
    public static String ITEM_SAGE_STAFF = "sages_rod";
    public static String ITEM_REPLICA = "mirror_bulwark";
    public static String ITEM_SCROLL_CASE_FIRST_ART = "scroll_case_first_art";
    public static String ITEM_MORTAR = "mortar";
    public static String ITEM_VENOM = "venom_jar";
    public static String ITEM_FAECAKE = "fae_cake";
    public static String ITEM_MORTAR_AND_PESTLE = "mortar_and_pestle";
    public static String ITEM_PROXIMITY_PROJECTION_KEYS = "ember_darts";
    public static String ITEM_MURKY_BUCKET = "murky_water_bucket";
    public static String ITEM_HOARD_GATE_GAUNTLET = "hoard_gate_gauntlet";

    /**
     * Every powder value begins "powdered_", and the ender pearl and ender eye are spelled out in
     * full where the field names shorten them to ENDER and EYE.
     */
    public static String ITEM_POWDERED_DIAMOND = "powdered_diamond";
    public static String ITEM_POWDERED_EMERALD = "powdered_emerald";
    public static String ITEM_POWDERED_ENDER = "powdered_ender_pearl";
    public static String ITEM_POWDERED_EYE = "powdered_ender_eye";
    public static String ITEM_POWDERED_GOLD = "powdered_gold";
    public static String ITEM_POWDERED_IRON = "powdered_iron";
    public static String ITEM_POWDERED_QUARTZ = "powdered_quartz";
    public static String ITEM_FAE_ESSENCE = "fae_essence";

    /**
     * These staff values end in "_staff", while the matching circles and scrolls drop that word
     * (circle_warped_space, scroll_warped_space for ITEM_SPATIAL_STAFF).
     */
    public static String ITEM_EXPLOSION_STAFF = "bursting_mana_staff";
    public static String ITEM_SPATIAL_STAFF = "warped_space_staff";
    public static String ITEM_PACTBREAKER = "pactbreaker";

    /**
     * The field names say BOUNDARY and the values say ward. Each value is the matching barrier
     * circle's value with "circle_" replaced by "scroll_".
     */
    public static String ITEM_BOUNDARY_DISPLACEMENT_SCROLL = "scroll_shifting_ward";
    public static String ITEM_BOUNDARY_ALARM_SCROLL = "scroll_alarm_ward";
    public static String ITEM_BOUNDARY_RAISE_ENCLOSURE_SCROLL = "scroll_rampart_ward";
    public static String ITEM_BOUNDARY_TANGIBLE_SCROLL = "scroll_solid_ward";
    public static String ITEM_BOUNDARY_GRAVITY_SCROLL = "scroll_gravity_ward";
    public static String ITEM_BOUNDARY_DRAIN_LIFE_SCROLL = "scroll_draining_ward";

    /**
     * Each spell-scroll value is "scroll_" plus the suffix of the circle block it pairs with. For
     * example, ITEM_BINDING_EYES_SCROLL holds "scroll_binding_gaze" to match
     * "circle_binding_gaze", not the field's EYES wording.
     */
    public static String ITEM_WEAPON_SHOOTER_SCROLL = "scroll_arms_volley";
    public static String ITEM_PROJECTION_SCROLL = "scroll_mirror_forging";
    public static String ITEM_INNER_REALM_SCROLL = "scroll_inner_realm";
    public static String ITEM_STRENGTHENING_SCROLL = "scroll_tempering";
    public static String ITEM_HOARD_GATE_SCROLL = "scroll_hoard_gate";
    public static String ITEM_PROXIMITY_PROJECTION_SCROLL = "scroll_ember_darts";
    public static String ITEM_DAMAGE_EXCHANGE_SCROLL = "scroll_wound_exchange";
    public static String ITEM_IMMUNITY_EXCHANGE_SCROLL = "scroll_immunity_exchange";
    public static String ITEM_PROJECTILE_DISPLACEMENT_SCROLL = "scroll_missile_shift";
    public static String ITEM_PROTECTIVE_DISPLACEMENT_SCROLL = "scroll_sheltering_shift";
    public static String ITEM_ASCENSION_SCROLL = "scroll_ascension";
    public static String ITEM_MENTAL_DISPLACEMENT_SCROLL = "scroll_mind_shift";
    public static String ITEM_BINDING_EYES_SCROLL = "scroll_binding_gaze";
    public static String ITEM_BLACK_FLAME_EYES_SCROLL = "scroll_black_flame_gaze";
    public static String ITEM_CLAIRVOYANCE_EYES_SCROLL = "scroll_foresight_gaze";
    public static String ITEM_DEATH_COLLECTION_EYES_SCROLL = "scroll_reaping_gaze";
    public static String ITEM_FAY_SIGHT_EYES_SCROLL = "scroll_fae_sight";
    public static String ITEM_REVERSION_EYES_SCROLL = "scroll_reversal_gaze";
    public static String ITEM_INSIGHT_EYES_SCROLL = "scroll_insight_gaze";
    public static String ITEM_FAMILIAR_GARDEN_SCROLL = "scroll_familiars_garden";
    public static String ITEM_POSSESS_ENTITY_SCROLL = "scroll_borrowed_sight";
    public static String ITEM_RECALL_FAMILIAR_SCROLL = "scroll_recall_familiar";
    public static String ITEM_SUMMON_FAMILIAR_SCROLL = "scroll_summon_familiar";
    public static String ITEM_BUTTERFLY_EFFECT_SCROLL = "scroll_butterfly_effect";
    public static String ITEM_SWAP_FAMILIAR_SCROLL = "scroll_familiar_swap";
    public static String ITEM_SPATIAL_DISORIENTATION_SCROLL = "scroll_warped_space";
    public static String ITEM_SEVENFOLD_BLOOM_SCROLL = "scroll_sevenfold_bloom";
    public static String ITEM_DAMAGE_REPLICATION_SCROLL = "scroll_shared_pain";
    public static String ITEM_EXPLOSION_STAFF_SCROLL = "scroll_bursting_mana";
    public static String ITEM_BORROWED_AUTHORITY_SCROLL = "scroll_borrowed_mandate";
    public static String ITEM_CHALICE_OF_DAWN_SCROLL = "scroll_chalice_of_dawn";
    public static String ITEM_RETRIBUTION_SCROLL = "scroll_retribution";
    public static String ITEM_PRESENCE_CONCEALMENT_SCROLL = "scroll_veiled_presence";

    public static String ITEM_HEX_BOLT_SCROLL = "scroll_hex_bolt";
    public static String ITEM_BINDING_VOW_SCROLL = "scroll_binding_vow";
    public static String ITEM_LIGHT_DOWNPOUR_SCROLL = "scroll_light_downpour";
    public static String ITEM_PROBABILITY_ALTER_SCROLL = "scroll_probability_shift";
    public static String ITEM_SELECTIVE_DISPLACEMENT_SCROLL = "scroll_chosen_swap";

    /**
     * These two items have no circle or scroll pairing. ITEM_PLAYWRIGHT holds "playwrights_quill",
     * which is a different string from the "playwright_bookcloning" serializer name in
     * ArcanaRecipes.
     */
    public static String ITEM_MATCHLOCK = "thunderline_matchlock";
    public static String ITEM_PLAYWRIGHT = "playwrights_quill";

    /**
     * Unlike most block and item values, all but four effect values are the lowercased field name.
     * The four exceptions are CLAIRVOYANCE and INSIGHT, which add "_eyes", FOGVEIL_INVISIBILITY,
     * and REPLICA_SHOCKWAVE_COOLDOWN. So EFFECT_BINDING_EYES holds "binding_eyes", while its
     * circle holds "circle_binding_gaze".
     */
    public static String EFFECT_BORROWED_AUTHORITY = "borrowed_authority";
    public static String EFFECT_BINDING_EYES = "binding_eyes";
    public static String EFFECT_BOUND = "bound";
    public static String EFFECT_REVERSION_EYES = "reversion_eyes";
    public static String EFFECT_REVERTED = "reverted";
    public static String EFFECT_FAY_SIGHT_EYES = "fay_sight_eyes";
    public static String EFFECT_BLACK_FLAME_EYES = "black_flame_eyes";
    public static String EFFECT_BLACK_BURNING = "black_burning";
    public static String EFFECT_CLAIRVOYANCE = "clairvoyance_eyes";
    public static String EFFECT_DEATH_COLLECTION_EYES = "death_collection_eyes";
    public static String EFFECT_FEAR = "fear";
    public static String EFFECT_INTERESTING_BLOCK = "interesting_block";
    public static String EFFECT_PEACEFUL_GARDEN = "peaceful_garden";
    public static String EFFECT_BLEEDING = "bleeding";
    public static String EFFECT_IMMUNITY_EXCHANGE = "immunity_exchange";
    public static String EFFECT_INSIGHT = "insight_eyes";
    public static String EFFECT_MISFORTUNE = "misfortune";
    public static String EFFECT_CONFUSION = "confusion";
    public static String EFFECT_WOUNDED = "wounded";
    public static String EFFECT_CM_COOLDOWN = "cm_cooldown";
    public static String EFFECT_RAGE = "rage";
    public static String EFFECT_WALL_STICK = "wall_stick";
    public static String EFFECT_AUTHORITY_JUMP = "authority_jump";
    public static String EFFECT_ACTING = "acting";
    public static String EFFECT_ABYSS = "abyss";
    public static String EFFECT_BA_COOLDOWN = "ba_cooldown";
    public static String EFFECT_MANA_TAKEN_COOLDOWN = "mana_taken_cooldown";
    public static String EFFECT_FLUNG = "flung";
    /**
     * EFFECT_FORESIGHT ("foresight") and EFFECT_CLAIRVOYANCE ("clairvoyance_eyes") are distinct
     * strings, even though the circle and scroll paired with the clairvoyance scroll use
     * "foresight_gaze".
     */
    public static String EFFECT_FORESIGHT = "foresight";
    public static String EFFECT_ZAP_COOLDOWN = "zap_cooldown";
    public static String EFFECT_FOGVEIL_COOLDOWN = "fogveil_cooldown";
    public static String EFFECT_FOGVEIL_INVIS_COOLDOWN = "fogveil_invis_cooldown";
    /**
     * This holds the shortened "fogveil_invis", the same stem as the cooldown above it, so the two
     * values differ only by the "_cooldown" suffix.
     */
    public static String EFFECT_FOGVEIL_INVISIBILITY = "fogveil_invis";
    /**
     * This is one of the four effect fields whose value is not the lowercased field name;
     * "rpsw_cooldown" is kept as written.
     */
    public static String EFFECT_REPLICA_SHOCKWAVE_COOLDOWN = "rpsw_cooldown";
    public static String EFFECT_PROBABILITY_ALTER = "probability_alter";
    public static String EFFECT_SELECTIVE_DISPLACEMENT_COOLDOWN = "selective_displacement_cooldown";
    public static String EFFECT_SELECTIVE_DISPLACEMENT = "selective_displacement";

    /**
     * This is the only enchantment identifier in the class.
     */
    public static String ENCHANT_PROJECTOR = "projector";

    /**
     * Particle values repeat the "particle_" prefix from the field name, unlike the other groups.
     * PARTICLE_FOG1 adds an underscore before the digit ("particle_fog_1").
     */
    public static String PARTICLE_PETAL = "particle_petal";
    public static String PARTICLE_RED_LIGHTNING = "particle_red_lightning";
    public static String PARTICLE_YELLOW_LIGHTNING = "particle_yellow_lightning";
    public static String PARTICLE_FOG1 = "particle_fog_1";
    public static String PARTICLE_RED_MAGIC = "particle_red_magic";
    public static String PARTICLE_YELLOW_MAGIC = "particle_yellow_magic";
    public static String PARTICLE_BLACK_MAGIC = "particle_black_magic";
    public static String PARTICLE_RED_MAGIC_BIG = "particle_red_magic_big";
    public static String PARTICLE_BLACK_MAGIC_BIG = "particle_black_magic_big";

    /**
     * Sound values are dot-separated, group then name (fae.chime1), and this is the only group
     * here that uses dots. The drums sit under "matchlock." although their fields say WAR_DRUM,
     * and SOUND_SMITE sits under "kingsbrand.".
     */
    public static String SOUND_FAE_CHIME_1 = "fae.chime1";
    public static String SOUND_FAE_CHIME_2 = "fae.chime2";
    public static String SOUND_FAE_CHIME_3 = "fae.chime3";
    public static String SOUND_FAE_CHIME_4 = "fae.chime4";
    public static String SOUND_BEAM_TWINKLE = "beam.twinkle";
    public static String SOUND_CHAINS = "chain.pull";
    public static String SOUND_SMITE = "kingsbrand.smite";
    public static String SOUND_WAR_DRUM1 = "matchlock.war_drum1";
    public static String SOUND_WAR_DRUM2 = "matchlock.war_drum2";
    public static String SOUND_WAR_DRUM3 = "matchlock.war_drum3";
    public static String SOUND_WAR_DRUMBIG = "matchlock.war_drumbig";
    public static String SOUND_WAR_DRUMBOSS = "matchlock.war_drumboss";
    public static String SOUND_WAR_DRUMFIRE = "matchlock.war_drumfire";
    public static String SOUND_EXPLODE = "mystic.explode";

    /**
     * All but four entity values end in "_entity"; familiar, venom_swarm, butterfly and fae do
     * not. That suffix therefore cannot be relied on to recognise an entity name.
     */
    public static String ENTITY_WEAPON_PROJECTILE = "weapon_projectile_entity";
    public static String ENTITY_GATE_WEAPON_PROJECTILE = "gate_weapon_projectile_entity";
    public static String ENTITY_MENTAL_DISPLACEMENT = "mental_displacement_entity";
    public static String ENTITY_EXPLOSION_ARCANE_CIRCLE = "explosion_arcane_circle_entity";
    public static String ENTITY_AOE_EXPLOSION_ARCANE_CIRCLE = "aoe_explosion_arcane_circle_entity";
    public static String ENTITY_REPLICA_TELEPORT = "replica_teleport_entity";
    public static String ENTITY_BEAM_ARCANE_CIRCLE = "beam_arcane_circle_entity";
    public static String ENTITY_FAMILIAR = "familiar";
    public static String ENTITY_VENOM = "venom_swarm";

    public static String ENTITY_SMITE = "smite_entity";
    public static String ENTITY_RADIANT_BRAND_SMITE = "radiant_brand_smite_entity";

    public static String ENTITY_LIGHTNING = "lightning_entity";
    public static String ENTITY_LIGHTNING_BOLT = "lightning_bolt_entity";
    public static String ENTITY_MISTMOTHER_BALL = "mistmother_ball_entity";
    public static String ENTITY_SEVENFOLD_BLOOM = "sevenfold_bloom_entity";
    public static String ENTITY_GATE_CHAIN = "gate_chain_entity";
    public static String ENTITY_BUTTERFLY = "butterfly";
    public static String ENTITY_SPATIAL_DISORIENTATION = "spatial_disorientation_entity";
    public static String ENTITY_AUTHORITY = "authority_entity";
    public static String ENTITY_FAE = "fae";
    public static String ENTITY_HEX_BOLT = "hex_bolt_entity";
    public static String ENTITY_BEAM_PROJECTILE = "beam_projectile_entity";
    public static String ENTITY_LIGHT_DOWNPOUR = "light_downpour_entity";
    public static String ENTITY_LIGHT_DOWNPOUR_BEAM = "light_downpour_beam_entity";
    /**
     * ENTITY_ISLE_SPIRE holds "isle_spire_entity", while ITEM_ISLE_SPIRE holds
     * "spire_of_the_isles". The item and entity values for the same field stem do not share
     * wording.
     */
    public static String ENTITY_ISLE_SPIRE = "isle_spire_entity";
    public static String ENTITY_PLAYWRIGHT = "playwright_entity";
    public static String ENTITY_GUN_BEAM_PROJECTILE = "gun_beam_projectile_entity";
    public static String ENTITY_GUN = "gun_entity";

}
