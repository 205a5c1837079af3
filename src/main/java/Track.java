public class Track
{
	UnorderedSet<VectorClass> track;

	
//Default constructor
	Track()
	{
		track = null;
	}
	Track(double trackData[], int lines )
	{ 
		//create the set
		track = new UnorderedSet<VectorClass>(lines);
		
		//call private function to load data
		loadTrack(trackData, lines, track);
	}
	//Method to return the track set.
	//Pre:none.
	//Post:returns the whole track set.
	public UnorderedSet<VectorClass> getTrack()
	{
		return this.track;
	}
	//Method to load data into a set.
	//Pre:track data, set, lines.
	//Post:fills the set with vectors joining consecutive track points, 20 units apart in x
	private void loadTrack(double trackData[], int lines , UnorderedSet<VectorClass> track)
	{
		
		//Local declarations
		int stepper = 0;
		int counter;
		// Reads trackData[counter+1], so trackData needs at least lines + 1 heights. Segment i
		// runs from x = 20*i to 20*i + 20.
		for(counter = 0; counter <= lines - 1; counter++)
		{
			VectorClass v = new VectorClass(stepper, trackData[counter], stepper+20, trackData[counter+1]);
			track.insertEnd(v);
			stepper += 20;
		}
	}
	
};
