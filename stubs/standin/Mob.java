// Stand-in host: a mob summoned into the client's flat world (what Minecraft's mob entities are for the mod: a living, ageable target)
package standin;

import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.level.Level;

final class Mob extends AgeableMob {
    /** Ids of the entities the client host adds (mobs, lit TNT): counting down from the top, where the server's player ids (counting up from 1) never reach. */
    static final AtomicInteger NEXT_ID = new AtomicInteger(Integer.MAX_VALUE);

    Mob(Level level, String name, float health, boolean baby) {
        super(level, name, health);
        this.id = NEXT_ID.getAndDecrement();
        this.age = baby ? -24000 : 0;
    }
}
