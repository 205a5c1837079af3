/*
 * A cannon applet game: the player turns a barrel with the arrow keys and fires shells with the
 * spacebar at planes crossing the sky, while the planes drop bombs that hurt the cannon when they
 * land near it. A thread in run repaints about every 15 ms. Once all 77 tracked images have
 * loaded, each tick spawns and moves planes and shells, tests hits, turns the barrel and advances
 * the level or survival timers. Shells and planes live in parallel Vectors that share one index.
 * Boolean screen flags choose what paint draws and how mouse and key events respond.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.util.Vector;

/**
 * Enemy bombs and player shells share the same missile vectors: a bomb is a missile created with
 * the plane's horizontal speed and zero vertical speed, so it moves, collides and damages by the
 * same code.
 */
public class Cannon extends Applet implements Runnable
{
	private static final long serialVersionUID = -3691136134462488804L;
	/**
	 * angle is in degrees with screen y pointing down, so -90 is straight up. ableToShoot is a
	 * firing cooldown in ticks, and -1 blocks firing during a level countdown. countDown is -1
	 * when idle. cannonFrame counts paints of the death animation. mouseOnButton is 0 for none, 1
	 * to 4 for screen buttons and 6 for the back button.
	 */
	private int
		angle = -90,	//angle of the cannon barrel
		cannonPower = 83,	//this is magnitude of the initial velocity of the missle
		barrelLength = 50,	//length of the cannon barrel
		ground = 400,	//y-pixel for the ground
		ableToShoot = 0, direction = 1,	//states of firing missiles and moving the cannon
		score = 0,//score for entire game
		health = 1000, updatedHealth = 0,	//health is the health of the cannon
		fighterSpeed = 3, bomberSpeed = 1, strikerSpeed = 6, numberOfPlanes = 0, //speed of respective planes
		maxNumberOfPlanes = 5, level = 1, totalTime = 0, countDown = -1, bombers = 0, bombersKilled = 0, fighters = 0, fightersKilled = 0,
		strikers = 0, strikersKilled = 0, cannonFrame = -1, imageCounter = 0,
		menuButtonX = 0, menuButtonY = 0, mouseOnButton = 0,	//current menu states and mouse position for graphics
		barrelLocalX = 200, barrelLocalY = 400;	//these are the local x and y pixels for the cannon in the applet
	/**
	 * Corners 0 and 1 are the barrel base and are reset to plus and minus 3 pixels in init.
	 * Corners 2 and 3 are the tip, recomputed by updateCannon at angle plus and minus 3 degrees,
	 * and paint uses corner 2 as the start of the aim line.
	 */
	int
		cannonX[] = {barrelLocalX - 2, barrelLocalX + 2,	//positions of the four corners of the barrel polygon
			barrelLocalX + (int) (barrelLength * Math.cos(Math.toRadians(angle + 2))),
			barrelLocalX + (int) (barrelLength * Math.cos(Math.toRadians(angle - 2)))},
		cannonY[] = {barrelLocalY, barrelLocalY,
			barrelLocalY + (int) (barrelLength * Math.sin(Math.toRadians(angle + 2))),
			barrelLocalY + (int) (barrelLength * Math.sin(Math.toRadians(angle - 2)))};
	/**
	 * Each game tick compares these against Math.random, so .01 gives about one plane per hundred
	 * ticks while the plane quota allows it. The bomb chance is rolled once per tick for each
	 * plane whose predicted impact lies near the cannon.
	 */
	private double
		probabilityToMakePlane = .01,
		probabilityToMakeBomb = .01;
	/**
	 * Ten clouds: paint draws indexes 0 to 4 behind the planes and 5 to 9 in front of them.
	 */
	double cloudX[] = new double[10], cloudY[] = new double[10], cloudSpeed[] = new double[10];
	/**
	 * wind acts as a horizontal acceleration on every shell and bomb (x grows by wind*t*t).
	 * createWind draws it from [-windStrength/2, windStrength/2).
	 */
	private double wind, windStrength = 1.0;	//strength of wind
	/**
	 * Missile group, aligned by index: missilesOriginalX/Y, missilesX/Y plus missileTime,
	 * velocityX and velocityY below. Plane group: planeX, planeY, planeType, planeSpeed,
	 * planeCycle, planeWidth, planeHeight plus planeBombTime. Each explosion group is an X, Y and
	 * Cycle triple. Any add or remove must touch every vector of its group at the same index.
	 * planeType is 1/2 for a fighter flying right/left, 3/4 for a bomber and 5/6 for a striker.
	 */
	Vector <Integer>
		missilesOriginalX = new Vector<Integer>(),
		missilesOriginalY = new Vector<Integer>(),	//vector arrays for missles and enemy planes
		missilesX = new Vector<Integer>(), 
		missilesY = new Vector<Integer>(),
		planeX = new Vector<Integer>(),
		planeY = new Vector<Integer>(),
		planeType = new Vector<Integer>(),
		planeSpeed = new Vector<Integer>(),
		planeCycle = new Vector<Integer>(),
		planeWidth = new Vector<Integer>(),
		planeHeight = new Vector<Integer>(),
		planeExplosionX = new Vector<Integer>(),
		planeExplosionY = new Vector<Integer>(),
		planeExplosionCycle = new Vector<Integer>(),
		missileGroundExplosionX = new Vector<Integer>(),
		missileGroundExplosionY = new Vector<Integer>(),
		missileGroundExplosionCycle = new Vector<Integer>();
	/**
	 * planeBombTime belongs to the plane group and holds the simulated fall time of that plane's
	 * bombs. The other three belong to the missile group.
	 */
	Vector <Double> 
		planeBombTime = new Vector<Double>(),
		missileTime = new Vector<Double>(),
		velocityX = new Vector<Double>(),
		velocityY = new Vector<Double>();
	/**
	 * Of these, runGame, paused, nextLevel, menu, play, options, about, howToPlay and endGame pick
	 * the screen. paint and mouseDown test them in a fixed order, so the first true flag wins.
	 */
	private Boolean
		missileOut = false, planesInAir = false, aimAssist = false, survivalMode = true, runGame = false,
		nextLevel = false, menu = false, about = false, play = false, options = false, howToPlay = false,
		gameOver = false, soundOn = true, endGame = false, loaded = false, paused = false, leftKeyPressed = false, rightKeyPressed = false,
		spacebarPressed = false;
	/**
	 * Back buffer and its Graphics, created on the first update and reused afterwards.
	 */
	private Image dbImage;
	/**
	 * Each plane has two frames: index 1 is drawn while its planeCycle is positive, after a bomb
	 * drop. The missile and plane explosions have 13 frames shown two paints each. The cannon
	 * explosion has 15 frames shown three paints each.
	 */
	Image ball, background, cloud[] = new Image[10], cannonBase, 
		missileGroundExplosion[] = new Image[13], fighterPlane[] = new Image[2], fighterPlaneFlip[] = new Image[2], 
		bomberPlane[] = new Image[2], bomberPlaneFlip[] = new Image[2], strikerPlane[] = new Image[2], 
		strikerPlaneFlip[] = new Image[2], planeExplosion[] = new Image[13], cannonExplosion[] = new Image[15], pausedScreen,
		gameOverPicture, mainMenu, playMenu, suvivalBubble, levelBubble, howToPlayMenu, aboutMenu, optionsMenu, on, off;
	private Graphics dbg;
	protected AudioClip
		explodeMissile, fireMissile, windSound, airRaidSound, airExplosion, menuBeep, click, cannonDeath;
	Font titleFont = new Font("Arial", Font.BOLD, 48);	Font smallFont = new Font("Arial", Font.BOLD, 14);
	/**
	 * Each image is registered under its own ID from 0 to 76, which run walks one by one to
	 * measure loading progress.
	 */
	MediaTracker mediaTracker = new MediaTracker(this);
	Thread gameThread;

	/**
	 * x and y are not read. The beep sounds only when the pointer enters the back button from
	 * elsewhere, so moving inside the button stays silent. The about, how-to-play and options
	 * screens show the highlight by testing mouseOnButton == 6, while the play screen uses the
	 * 271,360 position set here.
	 */
	public void backButton(int x, int y)	//back button as functions are used in several parts
	{
		menuButtonX = 271;	menuButtonY = 360;
		if (mouseOnButton != 6)	//6 is the value for the back button
			if (soundOn)
				menuBeep.play();
		mouseOnButton = 6;
	}
	
	/**
	 * Synchronized on the applet, like paint and the tick in run, so this reset from the event
	 * thread never interleaves with a frame being moved or drawn. It differs from
	 * createSurvivalGame only in clearing survivalMode.
	 */
	public synchronized void createLevelGame()	//starts a new game in level mode
	{
		survivalMode = false;	runGame = true;
		nextLevel = menu = about = play = options = howToPlay = gameOver = endGame = paused = false;
		angle = -90;
		ableToShoot = 0;
		direction = 1;
		score = 0;
		health = 1000;
		numberOfPlanes = 0;
		maxNumberOfPlanes = 5;
		level = 1;
		windStrength = 1.0;
		totalTime = 0;
		countDown = -1;
		bombers = bombersKilled = fighters = fightersKilled = strikers = strikersKilled = 0;
		cannonFrame = -1;
		probabilityToMakeBomb = .01;
		probabilityToMakePlane = .01;
		eraseAllVectors();	//erase all vectors and reinitialize them empty
		// A direction of 0 leaves the angle at -90 and only recomputes the tip corners for it.
		updateCannon(0);
		createWind();	makeRandomClouds();
	}
	
	/**
	 * Adds one entry to each of the seven missile vectors, keeping them aligned. Time starts at 0,
	 * so the first move places the missile exactly at its origin.
	 */
	public void createMissile(int originalX, int originalY, double speedX, double speedY)	//inputs: missle coordinates and speeds
	{
		missilesX.addElement(originalX);	missilesY.addElement(originalY);
		missilesOriginalX.addElement(originalX);	missilesOriginalY.addElement(originalY);
		missileTime.addElement(0.0);	velocityX.addElement(speedX);	velocityY.addElement(speedY);
		missileOut = true;
	}
	
	/**
	 * Survival mode never counts planes in makePlane, so numberOfPlanes stays 0 below the quota of
	 * 5 and the level countdown in run never starts. The game ends only through health.
	 */
	public synchronized void createSurvivalGame()
	{
		survivalMode = runGame = true;
		nextLevel = menu = about = play = options = howToPlay = gameOver = endGame = paused = false;
		angle = -90;
		ableToShoot = score = 0;
		direction = 1;
		health = 1000;
		numberOfPlanes = 0;
		maxNumberOfPlanes = 5;
		level = 1;
		windStrength = 1.0;
		totalTime = 0;
		countDown = -1;
		bombers = bombersKilled = fighters = fightersKilled = strikers = strikersKilled = 0;
		cannonFrame = -1;
		probabilityToMakeBomb = probabilityToMakePlane = .01;
		eraseAllVectors();
		updateCannon(0);
		createWind();	makeRandomClouds();
	}
	
	public void createWind()
	{
		// Example: windStrength 1.0 and a random value of 0.8 give 0.8 - 0.5 = 0.3, which the
		// status line shows as 3 mph E.
		wind = Math.random() * windStrength - windStrength / 2;
		if (soundOn)
			windSound.loop();
	}
	
	/**
	 * When explode is true, a ground explosion sprite is queued 10 pixels left and 50 above the
	 * impact point. The entry is then removed from all seven missile vectors, so later missiles
	 * shift down one index.
	 */
	public void destroyMissile(int index, boolean explode)	//index and boolean explode
	{
		if (explode)	//if it exploded
		{
			missileGroundExplosionX.addElement(missilesX.elementAt(index) - 10);
			missileGroundExplosionY.addElement(missilesY.elementAt(index) - 50);
			missileGroundExplosionCycle.addElement(0);
			if (soundOn)
				explodeMissile.play();
		}
		//erase missle from all its entries into the vectors
		missilesOriginalX.removeElementAt(index);
		missilesOriginalY.removeElementAt(index);
		missilesX.removeElementAt(index);
		missilesY.removeElementAt(index);
		missileTime.removeElementAt(index);
		velocityX.removeElementAt(index);
		velocityY.removeElementAt(index);
	}
	
	/**
	 * Kills are counted by type only for exploding planes. Planes leaving the screen are removed
	 * without counting. When the last plane goes, the air-raid loop is stopped whether or not
	 * sound is on.
	 */
	public void destroyPlane(int index, boolean explode)
	{
		if (explode)	//same with missilles
		{
			planeExplosionX.addElement(planeX.elementAt(index) - 10);
			planeExplosionY.addElement(planeY.elementAt(index));
			planeExplosionCycle.addElement(0);
			if (planeType.elementAt(index) == 1 || planeType.elementAt(index) == 2)
				fightersKilled++;
			else if (planeType.elementAt(index) == 3 || planeType.elementAt(index) == 4)
				bombersKilled++;
			else strikersKilled++;
		}
		
		planeX.removeElementAt(index);
		planeY.removeElementAt(index);
		planeSpeed.removeElementAt(index);
		planeType.removeElementAt(index);
		planeBombTime.removeElementAt(index);
		planeCycle.removeElementAt(index);
		planeWidth.removeElementAt(index);
		planeHeight.removeElementAt(index);
		
		if (planeX.isEmpty())	//if its the last plane, turn off the planes
		{
			airRaidSound.stop();
			planesInAir = false;
		}
	}
	
	/**
	 * missileOut is left as it is. Every loop that checks it also runs over the vector size, so
	 * empty vectors move and draw nothing.
	 */
	public void eraseAllVectors()	//erase entire vectors and their entries
	{
		missilesOriginalX.removeAllElements();
		missilesOriginalY.removeAllElements();
		missilesX.removeAllElements();
		missilesY.removeAllElements();
		missileTime.removeAllElements();
		velocityX.removeAllElements();
		velocityY.removeAllElements();
		missileGroundExplosionX.removeAllElements();
		missileGroundExplosionY.removeAllElements();
		missileGroundExplosionCycle.removeAllElements();
		planeX.removeAllElements();
		planeY.removeAllElements();
		planeType.removeAllElements();
		planeSpeed.removeAllElements();
		planeBombTime.removeAllElements();
		planeCycle.removeAllElements();
		planeWidth.removeAllElements();
		planeHeight.removeAllElements();
		planeExplosionX.removeAllElements();
		planeExplosionY.removeAllElements();
		planeExplosionCycle.removeAllElements();
		planesInAir = false;
	}
	
	/**
	 * Stopping the clip first restarts the firing sound on each shot. Velocity is cannonPower
	 * along the barrel. At angle -90 it is (0, -83), and under 4.9*t*t gravity the shell rises
	 * about 83*83/19.6, roughly 351 pixels. Starting near y 351, it just reaches the top of the
	 * screen. Each shot costs 10 points and sets a 30-tick cooldown.
	 */
	public void fireMissle(double x, double y)//x,y are unused
	{
		fireMissile.stop();
		if (soundOn)
			fireMissile.play();
		int sideOffset = 2;	//side offset of the barrel tip the missile starts from
		// The start point is taken at 2 degrees off the barrel axis, and the side flips once the
		// barrel leans past -140 degrees.
		if (angle < -140)
			sideOffset = -sideOffset;
		//creates velocity x and y based upon the angle of the barrel
		createMissile(
			barrelLocalX + (int) (barrelLength * Math.cos(Math.toRadians(angle - sideOffset))),
			barrelLocalY + (int) (barrelLength * Math.sin(Math.toRadians(angle - sideOffset))),
			cannonPower * Math.cos(Math.toRadians(angle)),
			cannonPower * Math.sin(Math.toRadians(angle)) );
		ableToShoot = 30;
		updateScore(-10);
	}

	public void init()
	{
		// Images and clips are looked up relative to the code base. mediaTracker.checkAll(true) at
		// the end starts their loading, and run then polls it.
		int counter = 0;
		//base corners of the cannon barrel
		cannonX[0] = barrelLocalX - 3;	cannonY[0] = barrelLocalY;
		cannonX[1] = barrelLocalX + 3;	cannonY[1] = barrelLocalY;
		setBackground(Color.black);
		// The 400x420 size matches the coordinates used throughout: ground at y 400, the status
		// line at y 415, and planes spawning and being removed at x -50 and 450.
		setSize(400, 420);
		ball = getImage(getCodeBase(), "pictures/ball.gif");
		background = getImage(getCodeBase(), "pictures/background.gif");
		cannonBase = getImage(getCodeBase(), "pictures/cannonbase.gif");
		for (counter = 0; counter < 10; counter++)
			cloud[counter] = getImage(getCodeBase(), "pictures/cloud" + (counter + 1) + ".gif");
		for (counter = 0; counter < 13; counter++)
			missileGroundExplosion[counter] = getImage(getCodeBase(), "pictures/explosion" + (counter + 1)  + ".gif");
		fighterPlane[0] = getImage(getCodeBase(), "pictures/fighter1.gif");
		fighterPlane[1] = getImage(getCodeBase(), "pictures/fighter2.gif");
		fighterPlaneFlip[0] = getImage(getCodeBase(), "pictures/fighter1flip.gif");
		fighterPlaneFlip[1] = getImage(getCodeBase(), "pictures/fighter2flip.gif");
		bomberPlane[0] = getImage(getCodeBase(), "pictures/bomber1.gif");
		bomberPlane[1] = getImage(getCodeBase(), "pictures/bomber2.gif");
		bomberPlaneFlip[0] = getImage(getCodeBase(), "pictures/bomber1flip.gif");
		bomberPlaneFlip[1] = getImage(getCodeBase(), "pictures/bomber2flip.gif");
		strikerPlane[0] = getImage(getCodeBase(), "pictures/striker1.gif");
		strikerPlane[1] = getImage(getCodeBase(), "pictures/striker2.gif");
		strikerPlaneFlip[0] = getImage(getCodeBase(), "pictures/striker1flip.gif");
		strikerPlaneFlip[1] = getImage(getCodeBase(), "pictures/striker2flip.gif");
		for (counter = 0; counter < 13; counter++)
			planeExplosion[counter] = getImage(getCodeBase(), "pictures/planeExplosion" + (counter + 1)  + ".gif");
		for (counter = 0; counter < 15; counter++)
			cannonExplosion[counter] = getImage(getCodeBase(), "pictures/cannonExplosion" + (counter + 1)  + ".gif");
		pausedScreen = getImage(getCodeBase(), "pictures/paused.gif");
		mainMenu = getImage(getCodeBase(), "pictures/mainMenu.gif");
		playMenu = getImage(getCodeBase(), "pictures/Play.gif");
		suvivalBubble = getImage(getCodeBase(), "pictures/play1.gif");	//endless game mode
		levelBubble = getImage(getCodeBase(), "pictures/play2.gif");	//levelled game mode
		howToPlayMenu = getImage(getCodeBase(), "pictures/HowToPlay.gif");
		aboutMenu = getImage(getCodeBase(), "pictures/About.gif");
		optionsMenu = getImage(getCodeBase(), "pictures/Options.gif");
		on = getImage(getCodeBase(), "pictures/on.gif");
		off = getImage(getCodeBase(), "pictures/off.gif");
		gameOverPicture = getImage(getCodeBase(), "pictures/gameOver.gif");

		//SOUNDS
		explodeMissile = getAudioClip(getCodeBase(), "sounds/explbomb.au");
		fireMissile = getAudioClip(getCodeBase(), "sounds/artillery1.au");
		windSound = getAudioClip(getCodeBase(), "sounds/wind.snd");
		airRaidSound = getAudioClip(getCodeBase(), "sounds/airRaidSound.snd");
		airExplosion = getAudioClip(getCodeBase(), "sounds/airplaneExplosion.snd");
		click = getAudioClip(getCodeBase(), "sounds/click.snd");
		menuBeep = getAudioClip(getCodeBase(), "sounds/BEEP1C.wav");
		cannonDeath = getAudioClip(getCodeBase(), "sounds/expl05.wav");

		//Track all pictures so the loading progress can be shown
		mediaTracker.addImage(ball, 0);
		mediaTracker.addImage(background, 1);
		mediaTracker.addImage(cannonBase, 2);
		mediaTracker.addImage(mainMenu, 3);
		mediaTracker.addImage(playMenu, 4);
		mediaTracker.addImage(suvivalBubble, 5);
		mediaTracker.addImage(levelBubble, 6);
		mediaTracker.addImage(howToPlayMenu, 7);
		mediaTracker.addImage(aboutMenu, 8);
		mediaTracker.addImage(optionsMenu, 9);
		mediaTracker.addImage(on, 10);
		mediaTracker.addImage(off, 11);
		mediaTracker.addImage(gameOverPicture, 12);
		// IDs 13 to 22 for the clouds, 23 to 35 for the ground explosion frames, 36 to 47 for the
		// planes, 48 to 60 for the plane explosions, 61 to 75 for the cannon explosion and 76 for
		// the pause screen, giving 77 in all.
		for (counter = 0; counter < 10; counter++)
			mediaTracker.addImage(cloud[counter], counter + 13);
		for (counter = 0; counter < 13; counter++)
			mediaTracker.addImage(missileGroundExplosion[counter], counter + 23);
		mediaTracker.addImage(fighterPlane[0], 36);
		mediaTracker.addImage(fighterPlane[1], 37);
		mediaTracker.addImage(fighterPlaneFlip[0], 38);
		mediaTracker.addImage(fighterPlaneFlip[1], 39);
		mediaTracker.addImage(bomberPlane[0], 40);
		mediaTracker.addImage(bomberPlane[1], 41);
		mediaTracker.addImage(bomberPlaneFlip[0], 42);
		mediaTracker.addImage(bomberPlaneFlip[1], 43);
		mediaTracker.addImage(strikerPlane[0], 44);
		mediaTracker.addImage(strikerPlane[1], 45);
		mediaTracker.addImage(strikerPlaneFlip[0], 46);
		mediaTracker.addImage(strikerPlaneFlip[1], 47);
		for (counter = 0; counter < 13; counter++)
			mediaTracker.addImage(planeExplosion[counter], counter + 48);
		for (counter = 0; counter < 15; counter++)
			mediaTracker.addImage(cannonExplosion[counter], counter + 61);
		mediaTracker.addImage(pausedScreen, 76);
		mediaTracker.checkAll(true);
	}

	/**
	 * During play, keys only set flags. The barrel turns in run on every tick a key is held, and
	 * run recomputes direction from the flags. Key 32 is the space bar. Returning true marks the
	 * event as handled.
	 */
	public boolean keyDown(Event e, int key)
	{
		if (runGame)	//while the game is running
		{
			if (key == Event.LEFT && angle > -180)	// -- spins the cannon to the left
			{
				direction = -1;
				leftKeyPressed = true;
			}
			else if (key == Event.RIGHT && angle < 0)	// -- same thing with spin to the right
			{
				direction = 1;
				rightKeyPressed = true;
			}
			if (key == 32)	//space bar
				spacebarPressed = true;
		}
		else if (nextLevel)	//after completing a level
		{
			// Enter continues after the level summary. It draws new wind and clouds and zeroes the
			// per-level kill counters that the summary just displayed, the same as a click in
			// mouseDown.
			if (key == 10)
			{
				createWind();	makeRandomClouds();
				nextLevel = false;	runGame = true;
				bombers = bombersKilled = fighters = fightersKilled = strikers = strikersKilled = 0;
			}
		}
		return true;
	}
	
	/**
	 * Flags are cleared on any screen, so a key released while paused does not stay held.
	 */
	public boolean keyUp(Event e, int key)
	{
		if (key == Event.LEFT)
			leftKeyPressed = false;
		if (key == Event.RIGHT)
			rightKeyPressed = false;
		if (key == 32)
			spacebarPressed = false;
		return true;
	}
	
	/**
	 * Called once from run after the images finish loading, before the wind loop starts.
	 */
	public void loadSounds()	//loading all of the sounds by playing and stopping them right away
	{
		explodeMissile.play();
		explodeMissile.stop();
		fireMissile.play();
		fireMissile.stop();
		windSound.play();
		windSound.stop();
		airRaidSound.play();
		airRaidSound.stop();
		airExplosion.play();
		airExplosion.stop();
		click.play();
		click.stop();
		menuBeep.play();
		menuBeep.stop();
		cannonDeath.play();
		cannonDeath.stop();
	}
	
	public void makePlane()	//generates a plane of random type and height
	{
		if (!survivalMode)
			numberOfPlanes++;
		// Math.ceil of random*6 gives 1 to 6, and 0 occurs only if random returns exactly 0, which
		// is mapped to 1. Type 4 is reached through the final else branch.
		int randomType = (int) Math.ceil(Math.random() * 6);
		if (randomType == 0)
			randomType = 1;
		
		// Right-flying planes start at x -50 with positive speed. Left-flying ones start at 450
		// with negative speed. Width and height form the hit box used by testMissileCollision and
		// the bomb spawn point.
		if (randomType == 1)	//fighter flying right
		{	planeX.addElement(-50);	planeType.addElement(1);	planeSpeed.addElement(fighterSpeed);
			planeWidth.addElement(49);	planeHeight.addElement(17);	fighters++;	}
		else if (randomType == 2)	//fighter flying left
		{	planeX.addElement(450);	planeType.addElement(2);	planeSpeed.addElement(-fighterSpeed);
			planeWidth.addElement(49);	planeHeight.addElement(17);	fighters++;	}
		else if (randomType == 3)	//bomber flying right
		{	planeX.addElement(-50);	planeType.addElement(3);	planeSpeed.addElement(bomberSpeed);
			planeWidth.addElement(50);	planeHeight.addElement(24);	bombers++;	}
		else if (randomType == 5)	//striker flying right
		{	planeX.addElement(-50);	planeType.addElement(5);	planeSpeed.addElement(strikerSpeed);
			planeWidth.addElement(30);	planeHeight.addElement(14);	strikers++;	}
		else if (randomType == 6)	//striker flying left
		{	planeX.addElement(450);	planeType.addElement(6);	planeSpeed.addElement(-strikerSpeed);
			planeWidth.addElement(30);	planeHeight.addElement(14);	strikers++;	}
		else	//bomber flying left
		{	planeX.addElement(450);	planeType.addElement(4);	planeSpeed.addElement(-bomberSpeed);
			planeWidth.addElement(50);	planeHeight.addElement(24);	bombers++;	}

		// Pixels between the plane's y and the bomb's start height, by type: strikers 15, fighters
		// 18 and bombers 25.
		int addPixelsForBombDrop = 15;
		if (randomType == 1 || randomType == 2)	//for fighter jet
			addPixelsForBombDrop += 3;
		else if (randomType == 3 || randomType == 4)	//for bomber
			addPixelsForBombDrop += 10;

		int pY = (int) (Math.random() * 270);
		planeY.addElement(pY);
		double bombTime = 0;	//time a bomb from this plane needs to reach the ground
		// Finds the fall time in 0.1 steps of a bomb released with no vertical speed. Example: a
		// fighter at y 100 needs 118 + 4.9t² > 400. At 7.5 the total is 393.6, and at 7.6 it is
		// about 401, so bombTime is about 7.6.
		while ((int) (pY + addPixelsForBombDrop + 0 * bombTime + 4.9 * bombTime * bombTime) <= ground)
			bombTime += .1;
		planeBombTime.addElement(bombTime);
		planeCycle.addElement(0);
		// The air-raid loop starts only with the first plane in the air and stops in destroyPlane
		// when the last one is gone.
		if (!planesInAir && soundOn)
			airRaidSound.loop();
		planesInAir = true;
	}
	
	public void makeRandomClouds()	//randomization for clouds
	{
		for (int counter = 0; counter < 10; counter++)	//random clouds
		{
			// Height stays in the upper 270 pixels, and speed is in [-1, 1), so clouds drift
			// either way.
			cloudY[counter] = Math.random() * 270;
			cloudX[counter] = Math.random() * 400;
			cloudSpeed[counter] = Math.random() * 2 - 1;
		}
	}
	
	/**
	 * During play, any click pauses the game and silences its loops. On the pause screen, the left
	 * box goes to the menu without resetting the game and the right box resumes it. Starting a new
	 * game from the menu resets everything through createSurvivalGame or createLevelGame.
	 */
	public boolean mouseDown(Event e, int x, int y)
	{
		if (runGame)
		{
			paused = true;	runGame = false;
			windSound.stop();	airRaidSound.stop();
		}
		else if (paused) //resuming and quitting back to main menu
		{
			if (x > 5 && x < 156 && y > 330 && y < 400)
			{
				menu = true;	paused = false;
				if (soundOn)
				{
					click.play();
					windSound.loop();
				}
			}
			else if (x > 250 && x < 394 && y > 320 && y < 400)
			{
				runGame = true;	paused = false;
				if (soundOn)
				{
					click.play();
					windSound.loop();
					if (planesInAir)
						airRaidSound.loop();
				}
			}
		}
		else if (nextLevel)
		{
			// Any click continues after a level summary, matching Enter in keyDown.
			createWind();	makeRandomClouds();	paused = false;
			nextLevel = false;	runGame = true;
			bombers = bombersKilled = fighters = fightersKilled = strikers = strikersKilled = 0;
		}
		else if (menu)
		{
			if (x > 214 && x < 349 && y > 193 && y < 227)
			{
				menu = false;	play = true;
				mouseOnButton = 0;
				if (soundOn)
					click.play();
			}
			else if (x > 214 && x < 349 && y > 243 && y < 278)
			{	menu = false;	howToPlay = true;
				mouseOnButton = 0;
				if (soundOn)
					click.play();
			}
			else if (x > 214 && x < 349 && y > 293 && y < 327)
			{	menu = false;	options = true;
				mouseOnButton = 0;
				if (soundOn)
					click.play();
			}
			else if (x > 214 && x < 349 && y > 343 && y < 378)
			{	menu = false;	about = true;
				mouseOnButton = 0;
				if (soundOn)
					click.play();
			}
		}
		else if (endGame)	//game over screen: back to menu or play again
		{
			// After game over, the left box returns to the menu and the right one replays in the
			// same mode.
			if (x > 10 && x < 163 && y > 291 && y < 412)
			{	menu = true;	play = about = howToPlay = options = endGame = gameOver = false;
				mouseOnButton = menuButtonX = menuButtonY = 0;
				if (soundOn)
				{	windSound.loop();	click.play();	}
			}
			else if (x > 204 && x < 386 && y > 284 && y < 405)
			{	
				if (survivalMode)
					createSurvivalGame();
				else
					createLevelGame();
			}
		}
		else if (!endGame)
		{
			if (play)	//choosing of game mode screen
			{
				if (x > 18 && x < 206 && y > 26 && y < 139)
					createSurvivalGame();
				else if (x > 220 && x < 399 && y > 17 && y < 144)
					createLevelGame();
			}
			else if (options)	//toggles for sound and aim assist
			{
				if (x > 208 && x < 283 && y > 135 && y < 160)
				{
					if (soundOn)
					{
						// Turning sound off stops the wind loop, and turning it on restarts it.
						// The click plays only when sound ends up on.
						soundOn = false;	windSound.stop();
					}
					else
					{
						soundOn = true;	windSound.loop();
					}
					if (soundOn)
						click.play();
				}
				else if (x > 208 && x < 283 && y > 193 && y < 218)
				{
					if (aimAssist)
						aimAssist = false;
					else aimAssist = true;
					if (soundOn)
						click.play();
				}
			}
			if (x > 271 && x < 390 && y > 360 && y < 414)	//main menu on back button
			{
				mouseOnButton = menuButtonX = menuButtonY = 0;
				menu = true;	play = about = howToPlay = options = false;
				if (soundOn)
					click.play();
			}
		}
		return true;
	}

	/**
	 * In each block, mouseOnButton is assigned after the nested if and not inside it, so the beep
	 * plays once on entering a button and the index is updated on every move. The highlight
	 * rectangle paint draws behind the menu image depends on the screen: 160x80 when paused,
	 * 150x40 for the main menu, 190x150 for the play screen and 200x130 after game over.
	 */
	public boolean mouseMove(Event e, int x, int y)	//highlights the button under the mouse
	{
		if (paused)	//mouseMove  for pause menu
		{
			if (x > 5 && x < 156 && y > 330 && y < 400)
			{	menuButtonX = 1;	menuButtonY = 320;
				if (mouseOnButton != 1)	if (soundOn) menuBeep.play();	mouseOnButton = 1;	}
			else if (x > 250 && x < 394 && y > 320 && y < 400)
			{	menuButtonX = 248;	menuButtonY = 320;
				if (mouseOnButton != 2)	if (soundOn) menuBeep.play();	mouseOnButton = 2;	}
			else menuButtonX = menuButtonY = mouseOnButton = 0;
		}
		else if (menu)	//mouseMove for main menu
		{
			if (x > 214 && x < 349 && y > 193 && y < 227)
			{	menuButtonX = 214;	menuButtonY = 193;
				if (mouseOnButton != 1)	if (soundOn) menuBeep.play();	mouseOnButton = 1;	}
			else if (x > 214 && x < 349 && y > 243 && y < 278)
			{	menuButtonX = 214;	menuButtonY = 243;
				if (mouseOnButton != 2)	if (soundOn) menuBeep.play();	mouseOnButton = 2;	}
			else if (x > 214 && x < 349 && y > 293 && y < 327)
			{	menuButtonX = 214;	menuButtonY = 293;
				if (mouseOnButton != 3)	if (soundOn) menuBeep.play();	mouseOnButton = 3;	}
			else if (x > 214 && x < 349 && y > 343 && y < 378)
			{	menuButtonX = 214;	menuButtonY = 343;
				if (mouseOnButton != 4)	if (soundOn) menuBeep.play();	mouseOnButton = 4;	}
			else menuButtonX = menuButtonY = mouseOnButton = 0;
		}
		else if (play)	//mouseMove for game mode screen
		{
			if (x > 18 && x < 206 && y > 26 && y < 139)
			{	menuButtonX = 18;	menuButtonY = 26;
				if (mouseOnButton != 1)	if (soundOn) menuBeep.play();	mouseOnButton = 1;	}
			else if (x > 220 && x < 399 && y > 17 && y < 144)
			{	menuButtonX = 220;	menuButtonY = 17;
				if (mouseOnButton != 2)	if (soundOn) menuBeep.play();	mouseOnButton = 2;	}
			else if (x > 271 && x < 390 && y > 360 && y < 414)
			{	backButton(x, y);	}
			else	menuButtonX = menuButtonY = mouseOnButton = 0;
		}
		else if (about)	//only back button
		{
			if (x > 271 && x < 390 && y > 360 && y < 414)
			{	backButton(x, y);	}
			else menuButtonX = menuButtonY = mouseOnButton = 0;
		}
		else if (howToPlay)	//only back button
		{
			if (x > 271 && x < 390 && y > 360 && y < 414)
			{	backButton(x, y);	}
			else	menuButtonX = menuButtonY = mouseOnButton = 0;
		}
		else if (options)	//only back button
		{
			if (x > 271 && x < 390 && y > 360 && y < 414)
			{	backButton(x, y);	}
			else	menuButtonX = menuButtonY = mouseOnButton = 0;
		}
		else if (endGame)
		{
			if (x > 10 && x < 163 && y > 291 && y < 412)
			{	menuButtonX = 1;	menuButtonY = 291;
				if (mouseOnButton != 1)	if (soundOn) menuBeep.play();	mouseOnButton = 1;	}
			else if (x > 204 && x < 386 && y > 284 && y < 405)
			{	menuButtonX = 200;	menuButtonY = 280;
				if (mouseOnButton != 2)	if (soundOn) menuBeep.play();	mouseOnButton = 2;	}
			else menuButtonX = menuButtonY = mouseOnButton = 0;
		}
		return true;
	}
	
	/**
	 * A cloud leaving one side reappears at the other edge with a new height and a new random
	 * speed, which may point either way.
	 */
	public void moveClouds()	//moves the clouds and wraps them around the screen edges
	{
		for(int counter = 0; counter < 10; counter++)
		{
			cloudX[counter] += cloudSpeed[counter];
			if (cloudSpeed[counter] > 0)
			{
				if (cloudX[counter] > 450)
				{	cloudX[counter] = -50;	cloudY[counter] = Math.random() * 270;	cloudSpeed[counter] = Math.random() * 2 - 1;	}
			}
			else if (cloudSpeed[counter] < 0 && cloudX[counter] < -50)
			{	cloudX[counter] = 450;	cloudY[counter] = Math.random() * 270;	cloudSpeed[counter] = Math.random() * 2 - 1;	}
		}
	}
	
	/**
	 * Position is computed in closed form from the origin and elapsed time, not by adding steps,
	 * so rounding does not build up. The misX and misY arguments are overwritten. Example: wind
	 * 0.3 at t = 5 adds 7.5 pixels of drift. Time advances by 0.1 after the position is set.
	 */
	public void moveMissle(int count, int misX, int misY, int misOrX, int misOrY, double velX, double velY, double time)
	{
		misX = (int) (misOrX + velX * time + wind * time * time);
		missilesX.set(count, misX);
		misY = (int) (misOrY + velY * time + 4.9 * time * time);
		missilesY.set(count, misY);
		time += .1;
		missileTime.set(count, time);	//this sets the missile time of the count or whichever missile was fired
		if (testMissileCollision(misX, misY, count))
		{
			// Any missile that reaches the ground damages the cannon through subtractHealth,
			// whether the player fired it or a plane dropped it.
			if (misY > ground)//if missile hits the ground it damages the cannon when close enough
			{
				subtractHealth(misX);
				destroyMissile(count, true);	//removing missile
			}
			else
				destroyMissile(count, false);
			if (missilesX.isEmpty())
				missileOut = false;
		}
	}
	
	/**
	 * The bomb test uses the plane's center. The bomb spawns just under the plane with the plane's
	 * speed as its horizontal velocity.
	 */
	public void movePlane(int x, int y, int speed, int counter)
	{
		x += speed;
		planeX.setElementAt(x, counter);	//translate whatever the x is in the vector to the x after speed is added
		if (testBombDrop(x + planeWidth.elementAt(counter) / 2, planeBombTime.elementAt(counter), counter))
		//the center point of the plane decides whether it may drop a bomb
			createMissile((x + 10) + (planeWidth.elementAt(counter) / 2),
				y + planeHeight.elementAt(counter) + 1, planeSpeed.elementAt(counter), 0);
		// The test is strict, so a plane spawned at -50 or 450 is not removed before it moves
		// inward. It is removed without exploding once it passes either edge.
		if (x > 450 || x < -50)
			destroyPlane(counter, false);
	}

	/**
	 * Only run calls this, once the countdown reaches zero. nextLevel is set before any
	 * updateScore call, so the bonuses below are not reduced by aim assist. The plane vectors are
	 * already empty because the countdown starts only when no planes remain.
	 */
	public void nextLevel()
	{	runGame = false;		nextLevel = true;		windStrength += .1;		level++;
		maxNumberOfPlanes += 5;		numberOfPlanes = 0;		ableToShoot = 0;		countDown = -1;
		paused = false;
		probabilityToMakeBomb += .001;		probabilityToMakePlane += .002;		updatedHealth = health;

		health += 500;	//new level restores health
		if (health > 1000)
			health = 1000;
		// updatedHealth becomes the amount actually restored. Example: 700 health gives 1200,
		// capped to 1000, so 300 was restored.
		updatedHealth = health - updatedHealth;

		// A perfect-health bonus of the finished day number times 1000, since level has already
		// been incremented. Finishing day 2 at full health gives 2000.
		if (updatedHealth == 0)	//bonuses per level
			updateScore((level - 1) * 1000);
		// Clearing every plane of a type pays 200 per fighter, 100 per bomber and 400 per striker.
		// The kill counters are zeroed only when the player continues past the summary.
		if (fightersKilled == fighters && fighters != 0)
			updateScore(fighters * 200);
		if (bombersKilled == bombers && bombers != 0)
			updateScore(bombers * 100);
		if (strikersKilled == strikers && strikers != 0)
			updateScore(strikers * 400);

		missilesOriginalX.removeAllElements();
		missilesOriginalY.removeAllElements();
		missilesX.removeAllElements();
		missilesY.removeAllElements();
		missileTime.removeAllElements();
		velocityX.removeAllElements();
		velocityY.removeAllElements();
		planeExplosionX.removeAllElements();
		planeExplosionY.removeAllElements();
		planeExplosionCycle.removeAllElements();
		missileGroundExplosionX.removeAllElements();
		missileGroundExplosionY.removeAllElements();
		missileGroundExplosionCycle.removeAllElements();
	}

	public synchronized void paint(Graphics g)	//drawing everything in the game
	{
		// Progress is imageCounter out of the 77 tracked images. Example: 38 gives 49 percent and
		// a bar 148 pixels wide.
		if (!loaded && imageCounter > 0)
		{
			g.setColor(Color.blue);
			g.drawString("Loading...  " + (int) (((double) imageCounter / 77) * 100) + " %", 100, 100);
			g.drawRect(49, 299, 300, 31);
			g.fillRect(50, 300, (int) (((double) imageCounter / 77) * 300), 30);
		}
		else
		{
			if (runGame)
			{
				setBackground(Color.black);
				// While totalTime is under 10, each paint draws the cannon explosion frames at
				// 400,420, just outside the visible area, and queues one ground and one plane
				// explosion at x 450. These dummy explosions run their 26 paints and are removed
				// like any other.
				if (totalTime < 10)	//draw explosions off screen during the first frames
				{
					for (int counter = 0; counter < 30; counter++)
						g.drawImage(cannonExplosion[counter / 2], 400, 420, this);
					missileGroundExplosionX.addElement(450);
					missileGroundExplosionY.addElement(400);
					missileGroundExplosionCycle.addElement(0);
					planeExplosionX.addElement(450);
					planeExplosionY.addElement(400);
					planeExplosionCycle.addElement(0);
				}

				//Background
				g.drawImage(background, 0, 0, this);
				//Info Features
				g.setColor(Color.white);
				g.setFont(smallFont);
				g.drawString("Score:  " + score, 0, 415);
				// Speed is wind times 10, truncated, so 0.35 shows as 3 mph. Any wind up to 0.1,
				// including small eastward values, is labelled W.
				g.drawString("Wind: " + Math.abs((int) (wind * 10)) + " mph", 140, 415);
				if (wind <= .1)
					g.drawString(" W", 240, 415);
				else 
					g.drawString(" E", 240, 415);
				g.drawRect(294, 403, 102, 13);	//health bar
				if (health > 750)
					g.setColor(Color.green);
				else if (health > 500)
					g.setColor(Color.yellow);
				else if (health > 250)
					g.setColor(Color.ORANGE);
				else
					g.setColor(Color.red);
				// The bar is health/10 pixels wide, 100 at full health, drawn as 12 one-pixel
				// lines inside the 102-wide outline.
				if (health > 0)	//only draw the health bar if there is health left
					for (int counter = 0; counter < 12; counter++)
						g.drawLine(295, 404 + counter, 295 + health / 10, 404 + counter);
				g.setColor(Color.blue);
				g.drawString("Health", 330, 415);

				int counter = 0;
				for (counter = 0; counter < 5; counter++)	//clouds behind the planes
					g.drawImage(cloud[counter], (int) cloudX[counter], (int) cloudY[counter], this);

				//Middle
				if (aimAssist)
				{
					g.setColor(Color.red);
					g.drawLine(cannonX[2] - 2, cannonY[2] - 2, barrelLocalX + (int) (500 * Math.cos(Math.toRadians(angle))), barrelLocalY + (int) (500 * Math.sin(Math.toRadians(angle))));
				}

				if (missileOut)	//drawing missiles after they are fired
					for (counter = 0; counter < missilesX.size(); counter++)
						g.drawImage(ball, missilesX.elementAt(counter),
								missilesY.elementAt(counter), this);

				if (planesInAir)	//drawing the planes, second frame while the cycle is positive
					for (counter = 0; counter < planeX.size(); counter++)
					{
						if (planeType.elementAt(counter) == 1)
						{
							if (planeCycle.elementAt(counter) > 0)
								g.drawImage(fighterPlane[1], planeX.elementAt(counter), planeY.elementAt(counter), this);
							else
								g.drawImage(fighterPlane[0], planeX.elementAt(counter), planeY.elementAt(counter), this);
						}
						else if (planeType.elementAt(counter) == 2)
						{
							if (planeCycle.elementAt(counter) > 0)
								g.drawImage(fighterPlaneFlip[1], planeX.elementAt(counter),  planeY.elementAt(counter), this);
							else
								g.drawImage(fighterPlaneFlip[0], planeX.elementAt(counter),  planeY.elementAt(counter), this);
						}
						else if (planeType.elementAt(counter) == 3)
						{
							if (planeCycle.elementAt(counter) > 0)
								g.drawImage(bomberPlane[1], planeX.elementAt(counter), planeY.elementAt(counter), this);
							else
								g.drawImage(bomberPlane[0], planeX.elementAt(counter), planeY.elementAt(counter), this);
						}
						else if (planeType.elementAt(counter) == 4)
						{	
							if (planeCycle.elementAt(counter) > 0)
								g.drawImage(bomberPlaneFlip[1], planeX.elementAt(counter), planeY.elementAt(counter), this);
							else
								g.drawImage(bomberPlaneFlip[0], planeX.elementAt(counter), planeY.elementAt(counter), this);
						}
						else if (planeType.elementAt(counter) == 5)
						{	
							if (planeCycle.elementAt(counter) > 0)
								g.drawImage(strikerPlane[1], planeX.elementAt(counter), planeY.elementAt(counter), this);
							else
								g.drawImage(strikerPlane[0], planeX.elementAt(counter), planeY.elementAt(counter), this);
						}
						else	//planeType = 6 which is the only combo left
						{
							if (planeCycle.elementAt(counter) > 0)
								g.drawImage(strikerPlaneFlip[1], planeX.elementAt(counter), planeY.elementAt(counter), this);
							else
								g.drawImage(strikerPlaneFlip[0], planeX.elementAt(counter), planeY.elementAt(counter), this);
						}
						// The cycle drops by one on each paint. A bomb drop sets it to 20, which
						// shows the second frame for the next 20 paints.
						planeCycle.set(counter, planeCycle.elementAt(counter) - 1);
					}
				if (!planeExplosionX.isEmpty())	//plane explosion animations
					for (int counter1 = 0; counter1 < planeExplosionX.size(); counter1++)
					{
						int frameNumber = planeExplosionCycle.elementAt(counter1);
						// Frame / 2 shows each of the 13 images for two paints. After 26 the entry
						// is removed, and the entry that shifts into its slot is handled on the
						// next paint.
						if (frameNumber < 26)
						{
							g.drawImage(planeExplosion[frameNumber / 2],
									planeExplosionX.elementAt(counter1),
									planeExplosionY.elementAt(counter1), this);
							frameNumber++;
							planeExplosionCycle.set(counter1, frameNumber);
						}
						else
						{
							planeExplosionX.removeElementAt(counter1);
							planeExplosionY.removeElementAt(counter1);
							planeExplosionCycle.removeElementAt(counter1);
						}
					}

				for (counter = 5; counter < 10; counter++)
					g.drawImage(cloud[counter], (int) cloudX[counter], (int) cloudY[counter], this);

				// The barrel disappears as soon as the game is over. The base stays until the
				// explosion takes over at frame 30.
				if (!gameOver)
				{
					g.setColor(Color.GRAY);
					g.fillPolygon(cannonX, cannonY, 4);
					g.setColor(Color.BLACK);
					g.drawPolygon(cannonX, cannonY, 4);
				}

				if (cannonFrame < 30)	//before our canon changes into a dead canon
					g.drawImage(cannonBase, barrelLocalX - 23, barrelLocalY - 23, this);

				if (!missileGroundExplosionX.isEmpty())	//missile explosions, same as the plane explosions
					for (int counter1 = 0; counter1 < missileGroundExplosionX.size(); counter1++)
					{
						int frameNumber = missileGroundExplosionCycle.elementAt(counter1);
						if (frameNumber < 26)
						{
							g.drawImage(missileGroundExplosion[frameNumber / 2],
									missileGroundExplosionX.elementAt(counter1),
									missileGroundExplosionY.elementAt(counter1), this);
							frameNumber++;
							missileGroundExplosionCycle.set(counter1, frameNumber);
						}
						else
						{
							missileGroundExplosionX.removeElementAt(counter1);
							missileGroundExplosionY.removeElementAt(counter1);
							missileGroundExplosionCycle.removeElementAt(counter1);
						}
					}
				// runGame stays true during the death animation, so ticks continue. cannonFrame
				// counts paints from 0. Paints 31 to 74 show explosion frames (cannonFrame - 30) /
				// 3, which is 0 to 14, and at 74 the game-over screen takes over.
				if (gameOver)
				{
					explodeMissile.stop();
					airRaidSound.stop();
					windSound.stop();
					airExplosion.stop();
					cannonFrame++;
					if (cannonFrame > 30)
						g.drawImage(cannonExplosion[(cannonFrame - 30) / 3], barrelLocalX - 57, barrelLocalY - 115, this);
					if (cannonFrame == 74)
					{
						endGame = true;
						runGame = false;
					}
				}
			}
			else if (paused)
			{
				g.setColor(Color.green);
				if (menuButtonX != 0)
					g.fillRect(menuButtonX, menuButtonY, 160, 80);
				g.drawImage(pausedScreen, 0, 0, this);

				g.setColor(Color.white);
				g.setFont(smallFont);
				g.drawString("Score:  " + score, 0, 415);
				g.drawString("Wind: " + Math.abs((int) (wind * 10)) + " mph", 140, 415);
				if (wind <= .1)
					g.drawString(" W", 240, 415);
				else 
					g.drawString(" E", 240, 415);
				g.drawRect(294, 403, 102, 13);
				if (health > 750)
					g.setColor(Color.green);
				else if (health > 500)
					g.setColor(Color.yellow);
				else if (health > 250)
					g.setColor(Color.ORANGE);
				else
					g.setColor(Color.red);
				if (health > 0)
					for (int counter = 0; counter < 12; counter++)
						g.drawLine(295, 404 + counter, 295 + health / 10, 404 + counter);
				g.setColor(Color.blue);
				g.drawString("Health", 330, 415);
			}
			else if (nextLevel)	//for finishing a level and loading the next level screen
			{
				// One fewer space is used after two-digit kill counts to keep the slash aligned.
				String spaces = "     ";
				g.setColor(Color.white);
				g.setFont(titleFont);
				g.drawString("Day " + (level - 1), 140, 50);
				g.drawString("CLEARED!", 85, 117);
				g.setFont(smallFont);
				if (updatedHealth > 0)
				{
					g.drawString("You were able to restore " + updatedHealth	, 97, 170);
					g.drawString("health to your base.", 130, 195);
				}
				else
				{
					g.drawString("You survived with perfect health!", 80, 170);
					g.setColor(Color.green);
					g.drawString("Score + " + 1000 * (level - 1), 150, 195);
				}
				g.setColor(Color.white);
				g.drawString("The radar shows " + maxNumberOfPlanes + " planes for tomorrow.", 65, 220);
				g.setColor(Color.blue);
				g.drawString("Killed   Total", 170, 280);
				g.drawImage(fighterPlane[0], 120, 285, this);
				g.drawImage(bomberPlane[0], 120, 310, this);
				g.drawImage(strikerPlane[0], 130, 350, this);
				if (fightersKilled > 9)
					spaces = "    ";
				g.drawString("    " + fightersKilled + spaces + "/     " + fighters, 170, 300);
				spaces = "     ";
				if (bombersKilled > 9)
					spaces = "    ";
				g.drawString("    " + bombersKilled + spaces + "/     " + bombers, 170, 330);
				spaces = "     ";
				if (strikersKilled > 9)
					spaces = "    ";
				g.drawString("    " + strikersKilled + spaces + "/     " + strikers, 170, 360);
				g.setColor(Color.green);
				if (fightersKilled == fighters && fighters != 0)
					g.drawString("+ " + fighters * 200, 270, 300);
				if (bombersKilled == bombers && bombers != 0)
					g.drawString("+ " + bombers * 100, 270, 330);
				if (strikersKilled == strikers && strikers != 0)
					g.drawString("+ " + strikers * 400, 270, 360);
				g.setColor(Color.red);
				g.drawString("Press Enter or Click to continue...", 150, 415);
			}
			else if (menu)
			{
				setBackground(Color.black);
				g.setColor(Color.green);
				if (menuButtonX != 0)
					g.fillRect(menuButtonX, menuButtonY, 150, 40);
				g.drawImage(mainMenu, 0, 0, this);
			}
			else if (howToPlay)
			{
				setBackground(Color.black);
				g.setColor(Color.green);
				if (mouseOnButton == 6)
					g.fillRect(250, 300, 200, 120);
				g.drawImage(howToPlayMenu, 0, 0, this);
			}
			else if (play)
			{
				g.setColor(Color.green);
				setBackground(Color.black);
				if (menuButtonX != 0)
					g.fillRect(menuButtonX, menuButtonY, 190, 150);
				g.drawImage(playMenu, 0, 0, this);
				if (mouseOnButton == 1)
					g.drawImage(suvivalBubble, 30, 150, this);
				else if (mouseOnButton == 2)
					g.drawImage(levelBubble, 30, 150, this);
			}
			else if (about)
			{
				setBackground(Color.black);
				g.setColor(Color.green);
				if (mouseOnButton == 6)
					g.fillRect(250, 300, 200, 120);
				g.drawImage(aboutMenu, 0, 0, this);
			}
			else if (options)
			{
				g.setColor(Color.green);
				setBackground(Color.black);
				if (mouseOnButton == 6)
					g.fillRect(250, 300, 200, 120);
				g.drawImage(optionsMenu, 0, 0, this);
				if (soundOn)	//illuminate on lights
					g.drawImage(on, 208, 135, this);
				else g.drawImage(off, 208, 135, this);
				if (aimAssist)	//illuminate the aim assist lights
					g.drawImage(on, 208, 191, this);
				else g.drawImage(off, 208, 191, this);
			}
			else if (endGame)
			{
				explodeMissile.stop();
				airRaidSound.stop();
				windSound.stop();
				airExplosion.stop();
				setBackground(Color.black);
				g.setColor(Color.green);
				if (menuButtonX != 0)
					g.fillRect(menuButtonX, menuButtonY, 200, 130);
				g.drawImage(gameOverPicture, 0, 0, this);
				if (survivalMode)
				{
					g.setColor(Color.white);
					// Ticks are shown as 1000 per day, then the remainder divided by 42 and its
					// remainder. Example: 2500 ticks reads as 2 days, 11 hours and 38 minutes.
					g.drawString("You survived for " + totalTime / 1000 + " days", 25, 176);
					g.drawString(totalTime % 1000 / 42 + " hours and", 65, 196);
					g.drawString(totalTime % 1000 % 42 + " minutes.", 69, 219);
					g.setColor(Color.blue);
					g.drawString("Killed   Total", 265, 180);
					g.drawImage(fighterPlane[0], 215, 195, this);
					g.drawImage(bomberPlane[0], 215, 218, this);
					g.drawImage(strikerPlane[0], 225, 258, this);
					String spaces = "     ";
					if (fightersKilled > 9)
						spaces = "    ";
					g.drawString("    " + fightersKilled + spaces + "/     " + fighters, 265, 210);
					spaces = "     ";
					if (bombersKilled > 9)
						spaces = "    ";
					g.drawString("    " + bombersKilled + spaces + "/     " + bombers, 265, 240);
					spaces = "     ";
					if (strikersKilled > 9)
						spaces = "    ";
					g.drawString("    " + strikersKilled + spaces + "/     " + strikers, 265, 270);
				}
				else
				{
					g.setColor(Color.white);
					g.drawString("You survived until day " + level + ".", 30, 200);
					g.drawString("All hope has now been lost.", 140, 230);
				}
				g.setColor(Color.white);
				g.drawString("Score: " + score, 40, 265);
			}
		}
	}
	
	public void run()	//main game loop
	{
		while(true)	
		{
			repaint();
			if (!loaded)	//still loading the pictures
			{
				// At most one tracker ID is confirmed per pass, so loading always takes at least
				// 77 passes.
				if (mediaTracker.checkID(imageCounter))
					imageCounter++;
				// 77 must equal the number of tracker IDs registered in init (0 to 76, the last
				// being the paused screen).
				if (imageCounter == 77)
				{
					menu = true;	loaded = true;
					loadSounds();	//loading sound
					windSound.loop();
				}
			}
			else if (loaded)
				// A tick holds the applet's lock, so paint never reads a plane or missile it removes.
				if (runGame) synchronized (this)	//if user is currently running game
				{
					if (Math.random() < probabilityToMakePlane && numberOfPlanes < maxNumberOfPlanes)
						makePlane();
					// movePlane may remove the plane at counter, and the next plane then shifts
					// into that index.
					if (!planeX.isEmpty())	//if its not empty
						for (int counter = 0; counter < planeX.size(); counter++)	//move the plane
							movePlane(planeX.elementAt(counter), planeY.elementAt(counter),
									planeSpeed.elementAt(counter), counter);
					// Firing happens only at cooldown 0. fireMissle sets the cooldown to 30 and
					// the decrement below runs in the same tick, so holding the space bar fires
					// once every 30 ticks.
					if (spacebarPressed)
						if (ableToShoot == 0)
							fireMissle(cannonX[2], cannonY[2]);
					if (missileOut)	//moving missles
						for (int counter = 0; counter < missilesX.size(); counter++)
							moveMissle(counter, missilesX.elementAt(counter),
									missilesY.elementAt(counter), missilesOriginalX.elementAt(counter),
									missilesOriginalY.elementAt(counter), velocityX.elementAt(counter),
									velocityY.elementAt(counter), missileTime.elementAt(counter));
					moveClouds();
					// With both keys held, direction keeps the value last set by keyDown.
					// updateCannon clamps the angle.
					if (leftKeyPressed || rightKeyPressed)
					{
						if (rightKeyPressed && !leftKeyPressed)	//if only right direction is pressed
							direction = 1;
						else if (!rightKeyPressed && leftKeyPressed)
							direction = -1;
						updateCannon(direction);	//change angle increasing/decreasing
					}
					if (ableToShoot > 0)
						ableToShoot--;
					totalTime++;
					// In survival mode, plane and bomb chances rise every 500 ticks, and wind
					// strength rises with a new wind draw every 1000 ticks, the span shown as one
					// day.
					if (survivalMode && totalTime % 500 == 0)
					{
						probabilityToMakePlane += .001;
						probabilityToMakeBomb += .001;
					}
					if (survivalMode && totalTime % 1000 == 0)
					{
						windStrength += .2;
						createWind();
					}
					else if (numberOfPlanes == maxNumberOfPlanes && !planesInAir && countDown == -1)
						countDown = 60;	//when a level is finished
					if (health <= 0)
					{
						// The guard plays the death sound only on the tick health first drops to
						// zero or below.
						if (!gameOver)
							cannonDeath.play();
						gameOver = true;
					}
					// During the countdown, ableToShoot = -1 blocks firing, and the decrement
					// above skips negative values. nextLevel resets it to 0. If the game is over,
					// the countdown stays at 0 and no level follows.
					if (countDown > 0)
					{
						ableToShoot = -1;
						countDown--;
					}
					else if (countDown == 0)
					{
						if (!gameOver)
							nextLevel();
					}
				}
			try
			{
				Thread.sleep(15);
			}
			catch(InterruptedException ex){}
		}
	}
	
	public void start()	//starts up the game
	{
		// Each start creates a fresh thread, because stop discards the previous one.
		gameThread = new Thread(this);
		gameThread.start();
	}

	public void stop()	//turn off all sounds and the thread
	{
		airRaidSound.stop();
		windSound.stop();
		explodeMissile.stop();
		fireMissile.stop();
		airExplosion.stop();
		click.stop();
		menuBeep.stop();
		cannonDeath.stop();

		// Ends the loop thread and drops the reference so the next start builds a new one.
		gameThread.stop();
		gameThread = null;
	}
	
	public void subtractHealth(double missileX)	//missle hits cannon
	{
		// Damage falls off linearly within 30 pixels of the cannon. An impact at x 190 costs 20
		// health, and one at exactly 200 costs 30.
		int difference = (int) Math.abs(barrelLocalX - missileX);

		if (difference < 30)
			health -= (30 - difference);
	}
	
	public Boolean testBombDrop(int pX, Double time, int count)	//test to see if they drop a bomb
	{
		Boolean hit = false;
		// Predicts where a bomb released now would land, using the plane's speed, the wind and the
		// stored fall time. Example: a bomber centered at 150 with speed 1, fall time 7.6 and wind
		// 0.3 gives about 174. That lies inside 160 to 240, so the bomb chance is rolled.
		int xHit = (int) (pX + planeSpeed.elementAt(count) * time + wind * time * time);
		if (xHit <= barrelLocalX + 40 && xHit >= barrelLocalX - 40)	//if bomb would land near the cannon, drop it with the bomb probability
			if (Math.random() <= probabilityToMakeBomb)
			{
				hit = true;
				planeCycle.setElementAt(20, count);	//show the bomb-dropping frame for 20 cycles
			}
		return hit;
	}
	
	public Boolean testMissileCollision(int misX, int misY, int counter)
	{
		Boolean hit = false;
		// The missile point is tested against each plane's box with inclusive edges, so one
		// missile can destroy several overlapping planes. Bombs go through the same test as
		// shells.
		for (int planeIndex = 0; planeIndex < planeX.size(); planeIndex++)
		{
			int//dealing with the missiles colliding with the enemy
				pX = planeX.elementAt(planeIndex),
				pY = planeY.elementAt(planeIndex);
			if (misX >= pX && misX <= pX + planeWidth.elementAt(planeIndex) &&
					misY >= pY && misY <= pY + planeHeight.elementAt(planeIndex))
			{
				// Fighters score 100, bombers 50 and strikers 200, before any aim-assist reduction
				// in updateScore.
				if (planeType.elementAt(planeIndex) == 1 || planeType.elementAt(planeIndex) == 2)
					updateScore(100);
				else if (planeType.elementAt(planeIndex) == 3 || planeType.elementAt(planeIndex) == 4)
					updateScore(50);
				else updateScore(200);
				if (soundOn)
					airExplosion.play();
				// Decrementing the index after removal makes the plane that shifted into this slot
				// get tested too.
				destroyPlane(planeIndex--, true);	//the next plane moves into this slot
				hit = true;
			}
		}
		// Leaving the 0 to 400 width or dropping below ground also counts as a hit, and moveMissle
		// then removes the missile.
		if (misX > 400 || misX < 0 || misY > ground)
			hit = true;
		return hit;
	}

	public void updateCannon(int direct)	//turns the barrel and recomputes its two tip corners
	{
		// At -170, a further left turn is ignored, and at -10 a further right turn is ignored. A
		// direction of 0 only recomputes the tip.
		if ((angle > -170 && direct < 0) || (angle < -10 && direct > 0))	//keeps the angle between -170 and -10
			angle += direct;
		cannonX[2] = barrelLocalX + (int) (barrelLength * Math.cos(Math.toRadians(angle + 3)));
		cannonY[2] = barrelLocalY + (int) (barrelLength * Math.sin(Math.toRadians(angle + 3)));
		cannonX[3] = barrelLocalX + (int) (barrelLength * Math.cos(Math.toRadians(angle - 3)));
		cannonY[3] = barrelLocalY + (int) (barrelLength * Math.sin(Math.toRadians(angle - 3)));
	}

	/**
	 * Overrides update so each frame is painted into the back buffer, which is first cleared to
	 * the background colour, and then copied to the screen in one drawImage.
	 */
	public void update(Graphics g)
	{
		if (dbImage == null)	//double buffer, created on first use
		{
			dbImage = createImage(this.getSize().width, this.getSize().height);
			dbg = dbImage.getGraphics();
		}
		dbg.setColor(getBackground());
		dbg.fillRect(0, 0, this.getSize().width, this.getSize().height);
		dbg.setColor(getForeground());
		paint(dbg);
		g.drawImage(dbImage, 0, 0, this);
	}

	public void updateScore(int number)
	{
		// Aim assist cuts rewards to three quarters, truncated by the compound assignment: 100
		// becomes 75, 50 becomes 37 and 200 becomes 150. Negative amounts such as the 10-point
		// firing cost, and bonuses paid while nextLevel is set, stay whole.
		if (aimAssist)
			if (number > 0 && !nextLevel)
				number*=.75;

		score += number;
	} 
}
