import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

//##################################################################
//  
/**
 * This class is responsible for generating the visual display of the crystalline grid.
 *  
 *  @see Crystal2D_Grid
 *  @see Crystal2D
 */
//##################################################################

public class Crystal2D_Canvas extends Canvas implements MouseListener, MouseMotionListener  {
	///image needed for double buffering
	static Image offScrImage;
	/**
	 * Every field is static, so all canvases share one off-screen image, one pair of offsets and
	 * one cached grid size.
	 */
	static Graphics image_handle;
	static Crystal2D parent;
	/**
	 * These margins apply only until the first update() centres the image.
	 */
	static int  xoff = 4;
	static int  yoff = 4;
	static int  img_x;	
	static int  img_y;
	static int  x_pixels;
	static int  y_pixels;
	static int  gsx;
	static int  gsy;
	/**
	 * A computed grid size is never negative, so -99 makes the first update() rebuild the image.
	 */
	static int  old_gridsize=-99;
	static int  new_gridsize;
	
	Dimension dim;

	
	/**
	 * Initializes a new graphics image that will be used to draw the grid on each generation.
	 */
	
	public final void start_up()
	{
	img_x  = Crystal2D_Grid.hside * Crystal2D_Grid.gridsize;
	img_y  = Crystal2D_Grid.vside * Crystal2D_Grid.gridsize;
	
	
	// Hex rows take 3/4 of the height plus a quarter cell. With vside 10 and gridsize 8, 80
	// becomes 80 - 20 + 2 = 62, and the width grows by 4.
	if ( Crystal2D_Grid.isHexagonal() != 0 )  						///  hex
	{	img_y  = img_y - (img_y >>> 2) + (Crystal2D_Grid.gridsize >>> 2);		///  make space for the half-cells above and below.
		img_x  += (Crystal2D_Grid.gridsize >>> 1);								///  One half-cell on the left edge.
	}
	offScrImage = createImage(img_x, img_y);     
	// The old image is no longer shown, so its graphics context is released.
	if (image_handle != null) image_handle.dispose();
	image_handle = offScrImage.getGraphics();
	
	// The image has just been replaced, so every cell must be drawn into it again.
	Crystal2D_Grid.RepaintAll = true;
	
	}	/// ----------    end   start_up()      --------------
	
	///-------------------------------------------------------------------------------------------------------------------
	/// 	Forces the grid size to be recalculated on the next update.
	///-------------------------------------------------------------------------------------------------------------------
	public static final void forceResize () { 
		// -1 never equals a computed size, so the next update() rebuilds the image.
		old_gridsize = -1; 
		}
	///-------------------------------------------------------------------------------------------------------------------

	///---------------------------------------------------------------------------------------------------
	///----------  Crystal2D_Canvas just copies offScrImage to the display window
	///---------------------------------------------------------------------------------------------------

	public final void update(Graphics g) {
	///------------------------------------------------
	///	This method picks the grid size that fits the canvas and centers
	///	the off-screen image in it.
	///------------------------------------------------
	
	///------------------------------------------------------------
	/// ---------------------   get size of window
	///------------------------------------------------------------

	dim = getSize();    	/// get current canvas size
	x_pixels = dim.width;
	y_pixels = dim.height;

	/// -----------------------------------
    /// divide size of canvas by # of squares on screen
	/// -----------------------------------

	gsx = x_pixels / Crystal2D_Grid.hside ;
   	// For example, 37 becomes 36.
   	gsx = (gsx >>>1) << 1;   /// remove low odd bit, force to an even number
	gsy = (y_pixels / Crystal2D_Grid.vside );
	gsy = (gsy >>>1) << 1;
	if (Crystal2D_Grid.isHexagonal() != 0 )  		///  hex
	{ gsx = (x_pixels/ Crystal2D_Grid.hside >>> 2) << 2;  /// ->  divisible by 4
      // This equals 4 * floor(y_pixels / (3 * vside)). With 600 pixels and 20 rows it gives 40,
      // and rows 30 pixels apart fill the 600.
      gsy = ((y_pixels / 3) / Crystal2D_Grid.vside) << 2; /// ->  divisible by 4 - it's 1/3 of y_pixels because y_pixels is only 3/4 used.
	} 
	///--------------------------------
	/// choose smaller #  (the grid is always square
	///--------------------------------
	new_gridsize = (gsx > gsy ) ? gsy : gsx;
	// Below 2 pixels a cell would draw nothing, so the image is then larger than the canvas and clipped.
	if (new_gridsize < 2) new_gridsize = 2;

	///--------------------------------- 
    ///  clear the canvas and rebuild the image when the grid size changes
    ///--------------------------------- 
     
    if (new_gridsize != old_gridsize)
    	 {	
    	 // The new image can be smaller than the old one, so the whole canvas is blanked first.
    	 // 9999 covers any canvas up to that size.
    	 g.setColor(Color.black);
    	 g.fillRect (0,0, 9999,9999);
    	 old_gridsize = new_gridsize;
    	 // start_up sizes the image from Crystal2D_Grid.gridsize, so it must run after
    	 // setGridSize.
    	 Crystal2D_Grid.setGridSize(new_gridsize);
    	 start_up();
    	 Crystal2D_Grid.RepaintAll = true;
    	 }
    	 
	//------------------------------------
	//		find center offset, x and y
	//------------------------------------

	xoff = (x_pixels>>1) - (     ( (Crystal2D_Grid.gridsize * Crystal2D_Grid.hside) + (Crystal2D_Grid.gridsize >>> 1) ) >>>1);
	// Both grid types are centred on the square height plus a quarter cell.
	yoff = (y_pixels>>1) - (     ( (Crystal2D_Grid.gridsize * Crystal2D_Grid.vside) + (Crystal2D_Grid.gridsize >>> 2) ) >>>1);
	
	// A hex image is about 3/4 as tall, so half the unused quarter is added back. With gridsize 40
	// and vside 15 that is 600 / 8 = 75.
	if ( Crystal2D_Grid.isHexagonal() != 0 )  								///  hex
		{  yoff += ((Crystal2D_Grid.gridsize * Crystal2D_Grid.vside) >>> 3 ); }   	///  to add upper half-cell inset
	//------------------------------------
	
    if ( ((Crystal2D_Grid.generation & Crystal2D.frame_frequency) == 0) || Crystal2D.paused != 0)
    {  g.drawImage(offScrImage, xoff, yoff, this); }
    
    }	// -----------------   end  	update()	  ------------------


	///---------------------------------------------------------------------------------------------------
    public final void paint(Graphics g){
        // Sending paint() through update() means the canvas is blanked only when the grid size
        // changes.
        update(g);
    }

   
	/// -------------------------------------------------------------------
	///			mouse handling routines
	///			-----------------------
	///		mouse_pressed is only true if mouse received an
	///		onMousePressed event and not a subsequent onMouseReleased
	/// -------------------------------------------------------------------
    
    
    public final int adjustHexY(final int mouseY)
    {  int hexval;
    	// Hex rows are 3/4 of a cell apart, so the offset is scaled by 4/3 first. With 30 pixels
    	// and halfgridsize 10 this gives 4, not 3. Results are in half-cell units, and offsets
    	// between -halfgridsize and 0 truncate to 0.
    	if (Crystal2D_Grid.isHexagonal() != 0 )
    		{ hexval = ((mouseY - yoff) * 4 / 3 ) / Crystal2D_Grid.halfgridsize; } 
    	else  
    		{ hexval = (mouseY - yoff)/ Crystal2D_Grid.halfgridsize ; }
    	return (hexval);
    }  	/// ----------   adjustHexY  -----------------
    
    
    
    
	public void mouseReleased(final MouseEvent e) {
		// The flag is cleared before the message is sent, so any read of mouse_pressed during it
		// sees the button up.
		Crystal2D.mouse_pressed = 0;
		// X is sent in half-cell units from the image's left edge, matching adjustHexY.
		Crystal2D.newmessage(Crystal2D.MOUSE_CLICK, (e.getX()-xoff)/Crystal2D_Grid.halfgridsize, adjustHexY( e.getY()) );
    }
    
	public void mousePressed(final MouseEvent e) {
		// The flag is set before sending, mirroring mouseReleased.
		Crystal2D.mouse_pressed = 1;
		Crystal2D.newmessage( Crystal2D.MOUSE_CLICK, (e.getX()-xoff)/Crystal2D_Grid.halfgridsize, adjustHexY( e.getY()) );
    }
    
	public void mouseDragged(final MouseEvent e) {
		// A drag leaves mouse_pressed unchanged.
		Crystal2D.newmessage( Crystal2D.MOUSE_DRAG, (e.getX()-xoff)/Crystal2D_Grid.halfgridsize, adjustHexY( e.getY()) );
	}
    
	/**
	 * Required by MouseListener; presses and releases already send messages.
	 */
	public void mouseClicked(final MouseEvent e) {   }
	
	public void mouseEntered(final MouseEvent e) {
		Crystal2D.newmessage( Crystal2D.MOUSE_ENTRY, (e.getX()-xoff)/Crystal2D_Grid.halfgridsize, adjustHexY( e.getY()) );
    } 	/// ----------------   mouseEntered  -----------------
	
	public void mouseExited(final MouseEvent e) {   }
	
    public void mouseMoved(final MouseEvent e) {  }
    
    
    ///------------------------------------
    ///   This is the constructor
    ///------------------------------------
	Crystal2D_Canvas(Crystal2D main_class)
    {  
		// parent is static, so the most recently constructed canvas sets it for all.
		Crystal2D_Canvas.parent = main_class;
        addMouseMotionListener(this);       
        addMouseListener(this);
    }
	///------------------------------------------------------------------------------------------------


}  	//--------------    end class Crystal2D_Canvas    -----------------
