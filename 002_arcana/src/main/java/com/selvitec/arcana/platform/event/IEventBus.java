package com.selvitec.arcana.platform.event;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * A minimal event bus: register listeners for an {@link Event} type, run them in priority order
 * (listeners for a supertype also receive subclass events), and skip listeners that don't receive
 * canceled events once the event is canceled.
 */
public final class IEventBus
{
    /** A listener plus its ordering keys. */
    private record Listener(EventPriority priority, boolean receiveCanceled, long order, Consumer<Object> body)
    {
    }

    /**
     * Keyed by the exact registered class; matching to supertypes happens in post. A plain HashMap
     * with no locking, so register and post from one thread or guard them from outside.
     */
    private final Map<Class<?>, List<Listener>> listeners = new HashMap<>();
    /**
     * A single counter across all types, so ties stay in registration order even after post merges
     * lists from several classes.
     */
    private long nextOrder;

    private void add(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Object> body)
    {
        List<Listener> list = listeners.computeIfAbsent(type, k -> new ArrayList<>());
        list.add(new Listener(priority, receiveCanceled, nextOrder++, body));
        // Keeps each per-type list ordered, although post sorts the merged list again anyway.
        list.sort(Comparator.<Listener> comparingInt(l -> l.priority().ordinal()).thenComparingLong(Listener::order));
    }

    /** Registers a listener for {@code type} (or a subclass), at {@link EventPriority#NORMAL}. */
    public <T extends Event> void addListener(Class<T> type, Consumer<T> listener)
    {
        // This form never receives canceled events.
        add(type, EventPriority.NORMAL, false, o -> listener.accept(type.cast(o)));
    }

    /** Registers a listener for {@code type} with an explicit priority and cancellation receipt. */
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type,
        Consumer<T> listener)
    {
        add(type, priority, receiveCanceled, o -> listener.accept(type.cast(o)));
    }

    /**
     * Registers every annotated listener on {@code target} — either an instance (static and instance
     * methods) or a {@link Class} (static methods only). Methods must take one {@link Event}
     * parameter and carry {@link SubscribeEvent}; they are registered in name order.
     */
    public void register(Object target)
    {
        // A Class argument registers static methods only; any other object is registered by its
        // runtime class.
        Class<?> type = target instanceof Class<?> c ? c : target.getClass();
        Object instance = target instanceof Class ? null : target;

        // getDeclaredMethods omits inherited methods, so annotated methods on superclasses are not
        // registered.
        Method[] methods = type.getDeclaredMethods();
        // Reflection returns methods in no fixed order; sorting by name makes the tie order
        // repeatable, and the stable sort keeps overloads in reflection order.
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (Method method : methods)
        {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            // Methods that don't fit are skipped silently, with no error.
            if (subscribe == null || method.getParameterCount() != 1
                || !Event.class.isAssignableFrom(method.getParameterTypes()[0]))
            {
                continue;
            }
            boolean isStatic = Modifier.isStatic(method.getModifiers());
            if (!isStatic && instance == null)
            {
                continue; // instance method registered against the Class form
            }
            // Lets private listener methods be invoked.
            method.setAccessible(true);
            final Object receiver = isStatic ? null : instance;
            add(method.getParameterTypes()[0], subscribe.priority(), subscribe.receiveCanceled(), o -> {
                try
                {
                    method.invoke(receiver, o);
                }
                catch (ReflectiveOperationException e)
                {
                    // Unwraps the reflective wrapper so the listener's own exception becomes the
                    // cause; throwing ends the post, so later listeners do not run.
                    throw new RuntimeException("event listener " + type.getName() + "." + method.getName() + " failed",
                        e.getCause() != null ? e.getCause() : e);
                }
            });
        }
    }

    /** @return whether anyone is listening for {@code type} or any of its supertypes. */
    public boolean hasListeners(Class<? extends Event> type)
    {
        // Walks superclasses only; a type with an empty list counts as having no listeners.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
        {
            List<Listener> list = listeners.get(c);
            if (list != null && !list.isEmpty())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts {@code event} to every listener registered for its class or any superclass, in priority
     * order. Once the event is canceled, listeners that don't receive canceled events are skipped.
     * @return whether the event is canceled after posting.
     */
    public boolean post(Event event)
    {
        // Gather by walking the class hierarchy (a listener for X also sees subclasses), then sort
        // as a single priority-ordered list so order holds across the hierarchy.
        List<Listener> run = new ArrayList<>();
        // Each registration is its own entry, so a method registered twice runs twice.
        for (Class<?> c = event.getClass(); c != null && c != Object.class; c = c.getSuperclass())
        {
            List<Listener> list = listeners.get(c);
            if (list != null)
            {
                run.addAll(list);
            }
        }
        // Priority outranks type: a HIGH listener on Event registered last still runs before a
        // NORMAL listener on the exact class registered first.
        run.sort(Comparator.<Listener> comparingInt(l -> l.priority().ordinal()).thenComparingLong(Listener::order));
        // run is a separate list, so listeners added during this post do not run for this event.
        for (Listener l : run)
        {
            // Checked before each listener: a cancel skips later non-receiving listeners, and if a
            // receiving listener uncancels, they run again.
            if (event.isCanceled() && !l.receiveCanceled())
            {
                continue;
            }
            l.body().accept(event);
        }
        return event.isCanceled();
    }
}
