package com.selvitec.rifle.shot;

import com.selvitec.SelvitecMaxMod;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * All the running {@link RifleSpell}s.
 */
public final class RifleSpells {
  private static final List<RifleSpell> ACTIVE = new ArrayList<>();
  private static final List<RifleSpell> PENDING = new ArrayList<>();
  private static boolean ticking;

  private RifleSpells() {
  }

  /**
   * Advances, then retires, the running spells.
   */
  public static void tick(final MinecraftServer server) {
    // While this is set, add() parks new spells in PENDING so ACTIVE is not changed under its
    // iterator.
    RifleSpells.ticking = true;
    final Iterator<RifleSpell> it = RifleSpells.ACTIVE.iterator();
    while (it.hasNext()) {
      final RifleSpell spell = it.next();
      boolean done;
      try {
        done = spell.tick();
      } catch (final RuntimeException e) {
        SelvitecMaxMod.LOGGER.error("Bolt rifle shot failed", e);
        // A spell that throws counts as finished and is ended and removed, not retried every tick.
        done = true;
      }
      if (done) {
        try {
          spell.onEnd();
        } catch (final RuntimeException e) {
          SelvitecMaxMod.LOGGER.error("Bolt rifle shot failed to end", e);
        }
        it.remove();
      }
    }
    RifleSpells.ticking = false;
    // Spells added during the loop get their first tick on the next server tick.
    RifleSpells.ACTIVE.addAll(RifleSpells.PENDING);
    RifleSpells.PENDING.clear();
  }

  /**
   * Ends the active spells and drops every spell.
   */
  public static void clear() {
    // Only active spells get onEnd; pending ones are dropped without it.
    RifleSpells.ACTIVE.forEach(RifleSpell::onEnd);
    RifleSpells.ACTIVE.clear();
    RifleSpells.PENDING.clear();
  }

  /**
   * Begins a spell; spells added while the spells are being ticked wait until that tick ends.
   */
  public static void add(final RifleSpell spell) {
    if (RifleSpells.ticking) RifleSpells.PENDING.add(spell);
    else RifleSpells.ACTIVE.add(spell);
  }

  /**
   * The caster's oldest spell (or null).
   */
  public static RifleSpell first(final UUID caster) {
    // ACTIVE is searched before PENDING, so insertion order decides the oldest.
    for (final List<RifleSpell> list : List.of(RifleSpells.ACTIVE, RifleSpells.PENDING)) {
      for (final RifleSpell spell : list) if (spell.casterId.equals(caster)) return spell;
    }
    return null;
  }

  /**
   * The caster's newest spell (or null)
   */
  public static RifleSpell newest(final UUID caster) {
    RifleSpell found = null;
    for (final List<RifleSpell> list : List.of(RifleSpells.ACTIVE, RifleSpells.PENDING)) {
      for (final RifleSpell spell : list) if (spell.casterId.equals(caster)) found = spell;
    }
    return found;
  }

  /**
   * Spells being run
   */
  public static List<RifleSpell> active() {
    // A copy, so callers cannot alter the running list.
    return List.copyOf(RifleSpells.ACTIVE);
  }
}
