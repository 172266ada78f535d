// Stand-in for Minecraft's KeyMapping: only what this mod calls, plus host-only press()/release().
package net.minecraft.client;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

public class KeyMapping {
    private final String name;
    private final int keyCode;
    private final String category;
    private boolean down;
    private int clicks;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
        this.category = category;
    }

    public boolean m_90859_() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public boolean m_90857_() {
        return down;
    }

    /**
     * Only digits, capital letters and key code 32 ("Space") get a name here, and other keys read
     * "Key" plus the code rather than Minecraft's translated key name.
     */
    public Component m_90863_() {
        if (keyCode >= '0' && keyCode <= '9' || keyCode >= 'A' && keyCode <= 'Z') return Component.m_237113_(String.valueOf((char) keyCode));
        return Component.m_237113_(keyCode == 32 ? "Space" : "Key " + keyCode);
    }

    public void press() {
        down = true;
        clicks++;
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key());
    }

    public void release() {
        down = false;
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key());
    }

    @Override
    public String toString() {
        return name + " (" + category + ")";
    }
}
