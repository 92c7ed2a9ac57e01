import java.awt.Color;

// This class holds all the data and methods for the cellular automaton rules
// It is very much rule-dependent code

public class Crystal2D_Grid
{
	static final int MARGOLUS = 0;

	static int max_non_linearity;
	static int local_history_index;

	// Standard variables


	static int[][] in_grid;
	static int[][] out_grid;
	static int[][] tmp_grid;
	static int[][] help_grid;
	static int[][] grid_colour;

	static int[][] LUT_Table;

	static int[] bin256;
	static int[] sort256;

	static int poly8_x[] = new int[8];
	static int poly8_y[] = new int[8];
	static int poly6_x[] = new int[6];
	static int poly6_y[] = new int[6];
	static int poly4_x[] = new int[4];
	static int poly4_y[] = new int[4];
	static int poly3_x[] = new int[3];
	static int poly3_y[] = new int[3];

	static final int number_Crystal2D_LUT = 16;
	static final int number_Crystal2D_LUTmo = 15;

	// general-purpose variables


	static int maxstates;
	static int maxstatesmo;
	static int maxstatesmt;

	static int mask_value;
	static int BPC_value;

	static Crystal2D_Canvas random_canvas;

	// Variables & constants


	static int mutation_rate = 0;
	static int radiation_rate = 2;


	static int any_selection = 0;
	static int rnd_frame;

	static int coverage_counter;

	static int invert_edges = 1;
	static int mouse_pressed = 0;

	static int a_atgrid = 0;
	static int kill_top_flag = 0;
	static int kill_bot_flag = 0;

	static int sparse = 1;

	static int reproduction_delay_min = 16;
	static int reproduction_delay_max = 48;

	static int reverse = 0;
	static int direction = 1;


	static int newborn;
	static int generation;

	static int from_cell;
	static int from_cell1;
	static int current_direction;

	/** Boolean value to indicate whether the grid display needs completely repainting or not. */
	static boolean RepaintAll = true;

	/** Java Graphics graphics_handle. */
	static java.awt.Graphics graphics_handle;

	static int ss_north;

	static int ss_west;

	static int ss_centre;

	static int ss_east;

	static int ss_south;

	static int ss_input;

	static int next_result;

	static int last_result;

	static int next_ss;

	static int last_ss;

	// Frequent globals

	static int cell_s;
	static int cell_n;
	static int cell_e;
	static int cell_w;
	static int cell_se;
	static int cell_ne;
	static int cell_sw;
	static int cell_nw;
	static int cell_c;
	static int cell_future;
	static int from_dir;
	static int new_dir;
	static int last_temp;
	static int temp_x;
	static int temp_y;
	static int temp;
	static int temp2;
	static int temp3;
	static int temp4;
	static int tempA;
	static int temp2A;
	static int temp3A;
	static int temp4A;
	static int temp_delay;


	// colours

	static final int snake_bg_colour = 0;
	static final int snake_eye_colour = 383;
	static final int wall_colour = 474;

	static int oldcolour;
	static int last_colour;
	static int colour;
	static int default_colour;
	static int forward_colour;
	static int backward_colour;

	static int colourA;
	static int default_colourA;
	static int forward_colourA;
	static int backward_colourA;

	static int lastx = -1;
	static int lasty = -1;

	static int side = 100;

	// Trivial counters

	static int inttemp;

	// Random number generators

	static java.util.Random rnd = new java.util.Random();
	static java.util.Random temp_rnd = new java.util.Random();

	static int[] snake_LUT1;
	static int[] snake_LUT2;
	static int[] snake_LUT3;
	static int[] snake_LUT4;
	static int[] snake_LUT5;
	static int[] snake_LUT6;


	static int smear_x = 0;
	static int smear_y = 0;

	static int hside;
	static int vside;
	static int gridsize = 4;


	static int cellsize;
	static int hexgridsize;
	static int hexcellsize;
	static int halfcellsize;
	static int halfgridsize;
	static int quartgridsize;
	static int quartcellsize;

	static int sharedgridsize;
	static int sharedcellsize;
	static int sharedhalfgridsize;
	static int sharedhalfcellsize;
	static int sharedquartgridsize;
	static int sharedquartcellsize;

	static int geometry = 0;

	// values used for plotting
	static int x_plot_gridsize;
	static int y_plot_gridsize;
	static int x_plot_cellsize;
	static int y_plot_cellsize;

	static int shared_y_plot_gridsize;
	static int shared_y_plot_cellsize;

	static int hsidemo;
	static int vsidemo;

	// generic counters:

	static int cx; // current x
	static int cy; // current y
	static int ncx; // next x = current x + direction of offset
	static int ncy;

	static int n0;
	static int s0;
	static int e0;
	static int w0;
	static int c0;
	static int c1;

	// fewer often-used globals:

	static int new_a0;
	static int new_a1;
	static int new_status;
	static int new_value;
	static int new_direction = 0;
	static int cell_number = 0;



	static int width;
	static int height;


	// Necessary variables & constants

	static int[] to_direction;
	static int[] from_direction;
	static int[] develop;
	static int[] repro_direction;

	static int appletsize = 512;

	/* Constants for the bottom (bits 0-15) and top (bits 16-31) halves of a cell.
	    note design for speed, not for elegant programmer use. */

	static final int MASK_BOT = 0x0000FFFF; // mask for bottom
	static final int MASK_BOT_DIR = 0x00000003; // direction of
	// growth within
	// bottom
	static final int MASK_BOT_BIT = 0x00000004; // bit indicate
	// growing cell
	static final int MASK_BOT_COUNT = 0x000003f0; // timer for
	// growth.
	static final int MASK_BOT_TOTAL = 0x0000fc00; // Target size
	// bottom plus
	// germ for it
	static final int MASK_BOT_DYINGBIT = 0x00000008; // bit indicating
	// dying cell

	static final int MASK_TOP = 0xFFFF0000; // mask for top
	static final int MASK_TOP_DIR = 0x00030000; // direction of
	// growth within top
	static final int MASK_TOP_BIT = 0x00040000; // bit indicating
	// growing cell
	static final int MASK_TOP_COUNT = 0x03F00000; // timer for
	// growth.
	static final int MASK_TOP_TOTAL = 0xFC000000; // target size
	// while growing
	// plus germ.
	static final int MASK_TOP_DYINGBIT = 0x00080000; // bit
	// indicating
	// dying cell

	static final int MASK_DISPLAY = 0xfc0ffc0f; // displayed bits,
	// excluding the
	// growth timers

	static final int DIR_BOT_NORTH = 0x00000000;
	static final int DIR_BOT_EAST = 0x00000001;
	static final int DIR_BOT_SOUTH = 0x00000002;
	static final int DIR_BOT_WEST = 0x00000003;

	static final int DIR_TOP_NORTH = 0x00000000;
	static final int DIR_TOP_EAST = 0x00010000;
	static final int DIR_TOP_SOUTH = 0x00020000;
	static final int DIR_TOP_WEST = 0x00030000;

	static final int MSGQ_SIZE = 32;
	static final int MONQ_SIZE = (MSGQ_SIZE << 4);

	static final int EDGELIST_SIZE = (MSGQ_SIZE << 5);

	// constants only:

	static final int mask_act = 0x0f; // 1111
	// activity

	static final int mask_dev = 0x70; // 0111
	// development

	static final int mask_devx = 0xf0;

	static final int DEAD = 0; // cell does not
	// exist !
	static final int WALL = 0x07f;
	static final int END_TOP = 0x01;
	static final int DATA1 = 0x02; // moving data
	static final int DATA2 = 0x03; // moving data
	static final int END_BOT = 0x04;

	// cells & connective types

	static final int CELL_SE_E_C = 1;
	static final int CELL_W_SW_C = 2;
	static final int CELL_NE_NW_C = 3;
	static final int CELL_SE_E = 4;
	static final int CELL_W_SW = 5;
	static final int CELL_NE_NW = 6;
	static final int CELL_SE_SW = 7;
	static final int CELL_W_NW = 8;
	static final int CELL_NE_E = 9;
	static final int CELL_SE_NW = 10;
	static final int CELL_W_E = 11;
	static final int CELL_NE_SW = 12;

	// growth directions for shift etc.

	static final int DEV_SE_C = 16;
	static final int DEV_W_C = 32;
	static final int DEV_NE_C = 48;
	static final int DEV_SE = 64;
	static final int DEV_W = 80;
	static final int DEV_NE = 96;
	static final int DEV_HEAD = 112;

	// directions


	static final int NORTH_WEST = 0x01;
	static final int NORTH_EAST = 0x02;
	static final int SOUTH_WEST = 0x04;
	static final int SOUTH_EAST = 0x08;
	static final int EAST = 0x10;
	static final int WEST = 0x20;

	static final int COLOUR_MAX = 512;

	static final int CONTROL_WIDTH = 192;
	static final int CONTROL_HEIGHT = 32;


	static final int _SIZE_UNK = 0;
	static final int _SIZE_LARGE = 1;
	static final int _SIZE_SMALL = 2;
	static final int _TWIST_UNK = 0;
	static final int _TWIST_HIGH = 1;
	static final int _TWIST_LOW = 2;
	static final int _EXTENT_UNK = 0;
	static final int _EXTENT_LARGE = 1;
	static final int _EXTENT_THIN = 2;
	static final int _EXTENT_LONG = 3;
	static final int _EXTENT_LONGTHIN = 4;
	static final int _PATTERN_UNK = 0;
	static final int _PATTERN_ON = 1;
	static final int _PATTERN_OFF = 2;
	static final int _PATTERN_HAL = 3;
	static final int _MUT_OFF = -1;
	static final int _MUT_VLOW = 1;
	static final int _MUT_LOW = 2;
	static final int _MUT_QLOW = 3;
	static final int _MUT_MEDIUM = 4;
	static final int _MUT_QHIGH = 6;
	static final int _MUT_HIGH = 8;
	static final int _MUT_VHIGH = 10;
	static final int _FRAME_1 = 0;
	static final int _FRAME_2 = 1;
	static final int _FRAME_4 = 3;
	static final int _FRAME_8 = 7;
	static final int _FRAME_16 = 15;
	static final int _FRAME_32 = 31;

	static java.awt.Color WorldColour = java.awt.Color.black;
	static java.awt.Color GridColour = Color.black;
	static java.awt.Color colour_dying1 = Color.red;
	static java.awt.Color colour_dying2 = new Color(255, 112, 112);
	static java.awt.Color PageColour = new Color(240, 232, 255);

	/** An array of colour values */
	static java.awt.Color[] colours;

	static final int HEADSANDCELLS = 0;
	static final int CELLTYPES = 1;
	static final int DEVELOPMENT = 2;
	static final int SNAKELIKE = 3;

	static int display_type = HEADSANDCELLS;

	static int LUT_NUMBER = number_Crystal2D_LUT;

/**
 * This is the method you need to change to initialise your automaton.
 * 
 * @param hside
 *            The number of cells across the grid.
 * @param vside
 *            The number of cells down the grid.
 */
	public static void initialise(int hside, int vside)
	{


		mutation_rate = _MUT_OFF;

		set_size(hside, vside);

		// set up coloured colours

		colours = new Color[COLOUR_MAX];
		colours[0] = new Color(64, 64, 64);

		for (int a = 1; a < COLOUR_MAX; a++)
			colours[a] = new Color((a & 0x007) << 5, (a & 0x038) << 2, (a & 0x1c0) >> 1);

		/* Necessary code section */

		bin256 = new int[256];
		sort256 = new int[256];

		// development value for each cell type

		develop = new int[16];
		develop[CELL_SE_E_C] = DEV_SE_C;
		develop[CELL_W_SW_C] = DEV_W_C;
		develop[CELL_NE_NW_C] = DEV_NE_C;
		develop[CELL_SE_E] = DEV_SE;
		develop[CELL_W_SW] = DEV_W;
		develop[CELL_NE_NW] = DEV_NE;
		develop[CELL_SE_SW] = DEV_SE;
		develop[CELL_W_NW] = DEV_W;
		develop[CELL_NE_E] = DEV_NE;
		develop[CELL_SE_NW] = DEV_SE;
		develop[CELL_W_E] = DEV_W;
		develop[CELL_NE_SW] = DEV_NE;

	}

	// START OF EXTERNALISED METHODS MANDATORY FOR GRID CLASS

	/** Clears every cell of both grids. */
	public static void setupnewcells()
	{

		int sx, sy;

		for (sx = 0; sx < hside; sx++)
			for (sy = 0; sy < vside; sy++)
			{
				in_grid[sx][sy] = 0;
				out_grid[sx][sy] = 0;
			}
	}

	/** Changes the size of the grid. */
	public static void set_size(int h, int v)
	{
		hside = h;
		vside = v;

		hsidemo = h - 1;
		vsidemo = v - 1;

		// The cell pitch is the integer division of appletsize by the column count, so any
		// remainder is left undrawn. For example, 512 / 100 gives 5.
		setGridSize(appletsize / h);

		in_grid = new int[h][v];
		out_grid = new int[h][v];

		// help_grid is one larger than the grid in each dimension.
		help_grid = new int[h + 1][v + 1];
		grid_colour = new int[h][v];

		setupnewcells();

		resetGrid();

	}

	public static void setPlotGridSize(int w, int h, int a)
	{
		// Scales an approximately square OR hexagonal grid

		x_plot_gridsize = w / a;
		y_plot_gridsize = h / a;

		x_plot_cellsize = x_plot_gridsize - 1;
		y_plot_cellsize = y_plot_gridsize - 1;

		if (x_plot_cellsize < 3) x_plot_cellsize++;
		if (y_plot_cellsize < 3) y_plot_cellsize++;

		if (isHexagonal() != 0)
		{
			shared_y_plot_gridsize = (y_plot_gridsize * 3) >>> 2;
			shared_y_plot_cellsize = ((y_plot_gridsize * 3) >>> 2) - 1;

		}
		else
		{
			shared_y_plot_gridsize = y_plot_gridsize;
			shared_y_plot_cellsize = y_plot_cellsize;
		}
	}

	public static void setGridSize(int newsize)
	{

		gridsize = newsize;

		halfgridsize = gridsize >> 1;
		quartgridsize = gridsize >> 2;
		hexgridsize = (halfgridsize + quartgridsize);

		cellsize = gridsize - 1;
		halfcellsize = halfgridsize - 1;
		quartcellsize = quartgridsize - 1;

		hexcellsize = hexgridsize - 1;

		if (isHexagonal() != 0)
		{
			sharedgridsize = hexgridsize;
			sharedcellsize = hexcellsize;

			sharedhalfgridsize = hexgridsize >>> 1;
			sharedhalfcellsize = (hexgridsize >>> 1) - 1;
			sharedquartgridsize = hexgridsize >>> 2;
			sharedquartcellsize = (hexgridsize >>> 2) - 1;

		}
		else
		{
			sharedgridsize = gridsize;
			sharedcellsize = cellsize;

			sharedhalfgridsize = halfgridsize;
			sharedhalfcellsize = halfcellsize;
			sharedquartgridsize = quartgridsize;
			sharedquartcellsize = quartcellsize;
		}

		// Below 3 pixels, cells are drawn with no gap line so that they stay visible.
		if (gridsize < 3) cellsize = gridsize;
		if (halfgridsize < 3) halfcellsize++;
		if (sharedgridsize < 3) sharedcellsize = sharedgridsize;
		if (sharedhalfgridsize < 3) sharedhalfcellsize++;

		if (halfgridsize < 1) halfgridsize = 1;
		if (gridsize < 1) gridsize = 1;

		width = hside * gridsize;
		height = vside * gridsize;
	}

	/**
	 * Clears the grid, and makes any changes necessary to shapes etc. before painting
	 */
	public static void resetGrid()
	{
		blankGrid();
		RepaintAll = true;
	}

	public static void setGrid()
	{

		/* Necessary code section */

		cx = hside;
		while (cx-- > 0)
		{
			cy = vside;
			while (cy-- > 0)
			{
				in_grid[cx][cy] = 0;
			}
		}

		RepaintAll = true;

	}

	/**
	 * Blanks the grid by filling it with the same non-activity cells throughout.
	 */
	public static void blankGrid()
	{

		cx = hside;

		while (cx-- > 0)
		{
			cy = vside;
			while (cy-- > 0)
			{
				in_grid[cx][cy] = 0;
			}
		}

	}

	// Generation Copy

	public final static void calculate_grid()
	{

		// The edge pass needs at least two rows and two columns. A strip one cell wide is copied
		// unchanged instead.
		if (hside != 1 && vside != 1)
		{
			// FORCED TRANSFORM of first column, last column and first row, last row, excluding corners,

			cx = 0;
			cy = vside;
			while (cy-- > 0)
			{
				process_one_edge_cell();
			} // leftmost column
			cx = hsidemo;
			cy = vside;
			while (cy-- > 0)
			{
				process_one_edge_cell();
			} // rightmost column
			cy = 0;
			cx = hsidemo;
			// Top and bottom rows run over x = hside-2 down to 1. The corners were already covered
			// by the column passes.
			while (cx-- > 1)
			{
				process_one_edge_cell();
			} // top row
			cy = vsidemo;
			cx = hsidemo;
			while (cx-- > 1)
			{
				process_one_edge_cell();
			} // bottom row

			// Transform all cells which are not on the edges.

			cy = vsidemo;
			while (cy-- > 1)
			{
				cx = hsidemo;
				while (cx-- > 1)
				{
					cell_w = in_grid[(cx - 1)][cy];
					cell_e = in_grid[(cx + 1)][cy];
					cell_n = in_grid[cx][(cy - 1)];
					cell_s = in_grid[cx][(cy + 1)];

					// A cell whose four neighbours are all empty becomes DEAD, even when the cell
					// itself is non-zero. Its own value is not read.
					if ((cell_w | cell_e | cell_s | cell_n) == DEAD)
					{
						if (out_grid[cx][cy] != DEAD)
						{
							out_grid[cx][cy] = DEAD;
						}
					}
					else
					{
						cell_c = in_grid[cx][cy];
						cell_process();
					}
				}
			}
		}
		else
		{
			trivialCopy();
		}
		do_any_mutation();
		do_any_radiation();
	} // END CALCULATE GRID

	final static void process_one_edge_cell()
	{

		// Positions outside the grid read as 0, so the border acts as empty space rather than
		// wrapping around.
		cell_w = safeRead(cx - 1, cy);
		cell_e = safeRead(cx + 1, cy);
		cell_n = safeRead(cx, cy - 1);
		cell_s = safeRead(cx, cy + 1);

		if ((cell_w | cell_e | cell_s | cell_n) == DEAD)
		{
			if (out_grid[cx][cy] != DEAD)
			{
				out_grid[cx][cy] = DEAD;
			}
		}
		else
		{
			cell_c = in_grid[cx][cy];
			cell_process();
		}
	}
	
    final static void cell_process()
    {

        if (cell_c == WALL)
        {
            cell_future = WALL;
        }
        else
        {
            // Every cell starts each generation as DEAD. It survives only through the growth,
            // death or data rules below, so a cell with no matching rule is cleared.
            cell_future = DEAD;

            // Growth of bottom.
            // When the bottom timer runs out, turn to the next direction and
            // copy the cell into the top as well.

            if ((cell_c & MASK_BOT_TOTAL) != 0)
            {
                if ((cell_c & MASK_BOT_COUNT) == 0)
                {
                    new_dir = (cell_c + 1) & 3;
                    // When the bottom timer reaches zero, the direction turns one step clockwise
                    // (north 0, east 1, south 2, west 3, back to north), and the target size is
                    // shifted down by 6 into the timer field to restart the count. Example: a
                    // total of 0x0400 gives a timer of 0x0010. The result is mirrored into the top
                    // half as well.
                    temp = (cell_c & (MASK_BOT & ~MASK_BOT_DIR)) | new_dir | (cell_c & MASK_BOT_TOTAL) >>> 6;
                    cell_future = temp | temp << 16;
                }
                else
                {
                    // The bottom timer counts down in steps of 0x10, its lowest bit. This branch
                    // only runs while the timer is non-zero, so it can never borrow into the total
                    // bits. Any top half the cell had is dropped here.
                    cell_future = (cell_c & MASK_BOT) - 0x10;
                }
            }

            // Death. Test is that the top is growing, its timer has run out, and
            // we have not grown any detectable bottom.

            if ((cell_c & MASK_TOP_TOTAL) != 0 && (cell_c & MASK_TOP_COUNT) == 0
                    && (cell_c & MASK_BOT) == 0)
            {

                if (((cell_n | cell_s | cell_e | cell_w) & MASK_BOT) == 0)
                {
                    // Fill in cell_future with elements of top which are kept in bottom.

                    // The cell dies unless it has at least two growing neighbours,
                    // all growing in the same direction as itself.

                    cell_future = (cell_c | ((cell_c & MASK_TOP_TOTAL) >>> 6)) >>> 16;

                    // This adds (direction & 3) << 4 to the restarted timer. Each direction
                    // therefore gets a different timer, with west the longest, which staggers when
                    // the copies turn.
                    cell_future += (cell_future & DIR_BOT_WEST) << 4;

                    temp = 0;

                    if ((cell_n & MASK_TOP_TOTAL) != 0)
                    {
                        temp++;
                        if (((cell_n ^ cell_c) & MASK_TOP_DIR) != 0) kill_bot_flag = 1;
                    }
                    if ((cell_s & MASK_TOP_TOTAL) != 0)
                    {
                        temp++;
                        if (((cell_s ^ cell_c) & MASK_TOP_DIR) != 0) kill_bot_flag = 1;
                    }
                    if ((cell_e & MASK_TOP_TOTAL) != 0)
                    {
                        temp++;
                        if (((cell_e ^ cell_c) & MASK_TOP_DIR) != 0) kill_bot_flag = 1;
                    }
                    if ((cell_w & MASK_TOP_TOTAL) != 0)
                    {
                        temp++;
                        if (((cell_w ^ cell_c) & MASK_TOP_DIR) != 0) kill_bot_flag = 1;
                    }

                    // With fewer than two growing neighbours, or with any growing neighbour
                    // pointing another way (checked above), the new bottom is marked as dying.
                    if (temp < 2) kill_bot_flag = 1;
                }
                else
                {

                    cell_future = (cell_c | ((cell_c & MASK_TOP_TOTAL) >>> 6)) >>> 16;

                    kill_bot_flag = 1;

                }
            }

            // Data to cell (growing and not-growing).
            // A cell with a bottom only accepts data growing in its own direction.

            if ((cell_c & MASK_TOP_TOTAL) == 0 || (cell_c & MASK_TOP_COUNT) != 0)
            {

                // northern

                if ((cell_n & MASK_TOP_TOTAL) != 0)
                {

                    // target pointing south?
                    if ((cell_n & MASK_TOP_DIR) == DIR_TOP_SOUTH)
                    {
                        // growing?
                        if ((cell_n & MASK_TOP_COUNT) != 0)
                        {
                            if ((cell_c & MASK_BOT_TOTAL) != 0)
                            {
                                // A cell that already has a bottom takes growth only from a
                                // neighbour whose top direction matches its own bottom direction.
                                // 0x100000 is one tick of the top timer, so the incoming top
                                // arrives one tick further along.
                                if ((((cell_n >>> 16) ^ cell_c) & MASK_BOT_DIR) == 0)
                                {

                                    // Only the top half is replaced, and the bottom already placed
                                    // in cell_future is kept. When several neighbours qualify, the
                                    // last one checked (order north, south, east, west) wins.
                                    cell_future = cell_future & MASK_BOT
                                            | ((cell_n & MASK_TOP) - 0x100000);
                                }
                            }
                            else
                            {
                                cell_future = cell_future & MASK_BOT
                                        | ((cell_n & MASK_TOP) - 0x100000);
                            }
                        }
                    }
                }

                // southern

                if ((cell_s & MASK_TOP_TOTAL) != 0)
                {

                    // target pointing north?
                    if ((cell_s & MASK_TOP_DIR) == DIR_TOP_NORTH)
                    {
                        // growing?
                        if ((cell_s & MASK_TOP_COUNT) != 0)
                        {
                            if ((cell_c & MASK_BOT_TOTAL) != 0)
                            {
                                if ((((cell_s >>> 16) ^ cell_c) & MASK_BOT_DIR) == 0)
                                {

                                    cell_future = cell_future & MASK_BOT
                                            | ((cell_s & MASK_TOP) - 0x100000);
                                }
                            }
                            else
                            {
                                cell_future = cell_future & MASK_BOT
                                        | ((cell_s & MASK_TOP) - 0x100000);
                            }
                        }
                    }
                }
                // eastern

                if ((cell_e & MASK_TOP_TOTAL) != 0)
                {

                    // target pointing west?
                    if ((cell_e & MASK_TOP_DIR) == DIR_TOP_WEST)
                    {
                        // growing?
                        if ((cell_e & MASK_TOP_COUNT) != 0)
                        {
                            if ((cell_c & MASK_BOT_TOTAL) != 0)
                            {
                                if ((((cell_e >>> 16) ^ cell_c) & MASK_BOT_DIR) == 0)
                                {

                                    cell_future = cell_future & MASK_BOT
                                            | ((cell_e & MASK_TOP) - 0x100000);
                                }
                            }
                            else
                            {
                                cell_future = cell_future & MASK_BOT
                                        | ((cell_e & MASK_TOP) - 0x100000);
                            }
                        }
                    }
                }

                // western

                if ((cell_w & MASK_TOP_TOTAL) != 0)
                {

                    // target pointing east?
                    if ((cell_w & MASK_TOP_DIR) == DIR_TOP_EAST)
                    {
                        // growing?
                        if ((cell_w & MASK_TOP_COUNT) != 0)
                        {
                            if ((cell_c & MASK_BOT_TOTAL) != 0)
                            {
                                if ((((cell_w >>> 16) ^ cell_c) & MASK_BOT_DIR) == 0)
                                {

                                    cell_future = cell_future & MASK_BOT
                                            | ((cell_w & MASK_TOP) - 0x100000);
                                }
                            }
                            else
                            {
                                cell_future = cell_future & MASK_BOT
                                        | ((cell_w & MASK_TOP) - 0x100000);
                            }
                        }
                    }
                }
            }
            // General health: does cell have a cause to die?
            if ((cell_future & MASK_BOT_DYINGBIT) != 0)
            {
                // A bottom carrying the dying bit is cleared, while its top is kept. Because this
                // happens before the spreading step below, the bit lasts one generation in each
                // cell.
                cell_future &= MASK_TOP;
            }
            // A dying neighbour passes the dying bit on to a cell with a bottom.
            if (((cell_n | cell_s | cell_e | cell_w) & MASK_BOT_DYINGBIT) != 0
                    && (cell_c & MASK_BOT_TOTAL) != 0) cell_future |= MASK_BOT_DYINGBIT;
            // Did cell contract an infection?
            if (kill_bot_flag == 1)
            {
                cell_future |= MASK_BOT_DYINGBIT;
                kill_bot_flag = 0;
            }
            if (kill_top_flag == 1)
            {
                cell_future |= MASK_TOP_DYINGBIT;
                kill_top_flag = 0;
            }
        } // END NON-WALL
        // Finish up
        out_grid[cx][cy] = cell_future;

    } // END CELL PROCESS
    
	final static void trivialCopy()
	{

		// We arrive here when the grid has a linear size of 1

		// Here we simply copy the value in to the value out according to the
		// scheme suitable for trivial sizes 1xn or nx1

		if (((hside == 1) & (vside == 1)) == false)
		{
			if (vside == 1)
			{
				cx = 0;
				while (cx < hside)
				{
					out_grid[cx][0] = in_grid[cx][0];
					cx++;
				}
				return;
			}
			else if (hside == 1)
			{
				cy = 0;
				while (cy < vside)
				{
					out_grid[0][cy] = in_grid[0][cy];
					cy++;
				}
				return;
			}
			else
			{
				cx = 0;
				while (cx < hside)
				{
					cy = 0;
					while (cy < vside)
					{
						out_grid[cx][cy] = in_grid[cy][cy];
						cy++;
					}
					cx++;
				}
				return;
			}
		}
		else
		{
			out_grid[0][0] = in_grid[0][0];
		}
	}

	final static void simpleCopy()
	{

		cx = 0;
		while (cx < hside)
		{
			cy = 0;
			while (cy < vside)
			{
				out_grid[cx][cy] = in_grid[cx][cy];
				cy++;
			}
			cx++;
		}
	}

	final static int safeRead(int x, int y)
	{

		if (x < 0) return 0;
		if (x > hsidemo) return 0;
		if (y < 0) return 0;
		if (y > vsidemo) return 0;

		return in_grid[x][y];
	}

	/**
	 * Swapping references only, with no copying. After a swap, out_grid holds the previous
	 * generation, which the incremental redraw compares against.
	 */
	final static void swap_grids()
	{

		tmp_grid = in_grid;
		in_grid = out_grid;
		out_grid = tmp_grid;
	}

	final static void do_any_mutation()
	{
		// No mutation for this rule.
	}

	final static void do_any_radiation()
	{
		if ((generation & 3) == 0 && radiation_rate != -1)
		{
			// Note last bit switches on radiation only on one frame of four.
			rnd_frame = rnd.nextInt();
			// About radiation_rate cells per 4096 are hit, on one generation in four. Example: 2 *
			// 512 * 512 >>> 12 = 128 hits. A random position can repeat. Empty cells and walls
			// (127) are never marked.
			temp = (radiation_rate * hside * vside) >>> 12;

			while ((temp--) > 0)
			{
				// The >>> shifts keep the value non-negative before the modulo, so the indices
				// stay in range. x and y are taken from different bit ranges of a single random
				// word.
				cx = (rnd_frame >>> 2) % hside;
				cy = (rnd_frame >>> 12) % vside;
				rnd_frame = rnd.nextInt();

				if (out_grid[cx][cy] != WALL)
				{
					if (out_grid[cx][cy] != 0)
					{
						out_grid[cx][cy] |= MASK_BOT_DYINGBIT;
					}
				}
			}
		}
	}

	public final static void completelyClearGrid(java.awt.Graphics g)
	{

		g.setColor(GridColour);
		g.fillRect(0, 0, width + 1, height + 1);

	}

	private static void redrawAllMargolus()
	{

		temp = in_grid[cx][cy];
		colour = 0;

		if ((temp & MASK_BOT) != 0) colour |= 480;
		if ((temp & MASK_TOP) != 0) colour |= 64;

		// Bits 2 and 3 (growing and dying flags) are folded into the colour twice, once shifted
		// left by 2, to tint it.
		colour ^= ((temp & 0x000c) << 2) | (temp & 0x000c);
		colour ^= ((temp & 0x000F0000) >>> 13);

		// Dying cells get fixed colours, as in redrawMargolus.
		if ((temp & MASK_BOT_DYINGBIT) != 0) colour = 151;
		if ((temp & MASK_TOP_DYINGBIT) != 0) colour = 7;

		setUpColour();

		graphics_handle.fillRect(cx * gridsize, cy * gridsize, cellsize, cellsize);

	}

	private static void redrawMargolus()
	{

		temp = in_grid[cx][cy];
		temp2 = out_grid[cx][cy];

		// Only the displayed bits are compared, so a change to a growth timer alone does not cause
		// a redraw. This relies on out_grid holding the previous generation, which means the grids
		// were swapped before drawing.
		if (((temp ^ temp2) & (MASK_DISPLAY)) != 0)
		{
			colour = 0;
			if ((temp & MASK_BOT) != 0) colour |= 480;
			if ((temp & MASK_TOP) != 0) colour |= 64;

			colour ^= ((temp & 0x000c) << 2) | (temp & 0x000c);
			colour ^= ((temp & 0x000F0000) >>> 13);

			// Dying cells get fixed colours. A dying top takes priority over a dying bottom.
			if ((temp & MASK_BOT_DYINGBIT) != 0) colour = 151;
			if ((temp & MASK_TOP_DYINGBIT) != 0) colour = 7;

			setUpColour();

			graphics_handle.fillRect(cx * gridsize, cy * gridsize, cellsize, cellsize);
		}
	}

	private static void redrawAllTypes()
	{

		// Redraws the cell whether or not it changed in the last generation

		temp = in_grid[cx][cy];
		colour = 0;

		if ((temp & MASK_BOT) != 0) colour |= 480;

		colour ^= ((temp & 0x000c) << 2) | (temp & 0x000c);

		if ((temp & MASK_BOT_DYINGBIT) != 0) colour = 151;

		setUpColour();

		graphics_handle.fillRect(cx * gridsize, cy * gridsize, cellsize, cellsize);
	}

	private static void redrawTypes()
	{

		// Only redraws the cell if its displayed bottom bits changed
		// in the last generation

		temp = in_grid[cx][cy];
		temp2 = out_grid[cx][cy];

		// 0xfc0f is the bottom half of MASK_DISPLAY: total, dying, growing and direction bits,
		// without the timer.
		if (((temp ^ temp2) & (0xfc0f)) != 0)
		{
			colour = 0;
			if ((temp & MASK_BOT) != 0) colour |= 480;

			colour ^= ((temp & 0x000c) << 2) | (temp & 0x000c);

			if ((temp & MASK_BOT_DYINGBIT) != 0) colour = 151;

			setUpColour();

			graphics_handle.fillRect(cx * gridsize, cy * gridsize, cellsize, cellsize);

		}
	}

	private static void setUpColour()
	{
		// Optimise change of colour
		if (colour != last_colour)
		{
			graphics_handle.setColor(colours[colour]);
			last_colour = colour;
		}
	}

	public final static void redraw_changed(java.awt.Graphics g)
	{
		graphics_handle = g;

		// Resetting last_colour forces setUpColour to set the colour on the new Graphics for the
		// first cell drawn.
		last_colour = -1;

		// The incremental redraw only draws cells that changed since the previous frame. A full
		// repaint is forced when RepaintAll is set or when frames are skipped (frame_frequency
		// above 16), because cells could have changed without being drawn.
		if (RepaintAll == false && Crystal2D.frame_frequency <= 16)
		{
			// This is a much quicker method than completely repainting all the grids
			switch (display_type)
			{

			case MARGOLUS :

				cx = hside;
				while (cx-- > 0)
				{
					cy = vside;
					while (cy-- > 0)
						redrawMargolus();
				}
				break;

			case CELLTYPES :

				cx = hside;
				while (cx-- > 0)
				{
					cy = vside;
					while (cy-- > 0)
						redrawTypes();
				}
				break;
			}

		}
		else
		{
			// All grids completely repainted. The flag is cleared first, so that a new image made
			// by the canvas during this redraw asks for another full one.
			RepaintAll = false;
			graphics_handle.setColor(java.awt.Color.black);
			graphics_handle.fillRect(0, 0, 9999, 9999);

			switch (display_type)
			{

			case MARGOLUS :

				cx = hside;
				while (cx-- > 0)
				{
					cy = vside;
					while (cy-- > 0)
						redrawAllMargolus();
				}
				break;

			case CELLTYPES :

				cx = hside;
				while (cx-- > 0)
				{
					cy = vside;
					while (cy-- > 0)
						redrawAllTypes();
				}
				break;
			}

		}
	}

	public final static int getCoveragePercentage()
	{

		// coverage_counter scaled against the number of cells in the grid.

		temp = (101 * coverage_counter) / (hside * vside);

		if (temp > 99) temp = 100;

		return temp;
	}

	public static final void invertAll()
	{

		// Not implemented for this rule.

	}

	/**
	 * Reports whether the geometry is hexagonal; it never is for this rule.
	 */

	public final static int isHexagonal()
	{
		return 0;
	}

	/** Returns the mask value to use for ignoring unneeded bits in grid data. */
	public static int getMaskValue()
	{
		// With 16 bits per cell this gives 0xFFFF. If geometry is not MARGOLUS, BPC_value keeps
		// whatever it held before.
		mask_value = (1 << getBPCValue()) - 1;
		return mask_value;
	}

	/** Returns the number of bits per cell to use. */
	public static int getBPCValue()
	{
		switch (geometry)
		{

		case MARGOLUS :
			BPC_value = 16;
			break;

		}
		return BPC_value;
	}

	/** Returns a random cell */
	public static int randomCell()
	{
		do
		{
			// Only values 0 to 4 are accepted, and higher draws are retried. The & 0xf test sees
			// the same value as the & 0x07 draw.
			temp = rnd.nextInt() & 0x07;
		} while ((temp & 0xf) >= 5);
		return temp;
	}

	// END OF EXTERNALISED METHODS MANDATORY FOR GRID CLASS

} // END CELLGRID
