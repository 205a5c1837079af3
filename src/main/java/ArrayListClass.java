/**
 * Array based list that UnorderedSet builds on. A location out of range is reported on
 * System.err and the list is left as it was.
 */
public abstract class ArrayListClass<T> implements ArrayListADT<T>
{
	protected int length;	//to store the length of the list
	protected int maxSize;	//to store the maximum size of the list
	protected T[] list;		//array to hold the list elements
	
	//Default constructor
	//Pre:none.
	//Post:creates an empty list that can hold 100 elements.
	public ArrayListClass()
	{
		this(100);
	}
	
	//Constructor that sets the maximum size of the list.
	//Pre:size is positive.
	//Post:creates an empty list that can hold size elements.
	@SuppressWarnings("unchecked")
	public ArrayListClass(int size)
	{
		maxSize = size;
		length = 0;
		// A type parameter cannot name an array to create, so an Object array is cast; its runtime
		// type stays Object[].
		list = (T[]) new Object[maxSize];
	}
	
	public int listSize()
	{
		return length;
	}
	
	public int maxListSize()
	{
		return maxSize;
	}
	
	public boolean isEmpty()
	{
		return (length == 0);
	}
	
	public boolean isFull()
	{
		return (length == maxSize);
	}
	
	public void print()
	{
		for (int i = 0; i < length; i++)
			System.out.print(list[i] + " ");
		System.out.println();
	}
	
	//The copy has its own array holding the same items.
	@SuppressWarnings("unchecked")
	public Object clone()
	{
		ArrayListClass<T> copy = null;
		try
		{
			copy = (ArrayListClass<T>) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
		// super.clone copies field references only; without this line both lists would write into
		// one array.
		copy.list = list.clone();
		return copy;
	}
	
	public boolean isItemAtEqual(int location, T item)
	{
		if (location < 0 || location >= length)
		{
			System.err.println("The location of the item to be compared "
					+ "is out of range.");
			return false;
		}
		// Objects.equals lets either the stored item or the argument be null.
		return java.util.Objects.equals(list[location], item);
	}
	
	public void removeAt(int location)
	{
		if (location < 0 || location >= length)
			System.err.println("The location of the item to be removed "
					+ "is out of range.");
		else
		{
			//shift the elements after location one place to the left
			for (int i = location; i < length - 1; i++)
				list[i] = list[i + 1];
			// Nulls the vacated last slot so the array keeps no reference to the removed item.
			list[length - 1] = null;
			length--;
		}
	}
	
	public T retrieveAt(int location)
	{
		if (location < 0 || location >= length)
		{
			System.err.println("The location of the item to be "
					+ "retrieved is out of range.");
			return null;
		}
		return list[location];
	}
	
	public void clearList()
	{
		for (int i = 0; i < length; i++)
			list[i] = null;
		length = 0;
	}
	
}
