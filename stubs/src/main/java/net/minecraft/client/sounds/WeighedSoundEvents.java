// Stand-in for Minecraft's WeighedSoundEvents: the sounds of one sound event, one picked by weight.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

public class WeighedSoundEvents {
    private final List<Sound> list = new ArrayList<>();
    private final Component subtitle;

    public WeighedSoundEvents(Identifier location, String subtitleKey) {
        this.subtitle = subtitleKey == null ? null : Component.translatable(subtitleKey);
    }

    public void addSound(Sound sound) {
        list.add(sound);
    }

    /** A sound by weight, or null when the event has none. */
    public Sound getSound(RandomSource random) {
        int total = list.stream().mapToInt(Sound::getWeight).sum();
        if (total <= 0) {
            return null;
        }
        int pick = random.nextInt(total);
        for (Sound sound : list) {
            pick -= sound.getWeight();
            if (pick < 0) {
                return sound;
            }
        }
        return list.get(list.size() - 1);
    }

    public Component getSubtitle() {
        return subtitle;
    }
}
