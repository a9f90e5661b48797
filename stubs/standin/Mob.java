// Stand-in host: a mob summoned into the client's flat world (what Minecraft's mob entities are for the mod: a living, ageable target)
package standin;

import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.level.Level;

final class Mob extends AgeableMob {
    /** Local entity ids, far above the server's player ids. */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(100_000);

    Mob(Level level, String name, float health, boolean baby) {
        super(level, name, health);
        this.id = NEXT_ID.getAndIncrement();
        this.age = baby ? -24000 : 0;
    }
}
