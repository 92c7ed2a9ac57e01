//#####################################################################
//    One entry of the message queue
//#####################################################################
/**
 * A message waiting in Crystal2D's queue: its type (MOUSE_CLICK, MSG_RESTART, ...) and two
 * data values, such as the mouse position or the new grid size.
 */
//#####################################################################
public class TTMessage {

	/**
	 * Plain public fields with no checks; the meaning of data1 and data2 depends on type, and
	 * MSG_NULL carries zeros.
	 */
	public int type;
	public int data1;
	public int data2;

	public TTMessage (final int type, final int data1, final int data2)
	{
		this.type = type;
		this.data1 = data1;
		this.data2 = data2;
	}
}
//---------------------------    end class TTMessage   ----------------------------
