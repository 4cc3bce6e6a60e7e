/*
 * Registers the sound events in a deferred register. Each holder is registered under an
 * ArcanaRegistry name constant, and its supplier builds a variable-range SoundEvent whose location
 * uses the same constant under "selvitec". Holders are read elsewhere through get(), for example
 * BEAM_TWINKLE by BeamMovingSound. A new sound needs its constant, a holder line here, and the
 * matching asset entry under the same name.
 */
package com.selvitec.arcana.sounds;

import com.selvitec.arcana.ArcanaRegistry;
import com.selvitec.arcana.platform.registry.DeferredHolder;
import com.selvitec.arcana.platform.registry.DeferredRegister;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * Sound events in the "selvitec" namespace. Holders resolve only after this register has run, so
 * get() on them must wait until then.
 */
public class ModSounds {
    /**
     * Uses the same namespace that createSoundEvent puts into each event's location, so the
     * registry key and the event's own identifier agree.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "selvitec");


    /**
     * Both the registry name and the event path come from one constant, so they can't drift apart;
     * using different strings would register an event under a name that differs from its own
     * location.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> FAE_CHIME_1 = SOUNDS.register(ArcanaRegistry.SOUND_FAE_CHIME_1, () -> createSoundEvent(ArcanaRegistry.SOUND_FAE_CHIME_1));
    public static final DeferredHolder<SoundEvent, SoundEvent> FAE_CHIME_2 = SOUNDS.register(ArcanaRegistry.SOUND_FAE_CHIME_2, () -> createSoundEvent(ArcanaRegistry.SOUND_FAE_CHIME_2));
    public static final DeferredHolder<SoundEvent, SoundEvent> FAE_CHIME_3 = SOUNDS.register(ArcanaRegistry.SOUND_FAE_CHIME_3, () -> createSoundEvent(ArcanaRegistry.SOUND_FAE_CHIME_3));
    public static final DeferredHolder<SoundEvent, SoundEvent> FAE_CHIME_4 = SOUNDS.register(ArcanaRegistry.SOUND_FAE_CHIME_4, () -> createSoundEvent(ArcanaRegistry.SOUND_FAE_CHIME_4));
    public static final DeferredHolder<SoundEvent, SoundEvent> BEAM_TWINKLE = SOUNDS.register(ArcanaRegistry.SOUND_BEAM_TWINKLE, () -> createSoundEvent(ArcanaRegistry.SOUND_BEAM_TWINKLE));
    public static final DeferredHolder<SoundEvent, SoundEvent> CHAINS = SOUNDS.register(ArcanaRegistry.SOUND_CHAINS, () -> createSoundEvent(ArcanaRegistry.SOUND_CHAINS));
    public static final DeferredHolder<SoundEvent, SoundEvent> SMITE = SOUNDS.register(ArcanaRegistry.SOUND_SMITE, () -> createSoundEvent(ArcanaRegistry.SOUND_SMITE));

    /**
     * The drum variants follow the same pattern: one holder per constant, with no shared state
     * between them.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> WAR_DRUM1 = SOUNDS.register(ArcanaRegistry.SOUND_WAR_DRUM1, () -> createSoundEvent(ArcanaRegistry.SOUND_WAR_DRUM1));
    public static final DeferredHolder<SoundEvent, SoundEvent> WAR_DRUM2 = SOUNDS.register(ArcanaRegistry.SOUND_WAR_DRUM2, () -> createSoundEvent(ArcanaRegistry.SOUND_WAR_DRUM2));
    public static final DeferredHolder<SoundEvent, SoundEvent> WAR_DRUM3 = SOUNDS.register(ArcanaRegistry.SOUND_WAR_DRUM3, () -> createSoundEvent(ArcanaRegistry.SOUND_WAR_DRUM3));
    public static final DeferredHolder<SoundEvent, SoundEvent> WAR_DRUMBIG = SOUNDS.register(ArcanaRegistry.SOUND_WAR_DRUMBIG, () -> createSoundEvent(ArcanaRegistry.SOUND_WAR_DRUMBIG));
    public static final DeferredHolder<SoundEvent, SoundEvent> WAR_DRUMBOSS = SOUNDS.register(ArcanaRegistry.SOUND_WAR_DRUMBOSS, () -> createSoundEvent(ArcanaRegistry.SOUND_WAR_DRUMBOSS));
    public static final DeferredHolder<SoundEvent, SoundEvent> WAR_DRUMFIRE = SOUNDS.register(ArcanaRegistry.SOUND_WAR_DRUMFIRE, () -> createSoundEvent(ArcanaRegistry.SOUND_WAR_DRUMFIRE));

    /**
     * The field name differs from its constant, SOUND_EXPLODE, which is the name that is actually
     * registered.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> EXPLOSION = SOUNDS.register(ArcanaRegistry.SOUND_EXPLODE, () -> createSoundEvent(ArcanaRegistry.SOUND_EXPLODE));

    /**
     * A variable-range event has no fixed audible distance; its range follows the volume it is
     * played at.
     */
    private static SoundEvent createSoundEvent(String soundName) {
        Identifier soundID = Identifier.fromNamespaceAndPath("selvitec", soundName);
        return SoundEvent.createVariableRangeEvent(soundID);
    }
}
