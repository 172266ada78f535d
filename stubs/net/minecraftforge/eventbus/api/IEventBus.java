// Stand-in for Forge's IEventBus: only what this mod and the host call, over net.neoforged:bus.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.function.Consumer;
import net.jodah.typetools.TypeResolver;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.neoforged.bus.api.BusBuilder;

public final class IEventBus {
    static {
        // When the class first loads, it sets log4j's loggerContextFactory property if it is
        // unset, which Forge's bus does not do.
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
    }

    private final net.neoforged.bus.api.IEventBus bus = BusBuilder.builder().setExceptionHandler((b, e, l, i, t) -> {}).build();

    /** A Class registers its static @SubscribeEvent methods; an instance its non-static ones. */
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null && c != Object.class; c = statics ? null : c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
                if (sub == null || Modifier.isStatic(m.getModifiers()) != statics) continue;
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    throw new IllegalArgumentException("@SubscribeEvent method needs one Event parameter: " + m);
                }
                m.setAccessible(true);
                Object receiver = statics ? null : target;
                add(sub.priority(), sub.receiveCanceled(), m.getParameterTypes()[0], m.getGenericParameterTypes()[0], e -> invoke(m, receiver, e));
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        if (type == TypeResolver.Unknown.class) throw new IllegalArgumentException("cannot resolve the event type of " + listener);
        addListener((Class<T>) type, listener);
    }

    public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
        add(EventPriority.NORMAL, false, type, type, e -> listener.accept(type.cast(e)));
    }

    /** Returns true when the event was cancelled. */
    public boolean post(Event event) {
        return bus.post(event).isCanceled();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void add(EventPriority priority, boolean receiveCanceled, Class<?> type, Type generic, Consumer<Event> call) {
        Consumer<Event> listener = call;
        if (generic instanceof ParameterizedType p && AttachCapabilitiesEvent.class.isAssignableFrom(type)
                && p.getActualTypeArguments()[0] instanceof Class<?> wanted) {
            listener = e -> {
                if (wanted.isAssignableFrom(((AttachCapabilitiesEvent<?>) e).getGenericType())) call.accept(e);
            };
        }
        bus.addListener(net.neoforged.bus.api.EventPriority.valueOf(priority.name()), receiveCanceled, (Class) type, (Consumer) listener);
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try {
            m.invoke(receiver, e);
        } catch (InvocationTargetException ex) {
            throw IEventBus.<RuntimeException>sneaky(ex.getCause());
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @SuppressWarnings("unchecked")
    private static <X extends Throwable> X sneaky(Throwable t) throws X {
        throw (X) t;
    }
}
