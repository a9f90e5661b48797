// Stand-in for Minecraft: encoder/decoder of a value on a buffer, with record composites
package net.minecraft.network.codec;

import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Has only decode, encode, of and composite, while Minecraft's StreamCodec also offers methods
 * such as map and apply.
 */
public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);

    static <B, V> StreamCodec<B, V> of(Encoder<B, V> encoder, Function<B, V> decoder) {
        return new StreamCodec<>() {
            @Override public V decode(B buffer) { return decoder.apply(buffer); }

            @Override public void encode(B buffer, V value) { encoder.encode(buffer, value); }
        };
    }

    interface Encoder<B, V> { void encode(B buffer, V value); }

    interface Function3<A, B, C, R> { R apply(A a, B b, C c); }

    interface Function4<A, B, C, D, R> { R apply(A a, B b, C c, D d); }

    interface Function6<A, B, C, D, E, F, R> { R apply(A a, B b, C c, D d, E e, F f); }

    interface Function7<A, B, C, D, E, F, G, R> { R apply(A a, B b, C c, D d, E e, F f, G g); }

    /** Encodes field i with codec i in order; decodes all fields in order and builds the value. */
    @SuppressWarnings("unchecked")
    private static <B, C> StreamCodec<B, C> fields(Function<Object[], C> factory, Object... codecsAndGetters) {
        int n = codecsAndGetters.length / 2;
        return of((buffer, value) -> {
            for (int i = 0; i < n; i++) {
                ((StreamCodec<B, Object>) codecsAndGetters[2 * i]).encode(buffer, ((Function<C, Object>) codecsAndGetters[2 * i + 1]).apply(value));
            }
        }, buffer -> {
            Object[] values = new Object[n];
            for (int i = 0; i < n; i++) values[i] = ((StreamCodec<B, Object>) codecsAndGetters[2 * i]).decode(buffer);
            return factory.apply(values);
        });
    }

    @SuppressWarnings("unchecked")
    static <B, C, T1> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, Function<T1, C> factory) {
        return fields(v -> factory.apply((T1) v[0]), c1, g1);
    }

    @SuppressWarnings("unchecked")
    static <B, C, T1, T2> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, StreamCodec<? super B, T2> c2, Function<C, T2> g2,
            BiFunction<T1, T2, C> factory) {
        return fields(v -> factory.apply((T1) v[0], (T2) v[1]), c1, g1, c2, g2);
    }

    @SuppressWarnings("unchecked")
    static <B, C, T1, T2, T3> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, StreamCodec<? super B, T2> c2, Function<C, T2> g2,
            StreamCodec<? super B, T3> c3, Function<C, T3> g3, Function3<T1, T2, T3, C> factory) {
        return fields(v -> factory.apply((T1) v[0], (T2) v[1], (T3) v[2]), c1, g1, c2, g2, c3, g3);
    }

    @SuppressWarnings("unchecked")
    static <B, C, T1, T2, T3, T4> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, StreamCodec<? super B, T2> c2, Function<C, T2> g2,
            StreamCodec<? super B, T3> c3, Function<C, T3> g3, StreamCodec<? super B, T4> c4, Function<C, T4> g4, Function4<T1, T2, T3, T4, C> factory) {
        return fields(v -> factory.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]), c1, g1, c2, g2, c3, g3, c4, g4);
    }

    /**
     * No five-field composite sits between the four- and six-field overloads here, unlike
     * Minecraft, which has one.
     */
    @SuppressWarnings("unchecked")
    static <B, C, T1, T2, T3, T4, T5, T6> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, StreamCodec<? super B, T2> c2, Function<C, T2> g2,
            StreamCodec<? super B, T3> c3, Function<C, T3> g3, StreamCodec<? super B, T4> c4, Function<C, T4> g4, StreamCodec<? super B, T5> c5, Function<C, T5> g5,
            StreamCodec<? super B, T6> c6, Function<C, T6> g6, Function6<T1, T2, T3, T4, T5, T6, C> factory) {
        return fields(v -> factory.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5]), c1, g1, c2, g2, c3, g3, c4, g4, c5, g5, c6, g6);
    }

    @SuppressWarnings("unchecked")
    static <B, C, T1, T2, T3, T4, T5, T6, T7> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, StreamCodec<? super B, T2> c2, Function<C, T2> g2,
            StreamCodec<? super B, T3> c3, Function<C, T3> g3, StreamCodec<? super B, T4> c4, Function<C, T4> g4, StreamCodec<? super B, T5> c5, Function<C, T5> g5,
            StreamCodec<? super B, T6> c6, Function<C, T6> g6, StreamCodec<? super B, T7> c7, Function<C, T7> g7, Function7<T1, T2, T3, T4, T5, T6, T7, C> factory) {
        return fields(v -> factory.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6]), c1, g1, c2, g2, c3, g3, c4, g4, c5, g5, c6, g6, c7, g7);
    }
}
