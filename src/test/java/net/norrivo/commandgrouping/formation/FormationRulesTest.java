/*
 * Pins the formation rules with worked numbers. It covers how FormationMath sizes a footprint from
 * a recruit count or a width, and how CustomFormationLayout turns painted grid slots into centred
 * posts and hands them out by troop role. It also covers how group images map to roles, and how
 * CustomFormation packs slots into ints and rejects bad data.
 */
package net.norrivo.commandgrouping.formation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.norrivo.commandgrouping.formation.CustomFormation.Kind;
import net.norrivo.commandgrouping.formation.CustomFormation.Slot;
import net.norrivo.commandgrouping.formation.FormationMath.UnitFootprint;

import org.junit.jupiter.api.Test;

/** The footprint, custom layout and role rules the formation orders rest on. */
class FormationRulesTest {
    @Test
    void footprintsSwitchToTwoRanksPastTwentyAndNeverShrinkBelowOne() {
        // Up to 20 recruits stand in one rank.
        assertEquals(new UnitFootprint(20, 1), FormationMath.calculateFootprint(20));
        // 21 recruits split into two ranks of 11, since one rank of 10 would leave a recruit over.
        assertEquals(new UnitFootprint(11, 2), FormationMath.calculateFootprint(21));
        // A count of 0 still gives a footprint of 1 by 1.
        assertEquals(new UnitFootprint(1, 1), FormationMath.calculateFootprint(0));
        // The column footprint turns 5 recruits into 2 across and 3 deep.
        assertEquals(new UnitFootprint(2, 3), FormationMath.calculateColumnFootprint(5));
    }

    @Test
    void widthBoundFootprintFitsTheSpacingOrFallsBack() {
        // 10 recruits at spacing 1.5 in a width of 4 fit 3 across; 4 ranks are needed, because 3
        // ranks of 3 hold only 9.
        assertEquals(new UnitFootprint(3, 4), FormationMath.calculateFootprintForWidth(10, 4.0D, 1.5D));
        // A wide area never makes a rank wider than the 2 recruits there are.
        assertEquals(new UnitFootprint(2, 1), FormationMath.calculateFootprintForWidth(2, 100.0D, 1.0D));
        // A NaN width, or a spacing of 0 on the next line, falls back to the count-only footprint.
        assertEquals(FormationMath.calculateFootprint(30), FormationMath.calculateFootprintForWidth(30, Double.NaN, 1.0D));
        assertEquals(FormationMath.calculateFootprint(30), FormationMath.calculateFootprintForWidth(30, 5.0D, 0.0D));
    }

    @Test
    void paintedLineBecomesCenteredStrokePosts() {
        // A stroke over columns 2 to 6 of row 3, five cells, for five recruits.
        CustomFormationLayout layout = CustomFormationLayout.create(line(2, 6, 3, Kind.ANY), 5);
        // Posts are recentred so the middle cell is column 0, giving -2 to 2; the width of 4 is
        // the span between the outer posts.
        assertEquals(List.of(-2.0D, -1.0D, 0.0D, 1.0D, 2.0D),
                layout.posts().stream().map(CustomFormationLayout.Post::column).sorted().toList());
        assertTrue(layout.posts().stream().allMatch(post -> post.row() == 0.0D));
        assertEquals(4.0D, layout.width());
    }

    @Test
    void paintedAreaSpreadsRecruitsInsideItsCells() {
        // A 3 by 2 block of cells: columns 3 to 5, rows 2 and 3.
        List<Slot> block = List.of(new Slot(3, 2, Kind.ANY), new Slot(4, 2, Kind.ANY), new Slot(5, 2, Kind.ANY),
                new Slot(3, 3, Kind.ANY), new Slot(4, 3, Kind.ANY), new Slot(5, 3, Kind.ANY));
        CustomFormationLayout layout = CustomFormationLayout.create(new CustomFormation("Block", block), 4);
        // Three columns give width 3, while the five-cell line gave 4, so an area is measured by
        // its cells rather than by post centres.
        assertEquals(3.0D, layout.width());
        assertEquals(4, layout.posts().stream().distinct().count());
        // Posts must stay within plus or minus 1.5 columns and 1 row, the edges of the 3 by 2
        // block centred on 0.
        assertTrue(layout.posts().stream().allMatch(post -> Math.abs(post.column()) <= 1.5D && Math.abs(post.row()) <= 1.0D));
        assertTrue(layout.minimumSeparation() > 0.0D);
        // Zero recruits give no posts.
        assertTrue(CustomFormationLayout.create(new CustomFormation("Block", block), 0).posts().isEmpty());
    }

    @Test
    void recruitsTakeTheirRolesPostsFirstAndTheRestFillInRoleOrder() {
        // One post reserved for RANGED at column 0 and two ANY posts.
        List<Slot> slots = List.of(new Slot(0, 0, Kind.RANGED), new Slot(1, 0, Kind.ANY), new Slot(2, 0, Kind.ANY));
        CustomFormationLayout layout = CustomFormationLayout.create(new CustomFormation("Mixed", slots), 3);
        // Recruits arrive as cavalry, ranged, melee, and the identity function stands in for
        // reading each recruit's role.
        List<TroopRole> assigned = layout.assign(List.of(TroopRole.CAVALRY, TroopRole.RANGED, TroopRole.MELEE), role -> role);
        int rangedPost = layout.posts().indexOf(layout.posts().stream().filter(post -> post.kind() == Kind.RANGED).findFirst().orElseThrow());
        // The ranged recruit lands on the RANGED post, wherever the layout lists that post.
        assertEquals(TroopRole.RANGED, assigned.get(rangedPost));
        // The other two fill the ANY posts in role order, melee before cavalry, not in input
        // order.
        assertEquals(List.of(TroopRole.MELEE, TroopRole.CAVALRY),
                assigned.stream().filter(role -> role != TroopRole.RANGED).toList());
        // One recruit for a three-post layout is refused.
        assertThrows(IllegalArgumentException.class, () -> layout.assign(List.of(TroopRole.MELEE), role -> role));
    }

    @Test
    void groupImagesMapToTroopRoles() {
        assertEquals(TroopRole.MELEE, TroopRole.fromGroupImage(17));
        assertEquals(TroopRole.RANGED, TroopRole.fromGroupImage(19));
        assertEquals(TroopRole.CAVALRY, TroopRole.fromGroupImage(6));
        assertEquals(TroopRole.UNKNOWN, TroopRole.fromGroupImage(7));
    }

    @Test
    void packedSlotsRoundTripAndRejectBadData() {
        CustomFormation formation = CustomFormation.fromPackedSlots("Wedge", new int[] {46, 1});
        assertEquals(List.of(new Slot(0, 0, Kind.MELEE), new Slot(2, 1, Kind.RANGED)), formation.slots());
        // Slots come back in ascending packed order, so 1 is listed before 46.
        assertArrayEquals(new int[] {1, 46}, formation.packedSlots());
        // The value 252, the pair 4 and 5, and a blank name are each refused.
        assertThrows(IllegalArgumentException.class, () -> CustomFormation.fromPackedSlots("Bad", new int[] {252}));
        assertThrows(IllegalArgumentException.class, () -> CustomFormation.fromPackedSlots("Twice", new int[] {4, 5}));
        assertThrows(IllegalArgumentException.class, () -> CustomFormation.fromPackedSlots(" ", new int[] {4}));
    }

    /**
     * One slot per column from fromColumn to toColumn inclusive, all on the same row and of the
     * same kind.
     */
    private static CustomFormation line(int fromColumn, int toColumn, int row, Kind kind) {
        List<Slot> slots = new ArrayList<>();
        for (int column = fromColumn; column <= toColumn; column++)
            slots.add(new Slot(column, row, kind));
        return new CustomFormation("Line", slots);
    }
}
