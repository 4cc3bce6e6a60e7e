package com.selvitec.magic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * A group of skills carried by one {@link MagicItem}, with the accent colour of its HUD card and the caster that
 * starts its spells. Every skill of every set also gets one global index, in registration order: that index is what
 * cast, cooldown and FX payloads carry.
 */
public final class SkillSet {
    private static final List<SkillSet> SETS = new ArrayList<>();
    private static final List<Skill> SKILLS = new ArrayList<>();
    private static final Map<Skill, SkillSet> OWNER = new IdentityHashMap<>();

    public final Identifier id;
    public final int accent;
    public final List<Skill> skills;
    private final BiPredicate<ServerPlayer, Skill> caster;

    private SkillSet(Identifier id, int accent, List<Skill> skills, BiPredicate<ServerPlayer, Skill> caster) {
        this.id = id;
        this.accent = accent;
        this.skills = skills;
        this.caster = caster;
    }

    /** Registers a set; {@code cast} starts a skill's spell and answers whether it started. */
    @SuppressWarnings("unchecked")
    public static synchronized <S extends Skill> SkillSet register(Identifier id, int accent, S[] skills,
            BiPredicate<ServerPlayer, S> cast) {
        final SkillSet set = new SkillSet(id, accent, List.of(skills),
                (player, skill) -> cast.test(player, (S) skill));
        for (final S skill : skills) {
            if (OWNER.putIfAbsent(skill, set) != null) throw new IllegalStateException("Skill registered twice: " + skill.id());
            SKILLS.add(skill);
        }
        SETS.add(set);
        return set;
    }

    /** Every registered set, in registration order. */
    public static List<SkillSet> all() {
        return Collections.unmodifiableList(SETS);
    }

    /** The set that holds the skill, or null for an unregistered one. */
    public static SkillSet of(Skill skill) {
        return OWNER.get(skill);
    }

    /** The skill's global index, or -1 for an unregistered one. */
    public static int indexOf(Skill skill) {
        for (int i = 0; i < SKILLS.size(); i++) if (SKILLS.get(i) == skill) return i;
        return -1;
    }

    /** The skill at a global index, or null when the index is out of range (it may come from the network). */
    public static Skill byIndex(int index) {
        return index >= 0 && index < SKILLS.size() ? SKILLS.get(index) : null;
    }

    public static int skillCount() {
        return SKILLS.size();
    }

    /** Starts the skill's spell for the player; true when it started. */
    boolean cast(ServerPlayer player, Skill skill) {
        return this.caster.test(player, skill);
    }

    /** The skill's card art, as a GUI sprite id: {@code <ns>:skill/<set>/<skill>}. */
    public Identifier art(Skill skill) {
        return Identifier.fromNamespaceAndPath(this.id.getNamespace(), "skill/" + this.id.getPath() + "/" + skill.id());
    }

    /** The translation key of the skill's key mapping: {@code key.<ns>.<set>.<skill>}. */
    public String keyName(Skill skill) {
        return "key." + this.id.getNamespace() + "." + this.id.getPath() + "." + skill.id();
    }
}
