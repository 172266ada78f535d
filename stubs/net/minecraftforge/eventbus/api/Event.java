// Stand-in for Forge's Event: only what this mod calls, written from its calls; dispatched by net.neoforged:bus.
package net.minecraftforge.eventbus.api;

import net.neoforged.bus.api.ICancellableEvent;

public class Event extends net.neoforged.bus.api.Event implements ICancellableEvent {
    public enum Result { DENY, DEFAULT, ALLOW }

    /** Plain: no listener in this process sets a result, so each event keeps DEFAULT. */
    public Result getResult() {
        return Result.DEFAULT;
    }

    public boolean isCancelable() {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(Cancelable.class)) return true;
        }
        return false;
    }

    @Override
    public void setCanceled(boolean canceled) {
        if (!isCancelable()) throw new UnsupportedOperationException("Event " + getClass().getName() + " is not cancelable");
        ICancellableEvent.super.setCanceled(canceled);
    }
}
