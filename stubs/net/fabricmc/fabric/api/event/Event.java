// Stand-in for Fabric API: an event holding its registered listeners; the host calls them via listeners()
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) { listeners.add(listener); }

    /** Host side: the listeners in registration order. */
    public List<T> listeners() { return listeners; }
}
