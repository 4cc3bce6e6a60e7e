/*
 * Declares the mod's sound events as static constants and registers them with the game's sound
 * event registry. Each constant is built by add, which turns a path into an identifier, creates a
 * variable-range sound event for it and records the pair in an insertion-ordered map. Static
 * fields initialize in textual order, so loading the class fills that map before any method runs.
 * init then walks the map and registers each pair, and count reports how many distinct identifiers
 * were collected. Lists and arrays further down reuse the same instances as pools of related cues.
 */
package com.selvitec.registry;

import com.selvitec.SelvitecMaxMod;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * Mod sound events, collected in declaration order and registered via {@link #init()}.
 * Every event is a {@code createVariableRangeEvent}.
 */
public final class SelvitecSounds {

    /**
     * Private and empty because the class only holds static constants; every member is static, so
     * no instance is ever needed.
     */
    private SelvitecSounds() {}

    /**
     * Must be declared before the first add call. Static initializers run top to bottom, so if
     * this field sat below STAFF_SELECT it would still be null when add ran, and class loading
     * would fail with a NullPointerException. The linked map keeps insertion order, so
     * registration follows declaration order. Keys are identifiers, so adding the same path twice
     * keeps the first key's position but replaces its value with the second event, and only that
     * second instance gets registered.
     */
    private static final Map<Identifier, SoundEvent> ALL = new LinkedHashMap<>();

    /**
     * The string passed to add is the identifier path, not the field name. Renaming the field
     * leaves the registered id unchanged, while editing the string changes the id that sound
     * definitions and callers resolve against. Touching this or any other constant triggers class
     * initialization, which runs every add below but registers nothing until init is called.
     */
    public static final SoundEvent STAFF_SELECT = add("staff_select");

    // ---- Doors ----
    public static final SoundEvent DOOR_CELL_BARS        = add("door.cell_bars");
    /**
     * Open and close are separate events, so a door can sound different in each direction. The
     * cell bars, paper screen and glass slide doors have a single event each.
     */
    public static final SoundEvent DOOR_PNEUMATIC_OPEN   = add("door.pneumatic_open");
    public static final SoundEvent DOOR_PNEUMATIC_CLOSE  = add("door.pneumatic_close");
    public static final SoundEvent DOOR_PAPER_SCREEN     = add("door.paper_screen");
    public static final SoundEvent DOOR_BULKHEAD_OPEN    = add("door.bulkhead_open");
    public static final SoundEvent DOOR_BULKHEAD_CLOSE   = add("door.bulkhead_close");
    public static final SoundEvent DOOR_WEATHERED_GATE_OPEN   = add("door.weathered_gate_open");
    public static final SoundEvent DOOR_WEATHERED_GATE_CLOSE  = add("door.weathered_gate_close");
    public static final SoundEvent DOOR_WEATHERED_GATE_CLOSED = add("door.weathered_gate_closed");
    public static final SoundEvent DOOR_GLASS_SLIDE      = add("door.glass_slide");
    public static final SoundEvent DOOR_GREAT_OPENING    = add("door.great_opening");
    public static final SoundEvent DOOR_GREAT_CLOSING    = add("door.great_closing");
    public static final SoundEvent DOOR_GREAT_CLOSED     = add("door.great_closed");
    /**
     * BLOCK_GONG sits among the door cues, but its path uses the block segment, so its definition
     * key starts with block rather than door.
     */
    public static final SoundEvent BLOCK_GONG            = add("block.gong");

    // ---- Creature SFX ----
    public static final SoundEvent GLIMMERWISP_POP            = add("creature.glimmerwisp.pop");
    /**
     * Paths under creature carry a second segment per creature, here glimmerwisp, so all of one
     * creature's keys share a common prefix.
     */
    public static final SoundEvent GLIMMERWISP_PUFF           = add("creature.glimmerwisp.puff");
    // Snaremaw family — shared core voice + sprout-specific cue.
    public static final SoundEvent SNAREMAW_BITE              = add("creature.snaremaw.bite");
    /**
     * The snaremaw core cues share the creature.snaremaw segment, and none of them is pooled, so
     * each is reached only through its own field.
     */
    public static final SoundEvent SNAREMAW_DIE               = add("creature.snaremaw.die");
    public static final SoundEvent SNAREMAW_EMERGE            = add("creature.snaremaw.emerge");
    public static final SoundEvent SNAREMAW_GRUNT             = add("creature.snaremaw.grunt");
    public static final SoundEvent SNAREMAW_HURT              = add("creature.snaremaw.hurt");
    public static final SoundEvent SNAREMAW_PANT              = add("creature.snaremaw.pant");
    public static final SoundEvent SNAREMAW_PANT_OPEN         = add("creature.snaremaw.pant_open");
    public static final SoundEvent SNAREMAW_RETREAT           = add("creature.snaremaw.retreat");
    public static final SoundEvent SNAREMAW_RUSTLE            = add("creature.snaremaw.rustle");
    /**
     * Although the field keeps the SNAREMAW_ prefix, its path segment is snaremaw_sprout rather
     * than snaremaw, so its key differs from the rest of the family in that segment.
     */
    public static final SoundEvent SNAREMAW_SPROUT_EAT        = add("creature.snaremaw_sprout.eat");
    // Gemback — step + death cues.
    public static final SoundEvent GEMBACK_STEP               = add("creature.gemback.step");
    /**
     * Gemback has only step and death events; any other gemback cue would need its own add call
     * here before it exists in the registry.
     */
    public static final SoundEvent GEMBACK_DIE                = add("creature.gemback.die");
    // Forgebound Colossus — swings, movement, vocalizations, theme.
    public static final SoundEvent COLOSSUS_WHOOSH            = add("creature.forgebound_colossus.whoosh");
    /**
     * The COLOSSUS_ fields map to the forgebound_colossus path segment, so searching the
     * definitions by the field prefix will not find them.
     */
    public static final SoundEvent COLOSSUS_CREAK             = add("creature.forgebound_colossus.creak");
    public static final SoundEvent COLOSSUS_GRUNT_2           = add("creature.forgebound_colossus.grunt_2");
    public static final SoundEvent COLOSSUS_GRUNT_3           = add("creature.forgebound_colossus.grunt_3");
    public static final SoundEvent COLOSSUS_HURT              = add("creature.forgebound_colossus.hurt");
    public static final SoundEvent COLOSSUS_PRE_SWING_1       = add("creature.forgebound_colossus.pre_swing_1");
    public static final SoundEvent COLOSSUS_PRE_SWING_2       = add("creature.forgebound_colossus.pre_swing_2");
    public static final SoundEvent COLOSSUS_PRE_SWING_3       = add("creature.forgebound_colossus.pre_swing_3");
    public static final SoundEvent COLOSSUS_PULL_1            = add("creature.forgebound_colossus.pull_1");
    public static final SoundEvent COLOSSUS_PULL_5            = add("creature.forgebound_colossus.pull_5");
    public static final SoundEvent COLOSSUS_RELEASE_2         = add("creature.forgebound_colossus.release_2");
    public static final SoundEvent COLOSSUS_SCREAM            = add("creature.forgebound_colossus.scream");
    public static final SoundEvent COLOSSUS_SHOUT_2           = add("creature.forgebound_colossus.shout_2");
    public static final SoundEvent COLOSSUS_SWING_1           = add("creature.forgebound_colossus.swing_1");
    public static final SoundEvent COLOSSUS_SWING_2           = add("creature.forgebound_colossus.swing_2");
    public static final SoundEvent COLOSSUS_SWING_3           = add("creature.forgebound_colossus.swing_3");
    public static final SoundEvent COLOSSUS_AMBIENT           = add("creature.forgebound_colossus.ambient");
    /**
     * Theme cues are registered exactly like short effects: as variable-range events, how far they
     * carry depends on the volume passed when played, not on a fixed range.
     */
    public static final SoundEvent COLOSSUS_THEME             = add("creature.forgebound_colossus.theme");
    // Rimefang — breaths, attacks, vocalizations, movement.
    public static final SoundEvent RIMEFANG_ROAR              = add("creature.rimefang.roar");
    public static final SoundEvent RIMEFANG_WHOOSH            = add("creature.rimefang.whoosh");
    /**
     * The breath start and breath events are separate from each other, and neither belongs to
     * RIMEFANG_BREATH, which holds only BREATH_1 and BREATH_2.
     */
    public static final SoundEvent RIMEFANG_ICE_BREATH        = add("creature.rimefang.ice_breath");
    public static final SoundEvent RIMEFANG_ICE_BREATH_START  = add("creature.rimefang.ice_breath_start");
    public static final SoundEvent RIMEFANG_ICE_BALL_CHARGE   = add("creature.rimefang.ice_ball_charge");
    public static final SoundEvent RIMEFANG_ICE_BALL_SHOOT    = add("creature.rimefang.ice_ball_shoot");
    public static final SoundEvent RIMEFANG_STEP              = add("creature.rimefang.step");
    public static final SoundEvent RIMEFANG_LAND              = add("creature.rimefang.land");
    public static final SoundEvent RIMEFANG_ATTACK_1          = add("creature.rimefang.attack_1");
    public static final SoundEvent RIMEFANG_ATTACK_2          = add("creature.rimefang.attack_2");
    public static final SoundEvent RIMEFANG_ATTACK_3          = add("creature.rimefang.attack_3");
    public static final SoundEvent RIMEFANG_ATTACK_4          = add("creature.rimefang.attack_4");
    public static final SoundEvent RIMEFANG_DIE               = add("creature.rimefang.die");
    public static final SoundEvent RIMEFANG_BREATH_1          = add("creature.rimefang.breath_1");
    public static final SoundEvent RIMEFANG_BREATH_2          = add("creature.rimefang.breath_2");
    public static final SoundEvent RIMEFANG_GROWL_1           = add("creature.rimefang.growl_1");
    public static final SoundEvent RIMEFANG_GROWL_2           = add("creature.rimefang.growl_2");
    public static final SoundEvent RIMEFANG_WAKE              = add("creature.rimefang.wake");
    public static final SoundEvent RIMEFANG_ICE_CRACK         = add("creature.rimefang.ice_crack");
    /**
     * The numbered attack, breath and growl variants above are gathered into the pools that
     * follow. A new numbered variant must be added both here via add and to its pool list before
     * it can be reached through the pool.
     */
    public static final SoundEvent RIMEFANG_THEME             = add("creature.rimefang.theme");
    // Rimefang sound pools.
    public static final List<SoundEvent> RIMEFANG_ATTACK = List.of(
            RIMEFANG_ATTACK_1, RIMEFANG_ATTACK_2, RIMEFANG_ATTACK_3, RIMEFANG_ATTACK_4);
    /**
     * List.of builds an immutable list and throws on null elements, so each pool must come after
     * the fields it names. Placed above them, those fields would still be null during class
     * initialization and loading would fail. The pool holds the same instances that add put into
     * ALL.
     */
    public static final List<SoundEvent> RIMEFANG_BREATH = List.of(RIMEFANG_BREATH_1, RIMEFANG_BREATH_2);
    public static final List<SoundEvent> RIMEFANG_GROWL  = List.of(RIMEFANG_GROWL_1, RIMEFANG_GROWL_2);
    // Cliff Wyrm — roars, growls, grunts, wing flap, spit, swoop, land.
    public static final SoundEvent CLIFF_WYRM_FLAP            = add("creature.cliff_wyrm.flap");
    /**
     * Cliff wyrm paths use the cliff_wyrm segment; its numbered growl, grunt and roar variants
     * feed the three pools below, while flap, swoop, spit and land stay single.
     */
    public static final SoundEvent CLIFF_WYRM_GROWL_1         = add("creature.cliff_wyrm.growl_1");
    public static final SoundEvent CLIFF_WYRM_GROWL_2         = add("creature.cliff_wyrm.growl_2");
    public static final SoundEvent CLIFF_WYRM_GROWL_3         = add("creature.cliff_wyrm.growl_3");
    public static final SoundEvent CLIFF_WYRM_GRUNT_1         = add("creature.cliff_wyrm.grunt_1");
    public static final SoundEvent CLIFF_WYRM_GRUNT_2         = add("creature.cliff_wyrm.grunt_2");
    public static final SoundEvent CLIFF_WYRM_GRUNT_3         = add("creature.cliff_wyrm.grunt_3");
    public static final SoundEvent CLIFF_WYRM_ROAR_1          = add("creature.cliff_wyrm.roar_1");
    public static final SoundEvent CLIFF_WYRM_ROAR_2          = add("creature.cliff_wyrm.roar_2");
    public static final SoundEvent CLIFF_WYRM_ROAR_3          = add("creature.cliff_wyrm.roar_3");
    public static final SoundEvent CLIFF_WYRM_ROAR_4          = add("creature.cliff_wyrm.roar_4");
    public static final SoundEvent CLIFF_WYRM_SWOOP           = add("creature.cliff_wyrm.swoop");
    public static final SoundEvent CLIFF_WYRM_SPIT_CHARGE     = add("creature.cliff_wyrm.spit_charge");
    public static final SoundEvent CLIFF_WYRM_SPIT            = add("creature.cliff_wyrm.spit");
    public static final SoundEvent CLIFF_WYRM_SPIT_HISS       = add("creature.cliff_wyrm.spit_hiss");
    public static final SoundEvent CLIFF_WYRM_POISON_BURST    = add("creature.cliff_wyrm.poison_burst");
    public static final SoundEvent CLIFF_WYRM_LAND            = add("creature.cliff_wyrm.land");
    // Cliff Wyrm sound pools.
    public static final List<SoundEvent> CLIFF_WYRM_ROAR   = List.of(CLIFF_WYRM_ROAR_1, CLIFF_WYRM_ROAR_2, CLIFF_WYRM_ROAR_3, CLIFF_WYRM_ROAR_4);
    /**
     * The pools differ in size, four roars against three growls and three grunts, so an index
     * chosen for one pool is valid in another only if it is below that pool's size; for example,
     * index 3 exists only in CLIFF_WYRM_ROAR.
     */
    public static final List<SoundEvent> CLIFF_WYRM_GROWL  = List.of(CLIFF_WYRM_GROWL_1, CLIFF_WYRM_GROWL_2, CLIFF_WYRM_GROWL_3);
    public static final List<SoundEvent> CLIFF_WYRM_GRUNT  = List.of(CLIFF_WYRM_GRUNT_1, CLIFF_WYRM_GRUNT_2, CLIFF_WYRM_GRUNT_3);
    // Duskprowler — day and night form cues plus shared howl, shriek, transform and movement cues.
    public static final SoundEvent DUSKPROWLER_DAY_DEATH      = add("creature.duskprowler.day_death");
    /**
     * Day and night forms get separate paths prefixed day_ and night_ under the same duskprowler
     * segment; howl, shriek, paw and thud carry no form prefix.
     */
    public static final SoundEvent DUSKPROWLER_DAY_HURT_1     = add("creature.duskprowler.day_hurt_1");
    public static final SoundEvent DUSKPROWLER_DAY_HURT_2     = add("creature.duskprowler.day_hurt_2");
    public static final SoundEvent DUSKPROWLER_DAY_IDLE_1     = add("creature.duskprowler.day_idle_1");
    public static final SoundEvent DUSKPROWLER_DAY_IDLE_2     = add("creature.duskprowler.day_idle_2");
    public static final SoundEvent DUSKPROWLER_DAY_IDLE_3     = add("creature.duskprowler.day_idle_3");
    public static final SoundEvent DUSKPROWLER_DAY_IDLE_4     = add("creature.duskprowler.day_idle_4");
    public static final SoundEvent DUSKPROWLER_DAY_IDLE_5     = add("creature.duskprowler.day_idle_5");
    public static final SoundEvent DUSKPROWLER_DAY_TRANSFORM  = add("creature.duskprowler.day_transform");
    public static final SoundEvent DUSKPROWLER_NIGHT_ATTACK_1 = add("creature.duskprowler.night_attack_1");
    public static final SoundEvent DUSKPROWLER_NIGHT_ATTACK_2 = add("creature.duskprowler.night_attack_2");
    public static final SoundEvent DUSKPROWLER_NIGHT_ATTACK_BIG = add("creature.duskprowler.night_attack_big");
    public static final SoundEvent DUSKPROWLER_NIGHT_DEATH    = add("creature.duskprowler.night_death");
    public static final SoundEvent DUSKPROWLER_NIGHT_HURT_1   = add("creature.duskprowler.night_hurt_1");
    public static final SoundEvent DUSKPROWLER_NIGHT_HURT_2   = add("creature.duskprowler.night_hurt_2");
    public static final SoundEvent DUSKPROWLER_NIGHT_IDLE_1   = add("creature.duskprowler.night_idle_1");
    public static final SoundEvent DUSKPROWLER_NIGHT_IDLE_2   = add("creature.duskprowler.night_idle_2");
    public static final SoundEvent DUSKPROWLER_NIGHT_IDLE_3   = add("creature.duskprowler.night_idle_3");
    public static final SoundEvent DUSKPROWLER_NIGHT_IDLE_4   = add("creature.duskprowler.night_idle_4");
    public static final SoundEvent DUSKPROWLER_NIGHT_IDLE_5   = add("creature.duskprowler.night_idle_5");
    public static final SoundEvent DUSKPROWLER_HOWL           = add("creature.duskprowler.howl");
    public static final SoundEvent DUSKPROWLER_SHRIEK_1       = add("creature.duskprowler.shriek_1");
    public static final SoundEvent DUSKPROWLER_SHRIEK_2       = add("creature.duskprowler.shriek_2");
    public static final SoundEvent DUSKPROWLER_NIGHT_TRANSFORM = add("creature.duskprowler.night_transform");
    public static final SoundEvent DUSKPROWLER_PAW            = add("creature.duskprowler.paw");
    public static final SoundEvent DUSKPROWLER_THUD           = add("creature.duskprowler.thud");
    // Per-form sound pools; Day and Night use different sample sets.
    public static final List<SoundEvent> DUSKPROWLER_DAY_HURT  = List.of(DUSKPROWLER_DAY_HURT_1, DUSKPROWLER_DAY_HURT_2);
    /**
     * Day idle holds five events against two for day hurt, so index 4 exists here but not in
     * DUSKPROWLER_DAY_HURT.
     */
    public static final List<SoundEvent> DUSKPROWLER_DAY_IDLE  = List.of(
            DUSKPROWLER_DAY_IDLE_1, DUSKPROWLER_DAY_IDLE_2, DUSKPROWLER_DAY_IDLE_3,
            DUSKPROWLER_DAY_IDLE_4, DUSKPROWLER_DAY_IDLE_5);
    /**
     * Only the night form has an attack pool; DUSKPROWLER_NIGHT_ATTACK_BIG stays out of it, so it
     * is reachable only through its own field.
     */
    public static final List<SoundEvent> DUSKPROWLER_NIGHT_ATTACK = List.of(DUSKPROWLER_NIGHT_ATTACK_1, DUSKPROWLER_NIGHT_ATTACK_2);
    public static final List<SoundEvent> DUSKPROWLER_NIGHT_HURT   = List.of(DUSKPROWLER_NIGHT_HURT_1, DUSKPROWLER_NIGHT_HURT_2);
    public static final List<SoundEvent> DUSKPROWLER_NIGHT_IDLE   = List.of(
            DUSKPROWLER_NIGHT_IDLE_1, DUSKPROWLER_NIGHT_IDLE_2, DUSKPROWLER_NIGHT_IDLE_3,
            DUSKPROWLER_NIGHT_IDLE_4, DUSKPROWLER_NIGHT_IDLE_5);
    /**
     * The howl and both transform events belong to no pool, so they are reached through their
     * single fields.
     */
    public static final List<SoundEvent> DUSKPROWLER_SHRIEK       = List.of(DUSKPROWLER_SHRIEK_1, DUSKPROWLER_SHRIEK_2);
    // Cragling — attacks, spikes, rumbles.
    public static final SoundEvent CRAGLING_ATTACK         = add("creature.cragling.attack");
    /**
     * Cragling events have no numbered variants and no pools; each cue is one event reached
     * through its field.
     */
    public static final SoundEvent CRAGLING_DEATH          = add("creature.cragling.death");
    public static final SoundEvent CRAGLING_HURT           = add("creature.cragling.hurt");
    public static final SoundEvent CRAGLING_IDLE           = add("creature.cragling.idle");
    public static final SoundEvent CRAGLING_SLAM           = add("creature.cragling.slam");
    public static final SoundEvent CRAGLING_SPIKE_EMERGE   = add("creature.cragling.spike_emerge");
    public static final SoundEvent CRAGLING_SPIKE_FADE     = add("creature.cragling.spike_fade");
    public static final SoundEvent CRAGLING_SPIKE_BREAK    = add("creature.cragling.spike_break");
    public static final SoundEvent CRAGLING_RUMBLE         = add("creature.cragling.rumble");

    // Sun Chieftain — hurt/death/idle, attack cues and theme.
    public static final SoundEvent SUN_CHIEFTAIN_HURT      = add("creature.sun_chieftain.hurt");
    /**
     * The sun chieftain's bless cue is not in this group; it is registered under the effect paths
     * below as EFFECT_SUN_CHIEFTAIN_BLESS.
     */
    public static final SoundEvent SUN_CHIEFTAIN_DIE       = add("creature.sun_chieftain.die");
    public static final SoundEvent SUN_CHIEFTAIN_IDLE      = add("creature.sun_chieftain.idle");
    public static final SoundEvent SUN_CHIEFTAIN_ATTACK    = add("creature.sun_chieftain.attack");
    public static final SoundEvent SUN_CHIEFTAIN_STRIKE    = add("creature.sun_chieftain.strike");
    public static final SoundEvent SUN_CHIEFTAIN_ROAR      = add("creature.sun_chieftain.roar");
    public static final SoundEvent SUN_CHIEFTAIN_BELLY     = add("creature.sun_chieftain.belly");
    public static final SoundEvent SUN_CHIEFTAIN_BURST     = add("creature.sun_chieftain.burst");
    /**
     * This theme is an ordinary variable-range event like any other cue; nothing in add treats
     * theme paths differently.
     */
    public static final SoundEvent SUN_CHIEFTAIN_THEME     = add("creature.sun_chieftain.theme");

    // Effect cues.
    public static final SoundEvent EFFECT_SOLAR_BEAM        = add("effect.solar_beam");
    /**
     * Effect paths use a top-level effect segment rather than creature, and the supernova start,
     * blackhole and end cues nest one segment deeper under effect.supernova.
     */
    public static final SoundEvent EFFECT_SUNSTRIKE         = add("effect.sunstrike");
    public static final SoundEvent EFFECT_SUPERNOVA_START   = add("effect.supernova.start");
    public static final SoundEvent EFFECT_SUPERNOVA_BLACKHOLE = add("effect.supernova.blackhole");
    public static final SoundEvent EFFECT_SUPERNOVA_END     = add("effect.supernova.end");
    public static final SoundEvent EFFECT_BLOWDART          = add("effect.blowdart");
    public static final SoundEvent EFFECT_SUN_CHIEFTAIN_BLESS = add("effect.sun_chieftain.bless");

    // Sunmask — death/hurt/rattle and idle cues.
    public static final SoundEvent SUNMASK_DIE    = add("creature.sunmask.die");
    /**
     * The sunmask idle variants run from 1 to 8, but unlike the duskprowler idle sets they are not
     * gathered into a pool here, so choosing among them has to name the fields.
     */
    public static final SoundEvent SUNMASK_HURT   = add("creature.sunmask.hurt");
    public static final SoundEvent SUNMASK_RATTLE = add("creature.sunmask.rattle");
    public static final SoundEvent SUNMASK_IDLE_1 = add("creature.sunmask.idle_1");
    public static final SoundEvent SUNMASK_IDLE_2 = add("creature.sunmask.idle_2");
    public static final SoundEvent SUNMASK_IDLE_3 = add("creature.sunmask.idle_3");
    public static final SoundEvent SUNMASK_IDLE_4 = add("creature.sunmask.idle_4");
    public static final SoundEvent SUNMASK_IDLE_5 = add("creature.sunmask.idle_5");
    public static final SoundEvent SUNMASK_IDLE_6 = add("creature.sunmask.idle_6");
    public static final SoundEvent SUNMASK_IDLE_7 = add("creature.sunmask.idle_7");
    public static final SoundEvent SUNMASK_IDLE_8 = add("creature.sunmask.idle_8");
    // Attack, movement, heal and teleport cues.
    public static final SoundEvent SUNMASK_ATTACK_1 = add("creature.sunmask.attack_1");
    /**
     * Attack 1 to 3, heal start 1 to 3 and teleport 1 to 3 are likewise separate fields with no
     * pool, and SUNMASK_ATTACK_BIG stands apart from the numbered attacks.
     */
    public static final SoundEvent SUNMASK_ATTACK_2 = add("creature.sunmask.attack_2");
    public static final SoundEvent SUNMASK_ATTACK_3 = add("creature.sunmask.attack_3");
    public static final SoundEvent SUNMASK_ATTACK_BIG = add("creature.sunmask.attack_big");
    public static final SoundEvent SUNMASK_ROAR    = add("creature.sunmask.roar");
    public static final SoundEvent SUNMASK_ALERT   = add("creature.sunmask.alert");
    public static final SoundEvent SUNMASK_EMERGE  = add("creature.sunmask.emerge");
    public static final SoundEvent SUNMASK_RETRACT = add("creature.sunmask.retract");
    public static final SoundEvent SUNMASK_HEAL_START_1 = add("creature.sunmask.heal_start_1");
    public static final SoundEvent SUNMASK_HEAL_START_2 = add("creature.sunmask.heal_start_2");
    public static final SoundEvent SUNMASK_HEAL_START_3 = add("creature.sunmask.heal_start_3");
    /**
     * Nothing in add marks this event as looping: the registered event carries only its identifier
     * and range rule, so any looping has to come from where it is played.
     */
    public static final SoundEvent SUNMASK_HEAL_LOOP     = add("creature.sunmask.heal_loop");
    public static final SoundEvent SUNMASK_TELEPORT_1   = add("creature.sunmask.teleport_1");
    public static final SoundEvent SUNMASK_TELEPORT_2   = add("creature.sunmask.teleport_2");
    public static final SoundEvent SUNMASK_TELEPORT_3   = add("creature.sunmask.teleport_3");

    // Stoneshaper — voice, attack, test/disappear/gauntlet and theme cues.
    public static final SoundEvent STONESHAPER_ATTACK = add("creature.stoneshaper.attack");
    /**
     * Stoneshaper voice lines and its theme set share the stoneshaper segment; the theme is split
     * into intro, per-level halves, transition, outro and ending events, each registered on its
     * own.
     */
    public static final SoundEvent STONESHAPER_HURT = add("creature.stoneshaper.hurt");
    public static final SoundEvent STONESHAPER_DEATH = add("creature.stoneshaper.death");
    public static final SoundEvent STONESHAPER_GREETING = add("creature.stoneshaper.greeting");
    public static final SoundEvent STONESHAPER_HM = add("creature.stoneshaper.hm");
    public static final SoundEvent STONESHAPER_LAUGH = add("creature.stoneshaper.laugh");
    public static final SoundEvent STONESHAPER_TEST_START = add("creature.stoneshaper.test_start");
    public static final SoundEvent STONESHAPER_DISAPPOINT = add("creature.stoneshaper.disappoint");
    public static final SoundEvent STONESHAPER_CONGRATS = add("creature.stoneshaper.congrats");
    public static final SoundEvent STONESHAPER_DISAPPEAR = add("creature.stoneshaper.disappear");
    public static final SoundEvent STONESHAPER_DISAPPEAR_EFFECTS = add("creature.stoneshaper.disappear_effects");
    public static final SoundEvent STONESHAPER_CLAP = add("creature.stoneshaper.clap");
    public static final SoundEvent STONESHAPER_MAKE_GAUNTLET = add("creature.stoneshaper.make_gauntlet");
    public static final SoundEvent STONESHAPER_MAKE_GAUNTLET_EFFECTS = add("creature.stoneshaper.make_gauntlet_effects");
    public static final SoundEvent STONESHAPER_MAKE_GAUNTLET_PIECE = add("creature.stoneshaper.make_gauntlet_piece");
    public static final SoundEvent STONESHAPER_THEME = add("creature.stoneshaper.theme");
    public static final SoundEvent STONESHAPER_THEME_INTRO = add("creature.stoneshaper.theme_intro");
    /**
     * Level theme parts follow theme_levelN_M, with N from 1 to 3 and M of 1 or 2, giving six
     * fields. They are not collected into any pool or array, so any sequencing across them must
     * name the fields directly.
     */
    public static final SoundEvent STONESHAPER_THEME_LEVEL1_1 = add("creature.stoneshaper.theme_level1_1");
    public static final SoundEvent STONESHAPER_THEME_LEVEL1_2 = add("creature.stoneshaper.theme_level1_2");
    public static final SoundEvent STONESHAPER_THEME_LEVEL2_1 = add("creature.stoneshaper.theme_level2_1");
    public static final SoundEvent STONESHAPER_THEME_LEVEL2_2 = add("creature.stoneshaper.theme_level2_2");
    public static final SoundEvent STONESHAPER_THEME_LEVEL3_1 = add("creature.stoneshaper.theme_level3_1");
    public static final SoundEvent STONESHAPER_THEME_LEVEL3_2 = add("creature.stoneshaper.theme_level3_2");
    public static final SoundEvent STONESHAPER_THEME_OUTRO = add("creature.stoneshaper.theme_outro");
    public static final SoundEvent STONESHAPER_THEME_ENDING = add("creature.stoneshaper.theme_ending");
    public static final SoundEvent STONESHAPER_THEME_TRANSITION = add("creature.stoneshaper.theme_transition");
    public static final SoundEvent STONESHAPER_GROUND_HIT = add("creature.stoneshaper.ground_hit");
    // Geomancy crash, break, hit and rumble cues.
    public static final SoundEvent GEOMANCY_SMALL_CRASH       = add("creature.geomancy.small_crash");
    /**
     * Geomancy paths nest under creature.geomancy, so their definition keys start with creature
     * even though the fields carry no creature prefix.
     */
    public static final SoundEvent GEOMANCY_SMALL_ROCK_HIT    = add("creature.geomancy.small_rock_hit");
    public static final SoundEvent GEOMANCY_MAGIC_BIG         = add("creature.geomancy.magic_big");
    public static final SoundEvent GEOMANCY_BREAK_MEDIUM      = add("creature.geomancy.break_medium");
    public static final SoundEvent GEOMANCY_BREAK_MEDIUM_3    = add("creature.geomancy.break_medium_3");
    public static final SoundEvent GEOMANCY_BREAK_LARGE       = add("creature.geomancy.break_large");
    public static final SoundEvent GEOMANCY_HIT_MEDIUM_2      = add("creature.geomancy.hit_medium_2");
    public static final SoundEvent GEOMANCY_RUMBLE_1          = add("creature.geomancy.rumble_1");
    public static final SoundEvent GEOMANCY_RUMBLE_2          = add("creature.geomancy.rumble_2");
    public static final SoundEvent GEOMANCY_PLATFORM_CRUMBLE  = add("creature.geomancy.platform_crumble");

    // Star ability cues.
    public static final SoundEvent STAR_ARM        = add("star_arm");
    /**
     * The Star, Gungnir, Stars and Gravitia cues use flat underscore paths with no dot segments,
     * unlike the door and creature groups.
     */
    public static final SoundEvent STAR_PRESS      = add("star_press");
    public static final SoundEvent STAR_LOCK       = add("star_lock");
    public static final SoundEvent STAR_COUNTDOWN  = add("star_countdown");
    public static final SoundEvent STAR_ASCENT     = add("star_ascent");
    public static final SoundEvent STAR_GUN        = add("star_gun");
    public static final SoundEvent STAR_FIRE       = add("star_fire");
    public static final SoundEvent STAR_IMPACT     = add("star_impact");
    public static final SoundEvent STAR_BEAM       = add("star_beam");
    public static final SoundEvent STAR_COLLAPSE   = add("star_collapse");
    public static final SoundEvent STAR_AFTER      = add("star_after");
    public static final SoundEvent STAR_EVAC       = add("star_evac");

    // Gungnir ability cues.
    public static final SoundEvent GUNGNIR_MARK       = add("gungnir_mark");
    /**
     * Each Gungnir path is the field name lowercased with its prefix kept; for example,
     * GUNGNIR_MARK registers gungnir_mark.
     */
    public static final SoundEvent GUNGNIR_COUNTDOWN  = add("gungnir_countdown");
    public static final SoundEvent GUNGNIR_ASCENT     = add("gungnir_ascent");
    public static final SoundEvent GUNGNIR_RING       = add("gungnir_ring");
    public static final SoundEvent GUNGNIR_LOAD       = add("gungnir_load");
    public static final SoundEvent GUNGNIR_SPIN       = add("gungnir_spin");
    public static final SoundEvent GUNGNIR_RELEASE    = add("gungnir_release");
    public static final SoundEvent GUNGNIR_FLIGHT     = add("gungnir_flight");
    public static final SoundEvent GUNGNIR_HUSH       = add("gungnir_hush");
    public static final SoundEvent GUNGNIR_CRACK      = add("gungnir_crack");
    public static final SoundEvent GUNGNIR_BOOM       = add("gungnir_boom");
    public static final SoundEvent GUNGNIR_WIND       = add("gungnir_wind");
    public static final SoundEvent GUNGNIR_HUM        = add("gungnir_hum");

    // Stars ability cues.
    public static final SoundEvent STARS_MARK         = add("stars_mark");
    /**
     * STARS_ and STAR_ are separate groups. STARS_COUNTDOWN registers stars_countdown, while
     * STAR_COUNTDOWN registers star_countdown, so the two never collide in ALL.
     */
    public static final SoundEvent STARS_COUNTDOWN    = add("stars_countdown");
    /**
     * The paths stars_lock and star_lock differ by one letter, so copying a path between the two
     * groups silently points at the other group's id.
     */
    public static final SoundEvent STARS_LOCK         = add("stars_lock");
    public static final SoundEvent STARS_ASCENT       = add("stars_ascent");
    public static final SoundEvent STARS_ARRAY        = add("stars_array");
    public static final SoundEvent STARS_FIRE         = add("stars_fire");
    public static final SoundEvent STARS_RETURN       = add("stars_return");
    public static final SoundEvent STARS_FALL         = add("stars_fall");
    public static final SoundEvent STARS_LAND         = add("stars_land");
    public static final SoundEvent STARS_LINK         = add("stars_link");
    public static final SoundEvent STARS_FINALE       = add("stars_finale");
    public static final SoundEvent STARS_HUM          = add("stars_hum");

    // Tesseract — 16 rework cues.
    public static final SoundEvent TESSERACT_RW_01 = add("tesseract.rw_01");
    /**
     * Tesseract paths are zero-padded to two digits, tesseract.rw_01 through tesseract.rw_16, so
     * each field suffix and path suffix match character for character.
     */
    public static final SoundEvent TESSERACT_RW_02 = add("tesseract.rw_02");
    public static final SoundEvent TESSERACT_RW_03 = add("tesseract.rw_03");
    public static final SoundEvent TESSERACT_RW_04 = add("tesseract.rw_04");
    public static final SoundEvent TESSERACT_RW_05 = add("tesseract.rw_05");
    public static final SoundEvent TESSERACT_RW_06 = add("tesseract.rw_06");
    public static final SoundEvent TESSERACT_RW_07 = add("tesseract.rw_07");
    public static final SoundEvent TESSERACT_RW_08 = add("tesseract.rw_08");
    public static final SoundEvent TESSERACT_RW_09 = add("tesseract.rw_09");
    public static final SoundEvent TESSERACT_RW_10 = add("tesseract.rw_10");
    public static final SoundEvent TESSERACT_RW_11 = add("tesseract.rw_11");
    public static final SoundEvent TESSERACT_RW_12 = add("tesseract.rw_12");
    public static final SoundEvent TESSERACT_RW_13 = add("tesseract.rw_13");
    public static final SoundEvent TESSERACT_RW_14 = add("tesseract.rw_14");
    public static final SoundEvent TESSERACT_RW_15 = add("tesseract.rw_15");
    /**
     * The array below holds these sixteen in order, so cue rw_N sits at index N minus 1:
     * TESSERACT_RW_16 is element 15, and index 16 is out of bounds.
     */
    public static final SoundEvent TESSERACT_RW_16 = add("tesseract.rw_16");

    /** All 16 tesseract cues, indexed 0..15. */
    public static final SoundEvent[] TESSERACT_RW = {
            TESSERACT_RW_01, TESSERACT_RW_02, TESSERACT_RW_03, TESSERACT_RW_04,
            TESSERACT_RW_05, TESSERACT_RW_06, TESSERACT_RW_07, TESSERACT_RW_08,
            TESSERACT_RW_09, TESSERACT_RW_10, TESSERACT_RW_11, TESSERACT_RW_12,
            TESSERACT_RW_13, TESSERACT_RW_14, TESSERACT_RW_15, TESSERACT_RW_16,
    };

    // Gravitia ability cues.
    public static final SoundEvent GRAVITIA_MARK   = add("grav_mark");
    /**
     * Gravitia fields shorten to grav_ in their paths; for example, GRAVITIA_COUNTDOWN registers
     * grav_countdown, so no identifier contains the full word.
     */
    public static final SoundEvent GRAVITIA_COUNTDOWN = add("grav_countdown");
    public static final SoundEvent GRAVITIA_ASCENT = add("grav_ascent");
    public static final SoundEvent GRAVITIA_SPACE  = add("grav_space");
    public static final SoundEvent GRAVITIA_ASSEMBLE = add("grav_assemble");
    public static final SoundEvent GRAVITIA_TITLE  = add("grav_title");
    public static final SoundEvent GRAVITIA_LOCKED = add("grav_locked");
    public static final SoundEvent GRAVITIA_SPIN   = add("grav_spin");
    public static final SoundEvent GRAVITIA_FIRE   = add("grav_fire");
    public static final SoundEvent GRAVITIA_PUSH   = add("grav_push");
    public static final SoundEvent GRAVITIA_HOLD   = add("grav_hold");
    public static final SoundEvent GRAVITIA_DIVE   = add("grav_dive");
    public static final SoundEvent GRAVITIA_BURST  = add("grav_burst");
    public static final SoundEvent GRAVITIA_REJOIN = add("grav_rejoin");
    public static final SoundEvent GRAVITIA_LINE   = add("grav_line");
    public static final SoundEvent GRAVITIA_FLIGHT = add("grav_flight");
    public static final SoundEvent GRAVITIA_AFTER  = add("grav_after");
    public static final SoundEvent GRAVITIA_REFORM = add("grav_reform");
    public static final SoundEvent GRAVITIA_CHARGE = add("grav_charge");
    public static final SoundEvent GRAVITIA_DROP   = add("grav_drop");
    public static final SoundEvent GRAVITIA_REWORK = add("grav_rework");

    // Gravitia lock cues in small, medium and large size tiers.
    public static final SoundEvent GRAVITIA_LOCK_S1 = add("grav_lock_s1");
    /**
     * Lock tier paths end in s, m or l plus a number: small and medium have three variants each,
     * and large has two.
     */
    public static final SoundEvent GRAVITIA_LOCK_S2 = add("grav_lock_s2");
    public static final SoundEvent GRAVITIA_LOCK_S3 = add("grav_lock_s3");
    public static final SoundEvent GRAVITIA_LOCK_M1 = add("grav_lock_m1");
    public static final SoundEvent GRAVITIA_LOCK_M2 = add("grav_lock_m2");
    public static final SoundEvent GRAVITIA_LOCK_M3 = add("grav_lock_m3");
    public static final SoundEvent GRAVITIA_LOCK_L1 = add("grav_lock_l1");
    public static final SoundEvent GRAVITIA_LOCK_L2 = add("grav_lock_l2");

    /** Lock cue pools per size tier. */
    public static final SoundEvent[] GRAVITIA_LOCK_SMALL  = { GRAVITIA_LOCK_S1, GRAVITIA_LOCK_S2, GRAVITIA_LOCK_S3 };
    public static final SoundEvent[] GRAVITIA_LOCK_MEDIUM = { GRAVITIA_LOCK_M1, GRAVITIA_LOCK_M2, GRAVITIA_LOCK_M3 };
    /**
     * This tier holds two cues, while the small and medium tiers hold three, so an index valid for
     * the other tiers, such as 2, is out of bounds here; the only valid indexes are 0 and 1.
     */
    public static final SoundEvent[] GRAVITIA_LOCK_LARGE  = { GRAVITIA_LOCK_L1, GRAVITIA_LOCK_L2 };

    /**
     * Called once per constant during class initialization. The returned event is stored both in
     * the field and in ALL, so the field and the registered value are the same object.
     */
    private static SoundEvent add(String path) {
        // SelvitecMaxMod.id turns the path into the identifier used both as the map key and as the
        // event's own location, so the two can't drift apart.
        Identifier id = SelvitecMaxMod.id(path);
        // A variable-range event has no fixed hearing distance. Its range is 16 blocks at volume 1
        // or below and 16 times the volume above that, so playing at volume 4 carries 64 blocks.
        SoundEvent event = SoundEvent.createVariableRangeEvent(id);
        // put overwrites any earlier entry with the same identifier, so each path string must be
        // unique for every constant to be registered.
        ALL.put(id, event);
        // Returning the event lets each constant be declared and collected in one add call.
        return event;
    }

    /** Registers every collected sound event. */
    public static void init() {
        // Registers in the map's insertion order, which is declaration order. Calling this method
        // first completes class initialization, so every add has already run when the loop starts.
        // It must run while the built-in sound event registry still accepts entries, because a
        // frozen registry rejects new ones; a second call would try to register the same
        // identifiers again.
        ALL.forEach((id, event) -> Registry.register(BuiltInRegistries.SOUND_EVENT, id, event));
    }

    /**
     * Returns the number of distinct identifiers in ALL, which equals the number of add calls only
     * while every path is unique; it says nothing about whether init has run.
     */
    public static int count() {
        return ALL.size();
    }
}
