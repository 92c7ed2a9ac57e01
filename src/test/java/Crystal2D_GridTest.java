/*
 * Checks the cell rules directly on Crystal2D_Grid's static arrays, without starting the GUI. Each
 * test sizes the grid with set_size, writes packed cell values into in_grid, runs whole
 * generations, and compares exact values. Crystal2D's make_loop and single_killing are driven on
 * the same shared grid, and Crystal2DTest.liveCells counts the non-zero cells.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on: one generation is calculate_grid then swap_grids, as the run loop
 * does it. A cell's bottom half is direction (bits 0-1), growing (2), dying (3), timer (4-9) and
 * total (10-15); the top half has the same fields 16 bits up.
 */
public class Crystal2D_GridTest {

	@Before
	public void noRadiation() {
		// A radiation_rate of -1 is off, so no random dying marks disturb the expected values; the
		// generation counter is also reset before each test.
		Crystal2D_Grid.radiation_rate = -1;
		Crystal2D_Grid.generation = 1;
	}

	static void grid(final int h, final int v) {
		Crystal2D_Grid.set_size(h, v);
	}

	static void generation() {
		// Calculate first, then swap, so that in_grid holds the new generation afterwards.
		Crystal2D_Grid.calculate_grid();
		Crystal2D_Grid.swap_grids();
	}

	static int cell(final int x, final int y) {
		return Crystal2D_Grid.in_grid[x][y];
	}

	static void set(final int x, final int y, final int value) {
		Crystal2D_Grid.in_grid[x][y] = value;
	}

	/**
	 * (3,3) starts as 0x0400: total 1, timer 0, north. Its timer has run out, so it turns to east
	 * (1) and reloads its timer from the total (1), giving 0x0411, mirrored into the top. (4,3)
	 * only counts its timer down from 2 to 1.
	 */
	@Test
	public void bottomGrowthTurnsClockwiseWhenItsTimerRunsOutAndOtherwiseCountsDown() {
		grid(8, 8);
		set(3, 3, 0x0400);              // total 1, timer 0, north
		set(4, 3, 0x00050421);          // timer 2, east, with a top that is dropped
		set(6, 6, 0x7f);                // two walls
		set(6, 5, 0x7f);
		generation();
		assertEquals("turned east, timer restarted from the total, mirrored into the top", 0x04110411, cell(3, 3));
		assertEquals(0x0411, cell(4, 3));
		assertEquals(0x7f, cell(6, 6));
		assertEquals(0x7f, cell(6, 5));
		assertEquals(4, Crystal2DTest.liveCells());
	}

	/**
	 * A top whose timer is 0 moves to the bottom with timer 1: 0x04000000 becomes 0x0410. Without
	 * two aligned neighbours it also gets the dying bit 8, giving 0x0418.
	 */
	@Test
	public void topWhoseTimerRanOutBecomesBottomAndDiesWithoutTwoAlignedNeighbours() {
		grid(8, 8);
		// A column of three tops, all north: only the middle one has two aligned neighbours.
		set(3, 2, 0x04000000);
		set(3, 3, 0x04000000);
		set(3, 4, 0x04000000);
		// A row whose east end points another way: all three die.
		set(2, 6, 0x04000000);
		set(3, 6, 0x04000000);
		set(4, 6, 0x04010000);
		generation();
		assertEquals(0x0410, cell(3, 3));
		assertEquals(0x0418, cell(3, 2));
		assertEquals(0x0418, cell(3, 4));
		assertEquals("a misaligned neighbour kills", 0x0418, cell(3, 6));
		// East is direction 1: 0x0400 | 2<<4 | 8 | 1 = 0x0429.
		assertEquals("east gets one more tick on its timer", 0x0429, cell(4, 6));
	}

	/**
	 * 0x04220000 is a top with timer 2 that is growing (4) south (2). It moves one cell down with
	 * timer 1 and growing cleared: 0x04120000.
	 */
	@Test
	public void growingDataMovesOneCellAlongItsDirectionAndABottomTakesOnlyItsOwnDirection() {
		grid(12, 8);
		set(3, 2, 0x04220000);          // top, timer 2, growing south
		set(6, 2, 0x04220000);
		set(6, 3, 0x0420);              // bottom pointing north: refuses
		set(9, 2, 0x04220000);
		set(9, 3, 0x0422);              // bottom pointing south: accepts
		generation();
		assertEquals("moved south, one tick used", 0x04120000, cell(3, 3));
		assertEquals("the sender is left empty", 0, cell(3, 2));
		// The bottom pointing north refuses the data and only counts its own timer down: 0x0420
		// becomes 0x0410.
		assertEquals(0x0410, cell(6, 3));
		assertEquals(0x04120412, cell(9, 3));
	}

	@Test
	public void dyingBitClearsTheBottomAndPassesToNeighboursWithABottom() {
		grid(8, 8);
		set(3, 3, 0x0428);
		set(4, 3, 0x0420);
		generation();
		assertEquals(0, cell(3, 3));
		assertEquals(0x0418, cell(4, 3));
		generation();
		assertEquals(0, Crystal2DTest.liveCells());
	}

	@Test
	public void edgeCellsSeeEmptySpaceBeyondTheBorderAndAOneCellStripIsCopied() {
		grid(8, 8);
		set(0, 3, 0x0420);
		set(7, 3, 0x0420);
		set(3, 0, 0x0420);
		set(3, 7, 0x0420);
		generation();
		// Single cells on each edge die because nothing wraps around. Pairs at the edge and in the
		// corner survive as 0x0410, and on a 5x1 grid the values are expected back unchanged.
		assertEquals("no wrapping: each edge cell is alone", 0, Crystal2DTest.liveCells());

		set(0, 3, 0x0420);
		set(1, 3, 0x0420);
		set(0, 0, 0x0420);
		set(1, 0, 0x0420);
		generation();
		assertEquals(0x0410, cell(0, 3));
		assertEquals(0x0410, cell(0, 0));

		grid(5, 1);
		set(2, 0, 0x0420);
		set(4, 0, 0x7f);
		generation();
		assertEquals(0x0420, cell(2, 0));
		assertEquals(0x7f, cell(4, 0));
	}

	@Test
	public void radiationMarksLiveCellsDyingOnOneGenerationInFourUnlessOff() {
		grid(64, 64);
		// Column 0 is walls, column 1 is empty, and every other cell is 0x0420.
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++)
				Crystal2D_Grid.out_grid[x][y] = x == 0 ? 0x7f : x == 1 ? 0 : 0x0420;

		Crystal2D_Grid.radiation_rate = 10;
		Crystal2D_Grid.generation = 5;
		// Neither generation 5 with rate 10 nor generation 4 with radiation off marks any cell.
		// With generation still 4 and rate 10, fifty calls mark at most ten cells each, so 1 to
		// 500 cells die, and walls and empty cells are never hit.
		Crystal2D_Grid.do_any_radiation();
		Crystal2D_Grid.radiation_rate = -1;
		Crystal2D_Grid.generation = 4;
		Crystal2D_Grid.do_any_radiation();
		assertEquals(0, dyingCells());

		Crystal2D_Grid.radiation_rate = 10;
		for (int i = 0; i < 50; i++)
			Crystal2D_Grid.do_any_radiation();
		final int dying = dyingCells();
		assertTrue("10 hits a call: " + dying, dying > 0 && dying <= 500);
		for (int y = 0; y < 64; y++) {
			assertEquals(0x7f, Crystal2D_Grid.out_grid[0][y]);
			assertEquals(0, Crystal2D_Grid.out_grid[1][y]);
		}
	}

	static int dyingCells() {
		int n = 0;
		// Counts only from column 2, looking for cells equal to 0x0428.
		for (int x = 2; x < 64; x++)
			for (int y = 0; y < 64; y++)
				if (Crystal2D_Grid.out_grid[x][y] == (0x0420 | 8)) n++;
		return n;
	}

	@Test
	public void makeLoopWritesEachStepAndMovesWithoutWritingOnAToDAndOffTheGrid() {
		grid(64, 64);
		// The start cell is (64*512)>>>10 = 32. Going by these cells, N writes (32,31) with the
		// growing bit, e writes (33,31) without it, and (33,30) is also written. Every written
		// cell carries 5 in both its timer and total fields.
		Crystal2D.make_loop(512, 512, 5, "NeaCW");
		assertEquals("upper case sets the growing bit", 4 | 5 << 4 | 5 << 10, cell(32, 31));
		assertEquals(5 << 4 | 5 << 10, cell(33, 31));
		assertEquals(4 | 5 << 4 | 5 << 10, cell(33, 30));
		assertEquals(3, Crystal2DTest.liveCells());

		grid(64, 64);
		// W from the corner would leave the grid and writes nothing; only (0,0) is written, with
		// the growing bit.
		Crystal2D.make_loop(0, 0, 3, "WE");
		assertEquals(4 | 3 << 4 | 3 << 10, cell(0, 0));
		assertEquals(1, Crystal2DTest.liveCells());
	}

	@Test
	public void clickActionsClearRandomiseAndMakeOrClearWallsWithinTheGrid() {
		grid(16, 16);
		Crystal2D.weapon_type = Crystal2D._PENCIL;
		set(2, 2, 0x0410);
		set(3, 2, 0x7f);

		// _CLEAR marks a live cell dying in both halves (8 and 0x80000) and leaves walls alone.
		Crystal2D.kill_type = Crystal2D._CLEAR;
		for (int x = 4; x <= 8; x += 2)
			Crystal2D.single_killing(x, 5);  // two pixels a cell: cells 2, 3, 4 of row 2
		assertEquals("marked dying, top and bottom", 0x0410 | 8 | 0x80000, cell(2, 2));
		assertEquals(0x7f, cell(3, 2));
		assertEquals(0, cell(4, 2));

		// _CLEARWALL removes the wall at (3,2) and leaves the dying cell as it was.
		Crystal2D.kill_type = Crystal2D._CLEARWALL;
		Crystal2D.single_killing(4, 4);
		Crystal2D.single_killing(6, 4);
		assertEquals(0x0410 | 8 | 0x80000, cell(2, 2));
		assertEquals(0, cell(3, 2));

		Crystal2D.kill_type = Crystal2D._MAKEWALL;
		Crystal2D.single_killing(8, 4);
		assertEquals(0x7f, cell(4, 2));
		// Coordinates past either edge change nothing, so only the dying cell and the new wall
		// remain.
		Crystal2D.single_killing(-1, 4);
		Crystal2D.single_killing(32, 4);
		Crystal2D.single_killing(4, 32);
		assertEquals("clicks off the grid are ignored", 2, Crystal2DTest.liveCells());

		Crystal2D.kill_type = Crystal2D._RANDOMISE;
		final TreeSet<Integer> seen = new TreeSet<>();
		// Three hundred randomise clicks must produce every one of the values 0 to 4 at cell
		// (5,5).
		for (int i = 0; i < 300; i++) {
			Crystal2D.single_killing(10, 10);
			seen.add(cell(5, 5));
		}
		assertEquals("[0, 1, 2, 3, 4]", seen.toString());

		grid(16, 16);
		Crystal2D.weapon_type = Crystal2D._SPRAY;
		Crystal2D.kill_type = Crystal2D._MAKEWALL;
		// The aerosol at (0,0) may only touch cells below 5 in both directions, and must touch at
		// least one.
		Crystal2D.single_killing(0, 0);
		for (int x = 0; x < 16; x++)
			for (int y = 0; y < 16; y++)
				if (cell(x, y) != 0) assertTrue("the aerosol reaches 10 pixels", x < 5 && y < 5);
		assertTrue(Crystal2DTest.liveCells() > 0);
	}
}
