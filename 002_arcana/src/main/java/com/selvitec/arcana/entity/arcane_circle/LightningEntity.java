/*
 * A beam entity linking a caster to a living target, which either deals repeated "focused" damage
 * or lands a single "zap" hit. On the server, each tick moves the entity to a start point beside
 * the caster's view and checks that both ends are alive and in range. It then applies damage, or
 * discards the beam. On the client, it rebuilds caster and target from synced entity ids and keeps
 * a jagged multi-segment shape between start and target. The shape is rerolled once, then grown,
 * shifted and trimmed every tick. Color, size, ids and the zap flag live in synced entity data and
 * are mirrored into save data.
 */
package com.selvitec.arcana.entity.arcane_circle;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.config.MandatoryFun;
import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.handlers.ServerHandler;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.item.sage.StaffSage;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class LightningEntity extends Entity {
    private static final String TAG_BEAM_SIZE = "selvitec_BEAM_SIZE";
    private static final String TAG_COLOR_R = "selvitec_COLOR_R";
    private static final String TAG_COLOR_G = "selvitec_COLOR_G";
    private static final String TAG_COLOR_B = "selvitec_COLOR_B";
    private static final String TAG_COLOR_A = "selvitec_COLOR_A";
    private static final String TAG_CASTER = "selvitec_CASTER";
    private static final String TAG_TARGET = "selvitec_TARGET";
    private static final String TAG_HAS_BALL = "selvitec_HAS_BALL";
    private static final String TAG_ZAP = "selvitec_ZAP";
    /**
     * Client-only flag that becomes true once rerollLightningShape has built the segment arrays;
     * until then tick rerolls instead of animating.
     */
    public boolean rolled = false;

    /**
     * Defaults for these synced values are set in defineSynchedData; CASTER_ID and TARGET_ID start
     * at -1 until the casting constructor or a load assigns them.
     */
    private static final EntityDataAccessor<Float> BEAM_SIZE = SynchedEntityData.defineId(LightningEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> COLOR_R = SynchedEntityData.defineId(LightningEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> COLOR_G = SynchedEntityData.defineId(LightningEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> COLOR_B = SynchedEntityData.defineId(LightningEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> COLOR_A = SynchedEntityData.defineId(LightningEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> TARGET_ID = SynchedEntityData.defineId(LightningEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> CASTER_ID = SynchedEntityData.defineId(LightningEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> HAS_BALL = SynchedEntityData.defineId(LightningEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> ZAP = SynchedEntityData.defineId(LightningEntity.class, EntityDataSerializers.BOOLEAN);


    /**
     * On the server only the casting constructor sets these; loading restores just the ids, so a
     * loaded beam has null fields on the server and tick discards it.
     */
    public LivingEntity target;
    public LivingEntity caster;
    public double prev_x;
    public double prev_y;
    public double prev_z;

    /**
     * Parallel per-segment arrays: segmentlengths runs along the beam, offshootlengths is the
     * sideways displacement at each segment's end, and pitchs/reallengths are derived from both by
     * calculateLightningAnglesAndLengths.
     */
    public float[] segmentlengths;
    public float[] offshootlengths;
    public float[] pitchs;
    public float[] reallengths;
    /**
     * Values from the previous tick, copied before the current arrays are recomputed.
     */
    public float[] prevpitchs;
    public float[] prevreallengths;

    public int segments = 0;
    public float yaw = 0;
    public float pitch = 0;
    public static final String entityName = "lightning_entity";


    public LightningEntity(EntityType entityType, Level world) {
        super(entityType, world);
    }

    public LightningEntity(Level world) {
        super(ModEntities.LIGHTNING.get(), world);
    }

    /**
     * Caster and target must be non-null because their ids are read here; setZap must precede
     * setLookPos, which reads the zap flag to choose the start point.
     */
    public LightningEntity(Level world,LivingEntity caster, LivingEntity target, float r, float g, float b, float a, float size,boolean zap) {
        this(world);
        this.setColor(r,g,b,a);
        this.sizer(size);
        this.caster  = caster;
        this.target = target;
        this.entityData.set(TARGET_ID,target.getId());
        this.entityData.set(CASTER_ID,caster.getId());
        this.setZap(zap);
        setLookPos(world.isClientSide());

    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(BEAM_SIZE, 0.0f);
        builder.define(COLOR_R, 1.0f);
        builder.define(COLOR_G, 1.0f);
        builder.define(COLOR_B, 1.0f);
        builder.define(COLOR_A, 0.0f);
        builder.define(CASTER_ID,-1);
        builder.define(TARGET_ID,-1);
        builder.define(HAS_BALL, false);
        builder.define(ZAP, false);
    }

    @Override
    public boolean displayFireAnimation()
    {
        return false;
    }


    @Override
    public void tick() {
        // Only the client rebuilds caster and target from the synced ids; the server relies on the
        // casting constructor having set both fields, and discards the beam if either is missing.
        if (caster == null || target == null) {
            if (level().isClientSide()) {
                Entity targetEntity = level().getEntity(this.entityData.get(TARGET_ID));
                Entity casterEntity = level().getEntity(this.entityData.get(CASTER_ID));
                if (targetEntity instanceof LivingEntity) {
                    this.target = (LivingEntity) targetEntity;
                }
                if (casterEntity instanceof LivingEntity) {
                    this.caster = (LivingEntity) casterEntity;
                }

            }
            else {
                this.discard();
            }
        }
        else {
            // Focused beams aim at the target's eyes; zap beams aim half the target's height
            // lower, at mid-body.
            Vec3 targeteye =  target.getEyePosition(1).add(0,this.getZap() ? -target.getBbHeight()/2 : 0,0);
            Vec3 start = setLookPos(level().isClientSide());

            if (!level().isClientSide()) {
                if (target.isAlive() && caster.isAlive()) {

                    // Discards once the distance exceeds twice SAGE_MAX_RANGE, or, for a focused
                    // beam, as soon as the caster stops using the sage staff.
                    if (targeteye.subtract(start).length() > MTConfig.SAGE_MAX_RANGE*2 || (!this.getZap() && caster.getUseItem().getItem() != ModItems.sageStaff.get())) {
                        this.discard();
                    }
                    else if (!this.getZap() && ServerHandler.tickCounter % 20 == 0) { // focused damage once per second
                        if (caster instanceof Player p && target instanceof Phantom) {
                            MandatoryFun.completeFunReq(p, MandatoryFun.FUN_REQS.SAGE_HIT_PHANTOM);
                        }
                        target.hurt(caster.damageSources().lightningBolt(), (float)MTConfig.SAGE_DAMAGE_FOCUSED_PER_SECOND);

                        // Keeps the target marked as recently hurt by a player for 100 ticks after
                        // each hit.
                        target.lastHurtByPlayerMemoryTime = 100;
                        if (caster instanceof Player) {
                            StaffSage.zap(target, false, (Player) caster);
                        }
                    }

                    // A zap beam first lands when tickCount reaches 9, hits once, applies its
                    // cooldown and removes itself the same tick.
                    if (this.getZap() && tickCount > 8){
                        EffectUtil.magicAttack(target,(float)MTConfig.SAGE_DAMAGE_ZAP,caster);

                        // Cooldown duration is 120 / 2 = 60.
                        EffectUtil.buff(target, ModEffects.ZAP_COOLDOWN.getDelegate(), false, 120 / 2);
                        StaffSage.zap(target,false,null);

                        this.discard();
                    }
                } else {
                    this.discard();
                }
            }
            else {
                prev_x = this.getX();
                prev_y = this.getY();
                prev_z = this.getZ();

                Vec3 offset = targeteye.subtract(start);
                Vec3 direction = offset.normalize();

                // Direction vectors are converted to angles: a level direction gives pitch 90,
                // straight up 180, straight down 0; a direction along +z gives yaw 180.
                pitch = 90 - EffectUtil.toDegrees((float)Math.asin(-direction.y));
                yaw = 180 + EffectUtil.toDegrees((float)Math.atan2(direction.x, direction.z));

                float len = (float)offset.length();
                if (!rolled) {
                    rerollLightningShape(len);
                }
                // Order matters: the previous angles are saved before anything changes, then the
                // shape grows and shifts, is trimmed to the current distance, and its angles are
                // recomputed.
                if (segments > 0) {
                    copyPrevSegments();
                    randomLightningMovement();
                    shrink();
                    correct(len);

                    calculateLightningAnglesAndLengths();
                }

            }


        }
    }

    /**
     * Per-tick growth scales with 1 / segments; with 8 segments, sidegrowth is 0.125, so each
     * offshoot gains up to 0.125 and segments gain between 0 and 0.375 − 0.083 ≈ 0.29.
     */
    public void randomLightningMovement(){
        float sidegrowth = (1.0f / segments );
        // Stops before the last two offshoots, so the final one stays at 0 and the second-to-last
        // is left to shrink; the modulo wraps each other offshoot back under 0.4.
        for (int i = 0 ; i < offshootlengths.length - 2 ; i++){
            offshootlengths[i] += random.nextFloat() * sidegrowth ;
            offshootlengths[i] = (offshootlengths[i] % 0.4f);
        }


        for (int i = 0 ; i < segmentlengths.length - 1; i++){
            segmentlengths[i] += Math.max(0,random.nextFloat() * sidegrowth * 3f - sidegrowth/1.5f);
        }
    }

    /**
     * While the last segment is under 0.7 long, either the second-to-last offshoot is lowered by
     * 0.1–0.2 per tick, or, once it is also under 0.7, the whole pattern shifts one step toward
     * the target.
     */
    public void shrink(){
        if (segmentlengths[segmentlengths.length-1] < 0.7f){
            if (offshootlengths[offshootlengths.length-2] < 0.7f){
                for (int i = segmentlengths.length - 1; i > 0; i--) {
                    segmentlengths[i] = segmentlengths[i - 1];
                }
                // The new first segment gets a tiny nonzero length, so its real length is not zero
                // when its pitch is computed.
                segmentlengths[0] = 0.0001f;

                for (int i = offshootlengths.length - 2; i > 0; i--) {
                    offshootlengths[i] = offshootlengths[i - 1];
                }
                offshootlengths[0] = 0.0001f;
            }

            else{
                offshootlengths[offshootlengths.length-2] = offshootlengths[offshootlengths.length-2] - (0.1f + random.nextFloat() * 0.1f);
            }

        }


    }

    /**
     * Trims lengths from the target end until their sum fits totallen; lengths are never
     * increased. Example: [1, 2, 0.5] with totallen 2 gives an overflow of 1.5. The last segment
     * drops to 0, leaving an overflow of 1.0, and the middle one drops to 1, giving [1, 1, 0].
     */
    public void correct(float totallen){
        float total = 0;
        for (int i = 0 ; i < segmentlengths.length; i ++){
            total += segmentlengths[i];
        }
        float overflow = total - totallen;

        for ( int i = segmentlengths.length - 1 ; i >= 0 && overflow > 0; i--){
            float taken = segmentlengths[i];
            if (taken > overflow){
                segmentlengths[i] = taken - overflow;
            }
            else {
                segmentlengths[i] = 0;
            }

            overflow -= taken;
        }
    }

    /**
     * Fresh arrays hold copies of the values from the last computation, before
     * calculateLightningAnglesAndLengths replaces them.
     */
    public void copyPrevSegments(){
        prevpitchs = new float[pitchs.length];
        for (int i = 0 ; i < prevpitchs.length ; i ++){
            prevpitchs[i] = pitchs[i];
        }

        prevreallengths = new float[reallengths.length];
        for (int i = 0 ; i < prevreallengths.length ; i ++){
            prevreallengths[i] = reallengths[i];
        }
    }

    /**
     * The start point lies 1.9 blocks along the caster's view, plus 0.3 along the view rotated
     * −90° about the Y axis and 0.3 along it rotated −90° about the X axis. A zap instead starts
     * half the caster's height below the eyes. Only the server moves the entity; the client just
     * uses the returned point.
     */
    public Vec3 setLookPos(boolean client){
        Vec3 look = caster.getViewVector(1);
        Vec3 oldlook = look.normalize();
        look = oldlook.scale(1.9f);
        look = look.add(oldlook.yRot(EffectUtil.toRad(-90)).scale(0.3f)).add(oldlook.xRot(EffectUtil.toRad(-90)).scale(0.3f));

        if (this.getZap()){
            look = new Vec3(0,-caster.getBbHeight()/2,0);
        }
        Vec3 start = look.add(caster.getEyePosition(1));

        if (!client) {
            setPos(start.x, start.y, start.z);
        }
        return start;
    }

    public void rerollLightningShape(float totalLenToTarget){
        float remaining = totalLenToTarget;
        // Picks 6 to 9 segments, from nextInt(4) + 6.
        segments = random.nextInt(4)+6;
        segmentlengths = new float[segments];
        offshootlengths = new float[segments];

        for (int i = 0; i < segments; i ++){
            if (i == segments-1){
                segmentlengths[i] = remaining;
            }
            else {
                // Each non-final segment takes a random share up to remaining / segments. The last
                // segment takes whatever is left, so the lengths sum exactly to totalLenToTarget.
                segmentlengths[i] = random.nextFloat() * remaining * 1.0f / segments;
            }
            // Zap beams get sideways offsets up to 0.9, focused beams up to 1.5.
            offshootlengths[i] = random.nextFloat()* (getZap() ? 0.9f:1.5f);
            remaining -= segmentlengths[i];

        }
        // The final offshoot is 0, so the bolt ends on the straight line to the target.
        offshootlengths[segments-1] = 0;
        calculateLightningAnglesAndLengths();
        rolled = true;

    }

    /**
     * Each segment's sideways change is its offshoot minus the previous one's, and the real length
     * is the hypotenuse. For example, a segment of 3 with a change of 4 gives a real length of 5
     * and a pitch of asin(0.8) ≈ 53.13°.
     */
    public void calculateLightningAnglesAndLengths(){
        pitchs = new float[segments];
        reallengths = new float[segments];
        for (int i = 0 ; i < segments; i ++){
            float prevOffshoot;
            if (i == 0){
                prevOffshoot = 0;
            }
            else {
                prevOffshoot = offshootlengths[i-1];
            }

            float segment = segmentlengths[i];
            float offshoot = offshootlengths[i] - prevOffshoot;
            float realLength = (float)Math.sqrt(segment * segment + offshoot * offshoot);
            reallengths[i] = realLength;
            pitchs[i] = EffectUtil.toDegrees((float)Math.asin(offshoot/realLength));
        }
    }

    /**
     * Excluded from ray picks, so the beam never blocks interaction with what lies behind it.
     */
    @Override
    public boolean isPickable()
    {
        return false;
    }


    public void playerTouch(Player entityIn) {
    }

    /**
     * Ignores all damage.
     */
    @Override
    public boolean hurtServer(ServerLevel server, DamageSource source, float amount) {
        return false;
    }

    public void setColor(float r, float g, float b, float a){
        this.entityData.set(COLOR_R,r);
        this.entityData.set(COLOR_G,g);
        this.entityData.set(COLOR_B,b);
        this.entityData.set(COLOR_A,a);
    }

    protected void onInsideBlock(BlockState state) {
    }

    /**
     * Returns a new array ordered r, g, b, a; addAdditionalSaveData relies on indices 0–3 in that
     * order.
     */
    public float[] getColor(){
        return new float[]{this.entityData.get(COLOR_R),this.entityData.get(COLOR_G),this.entityData.get(COLOR_B),this.entityData.get(COLOR_A)};
    }

    public void sizer(float s){
        this.setBeamSize(s);
    }
    /**
     * Fallbacks match the defaults in defineSynchedData. Only the ids are restored, not the caster
     * and target references.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        this.setBeamSize(input.getFloatOr(TAG_BEAM_SIZE,0f));
        this.setColor(input.getFloatOr(TAG_COLOR_R,1.0f),input.getFloatOr(TAG_COLOR_G,1.0f),input.getFloatOr(TAG_COLOR_B,1.0f),input.getFloatOr(TAG_COLOR_A,0.0f));
        this.setHasBall(input.getBooleanOr(TAG_HAS_BALL,false));
        this.setTargetId(input.getIntOr(TAG_TARGET,-1));
        this.setCasterId(input.getIntOr(TAG_CASTER,-1));
        this.setZap(input.getBooleanOr(TAG_ZAP,false));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat(TAG_BEAM_SIZE,this.getBeamSize());
        float[] colors = this.getColor();
        output.putFloat(TAG_COLOR_R,colors[0]);
        output.putFloat(TAG_COLOR_G,colors[1]);
        output.putFloat(TAG_COLOR_B,colors[2]);
        output.putFloat(TAG_COLOR_A,colors[3]);
        output.putBoolean(TAG_HAS_BALL,this.entityData.get(HAS_BALL));
        output.putInt(TAG_CASTER,this.getCasterId());
        output.putInt(TAG_TARGET,this.getTargetId());
        output.putBoolean(TAG_ZAP,this.getZap());

    }

    public float getBeamSize() {
        return this.entityData.get(BEAM_SIZE);
    }

    public void setBeamSize(float s){
        this.entityData.set(BEAM_SIZE,s);
    }

    public boolean getHasBall() {
        return this.entityData.get(HAS_BALL);
    }

    public void setHasBall(boolean s){
        this.entityData.set(HAS_BALL,s);
    }

    public boolean getZap() {
        return this.entityData.get(ZAP);
    }

    public void setZap(boolean s){
        this.entityData.set(ZAP,s);
    }

    public int getTargetId() {
        return this.entityData.get(TARGET_ID);
    }

    public void setTargetId(int id){
        this.entityData.set(TARGET_ID,id);
    }

    public int getCasterId() {
        return this.entityData.get(CASTER_ID);
    }

    public void setCasterId(int id){
        this.entityData.set(CASTER_ID,id);
    }


}
