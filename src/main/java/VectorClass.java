public class VectorClass
{
	private double startX;
	private double startY;
	private double endX;
	private double endY;
	private double x;
	private double y;
	private double normalizeX;
	private double normalizeY;
	
	
	//Default constructor
	//Pre:none.
	//Postcondition:set the start and end coordinates of the vector.
	VectorClass()
	{
		// piint 1
		startX = 0;
		startY = 0;
		//point 2
		endX = 1;	
		endY = 1;
		//create the vectors
		StoreValues();
	}
	//Constructor that will accept values as arguments.
	VectorClass(double sX, double sY, double eX, double eY)
	{
		//set the start coordinate.
		startX = sX;
		startY= sY;
		//set the end coordinate.
		endX = eX;
		endY = eY;
		
		//create vector when class is instantiated
		StoreValues();
	}
	
	
	
	//methods to return the vector coordinates in their own right.
	//Pre:vector.
	//Post:The value of the x starting point has been returned.
	public double sX()
	{
		return this.startX;
	}
	//Pre:vector.
	//Post:The value of the y starting point has been returned.
	public double sY()
	{
		return this.startY;
	}
	//Pre:vector.
	//Post:The value of the x ending point has been returned.
	public double eX()
	{
		return this.endX;
	}
	//Pre:vector.
	//Post:The value of the y ending point has been returned.
	public double eY()
	{
		return this.endY;
	}
	//Pre:vector.
	//Post:The value of the x vector has been returned.
	public double x()
	{
		return this.x;
	}
	//Pre:vector.
	//Post:The value of the y vector has been returned.
	public double y()
	{
		return this.y;
	}
	//Method to return a perpendicular vector facing to the leftNormal of the otiginal vector.
	//Pre:vector.
	//Post:The value of the leftnormal vector has been returned.
	public VectorClass leftNormal()
	{
		// (y, -x) is the vector rotated a quarter turn. Example: (1, 0) gives (0, -1), which is
		// upward on screen since y grows downward.
		double leftX = this.y;
		double leftY = -this.x;
		VectorClass vector = new VectorClass(startX, startY, startX+leftX, startY+leftY);
		return vector;
	}
	//Method to return a perpendicular vector facing to the rightNormal of the otiginal vector.
	//Pre:vector.
	//Post:The value of the rightnormal vector has been returned.
	public VectorClass rightNormal()
	{
		double rightX = -this.y;
		double rightY = this.x;
		VectorClass vector = new VectorClass(startX, startY, startX+rightX, startY+rightY);
		return vector;
	}
	//Method to return the normalized x value of a vector.
	//Pre:vector.
	//Post:The normalized x value of a vector.
	public double normalizedX()
	{
		return this.normalizeX;
	}
	//Method to return the normalized y value of a vector.
	//Pre:vector.
	//Post:The normalized y value of a vector.
	public double normalizedY()
	{
		return this.normalizeY;
	}
	//Method to return the length of a vector.
	//Pre:vector.
	//Post:The length of vector.
	public double length()
	{
		return Math.sqrt((this.x*this.x) + (this.y*this.y));
	}
	//Method to return the projection of a point onto this vector.
	//Pre:instantiated vector.
	//Post:The projection of the point onto the vector b.
	public Point getProjectionOf(Point point)
	{
		VectorClass b = this;
		VectorClass a = new VectorClass(b.sX(), b.sY(), point.x(), point.y());
		double dotP = (a.x * b.x) + (a.y * b.y);
		// Scalar projection: (a·b / |b|²) * b. A zero-length b divides by zero and gives NaN
		// coordinates.
		double projX = (dotP / ((b.x*b.x)+(b.y*b.y)))*b.x;
		double projY = (dotP / ((b.x*b.x)+(b.y*b.y)))*b.y;
		// Coordinates are truncated to int, so the projected point can be up to one pixel off.
		Point newPoint = new Point((int)(b.sX()+projX), (int)(b.sY()+projY));
		return newPoint;
	}
	//Method to return the projection of a vector onto another vector segment.
	//Pre:instantiated vector.
	//Post:The projection of vector onto the vector b.
	public VectorClass getProjectionOf(VectorClass a)
	{
		
		// The result runs from the projection of a's start to the projection of a's end, both
		// taken on this vector's line.
		VectorClass projection1 = this.getStartProjectionOf(a);
		VectorClass projection2 = this.getEndProjectionOf(a);
		VectorClass projection = new VectorClass(projection1.eX(), projection1.eY(), projection2.eX(), projection2.eY());
		return projection;
	}
	//Method to return the intersection point of two line segments.
	//Pre:instantiated vector.
	//Post:The intersection point of the two vectors, or null if they do not intersect.
	public Point findIntersection(VectorClass v1)
	{
		//new variables
		Point iPoint = new Point();
		double t;
		
		VectorClass v2 = this;
		
		//v1 begin v2 segment equation
		VectorClass v3 = new VectorClass(v1.sX(), v1.sY(), v2.sX(), v2.sY());
		//find how much of v2 it took to go from the startpoint of v1 to the startpoint
		//of v2
		t = perProduct(v3, v2) / perProduct(v1, v2);
		if(!(t <= 1 && t >= 0))//if t is not between 0 and 1 then the line segments do not intersect
		{
			iPoint = null;
		}
		else//else they do, so calculate the intersection point
		{
			//v2 begin v1 segment equation
			v3 = new VectorClass(v2.sX(), v2.sY(), v1.sX(), v1.sY());
			//find how much of v1 it took to go from the startpoint of v2 to the startpoint
			//of v1
			t = perProduct(v3, v1) / perProduct(v2, v1);
			
			if(!(t <= 1 && t >= 0))//if t is not between 0 and 1 then the line segments do not intersect
			{
				iPoint = null;
			}
			else
			{
			
			//set the x and y of the iPoint to its new location
			iPoint.setX((int)(v2.sX() + (v2.x()*t)));
			iPoint.setY((int)(v2.sY() + (v2.y()*t)));
			}
		}

		return iPoint;
	}
	//Method to return the dot product of two vectors.
	//Pre:instantiated vector.
	//Post:The dotproduct of the two vectors.
	public double dotProduct(VectorClass a)
	{
		VectorClass b = this;
		return (a.x * b.x) + (a.y * b.y);
	}
	
	//private function to get the projection of the start point of a onto this vector
	private VectorClass getStartProjectionOf(VectorClass a)
	{
		VectorClass b = this;
		a = new VectorClass(b.sX(), b.sY(), a.sX(), a.sY());
		double dotP = (a.x * b.x) + (a.y * b.y);
		double projX = (dotP / ((b.x*b.x)+(b.y*b.y)))*b.x;
		double projY = (dotP / ((b.x*b.x)+(b.y*b.y)))*b.y;
		VectorClass vector = new VectorClass(b.sX(), b.sY(), b.sX()+projX, b.sY()+projY);
		return vector;
	}
	//private function to get the perpendicular product of vector 1 to vector 2
	private double perProduct(VectorClass a, VectorClass b)
	{
		
		// 2D cross product: zero when the two vectors are parallel. Its sign tells which side b
		// lies on.
		return (a.x * b.y) - (a.y * b.x);
	}
	//private function to get the projection of the end point of a onto this vector
	private VectorClass getEndProjectionOf(VectorClass a)
	{
		VectorClass b = this;
		a = new VectorClass(b.sX(), b.sY(), a.eX(), a.eY());
		double dotP = (a.x * b.x) + (a.y * b.y);
		double projX = (dotP / ((b.x*b.x)+(b.y*b.y)))*b.x;
		double projY = (dotP / ((b.x*b.x)+(b.y*b.y)))*b.y;
		VectorClass vector = new VectorClass(b.sX(), b.sY(), b.sX()+projX, b.sY()+projY);
		return vector;
	}
	
	//private method to set the variables of the vector.
	private void StoreValues()
	{
		// Components and unit vector are worked out once at construction. The fields are never
		// changed afterwards, so the cache stays valid.
		this.x = endX - startX;//x value
		this.y = endY - startY;//y value
		double length = Math.sqrt((this.x*this.x) + (this.y*this.y));//get the length
		//Normalize the vector, thereby giving us the unit vector 
		if(length != 0)//if length is not zero
		{
			this.normalizeX = this.x/length;//normalize x value
			this.normalizeY = this.y/length;//normalize y value
		}else
		{
			this.normalizeX = 0;
			this.normalizeY = 0;
		}
		
	}
	
}
