// Stand-in for Minecraft's JukeboxSong: a music disc's song: its sound, its title, its length and comparator signal.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public record JukeboxSong(Holder<SoundEvent> soundEvent, Component description, float lengthInSeconds, int comparatorOutput) {
    /** The game's song of that name: sound music_disc.NAME, title jukebox_song.NAMESPACE.NAME. */
    public static JukeboxSong named(Identifier id) {
        Identifier sound = Identifier.fromNamespaceAndPath(id.getNamespace(), "music_disc." + id.getPath());
        return new JukeboxSong(Holder.direct(SoundEvent.createVariableRangeEvent(sound)),
                Component.translatable("jukebox_song." + id.getNamespace() + "." + id.getPath()), 180.0F, 1);
    }

    /** The song's id, read back from its sound. */
    public Identifier id() {
        Identifier sound = soundEvent.value().location();
        return Identifier.fromNamespaceAndPath(sound.getNamespace(), sound.getPath().substring("music_disc.".length()));
    }
}
