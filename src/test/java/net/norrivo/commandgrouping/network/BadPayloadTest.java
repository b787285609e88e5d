/*
 * Encodes real payloads, then feeds the codecs truncated or forged bytes and checks that decoding
 * fails instead of producing a packet.
 */
package net.norrivo.commandgrouping.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.netty.handler.codec.DecoderException;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.norrivo.commandgrouping.army.ArmyOrderType;

import org.junit.jupiter.api.Test;

/** Payloads whose bytes are cut short or claim too much are refused while decoding. */
class BadPayloadTest {
    @Test
    void armyOrderCutShortIsRefused() {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        C2SArmyOrderPacket.STREAM_CODEC.encode(buf, new C2SArmyOrderPacket(UUID.randomUUID(), ArmyOrderType.MOVEMENT,
                2, false, null, new BlockPos(1, 64, 2), 0, true, false));
        // Drops only the last byte, so every field except the final one is still whole.
        FriendlyByteBuf cut = new FriendlyByteBuf(buf.slice(0, buf.readableBytes() - 1));
        // Any RuntimeException passes, since the failure comes from reading past the end of the
        // slice.
        assertThrows(RuntimeException.class, () -> C2SArmyOrderPacket.STREAM_CODEC.decode(cut));
    }

    @Test
    void manageArmyWithTooManyGroupsIsRefusedBeforeReadingThem() {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        C2SManageArmyPacket.STREAM_CODEC.encode(buf, C2SManageArmyPacket.create("North", List.of(UUID.randomUUID())));
        FriendlyByteBuf forged = new FriendlyByteBuf();
        // Hand-written bytes in the codec's field order up to the group count: the action, two
        // booleans, and the name written with a limit of 64.
        forged.writeEnum(C2SManageArmyPacket.Action.CREATE);
        forged.writeBoolean(false);
        forged.writeBoolean(false);
        forged.writeUtf("North", 64);
        // A count of 5000 with no UUIDs after it. The exact message shows the count itself is
        // rejected, not the missing ids.
        forged.writeVarInt(5000);
        DecoderException refused = assertThrows(DecoderException.class, () -> C2SManageArmyPacket.STREAM_CODEC.decode(forged));
        assertEquals("Invalid army group count: 5000", refused.getMessage());
        // The honest encoding of one group still decodes and consumes every byte.
        C2SManageArmyPacket.STREAM_CODEC.decode(buf);
        assertEquals(0, buf.readableBytes());
    }
}
