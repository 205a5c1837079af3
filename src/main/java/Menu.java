/*
 * A side-scrolling motocross applet that loads its sprites, shows menu screens, rides a
 * particle-and-spring bike over a chosen track repeated for the set laps, and offers a
 * column-based track editor. A single thread in run() ticks about every 20 ms: it repaints,
 * advances the loop of the active mode, then applies any state change requested through
 * changeState. Input handlers only set key flags or changeState, so tracks, particles and the
 * camera are rebuilt on that thread. Mode booleans, the camera array index and the particle and
 * segment lists are shared by the paint, input and loop methods. A demo ride keeps running behind
 * the main and track-select screens.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.geom.AffineTransform;

public class Menu extends Applet implements Runnable
{
	private static final long serialVersionUID = -8066880489698975722L; // For Serializable
	/**
	 * Off-screen buffer sized on the first update() call and reused after that; dbg draws into it.
	 */
	private Image dbImage;
	private Graphics dbg;
	
	/*********************
	 * Dirtbike Attributes
	 ********************/
	double FRICTION = 0.9;
	/**
	 * Contact response keeps this share of the step's motion along the contact normal, and
	 * FRICTION keeps its share along the surface; a 10 px step parallel to the ground leaves 9 px
	 * of velocity.
	 */
	double BOUNCE = 0.1;
	/**
	 * Stiffness used by Spring() when its second particle is the front tire (4); SPRINGREAR is
	 * used for the rear tire (5).
	 */
	double SPRINGFRONT = 0.5;
	double SPRINGREAR = 0.7;
	/**
	 * Accumulated wheel rotation in degrees, wrapped back toward 0–360 by runGamePaint each frame.
	 */
	double prevAngFront = 0;
	double prevAngRear = 0;
	/**
	 * Size of the push given to the bike body (particle 6) along the ground while the rear tire
	 * touches and up is held.
	 */
	double acceleration = 3.0;
	
	/************************
	 * Mouse/Keyboard Inputs
	 ***********************/
	int tempX; // Temporary X for createMode
	/**
	 * Together with tempX this is the editor anchor, the world point the next drawn line starts
	 * from; it is the end of the last placed segment.
	 */
	int tempY; // Temporary Y for createMode
	/**
	 * Best lap per track number, in timer units shown as hundredths; slots 0–5 are supercross,
	 * 6–11 motocross, 12 the created track, and 99999 marks no time yet.
	 */
	int[] fastTimes = {99999, 99999, 99999, 99999, 99999, 99999, 99999, 99999, 99999, 99999, 99999, 99999, 99999};
	int displayTimer = 0; // Amount of time to display a status image, decrements to 0
	int mouseX;  	// Mouse X location
	int mouseY;  	// Mouse Y location
	/**
	 * Width in pixels of one track segment, so world x lies in segment x/step; every list of
	 * segments is indexed this way.
	 */
	int step = 20;
	/**
	 * Editor capacity; startRunGame and startDemo replace it with the loaded track's segment count
	 * and startTrackCreator puts 1600 back.
	 */
	int numberOfLines = 1600;
	int trackLength = step*numberOfLines; // temporarily used in create mode, replaced by run game
	int laps = 3;
	/**
	 * Camera top-left in world coordinates; subtracting it from a world point gives the screen
	 * point.
	 */
	int[] index = {trackLength-300, -400}; // Index of the x, y position
	int crashTimer = 0; // The amount of time to have the dirtbike display as crashed
	/**
	 * Frames left before the results screen once all laps are done; 0 means the countdown has not
	 * started.
	 */
	int finishTimer = 0;
	int lapCounter = 1; // The lap the racer is on
	int timer = 0;  // Lap time, increments by 3 every loop
	/**
	 * Index into fastTimes for the track being ridden.
	 */
	int trackNumber = 0; // Track currently selected
	/**
	 * Best lap of the current ride; 99999 until the first lap completes.
	 */
	int tempFastLap = 0; // Time of fast Lap from end level screen image
	/**
	 * Pending transition read by run(): 1 start a race, 2 open the editor, 3 leave a race for
	 * track select, 4 leave the editor for the main menu, 5 leave results for track select.
	 */
	int changeState = 0; // Changes to different states
	/**
	 * Also the next MediaTracker ID to check, since the 11 images use IDs 0–10.
	 */
	int loadedImages = 0; // Number of images loaded
	/**
	 * Arrow-key flags; during the demo getKeys() sets them instead of the keyboard.
	 */
	boolean right = false; 
	boolean left = false;  
	boolean up = false;
	boolean down = false;  
	/**
	 * Set by useWall when the front (4) or rear (5) tire is in contact, and cleared at the start
	 * of each physics tick.
	 */
	boolean frontOnGround = false;
	boolean rearOnGround = false;
	boolean crashed = false;
	/**
	 * Screen flags; paint() draws the first true one in its order, so normally just one is set.
	 */
	boolean main = false;
	boolean trackSelect = false;
	boolean trackCreator = false;
	boolean runGame = false;
	boolean endLevel = false;
	boolean loading = true;
	boolean able = false; // Able to place a line at the mouse position
	boolean aKey = false, wKey = false, dKey = false, sKey = false; // key detection for scrolling
	/**
	 * Results of the last Enter save check, shown while displayTimer is above 0.
	 */
	boolean connected = true;
	boolean returned = false;
	boolean longEnough = false;
	/**
	 * createMode and eraseMode are always opposite; Space swaps them.
	 */
	boolean createMode = true; // whether or not to erase or create lines
	boolean eraseMode = false;
	/**
	 * Editor scroll speed flag: 15 px per tick instead of 5.
	 */
	boolean fast = false;
	/**
	 * True while a line is being drawn from the anchor; cleared when a new segment joins an
	 * existing one or by Space and K, and set again by clicking a suitable empty column.
	 */
	boolean snapped = true;
	boolean paused = false; // if the game is paused
	boolean demoMode = false; // true while the demo ride runs behind the menus
	/**
	 * One flag per editor column saying whether that slot of tempTrack holds a placed segment;
	 * erasing clears the flag without removing the segment unless it is at the end.
	 */
	boolean[] vectorBool = new boolean[numberOfLines];
	Thread t;
	
	/************************
	 * Vector Class Instances
	 ***********************/
	UnorderedSet<VectorClass> tempTrack = new UnorderedSet<VectorClass>(numberOfLines);
	/**
	 * Saved copy of tempTrack with its two finish segments appended, the source of the
	 * created-track race.
	 */
	UnorderedSet<VectorClass> userTrack = new UnorderedSet<VectorClass>(numberOfLines);
	// Room for the longest track, a created one of numberOfLines segments with its finish, laid
	// out for the most laps, 20, plus 2.
	UnorderedSet<VectorClass> currentTrack = new UnorderedSet<VectorClass>(numberOfLines*(20+2));
	/**
	 * Track the next startRunGame or startDemo will lay out; it refers to a list from the track
	 * classes or to userTrack.
	 */
	UnorderedSet<VectorClass> loadingTrack;
		
	/***********************
	 * Particle References
	 **********************/
	UnorderedSet<Particle> particles = new UnorderedSet<Particle>(14); // the 14 Particles to be updated
	/**
	 * Dirt spray particles thrown from the rear tire, drawn as circles and removed once off-screen
	 * left or underground.
	 */
	UnorderedSet<Particle> roost = new UnorderedSet<Particle>(500); // all the roost particles
	
	/*****************
	 * Track Instances
	 ****************/
	SupercrossTracks sxTracks = new SupercrossTracks();
	MotocrossTracks mxTracks = new MotocrossTracks();
	
	/******************************
	 * Image and Assorted Graphics
	 *****************************/
	Color brown = new Color(91, 36, 0);
	Font titleFont = new Font("Comic_Sans", Font.PLAIN, 100);
	Font itemsFont = new Font("Impact", Font.PLAIN, 50);
	Font displayFont = new Font("Arial", Font.PLAIN, 15);
	Font fastFont = new Font("Impact", Font.PLAIN, 30);
	Image dirtbike, frontTire, rearTire, slider, swingarm, lowerleg, upperleg, lowerarm, upperarm,
	torso, head;
	/**
	 * Tracks image loading so run() can drive the loading bar.
	 */
	MediaTracker mediaTracker = new MediaTracker(this);
	
	////////////////////////////////////////////////
	//
	//				INIT(), START(), STOP()
	//
	////////////////////////////////////////////////
	public void init()
	{		
		// getImage returns at once; the images load in the background relative to the applet's
		// code base.
		dirtbike = getImage(getCodeBase(), "mxpictures/dirtbike.gif");
		frontTire = getImage(getCodeBase(), "mxpictures/fronttire.gif");
		rearTire = getImage(getCodeBase(), "mxpictures/reartire.gif");
		slider = getImage(getCodeBase(), "mxpictures/slider.gif");
		swingarm = getImage(getCodeBase(), "mxpictures/swingarm.gif");
		lowerleg = getImage(getCodeBase(), "mxpictures/lowerleg.gif");
		upperleg = getImage(getCodeBase(), "mxpictures/upperleg.gif");
		lowerarm = getImage(getCodeBase(), "mxpictures/lowerarm.gif");
		upperarm = getImage(getCodeBase(), "mxpictures/upperarm.gif");
		torso = getImage(getCodeBase(), "mxpictures/torso.gif");
		head = getImage(getCodeBase(), "mxpictures/head.gif");
		// Each image gets its own ID so run() can test them one at a time in order.
		mediaTracker.addImage(frontTire, 0);
		mediaTracker.addImage(rearTire, 1);
		mediaTracker.addImage(slider, 2);
		mediaTracker.addImage(swingarm, 3);
		mediaTracker.addImage(lowerleg, 4);
		mediaTracker.addImage(upperleg, 5);
		mediaTracker.addImage(lowerarm, 6);
		mediaTracker.addImage(upperarm, 7);
		mediaTracker.addImage(torso, 8);
		mediaTracker.addImage(head, 9);
		mediaTracker.addImage(dirtbike, 10);
		// Starts loading every tracked image without waiting for it.
		mediaTracker.checkAll(true);
		setSize(800,600);
		setBackground(Color.white);
	}

	public void start()
	{
		// A new thread is made on each start(), since stop() drops the old one.
		t = new Thread(this);
		t.start();
	}

	public void stop()
	{
		t.stop();
		t = null;
	}
	
	public void run()
	{
		// The first pass runs at minimum priority; the end of each pass sets maximum priority.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		while (true)
		{	
			// repaint() only queues a paint, so the frame drawn may show state from before or
			// after this tick's loop.
			repaint();
			// Parsed as (runGame && !paused) || demoMode, so the demo ride keeps moving behind the
			// menus while a paused race does not.
			if (runGame && !paused || demoMode)
				runLoop();
			else if (trackCreator)
				createLoop();
			else if (endLevel)
				endLevelLoop();
			else if (loading)
			{
				// At most one image is counted per tick and only in ID order, so loading takes at
				// least 11 ticks; 11 means all are done.
				if(mediaTracker.checkID(loadedImages))
					loadedImages++;
				if (loadedImages == 11)
				{
					main = true; 
					loading = false;
					startDemo();
				}
			}
			// Transitions run here, after this tick's loop, so no input handler rebuilds the ride
			// while physics is stepping.
			if (changeState != 0)
			{
				if (changeState == 1)
					startRunGame();
				else if (changeState == 2)
				{
					// The editor replaces the demo; startTrackCreator clears demoMode.
					main = false; 
					trackCreator = true;
					startTrackCreator();
				}
				else if (changeState == 3)
				{
					// Quitting a race leaves the results unsaved and starts a fresh demo behind
					// track select.
					runGame = false;
					trackSelect = true;
					startDemo();
				}
				else if (changeState == 4)
				{
					trackCreator = false;
					main = true;
					startDemo();
				}
				else if (changeState == 5)
				{
					// The ride's best lap is stored only when it beats the saved one.
					if (tempFastLap < fastTimes[trackNumber])
						fastTimes[trackNumber] = tempFastLap;
					trackSelect = true;
					endLevel = false;
					startDemo();
				}
				// Cleared so each request is handled once.
				changeState = 0;
			}
			try
			{
				// The 20 ms sleep sets the tick rate of about 50 per second that the frame
				// counters rely on.
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{}
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		}
	}
	
	///////////////////////////////////////
	//                                   
	//                  PAINT
	//
	///////////////////////////////////////
	public synchronized void paint(Graphics g)
	{
		// The demo ride is drawn first so menus appear on top of it. Painting and rebuilding the
		// bike and track are synchronized, so a frame never shows a half-built ride.
		if (demoMode)
			runGamePaint(g);
		// Only one screen is drawn per frame, picked in this order of priority; the demo ride
		// drawn above sits underneath it.
		if (main)
			mainPaint(g);
		else if (trackSelect)
			trackSelectPaint(g);
		else if (trackCreator)
			trackCreatorPaint(g);
		else if (runGame)
			runGamePaint(g);
		else if (endLevel)
			endLevelPaint(g);
		else if (loading)
			loadingPaint(g);
	}
	
	/**
	 * Replacing update() stops AWT clearing the window first; each frame is cleared and painted in
	 * the buffer and then copied in one drawImage.
	 */
	public void update(Graphics g)
	{
		// Initialize the DoubleBuffer
		if (dbImage == null)
		{
			// The buffer is sized on the first call and never resized.
			dbImage = createImage(this.getSize().width, this.getSize().height);
			dbg = dbImage.getGraphics();
		}
		// Paint the image onto the doublebuffer
		dbg.setColor(getBackground());
		dbg.fillRect(0, 0, this.getSize().width, this.getSize().height);
		dbg.setColor(getForeground());
		paint(dbg);
		// Draw Double Buffered image to the screen
		g.drawImage(dbImage, 0, 0, this);
	}
	
	/**
	 * Keys go to the race or editor handler; other screens ignore them. Returning true marks the
	 * event handled in the AWT 1.0 event model.
	 */
	public boolean keyDown(Event e, int key)
	{
		if (runGame)
			runKeyDown(e, key);
		else if (trackCreator)
			createKeyDown(e, key);
		return true;
	}
	
	public boolean keyUp(Event e, int key)
	{    	
		if (runGame)
			runKeyUp(e, key);
		else if (trackCreator)
			createKeyUp(e, key);
		return true;
	}
	
	/**
	 * Clicks go to the handler of the current screen; the handlers read mouseX and mouseY rather
	 * than x and y.
	 */
	public boolean mouseDown(Event e, int x, int y)
	{
		if (main)
			mainMouseDown(e, x, y);
		else if (trackCreator)
			createMouseDown(e, x, y);
		else if (trackSelect)
			selectMouseDown(e, x, y);
		else if (endLevel)
			endMouseDown(e, x, y);
		return true;
	}
	
	public boolean mouseUp(Event e, int x, int y)
	{
		// Releases are ignored.
		return true;
	}
	
	public boolean mouseMove(Event e, int x, int y)
	{
		// Stored for the hover highlights drawn by the paint methods.
		mouseX = x;
	    mouseY = y;
	    if (trackCreator)
	    	createMouseMove(e, x, y);
		return true;
	}
	
	public boolean mouseDrag(Event e, int x, int y)
	{   
	    // Dragging matters only in the editor, where it moves the line preview like a plain move.
	    if (trackCreator)
	    	createMouseDrag(e, x, y);
	    return true;
	}
	
	///////////////////////////////////////
	//                                   
	//                SCREENS
	//
	///////////////////////////////////////
	private void mainPaint(Graphics g)
	{
		g.setColor(Color.black);
		g.setFont(titleFont);
		g.drawString("MX CREATOR", 70, 100);
		g.setFont(displayFont);
		g.drawString("By: Casey Rowan", 600, 115);
		// The row under the mouse is mouseY/50 - 5: 260–299 gives 0 (Tracks), 350–399 gives 2
		// (Create a Track), and row 1 has no item so it is excluded. For mouseY 375 the box is
		// drawn at y 343.
		if (mouseX > 25 && mouseX < 565 && mouseY > 260 && mouseY < 400 && (mouseY/50 - 5) != 1)
		{
			g.setColor(Color.yellow);
			g.fillRoundRect(225, 243 + (mouseY/50 - 5)*50, 340, 75, 25, 25);
			g.setColor(Color.black);
			g.drawRoundRect(225, 243 + (mouseY/50 - 5)*50, 340, 75, 25, 25);
		}
		g.setColor(Color.blue);
		g.setFont(itemsFont);
		g.drawString("Tracks", 325, 300);
		g.drawString("Create a Track", 250, 400);
	}
	
	private void trackSelectPaint(Graphics g)
	{
		g.setFont(itemsFont);
		g.setColor(Color.blue);
		g.drawString("Supercross:", 10, 50);
		g.drawString("Motocross:", 500, 50);
		g.setColor(Color.yellow);
		// The left column is x under 255 and the right one over 480. mouseX/480 gives 0 or 1 and
		// mouseY/75 - 1 gives rows 0–5, so mouseX 600, mouseY 260 picks column 1, row 2 and
		// fastTimes[8].
		if (mouseX > 5 && mouseX < 795 && mouseY > 75 && mouseY < 525 && (mouseX < 255 || mouseX > 480))
		{
			int x = mouseX/480;
            int y = mouseY/75 - 1;
            if (x == 0)
            {
                g.fillRoundRect(5, 79 + 75*y, 250, 50, 25, 25);
                g.setColor(Color.black);
                g.drawRoundRect(5, 79 + 75*y, 250, 50, 25, 25);
            }
            else
            {
                g.fillRoundRect(480, 79 + 75*y, 315, 50, 25, 25);
                g.setColor(Color.black);
                g.drawRoundRect(480, 79 + 75*y, 315, 50, 25, 25);
            }
            g.setColor(Color.lightGray);
            g.fillRoundRect(260, 280, 220, 40, 25, 25);
            g.setColor(Color.black);
            g.drawRoundRect(260, 280, 220, 40, 25, 25);
            g.setFont(fastFont);
            // Times are hundredths; the remainder is zero-padded, so 1205 shows as 12.05.
            if (fastTimes[x*6 + y]%100 >= 10)
                g.drawString("Best Time: " + fastTimes[x*6 + y]/100 + "." + fastTimes[x*6 + y]%100, 263, 313);
            else
                g.drawString("Best Time: " + fastTimes[x*6 + y]/100 + ".0" + fastTimes[x*6 + y]%100, 263, 313);
            g.setFont(itemsFont);
        }
        else if (mouseX > 75 && mouseX < 375 && mouseY > 530 && mouseY < 575)
        {
            g.fillRoundRect(70, 530, 300, 50, 25, 25);
            g.setColor(Color.black);
            g.drawRoundRect(70, 530, 300, 50, 25, 25);
            // The best time of the created track shows only when a saved track of at least 100
            // segments exists.
            if (userTrack.listSize() >= 100)
            {
                g.setColor(Color.lightGray);
                g.fillRoundRect(260, 280, 220, 40, 25, 25);
                g.setColor(Color.black);
                g.drawRoundRect(260, 280, 220, 40, 25, 25);
                g.setFont(fastFont);
                if (fastTimes[12]%100 >= 10)
                    g.drawString("Best Time: " + fastTimes[12]/100 + "." + fastTimes[12]%100, 263, 313);
                else
                    g.drawString("Best Time: " + fastTimes[12]/100 + ".0" + fastTimes[12]%100, 263, 313);
                g.setFont(itemsFont);
            }
        }
        else if (mouseX > 670 && mouseX < 780 && mouseY > 530 && mouseY < 580)
        {
            g.fillRoundRect(670, 530, 110, 50, 25, 25);
            g.setColor(Color.black);
            g.drawRoundRect(670, 530, 110, 50, 25, 25);
        }
        else if (mouseX > 425 && mouseX < 475 && mouseY > 526 && mouseY < 555)
        {
            g.fillRoundRect(425, 526, 50, 30, 25, 25);
            g.setColor(Color.black);
            g.drawRoundRect(425, 526, 50, 30, 25, 25);
        }
        else if (mouseX > 425 && mouseX < 475 && mouseY > 560 && mouseY < 590)
        {
            g.fillRoundRect(425, 560, 50, 30, 25, 25);
            g.setColor(Color.black);
            g.drawRoundRect(425, 560, 50, 30, 25, 25);
        }
		// Labels are drawn after the highlights so they stay on top.
		g.setColor(Color.black);
		g.drawString("+", 439, 561);
		g.drawString("-", 444, 592);
		g.drawString("Kansas City", 10, 125);
		g.drawString("Las Vegas", 10, 200);
		g.drawString("Miami", 10, 275);
		g.drawString("Richmond", 10, 350);
		g.drawString("Dallas", 10, 425);
		g.drawString("Portland", 10, 500);
		g.drawString("The Highlands", 490, 125);
		g.drawString("Fort Works", 490, 200);
		g.drawString("Speed Plex", 490, 275);
		g.drawString("Golden Stones", 490, 350);
		g.drawString("South Bend", 490, 425);
		g.drawString("Fox Mountain", 490, 500);
		g.drawString("Created Track", 75, 575);
		g.drawString("Laps: " + laps, 480, 575);
		g.drawString("Back", 675, 575);
		
		// Without a saved track the button turns into a Not Saved notice, and selectMouseDown
		// refuses it.
		if (userTrack.listSize() < 100 && mouseX > 75 && mouseX < 375 && mouseY > 530 && mouseY < 575)
		{
            g.setColor(Color.yellow);
            g.fillRoundRect(70, 530, 300, 50, 25, 25);
            g.setColor(Color.black);
            g.drawRoundRect(70, 530, 300, 50, 25, 25);
            g.drawString("Not Saved", 125, 575);
        }
		g.setFont(displayFont);
        g.setColor(Color.lightGray);
        g.fillRoundRect(5, 579, 390, 20, 25, 25);
        g.setColor(Color.black);
        g.drawRoundRect(5, 579, 390, 20, 25, 25);
        g.setColor(Color.blue);
        g.drawString("You must complete all laps for your best lap to be saved!", 15, 594);
	}
	
	private void trackCreatorPaint(Graphics g)
	{
		g.setFont(displayFont);
        g.setColor(Color.lightGray);
  
  
        // Vertical grid lines one segment apart, aligned to world columns however far the view has
        // scrolled.
        for(int x = 800 - index[0]%step; x > 0; x-=step)
        g.drawLine(x,0,x,600); 
  
        g.setColor(Color.blue);
        // The world line y = 0, where tracks must start and end.
        g.drawLine(0,0-index[1],800,0-index[1]);
 

        g.setColor(brown);
        // Only the 41 columns that can be on screen are drawn; erased slots are skipped through
        // vectorBool.
        for(int counter = (int)(Math.floor(index[0]/step)); counter < (int)(Math.floor(index[0]/step)) + (800/step)+1; counter++)
        {
            if (counter < tempTrack.listSize())
            {
                VectorClass v = tempTrack.retrieveAt(counter);
                if (vectorBool[counter])
                {
                    // Each segment is filled as a quadrilateral from its surface down 1000 px, so
                    // the ground appears solid.
                    int[] gX = {(int)(v.sX()-index[0]),(int)(v.sX()-index[0]),(int)(v.eX()-index[0]),(int)(v.eX()-index[0])};
                    int[] gY = {(int)(v.sY()-index[1]),(int)(v.sY()+1000-index[1]),(int)(v.eY()+1000-index[1]),(int)(v.eY()-index[1])};
                    g.fillPolygon(gX,gY,4);
                }
            }
        }
        // The preview turns red when a click would not place a line.
        if(!able)
        {
            g.setColor(Color.red);
        }
        if (snapped)
        {
            // Preview from the anchor, converted to screen space, to the mouse.
            g.drawLine(tempX-index[0],tempY-index[1],mouseX,mouseY);
        }
        if (eraseMode)
        {
            g.setColor(Color.red);
            // Screen edges of the column under the mouse; with index[0] 30 and mouseX 105 the
            // lines fall at 90 and 110, which is world column 6, the one createMouseDown erases.
            int line = step * (int)Math.floor((mouseX + index[0]%step)/step) - index[0]%step;
            g.drawLine(line,0,line,600);
            g.drawLine(line + step,0,line + step,600);
        }
        if (displayTimer > 0)
        {
            // The save message counts down once per frame drawn, so 50 frames.
            displayTimer--;
            g.setColor(Color.lightGray);
            g.fillRoundRect(225,0,180,70,25,25);
            g.setColor(Color.black);
            g.drawRoundRect(225,0,180,70,25,25);
            g.setColor(Color.red);
            if (!connected)
                g.drawString("Track Not Connected",245,20);
            if (!returned)
                g.drawString("Track Not Returned to 0",238,40);
            if (!longEnough)
                g.drawString("Track Not Long Enough",238,60);
            if (longEnough && connected && returned)
            {
                g.setColor(Color.green);
                g.setFont(itemsFont);
                g.drawString("Saved",255,55);
                g.setFont(displayFont);
            }
        }
        g.setColor(Color.lightGray);
        g.fillRoundRect(0,0,135,50,25,25);
        g.fillRoundRect(3,574,795,20,25,25);
        g.setColor(Color.black);
        g.drawRoundRect(0,0,135,50,25,25);
        g.drawRoundRect(3,574,795,20,25,25);
        g.setColor(Color.blue);
        // Two lines are held back for the finish segments added on save.
        g.drawString("Lines: " + tempTrack.listSize() + " / " + (numberOfLines-2),10,20);
        g.drawString("W/A/S/D to move    F to toggle speed    Enter to save track    Q to quit    Space to change modes     K to erase everything",10,590);
        if (eraseMode)
            g.drawString("Erase Mode",10,40);
        else
            g.drawString("Create Mode",10,40);
    }
	
	private void runGamePaint(Graphics g)
	{	
		g.setColor(Color.lightGray);
  
        // A 200 px background grid scrolled with the camera gives a sense of motion.
        for(int x = 800 - index[0]%200; x > 0; x-=200)
        g.drawLine(x,0,x,600); 
        for(int y = 600 - index[1]%200; y > 0; y-=200)
        g.drawLine(0,y,800,y); 
        
        // Starting one column left of the view and drawing 42 columns covers segments that are
        // partly visible at either edge; the index check skips -1 and anything past the track.
        int start = (int)((Math.floor(index[0]/step)))-1;
        for(int counter = start; counter < start + (800/step)+2; counter++)
        {
            if (counter >= 0 && counter < currentTrack.listSize())
            {
                g.setColor(brown);
                VectorClass v = currentTrack.retrieveAt(counter);
                
                // The last two segments of each lap copy are drawn black as the finish.
                if ((counter%numberOfLines == numberOfLines-1) || (counter%numberOfLines == numberOfLines-2))
                    g.setColor(Color.black);
 
                int[] gX = {(int)(v.sX()-index[0]),(int)(v.sX()-index[0]),(int)(v.eX()-index[0]),(int)(v.eX()-index[0])};
                int[] gY = {(int)(v.sY()-index[1]),(int)(v.sY()+1000-index[1]),(int)(v.eY()+1000-index[1]),(int)(v.eY()-index[1])};
                g.fillPolygon(gX,gY,4);
                
                // Rows of 20 px white squares every 40 px below the lower end of each finish
                // segment; the last one is shifted 20 px down, so together they form a checkered
                // flag.
                if ((counter%numberOfLines == numberOfLines-2) || (counter%numberOfLines == numberOfLines-1))
                {
                    g.setColor(Color.white);
                    double X = v.sX()-index[0];
                    double Y;
                    if (v.sY() >= v.eY())
                        Y = v.sY()-index[1];
                    else
                        Y = v.eY()-index[1];
                        
                    if (counter%numberOfLines == numberOfLines-1)
                        Y += 20;
                    for (int count = 0; count < 1000; count+=40)
                        g.fillRect((int)X, (int)Y + count, 20, 20);
                        
                    g.setColor(brown);
                    // The surface edge is redrawn over the squares.
                    g.drawLine((int)(v.sX()-index[0]),(int)(v.sY()-index[1]),(int)(v.eX()-index[0]),(int)(v.eY()-index[1]));
                }   
            }
        }
        // Each part gets its own transform, rotated about its anchor particle in screen space and
        // installed with setTransform before drawing.
        AffineTransform frontTireAT = new AffineTransform(), rearTireAT = new AffineTransform(), bikeAT = new AffineTransform(),
        sliderAT = new AffineTransform(), swingarmAT = new AffineTransform(), lowerlegAT = new AffineTransform(),
        upperlegAT = new AffineTransform(), lowerarmAT = new AffineTransform(), upperarmAT = new AffineTransform(),
        torsoAT = new AffineTransform(), headAT = new AffineTransform(), noAT = new AffineTransform();
		
        // Particle order comes from createBikeAndGuy: 0–3 frame points (1 the bar, 3 the
        // swingarm), 4 and 5 the tire centres, 6 the bike body, then foot, knee, hip, shoulder,
        // elbow, wrist and head as 7–13.
        Particle p0 = particles.retrieveAt(0);
        Particle p1 = particles.retrieveAt(1);
        Particle p2 = particles.retrieveAt(2);
        Particle p3 = particles.retrieveAt(3);
        Particle p4 = particles.retrieveAt(4);
        Particle p5 = particles.retrieveAt(5);
        Particle p6 = particles.retrieveAt(6);
        Particle p7 = particles.retrieveAt(7);
        Particle p8 = particles.retrieveAt(8);
        Particle p9 = particles.retrieveAt(9);
        Particle p10 = particles.retrieveAt(10);
        Particle p11 = particles.retrieveAt(11);
        Particle p12 = particles.retrieveAt(12);
        Particle p13 = particles.retrieveAt(13);
		
		// Front Tire
        VectorClass parV = new VectorClass(p4.prevX(), p4.prevY(), p4.x(), p4.y());
        double angle = Math.toDegrees((parV.length())/24);
        if (p4.prevX() > p4.x())
        	angle = -angle;
        frontTireAT.rotate(Math.toRadians(angle + prevAngFront), (int) p4.x() - index[0], (int) p4.y() - index[1]);
        Graphics2D g2d = (Graphics2D) g;
        g2d.setTransform(frontTireAT);
        // Drawing the image at the centre minus its radius puts the rotation pivot at the tire
        // centre.
        g.drawImage(frontTire, (int) p4.x() - index[0] - 24, (int) p4.y() - index[1] - 24, this);
        // On the ground with the brake held the front wheel does not spin.
        if (!paused && (!frontOnGround || (frontOnGround && !down)))
        	prevAngFront += angle;
        if (prevAngFront > 360)
        	prevAngFront -= 360;
        else if (prevAngFront < 0)
        	prevAngFront += 360;

        // Rear Tire
        parV = new VectorClass(p5.prevX(), p5.prevY(), p5.x(), p5.y());
        angle = Math.toDegrees((parV.length())/22);
        if (p5.prevX() > p5.x())
        	angle = -angle;
        rearTireAT.rotate(Math.toRadians(angle + prevAngRear), (int) p5.x() - index[0], (int) p5.y() - index[1]);
        g2d.setTransform(rearTireAT);
        g.drawImage(rearTire, (int) p5.x() - index[0] - 22, (int) p5.y() - index[1] - 22, this);
        // The rear wheel stops spinning whenever down is held; throttle adds 20° per frame to show
        // wheelspin.
        if (!down && !paused)
        {
        	if (up && !crashed)
        		angle += 20;
        	prevAngRear += angle;
        }
        if (prevAngRear > 360)
        	prevAngRear -= 360;
        else if (prevAngRear < 0)
        	prevAngRear += 360;
        
		// Slider
		VectorClass v = new VectorClass(p3.x(), p3.y(), p1.x(), p1.y());
		// Slider angle is the p3 to p1 direction less 0.75 rad, pivoted on the front tire centre.
		sliderAT.rotate((Math.atan2(v.y(), v.x()) - 0.75), (int) p4.x() - index[0], (int) p4.y() - index[1]);
        g2d.setTransform(sliderAT);
        g.drawImage(slider, (int) p4.x() - index[0], (int) p4.y() - index[1], this);
        
		// Swingarm
		v = new VectorClass(p5.x(), p5.y(), p3.x(), p3.y());
		swingarmAT.rotate((Math.atan2(v.y(), v.x())), (int) p5.x() - index[0], (int) p5.y() - index[1]);
        g2d.setTransform(swingarmAT);
        g.drawImage(swingarm, (int) p5.x() - index[0] - 3, (int) p5.y() - index[1] - 2, this);
		
        // Dirtbike
        v = new VectorClass(p0.x(), p0.y(), p2.x(), p2.y());
		// Frame angle from p0 to p2 plus 0.1 rad, pivoted on the body particle; the image offset
		// of 74,53 puts that pivot inside the sprite.
		bikeAT.rotate((Math.atan2(v.y(), v.x()) + 0.1), (int) p6.x() - index[0], (int) p6.y() - index[1]);
        g2d.setTransform(bikeAT);
        g.drawImage(dirtbike, (int) p6.x() - index[0] - 74, (int) p6.y() - index[1] - 53, this);
        
        // Torso
		v = new VectorClass(p9.x(), p9.y(), p10.x(), p10.y());
		torsoAT.rotate((Math.atan2(v.y(), v.x())), (int) p9.x() - index[0], (int) p9.y() - index[1]);
        g2d.setTransform(torsoAT);
        g.drawImage(torso, (int) p9.x() - index[0] - 5, (int) p9.y() - index[1] - 7, this);
        
        // Head
    	v = new VectorClass(p10.x(), p10.y(), p13.x(), p13.y());
		headAT.rotate((Math.atan2(v.y(), v.x())), (int) p10.x() - index[0], (int) p10.y() - index[1]);
        g2d.setTransform(headAT);
        g.drawImage(head, (int) p10.x() - index[0], (int) p10.y() - index[1] - 10, this);
		
		// Upper Leg
        v = new VectorClass(p8.x(), p8.y(), p9.x(), p9.y());
		upperlegAT.rotate((Math.atan2(v.y(), v.x())), (int) p8.x() - index[0], (int) p8.y() - index[1]);
        g2d.setTransform(upperlegAT);
        g.drawImage(upperleg, (int) p8.x() - index[0] - 5, (int) p8.y() - index[1] - 7, this);
        
        // Upper Arm
		v = new VectorClass(p10.x(), p10.y(), p11.x(), p11.y());
		upperarmAT.rotate((Math.atan2(v.y(), v.x())), (int) p10.x() - index[0], (int) p10.y() - index[1]);
        g2d.setTransform(upperarmAT);
        g.drawImage(upperarm, (int) p10.x() - index[0] - 5, (int) p10.y() - index[1] - 5, this);
		
		// Lower Leg
		v = new VectorClass(p7.x(), p7.y(), p8.x(), p8.y());
		lowerlegAT.rotate((Math.atan2(v.y(), v.x())), (int) p7.x() - index[0], (int) p7.y() - index[1]);
        g2d.setTransform(lowerlegAT);
        g.drawImage(lowerleg, (int) p7.x() - index[0] - 5, (int) p7.y() - index[1] - 9, this);
        
        // Lower Arm
		v = new VectorClass(p11.x(), p11.y(), p12.x(), p12.y());
		lowerarmAT.rotate((Math.atan2(v.y(), v.x())), (int) p11.x() - index[0], (int) p11.y() - index[1]);
        g2d.setTransform(lowerarmAT);
        g.drawImage(lowerarm, (int) p11.x() - index[0] - 5, (int) p11.y() - index[1] - 5, this);
		
        // The identity transform is restored so roost and HUD draw unrotated.
        g2d.setTransform(noAT);
        g.setColor(brown);
        for(int counter = 0; counter < roost.listSize(); counter++)
        {
            Particle r = roost.retrieveAt(counter);
            g.fillOval((int) r.x() - r.radius()-index[0],(int) r.y() - r.radius()-index[1],r.radius()*2,r.radius()*2);
		}

		// The HUD shows only in a live race, not under the results screen or behind the menus.
		if (!endLevel && !demoMode)
		{
        if (paused)
        {
            g.setColor(Color.lightGray);
            g.fillRoundRect(300, 150, 200, 50, 25, 25);
            g.setColor(Color.black);
            g.drawRoundRect(300, 150, 200, 50, 25, 25);
            g.setColor(Color.blue);
            g.setFont(itemsFont);
            g.drawString("Paused", 325, 195);
        }
        g.setColor(Color.lightGray);
        g.fillRoundRect(3, 4, 85, 20, 25, 25);
        g.setColor(Color.black);
        g.drawRoundRect(3, 4, 85, 20, 25, 25);
        g.setColor(Color.blue);
        g.setFont(displayFont);
        // lapCounter is the lap being ridden, so after the last lap it is laps + 1 and the display
        // holds at laps with a Finished! banner.
        if (lapCounter-1 < laps)
            g.drawString("Lap " + lapCounter + " / " + laps, 10, 20);
        else
        {
            g.drawString("Lap " + (lapCounter-1) + " / " + laps, 10, 20);
            g.setColor(Color.lightGray);
            g.fillRoundRect(300, 0, 200, 70, 25, 25);
            g.setColor(Color.black);
            g.drawRoundRect(300, 0, 200, 70, 25, 25);
            g.setColor(Color.blue);
            g.setFont(itemsFont);
            g.drawString("Finished!", 305, 55);
            g.setFont(displayFont);
        }
        g.setColor(Color.lightGray);
        g.fillRoundRect(175, 570, 450, 20, 25, 25);
        g.setColor(Color.black);
        g.drawRoundRect(175, 570, 450, 20, 25, 25);
        g.setColor(Color.blue);
        g.drawString("Use arrow keys for movement    Q to quit    P to pause    B to bail off", 181, 587);
        g.setColor(Color.lightGray);
        g.fillRoundRect(700, 4, 96, 20, 25, 25);
        g.setColor(Color.black);
        g.drawRoundRect(700, 4, 96, 20, 25, 25);
        g.setColor(Color.blue);
        g.setFont(displayFont);
        g.drawString("Time: " + timer/100 + "." + timer%100, 705, 20);
        }
	}
	
	private void endLevelPaint(Graphics g)
	{
        // The ride, which endLevelLoop keeps simulating, is drawn under the results panel.
        runGamePaint(g);
        g.setFont(itemsFont);
        g.setColor(Color.lightGray);
        g.fillRoundRect(300, 45, 200, 70, 25, 25);
        g.fillRoundRect(190, 370, 525, 170, 25, 25);
        g.setColor(Color.black);
        g.drawRoundRect(300, 45, 200, 70, 25, 25);
        g.drawRoundRect(190, 370, 525, 170, 25, 25);
        g.drawString("Results", 323, 100);
        g.setColor(Color.blue);
        if (tempFastLap%100 >= 10)
            g.drawString("Your Fast Lap: " + tempFastLap/100 + "." + tempFastLap%100, 200, 425);
        else
            g.drawString("Your Fast Lap: " + tempFastLap/100 + ".0" + tempFastLap%100, 200, 425);
        if (fastTimes[trackNumber]%100 >= 10)
            g.drawString("Previous Fast Lap: " + fastTimes[trackNumber]/100 + "." + fastTimes[trackNumber]%100, 200, 485);
        else
            g.drawString("Previous Fast Lap: " + fastTimes[trackNumber]/100 + ".0" + fastTimes[trackNumber]%100, 200, 485);
        // The comparison is with the stored best; fastTimes changes only when a button on this
        // screen is clicked.
        if (tempFastLap < fastTimes[trackNumber])
        {
            g.setColor(Color.green);
            g.drawString("New Fast Lap!", 200, 535);
        }
        else
        {
            g.setColor(Color.red);
            g.drawString("No New Fast Lap...", 200, 535);
        }
        if (mouseX > 10 && mouseX < 280 && mouseY > 545 && mouseY < 595)
        {
            g.setColor(Color.yellow);
            g.fillRoundRect(10, 545, 270, 50, 25, 25);
            g.setColor(Color.black);
            g.drawRoundRect(10, 545, 270, 50, 25, 25);
        }
        else if (mouseX > 590 && mouseX < 790 && mouseY > 545 && mouseY < 595)
        {
            g.setColor(Color.yellow);
            g.fillRoundRect(590, 545, 200, 50, 25, 25);
            g.setColor(Color.black);
            g.drawRoundRect(590, 545, 200, 50, 25, 25);
        }
        g.setColor(Color.black);
        g.drawString("Track Select", 19, 590);
        g.drawString("Try Again", 599, 590);
    }
	
	private void loadingPaint(Graphics g)
	{
		g.setColor(Color.black);
        g.fillRect(0, 0, 800, 600);
        g.setFont(itemsFont);
        g.setColor(Color.blue);
        g.drawString("LOADING", 330, 310);
        g.setColor(Color.gray);
        // Bar width is the loaded share of 600 px; 4 of 11 images gives 218 px.
        g.fillRoundRect(100, 400, (int) (loadedImages/11.0*600.0), 50, 25, 25);
        g.setColor(Color.white);
        g.drawRoundRect(100, 400, 600, 50, 25, 25);
	}

	////////////////////////////////////////
	//
	//                LOOPS
	//
	////////////////////////////////////////
	private void runLoop()
	{
		// The demo is not timed, and the timer stops growing once it reaches 99999.
		if (timer < 99999 && !demoMode)
			timer += 3;
		if (demoMode)
			getKeys();
		// Particles move first; walls, springs and constraints then correct the new positions.
		VerletIntegrate();
		// The throttle push on the body is cleared after it was used; useWall sets it again if the
		// rear tire touches with up held, for the next tick.
		Particle p = particles.retrieveAt(6);
		p.setAccelerationX(0);
		p.setAccelerationY(0);
		frontOnGround = false;
		rearOnGround = false; 
		// Four relaxation passes, because fixing contacts disturbs springs and constraints and the
		// other way round.
		for (int counter = 0; counter < 4; counter++)
		{
			Walls();
			HandleSprings();
			HandleConstraints();
		}
		// Lean runs after contacts so it sees this tick's ground flags.
		Rotation();
		UpdateScreen();
		
		// (index[0] + 400)/trackLength is the lap copy under the screen centre; the camera starts
		// 300 px before the end of copy 0, so lap 1 is in copy 1. With trackLength 32000, a centre
		// at 64000 gives 2 and starts lap 2.
		if (!crashed && ((index[0] + 400)/trackLength > lapCounter))
		{
			lapCounter++;
			if (timer < tempFastLap)
				tempFastLap = timer;
			timer = 0;
			// The demo rides one lap and then picks a new track.
			if (demoMode)
				startDemo();
		}
		// After the last lap the ride runs 200 more ticks (201 down to 1) before the results
		// screen; inputs are cleared so the bike coasts there.
		if (lapCounter-1 >= laps)
		{
			if (finishTimer == 0)
				finishTimer = 201;
			else if (finishTimer > 1)
				finishTimer--;
			else if (!demoMode)
			{
				runGame = false;
				endLevel = true;
				up = false;
				down = false;
				left = false;
				right = false;
			}
			else
				startDemo();
		}
		// A crash sets 200 on its first tick and counts down, and at 1 the rider respawns, about 4
		// seconds later.
		if (crashTimer == 1)
		{
      		reset();
		}
		else if ((crashed) && (crashTimer == 0))
			crashTimer = 200;
		else if (crashTimer > 0)
			crashTimer--;
	}
	
	private void createLoop()
	{
		moveScreen();
	}
	
	////////////////////////////////////////
	//
	//               METHODS
	//
	////////////////////////////////////////
	private void mainMouseDown(Event e, int x, int y)
	{
		// Same row mapping as mainPaint; track select only switches flags, while the editor goes
		// through changeState so run() sets it up.
		if (mouseX > 25 && mouseX < 565 && mouseY > 260 && mouseY < 400)
        {
            int selection = mouseY/50 - 5;
            if (selection == 0)
            {
                main = false;
                trackSelect = true;
            }
            else if (selection == 2)
                changeState = 2;
        }
	}
	
	private void createMouseDown(Event e, int x, int y)
	{
		// The line from the anchor to the click is walked one unit at a time, and each time it
		// crosses a column boundary a segment from the anchor to that point is stored, so every
		// segment spans one column.
		if (able && snapped)
        {
            VectorClass v = new VectorClass(tempX,tempY,index[0]+x,index[1]+y);
            // An end within 5 px of y = 0 is snapped to 0 so the track can be returned to 0
            // exactly.
            if (Math.abs(0-(index[1] + y)) < 5)
            	v = new VectorClass(tempX,tempY,index[0]+x, 0);
			// Starting 5 units along keeps the walk off the anchor's own boundary.
			double lineX = (tempX+5*v.normalizedX());
            double lineY = (tempY+5*v.normalizedY());
            do
            {
            	lineX = lineX + v.normalizedX();
                lineY = lineY + v.normalizedY();
                // A unit step can land inside the 1 px window after a boundary more than once; the
                // tempX check below skips the repeat, since tempX has already moved to that
                // boundary.
                if (((int)(lineX))%step == 0)
                {
                    VectorClass newV = new VectorClass(tempX,tempY,(int)(lineX),(int)(lineY));
                	if (tempX != (int) (lineX))
                    {
                    	// Column lineX/step - 1 is the one just crossed. An erased slot inside the
                    	// list is refilled in place, and if the next column is filled the new
                    	// segment ends at that segment's start, joining the two and ending the
                    	// draw.
                    	if (!vectorBool[(int)(lineX/step) - 1] && tempTrack.listSize() > (int)(lineX/step) - 1)
						{
                    		if (vectorBool[(int)(lineX/step)])
							{
                        		VectorClass v2 = tempTrack.retrieveAt((int)(lineX/step));
                        		newV = new VectorClass(tempX,tempY,v2.sX(),v2.sY());
                        		snapped = false;
                    		}
                    		tempTrack.replaceAt((int)(lineX/step) - 1, newV);
                    		vectorBool[(int)(lineX/step) - 1] = true;
                    		tempX = (int) newV.eX();
                    		tempY = (int) newV.eY();
                    		if (vectorBool[(int)(lineX/step)])
                    			break;
						}
                        else if (tempTrack.listSize() < numberOfLines-2)
                        {
                            tempTrack.insertEnd(newV);
                        	vectorBool[(int)(lineX/step) - 1] = true;
                        	tempX = (int) newV.eX();
                        	tempY = (int) newV.eY();
                        }
                    }
                }
            } while (lineX < v.eX());
       	}
        else if (eraseMode)
        {
            // Only the flag is cleared; a segment in the middle keeps its slot so the columns
            // after it keep their indices.
            vectorBool[(mouseX + index[0])/step] = false;
            // Erasing the last column also trims every cleared column behind it: with 7 filled, 8
            // and 9 cleared and 10 erased, 10, 9 and 8 are removed and the list ends at 7.
            if ((mouseX + index[0])/step == tempTrack.listSize()-1)
            {
                for (int counter = (mouseX + index[0])/step; (counter >= 0 && !vectorBool[counter]); counter--)
                {
                    vectorBool[counter] = false;
                    tempTrack.removeAt(tempTrack.listSize()-1);
                }
            }
		}
        else if (!snapped)
        {
            // With no line being drawn, clicking an empty column 0 restarts at the origin, and
            // clicking an empty column right after a filled one resumes from that segment's end.
            if ((mouseX + index[0])/step == 0 && !vectorBool[(mouseX + index[0])/step])
            {
                tempX = 0;
                tempY = 0;
                snapped = true;
            }
            else if (!vectorBool[(mouseX + index[0])/step] && vectorBool[(mouseX + index[0])/step - 1])
            {
                VectorClass v = tempTrack.retrieveAt((mouseX + index[0])/step - 1);
                tempX = (int) v.eX();
                tempY = (int) v.eY();
                snapped = true;
            }
		}
        mouseX = x;
        mouseY = y;
	}
	
	private void endMouseDown(Event e, int x, int y)
	{
		// Track Select leaves saving to run() through state 5; Try Again saves here and restarts
		// the same loadingTrack.
		if (mouseX > 10 && mouseX < 280 && mouseY > 545 && mouseY < 595)
            changeState = 5; 
        else if (mouseX > 590 && mouseX < 790 && mouseY > 545 && mouseY < 595)
        {
            if (tempFastLap < fastTimes[trackNumber])
                fastTimes[trackNumber] = tempFastLap;
            changeState = 1;
        }
	}
	
	private void selectMouseDown(Event e, int x, int y)
	{
		if (mouseX > 5 && mouseX < 795 && mouseY > 75 && mouseY < 525 && (mouseX < 255 || mouseX > 480))
        {
            // Same grid mapping as trackSelectPaint; the chosen slot is xSelect*6 + ySelect, left
            // column supercross and right column motocross.
            int xSelect = mouseX/480;
            int ySelect = mouseY/75 - 1;
            if (xSelect == 0)
            {
                if (ySelect == 0)
                {
                    trackNumber = 0;
                    loadingTrack = sxTracks.getTrack(0);
                    changeState = 1;
                }
                else if (ySelect == 1)
                {
                	trackNumber = 1;
                    loadingTrack = sxTracks.getTrack(1);
                    changeState = 1;
                }
                else if (ySelect == 2)
                {
                	trackNumber = 2;
                	loadingTrack = sxTracks.getTrack(2);
                	changeState = 1; }
                else if (ySelect == 3)
                {
                	trackNumber = 3;
                	loadingTrack = sxTracks.getTrack(3);
                	changeState = 1;
                }
                else if (ySelect == 4)
                {
                	trackNumber = 4;
                	loadingTrack = sxTracks.getTrack(4);
                	changeState = 1; }
                else if (ySelect == 5)
                {
                	trackNumber = 5;
                	loadingTrack = sxTracks.getTrack(5);
                	changeState = 1; }
            }
            else
            {
                if (ySelect == 0)
                {
                	trackNumber = 6;
                	loadingTrack = mxTracks.getTrack(0);
                	changeState = 1; }
                else if (ySelect == 1)
                {
                	trackNumber = 7;
                	loadingTrack = mxTracks.getTrack(1);
                	changeState = 1; }
                else if (ySelect == 2)
                {
                	trackNumber = 8;
                	loadingTrack = mxTracks.getTrack(2);
                	changeState = 1; }
                else if (ySelect == 3)
                {
                	trackNumber = 9;
                	loadingTrack = mxTracks.getTrack(3);
                	changeState = 1; }
                else if (ySelect == 4)
                {
                	trackNumber = 10;
                	loadingTrack = mxTracks.getTrack(4);
                	changeState = 1; }
                else if (ySelect == 5)
                {
                	trackNumber = 11;
                	loadingTrack = mxTracks.getTrack(5);
                	changeState = 1; }
            }
		}
        else if (mouseX > 75 && mouseX < 375 && mouseY > 530 && mouseY < 575 && userTrack.listSize() >= 100)
        {
            trackNumber = 12;
            loadingTrack = userTrack;
            changeState = 1;
        }
        else if (mouseX > 670 && mouseX < 780 && mouseY > 530 && mouseY < 580)
        {
            trackSelect = false;
            main = true;
        }
        else if (mouseX > 425 && mouseX < 475 && mouseY > 526 && mouseY < 555)
        {
            // Laps stay within 1–20; 20 is the most currentTrack was sized for.
            if (laps < 20)
                laps++;
        }
        else if (mouseX > 425 && mouseX < 475 && mouseY > 560 && mouseY < 590)
        {
            if (laps > 1)
                laps--;
        }
	}
	
	private void runKeyDown(Event e, int key)
	{
		if (key == Event.LEFT)
	    	left = true;
	    if (key == Event.RIGHT)
	    	right = true; 
	    if (key == Event.UP)
	    	up = true;
	    if (key == Event.DOWN)
	    	down = true;
	    // 98, 113 and 112 are the character codes of b, q and p, the bail, quit and pause keys
	    // named in the race help line. Bailing sets crashed, which starts the respawn countdown.
	    if (key == 98)
	    	crashed = true;
	    if (key == 113)
	    	changeState = 3;
	    // Pausing stops runLoop in run(), while painting goes on.
	    if (key == 112)
        {
            if (!paused)
                paused = true;
            else
                paused = false;
        }
	}
	
	private void createKeyDown(Event e, int key)
	{
		// Codes 100, 97, 119 and 115 are d, a, w and s; the flags are held until key up and read
		// by moveScreen each tick.
		if (key == 100)
	    	dKey = true;
	    if (key == 97)
	    	aKey = true;
	    if (key == 119)
	    	wKey = true;
	    if (key == 115)
	    	sKey = true;
	    if (key == 102)
	    {
	        if (!fast)
	            fast = true;
	        else
	            fast = false;
	    }
	    // K clears every column and the list; snapped is cleared, so drawing restarts by clicking
	    // column 0.
	    if (key == 107)
	    {
	        for (int counter = 0; counter < (numberOfLines); counter++)
	            vectorBool[counter] = false;
	        tempTrack.clearList();
	        snapped = false;
	    }
	    // Space toggles create and erase and ends any line in progress.
	    if (key == 32)
	    {
	        snapped = false;
	        if (createMode)
	        {
	            createMode = false;
	            eraseMode = true;
	        }
	        else
	        {
	            createMode = true;
	            eraseMode = false;
	        }
	    }
	    if (key == 113)
	    	changeState = 4;
	    // Enter (10) checks the track: at least 100 segments, no erased gaps, and a last segment
	    // ending at y = 0. The flags drive the message shown for 50 frames.
	    if (key == 10)
		{
	        connected = true;
	        returned = true;
	        longEnough = true;
	        displayTimer = 50;
	        if (tempTrack.listSize() < 100)
	        	longEnough = false;
	        for (int counter = 0; counter < tempTrack.listSize(); counter++)
	            if (!vectorBool[counter])
	                connected = false;
	        if (tempTrack.listSize() > 0)
	        {
	            VectorClass v = tempTrack.retrieveAt(tempTrack.listSize()-1);
	            if (!(v.eY() == 0))
	                returned = false;
	        }
	        if (returned && connected && longEnough)
			{
	        	// A newly saved track starts without a best time.
	        	fastTimes[12] = 99999;
	        	// Two flat segments, each one column long at y = 0, are added as the finish, the
	        	// list is copied into userTrack, and then the two are removed again so editing
	        	// continues from the same end.
	        	for (int counter = 0; counter <= 1; counter++)
                {
                    VectorClass end = tempTrack.retrieveAt(tempTrack.listSize()-1);
                    VectorClass add = new VectorClass(end.eX(), end.eY(), end.eX()+step, 0);
                    tempTrack.insertEnd(add);
                }
                userTrack.clearList();
                for (int counter = 0; counter < tempTrack.listSize(); counter++)
                {
                    VectorClass v = tempTrack.retrieveAt(counter);
                    userTrack.insertEnd(v);
                }
                tempTrack.removeAt(tempTrack.listSize()-1);
                tempTrack.removeAt(tempTrack.listSize()-1);
			}
		}
	}
	
	private void runKeyUp(Event e, int key)
	{
		if (key == Event.LEFT)
	    	left = false;
	    if (key == Event.RIGHT)
	    	right = false;
	    if (key == Event.UP)
	    	up = false;
	    if (key == Event.DOWN)
	    	down = false;
	}
	
	private void createKeyUp(Event e, int key)
	{
		if (key == 100)
	    	dKey = false;
	    if (key == 97)
	    	aKey = false;
	    if (key == 119)
	    	wKey = false;
	    if (key == 115)
	    	sKey = false;
	}
	
	private void createMouseMove(Event e, int x, int y)
	{
		if (snapped)
	    {
	        // Placing needs the mouse more than one column past the anchor. The anchor must stay two
	        // columns short of the canvas end, the room kept for the finish pieces.
	        if((index[0] + x > (tempX + step)) && (tempX < (numberOfLines-2)*step))
	            able = true;
	        else
	            able = false;
	    }
	    else
	        able = false;
	}
	
	/**
	 * A drag updates the position itself, since mouseMove does not run while a button is held.
	 */
	private void createMouseDrag(Event e, int x, int y)
	{
		mouseX = x;
	    mouseY = y;
	    createMouseMove(e, x, y);
	}
	
	private void startTrackCreator()
	{
		// The demo stops, stale scroll keys are cleared, and numberOfLines returns to the editor
		// capacity that a race replaced.
		demoMode = false;
		wKey = false; aKey = false; sKey = false; dKey = false;
		displayTimer = 0;
		numberOfLines = 1600;
		// With no saved work the view starts at the origin with y = 0 250 px below the top edge.
		index[0] = 0; index[1] = -250; tempX = 0; tempY = 0;
		trackLength = numberOfLines*step;
		// With existing work the anchor resumes at the last segment's end, centred in view.
		if (tempTrack.listSize() > 0)
		{
	    	VectorClass v = tempTrack.retrieveAt(tempTrack.listSize()-1);
	    	tempX = (int) v.eX();
	    	tempY = (int) v.eY();
	    	index[0] = (int) v.eX() - 400;
	    	index[1] = (int) v.eY() - 300;
	    	// The view is centred on the last segment's end and clamped to 0 to trackLength-800,
	    	// the canvas minus the 800-px view.
	    	if (index[0] > trackLength-800)
	        	index[0] = trackLength-800;
	    	else if (index[0] < 0)
	        	index[0] = 0;
		}
	}
	
	private void moveScreen()
	{
		int move = 5;
		if (fast)
			move = 15;
		// Horizontal scrolling keeps the 800 px view within 0 to trackLength; fast mode stops 10
		// px sooner so a 15 px step does not overshoot much. Vertical scrolling has no bound.
		if (dKey && ((index[0] < trackLength-800 && !fast) || (index[0] < trackLength-810 && fast)))
    		index[0] += move;
	    if (aKey && ((index[0] > 0 && !fast) || (index[0] > 10 && fast)))
	    	index[0] -= move;
	    if (wKey)
	    	index[1] -= move;
	    if (sKey)
	    	index[1] += move;
	}
	
	private void VerletIntegrate()
	{
		int counter;
		// After each particle's own update, bike and rider are kept 500 px inside the laps + 2
		// copies of the track, so the segment lookups in Walls and makeRoost stay within
		// currentTrack.
		for (counter = 0; counter < particles.listSize(); counter++)
		{
			Particle p = particles.retrieveAt(counter);
			p.update();
			if (p.x() < 500)
				p.setX(500.0);
			else if (p.x() > (trackLength*(laps+2)) - 500)
				p.setX((trackLength*(laps+2)) - 500);
		}
		// Roost is kept inside the world and dropped once it passes the left edge of the view.
		for (counter = 0; counter < roost.listSize(); counter++)
		{
            Particle r = roost.retrieveAt(counter);
            r.update();
            if (r.x() < 0)
            	r.setX(0);
            else if (r.x() > (trackLength*(laps+2)))
            	r.setX(trackLength*(laps+2));
            else if (r.x() - index[0] < 0)
            	roost.removeAt(counter--); // the next roost particle moves into this slot
        }
	}
	
	private void Walls()
	{
		// Tires and body (4–6) always collide with the ground; after a crash the rider particles
		// up to 13 do too.
		int endP = 7;
		if (crashed)
			endP = 14;
		int counter;
		// Two segments on each side are tested because a tire of radius 24 is wider than one 20 px
		// column.
		for (counter = 4; counter < endP; counter++)
		{
			Particle p = particles.retrieveAt(counter);
			int real = (int) (p.x()/step);
			VectorClass wall = currentTrack.retrieveAt(real);
			useWall(wall, p, counter);
			wall = currentTrack.retrieveAt(real + 1);
			useWall(wall, p, counter);
			wall = currentTrack.retrieveAt(real - 1);
			useWall(wall, p, counter);
			wall = currentTrack.retrieveAt(real + 2);
			useWall(wall, p, counter);
			wall = currentTrack.retrieveAt(real - 2);
			useWall(wall, p, counter);
		}
		// While riding, a hip, shoulder, elbow, wrist or head (9–13) crossing the segment under it
		// during this step counts as a crash.
		for (counter = 9; counter < particles.listSize(); counter++)
		{
      		Particle p = particles.retrieveAt(counter);
      		VectorClass parV = new VectorClass(p.prevX(), p.prevY(), p.x(), p.y());
      		VectorClass wall = currentTrack.retrieveAt((int)(p.x()/step));
      		Point intersect = wall.findIntersection(parV);
      		if (intersect != null)
				crashed = true;
		}
		// Roost on the side of its segment that the right normal points to is removed, treated as
		// underground.
		for (counter = 0; counter < roost.listSize(); counter++)
        {
            Particle r = roost.retrieveAt(counter);
            VectorClass wall = currentTrack.retrieveAt((int)(r.x()/step));
            VectorClass testV = new VectorClass(wall.sX(), wall.sY(), r.x(), r.y());
            
            if (wall.rightNormal().dotProduct(testV) > 0)
                roost.removeAt(counter--); // the next roost particle moves into this slot
            
        }
	}
	
	private void useWall(VectorClass wall, Particle p, int number)
	{
		// v3 runs from the nearest point of the segment to the particle centre, so pen is how far
		// the circle overlaps the segment.
		VectorClass parV = new VectorClass(p.prevX(), p.prevY(), p.x(), p.y());
		VectorClass v3 = findProjectionVector(wall, p);
		double pen = p.radius() - v3.length();
		if (pen > 0)
		{
			if (number == 4)
        		frontOnGround = true;
        	else if (number == 5)
        		rearOnGround = true;
        	VectorClass normal;
        	// A centre lying exactly on the segment gives no direction, so a vector along the left
        	// normal is used instead.
        	if (v3.length() != 0)
				normal = v3;
			else
				normal = new VectorClass(wall.sX(), wall.sY(), wall.sX() + pen*wall.leftNormal().normalizedX(), wall.sY() + pen*wall.leftNormal().normalizedY());
			// The step's motion is split into a part along the contact normal and a part along the
			// surface.
			VectorClass projectNorm = normal.getProjectionOf(parV);
        	VectorClass projectWall = normal.leftNormal().getProjectionOf(parV);
        	VectorClass v4 = new VectorClass(wall.sX(), wall.sY(), p.x(), p.y());
        	VectorClass v5 = new VectorClass(wall.eX(), wall.eY(), p.x(), p.y());
        	// A centre already past the segment, behind its left normal and within its span, gets
        	// a negative push of 2r - pen toward the surface. With radius 24 and the centre 6 px
        	// through, pen is 18 and the push is 30, ending the centre 24 px out on the other
        	// side.
        	if (wall.leftNormal().dotProduct(v4) < 0 && wall.dotProduct(v4) > 0 && wall.dotProduct(v5) < 0)
        		pen = -(p.radius()*2 - pen);
        	p.setX(p.x() + pen*v3.normalizedX());
			p.setY(p.y() + pen*v3.normalizedY());
			// Rewriting the previous position sets the Verlet velocity to FRICTION times the
			// surface motion plus BOUNCE times the normal motion.
			p.setPrevX(p.x() - FRICTION*projectWall.x() - BOUNCE*projectNorm.x());
			p.setPrevY(p.y() - FRICTION*projectWall.y() - BOUNCE*projectNorm.y());
			// Throttle acts only while the rear tire touches: it pushes the body along the segment
			// direction and throws roost.
			if (number == 5 && up && !crashed)
			{
				Particle p6 = particles.retrieveAt(6);
				p6.setAccelerationX(wall.normalizedX()*acceleration);
				p6.setAccelerationY(wall.normalizedY()*acceleration);
				makeRoost(p);
			}
			// Front braking leaves the body 25% of its velocity, rear braking 75%; each contacting
			// segment in each pass applies it again.
			if (number == 4 && down && !crashed)
			{
				Particle p6 = particles.retrieveAt(6);
				VectorClass pV = new VectorClass(p6.x(), p6.y(), p6.prevX(), p6.prevY());
				p6.setPrevX(p6.x() + 0.25*pV.x());
				p6.setPrevY(p6.y() + 0.25*pV.y());
			}
			else if (number == 5 && down && !crashed)
			{
				Particle p6 = particles.retrieveAt(6);
				VectorClass pV = new VectorClass(p6.x(), p6.y(), p6.prevX(), p6.prevY());
				p6.setPrevX(p6.x() + 0.75*pV.x());
				p6.setPrevY(p6.y() + 0.75*pV.y());
			}
		}
	}
	
	private VectorClass findProjectionVector(VectorClass wall, Particle p)
	{
		// Nearest point on the segment: before its start the vector comes from the start, past its
		// end from the end, otherwise it is the perpendicular part found by projecting onto the
		// left normal.
		VectorClass v4 = new VectorClass(wall.sX(), wall.sY(), p.x(), p.y());
		double dotP = wall.dotProduct(v4);
        VectorClass v;
        if (dotP < 0)
        	v = v4;
        else
        {
			v4 = new VectorClass(wall.eX(), wall.eY(), p.x(), p.y());
			dotP = wall.dotProduct(v4);
			if (dotP > 0)
				v = v4;
            else
            {
                VectorClass normal = wall.leftNormal();
                v4 = new VectorClass(wall.sX(), wall.sY(), (int)(p.x()), (int)(p.y()));
                v = normal.getProjectionOf(v4);
            }
        }
        return v;
	}
	
	private void HandleConstraints()
	{
		// Rigid links of the frame, body and swingarm, each forced back to its exact length every
		// pass.
		Constraint(0,1, 65.31, 1.0, 1.0);
		Constraint(3,0, 47.93, 1.0, 1.0);
		Constraint(1,2, 51.0, 1.0, 1.0);
		Constraint(2,3, 64.26, 1.0, 1.0);
		Constraint(0,2, 104.07, 1.0, 1.0);
		Constraint(1,3, 49.33, 1.0, 1.0); // bar <> swingArm
		// A weight of 10 on the swingarm side makes the rear tire take most of the correction.
		Constraint(3,5, 49.48, 10, 1.0); // swingArm <> rearTireCenter
		Constraint(1,6, 47.43, 1.0, 1.0); // bar <> bike
		Constraint(3,6, 2, 1.0, 1.0); // swingArm <> bike
		Constraint(0,6, 47.17, 1.0, 1.0);
		Particle p = particles.retrieveAt(0);
		Particle p2 = particles.retrieveAt(5);
		VectorClass v = new VectorClass(p.x(), p.y(), p2.x(), p2.y());
		// The front frame point and rear tire may come closer than 40 px but not farther apart.
		if (v.length() > 40)
			Constraint(0,5, 40, 10, 1.0);
		if (!crashed)
		{
			// A second weight of 0 moves only the rider particle, so the rider's foot follows the
			// bike without dragging it; the wrist is pinned to the bar. After a crash these links
			// drop and the rider separates.
			Constraint(6,7, 18.03, 1.0, 0); // bike to foot
			Constraint(0,7, 43, 1.0, 0);
			Constraint(1,7, 65, 1.0, 0); // bars to foot
			p = particles.retrieveAt(1);
			Particle wrist = particles.retrieveAt(12);
			wrist.setX(p.x());
			wrist.setY(p.y());
		}		
		// Limb lengths hold in every state.
		Constraint(7,8, 35.0, 1.0, 1.0); // foot to knee
		Constraint(8,9, 35.0, 1.0, 1.0); // knee to hip
		Constraint(9,10, 40.0, 1.0, 1.0); // hip to shoulder
		Constraint(10,11, 25.0, 1.0, 1.0); // shoulder to elbow
		Constraint(11,12, 35.0, 1.0, 1.0); // elbow to wrist
		Constraint(10,13, 15.0, 1.0, 1.0); // shoulder to head
	}
	
	private void Constraint(int index1, int index2, double length, double mass1, double mass2)
	{
		// Both ends move along the line between them to close the error, split by the weights: at
		// distance 50, length 40 and weights 1 and 1, each end moves 5 toward the other. An end
		// moves by the other end's weight share, so a weight of 0 on one end keeps the other end
		// still.
		Particle p1 = particles.retrieveAt(index1);
		Particle p2 = particles.retrieveAt(index2);
		
		VectorClass v = new VectorClass(p1.x(), p1.y(), p2.x(), p2.y());
		double distance = v.length();
		double error = distance - length;
		
		double newX1 = p1.x() + error*(mass2/(mass1+mass2))*v.normalizedX();
		double newY1 = p1.y() + error*(mass2/(mass1+mass2))*v.normalizedY();
		double newX2 = p2.x() - error*(mass1/(mass1+mass2))*v.normalizedX();
		double newY2 = p2.y() - error*(mass1/(mass1+mass2))*v.normalizedY();
		
		p1.setX(newX1);
		p1.setY(newY1);
		p2.setX(newX2);
		p2.setY(newY2);
	}
	
	private void HandleSprings()
	{	
		// The front tire is projected with getProjectionOf onto the fork direction, the left
		// normal of the bar line, so it can slide only along the fork.
		Particle p1 = particles.retrieveAt(0);
		Particle p2 = particles.retrieveAt(1);
		Particle p3 = particles.retrieveAt(4);
		VectorClass v = new VectorClass(p2.x(), p2.y(), p1.x(), p1.y());
		VectorClass front = v.leftNormal();
		Point frontTire = new Point(p3.x(), p3.y());
		Point newFrontTire = front.getProjectionOf(frontTire);
		p3.setX(newFrontTire.x());
		p3.setY(newFrontTire.y());
		VectorClass v2 = new VectorClass(p2.x(), p2.y(), p3.x(), p3.y());
		if (v.rightNormal().dotProduct(v2) > 0)
		{
			// A front tire that ended up on the right side of the bar line is put back on the
			// fork, 20 px out from the bar (p2).
			p3.setX(p2.x() + front.normalizedX()*20);
			p3.setY(p2.y() + front.normalizedY()*20);
		}
		// Suspension springs from the bar to each tire.
		Spring(1,4, 67.23, 5.0, 1.0);
		Spring(1,5, 86.31, 5.0, 1.0);
		if (!crashed)
		{
			// Rider posture: neutral, left key, right key
			if (!left && !right)
			{
				// Posture springs use a second weight of 0, so they move the rider toward a pose
				// and leave the bike alone; the left and right sets give leaning poses.
				Spring(0,9,27,1,0);
                Spring(6,9,40,1,0);
                Spring(1,9,40,1,0);
                Spring(1,8,28,1,0);
                Spring(0,10,70,1,0);
                Spring(6,10,50,1,0);
                Spring(2,10,80,1,0);
                Spring(6,13,75,1,0);
                Spring(0,13,85,1,0);
                Spring(1,13,30,1,0);
                Spring(0,11,50,1,0);
			}
			else if (left)
			{
				Spring(0,9,5,1,0);
                Spring(6,9,75,1,0);
                Spring(1,9,75,1,0);
                Spring(1,8,45,1,0);
                Spring(0,10,70,1,0);
                Spring(6,10,40,1,0);
                Spring(2,10,60,1,0);
                Spring(6,13,75,1,0);
                Spring(0,13,85,1,0);
                Spring(1,13,30,1,0);
                Spring(0,11,43,1,0);
                Spring(6,11,60,1,0);
			}
			else
			{
				Spring(0,9,50,1,0);
                Spring(6,9,50,1,0);
                Spring(1,9,20,1,0);
                Spring(1,8,15,1,0);
                Spring(0,10,90,1,0);
                Spring(6,10,90,1,0);
                Spring(2,10,70,1,0);
                Spring(6,13,100,1,0);
                Spring(0,13,110,1,0);
                Spring(1,13,45,1,0);
                Spring(0,11,70,1,0);
			}
		}
		else
		{
			// Loose body once crashed
			Spring(9,13,55,1,1);
			Spring(9,7,70,1,1);
			Spring(10,12,60,1,1);
			Spring(10,7,110,1,1);
		}
	}
	
	/**
	 * Like Constraint but only closes a SPRING fraction of the error each call; with SPRINGFRONT
	 * 0.5, error 10 and weights 5 and 1, the bar moves about 0.83 px and the tire about 4.17 px.
	 */
	private void Spring(int index1, int index2, double length, double mass1, double mass2)
	{
		Particle p1 = particles.retrieveAt(index1);
		Particle p2 = particles.retrieveAt(index2);
		
		VectorClass v = new VectorClass(p1.x(), p1.y(), p2.x(), p2.y());
		double distance = v.length();
		double error = distance - length;
		
		double SPRING;
		// Stiffness comes from the second particle: a tire uses its suspension value, and anything
		// else is the rider, stiff while riding and soft once crashed.
		if (index2 == 4)
			SPRING = SPRINGFRONT;
		else if (index2 == 5)
			SPRING = SPRINGREAR;
		else
		{
			if (!crashed)
				SPRING = 0.2;
			else
				SPRING = 0.05;
		}
		// Move both ends toward the rest length, scaled by SPRING and split by mass
		
		double newX1 = p1.x() + error*(mass2/(mass1+mass2))*SPRING*v.normalizedX();
		double newY1 = p1.y() + error*(mass2/(mass1+mass2))*SPRING*v.normalizedY();
		double newX2 = p2.x() - error*(mass1/(mass1+mass2))*SPRING*v.normalizedX();
		double newY2 = p2.y() - error*(mass1/(mass1+mass2))*SPRING*v.normalizedY();
		
		p1.setX(newX1);
		p1.setY(newY1);
		p2.setX(newX2);
		p2.setY(newY2);
	}
	
	private void Rotation()
	{
		// Lean pushes are cleared every tick, so they last only while a key is held.
		Particle p1 = particles.retrieveAt(0);
		Particle p2 = particles.retrieveAt(2);
		p1.setAccelerationX(0);
		p1.setAccelerationY(0);
		p2.setAccelerationX(0);
		p2.setAccelerationY(0);
		double PERCENT = 0.5;
		// Left pushes particle 0 and right pushes particle 2, each along a normal of the line
		// between them; down in the air also counts as right.
		if (left && !crashed)
		{
			VectorClass v = new VectorClass(p2.x(), p2.y(), p1.x(), p1.y());
			p1.setAccelerationX(v.leftNormal().normalizedX()*PERCENT);
			p1.setAccelerationY(v.leftNormal().normalizedY()*PERCENT);
		}
		else if ((right || (down && !frontOnGround && !rearOnGround)) && !crashed)
		{
			VectorClass v = new VectorClass(p1.x(), p1.y(), p2.x(), p2.y());
			p2.setAccelerationX(v.rightNormal().normalizedX()*PERCENT);
			p2.setAccelerationY(v.rightNormal().normalizedY()*PERCENT);
		}
	}
	
	private void UpdateScreen()
	{
		if (!demoMode)
		{
			// In a race the camera moves only when the body, or the shoulder after a crash, leaves
			// a 50 by 50 box at screen (375–425, 275–325).
			int highX = 425;
        	int lowX = 375;
        	int lowY = 275;
        	int highY = 325;
        	Particle p;
        	if (!crashed)
        		p = particles.retrieveAt(6);
        	else
        		p = particles.retrieveAt(10);
        	if (p.x() < index[0] + lowX)
        		index[0] = (int) p.x() - lowX;
        	else if (p.x() > index[0] + highX)
        		index[0] = (int) p.x() - highX;
        	if (p.y() < index[1] + lowY)
        		index[1] = (int) p.y() - lowY;
        	else if (p.y() > index[1] + highY)
        		index[1] = (int) p.y() - highY;
		}
		else if (demoMode)
		{
			// In the demo the camera eases 2 px per tick toward keeping the particle at screen
			// (400, 300) and jumps only when it would leave 200–600 across or 100–500 down.
			Particle p;
			if (!crashed)
        		p = particles.retrieveAt(6);
			else
				p = particles.retrieveAt(10);
			int xDiff = (int) p.x() - index[0], yDiff = (int) p.y() - index[1];
			if (xDiff < 395)
				index[0] -= 2;
			else if (xDiff > 405)
				index[0] += 2;
			if (yDiff < 295)
				index[1] -= 2;
			else if (yDiff > 305)
				index[1] += 2;
			if (p.x() - index[0] < 200)
				index[0] = (int) p.x() - 200;
			else if (p.x() - index[0] > 600)
				index[0] = (int) p.x() - 600;
			if (p.y() - index[1] < 100)
				index[1] = (int) p.y() - 100;
			else if (p.y() - index[1] > 500)
				index[1] = (int) p.y() - 500;
		}
	}
	
	private synchronized void reset()
	{
		crashed = false;
		crashTimer = 0;
		finishTimer = 0;
		// The respawn point is 300 px before the end of the current lap's copy, where that lap
		// began. When trackLength*lapCounter is 0 the camera moves one track length forward.
		index[0] = trackLength*lapCounter - 300;
		index[1] = -400;
		if (index[0] == -300)
			index[0] += trackLength;
		// Particles are rebuilt from scratch relative to the new camera; reset is synchronized
		// with paint so no frame draws a half-built list.
		particles.clearList();
		createBikeAndGuy();
		if (demoMode)
			startDemo();
	}
	
	private void createBikeAndGuy()
	{
		// Insertion order fixes the particle indices used everywhere. Positions are set relative
		// to the camera, so the bike appears near screen (400, 290) at rest, and the last argument
		// is the radius used for contact.
		Particle p = new Particle(356 + index[0], 283 + index[1], 356 + index[0], 283 + index[1], 1);
		particles.insertEnd(p);
		p = new Particle(415 + index[0], 255 + index[1], 415 + index[0], 255 + index[1], 1);
		particles.insertEnd(p);
		p = new Particle(460 + index[0], 279 + index[1], 460 + index[0], 279 + index[1], 1);
		particles.insertEnd(p);
		p = new Particle(400 + index[0], 302 + index[1], 400 + index[0], 302 + index[1], 1);
		particles.insertEnd(p);
		p = new Particle(439 + index[0], 313 + index[1], 439 + index[0], 313 + index[1], 24);
		particles.insertEnd(p);
		p = new Particle(352 + index[0], 314 + index[1], 352 + index[0], 314 + index[1], 22);
		particles.insertEnd(p);
		p = new Particle(405 + index[0], 290 + index[1], 405 + index[0], 290 + index[1], 15);
		particles.insertEnd(p);
		p = new Particle(390 + index[0], 300 + index[1], 390 + index[0], 300 + index[1], 5);
		particles.insertEnd(p);
		p = new Particle(390 + index[0], 275 + index[1], 390 + index[0], 275 + index[1], 5);
		particles.insertEnd(p);
		p = new Particle(370 + index[0], 260 + index[1], 370 + index[0], 260 + index[1], 5);
		particles.insertEnd(p);
		p = new Particle(390 + index[0], 225 + index[1], 390 + index[0], 225 + index[1], 5);
		particles.insertEnd(p);
		p = new Particle(380 + index[0], 235 + index[1], 380 + index[0], 235 + index[1], 5);
		particles.insertEnd(p);
		p = new Particle(415 + index[0], 255 + index[1], 415 + index[0], 255 + index[1], 5);
		particles.insertEnd(p);
		p = new Particle(415 + index[0], 215 + index[1], 415 + index[0], 215 + index[1], 10);
		particles.insertEnd(p);
	}
	
	private synchronized void startRunGame()
	{
		// numberOfLines and trackLength take the loaded track's size, so lap detection and the
		// finish colouring work per lap copy.
		numberOfLines = loadingTrack.listSize();
		trackLength = numberOfLines*step;
		// The camera must be set before createBikeAndGuy, which places the particles relative to
		// it; the bike starts about 100 px into copy 1.
		index[0] = loadingTrack.listSize()*step - 300; 
		index[1] = -400;
		currentTrack.clearList(); particles.clearList(); roost.clearList();
        // laps + 2 copies are laid end to end, each shifted by one track width: copy 0 is a
        // lead-in and the last is room to coast after the finish.
        for (int count = 0; count < laps + 2; count++)
		{
      		for (int counter = 0; counter < loadingTrack.listSize(); counter++)
			{
				VectorClass v = loadingTrack.retrieveAt(counter);
				v = new VectorClass(v.sX() + count * (loadingTrack.listSize()*step), v.sY(), v.eX() + count * (loadingTrack.listSize()*step), v.eY());
				currentTrack.insertEnd(v);
     		}
      	}
		createBikeAndGuy();
		trackSelect = false;
		endLevel = false;
		runGame = true;
		paused = false;
		crashed = false;  
		up = false;
		down = false;
		left = false;  
		right = false;
		demoMode = false;
		crashTimer = 0;  
		finishTimer = 0;
		lapCounter = 1;
		timer = 0;
		tempFastLap = 99999;
	}
	
	private void endLevelLoop()
	{
		// Physics goes on without lap counting, timing or lean input, so the bike settles under
		// the results panel.
		VerletIntegrate();
		Particle p = particles.retrieveAt(6);
		p.setAccelerationX(0);
		p.setAccelerationY(0);
		frontOnGround = false;
		rearOnGround = false; 
		for (int counter = 0; counter < 4; counter++)
		{
			Walls();
			HandleSprings();
			HandleConstraints();
		}
		UpdateScreen();
		// Rotation() is not called here, so the lean pushes are cleared directly.
		Particle p1 = particles.retrieveAt(0);
		Particle p2 = particles.retrieveAt(2);
		p1.setAccelerationX(0);
		p1.setAccelerationY(0);
		p2.setAccelerationX(0);
		p2.setAccelerationY(0);
	}
	
	private void makeRoost(Particle p)
	{
		// A roost particle starts on the ground below the rear tire, 10 px back along the segment;
		// the gap between its current and previous positions gives it a random launch velocity
		// from the wheel's motion, and its radius is 1–5.
		VectorClass v = new VectorClass(p.prevX(), p.prevY(), p.x(), p.y());
		VectorClass ground = currentTrack.retrieveAt((int)(p.x()/step));
		Point point = new Point(p.x(), p.y());
		Point intersect = ground.getProjectionOf(point);
		intersect = new Point(intersect.x() - 10*ground.normalizedX(), intersect.y() - 10*ground.normalizedY());
		int randX = (int) (v.x()*2*Math.random());
		int randY = (int) (v.leftNormal().y()*2*Math.random());
		Particle newRoost = new Particle((int)intersect.x() - randX, (int)intersect.y() + randY, (int)intersect.x(), (int)intersect.y(), (int)(1+Math.random()*5));
		roost.insertEnd(newRoost);
	}
	
	private synchronized void startDemo()
	{
		// Rounding a value in 0–12 and folding 0 into 1 makes tracks 2–11 each 1 in 12, the
		// twelfth 1 in 24 and the first 1 in 8.
		int random = (int) Math.round(Math.random()*12);
		if (random == 0)
			random = 1;
		if (random == 1)
			loadingTrack = sxTracks.getTrack(0);
		else if (random == 2)
			loadingTrack = sxTracks.getTrack(1);
		else if (random == 3)
			loadingTrack = sxTracks.getTrack(2);
		else if (random == 4)
			loadingTrack = sxTracks.getTrack(3);
		else if (random == 5)
			loadingTrack = sxTracks.getTrack(4);
		else if (random == 6)
			loadingTrack = sxTracks.getTrack(5);
		else if (random == 7)
			loadingTrack = mxTracks.getTrack(0);
		else if (random == 8)
			loadingTrack = mxTracks.getTrack(1);
		else if (random == 9)
			loadingTrack = mxTracks.getTrack(2);
		else if (random == 10)
			loadingTrack = mxTracks.getTrack(3);
		else if (random == 11)
			loadingTrack = mxTracks.getTrack(4);
		else if (random == 12)
			loadingTrack = mxTracks.getTrack(5);
		
		// Same layout as startRunGame, but demoMode is set and the screen flags are left as they
		// are, so the demo plays behind the current menu using the current lap count.
		numberOfLines = loadingTrack.listSize();
		trackLength = numberOfLines*step;
		index[0] = loadingTrack.listSize()*step - 300; 
		index[1] = -400;
		currentTrack.clearList(); particles.clearList(); roost.clearList();
        for (int count = 0; count < laps + 2; count++)
		{
      		for (int counter = 0; counter < loadingTrack.listSize(); counter++)
			{
				VectorClass v = loadingTrack.retrieveAt(counter);
				v = new VectorClass(v.sX() + count * (loadingTrack.listSize()*step), v.sY(), v.eX() + count * (loadingTrack.listSize()*step), v.eY());
				currentTrack.insertEnd(v);
     		}
      	}
		createBikeAndGuy();
		paused = false;
		crashed = false;  
		up = false;
		down = false;
		left = false;  
		right = false;
		demoMode = true;
		crashTimer = 0;  
		finishTimer = 0;
		lapCounter = 1;
		timer = 0;
		tempFastLap = 99999;
	}
	
	private void getKeys()
	{
		// The demo holds the throttle on about 90% of ticks and leans to keep the p0 to p2 pitch
		// between -25° and 10°.
		up = true; 
		down = false;
		left = false;  
		right = false;
		Particle p = particles.retrieveAt(0);
		Particle p2 = particles.retrieveAt(2);
		VectorClass v = new VectorClass(p.x(), p.y(), p2.x(), p2.y());
		double ang = Math.toDegrees(Math.atan2(v.y(), v.x()));
		if (Math.random() < 0.1)
			up = false;
		if (ang > 10)
			left = true;
		else if (ang < -25)
			right = true;
	}
}
