// Stand-in for Minecraft's net.minecraft.world.entity.Entity: identity, position, rotation, bounding box, the
// block the entity looks at, and NeoForge's persistent data.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean removed;
    private final CompoundTag persistentData = new CompoundTag();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void setPos(Vec3 position) {
        this.position = position;
    }

    public void moveTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = Mth.clamp(xRot, -90.0F, 90.0F);
    }

    public AABB getBoundingBox() {
        double half = type.getWidth() / 2.0;
        return new AABB(position.x - half, position.y, position.z - half,
                position.x + half, position.y + type.getHeight(), position.z + half);
    }

    public double getEyeHeight() {
        // Always 85% of the type's height here, whereas Minecraft reads the eye height from the
        // entity's dimensions, which can set it per type.
        return type.getHeight() * 0.85;
    }

    public Vec3 getEyePosition() {
        return position.add(0, getEyeHeight(), 0);
    }

    /** The unit vector the entity looks along: yaw 0 faces +z, yaw 90 faces -x, pitch 90 faces down. */
    public Vec3 getForward() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 getLookAngle() {
        return getForward();
    }

    /** Turns the entity to look at a point. */
    public void lookAt(Vec3 target) {
        Vec3 delta = target.subtract(getEyePosition());
        double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        setYRot((float) Math.toDegrees(Math.atan2(-delta.x, delta.z)));
        setXRot((float) Math.toDegrees(-Math.atan2(delta.y, horizontal)));
    }

    /** Walks the view ray in small steps and reports the first block that is not air. */
    public HitResult pick(double distance, float partialTick, boolean hitFluids) {
        Vec3 eye = getEyePosition();
        Vec3 step = getForward().scale(0.02);
        Vec3 point = eye;
        for (double travelled = 0; travelled <= distance; travelled += 0.02, point = point.add(step)) {
            BlockPos pos = BlockPos.containing(point);
            var state = level.getBlockState(pos);
            // partialTick is ignored, and a hit always reports Direction.UP and the sampled point,
            // unlike Minecraft's ray clip, which returns the face entered and the exact
            // intersection. Blocks count here by collides() rather than by their shape.
            if (state.getBlock().collides() || hitFluids && !state.getFluidState().isEmpty())
                return new BlockHitResult(point, Direction.UP, pos, false);
        }
        return BlockHitResult.miss(point, Direction.UP, BlockPos.containing(point));
    }

    public double distanceToSqr(Vec3 other) {
        return position.distanceToSqr(other);
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position());
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    /**
     * Does nothing here, unlike Minecraft's Entity.tick, which runs baseTick.
     */
    public void tick() {
    }

    public void discard() {
        removed = true;
        if (level != null)
            level.removeEntity(this);
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isAlive() {
        return !removed;
    }
}
