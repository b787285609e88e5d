// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation: walks the mob in a straight
// line toward its target, a quarter block per tick at speed 1.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private static final double BLOCKS_PER_TICK = 0.25;

    protected final Mob mob;
    protected final Level level;
    @Nullable
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /**
     * Always accepts the target here; Minecraft's navigation returns false when it finds no path.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    public void stop() {
        target = null;
    }

    public boolean isDone() {
        return target == null;
    }

    @Nullable
    public Vec3 getTargetPos() {
        return target;
    }

    /**
     * Moves in a straight line through any blocks, with no pathfinding, unlike Minecraft.
     */
    public void tick() {
        if (target == null)
            return;
        Vec3 delta = target.subtract(mob.position());
        double distance = delta.length();
        double step = BLOCKS_PER_TICK * speed;
        if (distance <= step) {
            mob.setPos(target);
            target = null;
            return;
        }
        mob.setYRot((float) Math.toDegrees(Math.atan2(-delta.x, delta.z)));
        mob.setPos(mob.position().add(delta.scale(step / distance)));
    }
}
