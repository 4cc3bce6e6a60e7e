/*
 * A floating book-like arcane circle entity drifts around the point where it first ticked,
 * animates its book on the client, and on the server uses the style and fame read from its held
 * stack's fiction component to act on nearby creatures and mana. Each tick reads style and fame,
 * then runs wandering (placesToBe), the theater pulse (peopleToSee), book openness (thingsToDo)
 * and the mana exchange (plethora), then applies rotation and moves. The server picks the held
 * stack, start point, cover and page openness and the theater switch, and synched entity data
 * carries them to clients. A right-click handler lets the sneaking caster toggle the theater; any
 * other main-hand click drops the stack and removes the entity.
 */
package com.selvitec.arcana.entity.arcane_circle;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.dataattachments.livingarcana.ILivingArcana;
import com.selvitec.arcana.datacomponents.DataComponents;
import com.selvitec.arcana.datacomponents.fiction.FictionArcana;
import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.item.FaeEssence;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.networking.ActingPacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.platform.event.PlayerInteractEvent;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.render.item.BookRender;
import com.selvitec.arcana.tile.circuits.ManaCircuitTileEntity;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.PlayerHelp;
import com.selvitec.arcana.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public class PlaywrightEntity extends ArcaneCircleEntity{
	
	/**
	 * Save key for the held stack, read and written by the save-data methods below.
	 */
	private static final String TAG_STACK = "selvitec_STACK";
	/**
	 * Pitch applied by every constructor.
	 */
	private static final float DEFAULT_ROTATION_PITCH = -45;
	private static final AABB ZERO_AABB = new AABB(0,0,0,0,0,0);
	/**
	 * Spans 128 by 128 blocks horizontally and the whole height.
	 */
	public static final AABB bb = new AABB(-64,Double.NEGATIVE_INFINITY,-64,64,Double.POSITIVE_INFINITY,64);
	
	private static final EntityDataAccessor<ItemStack> STACK = SynchedEntityData.defineId(PlaywrightEntity.class, EntityDataSerializers.ITEM_STACK);
	/**
	 * A zero vector means "not yet recorded"; tick fills it with the first position, and wandering
	 * targets are chosen relative to it.
	 */
	private static final EntityDataAccessor<Vector3fc> STARTING_POINT = SynchedEntityData.defineId(PlaywrightEntity.class, EntityDataSerializers.VECTOR3);
	/**
	 * The default of 90 acts as "not chosen yet": thingsToDo replaces it on the first server tick.
	 */
	private static final EntityDataAccessor<Float> COVER_OPENNESS = SynchedEntityData.defineId(PlaywrightEntity.class, EntityDataSerializers.FLOAT);
	/**
	 * Fraction the pages are open; the server later picks values between 0.3 and 0.7.
	 */
	private static final EntityDataAccessor<Float> PAGE_OPENNESS = SynchedEntityData.defineId(PlaywrightEntity.class, EntityDataSerializers.FLOAT);
	/**
	 * When false, peopleToSee skips the whole theater pulse; it is saved and toggled by the
	 * caster.
	 */
	private static final EntityDataAccessor<Boolean> THEATER_RUNNING = SynchedEntityData.defineId(PlaywrightEntity.class, EntityDataSerializers.BOOLEAN);	
	
	/**
	 * Copy of br taken just before each client animation step.
	 */
	public BookRender last_br;
	public BookRender br = new BookRender();
	
	/**
	 * Client-only counter passed to br.animateTick.
	 */
	public long clientTicks = 0;
	
	public float[] page_colors = null;
	public float[] cover_colors = null;
	public float[] text_colors = null;
	public float[] circle_colors = null;	
	
	/**
	 * Saved flag; when set, peopleToSee skips the operate check.
	 */
	boolean nocaster=false;
	public float py = 0;
	public float yy = 0;
	/**
	 * Current hover direction for hover: true while vertical speed is being pushed downward.
	 */
	boolean down = true;
	
	/**
	 * Wandering heading in degrees; placesToBe wraps it into 0 to 360 before use.
	 */
	public float goToYaw = -1;
	/**
	 * Current wandering target, or null when idle.
	 */
	public Vec3 goToPlace = null;
	/**
	 * Ticks spent walking toward goToPlace; the target is dropped after 50.
	 */
	public int unreachable = 0;
	
	public PlaywrightEntity(EntityType entityType, Level world) {
		super(entityType, world);
		this.setRotationPitch(DEFAULT_ROTATION_PITCH);
	}
	
	public PlaywrightEntity(Level world) {
		super(ModEntities.PLAYWRIGHT.get(), world);
		this.setRotationPitch(DEFAULT_ROTATION_PITCH);
	}
	
	/**
	 * Builds a circle owned by the caster; the stack is stored as a one-item copy.
	 */
	public PlaywrightEntity(Level world, Player caster, float size, ItemStack stack) {
		this(world);
		this.setCasterUUID(caster.getUUID());
		this.sizer(size);
		this.setStack(stack);
	}
	
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    	super.defineSynchedData(builder);
    	builder.define(STACK, ItemStack.EMPTY);	
    	builder.define(STARTING_POINT, new Vector3f());
    	builder.define(COVER_OPENNESS, 90F);
    	builder.define(PAGE_OPENNESS, 0.5f);
    	builder.define(THEATER_RUNNING, true);
    }
    
    // right-clicking a PlaywrightEntity: by default, pick it up
    public static void playwrightRightClick(PlayerInteractEvent.EntityInteract event){
    	Entity e = event.getTarget();
    	if(e instanceof PlaywrightEntity w) {
        	if(!e.level().isClientSide() && event.getHand() == InteractionHand.MAIN_HAND) {    		
                if(event.getEntity() instanceof Player p) {
                	if(p.isDiscrete() && p.getUUID().equals(w.getCasterUUID())) {
                		w.setTheaterRunning(!w.getTheaterRunning());
                		if(!w.getTheaterRunning()) {
                    		PlayerHelp.sendHelpMessage(p, PlayerHelp.Message.THEATER_OFF);
                		}else {
                    		PlayerHelp.sendHelpMessage(p, PlayerHelp.Message.THEATER_ON);
                		}
                	}else {
                		Utils.schedule(w.level(), ()->{
                    	  	if(w.getStack()!=null && w.isAlive()) {
                    	  		ItemStack drop = w.getStack().copyWithCount(1);
            					w.level().addFreshEntity(new ItemEntity(w.level(), w.getX(), w.getY(), w.getZ(), drop));
            					w.discard();
            				}else {
            					w.discard();
            				}
                		});
                	}
				}
        	}		
    	}
    }
    

    /**
     * On the server the caster is searched in the whole player list; on a client only players in
     * this level are found. Returns null when the caster is offline or the ID is unset or one of
     * the two excluded IDs.
     */
    public Player getCaster() {
        UUID casterUUID = getCasterUUID();
        if (casterUUID != null &&
        		!casterUUID.equals(UUID.fromString("00000000-0000-0000-0000-000000000000")) 
        		&& !casterUUID.equals(FaeEssence.faeID)) {
    		if(level() instanceof ServerLevel server) {
    			return server.getServer().getPlayerList().getPlayer(casterUUID);
    		}else {
    			return level().getPlayerByUUID(casterUUID);
    		}
        }
		return null;
    }
    
    @Override
	public void tick() {
    	super.tick();
    	this.py = this.yy;
    	// First tick records the spawn position as the centre for wandering.
    	if(entityData.get(STARTING_POINT).equals(new Vector3f())) {
	    	entityData.set(STARTING_POINT, position().toVector3f());
	    	
    	}
    			
    	// Previous yaw is shifted into 0 to 360 by one turn when negative.
    	this.yRotO = this.yRot;
        if (yRotO < 0) {
            yRotO += 360;
        }
        if (py < 0) {
            py += 360;
        }
                
        // Yaw advances by the rotation speed every tick, on both sides.
        this.setRotationYaw(this.getRotationYaw() + this.getRotationSpeed());	
    	this.xo = this.getX();
    	this.yo = this.getY();
    	this.zo = this.getZ();
    	
    	// Without a fiction component both stay 0, so peopleToSee applies no effect and plethora
    	// computes no mana.
    	int style = 0;
    	int fame = 0;
    	ItemStack stack = getStack();
    	if(stack != null && !stack.isEmpty() && stack.has(DataComponents.FICTION_COMPONENT.get())) {
    		FictionArcana arcana = Utils.getFictionArcana(stack);
    		style = arcana.getStyle();
    		fame = arcana.getFame();    		
    	}
    	
    	// Wandering sets roll and horizontal speed first, so the rotation copied below and the
    	// move use this tick's values.
    	this.placesToBe(); // move around space
    	this.peopleToSee(style,fame);
    	this.thingsToDo();
    	this.plethora(style,fame);
    	
    	// Facing comes from the roll that placesToBe turns, not from the yaw advanced above.
    	this.yRot = this.getRotationRoll();
    	this.xRot = this.getRotationPitch();
    	this.setRot(this.yRot, this.xRot);
    	
    	move(MoverType.SELF, this.getDeltaMovement());
    	
    	// Bobbing is computed only on the server; the client only steps the book animation.
    	if(!level().isClientSide()) {
        	hover();
    	}else {
    		this.last_br = br.clone();    		
    		br.animateTick(clientTicks);
    		clientTicks+=1;
    	}
    }
    
    /**
     * Clips the motion against collisions and sets the position directly, with no friction or
     * gravity applied here.
     */
    public void move(MoverType type, Vec3 v) {
    	v = collide(v);
    	
    	Vec3 go = position().add(v);
    	
    	
    	setPos(go);
    }
    
    /**
     * Speeds vertical motion up by factor*mult = 0.001 per tick in the current direction and
     * reverses once speed passes ±0.02. From rest it sinks about 21 ticks until below -0.02, then
     * rises about 41 ticks until above 0.02, giving a slow bob.
     */
    public void hover() {
    	Vec3 curr = this.getDeltaMovement();
    	
    	double factor = 0.05;
    	double mult = 0.02;
    	
    	if(curr.y < -1*mult && down) {
    		down = false;
    	}else if(curr.y>mult && !down) {
    		down = true;
    	}
    	this.setDeltaMovement(this.getDeltaMovement().x, curr.y+factor*mult*(down ? -1 : 1), this.getDeltaMovement().z); 
    }
    
    public void placesToBe() {
    	if(!level().isClientSide()) {
        	
    		float roll = this.getRotationRoll();
    		goToYaw = Utils.mod(goToYaw, 360);
    		
    		        	        	
        	boolean spin = false;
        	if(goToPlace != null) {    		
	    		// Compares headings without wrap-around, so roll 355 and target 5 differ by 350
	    		// and the circle spins, with Utils.yawUp picking the turn direction. Gaps between
	    		// 1 and 11 degrees snap straight to the target.
	    		spin = Math.abs(goToYaw - roll) > 11f;
	    		if(!spin && Math.abs(goToYaw - roll) > 1f) {
	    			setRotationRoll(goToYaw);
	    		}
        	}
    		// While spinning the circle does not walk, so it turns to face the target before
    		// moving.
    		if(spin ) {
    			float spinspeed = 10f;
	    		boolean goUp =Utils.yawUp(roll, goToYaw);
	    		if(!goUp) {
	    			spinspeed*=-1;
	    		}
	    		float newroll = Utils.mod(roll+spinspeed, 360);
	    		this.setRotationRoll(newroll);
	    	}else {
	    		boolean just = false;
	        	// Only when idle, with a 0.5% chance per tick, a new target is chosen.
	        	if(random.nextFloat() < 0.005f && goToPlace == null) {
	        		Vector3fc start = entityData.get(STARTING_POINT);
	        		Vec3 startv = new Vec3(start);
	        		Vec3 towards = startv.subtract(position());
	        		// The tiny jitter keeps the vector non-zero when standing exactly on the start
	        		// point.
	        		towards = new Vec3(towards.x + random.nextDouble()*0.01,0,towards.z + random.nextDouble()*0.01);
	        		// The target is turned up to 90 degrees off the line to the start and lies at
	        		// least one block farther than the start; e.g. 4 blocks away gives a 5-block
	        		// hop.
	        		double min = towards.length()+1;
	        		towards = towards.normalize().yRot(EffectUtil.toRad(random.nextInt(-90, 90)));
	        		towards = towards.scale(Math.max(min, random.nextDouble()*2+1));
	        		// Heading from atan2(x, z) plus 180; a target straight along +z gives 0 + 180
	        		// = 180 degrees.
	        		goToYaw = EffectUtil.toDegrees((float)Math.atan2(towards.x, towards.z))+180;
	        		this.goToPlace = position().add(towards);
	        		// Keeps the walking code from running on the tick the target was picked.
	        		just = true;
	        		unreachable = 0;
	        	}
	        	if(goToPlace != null && !just) {
	        		float speed = 0.1f;
	        		Vec3 direction = goToPlace.subtract(position());
	        		direction = new Vec3(direction.x, 0, direction.z);
	        		// Within 0.5 blocks horizontally the target counts as reached and horizontal
	        		// motion stops.
	        		if(direction.length() < speed*5) {//close enough
	        			goToPlace = null;
	        			this.setDeltaMovement(0, this.getDeltaMovement().y,0);
	        		}else {
	        			direction = direction.normalize().scale(speed);
	    	    		this.setDeltaMovement(direction.x, getDeltaMovement().y, direction.z);
	        		}
	        		unreachable++;
	        		// At 0.1 blocks per tick, 51 ticks cover about 5.1 blocks, so longer or
	        		// blocked paths are abandoned.
	        		if(unreachable>50)goToPlace = null;
	        	}
	    	}
    	}
    }
    public void thingsToDo() {
    	if(!level().isClientSide()) {
	    	// Besides a 0.3% chance per tick, the cover is reassigned (10 to 59) whenever it still
	    	// holds the default 90.
	    	if(random.nextDouble()<0.003 || Math.abs(entityData.get(COVER_OPENNESS) - 90) < 0.01) {
				entityData.set(COVER_OPENNESS, (float) random.nextInt(10,60));
			}
	    	if(random.nextDouble()<0.1) {
				entityData.set(PAGE_OPENNESS, random.nextFloat()*0.4f+0.3f);
			}
    	}else {
			// The client restarts the cover animation every tick toward the synced angle but only
			// starts a page animation when none is running.
			float open = entityData.get(COVER_OPENNESS);
			this.br.startAnimation(BookRender.TRANSFORMABLE.open_angle, br.front_cover_open_angle, open, 2);   
			if(!br.animations.containsKey(BookRender.TRANSFORMABLE.open_percentage)) {
				br.startAnimation(BookRender.TRANSFORMABLE.open_percentage, br.percentage_page_open, entityData.get(PAGE_OPENNESS), 0.05f);
			}
    	}
    }
    
    public void plethora(int style, int fame) {
    	int range = MTConfig.PLAYWRIGHT_NEARBY_MANA_RANGE;
    	// The sign follows style, since fame is clamped to zero or more. Style 2, fame 5, factor 3
    	// gives 30 to give; style -2 gives -30 to take.
    	int remainingManaToGive = (int) (style*Math.abs(Math.max(0, fame)*MTConfig.PLAYWRIGHT_NEARBY_MANA_FACTOR));
    	// Only the server acts, once every PLAYWRIGHT_PLETHORA_FREQUENCY game ticks.
    	if(!level().isClientSide() && level().getGameTime()%MTConfig.PLAYWRIGHT_PLETHORA_FREQUENCY==0) {
    		
	   		if(remainingManaToGive > 0) {
		   		Set<BlockEntity> bes = PlayerManaManager.nearbyBatteries(Utils.toBlockPos(position()), level(), range, false);
		   		ArrayList<BlockEntity> be_list = new ArrayList<BlockEntity>(bes);
		   		// Shuffling spreads the mana among nearby batteries in random order.
		   		Collections.shuffle(be_list);   		
		   		
		    	if(!be_list.isEmpty()) {
		    		for(BlockEntity be : be_list) {
		    			if(be instanceof ManaCircuitTileEntity mte) {
		    				// Only batteries whose owner is the caster receive mana.
		    				if(mte.getOwnerUUID().equals(this.getCasterUUID())) {
			    				if(remainingManaToGive >0) {
				    				if(mte.getMana()<mte.getMaxMana()) {//doesn't overfill
				    					int space = mte.getMaxMana()-mte.getMana();
				    					// With 40 free space and 50 to give, the battery fills and
				    					// 10 remain; with 30 to give, all 30 go in and giving
				    					// ends.
				    					if(remainingManaToGive > space) { // enough mana to fill?
				    						mte.setMana(mte.getMaxMana());
				    						remainingManaToGive -= space;
				    					}else {//puts all mana into battery
				    						mte.setMana(Math.min(mte.getMaxMana(), mte.getMana()+remainingManaToGive ));
				    						remainingManaToGive = 0;
				    					}
				    					
				    				}
			    				}
		    				}		    				
		    			}
		    			
		    		}
		    	}
	    	}else if(remainingManaToGive < 0) {
	    		// Any player within the cube counts, the caster included.
	    		List<Entity> players = level().getEntities(this, new AABB(position().add(new Vec3(-range,-range,-range)), position().add(new Vec3(range,range,range))), 
	    				entity-> {
	    					return entity instanceof Player;
	    				});
	    		if(!players.isEmpty()) {
	    			// Integer division truncates toward zero: -30 over 4 players takes 7 from
	    			// each.
	    			remainingManaToGive = remainingManaToGive/players.size();	    			
	    			for(Entity e : players) {
	    				if(e instanceof ServerPlayer p) {
		    					// The 100-tick cooldown applied below keeps a player from being
		    					// drained again until it ends; stored mana is floored at 0.
		    					if(!EffectUtil.hasBuff((LivingEntity)p, ModEffects.MANA_TAKEN_COOLDOWN.getDelegate())) {
		    						IArcana arcana = Utils.getPlayerArcana(p);
					    			int mana = arcana.getStoredMana();
					    			if(mana>0) {
						    			arcana.setStoredMana(Math.max(mana+remainingManaToGive, 0));
										EffectUtil.buff((LivingEntity)p, ModEffects.MANA_TAKEN_COOLDOWN.getDelegate(), false, 100, false);
						    			PlayerManaManager.updateClientArcana(p, arcana);	
					    			}								    			
		    					}							    			
	    				}			    				
	    			}
	    		}
	    			    		
	    	}
    	}
    }
    	
    /**
     * Life rises by one per server tick, so the pulse runs every 40 ticks while the theater is on.
     */
    public void peopleToSee(int style, int fame) {
    	if(!level().isClientSide()) {
	    	setLife(getLife() + 1);
	    	// every 2 seconds
			if(getLife() % 40 == 0 && getTheaterRunning()) {
				float range = MTConfig.PLAYWRIGHT_THEATER_RANGE;
						    
		    	if(nocaster || PlaywrightEntity.operate(level(), getCasterUUID(), blockPosition())) {
	    			AABB aabb = new AABB(this.getX() - range, this.getY() - range, this.getZ() - range, this.getX() + range, this.getY() + range, this.getZ() + range);
	    	    	List<LivingEntity> lst = level().getEntitiesOfClass(LivingEntity.class, aabb);
	    	    	Player player = this.getCaster();
	    	    	// The caster is moved to the front even when outside the box, but is affected
	    	    	// only if it was inside.
	    	    	boolean includeCaster = lst.contains(player);
	    	    	if(player != null) {
	    	    		lst.remove(player);
	    	    		lst.addFirst(player);
	    	    	}
					
	    	    	// A single entity, the caster included, cannot be cast, so nothing happens.
	    	    	if(lst.size() > 1) {
		    	    	RandomSource random;
		    	    	if(player!= null) {
		    	    		random = player.getRandom();
		    	    	}else {
		    	    		random = this.getRandom();
		    	    	}
		
		    	    	// One random index per entity, drawn up front; an entity may draw itself
		    	    	// as its role.
		    	    	List<Integer> ints = new ArrayList<Integer>();
		    	    	for(int m = 0; m<lst.size(); m++) {
		    	    		ints.add(random.nextInt(lst.size()));
		    	    	}
		    	    	
		    	    	for(int n = 0; n < lst.size(); n++) {	    				    				
		    				LivingEntity living = lst.get(n);
		    				if(includeCaster || living != player) {
			    				if(style > 0) {							
								   	ILivingArcana arcana = Utils.getLivingArcana(living);
								   	
								   	Entity e = level().getEntity(arcana.getActing());
								   	
								   	// An existing living role is kept; only dead or missing roles
								   	// are replaced.
								   	if(e instanceof LivingEntity && e.isAlive()){
								   		
								   	}else {								   		
								   		LivingEntity target = lst.get(ints.get(n));
								   		arcana.setActing(target.getId());
								   	}
					    			// Acting lasts 200 ticks and is refreshed every 40, so it
					    			// persists while the pulse continues.
					    			EffectUtil.buff(living, ModEffects.ACTING.getDelegate(), false, 200, true);
					    			// Clients that track the actor learn whom it plays. An acting player's own
					    			// client is not among them, so it is told as well.
					    			ActingPacket packet = new ActingPacket(living.getId(), true, arcana.getActing());
					    			PacketHandler.sendTracking(living, packet);
					    			if(living instanceof ServerPlayer actor) {
					    				PacketHandler.sendTo(actor, packet);
					    			}
						    	}else if(style < 0) {
				    				EffectUtil.buff(living, ModEffects.ABYSS.getDelegate(), false, 200, true);
						    	}
		    				}	    	
		    			}
	    	    	}
	    	    }
			}
    	}
	}
   
    /**
     * Always permits the pulse.
     */
    public static boolean operate(Level world, UUID casterUUID, BlockPos pos) {
    	return true;
    }	
    
    public boolean isPickable() {
        return true;
    }
    
    public void playerTouch(Player entityIn) {
        
    }
       
    /**
     * Rejects all damage, so the circle can only be removed through the right-click handler.
     */
    public boolean hurtServer(ServerLevel level, DamageSource damageSrc, float damageIn) {
    	return false;
    }
    
    public void sizer(float s) {
    	this.setCircleSize(s);
    	
    }
    
    protected void readAdditionalSaveData(ValueInput input) {
    	super.readAdditionalSaveData(input);
    	
    	// Stored stacks are forced to one item; a missing or empty stack is replaced by an
    	// isle_spire if that item is registered.
    	ItemStack stack = input.read(TAG_STACK, ItemStack.CODEC).orElse(ItemStack.EMPTY);
    	if(!stack.isEmpty()) {
			stack.setCount(1);
			this.setStack(stack);
		}else if(ModItems.isle_spire != null) {
			this.setStack(new ItemStack(ModItems.isle_spire));
		}
		// Older saves without these keys load with no flag and theater on.
		this.nocaster = input.getBooleanOr("NO_CASTER", false);
	    this.setTheaterRunning(input.getBooleanOr("THEATER_RUNNING", true));	
		              
    }
    
    protected void addAdditionalSaveData(ValueOutput output) {
    	super.addAdditionalSaveData(output);
    	output.store(TAG_STACK, ItemStack.CODEC, getStack());
    	output.putBoolean("NO_CASTER", nocaster);
    	output.putBoolean("THEATER_RUNNING", getTheaterRunning());
    }
    
    /**
     * Fixed 1.5 by 1 by 1.5 box centred on the position, rebuilt on each call and independent of
     * circle size.
     */
    public AABB getBoundingBox() {
    	Vec3 v = this.position();
    	float height = 0.5f;
    	float width = 0.75f;
    	return new AABB(v.x-width, v.y-height, v.z-width, v.x+width, v.y+height, v.z+width);
    }
    
    public ItemStack getStack() {
    	return entityData.get(STACK);
    }
    
    public void setStack(ItemStack s) {
    	// A null stack is stored as EMPTY, so getStack never returns null.
    	entityData.set(STACK, s==null ? ItemStack.EMPTY : s.copyWithCount(1));
    }
    
    public void setTheaterRunning(boolean b) {
    	entityData.set(THEATER_RUNNING, b);
    }
    
    public boolean getTheaterRunning() {
    	return entityData.get(THEATER_RUNNING);
    }
}
