/**
 * Point moved by Verlet integration: velocity is implied by the gap between the current and
 * previous positions, not stored.
 */
public class Particle extends Point
{
	private int radius;
	private double prevX;
	private double prevY;
	private double accelerationX;
	private double accelerationY;
	private static final double GRAVITY = 0.2;
	
	
	//Default constructor
	//Pre:none
	Particle()
	{
		radius = 5;
	}
	
	/**
	 * Passing previous equal to current starts the particle at rest; a gap gives it an initial
	 * velocity.
	 */
	Particle(int posX, int posY, int previousX, int previousY, int particleRadius)
	{
		//call the base class constructor
		super(posX, posY);
		//set the radius of the particle
		this.radius = particleRadius;
		//store the previous position of the particle
		prevX = previousX;
		prevY = previousY;
	}
	//Method to return the radiut of the particle.
	//Pre:particle
	//Post:returns the radius of the particle.
	public int radius()
	{
		return this.radius;
	}
	//Method to set the radius of the particle.
	//Pre:particle.
	//Post:sets the radius of the particle.
	public void setRadius(int newRadius)
	{
		this.radius = newRadius;
	}
	//Method to set the previous x coordinate of the particle.
	//Pre:particle.
	//Post:sets the previous x coordinate of the particle.
	public void setPrevX(double oldX)
	{
		this.prevX = oldX;
	}
	//Method to set the previoys y coordinate of the particle.
	//Pre:particle.
	//Post:sets the previous y coordinate of the particle.
	public void setPrevY(double oldY)
	{
		this.prevY = oldY;
	}
	//Method to set the acceleration of the particle in the x direction.
	//Pre:particle.
	//Post:sets the acceleration of the particle in the x direction.
	public void setAccelerationX(double acceleration)
	{
		this.accelerationX = acceleration;
	}
	//Method to set the acceleration of the particle in the y direction.
	//Pre:particle.
	//Post:sets the acceleration of the particle in the y direction.
	public void setAccelerationY(double acceleration)
	{
		this.accelerationY = acceleration;
	}
	//Method to return the acceleration of the particle in the x direction.
	//Pre:particle.
	//Post:returns the acceleration of the particle in the x direction.
	public double accelerationX()
	{
		return this.accelerationX;
	}	
	//Method to return the acceleration of the particle in the y direction.
	//Pre:particle.
	//Post:returns the acceleration of the particle in the y direction.
	public double accelerationY()
	{
		return this.accelerationY;
	}
	//Method to return the previous x coordinate of the particle.
	//Pre:particle.
	//Post:returns the previous x coordinate of the particle.
	public double prevX()
	{
		return this.prevX;
	}
	//Method to return the previous y coordinate of the particle.
	//Pre:particle.
	//Post:returns the previous y coordinate of the particle.
	public double prevY()
	{
		return this.prevY;
	}
	//Method to update the particles position with a Verlet Integration equation.
	//Pre:particle.
	//Post:updates the two coordinates of the particle.
	public void update()
	{
		
		// Verlet step: next = current + 0.995*(current - previous) + acceleration, so 0.995 keeps
		// 99.5% of last frame's velocity. Example: x=10, prevX=8, no force gives 10 + 0.995*2 =
		// 11.99.
		double newX = 1.995*super.x() - 0.995*this.prevX + accelerationX;//new x position based on some slight dampening of the current x and adding force
		// Gravity of 0.2 is always added to y on top of any y acceleration, so positive y is
		// downward.
		double newY = 1.995*super.y() - 0.995*this.prevY + (GRAVITY + accelerationY);//new y position based on some slight dampening of the current y and adding gravity and force
		VectorClass vec = new VectorClass(super.x(), super.y(), newX, newY);
		// Caps one step's travel at twice the radius, but only for particles with radius above 10;
		// smaller ones may move any distance per update.
		if(vec.length() > radius*2)
		{
			if(radius > 10)
			{
				// Keeps the direction of the step and cuts its length to exactly 2*radius, using
				// the unit vector from the current position.
				newX = super.x() + ((radius*2)*vec.normalizedX());
				newY = super.y() + ((radius*2)*vec.normalizedY());
			}
		}
		
		
		// Previous position must be saved before the current one is overwritten, or the next
		// update would see zero velocity.
		this.prevX = super.x();
		this.prevY = super.y();
		super.setX(newX);
		super.setY(newY);
	}
	
};
