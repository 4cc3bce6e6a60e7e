package com.selvitec.arcana.platform.event;

import java.util.function.Function;
import java.util.stream.Stream;

/** Inter-mod message processing phase; the message stream is always empty. */
public class InterModProcessEvent extends Event
{
    /**
     * mapper is never called; every caller gets an empty stream.
     */
    public <T> Stream<T> getIMCStream(Function<Object, T> mapper)
    {
        return Stream.empty();
    }
}
