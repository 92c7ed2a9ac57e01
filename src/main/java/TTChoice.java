import java.awt.Choice;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

//#####################################################################
//    Choice box with number/string pairs
//#####################################################################
/**
 * This class is intended to facilitate maintaining pairs of # - String data for the Choice objects used in the Java app.
 * It maintains a vector containing a clone of the data in the Choice box plus a second string containing the
 * equivalent # representing each selection.  The selections are identical to Choice. 
 *  It has a couple of functions that make it easier to convert str-to-num and visa versa.
 *  Indexes in the vector should be exactly identical to the index values in the choice box.
 * 
 * @see TTNumStr
 */
//#####################################################################
public class TTChoice {
	
	/**
	 * The vector array holding the string/# matches
	 */
	public Vector vector;
	
	/**
	 * The real Choice object
	 */
	public Choice choice;
	
	//-----------------------------------------------------
	/**
	 * Adds a new TTNumStr object to the array and in the Choice box.  This function may be repeated to add
	 * however many choice items are desired.
	 * 
	 * @param String string
	 * @param int number
	 */
	//-----------------------------------------------------


	public void add(final String string, final int number)
	{ 
		// Both lists grow together, so vector entry i describes Choice item i. Adding to only one
		// breaks that pairing.
		choice.addItem(string);
		vector.addElement(new TTNumStr(number,string));
	}
	//-----------------------------------------------------
	/**
	 * Removes all the items from the Choice box and the vector array.
	 */
	//-----------------------------------------------------
	
      
	public void removeAll()
	{ 
		// Both lists are cleared so that their indexes stay aligned.
		choice.removeAll();
		vector.removeAllElements();
	}
	
	//-----------------------------------------------------
	/**
	 * Converts a string selection to the corresponding number value
	 * @param String string
	 */
	//-----------------------------------------------------
	
	public int str_to_num(final String string)
	{ 
		 TTNumStr current_element;
		for ( Enumeration elements = vector.elements() ; elements.hasMoreElements() ; ) 
		{ 
			current_element = (TTNumStr)(elements.nextElement());  // get next element of vector
			if (current_element.string.equals(string))
		 		{  return current_element.number ;	}
		}
		// -99 means no entry matched. If strings repeat, the first one added wins.
		return -99;
	}
	//-----------------------------------------------------
	/**
	 * Converts a number value to its corresponding string selection 
	 * @param int number
	 */
	//-----------------------------------------------------
	
	public String num_to_str(final int number)
	{ 
		 TTNumStr current_element;
		for ( Enumeration elements = vector.elements() ; elements.hasMoreElements() ; ) 
		{  current_element = (TTNumStr)(elements.nextElement());  // get next element of vector
		 	if (current_element.number==number)
		 		{  return current_element.string ;	}
		}
		// An empty string means no entry has this number. If numbers repeat, the first one added
		// wins.
		return ("");
	}
		//-----------------------------------------------------
	
	public TTChoice (final ItemListener listener)
	{ 
		choice = new Choice();
		// The listener is attached once here, and items added later report through it.
		choice.addItemListener(listener);
		// The vector starts empty, matching the empty Choice.
		vector = new Vector();
	}
	//=====================================================
	
}
//---------------------------    end class TTChoice   ----------------------------
