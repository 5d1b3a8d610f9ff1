// Stand-in for NeoForge's PayloadRegistrar (net.neoforged.neoforge.network.registration): keeps the handlers per direction and payload type.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /**
     * Registrations live in static maps that every registrar shares and that are never cleared,
     * where NeoForge keeps them in the event's network setup. The version is only stored, with no
     * negotiation between sides.
     */
    public static final Map<CustomPacketPayload.Type<?>, Registration<?>> TO_SERVER = new LinkedHashMap<>();
    public static final Map<CustomPacketPayload.Type<?>, Registration<?>> TO_CLIENT = new LinkedHashMap<>();

    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        put(TO_SERVER, type, codec, handler);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        put(TO_CLIENT, type, codec, handler);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        put(TO_CLIENT, type, codec, handler);
        return playToServer(type, codec, handler);
    }

    private <T extends CustomPacketPayload> void put(Map<CustomPacketPayload.Type<?>, Registration<?>> direction,
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (direction.containsKey(type)) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
        direction.put(type, new Registration<>(version, codec, handler));
    }

    public record Registration<T extends CustomPacketPayload>(String version,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }
}
