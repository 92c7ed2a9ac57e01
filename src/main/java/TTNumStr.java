//#####################################################################
//    One number/string pair of a TTChoice
//#####################################################################
/**
 * The number that a TTChoice item stands for, and the string shown for it in the Choice box.
 *
 * @see TTChoice
 */
//#####################################################################
public class TTNumStr {

	/**
	 * Items are matched by label, so an equal string made at run time selects the same entry.
	 */
	public int number;
	public String string;

	public TTNumStr (final int number, final String string)
	{
		this.number = number;
		this.string = string;
	}
}
//---------------------------    end class TTNumStr   ----------------------------
