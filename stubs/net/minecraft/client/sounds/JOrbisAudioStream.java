// Stand-in for Minecraft: the Ogg Vorbis stream decoder. Decodes nothing: it reads the Ogg pages for the format
// (the Vorbis identification header) and the length (the last granule position), and refuses what isn't Ogg Vorbis.
package net.minecraft.client.sounds;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import javax.sound.sampled.AudioFormat;

public class JOrbisAudioStream implements AudioStream {
    private final InputStream input;
    private AudioFormat format;
    private long samples;

    public JOrbisAudioStream(InputStream input) throws IOException {
        this.input = input;
        DataInputStream in = new DataInputStream(input);
        byte[] header = new byte[27];
        // The constructor reads every page to the end of the stream, so the input is used up when
        // it returns; vanilla reads only the headers here and decodes audio later, as it is read.
        for (int pages = 0; in.readNBytes(header, 0, 27) == 27 && new String(header, 0, 4).equals("OggS"); pages++) {
            ByteBuffer page = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            int size = 0;
            for (byte lacing : in.readNBytes(header[26] & 0xFF)) size += lacing & 0xFF;
            byte[] data = new byte[size];
            in.readFully(data);
            if (pages == 0 && size >= 16 && data[0] == 1 && new String(data, 1, 6).equals("vorbis")) {
                ByteBuffer id = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                format = new AudioFormat(id.getInt(12), 16, data[11], true, false);
            }
            if (page.getLong(6) != -1L) samples = page.getLong(6);
        }
        if (format == null) throw new IOException("not an Ogg Vorbis stream");
    }

    @Override public void close() throws IOException { input.close(); }

    @Override public String toString() {
        return String.format(Locale.ROOT, "Ogg Vorbis, %d ch, %.0f Hz, %.1f s",
                format.getChannels(), format.getSampleRate(), samples / format.getSampleRate());
    }
}
