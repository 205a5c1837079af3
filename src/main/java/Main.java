/*
 * Runs an interactive 2D particle sandbox applet in which a background thread advances particles
 * by Verlet integration, resolves collisions, sticks, springs and a drawable ground height map,
 * and requests a repaint about every 20 ms. Each particle is one index across parallel Vectors
 * (current and previous position, radius, mass, colour), and each stick or spring is one index
 * across Vectors holding two particle indices and a rest length, so every add or remove must touch
 * a whole group together. Velocity is never stored; it is the gap between current and previous
 * position. AWT event handlers set mode flags and call the create, select, grab and delete
 * methods, and paint draws everything into an off-screen buffer through update.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

public class Main extends Applet implements Runnable{

  /**
   * Off-screen buffer that update creates on first use at the applet's size; dbg draws into it and
   * paint receives dbg, never the screen Graphics.
   */
  private Image dbImage;
  private Graphics dbg;
  
  /**
   * Scratch index shared by init and the Paint methods, each of which resets it before its loop.
   */
  int                    counter                   = 0;
  int                    numberOfParticles         = 0;
  
  /**
   * Latest mouse position from mouseDown or mouseDrag; EditTerrain clamps it, run pins a grabbed
   * particle to it, and PaintSlingShot draws from it.
   */
  int                    mouseX                    = 0;
  int                    mouseY                    = 0;
  
  /**
   * joint is the particle index GrabParticle picks for run to pin to the mouse; alternator is the
   * slot (0 or 1) of selected that the next new pick in SelectParticle fills.
   */
  int                    joint, alternator         = 0;
  
  /**
   * Two selected particle indices, with -1 marking an empty slot; sticks and springs need both
   * slots filled.
   */
  int[]                  selected                  = {-1,-1};
  /**
   * Start point of the current terrain segment; mouseDown sets it and EditTerrain moves it to the
   * end of each segment it draws.
   */
  int                    prevMouseX, prevMouseY;
  
  /**
   * iterations is the number of collision plus stick passes per step; pRadius (5 to 20) is both
   * radius and mass of new particles; springConstant and gravityPull are hundredths, so 10 pulls a
   * spring 0.10 of its error and 100 adds 1.0 px per step; index and yIndex shift the options
   * layout, e.g. "Particle Radius" at 310+291, 215+191 = 601, 406; color 1 to 8 is fixed, 9
   * random.
   */
  int                    iterations                = 10,
                         pRadius                   = 10,
                         springConstant            = 10,
                         gravityPull               = 100,
                         index                     = 291,
                         yIndex                    = 191,
                         color                     = 9; 
  
  /**
   * Closed rectangle of five corner points; PaintWalls joins consecutive pairs, and CheckWalls
   * uses the same 5 and 795 bounds for the sides and top.
   */
  int[][]                wall                      = new int[][]{ {5,5}, {5,595}, {795,595}, {795,5}, {5,5} };
  
  // used in calculations inside of the Verlet Intergration method of particle physics
  double                 oldX, oldY,
                         newX, newY,
                         ground[]                  = new double[1000],
                         midPointX, midPointY, forceX, forceY;
  
  // position vectors
  Vector<Double>        prevParticleX             = new Vector<Double>(), // previous X position
                         prevParticleY             = new Vector<Double>(), // previous Y position
                         particleX                 = new Vector<Double>(), // current X position
                         particleY                 = new Vector<Double>(); // current Y position
  
  // sticks and pin vectors
  Vector<Double>        constraintLength          = new Vector<Double>(), // determines length of direct stick between two particles
                         springLength              = new Vector<Double>();
  
  // particle, sticks and pin vectors
  Vector<Integer> particleRadius            = new Vector<Integer>(), // determines radius of particle being made
                         particleMass              = new Vector<Integer>(),
                         constraintPoint1          = new Vector<Integer>(), // determines first connecting point of straight constraint
                         constraintPoint2          = new Vector<Integer>(), // determines second connecting point of straight consraint
                         springPoint1                 = new Vector<Integer>(), 
                         springPoint2                 = new Vector<Integer>(), 
                         particleColor             = new Vector<Integer>();
  
  /**
   * The *Pressed flags mirror held keys; addParticle is true from MakeParticle until
   * FinalizeParticle; mouseClicked is true while a grabbed particle follows the mouse; paused and
   * options are overlays that freeze the step and take all clicks. collisions gates
   * HandleCollisions, while constraints and springs gate only the drawing of sticks and springs,
   * which run enforces either way.
   */
  Boolean                wPressed                  = false,
                         ePressed                  = false,
                         aPressed                  = false,
                         sPressed                  = false,
                         dPressed                  = false,
                         spacePressed              = false,
                         addParticle               = false,
                         mouseClicked              = false,
                         paused                    = false,
                         options                   = false,
                         collisions                = true,
                         constraints               = true,
                         springs                   = true,
                         gravity                   = false,
                         sound                     = true; 
  
  /**
   * Clips are loaded in init; loop is the background track started by start and by the options
   * sound toggle.
   */
  protected AudioClip    stick, boing, loop, twang, pop;
  
  Cursor                 cursor                    = new Cursor( Cursor.CROSSHAIR_CURSOR );
  /**
   * Simulation thread running run; start creates a new one and stop discards it.
   */
  Thread                 thread;
  
  
  /**********************************************************************************************/
  /********************************** Methods ***************************************************/
  /**********************************************************************************************/
  
  public void CheckWalls(int rad){

    // if hitting a side wall, stop horizontal motion
    if( newX + rad > 795 ){newX = 795 - rad; oldX = newX;}
    else if( newX - rad < 5 ){newX = 5 + rad; oldX = newX;}
    
    // if hitting top wall, stop vertical motion
    if( newY - rad < 5 ){ newY = 5 + rad; oldY = newY;}
       
  }
  
  /**
   * Takes the pair's current distance as the rest length, so the stick holds them at the spacing
   * they had when created; e.g. particles at (100,100) and (130,140) get length 50. Clearing
   * selected afterwards means repeated key-down events while a is held cannot add a second stick
   * to the same pair.
   */
  public synchronized void CreateConstraint(int ball1, int ball2){

    if ( sound ) stick.play();
    
    double x1 = particleX.get(ball1),
           y1 = particleY.get(ball1),
           x2 = particleX.get(ball2),
           y2 = particleY.get(ball2),
           dx = x1 - x2,
           dy = y1 - y2,
           distance = Math.sqrt( dx*dx + dy*dy );
    
    // The three appends keep one stick at the same index in every constraint Vector, which
    // RemoveConstraint and HandleConstraints rely on.
    constraintLength.addElement( distance );
    constraintPoint1.addElement( ball1 );
    constraintPoint2.addElement( ball2 );
    selected[0] = -1;
    selected[1] = -1;
       
  }
  
  /**
   * Same as CreateConstraint for springs: the rest length is the distance at creation, so a spring
   * starts relaxed and only pulls once the pair moves apart or together.
   */
  public synchronized void CreateSpring(int ball1, int ball2){

    if ( sound ) boing.play();
    
    double x1 = particleX.get(ball1),
           y1 = particleY.get(ball1),
           x2 = particleX.get(ball2),
           y2 = particleY.get(ball2),
           dx = x1 - x2,
           dy = y1 - y2,
           distance = Math.sqrt( dx*dx + dy*dy );
    
    // Keeps one spring at the same index in the three spring Vectors.
    springLength.addElement( distance );
    springPoint1.addElement( ball1 );
    springPoint2.addElement( ball2 );
    selected[0] = -1;
    selected[1] = -1;
           
  }
  
  public synchronized void DeleteParticles(){
    
    // removes the higher index first so the lower index still points at the right particle
    if ( selected[0] != -1 && selected[1] != -1 ){
      
      if ( selected[0] > selected[1] ){
        RemoveParticle( selected[0] ); RemoveParticle( selected[1] );
      }
      else{
        RemoveParticle( selected[1] ); RemoveParticle( selected[0] );
      }
      
      // Both slots are cleared because the stored indices no longer name the same particles; e.g.
      // with {2,5}, 5 is removed, then 2, and any later particle has shifted down by two.
      selected[1] = -1;
      selected[0] = -1;
      
    }
    else if ( selected[1] != -1 && selected[0] == -1 ){
      // Only slot 1 holds a particle, so only that one is removed.
      RemoveParticle( selected[1] );
      selected[1] = -1;
    }
    else if ( selected[0] != -1 && selected[1] == -1 ){
      RemoveParticle( selected[0] );
      selected[0] = -1;   
    }   
    
  } 

  /**
   * Draws a straight ground segment from the previous mouse point to the current one, writing one
   * height per integer column, then makes the current point the start of the next segment so a
   * drag becomes a polyline. Example: prev (100,300) to mouse (110,310) gives dx = dy = -10, atan2
   * = -135 degrees, angle = 135 degrees, slope sin/|cos| = 1, so ground[100..109] becomes
   * 300..309.
   */
  public void EditTerrain(){

    // Leftward example: prev (110,300) to (100,310) gives angle 45 degrees, flipped to -45, slope
    // -1; at column 105 the height is 300 + (-1)(105-110) = 305.
    double dx = prevMouseX - mouseX, dy = prevMouseY - mouseY,
           angle = -Math.atan2(dy, dx);
    
    int add;
    
    // Stepping left flips the sign of the angle so the slope sin(angle) / |cos(angle)| times
    // (count - prevMouseX) still moves toward the current mouse height.
    if ( prevMouseX > mouseX ){ add = -1; angle = -angle;}
    else add = 1;
    
    // bounding boxes
    if ( mouseY > 595 ){ angle = 0; mouseY = 595;}
    else if ( mouseY < 50 ){ mouseY = 50; angle = 0;}
    // Clamping x keeps the loop's end column and every ground index written inside 5 to 795; a
    // clamped y has already set the angle to 0, so that segment is drawn flat at the previous
    // height.
    if ( mouseX > 795 ) mouseX = 795;
    else if ( mouseX < 5 ) mouseX = 5;
    
    
    // Walks from the start column toward the end column, excluding the end column itself; if the
    // mouse has not moved horizontally no column is written but the start point still advances.
    for( int count = prevMouseX; count != mouseX; count += add){
      ground[count] = prevMouseY + ( Math.sin(angle) / Math.abs(Math.cos(angle)) * (count - prevMouseX) );
      // When the segment reaches the right wall column its height is copied into columns 795 to
      // 899, so searches that run past the wall read the same height.
      if ( count == 795 )
        for( int count2 = 795 ; count2 < 900; count2++ ) ground[count2] = ground[count];
      // At the left wall column the height is copied down to column 0.
      if ( count == 5 )
        for ( int count2 = 5; count2 >= 0; count2-- ) ground[count2] = ground[count];
    }
      
   // The end of this segment becomes the start of the next drag step.
   prevMouseX = mouseX;
   prevMouseY = mouseY;
    
  }
  
  /**
   * Until this runs, the new particle exists in particleX/particleY but not in the
   * previous-position lists, and every loop that simulates, draws or selects counts particles by
   * prevParticleX.size(), so a particle being pulled is skipped everywhere except PaintSlingShot.
   * With previous position set to the release point, the first step moves it by 0.99 times
   * (particle minus mouse): placed at (200,200) and released at (180,210), it moves (19.8,-9.9).
   */
  public synchronized void FinalizeParticle(){
    
    prevParticleX.addElement( (double) mouseX ); // the particle was placed without a previous position so it
    prevParticleY.addElement( (double) mouseY ); // did not move at first; the previous position is now the mouse position so
    // the particle is given velocity based on the distance it was pulled before release
    addParticle = false; // tells paint method not to paint the slingshot
    mouseClicked = false;
    
    double x1 = prevParticleX.lastElement(), 
           y1 = prevParticleY.lastElement(),
           x2 = particleX.lastElement(),
           y2 = particleY.lastElement(),
           dx = x1 - x2,
           dy = y1 - y2;
    
    // Plays only when the pull exceeds the radius; e.g. radius 10 and a pull of (20,-10), length
    // 22.4, plays the twang.
    if ( sound && Math.sqrt( dx*dx + dy*dy ) > particleRadius.lastElement() )
      twang.play();
    
  }
  
  public void GrabParticle(int x, int y){
    /*
     * Finds particle that mouse is closest to and attaches it to
     * the mouse until the mouse is released 
      */
    
    double storedDistance = 800; // local variable that stores minimum distance during iteration (for determining closest vector to mouse point)

    // Strict less-than keeps the earliest particle on ties, and because storedDistance starts at
    // 800, joint stays 0 if no particle is within 800 px; callers only run this when at least one
    // particle exists.
    joint = 0; // particle position in Vector particleX; sets particle to the first element in the vector by default
    
    for( int b = 0; b < prevParticleX.size(); b++){
      
      double x1 = particleX.elementAt(b), y1 = particleY.elementAt(b), // center of current particle # b
             dx = x1 - x, dy = y1 - y,
             distance = Math.sqrt( dx*dx + dy*dy );
      
      if ( distance < storedDistance){ // distance of particle b to the mouse cursor; if distance is the current minimum distance, then
        storedDistance = distance; // store it
        joint = b; // determine this particle is the particle to grab, and record for future use
      }
      
    }
    
    // run now pins particle joint to the mouse each step while e is held; mouseUp, mouseExit and
    // dragging below the ground clear this flag.
    mouseClicked = true;
    
  }

  /**
   * Visits each unordered pair once (otherNum > ballNum) and pushes overlapping circles apart
   * along the line through their centres, the heavier one moving less. Positions are written back
   * at once, so later pairs see the corrected spots, and because previous positions stay untouched
   * the push also shows up as velocity in the next Verlet step.
   */
  public void HandleCollisions(){

    if ( prevParticleX.isEmpty() ) return;
    
    for ( int ballNum = 0; ballNum < prevParticleX.size()-1; ballNum++ ) {

      double x1 = particleX.elementAt(ballNum), y1 = particleY.elementAt(ballNum), radius1 = particleRadius.elementAt(ballNum), mass1 = particleMass.elementAt(ballNum);
      
      for ( int otherNum = ballNum+1; otherNum < prevParticleX.size(); otherNum++ ) {

        double x2 = particleX.elementAt(otherNum), y2 = particleY.elementAt(otherNum), radius2 = particleRadius.elementAt(otherNum), mass2 = particleMass.elementAt(otherNum);
        double dx = x1 - x2, dy = y1 - y2,
               distance = Math.sqrt( dx*dx + dy*dy ), angle = Math.toDegrees( Math.atan2(dy, dx) );

        // Overlap test; mass is the radius, as MakeParticle stores the same value in both lists.
        if ( distance < radius1 + radius2 ) {

          // pushes particles out of each other mathematically
          double x5 = x1 - radius1 * Math.cos( Math.toRadians(angle) ), y5 = y1 - radius1 * Math.sin( Math.toRadians(angle) );
          // x5,y5 and x6,y6 are the points on each circle facing the other, and their gap equals
          // radius1 + radius2 - distance; e.g. radii 10 and 10 with centres 16 apart give error 4.
          // When the centres coincide, atan2(0,0) is 0, so the push is along x.
          double x6 = x2 + radius2 * Math.cos( Math.toRadians(angle) ), y6 = y2 + radius2 * Math.sin( Math.toRadians(angle) );
          dx = x5 - x6; dy = y5 - y6;
          double error = Math.sqrt( dx*dx + dy*dy );
                       
          // Particle 1 moves along the angle, away from particle 2, by error times
          // mass2/(mass1+mass2); particle 2 moves the opposite way by the other share, so with
          // equal masses and error 4 each moves 2 and they end 20 apart.
          x1 += ( Math.cos( Math.toRadians(angle) ) * ( error * ( mass2 / ( mass1 + mass2 ) ) ) );
          y1 += ( Math.sin( Math.toRadians(angle) ) * ( error * ( mass2 / ( mass1 + mass2 ) ) ) );
          x2 += ( Math.cos( Math.toRadians(angle + 180) ) * ( error * ( mass1 / ( mass1 + mass2 ) ) ) );
          y2 += ( Math.sin( Math.toRadians(angle + 180) ) * ( error * ( mass1 / ( mass1 + mass2 ) ) ) );
      
          particleX.set( ballNum, x1 ); particleY.set( ballNum, y1 );
          particleX.set( otherNum, x2 ); particleY.set( otherNum, y2 );

        }
        
      }
      
    }
    
  }
  
  /**
   * Restores each stick's rest length in full on every pass: a positive error (stretched) pulls
   * both ends together, a negative one pushes them apart, split by mass like collisions. Example:
   * rest 50, now 60, equal masses, so each end moves 5 toward the other. run repeats this with
   * collisions so that fixing one does not leave the other broken.
   */
  public void HandleConstraints(){
    
    if ( constraintLength.isEmpty() ) return;

    for ( int counter = 0; counter < constraintLength.size(); counter++ ){
      
      int point1 = constraintPoint1.elementAt(counter),
          point2 = constraintPoint2.elementAt(counter);
      
      double mass1 = particleMass.elementAt(point1),
             mass2 = particleMass.elementAt(point2),
             x1 = particleX.elementAt(point1),
             y1 = particleY.elementAt(point1),
             x2 = particleX.elementAt(point2),
             y2 = particleY.elementAt(point2),
             length = constraintLength.get(counter),
             dx = x1 - x2,
             dy = y1 - y2,
             distance = Math.sqrt( dx*dx + dy*dy),
             angle = -Math.atan2(dy, dx),
             error = distance - length, newX1, newY1, newX2, newY2;
      
      // maintains stick lengths
      newX1 = x1 - (error * (mass2 / (mass1 + mass2)) * Math.cos(angle));
      // The y lines use opposite signs to the x lines because angle is the negated atan2, so
      // sin(angle) is -dy/distance; both axes still move along the line between the centres. Zero
      // distance gives atan2(0,0) = 0, so the correction goes along x.
      newY1 = y1 + (error * (mass2 / (mass1 + mass2)) * Math.sin(angle));
      newX2 = x2 + (error * (mass1 / (mass1 + mass2)) * Math.cos(angle));
      newY2 = y2 - (error * (mass1 / (mass1 + mass2)) * Math.sin(angle));
      
      particleX.set( point1, newX1 );
      particleY.set( point1, newY1 );       
      particleX.set( point2, newX2 );
      particleY.set( point2, newY2 );      
      
    }
    
  }
  
  /**
   * Like HandleConstraints, but each correction is scaled by springConstant/100 and run applies it
   * once per step, so a spring closes only part of its error at a time; with previous positions
   * untouched the leftover shows as oscillation. Example: springConstant 10, stretched by 20,
   * equal masses, so each end moves 1 toward the other.
   */
  public void HandleSprings(){
    
    if ( springLength.isEmpty() ) return;

    for ( int counter = 0; counter < springLength.size(); counter++ ){
      
      int point1 = springPoint1.elementAt(counter),
          point2 = springPoint2.elementAt(counter);
      
      double mass1 = particleMass.elementAt(point1),
             mass2 = particleMass.elementAt(point2),
             x1 = particleX.elementAt(point1),
             y1 = particleY.elementAt(point1),
             x2 = particleX.elementAt(point2),
             y2 = particleY.elementAt(point2),
             length = springLength.get(counter),
             dx = x1 - x2,
             dy = y1 - y2,
             distance = Math.sqrt( dx*dx + dy*dy),
             angle = -Math.atan2(dy, dx),
             error = distance - length,
             newX1, newY1, newX2, newY2;
      
      // pulls spring lengths back toward their rest length, scaled by the spring rate
      newX1 = x1 - (error * (springConstant * 0.01) * (mass2 / (mass1 + mass2)) * Math.cos(angle));
      // Same sign pattern as the stick update, because angle is the negated atan2.
      newY1 = y1 + (error * (springConstant * 0.01) * (mass2 / (mass1 + mass2)) * Math.sin(angle));
      newX2 = x2 + (error * (springConstant * 0.01) * (mass1 / (mass1 + mass2)) * Math.cos(angle));
      newY2 = y2 - (error * (springConstant * 0.01) * (mass1 / (mass1 + mass2)) * Math.sin(angle));
      
      particleX.set( point1, newX1 );
      particleY.set( point1, newY1 );       
      particleX.set( point2, newX2 );
      particleY.set( point2, newY2 );      
      
    }
    
  }
  
  /**********************************************************************************************/
  /********************************** Applet Methods ********************************************/
  /**********************************************************************************************/
  
  public void init(){

    // An 800 by 600 play area inside the walls plus a 15 px strip below for the HELP and OPTIONS
    // bar.
    setSize(800, 615);
    setCursor(cursor);
    
    // Columns 0 to 629 get hills of height 400 plus sin(column degrees) times 100 (column 90 gives
    // 500, lower on screen since y grows downward), columns 630 to 799 sit flat at 300, and
    // columns 270 to 359 are then overwritten flat at 400; columns 800 and up keep 0 until
    // EditTerrain copies edge heights into them.
    counter = 0;
    while ( counter < 630 ){
      ground[counter] = 400 + Math.sin( Math.toRadians(counter) ) * 100;
      counter++;
    }
    counter = 630;
    while ( counter < 800 ){ ground[counter] = 300; counter++;}
    counter = 270;
    while ( counter < 360 ){ ground[counter] = 400; counter++;}
    
    // Sound files are looked up relative to the applet's code base; each one-shot clip is then
    // played and stopped at once, while loop waits for start.
    stick = getAudioClip(getCodeBase(), "psounds/stick.wav");
    boing = getAudioClip(getCodeBase(), "psounds/boing.wav");
    loop = getAudioClip(getCodeBase(), "psounds/loop.wav");
    twang = getAudioClip(getCodeBase(), "psounds/twang.wav");
    pop = getAudioClip(getCodeBase(), "psounds/pop.wav");

    stick.play(); stick.stop();
    boing.play(); boing.stop();
    twang.play(); twang.stop();
    pop.play(); pop.stop();
    
  }
  
  /**
   * Clears held-key flags even while an overlay is open, so a key pressed before opening a menu is
   * not left stuck; 119 is the code for w, and releasing w with a sling particle pending launches
   * it, the same as releasing the mouse.
   */
  public boolean keyUp(Event e, int key){

    if ( key == 119 ){
      wPressed = false;
      if ( addParticle ) FinalizeParticle();
    }
    if( key == 101 ) ePressed = false;
    if( key == 97 ) aPressed = false;
    if( key == 115 ) sPressed = false;
    if( key == 100 ) dPressed = false;
    if ( key == 32 ) spacePressed = false;
    
    return true;
    
  }
  
  /**
   * Flags are set first and the combination checks below read the updated values. Each mode acts
   * only when its key is the sole one held, and a sling particle pending under w blocks the a, s
   * and d actions.
   */
  public boolean keyDown(Event e, int key){
    
    if ( options || paused ) return true;

    if( key == 119 )  wPressed = true; 
    if( key == 101 )  ePressed = true;
    if( key == 97 )  aPressed = true;
    if( key == 115 )  sPressed = true;
    // d deletes the selection on the same event that sets its flag; repeats while held find
    // selected already cleared and remove nothing.
    if ( key == 100 && !sPressed && !wPressed && !ePressed && !aPressed ){ DeleteParticles(); dPressed = true;}
    // q flips gravity on each key-down event.
    if ( key == 113 ){
      if ( gravity ) gravity = false;
      else gravity = true;
    }
    if ( key == 32 )  spacePressed = true;
    
    // a alone with both slots filled makes a stick; s alone does the same for a spring.
    if ( !wPressed && !ePressed && aPressed && !sPressed && !dPressed ) // connects two particles...
      if ( prevParticleX.size() > 0 )
        if ( selected[0] != -1 && selected[1] != -1 )
          CreateConstraint( selected[0], selected[1] );
    
    if ( !wPressed && !ePressed && !aPressed && sPressed && !dPressed ) // connects two particles with a spring...
      if ( prevParticleX.size() > 0 )
        if ( selected[0] != -1 && selected[1] != -1 )
          CreateSpring( selected[0], selected[1] );

    // k alone clears all particles, sticks and springs.
    if ( key == 107 && !wPressed && !ePressed && !aPressed && !sPressed && !dPressed ) // deletes everything from memory
      Terminate();

    return true;
    
  }
  
  /**
   * Appends to the current-position, radius, mass and colour lists only, so the particle stays
   * pending until FinalizeParticle adds its previous position. Mass equals radius, so bigger
   * particles yield less in collisions, sticks and springs.
   */
  public void MakeParticle(int x, int y){
    
    double col;
    
    particleX.addElement( (double) x);
    particleY.addElement( (double) y);
    particleRadius.addElement( pRadius);
    particleMass.addElement( pRadius);
 
    if ( color != 9 ) particleColor.addElement( color );
    else {
      // A uniform value in [0,80) is mapped in bands of 10 to codes 1 to 8, each with equal
      // chance; e.g. 37.2 gives 4.
      col = Math.random() * 80;
      if ( col < 10 ) col = 1;
      else if ( col < 20 ) col = 2;
      else if ( col < 30 ) col = 3;
      else if ( col < 40 ) col = 4;
      else if ( col < 50  ) col = 5;
      else if ( col < 60  ) col = 6;
      else if ( col < 70 ) col = 7;
      else col = 8;
      
      particleColor.addElement( (int) col );
    }
  
    addParticle = true;
    
  }
  
  /**
   * Dragging below the ground line drops a grabbed particle; the x bounds keep the ground index in
   * range. Terrain editing needs space with no mode key held.
   */
  public boolean mouseDrag(Event e, int x, int y){

    mouseX = x; mouseY = y;
    if ( x > 0 && x < 800 && y > ground[x] ) mouseClicked = false;
    if ( spacePressed && x > 0 && x < 800 && !wPressed && !ePressed && !aPressed && !sPressed && !dPressed ) EditTerrain();
    return true;
    
  }
  
  /**
   * While an overlay is open, clicks go only to it: in help, a click inside the box at 295 to 505
   * by 195 to 405 keeps it open and any other click closes it. In options, the hit boxes repeat
   * the rectangles PaintOptions draws at the same index and yIndex offsets, so both must change
   * together; e.g. the radius minus box spans x 710 to 720, y 396 to 406. A click inside the panel
   * that hits no control keeps it open; outside it closes.
   */
  public boolean mouseDown(Event e, int x, int y){

    prevMouseX = x; prevMouseY = y;
    mouseX = x; mouseY = y;
    
    if ( paused || options ){
      if ( paused ){
         if ( x > 295 && x < 505 && y > 195 && y < 405 ) paused = true;
         else paused = false;
      }
      
      else if ( options ){
      if ( x > 419 + index && x < 429 + index && y > 205 + yIndex && y < 215 + yIndex ){
        // Radius is bounded to 5 to 20 and only affects particles made later.
        if ( pRadius > 5 ) pRadius--;
      }
      else if ( x > 470 + index && x < 480 + index && y > 205 + yIndex && y < 215 + yIndex ){
        if ( pRadius < 20 ) pRadius++;
      }
      else if ( x > 419 + index && x < 429 + index && y > 225 + yIndex && y < 235 + yIndex ){
        // gravityPull is bounded to 10 to 200 in steps of 2, i.e. 0.10 to 2.00 px of fall speed
        // added per step.
        if ( gravityPull > 10 ) gravityPull -= 2;
      }
      else if ( x > 470 + index && x < 480 + index && y > 225 + yIndex && y < 235 + yIndex ){
        if ( gravityPull < 200 ) gravityPull += 2;
      }
      else if ( x > 419 + index && x < 429 + index && y > 245 + yIndex && y < 255 + yIndex ){
        // springConstant is bounded to 2 to 50, i.e. 2% to 50% of a spring's error fixed per step.
        if ( springConstant > 2 ) springConstant -= 2;
      }
      else if ( x > 470 + index && x < 480 + index && y > 245 + yIndex && y < 255 + yIndex ){
        if ( springConstant < 50 ) springConstant += 2;
      }
      else if ( x > 419 + index && x < 429 + index && y > 345 + yIndex && y < 355 + yIndex ){
        // Colour codes wrap through 1 to 9, where 9 means random.
        color--;
        if ( color < 1 ) color = 9;
      }
      else if ( x > 470 + index && x < 480 + index && y > 345 + yIndex && y < 355 + yIndex ){
        color++;
        if ( color > 9 ) color = 1;
      }
      else if ( x > 415 + index && x < 435 + index && y > 264 + yIndex && y < 278 + yIndex ) collisions = true;
      else if ( x > 465 + index && x < 485 + index && y > 264 + yIndex && y < 278 + yIndex ) collisions = false;
      else if ( x > 415 + index && x < 435 + index && y > 284 + yIndex && y < 298 + yIndex ) constraints = true;
      else if ( x > 465 + index && x < 485 + index && y > 284 + yIndex && y < 298 + yIndex ) constraints = false;
      else if ( x > 415 + index && x < 435 + index && y > 304 + yIndex && y < 318 + yIndex ) springs = true;
      else if ( x > 465 + index && x < 485 + index && y > 304 + yIndex && y < 318 + yIndex ) springs = false;
      else if ( x > 415 + index && x < 435 + index && y > 324 + yIndex && y < 338 + yIndex ){ sound = true; loop.loop(); }
      else if ( x > 465 + index && x < 485 + index && y > 324 + yIndex && y < 338 + yIndex ){ sound = false; loop.stop(); }

      
      else if ( x > 586 && x < 795 && y > 386 && y < 595 ) options = true;
      else options = false;
      
      }

    }
    else{

    // w alone places a new particle at the click, unless one is still pending.
    if ( wPressed && !ePressed && !aPressed && !sPressed && !dPressed && !addParticle && !spacePressed )
      MakeParticle(x, y);
    
    // e alone grabs the nearest particle.
    if ( !wPressed && ePressed && !aPressed && !sPressed && !dPressed && !spacePressed ) 
      if ( prevParticleX.size() > 0 )
        GrabParticle(x, y);
    
    // With no key held, a click toggles selection of whatever particle it lands in.
    if ( !wPressed && !ePressed && !aPressed && !sPressed && !dPressed && !spacePressed )
      if ( prevParticleX.size() > 0 ) 
        SelectParticle(x, y);
    
    // Bottom bar regions matching the HELP and OPTIONS labels drawn by PaintInstructions.
    if ( x > 5 && x < 50 && y > 595 && y < 615 ) paused = true;
    if ( x > 725 && x < 795 && y > 595 && y < 615 && !options ) options = true;
    
    }

    return true;
    
  }
  
  /**
   * Leaving the applet ends a pull, a grab and terrain editing, since no mouseUp or keyUp for them
   * may arrive.
   */
  public boolean mouseExit(Event e, int x, int y){
    
    if ( addParticle ) FinalizeParticle();
    spacePressed = false;
    mouseClicked = false;
    return true;
    
  }
  
  /**
   * Releasing the button launches a pending particle and releases a grab.
   */
  public boolean mouseUp(Event e, int x, int y){

    if ( addParticle ) FinalizeParticle();
    mouseClicked = false;
    return true;
    
  }
  
  /**
   * Draw order sets layering: sticks and springs under particle fills, selection spokes and black
   * outlines over them, then sling, walls, ground, bottom bar and last the overlay. PaintGround
   * sets no colour, so it draws in the black left by PaintWalls.
   */
  public void paint(Graphics g){

    // Skipped when no particle is finalized; a pending particle is still shown by PaintSlingShot
    // below.
    if ( !prevParticleX.isEmpty() ){
      
    if ( !constraintLength.isEmpty() && constraints )
      PaintConstraints( g );
    if ( !springLength.isEmpty() && springs )
      PaintSprings( g );

    PaintParticles( g );
    PaintSelected( g );
    PaintOuterCircle( g );

    }
    
    if ( addParticle ) PaintSlingShot(g);
    PaintWalls( g );
    PaintGround( g );
    PaintInstructions( g );
    
    if ( paused ) PaintHelp( g );
    
    else if ( options ) PaintOptions( g );
    
  }

  /**
   * These paint methods share the counter field among themselves; run() counts with its own
   * locals, so the two threads never step on each other's count.
   */
  public void PaintConstraints(Graphics g){

    g.setColor( Color.red );
    counter = 0;
    
    // One red line per stick between the current centres, cut to int pixels.
    while ( counter < constraintLength.size() ){

      int point1 = constraintPoint1.get(counter),
          point2 = constraintPoint2.get(counter);
      
      double x1 = particleX.get(point1),
             y1 = particleY.get(point1),
             x2 = particleX.get(point2),
             y2 = particleY.get(point2);
      
      g.drawLine( (int) x1, (int) y1, (int) x2, (int) y2 );
      
      counter++;
      
    }
    
  }

  /**
   * One vertical line per column from the ground height to the bottom edge, filling the terrain as
   * a solid shape.
   */
  public void PaintGround(Graphics g){

    counter = 5;
    while ( counter < 795 ){
      g.drawLine( counter, (int) ground[counter], counter, 615);
      counter++;
    }
    
  }
  
  /**
   * Five nested rectangles, each 1 px larger, make a thick border; the filled box matches the area
   * mouseDown treats as inside help.
   */
  public void PaintHelp(Graphics g){

    g.setColor(Color.lightGray);
    g.fillRect(300, 200, 200, 200);
    
    g.setColor(Color.darkGray);
    for ( int count = 0; count < 5; count++ )
      g.drawRect(300-count, 200-count, 200+2*count, 200+2*count);
    
    g.setColor( Color.black);
    
    g.drawString(  "q = turn on / off gravity", 310, 215 );
    g.drawString(  "w = make particle", 310, 235 );
    g.drawString(  "e = grab nearest particle", 310, 255 );
    g.drawString(  "a = have two selected to make ", 310, 275 );
    g.drawString(  "           stick constraint", 310, 295);
    g.drawString(  "s = have two selected to make", 310, 315 );
    g.drawString(  "           spring constraint", 310, 335 );
    g.drawString(  "d = delete selected particles", 310, 355 );
    g.drawString(  "space = edit terrain", 310, 375 );
    g.drawString(  "k = delete everything", 310, 395 );
    
  }
  
  /**
   * Label positions match the click regions in mouseDown: HELP over x 5 to 50 and OPTIONS over 725
   * to 795.
   */
  public void PaintInstructions(Graphics g){

    g.setColor( Color.darkGray );
    g.fillRect(5, 596, 791, 19);
    
    g.setColor( Color.white);
    g.drawString( "HELP", 12, 610 );
    g.drawString( "OPTIONS", 735, 610 );
    g.drawString( "PARTICLE SANDBOX", 340, 610 );
    
  }
 
  /**
   * The panel and its border fall within the region mouseDown treats as inside options (586 to 795
   * by 386 to 595); every label and control is offset by index and yIndex.
   */
  public void PaintOptions(Graphics g){
    
    g.setColor(Color.lightGray);
    g.fillRect(591, 391, 200, 200);
    
    g.setColor(Color.darkGray);
    for ( int count = 0; count < 5; count++ )
      g.drawRect(591-count, 391-count, 200+2*count, 200+2*count);
    
    g.setColor( Color.black);
    
    g.drawString(  "Particle Radius", 310 + index, 215 + yIndex );
    g.drawString(  "Gravity", 310 + index, 235 + yIndex );
    g.drawString(  "Spring Rate", 310 + index, 255 + yIndex );
    g.drawString(  "Particle Collisions", 310 + index, 275 + yIndex ); 
    g.drawString(  "Show Sticks", 310 + index, 295 + yIndex );
    g.drawString(  "Show Springs", 310 + index, 315 + yIndex );
    g.drawString(  "Sound", 310 + index, 335 + yIndex );
    g.drawString(  "Particle Color", 310 + index, 355 + yIndex );

    g.drawString( "" + pRadius, 445 + index, 215 + yIndex );
    // Three-digit values start 8 px further left than shorter ones, and a spring rate below 10
    // gets a leading 0, so the digits stay aligned.
    if ( gravityPull >= 100 ) g.drawString( "" + ( gravityPull ), 440 + index, 235 + yIndex );
    else g.drawString( "" + ( gravityPull ), 448 + index, 235 + yIndex );
    if ( springConstant >= 10 ) g.drawString( "" + ( springConstant ), 448 + index, 255 + yIndex );
    else g.drawString( "0" + ( springConstant ), 448 + index, 255 + yIndex );
    
    
    // Dots drawn over the numbers at a fixed x make gravity and spring rate read as hundredths,
    // e.g. 100 as 1.00, matching the 0.01 scaling in the physics.
    g.drawString( ".", 445 + index, 235 + yIndex );
    g.drawString( ".", 445 + index, 255 + yIndex );
    g.drawString( "-               +", 423 + index, 215 + yIndex );
    g.drawString( "-               +", 423 + index, 235 + yIndex );
    g.drawString( "-               +", 423 + index, 255 + yIndex );
    g.drawString( "<               >", 421 + index, 355 + yIndex );
    g.drawString( "on            off", 418 + index, 275 + yIndex );
    g.drawString( "on            off", 418 + index, 295 + yIndex );
    g.drawString( "on            off", 418 + index, 315 + yIndex );
    g.drawString( "on            off", 418 + index, 335 + yIndex );
    
    
    g.drawRect( 419 + index, 205 + yIndex, 10, 10 );
    g.drawRect( 470 + index, 205 + yIndex, 10, 10 );
    g.drawRect( 419 + index, 225 + yIndex, 10, 10 );
    g.drawRect( 470 + index, 225 + yIndex, 10, 10 );
    g.drawRect( 419 + index, 245 + yIndex, 10, 10 );
    g.drawRect( 470 + index, 245 + yIndex, 10, 10 );
    g.drawRect( 419 + index, 345 + yIndex, 10, 10 );
    g.drawRect( 470 + index, 345 + yIndex, 10, 10 );
    
    // A box around on or off marks each toggle's current state.
    if ( collisions ) g.drawRect( 415 + index, 264 + yIndex, 20, 14);
    else g.drawRect( 465 + index, 264 + yIndex, 20, 14);
    if ( constraints ) g.drawRect( 415 + index, 284 + yIndex, 20, 14);
    else g.drawRect( 465 + index, 284 + yIndex, 20, 14);
    if ( springs ) g.drawRect( 415 + index, 304 + yIndex, 20, 14);
    else g.drawRect( 465 + index, 304 + yIndex, 20, 14);
    if ( sound ) g.drawRect( 415 + index, 324 + yIndex, 20, 14);
    else g.drawRect( 465 + index, 324 + yIndex, 20, 14);
    
    // Name of the colour code for new particles, matching the mapping in PaintParticles.
    if ( color == 1 )
      g.drawString("red", 440 + index, 355 + yIndex); 
    else if ( color == 2 )
      g.drawString("blue", 440 + index, 355 + yIndex);   
    else if ( color == 3 )
      g.drawString("yellow", 433 + index, 355 +yIndex);    
    else if ( color == 4 )
      g.drawString("orange", 431 + index, 355 + yIndex);    
    else if ( color == 5 )
      g.drawString("purple", 433 + index, 355 + yIndex); 
    else if ( color == 6 )
      g.drawString("green", 436 + index, 355 + yIndex); 
    else if ( color == 7 )
      g.drawString("black", 437 + index, 355 + yIndex); 
    else if ( color == 8 )
      g.drawString("white", 437 + index, 355 + yIndex); 
    else if ( color == 9 )
      g.drawString("rand", 440 + index, 355 + yIndex); 
    
    // Credit line at the foot of the panel.
    g.drawString("Created by:", 350 + index, 380 + yIndex);
    g.drawString("Alex Sample", 360 + index, 392 + yIndex);
    
  }
  
  /**
   * Black outline over each finalized particle's fill, using the same centre and radius.
   */
  public void PaintOuterCircle(Graphics g){
    
    g.setColor( Color.black );
    counter = 0;
    
    while ( counter < prevParticleX.size() ){
      double x = particleX.elementAt(counter),
             y = particleY.elementAt(counter),
             rad = particleRadius.elementAt(counter);
      
      g.drawOval( (int) ( x - rad ), (int) ( y - rad ), (int) ( rad * 2 ), (int) ( rad * 2 ) );
      counter++;
    }
    
  }
  
  public void PaintParticles(Graphics g){
    
    g.setColor( Color.red );
    counter = 0;
    
    while ( counter < prevParticleX.size() ){
      double x = particleX.elementAt(counter),
             y = particleY.elementAt(counter),
             rad = particleRadius.elementAt(counter);
      
      // Codes 1 to 7 pick a colour; 8 and anything else draw white.
      int col = particleColor.elementAt(counter);
      if ( col == 1 )
        g.setColor( Color.red);
      else if ( col == 2 )
        g.setColor( Color.blue );
      else if ( col == 3 )
        g.setColor( Color.yellow );
      else if ( col == 4 )
        g.setColor( Color.orange );
      else if ( col == 5 )
        g.setColor( Color.magenta );
      else if ( col == 6 )
        g.setColor( Color.green );
      else if ( col == 7 )
        g.setColor( Color.black);
      else g.setColor( Color.white);

      g.fillOval( (int) ( x - rad ), (int) ( y - rad ), (int) ( rad * 2 ), (int) ( rad * 2 ) );
      counter++;
    }
    
  }
  
  /**
   * Marks each selected particle with eight spokes at 45-degree steps from its centre to its edge;
   * black particles (code 7) get yellow spokes to stay visible.
   */
  public void PaintSelected(Graphics g){

    double x, y, rad; int col;
    
    g.setColor( Color.black );
    if ( selected[0] != -1 ){
       x = particleX.elementAt(selected[0]);
       y = particleY.elementAt(selected[0]);
       rad = particleRadius.elementAt(selected[0]);
       col = particleColor.elementAt(selected[0]);

      if ( col == 7 )
        g.setColor( Color.yellow );
      
      counter = 0;
      while ( counter < 360 ){
        g.drawLine( (int) x, (int) y, (int) ( x + Math.cos(Math.toRadians(counter)) * rad ),
                                     (int) ( y + Math.sin(Math.toRadians(counter)) * rad ) );
        counter += 45;
      }
      
    }
    // Reset to black so a yellow from the first mark does not carry over to the second.
    g.setColor( Color.black );
    
    if ( selected[1] != -1 ){
     x = particleX.elementAt(selected[1]);
     y = particleY.elementAt(selected[1]);
     rad = particleRadius.elementAt(selected[1]);
     col = particleColor.elementAt(selected[1]);

    if ( col == 7 )
      g.setColor(Color.yellow );

    counter = 0;
    while ( counter < 360 ){
      g.drawLine( (int) x, (int) y, (int) ( x + Math.cos(Math.toRadians(counter)) * rad ),
                                   (int) ( y + Math.sin(Math.toRadians(counter)) * rad ) );
      counter += 45;
    }
    
    }
   
  }
  
  /**
   * Line from the mouse to the pending particle, the last entry of particleX, plus a 4 px dot on
   * it; paint calls this only while addParticle is true.
   */
  public void PaintSlingShot(Graphics g){
    
    g.setColor(Color.blue);
    
    double x1 = mouseX, y1 = mouseY,
           x2 = particleX.lastElement(), y2 = particleY.lastElement();
    
    g.drawLine( (int) x1, (int) y1, (int) x2, (int) y2 );
    g.fillOval( (int) x2 - 2, (int) y2 - 2, 4, 4 );
    
  }
  
  /**
   * Draws each spring as a zigzag between the two circle edges: the line from centre to centre is
   * cut where it leaves each circle, the gap is split into five parts, and each part gets one
   * point offset to each side by the smaller radius. Example: gap 50 gives increment 10, top
   * points at 2.5, 12.5 up to 42.5 and bottom points at 7.5, 17.5 up to 47.5 px from the start
   * edge.
   */
  public void PaintSprings(Graphics g){

    double[][] topPoint = new double[5][12];
    double[][] bottomPoint = new double[5][2];
    
    g.setColor( Color.blue );
    counter = 0;
    
    double x1, y1, x2, y2, angle, distance = 0, smallRad, rad1, rad2,
           dx, dy, startX, startY, endX, endY, increment;

    while ( counter < springLength.size() ){

      int point1 = springPoint1.get(counter),
          point2 = springPoint2.get(counter);
      
      x1 = particleX.get(point1);
      y1 = particleY.get(point1);
      x2 = particleX.get(point2);
      y2 = particleY.get(point2);
      rad1 = particleRadius.elementAt(point1);
      rad2 = particleRadius.elementAt(point2);
      
      if ( rad1 > rad2 ) smallRad = rad2;
      else smallRad = rad1;

      dx = x1 - x2; dy = y1 - y2;
      angle = -Math.toDegrees( Math.atan2(dy, dx) );
      // -angle is the direction from particle 2 to particle 1, so start lies on particle 1's edge
      // facing particle 2 and end on particle 2's edge facing particle 1.
      startX = x1 - Math.cos( Math.toRadians(-angle) ) * rad1;
      startY = y1 - Math.sin( Math.toRadians(-angle) ) * rad1;
      endX = x2 + Math.cos( Math.toRadians(-angle) ) * rad2;
      endY = y2 + Math.sin( Math.toRadians(-angle) ) * rad2;
      dx = startX - endX; dy = startY - endY;
      distance = Math.sqrt(dx*dx+dy*dy);
      increment = distance / 5;
      
      // Short lines from each centre to its edge point join the zigzag to the particles.
      g.drawLine( (int) x1, (int) y1, (int) startX, (int) startY );
      g.drawLine( (int) x2, (int) y2, (int) endX, (int) endY );

      for ( int count = 1; count < 6; count++ ){
        topPoint[count-1][0] = startX + ( smallRad * Math.cos( Math.toRadians(-angle+90) ) ) - ( count * ( ( Math.cos( Math.toRadians(-angle) ) * increment ) ) )
                               + ( increment * 0.75 * Math.cos( Math.toRadians(-angle) ) );
        topPoint[count-1][1] = startY + ( smallRad * Math.sin( Math.toRadians(-angle+90) ) ) - ( count * ( ( Math.sin( Math.toRadians(-angle) ) * increment ) ) )
                               + ( increment * 0.75 * Math.sin( Math.toRadians(-angle) ) );
        bottomPoint[count-1][0] = startX + ( smallRad * Math.cos( Math.toRadians(-angle-90) ) ) - ( count * ( ( Math.cos( Math.toRadians(-angle) ) * increment ) ) )
                                  + ( increment * 0.25 * Math.cos( Math.toRadians(-angle) ) );
        bottomPoint[count-1][1] = startY + ( smallRad * Math.sin( Math.toRadians(-angle-90) ) ) - ( count * ( ( Math.sin( Math.toRadians(-angle) ) * increment ) ) )
                                  + ( increment * 0.25 * Math.sin( Math.toRadians(-angle) ) );
      }
      
      for ( int count = 0; count < 5; count++ ){
        
        // Each top point joins the bottom point of its part, and each bottom point joins the next
        // part's top point, giving a continuous zigzag.
        g.drawLine( (int) topPoint[count][0], (int) topPoint[count][1], (int) bottomPoint[count][0], (int) bottomPoint[count][1] );
        if ( count < 4 )
          g.drawLine( (int) bottomPoint[count][0], (int) bottomPoint[count][1], (int) topPoint[count+1][0], (int) topPoint[count+1][1] );
        
      }

      // Ends of the zigzag joined to the two edge points.
      g.drawLine( (int) topPoint[0][0], (int) topPoint[0][1], (int) startX, (int) startY );
      g.drawLine( (int) bottomPoint[4][0], (int) bottomPoint[4][1], (int) endX, (int) endY );
      
      counter++;
    }
    
  }
  
  public void PaintWalls(Graphics g){

    g.setColor( Color.black);
    counter = 0;
    
    // Four segments between five points close the rectangle, since the last point repeats the
    // first.
    while( counter < 4 ){
      g.drawLine( wall[counter][0], wall[counter][1], wall[counter+1][0], wall[counter+1][1] );
      counter++;
    }
    
  }
  
  /**
   * Removes the same index from all three stick lists so they stay aligned.
   */
  public void RemoveConstraint(int constraintIndex){

    constraintLength.removeElementAt(constraintIndex);
    constraintPoint1.removeElementAt(constraintIndex);
    constraintPoint2.removeElementAt(constraintIndex);
    
  }
  
  /**
   * Removes the particle from all seven particle lists, then fixes links: first drops every stick
   * and spring that used it, then lowers indices above it by one. The order matters, because
   * shifting first would turn a link to the next particle into a match and delete it. Example:
   * removing 3 drops stick (3,7) and turns (1,5) into (1,4).
   */
  public void RemoveParticle(int particleIndex){
    
   particleX.removeElementAt( particleIndex );
   particleY.removeElementAt( particleIndex );
   prevParticleX.removeElementAt( particleIndex );
   prevParticleY.removeElementAt( particleIndex );
   particleRadius.removeElementAt( particleIndex );
   particleMass.removeElementAt( particleIndex );
   particleColor.removeElementAt( particleIndex );
   
   if ( !constraintLength.isEmpty() ){
     int constraintIndex;
     // Scans backward so removing an entry does not skip the one after it.
     for ( constraintIndex = constraintLength.size()-1; constraintIndex >= 0; constraintIndex--){
       // finds which constraints are being removed
       if (constraintPoint1.elementAt(constraintIndex) == particleIndex
           || constraintPoint2.elementAt(constraintIndex) == particleIndex){
         RemoveConstraint( constraintIndex );
       }
       
     }
     
     for ( constraintIndex = 0; constraintIndex < constraintLength.size(); constraintIndex++){
       
       // shifts down the particle indices of constraints that pointed past the removed particle
       if ( constraintPoint1.elementAt(constraintIndex) > particleIndex )
         constraintPoint1.set(constraintIndex, constraintPoint1.elementAt(constraintIndex) - 1);
       
       if ( constraintPoint2.elementAt(constraintIndex) > particleIndex )
         constraintPoint2.set(constraintIndex, constraintPoint2.elementAt(constraintIndex) - 1);
       
     }
     
   }
   
   if ( !springLength.isEmpty() ){
     int springIndex;
     // Same backward scan for springs.
     for ( springIndex = springLength.size()-1; springIndex >= 0; springIndex--){
       // finds which springs are being removed
       if (springPoint1.elementAt(springIndex) == particleIndex
           || springPoint2.elementAt(springIndex) == particleIndex){
         RemoveSpring( springIndex );
       }
       
     }
     
     for ( springIndex = 0; springIndex < springLength.size(); springIndex++){
       
       // shifts down the particle indices of springs that pointed past the removed particle
       if ( springPoint1.elementAt(springIndex) > particleIndex )
         springPoint1.set(springIndex, springPoint1.elementAt(springIndex) - 1);
       
       if ( springPoint2.elementAt(springIndex) > particleIndex )
         springPoint2.set(springIndex, springPoint2.elementAt(springIndex) - 1);
       
     }
     
   }
    
  }
  
  /**
   * Removes the same index from all three spring lists.
   */
  public void RemoveSpring(int springIndex){

    springLength.removeElementAt(springIndex);
    springPoint1.removeElementAt(springIndex);
    springPoint2.removeElementAt(springIndex);
    
  }
  
  /**
   * Endless loop: request a repaint, run one simulation step unless an overlay is open, then sleep
   * 20 ms. The thread starts at minimum priority and is set to maximum after each sleep.
   */
  public void run(){

    Thread.currentThread().setPriority( Thread.MIN_PRIORITY );
    
    while (true){
    
      repaint(); 
      
      // The step holds the applet's lock, so keys and clicks change the lists only between steps.
      if ( !paused && !options ) synchronized ( this ){ // the simulation only moves while no menu is open
      
        // Only finalized particles are integrated, since the count comes from the
        // previous-position list.
        if ( !prevParticleX.isEmpty() )
          for( int counter = 0; counter < prevParticleX.size(); counter++ )
            VerletIntegrator( counter );

        // Alternating collisions and sticks for a number of passes lets both settle together;
        // turning collisions off skips only the overlap part.
        for( int counter = 0; counter < iterations; counter++ ){
          if ( collisions ) HandleCollisions();
          HandleConstraints();
        }
        
        // Springs run once per step, after the passes, so their pull stays partial.
        HandleSprings();
        
        // Pinning comes last so the held particle sits exactly on the mouse; its previous position
        // is the last step's mouse point, so on release it keeps the mouse's last motion as
        // velocity.
        if ( mouseClicked && ePressed && !spacePressed ){
          particleX.set( joint, (double) mouseX);
          particleY.set( joint, (double) mouseY);
        } // moves the grabbed particle to the mouse (until mouse button is released)
      
      }
      
      try{
        // Sets the step rate near 50 per second, less the time each step takes.
        Thread.sleep(20);
      } catch (InterruptedException e){}
      
      Thread.currentThread().setPriority( Thread.MAX_PRIORITY );
      
    }
    
  }
  
  /**
   * Toggles selection of every particle whose circle contains the click, so overlapping circles
   * can all change on one click. Clicking a selected particle empties its slot and points
   * alternator at it; a new pick fills the alternator slot and flips it. Example: pick A fills
   * slot 0, B fills 1, C replaces A in slot 0.
   */
  public void SelectParticle(int x, int y){

    double x1, y1, dx, dy, distance;
    joint = 0;
    
    for( int b = 0; b < prevParticleX.size(); b++){
      x1 = particleX.elementAt(b); y1 = particleY.elementAt(b); // center of current particle # b
      dx = x1 - x; dy = y1 - y;
      distance = Math.sqrt( dx*dx + dy*dy );
      if ( distance < particleRadius.elementAt(b)){ // the mouse cursor is inside particle b
        if( selected[0] == b ){ // if the particle is already being selected, deselect it
          selected[0] = -1;
          alternator = 0;
        }
        else if( selected[1] == b ){
          selected[1] = -1;
          alternator = 1;
        }
        else{
          // alternates the points being selected
          selected[alternator] = b;
          if ( alternator == 0 ) alternator = 1;
          else alternator = 0;
        } 
      }
      
    }
    
  }
  
  public void start(){
    // A new thread is made on each start; the background loop plays only if sound is on.
    thread = new Thread(this); thread.start(); if ( sound ) loop.loop();
  }
  
  public void stop(){
    // Stops the loop clip and the simulation thread; a later start makes a fresh one.
    loop.stop(); thread.stop(); thread = null;
  }
  
  /**
   * Writes the integrator's result for one particle: new becomes current and old becomes previous,
   * which sets its velocity for the next step.
   */
  public void StoreValues(int particleIndex){
    
    particleX.set(particleIndex, newX);
    particleY.set(particleIndex, newY);
    prevParticleX.set(particleIndex, oldX);
    prevParticleY.set(particleIndex, oldY);
    
  }
  
  /**
   * Empties every particle, stick and spring list and both selection slots.
   */
  public synchronized void Terminate(){
    springLength.removeAllElements();
    springPoint1.removeAllElements();
    springPoint2.removeAllElements();
    constraintLength.removeAllElements();
    constraintPoint1.removeAllElements();
    constraintPoint2.removeAllElements();
    particleX.removeAllElements();
    particleY.removeAllElements();
    prevParticleX.removeAllElements();
    prevParticleY.removeAllElements();
    particleRadius.removeAllElements();
    particleMass.removeAllElements();
    particleColor.removeAllElements();
    selected[0] = -1;
    selected[1] = -1;
    if ( sound ) pop.play();
  }
  
  /**
   * Draws the scene into the off-screen image, cleared to the background colour first, then copies
   * it to the screen in one drawImage.
   */
  public void update(Graphics g) {
   if (dbImage == null){
     dbImage = createImage(this.getSize().width, this.getSize().height);
     dbg = dbImage.getGraphics();
   }

   dbg.setColor (getBackground ());
   dbg.fillRect (0, 0, this.getSize().width, this.getSize().height);

   dbg.setColor (getForeground());
   paint (dbg);

   g.drawImage(dbImage, 0, 0, this);
 }  

  /**
   * Moves one particle one step through the shared fields oldX/oldY/newX/newY, which CheckWalls
   * and StoreValues also use; run is its only caller. It predicts the next position, keeps it
   * inside the walls, pushes it out of the nearest ground sample, and if the centre is still under
   * the ground searches outward for a free point before storing.
   */
  public void VerletIntegrator(int particleIndex){
    
    // The current position becomes the previous one that StoreValues writes.
    oldX = particleX.elementAt(particleIndex);
    oldY = particleY.elementAt(particleIndex);
    // the previous current positions

    double prevX = prevParticleX.elementAt(particleIndex),
           prevY = prevParticleY.elementAt(particleIndex),
           radius = particleRadius.elementAt(particleIndex);
    
    // 1.99x - 0.99prev is x + 0.99(x - prev), so 1% of velocity is lost each step; e.g. x 100 and
    // prev 98 give 101.98. Gravity adds gravityPull/100, 1.0 px per step at 100.
    newX = (1.99 * oldX) - (0.99 * prevX);
    if ( gravity )
      newY = (1.99 * oldY) - (0.99 * prevY) + gravityPull*0.01;
    else
      newY = (1.99 * oldY) - (0.99 * prevY);
    
    // Clamping first keeps the ground search columns within 5 to 795, and a wall hit sets old to
    // new so motion on that axis stops.
    CheckWalls((int)radius);
    
    // finds the ground point closest to the predicted position
    double minDistance = radius+1, distance;
    int minPoint = 0;
    
    // Checks the samples (column, ground height) from newX-radius up to newX+radius; the minimum
    // starts at radius+1, so only samples within the radius can be chosen.
    for( int count = (int) (newX - radius ); count < (int) ( newX + radius ); count++ ){

      double dx = newX - count, dy = newY - ground[count];
      distance = Math.sqrt( dx*dx + dy*dy );
      
      if ( distance < minDistance ){ minDistance = distance; minPoint = count; }

    }
    
    if ( minDistance <= radius ){
      
      // move is the overlap; angle points from the contact sample to the centre, positive when the
      // centre is above it on screen.
      double move = radius - minDistance, dx = newX - minPoint, dy = newY - ground[minPoint],
             angle = -Math.toDegrees( Math.atan2(dy,dx ) );

      if ( angle > 0 ){
        // Setting old to the pre-push position makes the push itself the particle's next velocity,
        // dropping its earlier motion; e.g. radius 10 and a sample 7 px straight below move it 3
        // px up.
        oldX = newX; oldY = newY;
        newX += Math.cos( Math.toRadians(angle) ) * move;
        newY -= Math.sin( Math.toRadians(angle) ) * move;
      }
      else{
        // Centre level with or below the contact: the direction is turned by 180 degrees so the
        // push is never downward, and it uses twice the overlap.
        angle += 180;
        oldX = newX; oldY = newY;
        newX += Math.cos( Math.toRadians(angle) ) * 2 * move;
        newY -= Math.sin( Math.toRadians(angle) ) * 2 * move;
      }

    }
    
    // The ground push may cross a wall, so the walls are applied again.
    CheckWalls((int)radius);
    if ( newY > ground[(int)newX] ){
      
      // searches outward in growing circles for a point above the ground
      int multiplier = (int) radius;
      double newPointX = newX, newPointY = newY;
      int angle = 0;
      
      // Tries points on circles around the centre, one degree at a time starting at the particle
      // radius and growing 1 px per full turn, until a point sits at least one radius above the
      // ground at its column; x is held to 5 to 795 so the lookup stays in range.
      while ( newPointY > ground[(int)newPointX] - radius ){
        
        newPointX = newX + ( multiplier * Math.cos( Math.toRadians(angle) ) );
        newPointY = newY + ( multiplier * Math.sin( Math.toRadians(angle) ) );
        angle++;
        
        // checking bounding box
        if ( newPointX > 795 ) newPointX = 795;
        if ( newPointX < 5 ) newPointX = 5;
        
        if ( angle == 360 ){ angle = 0; multiplier++; }
        
      }
      
      CheckWalls( (int) radius);
      // The jump from the trapped spot to the free point becomes the next step's velocity.
      oldX = newX; oldY = newY;
      newX = newPointX; newY = newPointY;
      
    }

    // Commits the result for this particle.
    StoreValues( particleIndex );
    
  }
  
}
