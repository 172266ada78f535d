// Stand-in for Forge's RegisterCapabilitiesEvent (mod bus): capabilities exist on first use, so register has nothing to do.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.eventbus.api.Event;

public class RegisterCapabilitiesEvent extends Event {
    public <T> void register(Class<T> type) {
    }
}
