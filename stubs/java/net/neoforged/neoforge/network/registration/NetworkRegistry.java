// Stand-in for NeoForge's NetworkRegistry: the registered payloads, and the encode/decode step every payload
// passes on its way between the stand-in client and server. An unregistered payload fails loudly.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import io.netty.handler.codec.DecoderException;

import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private static final Map<Key, Registration<?>> PAYLOADS = new HashMap<>();
    @Nullable
    private static Transport transport;

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler,
            ConnectionProtocol protocol, PacketFlow flow, String version) {
        Key key = new Key(type.id(), protocol, flow);
        if (PAYLOADS.putIfAbsent(key, new Registration<>(codec, handler, version)) != null)
            throw new IllegalStateException("Payload " + type.id() + " is already registered for " + flow);
    }

    @Nullable
    public static StreamCodec<? super FriendlyByteBuf, ?> getCodec(ResourceLocation id, ConnectionProtocol protocol, PacketFlow flow) {
        Registration<?> registration = PAYLOADS.get(new Key(id, protocol, flow));
        return registration == null ? null : registration.codec();
    }

    /** The host's connection between its client and server. */
    public interface Transport {
        void send(PacketFlow flow, ResourceLocation id, byte[] data, @Nullable ServerPlayer target);
    }

    public static void setTransport(@Nullable Transport newTransport) {
        transport = newTransport;
    }

    public static void send(PacketFlow flow, CustomPacketPayload payload, @Nullable ServerPlayer target) {
        if (transport == null)
            throw new IllegalStateException("No connection to send " + payload.type().id() + " on");
        transport.send(flow, payload.type().id(), encode(flow, payload), target);
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> byte[] encode(PacketFlow flow, T payload) {
        Registration<T> registration = (Registration<T>) registration(payload.type().id(), flow);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        registration.codec().encode(buf, payload);
        byte[] data = new byte[buf.readableBytes()];
        buf.readBytes(data);
        return data;
    }

    /** Decodes the bytes with the registered codec and runs the registered handler. */
    @SuppressWarnings("unchecked")
    public static void receive(PacketFlow flow, ResourceLocation id, byte[] data, IPayloadContext context) {
        Registration<CustomPacketPayload> registration = (Registration<CustomPacketPayload>) registration(id, flow);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeBytes(data);
        CustomPacketPayload payload = registration.codec().decode(buf);
        if (buf.isReadable())
            throw new DecoderException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
        registration.handler().handle(payload, context);
    }

    private static Registration<?> registration(ResourceLocation id, PacketFlow flow) {
        // Lookup always uses PLAY whatever the caller registered, so only play-phase payloads can
        // be sent or received here; NeoForge also handles configuration-phase payloads.
        Registration<?> registration = PAYLOADS.get(new Key(id, ConnectionProtocol.PLAY, flow));
        if (registration == null)
            throw new IllegalStateException("Payload " + id + " is not registered for " + flow);
        return registration;
    }

    private record Key(ResourceLocation id, ConnectionProtocol protocol, PacketFlow flow) {
    }

    /**
     * The version is stored but never compared here; NeoForge checks payload versions against the
     * other side when connecting.
     */
    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super FriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, String version) {
    }
}
