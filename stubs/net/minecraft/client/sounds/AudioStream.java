// Stand-in for Minecraft: decoded audio read from a stream
package net.minecraft.client.sounds;

import java.io.Closeable;
import javax.sound.sampled.AudioFormat;

public interface AudioStream extends Closeable {
    AudioFormat getFormat();
}
