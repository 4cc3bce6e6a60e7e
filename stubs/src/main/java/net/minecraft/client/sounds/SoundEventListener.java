// Stand-in for Minecraft's SoundEventListener: told of each sound the sound manager starts, as the subtitles are.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public interface SoundEventListener {
    void onPlaySound(SoundInstance sound, WeighedSoundEvents soundSet, float range);
}
