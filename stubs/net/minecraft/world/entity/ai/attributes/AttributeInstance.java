// Stand-in for Minecraft's AttributeInstance: base value plus modifiers, computed as the game does.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double base;

    public AttributeInstance(Attribute attribute, double base) {
        this.attribute = attribute;
        this.base = base;
    }

    public double m_22115_() { return base; }
    public void m_22100_(double value) { base = value; }

    @Nullable
    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }

    public void m_22120_(UUID id) { modifiers.remove(id); }

    public void m_22125_(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    /** Plain: takes the other instance's base and modifiers, as the client's copy does. */
    public void copyFrom(AttributeInstance other) {
        base = other.base;
        modifiers.clear();
        modifiers.putAll(other.modifiers);
    }

    /** Value: base plus additions, then each MULTIPLY_BASE adds that share of it, then each MULTIPLY_TOTAL scales. */
    public double m_22135_() {
        double v = base;
        for (AttributeModifier m : modifiers.values()) {
            if (m.m_22217_() == AttributeModifier.Operation.ADDITION) v += m.m_22218_();
        }
        double total = v;
        for (AttributeModifier m : modifiers.values()) {
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) total += v * m.m_22218_();
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) total *= 1.0 + m.m_22218_();
        }
        return attribute.sanitize(total);
    }
}
