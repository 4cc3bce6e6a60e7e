package com.selvitec.avatar.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.JOrbisAudioStream;

/**
 * Decodes an avatar's Ogg Vorbis sounds into 16-bit PCM held in memory.
 */
public final class AvatarOgg {
	/**
	 * At most this many bytes of Ogg are accepted, so a hostile avatar cannot
	 * fill the client's memory.
	 */
	public static final int MAX_FILE_BYTES = 256 * 1024;

	/**
	 * The most bytes all of an avatar's sounds may take together.
	 */
	public static final int MAX_AVATAR_BYTES = 1024 * 1024;

	/**
	 * The most bytes one sound may decode to: 16 MiB, about 87 seconds of 48 kHz stereo, more than
	 * a file within {@link #MAX_FILE_BYTES} holds at usual bit rates.
	 */
	public static final int MAX_DECODED_BYTES = 64 * MAX_FILE_BYTES;

	private AvatarOgg() {
	}

	public record Decoded(AudioFormat format, ByteBuffer pcm, long durationMillis) {
	}

	/**
	 * Decode ogg vorbis into pcm s16 in one shot.
	 *
	 * @param ogg the whole file, which must start "OggS"
	 * @return its audio, decoded
	 * @throws IOException if it is not a readable vorbis file
	 */
	public static Decoded decode(final byte[] ogg) throws IOException {
		// The size is checked before any decoding, so an oversized file is rejected without being
		// read.
		if (ogg.length > MAX_FILE_BYTES) {
			throw new IOException("the sound is " + ogg.length + " bytes; the limit is " + MAX_FILE_BYTES);
		}
		// The four-byte Ogg capture pattern must come first, or the decoder is never started.
		if (ogg.length < 4 || ogg[0] != 'O' || ogg[1] != 'g' || ogg[2] != 'g' || ogg[3] != 'S') {
			throw new IOException("the sound is not an Ogg file");
		}
		final JOrbisAudioStream stream = new JOrbisAudioStream(new ByteArrayInputStream(ogg));
		final AudioFormat source = stream.getFormat();
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			while (stream.readChunk((float sample) -> {
				// Each sample is clamped to [-1, 1] and scaled, so 1.0 becomes 32767 and -1.0
				// becomes -32767. The low byte is written first.
				final int value = Math.round(Math.max(-1.0F, Math.min(1.0F, sample)) * 32767.0F);
				out.write(value & 0xFF);
				out.write((value >> 8) & 0xFF);
			})) {
				// every sample lands in `out`
				if (out.size() > MAX_DECODED_BYTES) {
					throw new IOException("the decoded sound exceeds " + MAX_DECODED_BYTES + " bytes");
				}
			}
		} finally {
			stream.close();
		}
		// At least one channel, so the frame count below never divides by zero.
		final int channels = Math.max(1, source.getChannels());
		final float rate = source.getSampleRate();
		// signed, little-endian, as the samples were written above.
		final AudioFormat format = new AudioFormat(rate, 16, channels, true, false);
		final byte[] bytes = out.toByteArray();
		final ByteBuffer pcm = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.nativeOrder());
		pcm.put(bytes).flip();
		// we present 16bit pcm so one sample-frame = 2*channels bytes
		final long frames = bytes.length / (2 * (long) channels);
		// For example, 88200 bytes of stereo is 22050 frames; at 44100 Hz that is 500 ms. A rate
		// of zero or less gives 0.
		final long millis = rate <= 0 ? 0 : Math.round(frames * 1000.0 / rate);
		return new Decoded(format, pcm, millis);
	}
}
