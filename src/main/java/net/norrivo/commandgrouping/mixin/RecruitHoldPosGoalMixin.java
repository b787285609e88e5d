/*
 * Changes the navigation target of the hold-position goal for recruits whose post is owned by
 * FormationOrders. When the goal's moveTo call aims exactly at the recruit's hold position,
 * negative non-integer coordinates are replaced by their floor. Calls aimed elsewhere, and
 * recruits with another navigation type, pass through unchanged.
 */
package net.norrivo.commandgrouping.mixin;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.entities.ai.RecruitHoldPosGoal;
import com.talhanation.recruits.entities.ai.navigation.RecruitPathNavigation;

import net.norrivo.commandgrouping.server.FormationOrders;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Mixin(value = RecruitHoldPosGoal.class, remap = false)
public abstract class RecruitHoldPosGoalMixin {
    @Shadow
    @Final
    private AbstractRecruitEntity recruit;

    /**
     * require = 0 lets loading continue if tick has no matching moveTo call, and the adjustment is
     * then simply absent.
     */
    @ModifyArgs(
            method = "tick",
            require = 0,
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/ai/navigation/PathNavigation;moveTo(DDDD)Z"
            )
    )
    private void commandGrouping$navigateToPostBlock(Args args) {
        if (!FormationOrders.ownsPost(recruit) || !(recruit.getNavigation() instanceof RecruitPathNavigation)) {
            return;
        }

        Vec3 post = recruit.getHoldPos();
        // Exact equality after unboxing means only a call that uses the hold position unchanged is
        // rewritten.
        if (((Double) args.get(0)) != post.x || ((Double) args.get(1)) != post.y
                || ((Double) args.get(2)) != post.z) {
            return;
        }

        // Negative fractional coordinates are floored so the path targets the block containing the post.
        for (int axis = 0; axis < 3; axis++) {
            double coordinate = (Double) args.get(axis);
            double block = Math.floor(coordinate);
            // For example, -3.5 becomes -4.0, while -3.0 and 2.7 keep their values. The fourth
            // argument is never touched.
            if (coordinate < 0.0d && coordinate != block) {
                args.set(axis, block);
            }
        }
    }
}
