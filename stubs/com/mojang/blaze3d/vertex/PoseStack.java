// Stand-in for blaze3d's PoseStack: draws nothing; keeps push/pop balanced.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    private int depth;

    public PoseStack() {}

    public void m_85836_() { depth++; }

    public void m_252880_(float x, float y, float z) {}

    public void m_85841_(float x, float y, float z) {}

    public void m_85849_() {
        if (depth == 0) throw new IllegalStateException("PoseStack popped more than pushed");
        depth--;
    }
}
