// Stand-in for Minecraft's DataComponentType (net.minecraft.core.component): the key of a typed item component.
package net.minecraft.core.component;

public interface DataComponentType<T> {
    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    // Stand-in for DataComponentType.Builder.
    final class Builder<T> {
        public DataComponentType<T> build() {
            return new DataComponentType<>() {
            };
        }
    }
}
