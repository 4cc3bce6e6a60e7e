// Stand-in for Minecraft's JOrbisAudioStream: reads an Ogg Vorbis stream's format from its first header; it holds no Vorbis decoder, so reading samples fails.
package net.minecraft.client.sounds;

import it.unimi.dsi.fastutil.floats.FloatConsumer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;

public class JOrbisAudioStream implements AutoCloseable {
    private final InputStream input;
    private final AudioFormat format;

    /** Reads the first Ogg page, whose packet is the Vorbis identification header. */
    public JOrbisAudioStream(InputStream input) throws IOException {
        this.input = input;
        DataInputStream in = new DataInputStream(input);
        byte[] head = new byte[27];
        in.readFully(head);
        if (head[0] != 'O' || head[1] != 'g' || head[2] != 'g' || head[3] != 'S') {
            throw new IOException("not an Ogg page");
        }
        byte[] lacing = new byte[head[26] & 0xFF];
        in.readFully(lacing);
        int size = 0;
        for (byte b : lacing) {
            size += b & 0xFF;
        }
        byte[] packet = new byte[size];
        in.readFully(packet);
        if (size < 16 || packet[0] != 1 || !new String(packet, 1, 6, java.nio.charset.StandardCharsets.US_ASCII).equals("vorbis")) {
            throw new IOException("the stream is not Vorbis");
        }
        int channels = packet[11] & 0xFF;
        int rate = (packet[12] & 0xFF) | (packet[13] & 0xFF) << 8 | (packet[14] & 0xFF) << 16 | (packet[15] & 0xFF) << 24;
        this.format = new AudioFormat(rate, 16, channels, true, false);
    }

    public AudioFormat getFormat() {
        return format;
    }

    /** Hands the next decoded samples to the output; false at the end of the stream. */
    public boolean readChunk(FloatConsumer output) throws IOException {
        throw new IOException("the stand-in has no Vorbis decoder");
    }

    @Override
    public void close() throws IOException {
        input.close();
    }
}
