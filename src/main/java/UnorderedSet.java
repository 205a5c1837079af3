public class UnorderedSet<T> extends ArrayListClass<T>
{
	// Default constructor

	public UnorderedSet()
	{
		super();
	}

	// Constructor that sets the maximum size of the set.

	public UnorderedSet(int size)
	{
		super(size);
	}

	public void insertAt(int location, T insertItem)
	{
		// Allows location equal to length (append) but never at or beyond maxSize.
		if (location < 0 || location >= maxSize || location > length)
		{
			System.err.println("The location of the item to be inserted is "
					+ "out of range.");
		} 
		else if (length >= maxSize)
		{
			System.err.println("Cannot insert in a full set.");
		}
		else
		{
			//for the size of the set loop
			for(int i = length; i > location; i--)
			{	
				//shift the elements to the right
				list[i] =  list[i-1];
			}	
			//insert the new item into its location
			list[location] = insertItem;
			//increment the length by one because we have successfully inserted into 
			//the set.
			length++;
			
		}
	}//end insertAt(int location, T insertItem)

	public void insertEnd(T insertItem)
	{	
		
		{
			//check for overflow
				if (length >= maxSize)
				{
					System.err.println("Cannot insert in a full set.");
				}
				else
				{
					//insert item at end of list
					list[length] = insertItem;
					//increment the length by one because we have successfully inserted into 
					//the set.
					length++;
				}
		}
	}//end insertEnd(T insertItem)
	
	public void replaceAt(int location, T repItem)
	{
		// Only filled slots 0..length-1 can be replaced; the second check is already covered by
		// the first.
		if (location < 0 || location >= length
				|| location > length)
			System.err.println("The location of the item to be replaced "
					+ "is out of range.");
				
		else
			list[location] = repItem;
	}//end replace(T repItem) 


	/**
	 * Removes only the first match; later duplicates stay. A missing item is silently ignored.
	 */
	public void remove(T removeItem)
	{
		
		//Local declarations 
		int loc;
		//Check to see if the list is empty.
		//If it is, then exit the function
		if(length == 0)
		{
			System.err.println("Cannot delete from an empty list.");
		}
		else//else the list is not empty, so we can continue on.
		{
			//Find the location of the item to be removed.
			loc = seqSearch(removeItem);
			if (loc != -1)
			{
				//if we found the item, remove it
				removeAt(loc);
			}
		}
	}// end remove(T removeItem)
	
		
	public int seqSearch(T searchItem)
	{
		//return the location of the first matching item, or -1 if not found
		for(int i = 0; i < length; i++)
		{
			// Objects.equals allows null items and null searches to match each other.
			if(java.util.Objects.equals(list[i], searchItem))
			{
				return i;
			}
		}
		return -1;
	}

	
}//end UnorderedSetClass
