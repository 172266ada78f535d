// Stand-in for Minecraft's EntityType: factory, category and size of an entity kind.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> f_20532_ = new EntityType<>((t, l) -> null, MobCategory.MISC, 0.6F, 1.8F, "player");
    /**
     * Unlike Minecraft's create, which gives null when the type's feature flags are not enabled in
     * the level, this stub does no such check.
     */
    public static final EntityType<LightningBolt> f_20465_ = new EntityType<>(LightningBolt::new, MobCategory.MISC, 0.0F, 0.0F, "lightning_bolt");
    public static final EntityType<ItemEntity> f_20481_ = new EntityType<>(ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F, "item");

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height;
    private final String id;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, String id) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.id = id;
    }

    @Nullable
    public T m_20615_(Level level) { return factory.m_20721_(this, level); }

    public float width() { return width; }
    public float height() { return height; }
    /** Plain: the id given to build. */
    public String id() { return id; }

    @Override
    public String toString() { return "EntityType(" + id + ")"; }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * The id is kept on the type and read back by id(); Minecraft's build uses the id only for
         * a data-fixer lookup and does not store it.
         */
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, category, width, height, id); }
    }
}
