/*
 * Declares the mod's advancement criterion triggers. One deferred register over the built-in
 * trigger-type registry holds them all, and each constant is registered under its own id and built
 * by ArcanaTrigger's constructor. The mod's constructor attaches this register to the mod event
 * bus. Four ids are looked up in a rename table rather than written out.
 */
package com.selvitec.arcana.advancements;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.platform.registry.DeferredHolder;
import com.selvitec.arcana.platform.registry.DeferredRegister;

import java.util.Map;

import net.minecraft.advancements.triggers.CriterionTrigger;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Static finals initialise in declaration order when the class loads. TRIGGER_RENAME must
 * therefore stay declared above the holders that read it, or it would still be null when they call
 * get.
 */
public class ModTriggers {
	
	/**
	 * Maps a short key to the id actually registered: "matchlock" gives "thunderline_matchlock",
	 * so MATCHLOCK is registered as thunderline_matchlock. Map.get returns null for an unknown
	 * key, so only these four keys may be looked up.
	 */
	private static final Map<String, String> TRIGGER_RENAME = Map.of(
			"matchlock", "thunderline_matchlock",
			"mistmother", "mistmother_blade",
			"replica", "mirror_bulwark",
			"venom", "venom_jar"
			);

	/**
	 * Every trigger id below is in the "selvitec" namespace (modId).
	 */
	public static final DeferredRegister<CriterionTrigger<?>> TRIGGERS = DeferredRegister.create(BuiltInRegistries.TRIGGER_TYPES, SelvitecArcanaMod.modId);
	
	/**
	 * Each constant is its own ArcanaTrigger instance, and ids must stay unique within this
	 * register. BUTTERFLY is registered as "butterfly_effect", and SelvitecArcana takes the bare mod
	 * id as its path.
	 */
	public static final DeferredHolder<CriterionTrigger<?>, ArcanaTrigger> 
		SWITCHBACK = TRIGGERS.register("switchback", ArcanaTrigger::new),
		LESSER_CHALICE = TRIGGERS.register("lesser_chalice", ArcanaTrigger::new),
		GREATER_CHALICE = TRIGGERS.register("greater_chalice", ArcanaTrigger::new),
		FLYING_PIGS =  TRIGGERS.register("flying_pigs", ArcanaTrigger::new),
		BLADE_OF_THE_MERE = TRIGGERS.register("blade_of_the_mere", ArcanaTrigger::new),
		GREAT_BLAST = TRIGGERS.register("great_blast", ArcanaTrigger::new),
		SelvitecArcana = TRIGGERS.register(SelvitecArcanaMod.modId, ArcanaTrigger::new),
		MISTMOTHER = TRIGGERS.register(TRIGGER_RENAME.get("mistmother"), ArcanaTrigger::new),
		BREADCRUMBS = TRIGGERS.register("breadcrumbs", ArcanaTrigger::new),
		USURPERS_EDGE = TRIGGERS.register("usurpers_edge", ArcanaTrigger::new),
		HOARD_GATE = TRIGGERS.register("hoard_gate", ArcanaTrigger::new),
		VENOM = TRIGGERS.register(TRIGGER_RENAME.get("venom"), ArcanaTrigger::new),
		BEAM = TRIGGERS.register("beam", ArcanaTrigger::new),
		SAGE = TRIGGERS.register("sage", ArcanaTrigger::new),
		BUTTERFLY = TRIGGERS.register("butterfly_effect", ArcanaTrigger::new),
		HEX_BOLT = TRIGGERS.register("hex_bolt", ArcanaTrigger::new),
		REPLICA = TRIGGERS.register(TRIGGER_RENAME.get("replica"), ArcanaTrigger::new),
		MATCHLOCK = TRIGGERS.register(TRIGGER_RENAME.get("matchlock"), ArcanaTrigger::new),
		SECRET_KINGSBRAND = TRIGGERS.register("secret_kingsbrand", ArcanaTrigger::new)
		;
}
