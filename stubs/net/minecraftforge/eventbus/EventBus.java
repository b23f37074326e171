package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Stand-in for Forge's event bus: hands each posted event to the handlers that take it. */
public class EventBus {
    private final List<Map.Entry<Object, Method>> handlers = new ArrayList<>();

    /** Registers each public @SubscribeEvent method of the object. */
    public void register(Object target) {
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class)) handlers.add(Map.entry(target, method));
        }
    }

    /** Calls each handler whose parameter type the event is an instance of; true when the event was cancelled. */
    public boolean post(Event event) {
        for (Map.Entry<Object, Method> handler : handlers) {
            // A cancelled event still reaches later handlers; Forge skips them unless
            // receiveCanceled.
            if (!handler.getValue().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.getValue().invoke(handler.getKey(), event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
            }
        }
        return event.isCanceled();
    }
}
