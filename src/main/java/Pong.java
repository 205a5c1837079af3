import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

public class Pong extends Applet implements Runnable
{
	//private data members
	private int yHumanPaddle = 45;
	private int yAIPaddle = 45;
	private int ballRadius = 2;
	private double yBallMovement;
	private double xBallMovement;
	private double yBallPosition;
	private double xBallPosition;
	private int humanScore = 0;
	private int aIScore = 0;
	private int keyboardLag = 0;
	private int direction = 1;
	private volatile Boolean startGame = false; // read by the run thread, set by a click
	private Boolean clicked = false;
	
	
	
	//Used to construct a font object for use in displaying the score and other information.
	Font f = new Font("Serif", Font.BOLD, 12);
	//used for the double buffering
	private Image dbImage;
	private Graphics dbg;
	//the game thread, ended when the applet stops
	Thread t;

	public void init()
	{	
		//if no score has passed the limit, or the mouse has not been clicked
		if(!(aIScore > 4 || humanScore > 4) || !clicked)
		{
			// Both scores zero means a fresh game: random serve from the centre (100, 55).
			if((aIScore == 0 && humanScore == 0))//then the game just started
			{
				//reset the scores
				aIScore = 0;
				humanScore = 0;
				//reset the click variable
				clicked = false;
				//randomly serve a ball upwards with randomly speed
				yBallMovement = (Math.random() * 2) - 1;
				xBallMovement = (Math.random() * 2) - 1;
				yBallPosition = 55;
				xBallPosition = 100;
				
				//move the ball
				moveBall();
			}
			else//else the game is still going on
			{
				// Ball left on the left side (human scored), so the next serve starts from the AI
				// paddle, moving right.
				if(xBallPosition < 100)//serve the ball to the Human from the Computers side
				{
					//print out a message that someone has scored
					repaint();
					//pause a little
					for(int counter = 0; counter<200000000; counter++);
					//reset ball position and movement.
					xBallMovement = 2;
					// Paddle top plus 10 is the middle of a 20-pixel paddle.
					yBallPosition = yAIPaddle + 10;
					xBallPosition = 7.5;
					
				}
				else if(xBallPosition > 100)
				{
					//if print out a message that someone has scored
					repaint();
					//pause a little
					for(int counter = 0; counter<200000000; counter++);
					//reset ball position and movement.
					xBallMovement = -2;
					yBallPosition = yHumanPaddle + 10;
					xBallPosition = 192.5;
				}
			}
		}
		else//else the game is over so reset the game to the beginning
		{
		
			//reset the scores
			aIScore = 0;
			humanScore = 0;
			//reset the click variable
			clicked = false;
			//randomly serve a ball upwards with randomly speed
			yBallMovement = (Math.random() * 2) - 1;
			xBallMovement = (Math.random() * 2) - 1;
			yBallPosition = 55;
			xBallPosition = 100;
			
			//move the ball
			moveBall();
		}
		// Overrides the random vertical speed chosen above, so every serve starts moving downward
		// at 2.
		yBallMovement = 2;

		setBackground(Color.black);

		setFont(f);

	}//end init();

	public void start()
	{
		t = new Thread(this);
		t.start();
	}//end start

	public void stop()
	{
		t.stop();
		t = null;
	}//end stop

	public void run()
	{
	
		//set background thread to lowest priority
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		while(true)
		{

			// Nothing moves until a mouse click sets startGame; the outer loop spins while it is
			// false.
			if(startGame)
			{
				while(!ballOutOfBounds())
				{
					//This is how we call the paint runnable which will draw the position of the ball and the paddles and whatever else.
					repaint();
					//This is how we call the runnable that will move the ball at each pass.
					moveBall();
					
					//call the function that will determine if the ball hit the floor or ceiling.
					//if so, the yBallMovement variable will be changed.
					testCeilingFloorCollision();
					
					// AI only tracks the ball on its own half while the ball moves toward it;
					// otherwise it drifts back to centre.
					if(xBallPosition < 100 && xBallMovement < 0)//if computer should start moving
					{
						//call the function that will move the ai paddle toward the ball position
						moveAIPaddle();
					}
					else//if the ball is serving toward the human, then don't track the ball with the paddle
					{
						//slowly bring paddle into center
						returnAIPaddle();
					}
					//IF the ball is on the right half of the board
					if(xBallPosition >= 193)//on the right side of the board
					{
						//call the function that will determine if the ball hit the right padlle.
						//if so, the movement variables will be changed.
						testHumanPaddleCollision();
					}
					else if(xBallPosition <=7)//on the left side of the board
					{
						//call the function that will determine if the ball hit the left bar.
						//if so, the movement variables will be changed.
						testAIPaddleCollision();
					}

					//If the ball is moving or if the ball is not moving and we are moving!
					
					if(keyboardLag > 0 && ((direction == 1 && yHumanPaddle < 85) || (direction == -1 && yHumanPaddle > 5)))
					{
						//add to the position of the right paddle based on the direction given
						yHumanPaddle += direction * 2;
					}


					// Momentum: after a key press the paddle keeps sliding 2 pixels a frame for up
					// to 20 frames, limited to 5..85.
					keyboardLag--;//subtract one for this pass


					if(keyboardLag < 0)//if this number has gotten below zero because keydown did not occur
					{
						keyboardLag = 0;
					}

					//pause the thread
					try
					{
						Thread.sleep(20);
					}catch(InterruptedException ie){}

					//set thread to highest priority to get through mouce and keyboard events quickly
					Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
				}
				//keep the game running for the next serve
				startGame = true;
				// The ball stopped past the right edge means the human missed, so the AI scores.
				if(xBallPosition > 100)
				{
					aIScore++;
				}
				else
				{
					humanScore++;
				}
				//if a score has reached the limit, the game is over
				if(aIScore > 4 || humanScore > 4)
				{
					startGame = false;
					//print the winner
					repaint();
				}
				clicked = false;
				//if a score has occurred(which means the ball has gone out of bounds)
				
				//then reinitialize the applet.
				
				init();
				
			}
		}//end while

	}//end run;

	public void paint(Graphics g)
	{
		//set the color of the ball and paddles
		g.setColor(Color.white);
		
		//draw the ball
		g.fillOval((int)xBallPosition - ballRadius, (int)yBallPosition - ballRadius, 2*ballRadius, 2*ballRadius);
		
		//draw the upper bar
		g.fillRect(0, 0, 200, 5);
		//draw the lower bar
		g.fillRect(0, 105, 200, 5);
		//draw the right paddle
		g.fillRect(195, yHumanPaddle, 4, 20);
		//draw the left bar
		g.fillRect(1, yAIPaddle, 4, 20);

		//draw the text for the score
		//Set the color of the score
		g.setColor(Color.blue);
		
		g.drawString("Score: " + aIScore, 0, 122);
		
		g.drawString("Score: " + humanScore, 150, 122);

		// Ball beyond 198 or below 2 is in the out zone; "OUT!" shows during the frame before the
		// next serve.
		if(xBallPosition > 198 || xBallPosition < 2)
		{
			g.drawString("OUT!", 95, 50);
		}
		if(!startGame)
		{
		
			g.drawString("Click to Start", 30, 30);
		}
		if(aIScore == 5)
		{
			g.drawString("You Lose!", 30, 90);
		}
		if(humanScore == 5)
		{
			g.drawString("You Win!", 30, 90);
		}
	}//end paint(Graphics g);
	
	/**
	*this method redraws the background
	*
	*@param g
	*/
	public void update(Graphics g)
	{
		// Offscreen buffer is made once at the first update; its size is fixed from then on even
		// if the applet is resized.
		if (dbImage == null)
		{
			dbImage = createImage (this.getSize().width, this.getSize().height);
			dbg = dbImage.getGraphics();
		}

		// clear screen in background
		dbg.setColor (getBackground());

		dbg.fillRect (0, 0, this.getSize().width, this.getSize().height);

		// draw elements in background
		dbg.setColor(getForeground());

		// Painting into the buffer and copying it in one drawImage avoids the flicker of clearing
		// the visible screen.
		paint (dbg);

		// draw image on the screen
		g.drawImage (dbImage, 0, 0, this);

	}//end update(Graphics g);

	/**
	*The moveBall method.
	*pre: ball has been initiated and has gone through init to establish initial ball direction
	*post: ball is moved at each pass 
	*/
	public boolean moveBall()
	{
		//check the ball movement to see if it is too slow in the horizontal
		//direction
		if(xBallMovement < 2 && xBallMovement > -2)
		{
			if (xBallMovement < 0)
			{
				xBallMovement = -2;
			}
			else
			{
				xBallMovement = 2;
			}
		}
		//check the ball movement to see if it is too slow in the vertical
		//direction
		if(yBallMovement < 0.5 && yBallMovement > -0.5)
		{
			if (yBallMovement < 0)
			{
				yBallMovement = -0.5;
			}
			else
			{
				yBallMovement = 0.5;
			}
		}
		//Check to see if the ball's spped is too fast.
		//Set it to the max if it is
		//Maximum x value of speed is 3.
		if(xBallMovement > 3)
		{
			xBallMovement = 3;
		}
		else if(xBallMovement < -3)
		{
			xBallMovement = -3;
		}
		
		//add to the position of the ball based on the speed
		xBallPosition += xBallMovement;
		yBallPosition += yBallMovement;

		//return true if the ball was moved
		return true;
	}//end moveBall();

	
	/**
	*This function will determine if the user wants to move his paddle
	*
	*@param e and key representing which key event occured.
	*/
	public boolean keyDown(Event e, int key)
	{
		//if the key is the up arrow, then move the right paddle up
		if (key==1004 && yHumanPaddle > 5)
		{
			//Decrement the paddle position
			yHumanPaddle -= 2;
			//set the direction variable to negative 1 which is the up direction
			direction = -1;
			//set the keyboardLag equal to 20, giving the user some "Momentum" paddle motion
			keyboardLag = 20;
		}
		//if the key is the down arrow, then move the right paddle down
		else if (key==1005 && yHumanPaddle < 85)
		{
			yHumanPaddle += 2;
			//set the direction variable to positive 1 which is the down direction
			direction = 1;
			//set the keyboardLag equal to 20, giving the user some "Momentum" paddle motion
			keyboardLag = 20;
		}
		
		//add to the keyboard lag value to be sure that user has moved keyboard
		if (key == 1004 || key == 1005)
		{
			keyboardLag++;
		}

		return true;
	}

	/**
	* This function will determine if the user has released a key.
	*
	*@param e and key representing which key event occurred.
	*/
	public boolean keyUp(Event e, int key)
	{
		//if the arrow key raised was a down arrow or an up arrow, set the keyboard 
		//lag equal to zero;
		if(key == 1005 || key == 1004)
		{
			keyboardLag = 0;
		}
		return true;
	}
	
	/**
	* This function will determine if the user has clicked on the window.
	*
	*@param e, x and y representing the mouse event and its position.
	*/
	
	public boolean mouseDown(Event e, int x, int y)
	{
		//a click during a rally leaves the ball alone
		if(startGame)
		{
			return true;
		}
		//if a mouse was clicked, start the game
		//set the variable false to true.
		startGame = true;	
		//call the init function
		clicked = true;
		init();
		
		return true;
	
	}
	
	/**
	*Function to return whether or not the ball has gone out of bounds.
	*pre: initiated ball and applet
	*post: If ball is out of bounds, return true. Otherwise, return false.
	*@param none.
	*@return boolean.
	**/
	public boolean ballOutOfBounds()
	{
		boolean out;
		// Limits 1 and 199 lie just inside the 200-pixel field; the loop in run stops as soon as
		// this is true.
		if(xBallPosition < 1 || xBallPosition > 199)
		{
			out = true;
		}
		else
		{
			out = false;
		}
		return out;
	}//end ballOutOfBounds();
	
	/**
	*Stupid AI. Moves the paddle to follw ball movement.
	*pre: initialized ball and paddle.
	*post: moves the AI based on ball position.
	*@param none.
	**/
	public void moveAIPaddle()
	{
		int center = yAIPaddle+10;
		//if the ball is below the center of the paddle and the paddle is not at the limit
		if(yBallPosition > (center) && center < 95)
		{
				//move the computer paddle down
				yAIPaddle += 2;
		}
		//if else the ball is above the center of the paddle and the paddle is not at the limit
		else if(yBallPosition < (center) && center > 15)
		{
			//move the computer paddle up
			yAIPaddle -= 2;
		}
	}
	
	/**
	*Method to move AI paddle back to center position.
	*pre: AI paddle, ball has been initiated and initialized.
	*post: The AI paddle moves back to center position.
	*@param none.
	**/
	public void returnAIPaddle()
	{
		//create variable for controlling when to stop.
		int difference = yAIPaddle - 45;
		if(difference > 0)
		{
			yAIPaddle--;
		}else if(difference < 0)
		{
			yAIPaddle++;
		}
	}
	/**
	*Function to test for a collision with the human paddle.
	*pre: initiated ball, and paddle.
	*post: changes the value of the movement of the ball.
	*@param none.
	**/
	public void testHumanPaddleCollision()
	{
		int center = yHumanPaddle+10;
		// Hit only while the ball's right edge (x + ballRadius) lies between the paddle face at 195
		// and 199, and y is within the paddle.
		if(xBallPosition + ballRadius >=195 && yBallPosition > yHumanPaddle && yBallPosition < yHumanPaddle + 20 && xBallPosition + ballRadius <= 199)
		{
			// Each human return adds 0.1 to the speed toward the AI, up to the cap of 3 in
			// moveBall.
			xBallMovement = -xBallMovement - 0.10;
			// Ball is put back to just in front of the paddle so the same hit is not detected
			// again next frame.
			xBallPosition = 192.5;
			//add momentum to the ball
			if(yBallMovement < 0)
			{
				// Spin: the farther from the paddle centre the ball hits, the more vertical speed
				// it gains, 1 per 10 pixels off centre.
				yBallMovement -= ((center - yBallPosition)/ 10);
			}else
			{
				yBallMovement +=  ((yBallPosition - center)/ 10);
			}
		}
	}//end testHumanPaddleCollision();
	
	/**
	*Function to test for a collision with the left bar.
	*pre: initiated ball, and paddle.
	*post: changes the value of the movement of the ball.
	*@param none.
	**/
	public void testAIPaddleCollision()
	{
		int center = yAIPaddle+10;
		if(xBallPosition - ballRadius <=5 && yBallPosition > yAIPaddle && yBallPosition < yAIPaddle + 20 && xBallPosition - ballRadius >= 1)
		{
			// Adds 0.1 toward the right, so the return also speeds up.
			xBallMovement = -xBallMovement +  0.10;
			xBallPosition = 7.5;
			//add momentum to the ball
			if(yBallMovement < 0)
			{
				yBallMovement -= ((center - yBallPosition)/ 10);
			}else
			{
				yBallMovement +=  ((yBallPosition - center)/ 10);
			}
		}
	}//end testAIPaddleCollision();
	
	/**
	*Function to test if ball has collided with the ceiling or floor.
	*pre: initiated ball and applet
	*post: If ball has collided, reverse the ball movement
	*@param none.
	**/
	public void testCeilingFloorCollision()
	{
		// Walls fill y 0..5 and 105..110. A ball still past a wall after bouncing could flip
		// direction again on the next frame.
		if(yBallPosition < 5 || yBallPosition > 105)
		{
			yBallMovement = -yBallMovement;
		}
	}//end testCeilingFloorCollision();

}
