/*
 * Defines game-bus events that let other code react to army syncs and removals, and claim recruits
 * for formations. reserveFormation posts ReserveFormation synchronously. Listeners take recruits
 * out of the shared list and reserve a slot count with a placement callback. The caller then reads
 * count and distanceToReserved, and calls place to run every callback.
 */
package net.norrivo.commandgrouping.army;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.NeoForge;

public final class ArmyEvents {
    private ArmyEvents() {}

    public static final class Sync extends Event {
        private final ServerPlayer player;
        private final List<Army> armies;
        private final CompoundTag tag;

        public Sync(ServerPlayer player, List<Army> armies, CompoundTag tag) {
            this.player = player;
            // The army list is copied into an immutable list, while the tag is kept by reference.
            this.armies = List.copyOf(armies);
            this.tag = tag;
        }

        public ServerPlayer player() { return player; }

        public List<Army> armies() { return armies; }

        public CompoundTag tag() { return tag; }
    }

    public static final class Removing extends Event {
        private final ServerPlayer player;
        private final Army army;

        public Removing(ServerPlayer player, Army army) {
            this.player = player;
            this.army = army;
        }

        public ServerPlayer player() { return player; }

        public Army army() { return army; }
    }

    @FunctionalInterface
    public interface FormationPlacement {
        void place(Vec3 center, Vec3 forward, Vec3 right, double worldWidth, double worldDepth,
                   double memberSpacing, boolean hold);
    }

    public static ReserveFormation reserveFormation(ServerPlayer player, UUID groupId, List<AbstractRecruitEntity> recruits) {
        ReserveFormation event = new ReserveFormation(player, groupId, recruits);
        // Returned after posting so the caller sees the total reserved count and the recruit list
        // as listeners left it.
        NeoForge.EVENT_BUS.post(event);
        return event;
    }

    public static final class ReserveFormation extends Event {
        private final ServerPlayer player;
        private final UUID groupId;
        private final List<AbstractRecruitEntity> recruits;
        private final List<AbstractRecruitEntity> originalRecruits;
        private final List<FormationPlacement> placements = new ArrayList<>();
        private int count;

        private ReserveFormation(ServerPlayer player, UUID groupId, List<AbstractRecruitEntity> recruits) {
            this.player = player;
            this.groupId = groupId;
            // Held by reference so that listeners remove recruits from the caller's own list. The
            // snapshot on the next line is what distanceToReserved compares against.
            this.recruits = recruits;
            this.originalRecruits = List.copyOf(recruits);
        }

        public ServerPlayer player() { return player; }

        public UUID groupId() { return groupId; }

        public List<AbstractRecruitEntity> recruits() { return recruits; }

        public void reserve(int count, FormationPlacement placement) {
            // A non-positive count is ignored along with its placement. Counts from several
            // listeners add up: for example, 3 and 2 give 5.
            if (count > 0) {
                this.count += count;
                placements.add(placement);
            }
        }

        public int count() { return count; }

        // Average squared distance of the recruits removed from the list by listeners.
        public double distanceToReserved(Vec3 center) {
            // Uses recruits that are in the snapshot but no longer in the list. For two removed
            // recruits at squared distances 4 and 16 the result is 10; with none removed it is
            // Double.MAX_VALUE.
            return originalRecruits.stream()
                    .filter(recruit -> !recruits.contains(recruit))
                    .mapToDouble(recruit -> recruit.position().distanceToSqr(center))
                    .average()
                    .orElse(Double.MAX_VALUE);
        }

        public void place(Vec3 center, Vec3 forward, Vec3 right, double worldWidth, double worldDepth,
                          double memberSpacing, boolean hold) {
            // Callbacks run in reservation order, each with the same arguments.
            for (FormationPlacement placement : placements) {
                placement.place(center, forward, right, worldWidth, worldDepth, memberSpacing, hold);
            }
        }
    }
}
