/*
 * Remembers which hold position a formation placement gave each recruit, so later code can tell
 * whether the recruit still holds exactly that post. The state lives on the recruit through the
 * Holder interface, which the recruit's class must implement for the casts to succeed. Positions
 * are compared by reference, not by coordinates.
 */
package net.norrivo.commandgrouping.server;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.IdentityHashMap;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

public final class FormationOrders {
    private FormationOrders() {
    }

    static void record(AbstractRecruitEntity recruit, Vec3 post) {
        // Stores the post only if it is the very object now set as hold position and the recruit
        // is both in formation and holding position.
        if (recruit.getHoldPos() == post && recruit.isInFormation && recruit.getShouldHoldPos()) {
            ((Holder) recruit).commandgrouping$assignPost(post);
        }
    }

    /** Runs the placement and records every recruit whose hold position it replaced. */
    static void trackPlacement(List<AbstractRecruitEntity> recruits, Runnable place) {
        IdentityHashMap<AbstractRecruitEntity, Vec3> previous = new IdentityHashMap<>(recruits.size());
        for (AbstractRecruitEntity recruit : recruits) previous.put(recruit, recruit.getHoldPos());
        place.run();
        // Because positions are compared by reference, a new Vec3 with the same coordinates still
        // counts as replaced, while an untouched or null position is skipped.
        previous.forEach((recruit, oldPost) -> {
            Vec3 post = recruit.getHoldPos();
            if (post != null && post != oldPost) record(recruit, post);
        });
    }

    public static boolean ownsPost(AbstractRecruitEntity recruit) {
        Vec3 assigned = ((Holder) recruit).commandgrouping$assignedPost();
        // Any later hold position, even one with equal coordinates, or leaving formation or hold,
        // makes this false.
        return assigned != null && assigned == recruit.getHoldPos()
                && recruit.isInFormation && recruit.getShouldHoldPos();
    }

    public interface Holder {
        @Nullable Vec3 commandgrouping$assignedPost();
        void commandgrouping$assignPost(Vec3 post);
    }
}
