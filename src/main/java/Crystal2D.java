/*
 * Runs a grid automaton in an applet: an AWT control panel sits beside a canvas, and a background
 * thread advances a shared static grid one generation per pass. Listeners never edit the grid
 * directly. They post codes into a bounded message queue, and the run thread drains that queue
 * between generations, so restarts, resizes, clears and mouse painting all happen between
 * calculation steps. Mouse messages become stamps of cells shaped by the chosen tool. All state is
 * static, so start() must build the grid, queue and canvas before the thread starts, and stop()
 * waits for the loop to exit before removing the components.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.Random;

public class Crystal2D extends Applet implements ActionListener, ItemListener, Runnable
{
	static		int			testing				=1;
	static		int			sample_rate			=64;
	static		int			use_native			=0;

	/**
	 * Fixed ring of preallocated message slots, filled from index 0 by newmessage and emptied in
	 * one pass by handlemessages; current_message counts the slots in use.
	 */
	static		TTMessage[]	msgq;
	static		TTChoice	choose_resolution;		// Resolution choice

	static		TTChoice	choose_display;
	static		TTChoice	choose_kill;
	static		TTChoice	choose_tool;
	static		TTChoice	choose_start;
	static		TTChoice	choose_frequency;
	static		TTChoice	choose_mutation;
	static		TTChoice	choose_radiation;
	static		TTChoice	choose_delay;
	static		TTChoice	choose_sample_rate;
	static		TTChoice	choose_sample_number;
	static		TTChoice	choose_density;

	/**
	 * Stop handshake between threads: setting threadfinished to nonzero ends the run loop, which
	 * then sets threadnowfinished so stop() can stop waiting.
	 */
	static volatile	int			threadfinished;
	static volatile	int			threadnowfinished;
	static		int			current_message			=0;
	static		int			finding_period;
	/**
	 * When nonzero, each drain of the queue posts a fresh click at the last pointer position, so
	 * painting repeats every generation while the button is held.
	 */
	static		int			mouse_pressed			=0;
	static		int			bit_density				=512;
	static		int			period;
	static		int			a_atgrid				=0;

	/**
	 * paused halts generation counting and calculation; stepping counts the generations left in a
	 * Step run and pauses again when it reaches zero.
	 */
	static		int			paused					=0;
	static		int			stepping				=0;

	static		int			point_count_max			=67;
	static		int			point_count				=0;
	static		int			percentage_covered		=0;
	static final int		CRITICAL_PERCENTAGE		=20;

	/**
	 * Shared scratch: temp is overwritten by updateStatus, itemStateChanged, kill_a_line and
	 * percentageBusy, and temp2 by preprocess, make_loop and percentageBusy.
	 */
	static		int			temp;				// Temporary results
	static		int			temp2;				// Temporary results
	static		int			last_temp;			// Temporary results

	static		int			value;
	static		int			start_type;

	static final boolean	crippled_version		=true;

	static final Color		colour_grey1			=new Color(0x00b0b0b0);



	static		boolean		statusShown				=true;
	private static volatile Thread recalc;
	static final int		xoff					=4;
	static final int		yoff					=4;

	static	Font			bold_font				=new Font("Dialog",Font.BOLD,12);
	static	Random			rnd						=new Random();
	static	Date			HAL_date				=new Date();
	/**
	 * Reused as loop counters by random_start, clearStateBits, octagon_fill and circle_fill, and
	 * as pixel sizes by nowBusy and percentageBusy, so none of these may call another while
	 * relying on them.
	 */
	static	int				cx, cy;
	/**
	 * Grid cell last targeted by kill_a_cell; kill_a_line's parameters of the same name hide these
	 * fields inside that method.
	 */
	static	int				x2, y2;
	static	int				bit;
	static	int				n0, s0, e0, w0;
	static	int				c0, c1;
	static	int				debug					=0;
	/**
	 * Previous pointer position; a drag draws a line from the new point back to it.
	 */
	static	int				last_mousex,
							last_mousey;
	static	long			lastime					=0,
							newtime					=0,	current_time;
	static	int				application				=0;						// 1 = This is an application
	/**
	 * Queue capacity; newmessage drops any message posted once 32 are waiting.
	 */
	static final int		MSGQ_SIZE				=32;
	static final int		MSG_NULL				=0;
	/**
	 * Message codes; handlemessages treats several of them (reverse, set, density reset, new type,
	 * new cells, triumphant) as no-ops.
	 */
	static final int		MOUSE_CLICK				=1;
	static final int		MOUSE_DRAG				=2;
	static final int		MOUSE_ENTRY				=3;
	static final int		MSG_RESTART				=4;
	static final int		MSG_RESIZE				=5;
	static final int		MSG_CLEAR				=6;
	static final int		MSG_STEP				=7;
	static final int		MSG_PAUSE				=8;
	static final int		MSG_STOP				=9;
	static final int		MSG_REVERSE				=10;
	static final int		MSG_SET					=11;
	static final int		MSG_RANDOMISE			=12;
	static final int		MSG_DENSITY_RESET		=13;
	static final int		MSG_NEW_TYPE			=14;
	static final int		MSG_FREEZE				=15;
	static final int		MSG_MELT				=16;
	static final int		MSG_RECT				=17;
	static final int		MSG_HEX					=18;
	static final int		MSG_SOD					=19;
	static final int		MSG_WOLF				=20;
	static final int		MSG_NEW_CELLS			=21;
	static final int		MSG_CANCEL				=22;
	static final int		MSG_SETNEWSIZE			=23;
	static final int		MSG_PERIOD_FIND			=24;
	static final int		MSG_RESET_HISTORY		=25;
	static final int		MSG_TRIUMPHANT			=26;

	/**
	 * Square side lengths offered by the size menu; a MSG_RESIZE copies the chosen value into both
	 * resolutionx and resolutiony.
	 */
	static final int		_RES_VHIGH				=512;
	static final int		_RES_HIGH				=256;
	static final int		_RES_MEDIUM				=128;
	static final int		_RES_LOW				=64;
	static final int		_RES_VLOW				=32;
	static final int		_RES_TINY				=16;
	static final int		_RES_VTINY				=8;
	static final int		_RES_MINUTE				=4;

	/**
	 * Click actions chosen by kill_type and applied per cell by kill_a_cell.
	 */
	static final int		_CLEAR					=0;
	static final int		_RANDOMISE				=1;
	static final int		_MAKEWALL				=2;
	static final int		_CLEARWALL				=3;

	/**
	 * Tools chosen by weapon_type; single_killing maps each to a stamp shape and kill_a_line to a
	 * stamp spacing.
	 */
	static final int		_PENCIL					=0;
	static final int		_BRUSH					=1;
	static final int		_MACHINE				=2;
	static final int		_SPRAY					=3;
	static final int		_POTATO					=4;

	/**
	 * Each value is 2^n-1 and is used as a mask, so generation&mask is zero once in every 2^n
	 * generations; _FRAME_4 (3) shows generations 4, 8, 12 and so on.
	 */
	static final int		_FRAME_1				=0;
	static final int		_FRAME_2				=1;
	static final int		_FRAME_4				=3;
	static final int		_FRAME_8				=7;
	static final int		_FRAME_16				=15;
	static final int		_FRAME_32				=31;

	/**
	 * Milliseconds passed to Thread.sleep after each displayed frame.
	 */
	static final int		_DELAY_0				=0;
	static final int		_DELAY_1				=1;
	static final int		_DELAY_2				=2;
	static final int		_DELAY_5				=5;
	static final int		_DELAY_10				=10;
	static final int		_DELAY_20				=20;
	static final int		_DELAY_50				=50;
	static final int		_DELAY_100				=100;
	static final int		_DELAY_200				=200;
	static final int		_DELAY_512				=512;

	/**
	 * Seed layouts chosen by start_type and built by init_loop.
	 */
	static final int		_SIMPLE					=0;
	static final int		_SIZES					=1;
	static final int		_MISC					=2;

	/**
	 * These strings are both button labels and the action commands that actionPerformed compares
	 * against.
	 */
	static final String		RANDOMISE				="Randomise";
	static final String		CLEAR					="Clear";
	static final String		RESTART					="Restart";
	static final String		SETSIZE					="Resize";
	static final String		STEP					="Step";
	static final String		STEPPING				="Stepping";
	static final String		PAUSE					="Paused";
	static final String		CANCEL					="Cancel";
	static final String		PERIOD_FIND				="Find period";
	static final String		FINDINGPERIOD			="Finding period";
	static final String		HISTORY_RESET			="Reset history";
	static final String		NATIVE					="Test native generator";
	static final String		REVERSE					="Reverse";
	static final String		DENSITY_SET				="X";
	static final String		CHECKBOX_TEXT_RECT		="Margolus";

	/**
	 * Label of the last changed menu item, matched against every menu in turn.
	 */
	static String			stateChangedString;						// which choice item

// Panels


	static Panel			panelA,					// Control Panel and its insides
							panelB,
							panelC,
							panelD,
							panelE,
							panelF,
							panelG,
							panelG2,
							panelI,
							panelJ,
							panelK,
							panelL,
							panel_randomise,
							panel_restart,
							panel_pause,
							panel_step,
							panel_step_size,
							panel_clear,
							panelP,
							panelQ,
							panelR,
							panelS,
							panelT,
							panelU,
							panelV,
							panelW,
							panelW2,
							panelX,
							panelY,
							panelZ;

	static Crystal2D_Canvas				random_canvas;

// Buttons

	static Button			button_restart,
							button_clear,
							button_randomise,
							button_set,
							button_step,
							button_setsize;

// Checkboxes

	static Checkbox			checkbox_pause,
							checkbox_simplesize,
							checkbox_complexsize;

// Labels

	static Label			label_show_gen,
							label_show_time,
							label_show_cells,
							label_cell_count,
							label_show_set,
							label_resolution,
							label_size_x,
							label_size_y,
							label_step_size,
							label_history_size;

// Text fields

	static TextField		textfield_size_x,
							textfield_size_y,
							textfield_step_size;

	static Color			WorldColour				=Color.black;
	static Color			GridColour				=Color.black;
	static Color			PageColour				=Color.gray;
	static Color			COLOUR_CIRCUIT			=Color.black;
	static Color			COLOUR_DIR				=Color.black;

	static Color[]			colours;

	/**
	 * Defaults: clicks clear cells and the aerosol tool is used.
	 */
	static int				kill_type				=0;
	static int				weapon_type				=_SPRAY;
	static int				resolutionx,
							resolutiony;

	static	int				frame_frequency			=0;				// Frame count mask. Draw 1 in n frames.
	static	int				delay					=0;
	/**
	 * Nonzero while a progress screen from nowBusy is shown; notBusy sets it back to 0.
	 */
	static	int				busy					=0;
	static	int				old_busy_percentage		=-1;
	static	String			busy_message;

	public String getAppletInfo() {
		return "Crystal2D - self-reproducting cellular automata.";
	}

/**
* Applet start method. All instances share the same instance of everything.
*/
	public void start() {


// General initialisation

		resolutionx		=144;
		resolutiony		=116;


		// The grid is sized before the canvas is built, and the canvas is handed to the grid so
		// grid code can reach it.
		Crystal2D_Grid.initialise(resolutionx,resolutiony);
		random_canvas	=new Crystal2D_Canvas(this);
		Crystal2D_Grid.random_canvas
						=random_canvas;

		// Each start begins running, unpaused and without delay, whatever the previous run left.
		paused			=0;
		delay			=0;

// Allocate the panels

		panelX			=new Panel();
		// One-column grid, so the control panels stack vertically in the east strip.
		panelX.setLayout(new GridLayout(0,1,0,0));

		panelY			=new Panel();
		panelZ			=new Panel();
		panelZ.setLayout(new GridLayout(1,0,0,0));


		panelA			=new Panel();
		panelB			=new Panel();
		panelC			=new Panel();
		panelD			=new Panel();
		panelE			=new Panel();
		panelF			=new Panel();
		panelG			=new Panel();
		panelG2			=new Panel();
		panelI			=new Panel();
		panelJ			=new Panel();
		panelK			=new Panel();
		panelL			=new Panel();
		panel_randomise	=new Panel();
		panel_restart	=new Panel();
		panel_pause		=new Panel();
		panel_step		=new Panel();
		panel_step_size	=new Panel();
		panel_clear		=new Panel();
		panelP			=new Panel();
		panelQ			=new Panel();
		panelR			=new Panel();
		panelS			=new Panel();
		panelT			=new Panel();
		panelU			=new Panel();
		panelV			=new Panel();

		panelW			=new Panel();
		panelW2			=new Panel();


// Set up the panel colours.


		this.setBackground(Color.black);
		panelY.setBackground(PageColour);
		panelX.setBackground(Color.lightGray);
		panelZ.setBackground(Color.lightGray);


		panelA.setBackground(colour_grey1);
		panelA.add(new Label("Start with",Label.RIGHT));

		// Each menu pairs a label with a value; the current static value is turned back into its
		// label to preselect the matching entry.
		choose_start	=new TTChoice(this);				// Make a new choice menu
		choose_start.add("squares"	,_SIMPLE);
		choose_start.add("solids"	,_SIZES);
		choose_start.add("misc"		,_MISC);
		choose_start.choice.select(choose_start.num_to_str(start_type));
		panelA	.add(choose_start.choice);

		panelB	.add(new Label("Use",Label.RIGHT));
		choose_tool=new TTChoice(this);					// Make a new choice menu
		choose_tool.add("a pencil"		,_PENCIL);
		choose_tool.add("a brush"		,_BRUSH);
		choose_tool.add("a toothbrush"	,_MACHINE);
		choose_tool.add("an aerosol"	,_SPRAY);
		choose_tool.add("potato printing",_POTATO);
		choose_tool.choice.select(choose_tool.num_to_str(weapon_type));
		panelB	.add(choose_tool.choice);

		panelC.setBackground(colour_grey1);
		panelC	.add(new Label("Click to",Label.RIGHT));
		choose_kill=new TTChoice(this);					// Make a new choice menu
		choose_kill.add("clear",_CLEAR);
		choose_kill.add("randomise",_RANDOMISE);
		choose_kill.add("make walls",_MAKEWALL);
		choose_kill.add("clear walls",_CLEARWALL);
		choose_kill.choice.select(choose_kill.num_to_str(kill_type));
		panelC	.add(choose_kill.choice);

		panelD	.add(new Label("Display:",Label.RIGHT));
		choose_display=new TTChoice(this);					// Make a new choice menu
		choose_display.add("main",Crystal2D_Grid.HEADSANDCELLS);
		choose_display.add("static",Crystal2D_Grid.CELLTYPES);
		choose_display.choice.select(choose_display.num_to_str(Crystal2D_Grid.display_type));
		panelD	.add(choose_display.choice);

		CheckboxGroup	checkboxGroup				=
							new CheckboxGroup();

		checkbox_simplesize							=
				new Checkbox(""						,checkboxGroup,true);
		checkbox_simplesize.addItemListener(this);

		checkbox_complexsize						=
			new Checkbox(""							,checkboxGroup,true);
		checkbox_complexsize.addItemListener(this);


// Now the resolution choice menus

		choose_resolution							=new TTChoice(this);// Make a new choice menu
		label_resolution							=new Label("Size:",Label.RIGHT);
		label_size_x								=new Label("X:",Label.RIGHT);
		label_size_y								=new Label("Y:",Label.RIGHT);
		// These sizes are only read when Resize is pressed, through MSG_SETNEWSIZE.
		textfield_size_x							=new TextField("108",0);
		textfield_size_y							=new TextField("96",0);

		button_setsize								=new Button(SETSIZE);
		button_setsize								.addActionListener(this);

		// Both selectors clear their panel first, so they can be called again without adding
		// duplicate components.
		setUpResolutionSelector();
		setUpResolutionSelector2();

		panelF	.add(new Label("Show",Label.RIGHT));
		choose_frequency=new TTChoice(this);			// Make a new choice menu
		choose_frequency.add("every frame"		,_FRAME_1);
		choose_frequency.add("every other frame",_FRAME_2);
		choose_frequency.add("one frame in four",_FRAME_4);
		choose_frequency.add("one frame in eight",_FRAME_8);
		choose_frequency.add("frames rarely"	,_FRAME_16);
		choose_frequency.add("very few frames"	,_FRAME_32);
		choose_frequency.choice.select(choose_frequency.num_to_str(frame_frequency));
		panelF	.add(choose_frequency.choice);

		panelR	.setBackground(colour_grey1);
		panelR	.add(new Label("Delay:",Label.RIGHT));
		choose_delay=new TTChoice(this);		// Make a new choice menu
		choose_delay.add("0"  ,_DELAY_0);
		choose_delay.add("1"  ,_DELAY_1);
		choose_delay.add("2"  ,_DELAY_2);
		choose_delay.add("5"  ,_DELAY_5);
		choose_delay.add("10" ,_DELAY_10);
		choose_delay.add("20" ,_DELAY_20);
		choose_delay.add("50" ,_DELAY_50);
		choose_delay.add("100",_DELAY_100);
		choose_delay.add("200",_DELAY_200);
		choose_delay.add("512",_DELAY_512);
		choose_delay.choice.select(choose_delay.num_to_str(delay));
		panelR	.add(choose_delay.choice);

		panelV	.setBackground(colour_grey1);
		panelW	.setBackground(colour_grey1);
		panelW2	.setBackground(colour_grey1);

// Panel G - mutation rate

		panelG	.add(new Label("Mutation:",Label.RIGHT));
		choose_mutation=new TTChoice(this);			// Make a new choice menu
		choose_mutation.add("zero"		,Crystal2D_Grid._MUT_OFF);
		choose_mutation.add("very low"	,Crystal2D_Grid._MUT_VLOW);
		choose_mutation.add("low"		,Crystal2D_Grid._MUT_LOW);
		choose_mutation.add("quite low"	,Crystal2D_Grid._MUT_QLOW);
		choose_mutation.add("medium"	,Crystal2D_Grid._MUT_MEDIUM);
		choose_mutation.add("quite high",Crystal2D_Grid._MUT_QHIGH);
		choose_mutation.add("high"		,Crystal2D_Grid._MUT_HIGH);
		choose_mutation.add("very high"	,Crystal2D_Grid._MUT_VHIGH);
		choose_mutation.choice.select(choose_mutation.num_to_str(Crystal2D_Grid.mutation_rate));
		panelG	.add(choose_mutation.choice);

// Panel G2 - radiation rate

		panelG2	.setBackground(colour_grey1);
		panelG2	.add(new Label("Radiation:",Label.RIGHT));
		choose_radiation=new TTChoice(this);
		// The trailing spaces keep these labels distinct from the delay menu's 0, 1 and 2, because
		// itemStateChanged matches a label against every menu; the entry labelled 0 stores -1.
		choose_radiation.add("0 ",-1);
		choose_radiation.add("1 ",1);
		choose_radiation.add("2 ",2);
		choose_radiation.add("3 ",3);
		choose_radiation.add("4 ",4);
		choose_radiation.add("5 ",6);
		choose_radiation.add("6 ",10);

		choose_radiation.choice.select(choose_radiation.num_to_str(Crystal2D_Grid.radiation_rate));
		panelG2	.add(choose_radiation.choice);


		panelK	.add(new Label("Generation:",Label.RIGHT));
		label_show_gen=new Label("0       ",Label.LEFT);
		panelK	.add(label_show_gen);

		panelL	.add(new Label("Time/gen:",Label.RIGHT));
		label_show_time=new Label("0  ",Label.LEFT);
		panelL	.add(label_show_time);

		panelP	.add(new Label("Set proportion:",Label.RIGHT));
		label_show_set=new Label("0.000000000",Label.LEFT);
		panelP	.add(label_show_set);

		label_step_size=new Label("Step size:",Label.RIGHT);
		textfield_step_size=new TextField("1",0);

		panel_step_size.add(label_step_size);
		panel_step_size.add(textfield_step_size);

		// The same button later shows Cancel while stepping, and actionPerformed sends a different
		// message for each label.
		button_step=new Button(STEP);
		button_step.addActionListener(this);
		button_step.setFont(bold_font);
		panel_step.setLayout(new BorderLayout(0,0));
		panel_step.add(button_step);


		checkbox_pause=new Checkbox(PAUSE);
		checkbox_pause.addItemListener(this);
		panel_pause		.add(checkbox_pause);


		panel_randomise	.setBackground(colour_grey1);
		button_randomise=new Button(RANDOMISE);
		button_randomise.addActionListener(this);
		button_randomise.setFont(bold_font);
		button_randomise.setForeground(Color.red);
		panel_randomise	.setLayout(new BorderLayout(0,0));
		panel_randomise	.add(button_randomise);



		button_restart	=new Button(RESTART);
		button_restart	.addActionListener(this);
		button_restart	.setFont(bold_font);
		button_restart	.setForeground(Color.red);
		panel_restart	.setLayout(new BorderLayout(0,0));
		panel_restart	.add(button_restart);


		button_clear	=new Button(CLEAR);
		button_clear	.addActionListener(this);
		button_clear	.setFont(bold_font);
		button_clear	.setForeground(Color.red);
		panel_clear		.setLayout(new BorderLayout(0,0));
		panel_clear		.add(button_clear);


		// The canvas takes the centre, with controls to the east and the status and run buttons
		// along the south edge.
		this			.setLayout(new BorderLayout(0,0));
		this			.add("South",panelZ);
		this			.add("East"	,panelX);
		this			.add("Center",random_canvas);


		panelX			.add(panelA);
		panelX			.add(panelB);
		panelX			.add(panelC);
		panelX			.add(panelD);
		panelX			.add(panelE);
		panelX			.add(panelQ);
		panelX			.add(panelF);
		panelX			.add(panelR);
		panelX			.add(panelG);
		panelX			.add(panelG2);
		panelX			.add(panel_randomise);

		panelZ			.add(panelK);
		panelZ			.add(panelL);
		panelZ			.add(panel_step_size);
		panelZ			.add(panel_step);
		panelZ			.add(panel_pause);
		panelZ			.add(panel_clear);
		panelZ			.add(panel_restart);


		// Sets the Step button's enabled state from paused, so Step starts disabled while the
		// simulation runs.
		grey_selected_one();
		grey_selected_two();

// Build the message queue

		msgq		=new TTMessage[MSGQ_SIZE];
		// The queue must exist before the thread starts and before any listener posts; its slots
		// are reused by newmessage rather than reallocated.
		for(int i=0; i<MSGQ_SIZE; i++) 
			msgq[i]	=new TTMessage(MSG_NULL,0,0);

// Set up grid and zoomed image, and set up the timings

		ordered_start();
		random_canvas.start_up();
		// Seeds the grid, prepares the canvas image, then draws all changed cells once so the
		// first frame appears before any generation runs.
		Crystal2D_Grid.redraw_changed(Crystal2D_Canvas.image_handle);

// Finally, we fire up the update thread.

		recalc		=new Thread(this);
		// Started last, so the loop only ever sees a fully built grid, queue and panel set.
		recalc		.start();

		// Set only by main, so the window is resized only when running as an application.
		if (application!=0)
			resize(320,512);

	}

	/**
	 * Setup is done in start() instead, so each start rebuilds the panels, grid and update thread.
	 */
	public void init()
	{
	}
	/**
	 * Rebuilds panelE with the size label and a menu of square sizes from 8 to 256.
	 */
	public static void setUpResolutionSelector()
{
String				suffix;


		panelE									.
			removeAll();

		choose_resolution						.
			removeAll();

		panelE									.
			setBackground(colour_grey1);

		panelE									.
			add(label_resolution);


		suffix									="(x3)";

		choose_resolution						.
			add("8x8 "			+suffix	,_RES_VTINY);


		choose_resolution						.
			add("16x16 "		+suffix	,_RES_TINY);


		choose_resolution						.
			add("32x32 "		+suffix	,_RES_VLOW);


		choose_resolution						.
			add("64x64 "		+suffix	,_RES_LOW);

		choose_resolution						.
			add("128x128 "		+suffix	,_RES_MEDIUM);

		choose_resolution						.
			add("256x256 "		+suffix	,_RES_HIGH);




		// 32x32 is selected first and resolutionx's entry last, so the current size takes
		// precedence when the menu holds it.
		choose_resolution.choice				.
			select(choose_resolution.num_to_str(_RES_VLOW));

		choose_resolution.choice				.
			select(choose_resolution.num_to_str(resolutionx));

		panelE									.
			add(choose_resolution.choice);



}
	/**
	 * Rebuilds panelQ with the X and Y fields and the Resize button that MSG_SETNEWSIZE reads.
	 */
	public static void setUpResolutionSelector2()
{
	panelQ									.
		removeAll();


	panelQ									.
		setBackground(colour_grey1);

	panelQ									.
		add	(label_size_x);
	panelQ									.
		add	(textfield_size_x);
	panelQ									.
		add	(label_size_y);
	panelQ									.
		add	(textfield_size_y);
	panelQ									.
		add	(button_setsize);

}
//
//************************************************************************
// Start, stop, swap grid stuff
//************************************************************************
//

/**
* Start with random grid.
*/
	public static void random_start()
{
		clearStateBits();

// Roughly 30% of the cells are left empty, the rest get a random cell


		for(cx=Crystal2D_Grid.hside; cx-->0; )
		for(cy=Crystal2D_Grid.vside; cy-->0; )
		{
			// nextInt()&0x3ff gives 0 to 1023; values below 300 leave the cell empty, so 300 of
			// 1024 cases (about 29%) stay clear.
			if((rnd.nextInt()&0x3ff)<300)
				Crystal2D_Grid.in_grid[cx][cy]		=0;
			else
				Crystal2D_Grid.in_grid[cx][cy]		=Crystal2D_Grid.randomCell();

		}

}
/**
* Ordered start.
*/
	public static void ordered_start()
{
		// Clearing first means only the seeded paths remain after init_loop.
		clearStateBits();

		init_loop();

}
	/**
	 * Seeds the grid with the layout chosen by start_type; positions are on a 0 to 1023 scale that
	 * make_loop maps onto the current grid size, and the third argument is the state packed into
	 * each cell.
	 */
	public static void init_loop()
{
			switch(start_type)
			{
				// Five closed paths of different sizes, each with its own state, placed in the
				// four quarters and the centre.
				case _SIMPLE:			make_loop
										(
										200,200,6,
										"NnnNEeeESssSWwwW"
										);

										make_loop
										(
										800,200,7,
										"NNNNNEEEEESSSSSWWWWW"
										);

										make_loop
										(
										200,800,8,
										"nnnnnneeeeeesssssswwwwww"
										);

										make_loop
										(
										800,800,9,
										"nnnNnnneeeEeeesssSssswwwWwww"
										);

										make_loop
										(
										500,500,10,
										"NNNNNNNNEEEEEEEESSSSSSSSWWWWWWWW"
										);
										break;

				// One path reused at five positions, all with state 14.
				case _SIZES:			String
										entity=
										"EEEEEEEEEEEESWwWWwWWwWwWSeEeEeEeEeEESWwWwWwWwWwWSeeeEeeeEeEESWwWwWwWwWwWSeEeEeEeEeEESwwWwWwWwWwWSEEEEEEEEEEE";

										make_loop
										(500,500,14,entity);
										make_loop
										(250,250,14,entity);
										make_loop
										(750,750,14,entity);
										make_loop
										(250,750,14,entity);
										make_loop
										(750,250,14,entity);
										break;

				case _MISC:				make_loop
										(
										200,400,8,
										"nnnnnneeeeeesssssswwwwwwaaccNNEESSWW"
										);


										make_loop
										(
										800,600,12,
										"NNNNNNNNNNEEEEEEEEEESSSSSSSSSSWWWWWWWWWWaaccnnnnnneeeeeesssssswwwwwwaaccNNEESSWW"
										);

										make_loop(
										500,500,16,
										"nnnnnnnnnnnnnneeeeeeeeeeeeeesssssssssssssswwwwwwwwwwwwwwaaccNNNNNNNNNNEEEEEEEEEESSSSSSSSSSWWWWWWWWWWaaccnnnnnneeeeeesssssswwwwwwaaccNNEESSWW"
										);

										break;

			}

			// Forces a full redraw, since the whole grid has just been rewritten.
			Crystal2D_Grid.RepaintAll			=true;

	}
	/**
	 * Places the path at coordinates taken directly from rnd.nextInt().
	 */
	public static void make_loop
		(int state,String path)
{
		make_loop(rnd.nextInt(),rnd.nextInt(),state,path);
	

}
	/**
	 * Expands a run-length form: any character up to '9' is a count for the next character, with
	 * digits 0, 1 and 2 meaning 10, 11 and 12. So "3N" gives "NNN" and "0E" gives ten E's. An id
	 * of 2 or more doubles the result, and an id of 4 doubles it again, making four copies.
	 */
	private static String preprocess
		(String entity,int id)
{
		String	aline		="";

		int			i=0;
		char		b;
		char		c;
		int			endi=entity.length();

		for(; i<endi;)
		{
			b		=entity.charAt(i++);

			// A count digit consumes the following character, so a string ending in a digit would
			// index past its end.
			if(b<='9')
			{
				temp2		=b-'0';

				if(temp2<3)
					temp2+=10;

				c		=entity.charAt(i++);

				for(last_temp=0; last_temp<temp2; last_temp++)
					aline		+=c;
			}
			else
				aline	+=b;
		}

		if(id>=2)
			aline	+=aline;

		if(id==4)
			aline	+=aline;

		return(aline);

}
	/**
	 * Walks the path one character at a time from the scaled start point. N, S, E and W move one
	 * cell and write it; A, B, C and D make the same moves without writing. A lowercase letter
	 * marks its cell with bit 2 clear, and an uppercase letter sets bit 2. The state is placed at
	 * bits 4 and 10, so state 6 with an uppercase letter stores 4|96|6144 = 6244.
	 */
	public static void make_loop
		(int x,int y,int state,String entity)
{
		int		bita=0,bitb=0,bitc=0,bitd=0;
		int		n;
		int		delta_a	=0;
		int		endi;
		char	d;
		char	dd;

		// Scales 0 to 1023 onto the grid: x=500 on a 144-wide grid gives 72000>>>10 = 70.
		x						=(x*Crystal2D_Grid.hside)>>>10;
		y						=(y*Crystal2D_Grid.vside)>>>10;
		temp2					=y;
		endi					=entity.length();

		for(n=0; n<endi; n++)
		{
			dd					=entity.charAt(n);

			// Subtracting 32 turns a lowercase letter into its uppercase form, so both cases share
			// the movement tests below.
			if(dd>='a')
			{
				d				=(char)(dd-32);
				delta_a			=0;
			}
			else
			{
				d				=dd;
				delta_a			=1;
			}

			if(d=='N')
				y-=1;

			if(d=='S')
				y+=1;

			if(d=='E')
				x+=1;

			if(d=='W')
				x-=1;

			if(d=='A')
				y-=1;

			if(d=='B')
				y+=1;

			if(d=='C')
				x+=1;

			if(d=='D')
				x-=1;

			// Cells off the grid are skipped but the walk continues, so a path can leave the edge
			// and come back on.
			if(x>=0 && x<Crystal2D_Grid.hside)
			if(y>=0 && y<Crystal2D_Grid.vside)
			if(d>'D')
			{
				Crystal2D_Grid.in_grid[x][y]
								=((delta_a<<2)&4)|(state<<4)|(state<<10);
			}
		}
}
/**
* Step cx back when cy is odd.
*/
	public static void probablyDecrementx()
{
		if((cy&1)!=0)
			cx--;
}
	public static void clearAll()
{

}
/**
* Clear every cell of the grid.
*/
	public static void clearStateBits()
{
		// Counts down from hside-1 and vside-1 to 0, leaving the shared cx and cy at -1.
		for(cx=Crystal2D_Grid.hside; cx-->0;)
		for(cy=Crystal2D_Grid.vside; cy-->0;)
			Crystal2D_Grid.in_grid[cx][cy]=0;

}
//
//************************************************************************
// Run method
//************************************************************************
//
	public final void run()
{

// Initialisation

		threadfinished		=0;
		// Both flags are reset here, so a thread started after an earlier stop runs until the next
		// stop.
		threadnowfinished	=0;

// The main loop

		while(threadfinished==0)
		{
			// While paused the grid is copied unchanged and the buffers are still swapped, keeping
			// the display path identical; generation and stepping only move while running.
			if(paused==0)
			{	
				Crystal2D_Grid.generation
								+=Crystal2D_Grid.direction;

				Crystal2D_Grid.calculate_grid();

				Crystal2D_Grid.swap_grids();
				// When a Step run reaches zero it pauses and restores the controls from this
				// thread.
				if(stepping>0)
				if(--stepping==0)
					endStepping();

			}
			else
			{	Crystal2D_Grid.simpleCopy();
				Crystal2D_Grid.swap_grids();
			}

			// Messages are applied between a swap and the next calculation, so edits never land in
			// the middle of a generation.
			if(current_message!=0)
				handlemessages();

			// For the masks up to 15, changed cells are drawn into the image every generation even
			// if the frame is not shown; mask 31 draws only on shown frames.
			if(frame_frequency<=16)
				Crystal2D_Grid.redraw_changed(Crystal2D_Canvas.image_handle);

			// Skipped generations also skip repaint, delay and status, so with mask 7 only one
			// pass in eight sleeps; while paused every pass is shown.
			if((Crystal2D_Grid.generation&frame_frequency)!=0 && paused==0)
				continue;

			if(frame_frequency>16)
				Crystal2D_Grid.redraw_changed
				(
					Crystal2D_Canvas.image_handle
				);

			random_canvas.repaint();

			// A zero delay runs flat out, yielding once per pass.
			if(delay>0)
				try
				{
					Thread.sleep(delay);
				}
				catch (InterruptedException e)
				{}

			updateStatus();

			Thread.yield();

		}

		// Signals stop() that the loop has exited and the components can be removed.
		threadnowfinished	=1;							// Thread has now finished		

		Thread.yield();

}
/**
 * Called both when a Step count runs out and on Cancel; pausing here re-enables the controls that
 * grey_selected_three disabled during the run.
 */
public static final void endStepping()
{
		stepping							=0;
		paused								=1;
		grey_selected_three();
		button_step.setLabel(STEP);

}
/**
* Method to stop the main loop
*/
	public final void stop()
{
		// The run thread sees MSG_STOP at most one pass later. This waits for it before removing
		// the components. A full queue drops the message, so the flag is also set here.
		newmessage(MSG_STOP,0,0);
		threadfinished	=1;

		Thread.yield();

		// Spins until the run thread confirms it has left its loop, printing on each pass.
		while(threadnowfinished==0)
		{
			System.out.print("Apologies! ");
			Thread.yield();
		}

		// Components are removed only after the loop has ended, so the thread never updates a
		// removed label.
		removeAll();

}
	/**
	 * Shows the generation number and, every 16 generations (or every 32 with the rarest frame
	 * mask), the average milliseconds per generation over that span.
	 */
	private static final void updateStatus()
{
			label_show_gen.setText(""+Crystal2D_Grid.generation);

			// The span is 16 unless the frame mask is 15 or 31, and it is always a multiple of the
			// drawing interval, so a drawn frame falls on every boundary.
			if(frame_frequency<14)
				temp	=15;
			else
				temp	=frame_frequency;

			if((Crystal2D_Grid.generation&temp)==0)
			{
				newtime	=System.currentTimeMillis();
				// For example, 16 generations taking 800 ms show 50.
				label_show_time.setText(""+((newtime-lastime)/(temp+1)));
				lastime	=newtime;
			}
}
	/**
	 * Synchronized with newmessage, so no message can be added while the queue is drained;
	 * messages run in the order they were posted.
	 */
	private static synchronized final void handlemessages()
{
		int		handled					=0;

		for(int p=0; p<current_message; p++)
			switch(msgq[p].type)
			{
				case MOUSE_CLICK:
										HAL_mouseClicked
											(msgq[p].data1,msgq[p].data2);
										break;

				case MOUSE_DRAG:
										HAL_mouseDragged
											(msgq[p].data1,msgq[p].data2);
										break;

				case MOUSE_ENTRY:
										HAL_mouseEntered
											(msgq[p].data1,msgq[p].data2);
										break;

				case MSG_RESTART:
										ordered_start();
										redrawIfPaused();
										break;

				case MSG_RANDOMISE:
										random_start();
										redrawIfPaused();
										break;

				// Menu sizes are always square, so both sides take the chosen value.
				case MSG_RESIZE:
										resolutionx=msgq[p].data1;
										resolutiony=resolutionx;
										performResize();
										break;

				// Text that does not parse as an integer falls back to 32 for that side.
				case MSG_SETNEWSIZE:
										try
										{
										resolutionx
											=Integer.parseInt(textfield_size_x.getText());
										}
										catch(Exception e)
										{	resolutionx=32;
										}

										try
										{
										resolutiony
											=Integer.parseInt(textfield_size_y.getText());
										}
										catch(Exception e)
										{	resolutiony=32;
										}

										performResize();
										break;

				case MSG_CLEAR:
										Crystal2D_Grid.resetGrid();
										redrawIfPaused();
										break;

				// Runs unpaused for the typed count, or 1 if it does not parse. With paused now 0,
				// grey_selected_three disables Pause, Restart, Clear and Randomise until the run
				// ends. A count of zero or less never reaches zero in run(), so only Cancel ends
				// it.
				case MSG_STEP:
										paused						=0;

										try
										{
											stepping				=Integer.parseInt(textfield_step_size.getText());
										}
										catch(Exception e)
										{	stepping				=1;
										}

										grey_selected_three();
										button_step.setLabel(CANCEL);
										break;

				case MSG_CANCEL:
										endStepping();
										break;

				// Toggles rather than follows the checkbox, so every checkbox change must post
				// exactly one message.
				case MSG_PAUSE:
										paused						^=1;
										grey_selected_two();
										break;
				case MSG_REVERSE:
										break;
				case MSG_SET:
										break;

				case MSG_STOP:
										threadfinished	=1;
										break;

				case MSG_DENSITY_RESET:
				case MSG_NEW_TYPE:
				case MSG_NEW_CELLS:
				case MSG_TRIUMPHANT:
										break;
			}

		// Everything queued has been handled, so the whole queue is emptied at once.
		current_message					=0;

		// Posted after the reset, so this repeat click is the only entry left for the next pass.
		if(mouse_pressed!=0)
			newmessage(MOUSE_CLICK,last_mousex,last_mousey);
}
	/**
	 * The canvas is resized before the grid so the image matches the new cell count, then the grid
	 * is reseeded at the new size.
	 */
	public static final void performResize()
{

		Crystal2D_Canvas.forceResize();

		Crystal2D_Grid.set_size(resolutionx,resolutiony);

		ordered_start();

}
//
//************************************************************************
// HAL methods
//************************************************************************
//
	public static synchronized final void newmessage(int code,int p1,int p2)
{
		// A full queue silently drops the message; callers get no sign of it.
		if(current_message<MSGQ_SIZE)
		{

			msgq[current_message].type	=code;
			msgq[current_message].data1	=p1;
			msgq[current_message].data2	=p2;

			current_message++;

		}
}
	/**
	 * Runs on the event thread. Simple settings are written straight into the statics, while
	 * anything that rewrites the grid is queued for the run thread.
	 */
	public void itemStateChanged
		(ItemEvent itemEvent)
{
			stateChangedString
				=(String)itemEvent
							.getItem();

			// -99 is treated as no match, so each menu only reacts to its own labels; a label
			// present in two menus would set both.
			if(choose_kill.str_to_num(stateChangedString)!=-99)
				kill_type=choose_kill.str_to_num(stateChangedString);

			// A start-type change queues a restart, so the new layout is seeded at once.
			if(choose_start.str_to_num(stateChangedString)!=-99)
			{	start_type					=choose_start.str_to_num(stateChangedString);
				newmessage
				(MSG_RESTART,0,0);
			}

			if(choose_tool.str_to_num(stateChangedString)!=-99)
			{	weapon_type					=choose_tool.str_to_num(stateChangedString);
			}


			// Changing the display resets smear_y and forces a full repaint of the image.
			if(choose_display.str_to_num(stateChangedString)!=-99)
			{	Crystal2D_Grid.display_type	=choose_display.str_to_num(stateChangedString);
				Crystal2D_Grid.smear_y		=0;
				Crystal2D_Grid.RepaintAll	=true;
			}


			// This second check on the start menu also queues MSG_NEW_TYPE, which the handler
			// ignores.
			if(choose_start.str_to_num(stateChangedString)!=-99)
				newmessage(MSG_NEW_TYPE,0,0);

			// A size choice is queued, because resizing replaces the grid the run thread is using.
			if(choose_resolution.str_to_num(stateChangedString)!=-99)
			{
				temp						=choose_resolution.str_to_num(stateChangedString);
				newmessage(MSG_RESIZE,temp,0);
			}

			if(choose_frequency.str_to_num(stateChangedString)!=-99)
			{	frame_frequency				=choose_frequency.str_to_num(stateChangedString);
				Crystal2D_Grid.RepaintAll				=true;
			}

			if(choose_mutation.str_to_num(stateChangedString)!=-99)
			{	Crystal2D_Grid.mutation_rate
											=choose_mutation.str_to_num(stateChangedString);
			}

			if(choose_radiation.str_to_num(stateChangedString)!=-99)
			{	Crystal2D_Grid.radiation_rate
											=choose_radiation.str_to_num(stateChangedString);
			}

			if(choose_delay.str_to_num(stateChangedString)!=-99)
			{
				delay						=choose_delay.str_to_num(stateChangedString);
			}

			// The pause checkbox reports its label as the item, so it is recognised by text.
			if(stateChangedString.equals(PAUSE))
			{
				newmessage(MSG_PAUSE,0,0);
			}

	}
/**
* Action event handler
*/
	public void actionPerformed
		(ActionEvent ae)
{
		// The Step button's label switches between Step and Cancel, so the same button sends
		// MSG_STEP or MSG_CANCEL depending on its current label.
		String s			=ae.getActionCommand();

		if(s.equals(RESTART))
			newmessage(MSG_RESTART,0,0);
		else
		if(s.equals(RANDOMISE))
			newmessage(MSG_RANDOMISE,0,0);
		else
		if(s.equals(CLEAR))
			newmessage(MSG_CLEAR,0,0);
		else
		if(s.equals(STEP))
			newmessage(MSG_STEP,0,0);
		else
		if(s.equals(SETSIZE))
			newmessage(MSG_SETNEWSIZE,0,0);
		else
		if(s.equals(CANCEL))
			newmessage(MSG_CANCEL,0,0);

	}
	public static void grey_selected_one()
{
	}
	/**
	 * Step is only usable while paused.
	 */
	public static void grey_selected_two()
{
		boolean	state						=paused!=0;

		button_step							.setEnabled(state);

	}
	/**
	 * These controls are enabled only while paused, so they are locked during a Step run.
	 */
	public static void grey_selected_three()
{
		boolean	state						=paused!=0;

		checkbox_pause						.setEnabled(state);
		button_restart						.setEnabled(state);
		button_clear						.setEnabled(state);
		button_randomise					.setEnabled(state);

	}
	public static void grey_selected_four()
{
	}
//
//************************************************************************
// Mouse methods
//************************************************************************
//
	private static final void kill_a_line
	(int x1,int y1,int x2,int y2)
{
		float			xf,yf;
		float			dx,dy,deltal;

		xf=x1;	yf=y1;

		// Stamps the current tool along the segment from (x1,y1) toward (x2,y2). Larger tools use
		// fewer stamps: the stamp spacing is 12 for potato, 16 for toothbrush, 4 for brush, 8 for
		// aerosol and 1 for the pencil.
		switch(weapon_type)
		{
			case _POTATO:	temp	=12;		break;
			case _MACHINE:	temp	=16;		break;
			case _BRUSH:	temp	=4;			break;
			case _SPRAY:	temp	=8;			break;
			default:		temp	=1;
		}

		// The point count is the whole-pixel distance plus 2. A distance of 40 with the aerosol
		// gives 42/8 = 5.25, which yields five stamps about 7.6 pixels apart.
		deltal=(int)Math.sqrt
		((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2))+2;

		// Short segments get extra points instead of being divided, and at least two stamps are
		// always made.
		if(deltal<=temp)					// Must terminate at the end
			deltal+=2;
		else
			deltal/=temp;

		if(deltal<2)
			deltal=2;

		dx =(x2-x1)/deltal;
		dy =(y2-y1)/deltal;

		// y1 is reused as the step counter, since its start value is already held in yf.
		for(y1=0; y1<(int)(deltal); y1++)
		{
			single_killing((int)(xf),(int)(yf));
			xf +=dx;
			yf +=dy;
		}

}
	private static final void kill_a_cell
	(int x1,int y1)
{

		// Pointer coordinates are halved to get a cell, then wrapped with modulo so an
		// out-of-range value still hits a cell on the grid.
		x2	=((x1)>>>1)%Crystal2D_Grid.hside;
		y2	=((y1)>>>1)%Crystal2D_Grid.vside;
		bit	=255;

		switch(kill_type)
		{
			case _CLEAR:
					// Cells holding 0 and walls (127) are left alone. Other cells are marked by
					// OR-ing in both dying bits rather than zeroing them.
					if(Crystal2D_Grid.in_grid[x2][y2]!=Crystal2D_Grid.WALL
					&& Crystal2D_Grid.in_grid[x2][y2]!=0)

					{
						Crystal2D_Grid.in_grid[x2][y2]			|=(Crystal2D_Grid.MASK_BOT_DYINGBIT|Crystal2D_Grid.MASK_TOP_DYINGBIT);
					}
					break;

			// Replaces the cell whatever it held, walls included.
			case _RANDOMISE:
					Crystal2D_Grid.in_grid[x2][y2]=Crystal2D_Grid.randomCell();
					break;

			case _MAKEWALL:
					Crystal2D_Grid.in_grid[x2][y2]=Crystal2D_Grid.WALL;
					break;

			// Only walls are removed; other cells are left alone.
			case _CLEARWALL:
					if(Crystal2D_Grid.in_grid[x2][y2]
					==Crystal2D_Grid.WALL)
						Crystal2D_Grid.in_grid[x2][y2]=0;
					break;
		}

}
	public static void HAL_mouseDragged
		(int x,int y)
{
			// Draws from the new point back to the previous one, then records the new point as the
			// start of the next segment.
			kill_a_line(x,y,last_mousex,last_mousey);
			last_mousex=x;
			last_mousey=y;
	}
	public static void HAL_mouseClicked
		(int x,int y)
{
			// Sets the anchor used by the next drag.
			single_killing(x,y);
			last_mousex=x;
			last_mousey=y;

	}
	public static void redrawIfPaused()
{
	}
	public static void single_killing(int x,int y)
{
		// Uses the same halving as kill_a_cell, so a press outside the grid does nothing. The
		// brush and potato fill every point of circles of radius 8 and 16 pixels; the toothbrush
		// and aerosol hit about 1 in 32 and 1 in 8 points of octagons of radius 20 and 10.
		if(x>=0 && y>=0	)
		if((x>>1)<Crystal2D_Grid.hside)
		if((y>>1)<Crystal2D_Grid.vside)

			switch(weapon_type)
			{
			case _PENCIL:		kill_a_cell(x,y);
								break;
			case _BRUSH:		circle_fill(x,y,8,0)	;
								break;
			case _MACHINE:		octagon_fill(x,y,20,31)	;
								break;
			case _SPRAY:		octagon_fill(x,y,10,7)	;
								break;
			case _POTATO:		circle_fill(x,y,16,0)	;
								break;
			}


	}
	public static void octagon_fill(int px,int py
	,int pr,int mask)
{

		// Scans a square from -pr to pr-1 and keeps points where both |cx+cy| and |cx-cy| stay
		// under 1.5*pr, which cuts the square's corners into an octagon. A point is kept only when
		// a random value ANDed with mask is zero, so a mask of 7 keeps about one point in eight.
		// Points off the grid are dropped before kill_a_cell's wrap can apply.
		for(cx=-pr; cx<pr; cx++)
		for(cy=-pr; cy<pr; cy++)
		if((rnd.nextInt()&mask)==0)

			if(cx+cy>pr*-1.5)
			if(cx+cy<pr* 1.5)
			if(cx-cy>pr*-1.5)
			if(cx-cy<pr* 1.5)

			if(px+cx>=0)
			if((px+cx)>>>1<Crystal2D_Grid.hside)
			if(py+cy>=0)
			if((py+cy)>>>1<Crystal2D_Grid.vside)

			kill_a_cell(px+cx,py+cy);

	}
	public static void circle_fill(int px,int py
	,int pr,int mask)
{

		// Same scan and random thinning as octagon_fill, but a point is kept only when it lies
		// strictly inside radius pr; a mask of 0 keeps every point.
		for(cx=-pr; cx<pr; cx++)
		for(cy=-pr; cy<pr; cy++)

		if((rnd.nextInt()&mask)==0)

			if(cx*cx+cy*cy<pr*pr)

			if(px+cx>=0)
			if((px+cx)>>>1<Crystal2D_Grid.hside)
			if(py+cy>=0)
			if((py+cy)>>>1<Crystal2D_Grid.vside)

			kill_a_cell(px+cx,py+cy);

	}
	public static void HAL_mouseEntered
		(int x,int y)
{
			last_mousex=x;
			last_mousey=y;
	}

/**
* Throw up a message while busy
*/
	public static void nowBusy(String s)
{
		// Covers the whole image with a black screen showing the message and an empty progress
		// bar; old_busy_percentage is reset so percentageBusy fills from the left edge.
		busy						=1;
		busy_message				=s;
		old_busy_percentage			=0;

		cx							=Crystal2D_Grid.hside*Crystal2D_Grid.gridsize;
		cy							=Crystal2D_Grid.vside*Crystal2D_Grid.gridsize;

		// Scales with the grid's pixel width, for example 300 pixels gives 15, but is never below
		// 10.
		int font_size				=cx/20;

		if(font_size<10)
			font_size				=10;

		if(Crystal2D_Canvas.image_handle!=null)
		{
			Crystal2D_Canvas.image_handle.setColor(Color.black);
			// 9999 is large enough to cover any image size used here.
			Crystal2D_Canvas.image_handle.fillRect(0,0,9999,9999);

			Crystal2D_Canvas.image_handle.setFont(new Font("Helvetica", Font.BOLD, font_size));

			Crystal2D_Canvas.image_handle.setColor(Color.white);

			Crystal2D_Canvas.image_handle.drawString(s,cx/2-font_size*4,cy*1/8);
			Crystal2D_Canvas.image_handle.drawString("Please be patient",cx/2-font_size*4,cy*2/8);

			// Bar outline at half height, one sixteenth of the height tall; percentageBusy fills
			// it in.
			Crystal2D_Canvas.image_handle.drawRect(0,cy*8/16,cx-1,cy/16);
		}

		random_canvas				.repaint();

	}
/**
* Message not busy any more
*/
	public static void notBusy()
{

		// The full repaint replaces the busy screen with the grid on the next redraw.
		busy						=0;
		Crystal2D_Grid.RepaintAll				=true;

		random_canvas				.repaint();

	}
/**
* Modifiy the percentage processed whilst busy
*/
	public static void percentageBusy(int new_busy_percentage)
{

		// Each call erases the old percentage text and adds only the newly covered part of the
		// bar, so calls must come in increasing order after nowBusy.
		cx							=Crystal2D_Grid.hside*Crystal2D_Grid.gridsize;
		cy							=Crystal2D_Grid.vside*Crystal2D_Grid.gridsize;

		int font_size				=(Crystal2D_Grid.hside*Crystal2D_Grid.gridsize)/13;

		if(font_size<10)
			font_size				=10;

		if(Crystal2D_Canvas.image_handle!=null)
		{
			Crystal2D_Canvas.image_handle
										.setFont(new Font("Helvetica",Font.BOLD,font_size));

			Crystal2D_Canvas.image_handle
										.setColor(Color.black);

			Crystal2D_Canvas.image_handle
										.fillRect(cx*2/5,cy*5/16,cx/5,cy/12);

			Crystal2D_Canvas.image_handle
										.setColor(Color.white);

			Crystal2D_Canvas.image_handle
										.drawString(""+new_busy_percentage+"%",cx/2-font_size*1,cy*3/8);


			// Width of the new segment: with a 400-pixel grid, moving from 20% to 30% adds 3+40 =
			// 43 pixels, starting at x = 3+80 = 83.
			temp	=3+((new_busy_percentage-old_busy_percentage)*cx)/100;

			temp2	=3+(cx*old_busy_percentage)/100;

			// At 100% the last segment is placed so it ends 3 pixels inside the right edge.
			if (new_busy_percentage==100)
				temp2	=(cx-3)-temp;

			Crystal2D_Canvas.image_handle
										.setColor(Color.red);

			Crystal2D_Canvas.image_handle
										.fillRect(temp2,cy*8/16+3,temp,cy/16-4);

		}

		// Remembered so the next call fills only from here onward.
		old_busy_percentage			=new_busy_percentage;

		random_canvas				.repaint();

	}
	public static void main(String[] args)
	{
			Crystal2D				app;

			// Set before the applet is built, so start() also resizes it to 320 by 512.
			application			=1;
			app					=new Crystal2D();
			new TTAppletFrame("Crystal2D",app,760,640);
	}
}					// End of file
