/*
 * Wraps a map of closeable values so that closing the wrapper closes each value and empties the
 * map. While open, every Map operation is forwarded to the wrapped map through delegate(); after
 * close, forwarded calls fail the state check.
 */
package com.teamdev.jxbrowser.internal;

import com.teamdev.jxbrowser.Closeable;
import com.teamdev.jxbrowser.deps.com.google.common.base.Preconditions;
import com.teamdev.jxbrowser.deps.com.google.common.collect.ForwardingMap;

import java.util.Map;

/**
 * A map transparently closing its entire content during closing.
 */
public final class CloseableMap<K, V extends Closeable> extends ForwardingMap<K, V> implements Closeable {

    private final CloseableImpl closeableSelf;
    private final Map<K, V> map;

    private CloseableMap(Map<K, V> map) {
        this.map = map;
        closeableSelf = new CloseableImpl();
    }

    /**
     * Wraps the map into {@link CloseableMap}.
     */
    public static <K, V extends Closeable> CloseableMap<K, V> wrap(Map<K, V> delegateMap) {
        Preconditions.checkNotNull(delegateMap);
        return new CloseableMap<>(delegateMap);
    }

    @Override
    public void close() {
        closeableSelf.close();
        // Reads the field directly rather than through delegate(), which already rejects calls
        // once the flag is set above.
        map.values().forEach(Closeable::close);
        map.clear();
    }

    @Override
    public boolean isClosed() {
        return closeableSelf.isClosed();
    }

    @Override
    protected Map<K, V> delegate() {
        Preconditions.checkState(!isClosed());
        return map;
    }
}
