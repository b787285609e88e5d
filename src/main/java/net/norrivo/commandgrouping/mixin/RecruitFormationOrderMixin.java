/*
 * Adds an optional assigned post to every recruit entity, which FormationOrders reads and writes
 * through the Holder interface. The field starts null and is cleared at the start of each of the
 * recruit's three hold-position methods.
 */
package net.norrivo.commandgrouping.mixin;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import javax.annotation.Nullable;

import net.norrivo.commandgrouping.server.FormationOrders;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AbstractRecruitEntity.class, remap = false)
public abstract class RecruitFormationOrderMixin implements FormationOrders.Holder {
    @Unique
    @Nullable
    private Vec3 commandgrouping$assignedPost;

    @Override
    @Nullable
    public Vec3 commandgrouping$assignedPost() {
        return commandgrouping$assignedPost;
    }

    @Override
    public void commandgrouping$assignPost(Vec3 post) {
        commandgrouping$assignedPost = post;
    }

    @Inject(
            method = {
                    "setHoldPos",
                    "clearHoldPos",
                    "setShouldHoldPos"
            },
            at = @At("HEAD")
    )
    private void commandgrouping$forgetOrder(CallbackInfo ci) {
        // This runs at HEAD, so a caller that sets a hold position and also wants a post kept must
        // assign the post after the hold call.
        commandgrouping$assignedPost = null;
    }
}
