/**
 * A point in the plane with double coordinates. Particle extends it to hold its current
 * Verlet position.
 */
public class Point
{
	/**
	 * Both constructors have package access, so code outside the package cannot create a Point
	 * directly.
	 */
	private double x;
	private double y;
	
	//Default constructor
	//Pre:none.
	//Post:the point is at the origin.
	Point()
	{
		x = 0;
		y = 0;
	}
	//Constructor that will accept the coordinates as arguments.
	//Pre:none.
	//Post:the point is at (posX, posY).
	Point(double posX, double posY)
	{
		x = posX;
		y = posY;
	}
	//Method to return the x coordinate of the point.
	//Pre:point.
	//Post:The x coordinate has been returned.
	public double x()
	{
		return this.x;
	}
	//Method to return the y coordinate of the point.
	//Pre:point.
	//Post:The y coordinate has been returned.
	public double y()
	{
		return this.y;
	}
	//Method to set the x coordinate of the point.
	//Pre:point.
	//Post:The x coordinate has been set.
	public void setX(double newX)
	{
		// Setters change the point in place; every holder of this reference sees the move.
		this.x = newX;
	}
	//Method to set the y coordinate of the point.
	//Pre:point.
	//Post:The y coordinate has been set.
	public void setY(double newY)
	{
		this.y = newY;
	}
	
};
