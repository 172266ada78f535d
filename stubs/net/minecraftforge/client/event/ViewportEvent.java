// Stand-in for Forge's ViewportEvent: only the camera angles event, posted by Minecraft.renderFrame() on the Forge bus.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ViewportEvent extends Event {
    public static class ComputeCameraAngles extends ViewportEvent {
        private final double partialTick;
        private float yaw, pitch, roll;

        /**
         * Forge's constructor also takes the game renderer and camera, but this stub keeps only
         * the partial tick and the three angles.
         */
        public ComputeCameraAngles(double partialTick, float yaw, float pitch, float roll) {
            this.partialTick = partialTick;
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        public double getPartialTick() {
            return partialTick;
        }

        public float getYaw() {
            return yaw;
        }

        public void setYaw(float yaw) {
            this.yaw = yaw;
        }

        public float getPitch() {
            return pitch;
        }

        public void setPitch(float pitch) {
            this.pitch = pitch;
        }

        public float getRoll() {
            return roll;
        }

        public void setRoll(float roll) {
            this.roll = roll;
        }
    }
}
