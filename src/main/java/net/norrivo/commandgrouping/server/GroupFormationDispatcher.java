/*
 * Handles a player's order to place several recruit groups into one formation as if they were a
 * single army. `deploy` first checks the target and optional line end. It then gathers each owned
 * group's nearby recruits plus its reserve and sizes one shared footprint from the combined count.
 * The present recruits are laid out through the recruits formation helpers, and the reserves are
 * then split across that footprint's width. `createPlacement` turns either a single point or a
 * drawn line into a center, facing and row width that every later step shares.
 */
package net.norrivo.commandgrouping.server;

import com.talhanation.recruits.CommandEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.util.FormationUtils;
import com.talhanation.recruits.world.RecruitsGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.norrivo.commandgrouping.army.ArmyEvents;
import net.norrivo.commandgrouping.formation.FormationMath;
import net.norrivo.commandgrouping.formation.NativeGroupFormation;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Deploys selected units as one virtual army so shape math includes reserves. */
public final class GroupFormationDispatcher {
    /**
     * Radius added around the player's bounding box when collecting recruits that can receive the
     * order.
     */
    private static final double COMMAND_RANGE = 100.0;

    /**
     * Farthest distance a target or line end may be from the player; it is compared squared in
     * `isValidTarget`.
     */
    private static final double TARGET_RANGE = 200.0;

    /** Reuses the recruits formations as shape modes for the requested groups. */
    public static boolean deploy(ServerPlayer player, NativeGroupFormation formation,
                                 Collection<UUID> requestedGroupIds, Vec3 target, Vec3 lineEnd, boolean tight,
                                 boolean hold) {
        // A line end is optional, but when one is supplied it must pass the same checks as the
        // target, or nothing is deployed.
        if (!isValidTarget(player, target) || lineEnd != null && !isValidTarget(player, lineEnd))
            return false;

        // Normal spacing is 1.75 blocks, and tight spacing halves it to 0.875.
        double spacing = 1.75 * (tight ? 0.5 : 1);
        List<UnitGroup> resolved = resolveUnits(player, requestedGroupIds);
        if (resolved.isEmpty())
            return false;

        Placement placement = createPlacement(player, target, lineEnd);

        List<AbstractRecruitEntity> allRecruits = new ArrayList<>();
        for (UnitGroup unit : resolved)
            allRecruits.addAll(unit.recruits());
        List<ArmyEvents.ReserveFormation> reserves = resolved.stream().map(UnitGroup::reserved)
                .filter(reserve -> reserve.count() > 0).toList();
        // Each group counts as at least one slot, so the footprint covers reserves as well as
        // recruits standing nearby.
        int totalUnits = resolved.stream().mapToInt(UnitGroup::placementCount).sum();
        FormationMath.UnitFootprint footprint = FormationMath.calculateFootprint(totalUnits);
        // Width and depth span the gaps between slots, with a floor of one gap. For example, a
        // footprint of width 5 and depth 3 at spacing 1.75 gives a width of 4 × 1.75 = 7.0 and a
        // depth of 2 × 1.75 × 1.75 = 6.125.
        double maxWidth = Math.max(spacing,
                (footprint.width() - 1) * spacing);
        double depth = Math.max(spacing * 1.75,
                (footprint.depth() - 1) * spacing * 1.75);
        // Called before any placement, whatever the outcome; the formation center is recorded only
        // when deployment succeeds.
        CommandEvents.saveFormation(player, -1);
        boolean deployed = deployArmyFormation(player, formation, allRecruits, reserves, totalUnits,
                placement.center(), placement.forward(), placement.right(), spacing, maxWidth, depth,
                placement.rowWidth(), tight, hold);
        if (deployed)
            CommandEvents.saveFormationCenter(player, placement.center());
        return deployed;
    }

    /**
     * Queries nearby recruits once, then filters that list for each group. Groups the player does
     * not own resolve to null and are skipped, and a repeated group UUID is handled only the first
     * time.
     */
    private static List<UnitGroup> resolveUnits(ServerPlayer player, Collection<UUID> requestedGroupIds) {
        Set<UUID> seen = new HashSet<>();
        List<AbstractRecruitEntity> nearby = new ArrayList<>(player.serverLevel().getEntitiesOfClass(
                AbstractRecruitEntity.class, player.getBoundingBox().inflate(COMMAND_RANGE)));
        List<UnitGroup> resolved = new ArrayList<>();
        for (UUID requested : requestedGroupIds) {
            RecruitsGroup group = ArmyManager.getOwnedGroup(player, requested);
            if (group == null || !seen.add(group.getUUID()))
                continue;
            List<AbstractRecruitEntity> present = new ArrayList<>();
            for (AbstractRecruitEntity recruit : nearby)
                if (recruit.isEffectedByCommand(player.getUUID(), group.getUUID()))
                    present.add(recruit);
            ArmyEvents.ReserveFormation reserved =
                    ArmyEvents.reserveFormation(player, group.getUUID(), present);
            // A group is kept when it has at least one present recruit or a nonzero reserve, so
            // its slot count is never zero.
            if (present.isEmpty() && reserved.count() == 0)
                continue; // An entirely missing unit keeps its previous orders intact.
            resolved.add(new UnitGroup(present, reserved));
        }
        return resolved;
    }

    /** Fills active slots, then lets each reserve extend its fixed shape in place. */
    private static boolean deployArmyFormation(ServerPlayer player, NativeGroupFormation formation,
                                               List<AbstractRecruitEntity> recruits,
                                               List<ArmyEvents.ReserveFormation> reserves, int totalUnits,
                                               Vec3 center, Vec3 forward, Vec3 right, double spacing,
                                               double maxWidth, double depth, double targetRowWidth,
                                               boolean tight, boolean hold) {
        // With zero slots there is no shape to build, so the method reports failure before moving
        // anyone.
        if (totalUnits <= 0)
            return false;
        // All present recruits of every group go into one shared call, so the shape is built for
        // the combined army rather than per group.
        if (!recruits.isEmpty()) {
            FormationOrders.trackPlacement(recruits, () -> {
                switch (formation) {
                    case LINE -> {
                        // A drawn line gives a row width, which fixes how many columns fit.
                        // Without one, `lineUpFormation` arranges the recruits around the player
                        // instead.
                        if (targetRowWidth > 0) {
                            int columns = FormationMath.calculateFootprintForWidth(
                                    totalUnits, targetRowWidth, spacing).width();
                            FormationUtils.lineFormation(forward, recruits, center, columns, spacing, hold);
                        } else {
                            FormationUtils.lineUpFormation(player, recruits, center,
                                    tight ? 0.5 : 1, hold);
                        }
                    }
                    case SQUARE -> FormationUtils.squareFormation(forward, recruits, center, spacing, hold);
                    case TRIANGLE -> FormationUtils.triangleFormation(player, recruits, center, spacing, hold);
                    case HCIRCLE -> FormationUtils.hollowCircleFormation(player, recruits, center, spacing, hold);
                    case HSQUARE -> FormationUtils.hollowSquareFormation(player, recruits, center, spacing, hold);
                    case VFORM -> FormationUtils.vFormation(player, recruits, center, spacing, hold);
                    case CIRCLE -> FormationUtils.circleFormation(player, recruits, center, spacing, hold);
                    case MOVEMENT -> FormationUtils.movementFormation(player, recruits, center, spacing, hold);
                    // `NONE` passes the total slot count as the column count, which puts every
                    // unit in a single row.
                    case NONE -> FormationUtils.lineFormation(forward, recruits, center, totalUnits, spacing, hold);
                    default -> {
                    }
                }
            });
        }
        // Every present recruit is set to turn toward the player's current yaw, with the turn
        // counter set to 40.
        for (AbstractRecruitEntity recruit : recruits) {
            recruit.ownerRot = player.getYRot();
            recruit.rotateTicks = 40;
        }
        // Reserves are placed even when no recruit is present, which is why the method still
        // returns true in that case.
        placeReserved(reserves, center, forward, right, maxWidth, depth, spacing, hold);
        return true;
    }

    private static void placeReserved(List<ArmyEvents.ReserveFormation> reserves, Vec3 center, Vec3 forward,
                                      Vec3 right, double width, double depth, double spacing, boolean hold) {
        List<ArmyEvents.ReserveFormation> units = reserves.stream()
                .filter(unit -> unit.count() > 0).toList();
        if (units.isEmpty())
            return;
        // A lone reserve takes the whole footprint at the center.
        if (units.size() == 1) {
            units.get(0).place(center, forward, right, width, depth, spacing, hold);
            return;
        }
        int totalReserves = units.stream().mapToInt(ArmyEvents.ReserveFormation::count).sum();
        // Each reserve gets a share of the width in proportion to its count, but never less than
        // one spacing. With a width of 7 and counts 3 and 1, the shares are 5.25 and 1.75.
        List<Double> widths = units.stream().map(unit -> Math.max(spacing, width * unit.count() / totalReserves))
                .toList();
        // The cursor starts at minus half the summed widths, so the sections sit centered on the
        // formation. Continuing that example: the cursor starts at −3.5, the first section is
        // centered at −0.875, and the second at 2.625 along `right`.
        double cursor = -widths.stream().mapToDouble(Double::doubleValue).sum() / 2;
        for (int i = 0; i < units.size(); i++) {
            ArmyEvents.ReserveFormation unit = units.get(i);
            double sectionWidth = widths.get(i);
            double offset = cursor + sectionWidth / 2;
            unit.place(center.add(right.scale(offset)), forward, right, sectionWidth, depth, spacing, hold);
            cursor += sectionWidth;
        }
    }

    private static Placement createPlacement(ServerPlayer player, Vec3 start, Vec3 end) {
        Vec3 look = horizontalForward(player);
        // Without a line end, the target becomes the center, the facing follows the player's
        // flattened look direction, and the row width is 0.
        if (end == null) {
            return new Placement(start, look, new Vec3(look.z, 0, -look.x), 0);
        }

        Vec3 line = new Vec3(end.x - start.x, 0, end.z - start.z);
        double rowWidth = line.length();
        // A line shorter than one block is treated like a single point, so a `LINE` order then
        // falls back to the line-up layout.
        if (rowWidth < 1) {
            return new Placement(start, look, new Vec3(look.z, 0, -look.x), 0);
        }

        Vec3 right = line.normalize();
        Vec3 forward = new Vec3(right.z, 0, -right.x);
        // The forward direction is perpendicular to the line and flipped to point the way the
        // player looks. For a line from (0,y,0) to (10,y,0) with the player looking toward +z,
        // `right` is (1,0,0) and `forward` becomes (0,0,1).
        if (forward.dot(look) < 0)
            forward = forward.scale(-1);
        // The center is the midpoint of both ends, including their heights.
        return new Placement(start.add(end).scale(0.5), forward, right, rowWidth);
    }

    private static Vec3 horizontalForward(ServerPlayer player) {
        Vec3 forward = player.getForward();
        Vec3 horizontal = new Vec3(forward.x, 0, forward.z);
        // When the player looks almost straight up or down, the flattened vector is nearly zero,
        // so it falls back to +z rather than normalizing it.
        return horizontal.lengthSqr() < 1.0E-6 ? new Vec3(0, 0, 1) : horizontal.normalize();
    }

    private static boolean isValidTarget(ServerPlayer player, Vec3 target) {
        // Rejects NaN and infinite coordinates before any distance or block lookup uses them.
        if (!Double.isFinite(target.x) || !Double.isFinite(target.y) || !Double.isFinite(target.z)) {
            return false;
        }

        if (player.position().distanceToSqr(target) > TARGET_RANGE * TARGET_RANGE) {
            return false;
        }

        // Shifting right by 4 converts block coordinates to chunk coordinates, so targets in
        // chunks that are not loaded are refused.
        BlockPos blockPos = BlockPos.containing(target);
        return player.serverLevel().getChunkSource()
                .hasChunk(blockPos.getX() >> 4, blockPos.getZ() >> 4);
    }

    /**
     * Pairs a group's nearby recruits with its reserve so the slot count for sizing can be summed
     * across groups.
     */
    private record UnitGroup(List<AbstractRecruitEntity> recruits,
        ArmyEvents.ReserveFormation reserved) {
    private int placementCount() {
        return Math.max(1, recruits.size() + reserved.count());
    }
}

    /**
     * `right` runs along the row and `forward` faces away from it; a `rowWidth` of 0 means no
     * drawn line.
     */
    private record Placement(Vec3 center, Vec3 forward, Vec3 right, double rowWidth) {
    }

    /**
     * All members are static, so the class is never instantiated.
     */
    private GroupFormationDispatcher() {
    }
}
