import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class AnimObj
{	public static GameCanvas world;
	public static void setWorld(GameCanvas sc) {world = sc;}
	
	public static final int walkFrames[] = {2,0,2,1};
	public static final int flyFrames[] = {1,2,3,2};
	public static final int chewFrames[] = {0,2,0,3};

	//////////////////////////////////////////////////
	// These variables are used project-wide
	public int     type;
	public int     state;
	public int	   x;             // x position in level
	public int	   y;
	public int     baseY;         // starting height that y is relative to	
	public int	   speed;
	public int	   verticalSpeed; // upwards speed (for gravity)
	public int	   frame;         // frame in any image frame animation
	public int     frameCounter;
	public Image   image;

	public static int        scrollX;

	// Objects the scrolling position is centred on (type 0)
	public static AnimObj    leftNeighbor;
	public static AnimObj    rightNeighbor;
	
	//////////////////////////////////////////////////
	// These variables are only used by the baby 
	public static int        xOffset;      // drift relative to ideal scrolling position
	
	//////////////////////////////////////////////////
	// These variables are only used by the fruit
	public static int        extraCount;
	public static int        spacingBase;
	public static int        extraX;
	public static int        rowY;
    public static int 		 spacing;
    
    //////////////////////////////////////////////////
	// These variables are used by several objects
    public static int        frameIndex;   // smoke animation frame
    public static int        cycleIndex;   // sparkle animation frame

	//////////////////////////////////////////////////
    // These variables are used by the drone "object"
    public static int pullForce;

	public static int fruitWidth;  // To place particles around fruit
	public static int fruitOffsetY;
	public static int heightOffset; // cherry heightOffset above ground

    //////////////////////////////////////////////////
	// So we know what type object to decrement after absorbing fruit
	public static int absorbType;

	public static Image particleImage;
	
	//////////////////////////////////////////////////
	// Variables used by particles and particle burst
	public static int            particleCount;   // counts how many eaten, when full the level is over
    public static int 		     swallowedCount;
	public static int            particles[][];  
		// x, y, x-speed, y-speed, type 
	
	//////////////////////////////////////////////////
	// Animation data managed by this class
	
	 static public Image spriteSheet;     // Player, cherry or worm types, baby s'n'S frames
	 static public Image particleSheet;
	 static public Image sparkleImage;
	 static public Image smokeImage;
	
	static public boolean		showExtra;
	static public boolean		unusedFlag;
	
	//////////////////////////////////////////////////
	// Level tweakables

	public static int spawnDelay;
	public static int spawnRate;
	public static int bonusCount;
	public static int levelIndex;
		
	public static long  animTimer;
                               
	
	public AnimObj( int nType, int nX )
	{
		System.out.println("AnimObj constructor: "+nType);
		type = nType;
		switch (type)
		{
			case 0: // Hidden, manually updated and rendered object
			{
				break;
			}

			case 1: // baby
			{
				image = world.loadImage( 51 );
				// The strip holds 8 frames stacked vertically, so height/8 is one frame. The
				// sprite index picks one of five entries per world. Render draws at baseY-y, so y
				// counts upward from this line.
				baseY = GameCanvas2.HEIGHT - world.groundY - GameCanvas.sprites[31 + 5*world.worldIndex].getHeight() - (image.getHeight()/8);
				break;
			}
			case 2: // Fruit or worm
			{
				image = world.loadImage( 52 );
				// This strip holds 11 frames, matching the 11 used when drawing.
				baseY = GameCanvas2.HEIGHT - world.groundY - GameCanvas.sprites[31 + 5*world.worldIndex].getHeight() - (image.getHeight()/11);
				break;
			}
			
			case 3: // cherry
			{
				image = world.loadImage( 65 );
				baseY = GameCanvas2.HEIGHT - world.groundY - GameCanvas.sprites[31+5*world.worldIndex].getHeight() - (image.getHeight()/11);
				// These are static, so the last cherry constructed sets them for every object.
				fruitWidth = image.getWidth();
				fruitOffsetY = (image.getHeight()/11);
				break;    
			}
			
			case 4: // HAWK
			{
				// particleSheet and heightOffset must already be set before a type 4 object is
				// constructed.
				image = particleSheet;
				baseY = GameCanvas2.HEIGHT - world.groundY - GameCanvas.sprites[31+5*world.worldIndex].getHeight() - heightOffset;
				break;    
			}
			
			case 5: // particle effects
			{
          image = world.loadImage( 54 + world.worldIndex );
					System.out.println("Loading Giant Fruit image ID = " + (54 + world.worldIndex) + ", (nWorld = " + world.worldIndex + ")" );
				
				baseY = GameCanvas2.HEIGHT - world.groundY - GameCanvas.sprites[31+5*world.worldIndex].getHeight() - image.getHeight();
				break;    
			}

			case 6: // Final particle burst and fruit shake 
			{
				image = world.loadImage( 64 );
				baseY = GameCanvas2.HEIGHT - world.groundY - GameCanvas.sprites[31+5*world.worldIndex].getHeight() - image.getHeight();

				GameCanvas2.seedRandom(1234567890);
				
				// 36 particles in 6 groups of 6. Each group is shifted 100 pixels, matching the 6
				// images render draws 100 apart. Column 2 holds 0..7: below 4 it is a particle
				// frame, otherwise a fruit chunk. Column 3, 20..39, is how far pullForce must grow
				// to bring the particle in.
				for(int i=0;i < 36;i++)
				{
					int j = i/6;
					int indx = i % 6;
					
					particles[i][0] = nX + j*100 + particleOffsets[indx][0];
					particles[i][1] = baseY + particleOffsets[indx][1];
					particles[i][2] = GameCanvas2.randomInt(8);
					particles[i][3] = 20 + GameCanvas2.randomInt(20);
				}
				
				break;    
			}
			
			default:
			{
				System.out.println( "ERROR: AnimObj() - no image defined for this object type " + nType );
				break;
			}
		}
	}
	

	private static final int particleOffsets[][] = { {7,7}, {41,-3}, {33,28}, {61,22}, {9,43}, {54,48} }; 
	
	public void update()
	{
		
		switch ( type )
		{
			case 0: // hidden
			{
				// State 2 freezes the scroll position where it is.
				if ( state == 2 ) break;
				
				int tx = 0;  // target scroll position
				
				if ( rightNeighbor == null )  // one cherry (showcase)
					tx = ( (leftNeighbor.x + (leftNeighbor.image.getWidth()/2)) - (GameCanvas2.WIDTH/2) + xOffset );
				else   // three cherries
					tx = (((leftNeighbor.x+rightNeighbor.x)/2)+((leftNeighbor.image.getWidth()+rightNeighbor.image.getWidth())/4)) - (GameCanvas2.WIDTH/2) + xOffset;
				
				if ( state == 0 ) scrollX = tx; // Instant scrolling
				else if ( state == 1 ) // Smooth scrolling
				{
					int tdx = (tx - scrollX);
					// Within 4 pixels it snaps to the target and drops back to instant scrolling,
					// so the step sizes below never overshoot back and forth.
					if ( tdx < 5 && tdx > -5 ) { state = 0; scrollX = tx; }
					else scrollX += scaleStep( tdx );
				}
				
				break;
			}
		
			case 1: // baby
			{
				switch ( state )
				{
					case 0: // waiting for jump request to happen
					{
						if ( world.pressState==0 ) // player button not being held
						{
							if ( world.jumpRequested ) { frame = 3; world.jumpRequested = false; }
							else frame = 2;
						}
						break;
					}
					case 1: // walking
					{
						x += speed;
						y += verticalSpeed;
						// Maps the position within each 30-pixel stretch to one of the four walk
						// frames. For example, x=47 gives 17*4/30 = 2, so walkFrames[2] = 2. x is
						// expected to be non-negative here.
						frame = walkFrames[(x%30)*walkFrames.length/30];
						// Left-facing frames sit 5 further along the strip than the right-facing
						// ones.
						if ( speed < 0 ) frame += 5;
						break;
					}

					case 2: // jumping
					{
						// Gravity takes 1 off the upward speed each update. Dropping below 0
						// counts as landing and clears all motion.
						verticalSpeed -= 1;
						x += speed;
						y += verticalSpeed;
						
						if ( y < 0 ) // resting on ground
						{
							state = 0;
							y = 0;
							speed = 0;
							verticalSpeed = 0;
						}
						
						frame = 3;
						break;
					}
					case 9: // eating fruit, particle update
					{
						AnimObj cherry = GameCanvas.getObject( 3 );

						// Spawns one particle per update until the array is full. particleCount
						// must be reset before entering state 9.
						if ( particleCount < particles.length )  // spawn particle
						{
							frame = 4;
							
							particles[particleCount][0] = x + world.playerX/3;
							particles[particleCount][1] = y;
							particles[particleCount][4] = GameCanvas2.randomInt(4);
							// particleCount%3 cycles through the three fruit objects in turn.
							if ( GameCanvas.findObject( 2, particleCount%3 ).frame == 7 ) // chewing
							{
								particles[particleCount][2] = 3 + (particleCount%3)*2;
								particles[particleCount][3] = 5;
							}
							else // flying
							{
								particles[particleCount][2] = (5 + GameCanvas2.randomInt( 4 ));
								particles[particleCount][3] = (6 + GameCanvas2.randomInt( 4 ));
							}
							
							particleCount++;
						}
						else frame = 2;
						
						for(int i=0;i < particles.length;i++)
						{
							// Column 4 holds the frame 0..3 of a live particle, or -1 once it is
							// swallowed. Each row needs 5 columns.
							if ( particles[i][4] != -1 ) // active particle
							{
								// Animate particle
								particles[i][3] -= 1;
								particles[i][0] += particles[i][2];
								particles[i][1] += particles[i][3];
								
								if ( particles[i][1] < 0 ) // Reverse particle velocities when it hits ground
								{
									particles[i][1] = 0;
									// A bounce returns two thirds of the impact speed. For
									// example, -9 becomes 6. Impacts slower than -2 stop dead.
									if ( particles[i][3] > -2 ) particles[i][3] = 0; // Stop bouncing
									else particles[i][3] = (-particles[i][3])*2/3;
								}
								
								// While the cherry shows eating frame 7, particles reaching its x
								// are swallowed. Once all are gone, the baby returns to state 0
								// and the cherry to frame 6.
								if ( cherry.frame == 7 )
								{
									if ( particles[i][0] >= cherry.x )
									{
										particles[i][4] = -1;
										swallowedCount ++;
										System.out.println("nNumSwallowed = " + swallowedCount);
										if ( swallowedCount >= particles.length ) // All particles eaten
										{
											state = 0;
											cherry.frame = 6;
										}
									}
								}
								else
								{
									AnimObj fruit = GameCanvas.findObject( 2, i%3 );
									if ( particles[i][0] > fruit.x )
									{
										System.out.println("anParticle[" + i + "][1] = " + particles[i][1] + ", nFruitH = " + world.fruitHeight);
										particles[i][4] = -1;
										swallowedCount ++;
									}
								}
							}
						}

						break;
					}

					default:
					{
						System.out.println( "ERROR: no update function implemented for this object, nType = " + type + ", nState = " + state );
						break;
					}
				}
				break;			
			}		

			case 2: // Fruit !
			{
				switch ( state )
				{
					case 0: // idle
					{
						// Do nothing!
						break;
					}
					case 1: // tossed in the air
					{
						x += speed;
						y += verticalSpeed;
						frame = chewFrames[(x%21)*chewFrames.length/21];
						
						break;	
					}	
					case 2: // flapping
					{
						// Holding flap in the air pins upward speed at 8, but only if it is not
						// already above 8.
						if ( world.flapHeld && (!world.grounded) && (verticalSpeed <= 8) ) // player flying and holding flap
						{
							verticalSpeed = 8;
						}
						else // either not holding flap or resting on ground
						{
							verticalSpeed -= 1;
						}
						
						x += speed;
						y += verticalSpeed;
						
						if ( y < 0 ) // resting on ground
						{
							state = 0;
							y = 0;
							speed = 0;
							verticalSpeed = 0;
							frame = 6;
							break;
						}

						if ( world.pressState == 0 ) frame = 4; // player button not being held
						else frame = 10;

						break;	
					}	
					case 3: // idle (swallowed)
					{
						frameCounter++;
						// Alternates frames 8 and 9 every 5 updates.
						if ( frameCounter >= 5 ) { frameCounter = 0; if ( frame == 8 ) frame = 9; else frame = 8; }
						break;
					}
					
					default:
					{
						System.out.println( "ERROR: no update function implemented for this baby state -> " + state );
						break;
					}
				}
				break;
			}
			
			case 3:
			{
				switch( state )
				{
					case 0:
					{
						break;
					}

					case 1: // walking
					{
						x += speed;
						y += verticalSpeed;
						if ( speed == 0 ) frame = 0;
						else frame = flyFrames[(x%30)*flyFrames.length/30];
						if ( speed < 0 ) frame += 7;
						break;
					}

					case 5: // collect fruit!
					{
						break;
					}

					case 6: // Particle field
					{
						pullForce++;
						cycleIndex++;
						if ( cycleIndex >= 3 ) cycleIndex = 0;
						frame = 7; // Eating 
						break;
					}
					
					case 7: // Smoke
					{
						frameIndex++;
						if ( frameIndex >= 4 ) frameIndex = 0;
						frame = 7; // Eating 
						break;
						
					}
					case 8: // Mouse Hawk flying
					{
						// Frame time accumulates, and every 250 units the frame steps, cycling
						// between 4 and 5.
						animTimer += world.frameDelta;
						if ( animTimer >= 250 )
						{
							animTimer = 0;
							frame ++;
							if ( frame >= 6 ) frame = 4;
						}
						break;
					}

					default:
					{
						break;
					}
				}
				break;
			}

			case 5: // Particle effects!
			{
				// The shake decays by 1 each update toward 0. Render adds it to the image's y.
				if ( world.shakeOffset > 0 ) world.shakeOffset --;
				switch ( state )
				{
					case 2:
					{
						verticalSpeed -= 1;
						
						x += speed;
						y += verticalSpeed;
						
						if ( y < 0 )
						{
							if ( verticalSpeed > -2 ) // Stop bouncing
							{
								state = 0;
								y = 0;
								speed = 0;
								verticalSpeed = 0;
							}
							else
							{
								y = 0;
								speed = 0;
								// Same two-thirds bounce as the particles, with horizontal motion
								// stopped on each impact.
								verticalSpeed = (-verticalSpeed)*2/3;
							}
						}
					}

				}
				
				for(int i=0;i < particleCount;i++)
				{
					particles[i][3] -= 1;
					particles[i][0] += particles[i][2];
					particles[i][1] += particles[i][3];
				}
				
				break;
			}

			default:
			{
				break;
			}
		}
	}
	
	/**
	 * Speed rises by one for each 10 pixels of distance, from 2 up to 8, and keeps the sign. For
	 * example, -35 gives -5. The minimum of 2 means scrolling never stalls.
	 */
	private int scaleStep( int i ) // returns an incremental scroll speed based on slider distance i
	{
		int dsx; // scroll amount
		boolean bNeg = false;
		if ( i < 0 ) { bNeg = true; i = -i; }
		if ( i < 10 ) dsx = 2;
		else if ( i < 20 ) dsx = 3;
		else if ( i < 30 ) dsx = 4;
		else if ( i < 40 ) dsx = 5;
		else if ( i < 50 ) dsx = 6;
		else if ( i < 60 ) dsx = 7;
		else dsx = 8;

		if (bNeg) return -dsx;
		else return dsx;
	}

	
	public void render( Graphics g )
	{
		switch ( type )
		{
			case 0: // hidden
			
			{ break; }
		
			case 1: // baby
			{

				         if ( state == 9 )
				{
					for(int i=0;i < particles.length;i++)
					{
						if ( particles[i][4] == -1 ) continue; // particle not active			
						System.out.println( "Drawing particle " + i);
					GameCanvas2.drawImageFrame(g, particles[i][0]-scrollX, baseY-particles[i][1], 1, 4, 0, particles[i][4], particleSheet);
					}
				}
				GameCanvas2.drawImageFrame(g, x-scrollX, baseY-y, 1, 8, 0, frame, image);
				
				for (int i=0; i<extraCount; i++)   // draw extra worms
				{
					// Extra worms trail behind x, each a further spacing apart, and use the same
					// 21-pixel chew cycle.
					int ex = x - (i+1)*spacing - spacingBase;
					int frame = chewFrames[(ex % 21) * chewFrames.length / 21];
					GameCanvas2.drawImageFrame(g, ex-scrollX, rowY-y, 1, 11, 0, frame, spriteSheet);
				}

				if ( showExtra ) // draw reappearing worm
				{
					int ex = x + extraX - scrollX;
					// The frame comes from the fixed 100+extraX rather than x, so this worm's
					// frame does not change as it moves.
					int tex = (100 + extraX);
					int frame = tex % 21;
					frame = chewFrames[frame  * chewFrames.length / 21];
					GameCanvas2.drawImageFrame(g, ex, rowY-y, 1, 11, 0, frame, spriteSheet);
				}

				break;
			}

			case 2: // worm !
			{
				GameCanvas2.drawImageFrame( g, x-scrollX, baseY-y, 1, 11, 0, frame, image );
				break;
			}

			case 3: // cherry
			{	
				if ( state == 6 ) GameCanvas2.drawImageFrame( g, x-scrollX-30, baseY-y, 1, 3, 0, cycleIndex, sparkleImage );
				else if ( state == 7 ) GameCanvas2.drawImageFrame( g, x-scrollX-(smokeImage.getWidth()/4), baseY-y, 4, 1, frameIndex, 0, smokeImage );
				
				GameCanvas2.drawImageFrame( g, x-scrollX, baseY-y, 1, 11, 0, frame, image );
				break;
			}

			case 4: // Hawk
			{	
				
				GameCanvas2.drawImageFrame( g, x-scrollX, baseY-y, 1, 4, 0, 0, image );
				break;
			}

			case 5: // Particle effect
			{
				g.drawImage( image, x-scrollX, baseY-y + world.shakeOffset, Graphics.TOP | Graphics.LEFT );
				for(int i=0;i < particleCount;i++)
				{
					g.drawImage( particleImage, particles[i][0]-scrollX, baseY-particles[i][1], Graphics.HCENTER | Graphics.VCENTER );
				}
				break;
			}
						
			case 6: // Final particle burst and fruit shake 
			{
				for(int i=0;i < 6;i++)
				{
					GameCanvas2.drawImageFrame(g, x-scrollX+i*100, baseY-y, 1, 1, 0, 0, image);
				}

				AnimObj cherry = GameCanvas.getObject( 3 );
				
				// Target point the burst particles are drawn toward, relative to the cherry at
				// index 3.
				int xCollect1 = cherry.x + ((fruitWidth-world.playerX)*1/3);     // point the particles are pulled towards
				int yCollect1 = cherry.baseY-cherry.y + ((fruitOffsetY-world.fruitHeight)*3/4);
				
				for(int i=0;i < 36;i++)
				{
					if ( particles[i][2] == -1 ) continue;
					int xp = particles[i][0];
					int yp = particles[i][1];
					
					if ( pullForce > 0 )
					{
						// Each draw moves the particle pullForce/particles[i][3] of the way to the
						// target. pullForce only grows while the cherry is in state 6.
						xp += ((xCollect1-xp)*(pullForce))/particles[i][3];
						yp += ((yCollect1-yp)*(pullForce))/particles[i][3];

						// Particles within 5 pixels of the target x are retired, and column 2 is
						// set to -1 to skip them from then on.
						if ( xp >= (xCollect1-5) )
						{
							particles[i][2] = -1; // Deactivate particle
							continue; // goto next particle in loop
						}
					}
					if ( particles[i][2] < 4 ) // particle
					{
						GameCanvas2.drawImageFrame(g, xp-scrollX, yp, 1, 4, 0, particles[i][2], particleSheet);		
					}
					else // fruit chunk
					{
						// Every third chunk uses frame 6; the rest use frame 0.
						int c = 0; if ( (i%3) == 0) c = 6;
						GameCanvas2.drawImageFrame(g, xp-scrollX, yp, 1, 11, 0, c, spriteSheet);		
					}
				}
				break;
			}

			default:
			{
				System.out.println( "ERROR: no drawing function implemented for this object type" );
				break;
			}
		}
	}  // end AnimObj::Draw

} // end AnimObj class definition
