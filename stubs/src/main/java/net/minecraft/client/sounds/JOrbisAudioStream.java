// Stand-in for Minecraft's JOrbisAudioStream: decodes an Ogg Vorbis stream to float samples with the JOrbis library.
package net.minecraft.client.sounds;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import it.unimi.dsi.fastutil.floats.FloatConsumer;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;

public class JOrbisAudioStream implements AutoCloseable {
    private static final int READ = 4096;
    private final InputStream input;
    private final SyncState sync = new SyncState();
    private final StreamState stream = new StreamState();
    private final Page page = new Page();
    private final Packet packet = new Packet();
    private final Info info = new Info();
    private final DspState dsp = new DspState();
    private final Block block = new Block(dsp);
    private final AudioFormat format;

    /** Reads the three Vorbis header packets. */
    public JOrbisAudioStream(InputStream input) throws IOException {
        this.input = input;
        sync.init();
        Comment comment = new Comment();
        info.init();
        comment.init();
        if (!nextPage()) {
            throw new IOException("the Ogg stream is empty");
        }
        stream.init(page.serialno());
        stream.pagein(page);
        int headers = 0;
        while (headers < 3) {
            int result = stream.packetout(packet);
            if (result == 1) {
                if (info.synthesis_headerin(comment, packet) < 0) {
                    throw new IOException("the stream is not Vorbis");
                }
                headers++;
            } else if (result == 0) {
                if (!nextPage()) {
                    throw new IOException("the Vorbis headers are cut short");
                }
                stream.pagein(page);
            } else {
                throw new IOException("a Vorbis header is corrupt");
            }
        }
        dsp.synthesis_init(info);
        block.init(dsp);
        format = new AudioFormat(info.rate, 16, info.channels, true, false);
    }

    public AudioFormat getFormat() {
        return format;
    }

    /** Hands the samples of the next audio packet to the output, channels interleaved; false at the end. */
    public boolean readChunk(FloatConsumer output) throws IOException {
        while (true) {
            int result = stream.packetout(packet);
            if (result == 1) {
                if (block.synthesis(packet) == 0) {
                    dsp.synthesis_blockin(block);
                }
                float[][][] pcm = new float[1][][];
                int[] index = new int[info.channels];
                int samples;
                while ((samples = dsp.synthesis_pcmout(pcm, index)) > 0) {
                    for (int i = 0; i < samples; i++) {
                        for (int channel = 0; channel < info.channels; channel++) {
                            output.accept(pcm[0][channel][index[channel] + i]);
                        }
                    }
                    dsp.synthesis_read(samples);
                }
                return true;
            }
            if (result == 0) {
                if (!nextPage()) {
                    return false;
                }
                stream.pagein(page);
            }
        }
    }

    /** The next whole Ogg page, reading more of the input as needed; false at its end. */
    private boolean nextPage() throws IOException {
        while (true) {
            int result = sync.pageout(page);
            if (result == 1) {
                return true;
            }
            if (result == 0) {
                int at = sync.buffer(READ);
                int read = input.read(sync.data, at, READ);
                if (read <= 0) {
                    return false;
                }
                sync.wrote(read);
            }
        }
    }

    @Override
    public void close() throws IOException {
        input.close();
    }
}
