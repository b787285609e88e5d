/*
 * Turns a validated CustomFormation and a recruit count into fractional posts centered on the
 * painted bounding box, along with the layout width and the smallest gap between posts. create
 * first asks traceStroke whether the cells form one unbranched path or loop. If they do,
 * sampleStroke spaces recruits evenly along it; otherwise samplePaintedArea picks well-spread
 * points across the painted cells. Each post keeps the kind of the cell it came from. assign then
 * pairs an equally sized recruit list with those posts, favouring role matches.
 */
package net.norrivo.commandgrouping.formation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Expands an arbitrary painted shape into positions for the generic recruits. A drawn 1-wide line
 * becomes a line. Larger or disconnected fills are sampled by farthest-point distribution.
 */
public record CustomFormationLayout(List<Post> posts, double width, double minimumSeparation) {
    public static CustomFormationLayout create(CustomFormation formation, int recruitCount) {
        List<CustomFormation.Slot> slots = formation.slots();
        double left = slots.stream().mapToInt(CustomFormation.Slot::column).min().orElseThrow();
        double right = slots.stream().mapToInt(CustomFormation.Slot::column).max().orElseThrow();
        // Slots are sorted by row-major index, so the first and last slot carry the smallest and
        // largest row.
        double front = slots.get(0).row();
        double back = slots.get(slots.size() - 1).row();
        double centerColumn = (left + right) / 2.0;
        double centerRow = (front + back) / 2.0;

        Stroke stroke = traceStroke(slots);
        // A single painted cell is only a stroke for one recruit; more recruits spread over its area.
        boolean strokePlacement = stroke != null && (slots.size() > 1 || recruitCount <= 1);
        List<Post> posts;
        // With zero recruits sampling is skipped, the posts are empty and minimumSeparation
        // returns infinity.
        if (recruitCount == 0)
            posts = List.of();
        else if (strokePlacement)
            posts = sampleStroke(stroke, recruitCount);
        else
            posts = samplePaintedArea(slots, recruitCount, centerColumn, centerRow);

        // Stroke posts sit on cell centers, so a stroke's width runs center to center; area
        // samples reach into the cells' edges, which adds one cell. A line from column 2 to 6 is 4
        // wide as a stroke and 5 as an area.
        double width = right - left + (strokePlacement ? 0 : 1);
        // Shifts posts so the bounding-box center becomes 0,0; a stroke from column 2 to 6 yields
        // columns -2 to 2.
        List<Post> centered = posts.stream()
                .map(post -> new Post(post.column() - centerColumn, post.row() - centerRow, post.kind()))
                .toList();
        return new CustomFormationLayout(centered, width, minimumSeparation(centered));
    }

    /** Gives each recruit a free post of its preferred role, then fills the remaining posts front to
     * back with the leftover recruits ordered by role. */
    public <T> List<T> assign(List<T> recruits, Function<T, TroopRole> roleFor) {
        // The counts must match because every post receives one recruit, and the fill loop below
        // draws one leftover recruit per vacant post.
        if (recruits.size() != posts.size())
            throw new IllegalArgumentException("Each recruit needs one generated position");

        // Queues post indices per preferred role in post order. ANY posts have a null role and
        // never enter a queue, so they are always filled in the second pass.
        Map<TroopRole, ArrayDeque<Integer>> specialists = new EnumMap<>(TroopRole.class);
        for (int post = 0; post < posts.size(); post++) {
            TroopRole preferredRole = posts.get(post).kind().preferredRole();
            if (preferredRole != null)
                specialists.computeIfAbsent(preferredRole, ignored -> new ArrayDeque<>()).addLast(post);
        }

        List<T> assignment = new ArrayList<>(Collections.nCopies(posts.size(), null));
        List<T> remaining = new ArrayList<>();
        // Recruits claim matching posts in list order. A recruit whose role has no queue, or whose
        // queue is used up, waits for the second pass; the local posts here shadows the field.
        for (T recruit : recruits) {
            ArrayDeque<Integer> posts = specialists.get(roleFor.apply(recruit));
            if (posts != null && !posts.isEmpty())
                assignment.set(posts.removeFirst(), recruit);
            else
                remaining.add(recruit);
        }

        // Sorting by role ordinal groups the leftovers by role; List.sort is stable, so recruits
        // of one role keep their list order.
        remaining.sort(Comparator.comparingInt(recruit -> roleFor.apply(recruit).ordinal()));
        List<Integer> vacantPosts = new ArrayList<>();
        for (int post = 0; post < assignment.size(); post++)
            if (assignment.get(post) == null)
                vacantPosts.add(post);
        // Vacant posts are ordered by row then column, so the front row fills first. Their count
        // equals the leftover count because each matched recruit took exactly one post.
        vacantPosts.sort(Comparator.comparingDouble((Integer post) -> posts.get(post).row())
                .thenComparingDouble(post -> posts.get(post).column()));
        Iterator<T> iterator = remaining.iterator();
        for (int post : vacantPosts)
            assignment.set(post, iterator.next());
        return assignment;
    }

    /**
     * Returns the cells as an ordered path when they form a single chain or loop, otherwise null.
     * A 2-by-2 block, checked with each slot as its top-left corner, means a filled area, and a
     * cell with more than two neighbors means a branch. The first cell with fewer than two
     * neighbors becomes the start and marks the stroke open; if every cell has exactly two, it is
     * a loop starting at the first slot.
     */
    private static Stroke traceStroke(List<CustomFormation.Slot> slots) {
        Grid grid = new Grid(slots);
        Map<CustomFormation.Slot, List<CustomFormation.Slot>> neighbors = new HashMap<>();
        CustomFormation.Slot start = slots.get(0);
        boolean closed = true;
        for (CustomFormation.Slot slot : slots) {
            if (grid.containsSquareAt(slot))
                return null;
            List<CustomFormation.Slot> slotNeighbors = grid.neighbors(slot);
            if (slotNeighbors.size() > 2)
                return null;
            if (slotNeighbors.size() < 2 && closed) {
                start = slot;
                closed = false;
            }
            neighbors.put(slot, slotNeighbors);
        }

        List<CustomFormation.Slot> path = new ArrayList<>(slots.size());
        CustomFormation.Slot previous = null;
        CustomFormation.Slot current = start;
        // Walks from the start, each step taking the neighbor other than the cell just left. An
        // open stroke stops at its far end, and a loop stops when it returns to the start.
        do {
            path.add(current);
            CustomFormation.Slot next = null;
            for (CustomFormation.Slot candidate : neighbors.get(current))
                if (!candidate.equals(previous)) {
                    next = candidate;
                    break;
                }
            previous = current;
            current = next;
        } while (current != null && !current.equals(start));
        // A shorter path means the cells form more than one piece, so create samples the shape as
        // an area instead.
        return path.size() == slots.size() ? new Stroke(path, closed) : null;
    }

    private static List<Post> sampleStroke(Stroke stroke, int count) {
        List<CustomFormation.Slot> path = stroke.path();
        // This branch returns a single post; create sends a lone cell here only for a single
        // recruit.
        if (path.size() == 1) {
            CustomFormation.Slot source = path.get(0);
            return List.of(new Post(source.column(), source.row(), source.kind()));
        }
        // A loop adds the segment from the last cell back to the first. lengths holds the
        // cumulative arc length, with a diagonal step counting as sqrt 2.
        int segments = stroke.closed() ? path.size() : path.size() - 1;
        double[] lengths = new double[segments + 1];
        for (int segment = 0; segment < segments; segment++) {
            CustomFormation.Slot from = path.get(segment);
            CustomFormation.Slot to = path.get((segment + 1) % path.size());
            lengths[segment + 1] = lengths[segment]
                    + Math.hypot(to.column() - from.column(), to.row() - from.row());
        }
        double total = lengths[segments];
        // A loop divides by count so the last post does not land on the first again; an open
        // stroke divides by count-1 so both ends get a post. Three cells in a row with five
        // recruits give total 2, step 0.5 and distances 0, 0.5, 1, 1.5, 2.
        double step = total / (stroke.closed() ? count : Math.max(1, count - 1));
        List<Post> result = new ArrayList<>(count);
        int found = 0;
        for (int index = 0; index < count; index++) {
            // A single recruit stands at the middle of the stroke's length.
            double distance = count == 1 ? total / 2.0 : index * step;
            // distance only grows, so found only moves forward. The cap keeps the last post inside
            // the final segment, where part reaches 1 at the end of an open stroke.
            while (found < segments - 1 && lengths[found + 1] < distance)
                found++;
            CustomFormation.Slot from = path.get(found);
            CustomFormation.Slot to = path.get((found + 1) % path.size());
            // In the example above, distance 1 leaves found at 0 with part 1, which gives column
            // 1. Each post takes the kind of the nearer of the two cells.
            double part = (distance - lengths[found]) / (lengths[found + 1] - lengths[found]);
            result.add(new Post(from.column() + (to.column() - from.column()) * part,
                    from.row() + (to.row() - from.row()) * part,
                    part < 0.5 ? from.kind() : to.kind()));
        }
        return result;
    }

    private static List<Post> samplePaintedArea(
            List<CustomFormation.Slot> slots, int count, double centerColumn, double centerRow) {
        // Splits each cell into an odd grid of sub-cell centers, odd so that one lands on the cell
        // center. The square gives at least 4*count/slots points per cell, so at least four
        // candidates per recruit. For example, 20 recruits on 5 cells give ceil(sqrt 16) = 4, made
        // odd to 5, so 125 candidates.
        int subdivisions = Math.max(3, (int) Math.ceil(Math.sqrt(count * 4.0 / slots.size())) | 1);
        List<Post> candidates = new ArrayList<>(slots.size() * subdivisions * subdivisions);
        for (CustomFormation.Slot slot : slots)
            for (int y = 0; y < subdivisions; y++)
                for (int x = 0; x < subdivisions; x++)
                    candidates.add(new Post(
                            slot.column() - 0.5 + (x + 0.5) / subdivisions,
                            slot.row() - 0.5 + (y + 0.5) / subdivisions,
                            slot.kind()));

        Post center = new Post(centerColumn, centerRow, CustomFormation.Kind.ANY);
        double[] nearestSelected = new double[candidates.size()];
        Arrays.fill(nearestSelected, Double.POSITIVE_INFINITY);
        int nextCandidate = 0;
        // Seed choice: a lone recruit takes the candidate nearest the bounding-box center,
        // otherwise the farthest one, so sampling starts at an edge. Ties keep the earlier
        // candidate.
        for (int candidate = 1; candidate < candidates.size(); candidate++) {
            double distance = candidates.get(candidate).distanceSquared(center);
            if (count == 1 ? distance < candidates.get(nextCandidate).distanceSquared(center)
                    : distance > candidates.get(nextCandidate).distanceSquared(center))
                nextCandidate = candidate;
        }

        List<Post> result = new ArrayList<>(count);
        // Farthest-point sampling: nearestSelected holds each candidate's squared distance to its
        // nearest chosen post, updated after every choice. The candidate with the largest such
        // distance is chosen next. Chosen candidates drop to 0, so they are passed over while any
        // candidate lies at a positive distance.
        for (int index = 0; index < count; index++) {
            Post selected = candidates.get(nextCandidate);
            result.add(selected);
            nearestSelected[nextCandidate] = 0;
            int farthest = nextCandidate;
            for (int candidate = 0; candidate < candidates.size(); candidate++) {
                nearestSelected[candidate] = Math.min(nearestSelected[candidate],
                        candidates.get(candidate).distanceSquared(selected));
                if (nearestSelected[candidate] > nearestSelected[farthest])
                    farthest = candidate;
            }
            nextCandidate = farthest;
        }
        return result;
    }

    /**
     * Checks every pair in O(n squared). With fewer than two posts the result stays infinite,
     * which calculateFootprintForWidth treats as not finite.
     */
    private static double minimumSeparation(List<Post> posts) {
        double minimumDistance = Double.POSITIVE_INFINITY;
        for (int i = 1; i < posts.size(); i++)
            for (int j = 0; j < i; j++)
                minimumDistance = Math.min(minimumDistance, posts.get(i).distanceSquared(posts.get(j)));
        return Math.sqrt(minimumDistance);
    }

    /** A fractional grid position relative to the middle of the painted area. */
    public record Post(double column, double row, CustomFormation.Kind kind) {
        private double distanceSquared(Post other) {
            double deltaColumn = column - other.column;
            double deltaRow = row - other.row;
            return deltaColumn * deltaColumn + deltaRow * deltaRow;
        }
    }

    private record Stroke(List<CustomFormation.Slot> path, boolean closed) {
    }

    /**
     * Dense lookup of the painted cells by row-major index, so neighbor tests are array reads;
     * off-grid coordinates read as empty.
     */
    private static final class Grid {
        private final CustomFormation.Slot[] values = new CustomFormation.Slot[CustomFormation.MAX_SLOTS];

        private Grid(List<CustomFormation.Slot> slots) {
            for (CustomFormation.Slot slot : slots)
                values[slot.index()] = slot;
        }

        private CustomFormation.Slot get(int column, int row) {
            if (column < 0 || column >= CustomFormation.COLUMNS || row < 0 || row >= CustomFormation.ROWS)
                return null;
            return values[row * CustomFormation.COLUMNS + column];
        }

        /**
         * Tests the cells to the right, below and below-right; the corner is a painted slot
         * whenever traceStroke calls this.
         */
        private boolean containsSquareAt(CustomFormation.Slot corner) {
            return get(corner.column() + 1, corner.row()) != null
                    && get(corner.column(), corner.row() + 1) != null
                    && get(corner.column() + 1, corner.row() + 1) != null;
        }

        /**
         * The relation is symmetric: the diagonal rule checks the same two orthogonal cells from
         * either end, so two linked cells list each other.
         */
        private List<CustomFormation.Slot> neighbors(CustomFormation.Slot source) {
            List<CustomFormation.Slot> neighbors = new ArrayList<>(4);
            for (int row = -1; row <= 1; row++)
                for (int column = -1; column <= 1; column++) {
                    if (column == 0 && row == 0)
                        continue;
                    // Diagonals only count when no orthogonal neighbor already links the two cells.
                    if (column != 0 && row != 0
                            && (get(source.column() + column, source.row()) != null
                            || get(source.column(), source.row() + row) != null))
                        continue;
                    CustomFormation.Slot neighbor = get(source.column() + column, source.row() + row);
                    if (neighbor != null)
                        neighbors.add(neighbor);
                }
            return neighbors;
        }
    }
}
