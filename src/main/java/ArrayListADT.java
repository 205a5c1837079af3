/**
*Unordered List Interface
*This interface will be the foundation for all Unorded Linear ist Data structures
**/

public interface ArrayListADT< T > extends Cloneable
{
	
	
	
	/**
	*Method to listSize of the list.
	*pre: List has been initialized. 
	*post: The size of the list is returned (retaining the original content of the list).
	*@return int
	**/
	public abstract int listSize();
	
	
	
	
	
	/**
	*Method to return the max number of elements the list can hold.
	*pre: List has been initialized. 
	*post: The max size of the list is returned (retaining the original content of the list).
	*@return int
	**/
	public abstract int maxListSize();
	
	
	
	
	/**
	*Method to determine whether the list is empty.  
	*pre: list has bben initialized 
	*post: returns true iff list is empty, else a false otherwise 
	*@return boolean
	*/
	public abstract boolean isEmpty();
	
	
	
	
	/**
	*Method to determine whether the list is full.  
	*pre: list has bben initialized 
	*post: returns true iff list is full, otherwise false.  
	*@return boolean
	*/
	public abstract boolean isFull();
	
	
	
	
	/**
	*Method to print the list .  
	*pre: list has bben initialized 
	*post: prints the list  
	*/
	public abstract void print();
	
	
	
	
	/**
	*Method to make a copy of the list.  
	*pre: list has bben initialized 
	*post: Returns a copy of this list. 
	*@return Object
	*/
	public abstract Object clone();
	
	
	
	
	
	/**
	*Method to determine whether the item is equal to the 
	*list item specified by the parameter location.
	*pre: item, location, list initiated and initialized.
	*post: Returns true if item is equal to the item at the parmeter postion
	*in arraylist. Otherwise, the value false is returned.
	*@param location, int containing list position.
	*@param item, the item to compare.
	*@return boolean.
	*/
	public abstract boolean isItemAtEqual(int location, T item);
	
	
	
	
	
	/**
	*Method to insert item into list at location specified by parameter.
	*pre: location,item, list has been initiated and initialized.
	*post: item is inserted into list at location, retaining the original order.
	*@param location, and item.
	*/
	public abstract void insertAt(int location, T item);
	
	
	
	
	/**
	*Method to insert item into the end of the list.
	*pre: item, list has been initiated and initialized.
	*post: item is inserted into the end of list, retaining the original order.
	*@param item.
	*/
	public abstract void insertEnd(T item);
	
	
	/**
	*Method to remove item at the specified location in the list.
	*pre: list is not empty and location contains a valid index.
	*post: item at the specified position has been removed.
	*@param location.
	*/
	public abstract void removeAt(int location);
	
	
	
	
	/**
	*Method to retrieve the item at the specified location.
	*pre: List is not empty, location is between 0 <= location <= length
	*post: The item at location in the list has been returned.
	*@param location, whose value must be >=0, and <=length of list.
	*@return <T>
	*/
	public abstract T retrieveAt(int location);
	
	
	
	
	
	/**
	*Method to replace the item at the specified position.
	*pre: List is not empty, location is between 0 <= location <= length, and repItem is non-empty.
	*post: The item at location number has been replaced by repItem,retaining the original order of the set.
	*@para location, repItem.
	*/
	public abstract void replaceAt(int location, T repItem);
	
	
	
	
	/**
	*Method to reset the length field to zero clearing the list.
	*pre: List is not empty,.
	*post: The increment of the list is set to 0.
	*/
	public abstract void clearList();
	
	
	
	
	/**
	*Method to perform a sequential search for searchItem.
	*pre: list has been initialized.
	*post: Returns the location of searchItem in the list, or -1 if it is not found.
	*/
	public abstract int seqSearch(T searchItem);
	
	
	
	
	
	/**
	* Method to remove a node sepcified by the parameter from a list.
	* pre: list has been initialized.
	* post: If the item is in the list, it has been removed.
	* @param removeItem. 
	*/
	public abstract void remove(T removeItem);
	

}
