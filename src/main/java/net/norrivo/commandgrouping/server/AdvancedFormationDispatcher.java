/*
 * Server-side placement of a player's owned recruit groups into formations around a chosen front
 * point, with an optional drag line that sets the row width and facing. Each public entry point
 * first checks that every target is finite, lies within 200 blocks of the command center and sits
 * in a loaded chunk. It then gathers recruits near a selection box into UnitGroup records and
 * builds a Placement holding center, forward, right and row width. A layout routine then positions
 * each unit: marching column, single sorted row, rows with cavalry wings, plain rows, or a
 * CustomFormationLayout grid. Live recruits are handed to FormationUtils.lineFormation or given
 * hold positions directly, and reserved slots go to ArmyEvents reservations. When requested, the
 * vanilla formation is reset before any move and its center is saved once something moved.
 */
package net.norrivo.commandgrouping.server;

import com.talhanation.recruits.CommandEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.util.FormationUtils;
import com.talhanation.recruits.world.RecruitsGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.norrivo.commandgrouping.army.ArmyEvents;
import net.norrivo.commandgrouping.formation.AdvancedFormation;
import net.norrivo.commandgrouping.formation.CustomFormation;
import net.norrivo.commandgrouping.formation.CustomFormationLayout;
import net.norrivo.commandgrouping.formation.FormationMath;
import net.norrivo.commandgrouping.formation.TroopRole;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Holds no state; every member is static, and the private constructor keeps it from being
 * instantiated.
 */
public final class AdvancedFormationDispatcher {
    /**
     * Radius added on every side of the selection box (the player's bounding box, or a zero-size
     * box at an anchor) when collecting candidate recruits.
     */
    private static final double COMMAND_RANGE = 100.0D;
    /**
     * Maximum distance from the command center to any target point; isValidTarget compares it
     * squared.
     */
    private static final double TARGET_RANGE = 200.0D;
    /**
     * Turns base spacing into the gap between groups and rows, with this value also used as a
     * floor: spacing 1.75 gives max(2.0, 3.5) = 3.5, while chest spread (0.875) gives max(2.0,
     * 1.75) = 2.0.
     */
    private static final double ROW_GAP_MULTIPLIER = 2.0D;
    /**
     * Only the gap behind the front row is scaled by this, so the first two rows sit closer
     * together than later ones.
     */
    private static final double FRONT_ROW_GAP_MULTIPLIER = 0.5D;
    /**
     * How many blocks below and above the sampled block findSafeStandingPosition probes before it
     * falls back to the heightmap.
     */
    private static final int TERRAIN_SEARCH_RANGE = 6;
    /**
     * Largest difference in feet Y between the sampled slots of a cavalry wing that still counts
     * as safe ground.
     */
    private static final int MAX_SAFE_HEIGHT_VARIATION = 4;

    private AdvancedFormationDispatcher() {
    }

    /**
     * Player-driven entry point: uses the player's position, flattened look direction and bounding
     * box, resets and saves the vanilla formation, and excludes no recruits. Groups with an
     * UNKNOWN role are skipped.
     */
    public static boolean deploy(
        ServerPlayer player,
        AdvancedFormation formation,
        Collection<UUID> groupIds,
        Vec3 frontCenter,
        Vec3 lineEndCenter,
        boolean chestSpread,
        boolean holdPosition
    ) {
        return deploy(
            player,
            player.position(),
            horizontalForward(player),
            player.getBoundingBox(),
            formation,
            groupIds,
            frontCenter,
            lineEndCenter,
            chestSpread,
            holdPosition,
            true,
            Set.of()
        );
    }
    /**
     * Custom-grid variant: every resolved recruit, including those in UNKNOWN-role groups, fills a
     * post of a CustomFormationLayout. Reserved slots are then placed behind the grid, or around
     * the group's own placed recruits.
     */
    public static boolean deployCustom(
        ServerPlayer player,
        CustomFormation formation,
        Collection<UUID> groupIds,
        Vec3 frontCenter,
        Vec3 lineEndCenter,
        boolean chestSpread,
        boolean holdPosition
    ) {
        Vec3 commandCenter = player.position();
        // A drag-line end is optional, but when one is given it must pass the same range and
        // loaded-chunk checks as the front point.
        if (!isValidTarget(player.serverLevel(), commandCenter, frontCenter) || lineEndCenter != null && !isValidTarget(player.serverLevel(), commandCenter, lineEndCenter)) {
            return false;
        }

        List<UnitGroup> units = resolveUnits(player, groupIds, chestSpread, player.getBoundingBox(), Set.of(), true);
        if (units.isEmpty()) {
            return false;
        }

        Placement placement = createPlacement(horizontalForward(player), frontCenter, lineEndCenter);
        // Chest spread halves the spacing to 0.875, but rows never get closer than 1.5 blocks.
        double horizontalSpacing = 1.75D * (chestSpread ? 0.5D : 1.0D);
        double rowSpacing = Math.max(1.5D, horizontalSpacing);
        // Perpendicular to forward, built the same way deployUnit builds its right axis, so a
        // post's column offset runs across the front.
        Vec3 lineDirection = new Vec3(placement.forward().z, 0.0D, -placement.forward().x);

        // Flattens units in resolved group order and pairs each recruit with its unit, so the
        // layout can read the role and the placement step can record the group id.
        List<CustomRecruit> orderedRecruits = units.stream()
            .flatMap(unit -> unit.recruits().stream().map(recruit -> new CustomRecruit(recruit, unit)))
            .toList();
        CustomFormationLayout layout = CustomFormationLayout.create(formation, orderedRecruits.size());
        // The loop below pairs assigned.get(i) with layout.posts().get(i), so it needs at least as
        // many posts as assigned recruits.
        List<CustomRecruit> assigned = layout.assign(orderedRecruits, item -> item.group().role());

        // Widens cells when posts may be closer than one unit apart: rowSpacing 1.75 with
        // minimumSeparation 0.5 gives 3.5. With a drag line the grid is also stretched to its
        // length, so a 20-block line over a layout width of 8 gives 2.5.
        double cellSpacing = Math.max(rowSpacing, rowSpacing / layout.minimumSeparation());
        if (layout.width() > 0.0D) {
            cellSpacing = Math.max(cellSpacing, placement.rowWidth() / layout.width());
        }

        Map<UUID, List<Vec3>> occupiedByGroup = new HashMap<>();
        // Resets vanilla formation state before any recruit gets a new hold position.
        CommandEvents.saveFormation(player, -1);
        for (int index = 0; index < assigned.size(); index++) {
            CustomFormationLayout.Post post = layout.posts().get(index);
            // Positive rows step backward from the center, so row 0 lies on the placement center
            // and higher rows fall behind it.
            Vec3 target = placement.center()
                .add(lineDirection.scale(post.column() * cellSpacing))
                .add(placement.forward().scale(-post.row() * cellSpacing));
            placeCustomRecruit(player, assigned.get(index), target, holdPosition, occupiedByGroup);
        }

        // Reserves for groups with no placed recruits start from the deepest post; with no posts
        // this is the center itself.
        double lastRow = layout.posts().stream().mapToDouble(CustomFormationLayout.Post::row).max().orElse(0.0D);
        Vec3 reserveStart = placement.center().add(placement.forward().scale(-lastRow * cellSpacing));
        // Counts as moved only if some recruit was actually placed; posts in unloaded chunks are
        // skipped and add nothing to occupiedByGroup.
        boolean moved = !occupiedByGroup.isEmpty();
        for (UnitGroup unit : units) {
            if (unit.reservedCount() == 0) {
                continue;
            }
            List<Vec3> occupied = occupiedByGroup.get(unit.groupId());
            if (occupied == null) {
                // Each group without placed recruits gets its own block further back. The shift
                // accumulates, so with rowSpacing 1.75 a group of 4 reserved slots moves the start
                // back 1.75 × 6 = 10.5 blocks behind the previous one.
                reserveStart = reserveStart.add(placement.forward().scale(-rowSpacing * (unit.reservedCount() + 2)));
                unit.placeReserved(reserveStart, placement.forward(), lineDirection, rowSpacing, rowSpacing, rowSpacing, holdPosition);
            } else {
                // Groups that already have placed recruits get their reserved slots spread over
                // the area those recruits cover.
                placeCustomSpecialists(unit, occupied, placement.forward(), lineDirection, rowSpacing, holdPosition);
            }
            moved = true;
        }
        if (moved) {
            CommandEvents.saveFormationCenter(player, placement.center());
        }
        return moved;
    }

    /**
     * Puts one recruit on its post, snapped to a standing surface, and records the final spot
     * under its group so later reserve placement can find the area the group occupies.
     */
    private static void placeCustomRecruit(
        ServerPlayer player,
        CustomRecruit candidate,
        Vec3 target,
        boolean holdPosition,
        Map<UUID, List<Vec3>> occupiedByGroup
    ) {
        BlockPos pos = BlockPos.containing(target);
        ServerLevel level = player.serverLevel();
        // Posts in unloaded chunks are left empty rather than loading terrain; the recruit keeps
        // its previous orders.
        if (!level.isLoaded(pos)) {
            return;
        }
        Vec3 safe = Vec3.atBottomCenterOf(FormationUtils.getPositionOrSurface(level, pos));
        AbstractRecruitEntity recruit = candidate.recruit();
        recruit.setHoldPos(safe);
        // Sets follow state 3 together with the formation flags, the same way for every recruit
        // placed here.
        recruit.setFollowState(3);
        recruit.isInFormation = true;
        recruit.holdFormation = holdPosition;
        FormationOrders.record(recruit, safe);
        recruit.ownerRot = player.getYRot();
        // Turns the recruit toward the player's current yaw over 40 ticks, as deployUnit also
        // does.
        recruit.rotateTicks = 40;
        occupiedByGroup.computeIfAbsent(candidate.group().groupId(), id -> new ArrayList<>()).add(safe);
    }

    /**
     * Spreads a group's reserved slots over the box its placed recruits cover. The center is their
     * average position, and width and depth are twice the largest offset along each axis, never
     * below spacing. Placed recruits at ±3 across the front give a width of 6. Callers only pass
     * lists that hold at least one position, so the average never divides by zero.
     */
    private static void placeCustomSpecialists(UnitGroup unit, List<Vec3> occupied, Vec3 forward, Vec3 right, double spacing, boolean holdPosition) {
        Vec3 center = occupied.stream().reduce(Vec3.ZERO, Vec3::add).scale(1.0D / occupied.size());
        double width = spacing;
        double depth = spacing;
        for (Vec3 position : occupied) {
            Vec3 delta = position.subtract(center);
            width = Math.max(width, 2.0D * Math.abs(delta.dot(right)));
            depth = Math.max(depth, 2.0D * Math.abs(delta.dot(forward)));
        }
        unit.placeReserved(center, forward, right, width, depth, spacing, holdPosition);
    }

    /**
     * Anchor overload that excludes no recruits.
     */
    public static boolean deployFromAnchor(
        ServerPlayer player,
        Vec3 anchor,
        Vec3 facing,
        AdvancedFormation formation,
        Collection<UUID> groupIds,
        Vec3 frontCenter,
        Vec3 lineEndCenter,
        boolean chestSpread,
        boolean holdPosition
    ) {
        return deployFromAnchor(player, anchor, facing, formation, groupIds, frontCenter, lineEndCenter, chestSpread, holdPosition, Set.of());
    }

    /**
     * Deploys from an arbitrary anchor instead of the player. The facing is flattened and falls
     * back to +Z when nearly vertical. Recruits are searched within 100 blocks of the anchor point
     * itself, the vanilla formation is neither reset nor saved, and exclusions are copied into a
     * set, which rejects null ids.
     */
    public static boolean deployFromAnchor(
        ServerPlayer player,
        Vec3 anchor,
        Vec3 facing,
        AdvancedFormation formation,
        Collection<UUID> groupIds,
        Vec3 frontCenter,
        Vec3 lineEndCenter,
        boolean chestSpread,
        boolean holdPosition,
        Collection<UUID> excludeRecruitIds
    ) {
        Vec3 forwardHint = new Vec3(facing.x, 0.0D, facing.z);
        if (forwardHint.lengthSqr() < 1.0E-6D) {
            forwardHint = new Vec3(0.0D, 0.0D, 1.0D);
        }
        return deploy(
            player,
            anchor,
            forwardHint.normalize(),
            new AABB(anchor, anchor),
            formation,
            groupIds,
            frontCenter,
            lineEndCenter,
            chestSpread,
            holdPosition,
            false,
            Set.copyOf(excludeRecruitIds)
        );
    }

    /**
     * Shared core of the non-custom entry points. It validates targets, resolves units (skipping
     * UNKNOWN roles), builds the placement and picks exactly one layout. It returns whether
     * anything was placed.
     */
    private static boolean deploy(
        ServerPlayer player,
        Vec3 commandCenter,
        Vec3 lookForward,
        AABB selectionBox,
        AdvancedFormation formation,
        Collection<UUID> groupIds,
        Vec3 frontCenter,
        Vec3 lineEndCenter,
        boolean chestSpread,
        boolean holdPosition,
        boolean saveVanillaFormation,
        Set<UUID> excludedRecruits
    ) {
        if (!isValidTarget(player.serverLevel(), commandCenter, frontCenter) || lineEndCenter != null && !isValidTarget(player.serverLevel(), commandCenter, lineEndCenter)) {
            return false;
        }

        List<UnitGroup> units = resolveUnits(player, groupIds, chestSpread, selectionBox, excludedRecruits, false);
        if (units.isEmpty()) {
            return false;
        }

        Placement placement = createPlacement(lookForward, frontCenter, lineEndCenter);
        double baseSpacing = 1.75D * (chestSpread ? 0.5D : 1.0D);
        // Gap between groups and rows; with normal spacing it is 3.5, and it never drops below
        // 2.0.
        double groupGap = Math.max(ROW_GAP_MULTIPLIER, baseSpacing * ROW_GAP_MULTIPLIER);

        if (saveVanillaFormation) {
            CommandEvents.saveFormation(player, -1);
        }

        boolean moved;
        // Layout flags are tested in this order, so a formation that is a marching column ignores
        // the other flags. The marching column always reports that it moved.
        if (formation.isMarchingColumn()) {
            deployMarchingColumn(player, formation.getRows(), units, placement.center(), placement.forward(), baseSpacing, holdPosition);
            moved = true;
        } else if (formation.isSingleRowSorted()) {
            moved = deploySingleRowSorted(player, formation.getRows(), units, placement.center(), placement.forward(), placement.right(), baseSpacing, groupGap, placement.rowWidth(), holdPosition);
        } else if (formation.hasCavalryWings()) {
            moved = deployWingFormation(player, formation, units, placement.center(), placement.forward(), placement.right(), baseSpacing, groupGap, placement.rowWidth(), holdPosition);
        } else {
            moved = deployRows(player, formation.getRows(), units, placement.center(), placement.forward(), placement.right(), baseSpacing, groupGap, placement.rowWidth(), holdPosition).moved();
        }

        if (moved && saveVanillaFormation) {
            CommandEvents.saveFormationCenter(player, placement.center());
        }

        return moved;
    }

    /**
     * Builds one UnitGroup per owned group, keeping request order and skipping duplicates, unowned
     * ids and empty groups. Each unit's footprint covers both live recruits and slots reserved by
     * ArmyEvents. The entity query runs once, and each group then keeps the candidates that
     * isEffectedByCommand accepts for it.
     */
    private static List<UnitGroup> resolveUnits(
        ServerPlayer player,
        Collection<UUID> groupIds,
        boolean chestSpread,
        AABB selectionBox,
        Set<UUID> excludedRecruits,
        boolean includeUnknownRole
    ) {
        LinkedHashSet<UUID> uniqueIds = new LinkedHashSet<>(groupIds);
        List<AbstractRecruitEntity> candidates = new ArrayList<>(player.serverLevel().getEntitiesOfClass(
            AbstractRecruitEntity.class,
            selectionBox.inflate(COMMAND_RANGE)
        ));
        double baseSpacing = 1.75D * (chestSpread ? 0.5D : 1.0D);

        List<UnitGroup> units = new ArrayList<>();
        Set<UUID> resolvedIds = new LinkedHashSet<>();
        for (UUID requestedGroupId : uniqueIds) {
            RecruitsGroup group = ArmyManager.getOwnedGroup(player, requestedGroupId);
            // A second requested id that resolves to a group already taken is skipped, so no
            // recruit is assigned twice through the same group.
            if (group == null || !resolvedIds.add(group.getUUID())) {
                continue;
            }

            TroopRole role = TroopRole.fromGroupImage(group.getImage());
            if (role == TroopRole.UNKNOWN && !includeUnknownRole) {
                continue;
            }

            List<AbstractRecruitEntity> regular = new ArrayList<>();
            for (AbstractRecruitEntity recruit : candidates) {
                if (!excludedRecruits.contains(recruit.getUUID())
                    && recruit.isEffectedByCommand(player.getUUID(), group.getUUID())) {
                    regular.add(recruit);
                }
            }
            // Reservations are computed per group from the recruits found in range; a group with
            // no nearby recruits can still deploy if it has reserved slots.
            ArmyEvents.ReserveFormation reserved = ArmyEvents.reserveFormation(player, group.getUUID(), regular);
            if (regular.isEmpty() && reserved.count() == 0) {
                continue;
            }

            int placementCount = Math.max(1, regular.size() + reserved.count());
            FormationMath.UnitFootprint footprint = FormationMath.calculateFootprint(placementCount);
            // World size from the grid: columns are baseSpacing apart and rows 1.75 × baseSpacing
            // apart. A 5 × 3 footprint at 1.75 gives width 4 × 1.75 = 7.0 and depth 2 × 1.75 ×
            // 1.75 = 6.125, with one step as the minimum on each axis.
            double width = Math.max(baseSpacing, (footprint.width() - 1) * baseSpacing);
            double depth = Math.max(baseSpacing * 1.75D,
                (footprint.depth() - 1) * baseSpacing * 1.75D);
            units.add(new UnitGroup(group.getUUID(), role, regular, List.of(reserved), footprint.width(), width, depth));
        }

        return units;
    }

    /**
     * Places every role as one merged unit side by side in a single row, in roleOrder order. Units
     * whose role is not in roleOrder are left out by mergeByRole.
     */
    private static boolean deploySingleRowSorted(
        ServerPlayer player,
        List<TroopRole> roleOrder,
        List<UnitGroup> units,
        Vec3 center,
        Vec3 forward,
        Vec3 right,
        double baseSpacing,
        double groupGap,
        double rowWidth,
        boolean holdPosition
    ) {
        List<UnitGroup> ordered = mergeByRole(units, roleOrder, baseSpacing);
        ordered = fitUnitsToRow(ordered, rowWidth, baseSpacing, groupGap);
        return deployRow(player, ordered, center, forward, right, baseSpacing, groupGap, rowWidth, holdPosition);
    }

    /**
     * Merges all units into one column-shaped block, ordered by role. The stream sort is stable,
     * so groups of the same role keep their resolved order, and roles missing from roleOrder get
     * index -1 and lead the column.
     */
    private static void deployMarchingColumn(
        ServerPlayer player,
        List<TroopRole> roleOrder,
        List<UnitGroup> units,
        Vec3 center,
        Vec3 forward,
        double baseSpacing,
        boolean holdPosition
    ) {
        List<UnitGroup> ordered = units.stream()
            .sorted(Comparator.comparingInt(unit -> roleOrder.indexOf(unit.role())))
            .toList();
        UnitGroup column = merge(ordered, TroopRole.UNKNOWN, baseSpacing);
        FormationMath.UnitFootprint footprint = FormationMath.calculateColumnFootprint(column.placementCount());
        column = column.withFootprint(footprint, baseSpacing);
        // deployUnit takes a front edge, so the front is pushed forward half the column depth to
        // center the column on the placement point.
        Vec3 frontCenter = center.add(forward.scale(column.worldDepth() / 2.0D));
        deployUnit(player, column, frontCenter, forward, baseSpacing, holdPosition);
    }

    /**
     * Lays out the row formation, then places cavalry units on the flanks just outside the widest
     * row. One cavalry unit goes to whichever side scores better; several are split, with the
     * first half (rounded up) on the left, so 3 units give 2 left and 1 right.
     */
    private static boolean deployWingFormation(
        ServerPlayer player,
        AdvancedFormation formation,
        List<UnitGroup> units,
        Vec3 center,
        Vec3 forward,
        Vec3 right,
        double baseSpacing,
        double groupGap,
        double rowWidth,
        boolean holdPosition
    ) {
        RowDeployment rows = deployRows(player, formation.getRows(), units, center, forward, right, baseSpacing, groupGap, rowWidth, holdPosition);
        List<UnitGroup> cavalryUnits = units.stream()
            .filter(unit -> unit.role() == TroopRole.CAVALRY)
            .toList();
        if (cavalryUnits.isEmpty()) {
            // With no cavalry units the result is just whether the rows moved.
            return rows.moved();
        }

        double formationHalfWidth = rows.maxWidth() / 2.0D;
        boolean cavalryReady;
        if (cavalryUnits.size() == 1) {
            cavalryReady = deploySingleCavalryWing(player, cavalryUnits.get(0), center, forward, right, formationHalfWidth, baseSpacing, groupGap, holdPosition);
        } else {
            int leftCount = (cavalryUnits.size() + 1) / 2;
            List<UnitGroup> leftWing = cavalryUnits.subList(0, leftCount);
            List<UnitGroup> rightWing = cavalryUnits.subList(leftCount, cavalryUnits.size());
            boolean leftMoved = deployWingColumn(player, leftWing, -1, center, forward, right, formationHalfWidth, baseSpacing, groupGap, holdPosition);
            boolean rightMoved = deployWingColumn(player, rightWing, 1, center, forward, right, formationHalfWidth, baseSpacing, groupGap, holdPosition);
            cavalryReady = leftMoved || rightMoved;
        }
        return rows.moved() || cavalryReady;
    }

    /**
     * Lays rows front to back in rowRoles order; each row is all units of that role merged into at
     * most one unit. Row depths and gaps are summed first so the whole block is centered on the
     * placement center. A role with no units still takes emptyRowDepth, keeping later rows where
     * they would otherwise be.
     */
    private static RowDeployment deployRows(
        ServerPlayer player,
        List<TroopRole> rowRoles,
        List<UnitGroup> units,
        Vec3 center,
        Vec3 forward,
        Vec3 right,
        double baseSpacing,
        double groupGap,
        double rowWidth,
        boolean holdPosition
    ) {
        Map<TroopRole, List<UnitGroup>> groupsByRole = new EnumMap<>(TroopRole.class);
        for (TroopRole role : TroopRole.values()) {
            groupsByRole.put(role, new ArrayList<>());
        }
        for (UnitGroup unit : units) {
            groupsByRole.get(unit.role()).add(unit);
        }

        // Depth kept for a row with no units: 1.75 × 1.75 × 2 = 6.125 at normal spacing.
        double emptyRowDepth = baseSpacing * 1.75D * ROW_GAP_MULTIPLIER;
        List<List<UnitGroup>> adjustedRows = new ArrayList<>(rowRoles.size());
        List<Double> rowDepths = new ArrayList<>(rowRoles.size());
        double totalDepth = 0.0D;
        for (TroopRole role : rowRoles) {
            List<UnitGroup> rowUnits = mergeByRole(groupsByRole.get(role), List.of(role), baseSpacing);
            rowUnits = fitUnitsToRow(rowUnits, rowWidth, baseSpacing, groupGap);
            adjustedRows.add(rowUnits);
            double rowDepth = rowUnits.stream().mapToDouble(UnitGroup::worldDepth).max().orElse(emptyRowDepth);
            rowDepths.add(rowDepth);
            totalDepth += rowDepth;
        }
        // Only gaps between rows are added, and the first one is halved. For rows 6.125 and 3.0625
        // deep with groupGap 3.5 the total is 6.125 + 3.0625 + 1.75 = 10.9375.
        for (int row = 0; row < rowRoles.size() - 1; row++) {
            totalDepth += getRowGap(row, groupGap);
        }

        // Tracks each row's front edge, starting half the total depth ahead of center (5.46875 in
        // the example above) and stepping back by each row's depth and the gap after it.
        double frontOffset = totalDepth / 2.0D;
        double maxWidth = 0.0D;
        boolean moved = false;
        for (int row = 0; row < rowRoles.size(); row++) {
            List<UnitGroup> rowUnits = adjustedRows.get(row);
            double naturalWidth = calculateRowWidth(rowUnits, groupGap);
            // Only feeds maxWidth, which sets where the cavalry wings go; deployRow gets the
            // requested rowWidth.
            double adjustedRowWidth = Math.max(naturalWidth, rowWidth);
            maxWidth = Math.max(maxWidth, adjustedRowWidth);
            Vec3 rowCenter = center.add(forward.scale(frontOffset));
            moved |= deployRow(player, rowUnits, rowCenter, forward, right, baseSpacing, groupGap, rowWidth, holdPosition);
            frontOffset -= rowDepths.get(row);
            if (row < rowRoles.size() - 1) {
                frontOffset -= getRowGap(row, groupGap);
            }
        }

        return new RowDeployment(moved, maxWidth, totalDepth);
    }
    /**
     * Returns one merged unit per role in roleOrder that has units, in that order. Units with
     * other roles are dropped, and roles without units produce no entry.
     */
    private static List<UnitGroup> mergeByRole(List<UnitGroup> units, List<TroopRole> roleOrder, double baseSpacing) {
        List<UnitGroup> merged = new ArrayList<>(roleOrder.size());
        for (TroopRole role : roleOrder) {
            List<UnitGroup> unitsForRole = new ArrayList<>();
            for (UnitGroup unit : units) {
                if (unit.role() == role) {
                    unitsForRole.add(unit);
                }
            }
            if (!unitsForRole.isEmpty()) {
                merged.add(merge(unitsForRole, role, baseSpacing));
            }
        }
        return merged;
    }

    /**
     * Combines recruits and reservations from several units into one. The footprint is rebuilt
     * from the summed placement counts. The result has a null groupId, so it must not be used
     * where a group id is looked up.
     */
    private static UnitGroup merge(List<UnitGroup> units, TroopRole role, double baseSpacing) {
        List<AbstractRecruitEntity> recruits = units.stream()
            .flatMap(unit -> unit.recruits().stream())
            .collect(Collectors.toCollection(ArrayList::new));
        List<ArmyEvents.ReserveFormation> reservations = units.stream()
            .flatMap(unit -> unit.reservations().stream())
            .toList();
        int count = units.stream()
            .mapToInt(UnitGroup::placementCount)
            .sum();
        FormationMath.UnitFootprint footprint = FormationMath.calculateFootprint(count);
        double width = Math.max(baseSpacing, (footprint.width() - 1) * baseSpacing);
        double depth = Math.max(baseSpacing * 1.75D,
            (footprint.depth() - 1) * baseSpacing * 1.75D);
        return new UnitGroup(null, role, recruits, reservations, footprint.width(), width, depth);
    }

    /**
     * The gap directly behind the front row is half the normal group gap; every later gap is the
     * full value.
     */
    private static double getRowGap(int row, double groupGap) {
        return row == 0 ? groupGap * FRONT_ROW_GAP_MULTIPLIER : groupGap;
    }
    /**
     * Shares a requested row width among units in proportion to their placement counts after
     * subtracting the gaps between them, then refits each footprint to its share. Example: row 30,
     * gap 3.5, counts 20 and 10 give 26.5 usable and targets of about 17.67 and 8.83. Without a
     * drag line (width 0) units keep their natural footprints.
     */
    private static List<UnitGroup> fitUnitsToRow(
        List<UnitGroup> units,
        double rowWidth,
        double baseSpacing,
        double groupGap
    ) {
        if (units.isEmpty() || rowWidth <= 0.0D) {
            return units;
        }

        int totalCount = units.stream()
            .mapToInt(UnitGroup::placementCount)
            .sum();
        if (totalCount <= 0) {
            return units;
        }

        // Never leaves less than one spacing step to share, even when the gaps alone exceed the
        // row width.
        double availableWidth = Math.max(baseSpacing, rowWidth - groupGap * Math.max(0, units.size() - 1));
        List<UnitGroup> fitted = new ArrayList<>(units.size());
        for (UnitGroup unit : units) {
            double targetWidth = availableWidth * unit.placementCount() / totalCount;
            FormationMath.UnitFootprint footprint = FormationMath.calculateFootprintForWidth(
                unit.placementCount(),
                targetWidth,
                baseSpacing
            );
            fitted.add(unit.withFootprint(footprint, baseSpacing));
        }
        return fitted;
    }
    /**
     * Places units left to right along the right axis. A single unit is centered at its natural
     * width, while several are stretched across the requested width with the slack spread between
     * them. Example: widths 7 and 5, gap 3.5, row 20: spacing becomes max(3.5, 8/1) = 8, and the
     * unit centers land at -6.5 and 7.5.
     */
    private static boolean deployRow(
        ServerPlayer player,
        List<UnitGroup> units,
        Vec3 center,
        Vec3 forward,
        Vec3 right,
        double baseSpacing,
        double groupGap,
        double rowWidth,
        boolean holdPosition
    ) {
        if (units.isEmpty()) {
            return false;
        }

        double naturalRowWidth = calculateRowWidth(units, groupGap);
        double adjustedRowWidth = units.size() > 1
            ? Math.max(naturalRowWidth, rowWidth)
            : naturalRowWidth;
        double spacing = calculateRowGap(units, adjustedRowWidth, groupGap);
        // The cursor is the left edge of the next unit; each unit is centered half its width past
        // it.
        double cursor = -adjustedRowWidth / 2.0D;
        boolean moved = false;
        for (UnitGroup unit : units) {
            double offset = cursor + unit.worldWidth() / 2.0D;
            Vec3 unitCenter = center.add(right.scale(offset));
            deployUnit(player, unit, unitCenter, forward, baseSpacing, holdPosition);
            cursor += unit.worldWidth() + spacing;
            moved = true;
        }
        return moved;
    }

    /**
     * Tries the unit just outside the rows' half width on both flanks, scores the ground on each
     * and deploys on the chosen side. It returns false and leaves the unit unplaced when neither
     * side is safe.
     */
    private static boolean deploySingleCavalryWing(
        ServerPlayer player,
        UnitGroup cavalry,
        Vec3 center,
        Vec3 forward,
        Vec3 right,
        double formationHalfWidth,
        double baseSpacing,
        double groupGap,
        boolean holdPosition
    ) {
        // Half formation width plus half unit width plus 1.5 group gaps clears the outermost row.
        double offset = formationHalfWidth + cavalry.worldWidth() / 2.0D + groupGap * 1.5D;
        Vec3 leftFront = center.add(right.scale(-offset));
        Vec3 rightFront = center.add(right.scale(offset));
        WingScore leftScore = scoreWing(player.serverLevel(), cavalry, leftFront, forward, right, baseSpacing);
        WingScore rightScore = scoreWing(player.serverLevel(), cavalry, rightFront, forward, right, baseSpacing);
        WingChoice choice = chooseWing(cavalry, leftFront, leftScore, rightFront, rightScore);
        if (choice == null) {
            return false;
        }
        deployUnit(player, cavalry, choice.position(), forward, baseSpacing, holdPosition);
        return true;
    }

    /**
     * Stacks one side's cavalry units front to back, centered on the formation depth. Each unit's
     * sideways offset depends on its own width. A unit on unsafe ground is skipped, but its depth
     * is still consumed so the others keep their slots.
     */
    private static boolean deployWingColumn(
        ServerPlayer player,
        List<UnitGroup> units,
        int side,
        Vec3 center,
        Vec3 forward,
        Vec3 right,
        double formationHalfWidth,
        double baseSpacing,
        double groupGap,
        boolean holdPosition
    ) {
        if (units.isEmpty()) {
            return false;
        }

        double columnDepth = units.stream().mapToDouble(UnitGroup::worldDepth).sum()
            + groupGap * Math.max(0, units.size() - 1);
        double frontOffset = columnDepth / 2.0D;
        boolean moved = false;
        for (UnitGroup cavalry : units) {
            double rowOffset = formationHalfWidth + cavalry.worldWidth() / 2.0D + groupGap * 1.5D;
            Vec3 rowCenter = center.add(forward.scale(frontOffset))
                .add(right.scale(side * rowOffset));
            WingScore score = scoreWing(player.serverLevel(), cavalry, rowCenter, forward, right, baseSpacing);
            if (score.safe()) {
                deployUnit(player, cavalry, rowCenter, forward, baseSpacing, holdPosition);
                moved = true;
            }
            frontOffset -= cavalry.worldDepth() + groupGap;
        }
        return moved;
    }

    /**
     * A safe side always beats an unsafe one. When both are safe both have zero hazards, so the
     * comparator effectively picks the flatter side. A full tie goes to the side nearer the unit,
     * and exact equality prefers the left.
     */
    private static WingChoice chooseWing(UnitGroup group, Vec3 leftFront, WingScore leftScore, Vec3 rightFront, WingScore rightScore) {
        if (!leftScore.safe() && !rightScore.safe()) {
            return null;
        }
        if (leftScore.safe() && !rightScore.safe()) {
            return new WingChoice(leftFront);
        }
        if (rightScore.safe() && !leftScore.safe()) {
            return new WingChoice(rightFront);
        }

        int result = WingScore.ORDER.compare(leftScore, rightScore);
        if (result < 0) {
            return new WingChoice(leftFront);
        }
        if (result > 0) {
            return new WingChoice(rightFront);
        }
        double leftDistance = distanceToUnit(group, leftFront);
        double rightDistance = distanceToUnit(group, rightFront);
        return new WingChoice(leftDistance <= rightDistance ? leftFront : rightFront);
    }

    /**
     * Samples every slot the unit would fill, using rows of width() columns with the last row
     * centered, rows 1.75 × spacing apart and columns one spacing apart. Example: 7 slots at width
     * 3 give rows of 3, 3 and 1, with the lone slot at offset 0. Safe means every slot found
     * footing and the feet heights differ by at most 4.
     */
    private static WingScore scoreWing(
        ServerLevel level,
        UnitGroup group,
        Vec3 frontCenter,
        Vec3 forward,
        Vec3 right,
        double baseSpacing
    ) {
        int count = group.placementCount();
        int rowCount = (int) Math.ceil(count / (double) group.width());
        int safeCount = 0;
        int hazardCount = 0;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (int index = 0; index < count; index++) {
            int row = index / group.width();
            int column = index % group.width();
            int rowSize = Math.min(group.width(), count - row * group.width());
            double offset = column - (rowSize - 1) / 2.0D;
            Vec3 candidate = frontCenter
                .add(forward.scale(-row * baseSpacing * 1.75D))
                .add(right.scale(offset * baseSpacing));
            SafePosition safe = findSafeStandingPosition(level, candidate);
            if (!safe.safe()) {
                hazardCount++;
                continue;
            }
            safeCount++;
            minY = Math.min(minY, safe.position().getY());
            maxY = Math.max(maxY, safe.position().getY());
        }
        // With no safe slot the variation is set to the maximum so the score sorts last.
        int heightVariation = safeCount == 0 ? Integer.MAX_VALUE : maxY - minY;
        boolean safe = safeCount == count
            && hazardCount == 0
            && heightVariation <= MAX_SAFE_HEIGHT_VARIATION
            && rowCount > 0;
        return new WingScore(safe, hazardCount, heightVariation);
    }

    /**
     * Probes the sampled block, then one below, one above, two below and so on out to six, so at
     * equal distance the lower spot wins. If none fits it returns the heightmap top for that
     * column with that spot's own safety result.
     */
    private static SafePosition findSafeStandingPosition(ServerLevel level, Vec3 rawPosition) {
        BlockPos base = BlockPos.containing(rawPosition);
        for (int offset = 0; offset <= TERRAIN_SEARCH_RANGE; offset++) {
            int[] directions = offset == 0 ? new int[]{0} : new int[]{-offset, offset};
            for (int direction : directions) {
                BlockPos feet = base.offset(0, direction, 0);
                if (isSafeStandingPosition(level, feet)) {
                    return new SafePosition(true, feet);
                }
            }
        }
        int topY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, base.getX(), base.getZ());
        BlockPos topPos = new BlockPos(base.getX(), topY, base.getZ());
        return new SafePosition(isSafeStandingPosition(level, topPos), topPos);
    }

    /**
     * Standing is safe when the floor has a sturdy top face, feet and head blocks have no
     * collision and no fluid, the floor holds no water or lava fluid, and none of the three blocks
     * is a listed hazard.
     */
    private static boolean isSafeStandingPosition(ServerLevel level, BlockPos feet) {
        BlockPos floorPos = feet.below();
        BlockState floor = level.getBlockState(floorPos);
        BlockState currentFeet = level.getBlockState(feet);
        BlockState head = level.getBlockState(feet.above());
        if (!floor.isFaceSturdy(level, floorPos, Direction.UP)) {
            return false;
        }
        if (!currentFeet.getCollisionShape(level, feet).isEmpty()
            || !head.getCollisionShape(level, feet.above()).isEmpty()) {
            return false;
        }
        if (!level.getFluidState(feet).isEmpty() || !level.getFluidState(feet.above()).isEmpty()) {
            return false;
        }
        if (level.getFluidState(floorPos).is(FluidTags.LAVA) || level.getFluidState(floorPos).is(FluidTags.WATER)) {
            return false;
        }
        return !isHazard(floor) && !isHazard(currentFeet) && !isHazard(head);
    }

    /**
     * Blocks that burn, hurt, slow or trap an entity standing in or on them.
     */
    private static boolean isHazard(BlockState state) {
        return state.is(Blocks.LAVA)
            || state.is(Blocks.FIRE)
            || state.is(Blocks.SOUL_FIRE)
            || state.is(Blocks.MAGMA_BLOCK)
            || state.is(Blocks.CAMPFIRE)
            || state.is(Blocks.SOUL_CAMPFIRE)
            || state.is(Blocks.CACTUS)
            || state.is(Blocks.SWEET_BERRY_BUSH)
            || state.is(Blocks.POWDER_SNOW);
    }

    /**
     * Places a unit with its front edge at frontCenter. Live recruits go through
     * FormationUtils.lineFormation in width() columns, wrapped by FormationOrders.trackPlacement,
     * and turn to the player's yaw. Reserved slots are laid over the unit's full box, centered
     * half its depth behind the front.
     */
    private static void deployUnit(ServerPlayer player, UnitGroup unit, Vec3 frontCenter, Vec3 forward, double baseSpacing, boolean holdPosition) {
        Vec3 right = new Vec3(forward.z, 0.0D, -forward.x);
        if (!unit.recruits().isEmpty()) {
            FormationOrders.trackPlacement(unit.recruits(), () ->
                FormationUtils.lineFormation(forward, unit.recruits(), frontCenter, unit.width(), baseSpacing, holdPosition)
            );
        }
        for (AbstractRecruitEntity recruit : unit.recruits()) {
            recruit.ownerRot = player.getYRot();
            recruit.rotateTicks = 40;
        }
        Vec3 unitCenter = frontCenter.add(forward.scale(-unit.worldDepth() / 2.0D));
        unit.placeReserved(unitCenter, forward, right, unit.worldWidth(), unit.worldDepth(), baseSpacing, holdPosition);
    }

    /**
     * Unit widths plus one group gap between each neighbor; an empty row is 0.
     */
    private static double calculateRowWidth(List<UnitGroup> units, double groupGap) {
        if (units.isEmpty()) {
            return 0.0D;
        }
        return units.stream().mapToDouble(UnitGroup::worldWidth).sum() + groupGap * (units.size() - 1);
    }

    /**
     * Spreads the row's leftover width evenly between units but never lets the gap shrink below
     * groupGap.
     */
    private static double calculateRowGap(List<UnitGroup> units, double rowWidth, double groupGap) {
        if (units.size() < 2) {
            return groupGap;
        }
        double totalWidth = units.stream().mapToDouble(UnitGroup::worldWidth).sum();
        return Math.max(groupGap, (rowWidth - totalWidth) / (units.size() - 1));
    }

    /**
     * Average squared distance from the unit's live recruits to a position. With no live recruits
     * the average is NaN, so it falls back to the nearest reservation distance. The values are
     * only compared with each other.
     */
    private static double distanceToUnit(UnitGroup unit, Vec3 position) {
        double regularDistance = unit.recruits().stream()
            .mapToDouble(recruit -> recruit.position().distanceToSqr(position))
            .average()
            .orElse(Double.NaN);
        if (Double.isFinite(regularDistance)) {
            return regularDistance;
        }
        return unit.distanceToReserved(position);
    }
    /**
     * Flattens the look vector onto the ground plane; looking straight up or down falls back to
     * +Z.
     */
    private static Vec3 horizontalForward(ServerPlayer player) {
        Vec3 look = player.getForward();
        Vec3 forward = new Vec3(look.x, 0.0D, look.z);
        return forward.lengthSqr() < 1.0E-6D ? new Vec3(0.0D, 0.0D, 1.0D) : forward.normalize();
    }

    /**
     * Without a drag line, or with one shorter than 1 block, the formation centers on the front
     * point, faces the look direction and has width 0, meaning natural widths. Otherwise right
     * runs along the line, forward is flipped to agree with the look, and the center is the
     * midpoint. Example: (0,64,0) to (10,64,0) looking +Z gives right +X, forward +Z, center
     * (5,64,0) and width 10.
     */
    private static Placement createPlacement(Vec3 lookForward, Vec3 frontCenter, Vec3 lineEndCenter) {
        if (lineEndCenter == null) {
            return new Placement(
                frontCenter,
                lookForward,
                new Vec3(lookForward.z, 0.0D, -lookForward.x),
                0.0D
            );
        }

        Vec3 rowVector = new Vec3(lineEndCenter.x - frontCenter.x, 0.0D, lineEndCenter.z - frontCenter.z);
        double rowWidth = rowVector.length();
        if (rowWidth < 1.0D) {
            return new Placement(
                frontCenter,
                lookForward,
                new Vec3(lookForward.z, 0.0D, -lookForward.x),
                0.0D
            );
        }

        Vec3 right = rowVector.normalize();
        Vec3 forward = new Vec3(right.z, 0.0D, -right.x);
        if (forward.dot(lookForward) < 0.0D) {
            forward = forward.scale(-1.0D);
        }
        Vec3 center = frontCenter.add(lineEndCenter).scale(0.5D);
        return new Placement(center, forward, right, rowWidth);
    }

    /**
     * Rejects non-finite coordinates and targets more than 200 blocks away. It then requires the
     * target's chunk, found by shifting block X and Z right by 4, to be present in the chunk
     * source.
     */
    private static boolean isValidTarget(ServerLevel level, Vec3 commandCenter, Vec3 target) {
        if (!Double.isFinite(target.x) || !Double.isFinite(target.y) || !Double.isFinite(target.z)
            || commandCenter.distanceToSqr(target) > TARGET_RANGE * TARGET_RANGE) {
            return false;
        }
        BlockPos targetPos = BlockPos.containing(target);
        return level.getChunkSource().hasChunk(targetPos.getX() >> 4, targetPos.getZ() >> 4);
    }

    /**
     * Pairs a recruit with its source unit so the layout can read its role and placement can
     * record its group id.
     */
    private record CustomRecruit(AbstractRecruitEntity recruit, UnitGroup group) {
    }

    /**
     * Placement frame; rowWidth 0 means no drag line constrains the width.
     */
    private record Placement(Vec3 center, Vec3 forward, Vec3 right, double rowWidth) {
    }

    /**
     * maxWidth is the widest row, used to put cavalry wings outside the rows.
     */
    private record RowDeployment(boolean moved, double maxWidth, double totalDepth) {
    }

    /**
     * A placeable unit of live recruits plus reservations. width is the column count, while
     * worldWidth and worldDepth are its size in blocks. groupId is null for units built by merge.
     */
    private record UnitGroup(
        UUID groupId,
        TroopRole role,
        List<AbstractRecruitEntity> recruits,
        List<ArmyEvents.ReserveFormation> reservations,
        int width,
        double worldWidth,
        double worldDepth
    ) {
        /**
         * Same sizing rule as resolveUnits and merge, applied to a new footprint while keeping
         * members and role.
         */
        private UnitGroup withFootprint(FormationMath.UnitFootprint footprint, double spacing) {
            double adjustedWidth = Math.max(spacing, (footprint.width() - 1) * spacing);
            double adjustedDepth = Math.max(spacing * 1.75D,
                (footprint.depth() - 1) * spacing * 1.75D);
            return new UnitGroup(
                groupId,
                role,
                recruits,
                reservations,
                footprint.width(),
                adjustedWidth,
                adjustedDepth
            );
        }

        private int reservedCount() {
            return reservations.stream().mapToInt(ArmyEvents.ReserveFormation::count).sum();
        }

        /**
         * One active reservation fills the whole box. Several are laid side by side, each as wide
         * as its own footprint, with 1.5 × spacing between them and the full depth shared.
         * Reservations with zero count are ignored.
         */
        private void placeReserved(Vec3 center, Vec3 forward, Vec3 right, double width, double depth, double spacing, boolean holdPosition) {
            List<ArmyEvents.ReserveFormation> active = reservations.stream().filter(reservation -> reservation.count() > 0).toList();
            if (active.isEmpty()) {
                return;
            }
            if (active.size() == 1) {
                active.get(0).place(center, forward, right, width, depth, spacing, holdPosition);
                return;
            }

            List<Double> widths = active.stream()
                .map(reservation -> {
                    FormationMath.UnitFootprint footprint = FormationMath.calculateFootprint(reservation.count());
                    return Math.max(spacing, (footprint.width() - 1) * spacing);
                })
                .toList();
            double gap = Math.max(spacing, spacing * 1.5D);
            double rowWidth = widths.stream().mapToDouble(Double::doubleValue).sum() + gap * (widths.size() - 1);
            double cursor = -rowWidth / 2.0D;
            for (int index = 0; index < active.size(); index++) {
                double reservedWidth = widths.get(index);
                Vec3 reservedCenter = center.add(right.scale(cursor + reservedWidth / 2.0D));
                active.get(index).place(reservedCenter, forward, right, reservedWidth, depth, spacing, holdPosition);
                cursor += reservedWidth + gap;
            }
        }

        /**
         * Nearest reservation distance, ignoring reservations that report MAX_VALUE; MAX_VALUE
         * when none report a real distance.
         */
        private double distanceToReserved(Vec3 position) {
            return reservations.stream()
                .mapToDouble(reservation -> reservation.distanceToReserved(position))
                .filter(distance -> distance < Double.MAX_VALUE)
                .min()
                .orElse(Double.MAX_VALUE);
        }

        /**
         * Never below 1, so footprint math always has at least one slot to size.
         */
        private int placementCount() {
            return Math.max(1, recruits.size() + reservedCount());
        }
    }

    private record WingChoice(Vec3 position) {
    }

    private record SafePosition(boolean safe, BlockPos position) {
    }

    /**
     * Fewer hazards rank first, then smaller height variation; a negative comparison means the
     * first score is preferred.
     */
    private record WingScore(boolean safe, int hazards, int heightVariation) {
        private static final Comparator<WingScore> ORDER = Comparator
            .comparingInt(WingScore::hazards)
            .thenComparingInt(WingScore::heightVariation);
    }
}
