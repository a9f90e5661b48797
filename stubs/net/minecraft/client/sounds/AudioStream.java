// Stand-in for Minecraft: decoded audio read from a stream
package net.minecraft.client.sounds;

import java.io.Closeable;

public interface AudioStream extends Closeable {
}
