/*
 * Loops the rumble sound at a Rumbler's position and follows it while it rumbles. Each tick the
 * volume fades in over a ten-step timer while rumbling and fades out otherwise, scaled by the
 * rumbler's own volume. The sound stops itself once the fade is nearly gone and the rumbler
 * reports it has finished.
 */
package com.selvitec.client.creature.effect;

import com.selvitec.creature.anim.ControlledAnimation;
import com.selvitec.creature.geomancy.Rumbler;
import com.selvitec.registry.SelvitecSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

public class GroundRumbleSound extends AbstractTickableSoundInstance {
	private final Rumbler rumbler;
	private final ControlledAnimation volumeControl = new ControlledAnimation(10);
	private boolean active;

	public GroundRumbleSound(Rumbler rumbler) {
		super(SelvitecSounds.CRAGLING_RUMBLE, SoundSource.NEUTRAL, SoundInstance.createUnseededRandom());
		this.rumbler = rumbler;
		// Starts silent and fades in; canStartSilent lets the sound manager play it despite the
		// zero volume.
		this.volume = 0.0F;
		this.pitch = 1.0F;
		this.x = rumbler.getRumblerX();
		this.y = rumbler.getRumblerY();
		this.z = rumbler.getRumblerZ();
		this.volumeControl.setTimer(0);
		this.looping = true;
	}

	public void tick() {
		if (active) {
			volumeControl.increaseTimer();
		} else {
			volumeControl.decreaseTimer();
		}
		// Full fade times 3 times the rumbler's volume; a rumble volume of 0.5 gives 1.5 at full
		// fade.
		this.volume = volumeControl.getAnimationFraction() * 3 * rumbler.getRumbleVolume();
		this.pitch = rumbler.getRumblePitch();
		// Stopping needs both a fraction of 0.05 or less and a finished rumbler, so a pause in
		// rumbling only fades the sound.
		if (volumeControl.getAnimationFraction() <= 0.05 && (rumbler == null || rumbler.isFinishedRumbling())) {
			this.stop();
		}
		// active is updated after the volume, so the fade direction changes one tick after the
		// rumbler's state does.
		if (rumbler != null && rumbler.isRumbling()) {
			this.active = true;
			this.x = rumbler.getRumblerX();
			this.y = rumbler.getRumblerY();
			this.z = rumbler.getRumblerZ();
		} else {
			active = false;
		}
	}

	public boolean canStartSilent() {
		return true;
	}
}
