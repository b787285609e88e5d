package net.norrivo.commandgrouping.network;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;

import net.norrivo.commandgrouping.army.ArmyOrderType;
import net.norrivo.commandgrouping.server.ArmyOrderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * A client-to-server order for a whole army; every field is sent whatever the order type, and
 * dispatch decides which ones matter.
 */
public class C2SArmyOrderPacket {

    private final UUID armyId;
    private final ArmyOrderType type;

    private final int intValue;
    private final boolean boolValue;
    private final UUID targetId;

    private final BlockPos blockPos;
    private final int formation;
    private final boolean tight;
    private final boolean hold;

    public C2SArmyOrderPacket(
            UUID armyId,
            ArmyOrderType type,
            int intValue,
            boolean boolValue,
            UUID targetId,
            BlockPos blockPos,
            int formation,
            boolean tight,
            boolean hold
    ) {
        this.armyId = armyId;
        this.type = type;
        this.intValue = intValue;
        this.boolValue = boolValue;
        this.targetId = targetId;
        this.blockPos = blockPos;
        this.formation = formation;
        this.tight = tight;
        this.hold = hold;
    }

    /**
     * Field order here must match decode exactly, because the buffer carries no field names.
     */
    public static void encode(C2SArmyOrderPacket packet, FriendlyByteBuf buf) {
        buf.m_130077_(packet.armyId);
        buf.m_130068_(packet.type);

        buf.writeInt(packet.intValue);
        buf.writeBoolean(packet.boolValue);

        // Nullable fields are preceded by a presence flag, and decode reads them back as null when
        // it is false.
        buf.writeBoolean(packet.targetId != null);
        if (packet.targetId != null) {
            buf.m_130077_(packet.targetId);
        }

        buf.writeBoolean(packet.blockPos != null);
        if (packet.blockPos != null) {
            buf.m_130064_(packet.blockPos);
        }

        buf.writeInt(packet.formation);
        buf.writeBoolean(packet.tight);
        buf.writeBoolean(packet.hold);
    }

    public static C2SArmyOrderPacket decode(FriendlyByteBuf buf) {
        UUID armyId = buf.m_130259_();
        ArmyOrderType type = buf.m_130066_(ArmyOrderType.class);

        int intValue = buf.readInt();
        boolean boolValue = buf.readBoolean();

        UUID targetId = null;
        if (buf.readBoolean()) {
            targetId = buf.m_130259_();
        }

        BlockPos blockPos = null;
        if (buf.readBoolean()) {
            blockPos = buf.m_130135_();
        }

        int formation = buf.readInt();
        boolean tight = buf.readBoolean();
        boolean hold = buf.readBoolean();

        return new C2SArmyOrderPacket(
                armyId,
                type,
                intValue,
                boolValue,
                targetId,
                blockPos,
                formation,
                tight,
                hold
        );
    }

    public static void handle(C2SArmyOrderPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();

        // Queued so the dispatch runs on the main server thread instead of the network thread.
        context.enqueueWork(() -> {
            // Throws if there is no sending player, so an order never dispatches without one.
            ServerPlayer player = Objects.requireNonNull(context.getSender());

            ArmyOrderDispatcher.dispatch(
                    player,
                    packet.armyId,
                    packet.type,
                    packet.intValue,
                    packet.boolValue,
                    packet.targetId,
                    packet.blockPos,
                    packet.formation,
                    packet.tight,
                    packet.hold
            );
        });

        // Marked handled at once, before the queued work has run.
        context.setPacketHandled(true);
    }
}
