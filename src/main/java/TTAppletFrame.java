import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//#####################################################################
//    Window that runs an applet as an application
//#####################################################################
/**
 * Hosts the applet in the centre of a Frame. The frame is shown before init() and start(), since
 * start() needs a displayable canvas for its off-screen image. Closing the window stops and
 * destroys the applet and ends the program.
 */
//#####################################################################
public class TTAppletFrame extends Frame {

	public TTAppletFrame (final String title, final Applet applet, final int width, final int height)
	{
		super(title);
		// Zero gaps, so the applet alone fills the frame.
		setLayout(new BorderLayout(0,0));
		add("Center", applet);
		setSize(width, height);
		// Closing stops the applet before destroying it, then exits with status 0; Crystal2DTest's
		// close test runs this in its own JVM and checks for that 0.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(final WindowEvent e)
			{
				applet.stop();
				applet.destroy();
				dispose();
				System.exit(0);
			}
		});
		setVisible(true);
		applet.init();
		applet.start();
		// start() has added the controls, so the frame is laid out again.
		validate();
	}
}
//---------------------------    end class TTAppletFrame   ----------------------------
