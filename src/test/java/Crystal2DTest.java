/*
 * Drives the whole running program end to end. startProgram launches it once through
 * Crystal2D.main and keeps its frame and applet, so every test shares one running instance and its
 * static state. Each test posts the AWT events a peer would post, through post, choose, press and
 * mouse, and then polls with waitFor, because the run thread applies changes on its own schedule.
 * Most tests call setPaused(true) first so generations do not move under the checks, and several
 * put menus back to squares, aerosol, main or a step size of 1 when they finish.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the running program, started as Crystal2D.main starts it and driven through its own
 * menus, buttons, fields and canvas, with the events the AWT peers would post.
 */
public class Crystal2DTest {

	/**
	 * Shared by all tests: the program's window, its applet (the frame's first component), and a
	 * Robot that reads screen pixels.
	 */
	static Frame frame;
	static Crystal2D app;
	static Robot robot;
	/** The colour of an empty cell. */
	static final Color EMPTY = new Color(64, 64, 64);
	/** The colours on screen just after the start, before any other test has run. */
	static TreeSet<Integer> startColours;

	@BeforeClass
	public static void startProgram() throws Exception {
		Crystal2D.main(new String[0]);
		// The newest frame is taken to be the one that main has just opened.
		frame = Frame.getFrames()[Frame.getFrames().length - 1];
		app = (Crystal2D) frame.getComponent(0);
		robot = new Robot();
		// Samples every second cell in each direction for up to ten seconds until at least three
		// distinct 24-bit colours appear, because the first frames may not be painted yet; the
		// mask drops alpha so colours compare by RGB alone.
		final long end = System.currentTimeMillis() + 10000;
		do {
			startColours = new TreeSet<>();
			for (int x = 0; x < Crystal2D_Grid.hside; x += 2)
				for (int y = 0; y < Crystal2D_Grid.vside; y += 2)
					startColours.add(screenCell(x, y).getRGB() & 0xffffff);
		} while (startColours.size() < 3 && System.currentTimeMillis() < end);
	}

	@AfterClass
	public static void stopProgram() {
		// Disposing does not post WINDOW_CLOSING, so the System.exit in the frame's close listener
		// is not reached and the JUnit run carries on.
		app.stop();
		frame.dispose();
	}

	// ---------------------------------------------------------------- helpers

	static void post(final AWTEvent e) throws Exception {
		// The empty invokeAndWait is queued behind the posted event, so when it returns that
		// event's listeners have already run on the event thread.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
		EventQueue.invokeAndWait(() -> { });
	}

	/**
	 * Polls every 10 ms for up to ten seconds; on timeout the assertion fails and names what was
	 * awaited.
	 */
	static void waitFor(final String what, final BooleanSupplier done) throws Exception {
		final long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	static void choose(final TTChoice menu, final String label) throws Exception {
		// Choice.select fires no listener, so the matching ITEM_STATE_CHANGED event is posted with
		// the item now selected.
		menu.choice.select(label);
		post(new ItemEvent(menu.choice, ItemEvent.ITEM_STATE_CHANGED, menu.choice.getSelectedItem(), ItemEvent.SELECTED));
	}

	static void press(final Button button) throws Exception {
		post(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getActionCommand()));
	}

	/**
	 * setState alone fires no ItemEvent, so the event is posted only on a real change; in either
	 * case it then waits until Crystal2D.paused is 1 for paused or 0 for running.
	 */
	static void setPaused(final boolean paused) throws Exception {
		if (Crystal2D.checkbox_pause.getState() != paused) {
			Crystal2D.checkbox_pause.setState(paused);
			post(new ItemEvent(Crystal2D.checkbox_pause, ItemEvent.ITEM_STATE_CHANGED, Crystal2D.checkbox_pause.getLabel(),
					paused ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
		}
		waitFor("pause state", () -> Crystal2D.paused == (paused ? 1 : 0));
	}

	/** Queues a message and waits until the run thread has handled the queue. */
	static void settle() throws Exception {
		// Earlier messages sit ahead of this one in the queue, so once current_message is back to
		// 0 they have all been handled.
		Crystal2D.newmessage(Crystal2D.MSG_NULL, 0, 0);
		waitFor("message queue", () -> Crystal2D.current_message == 0);
	}

	/** A mouse event on the canvas over the given cell, in the canvas's own coordinates. */
	static void mouse(final int id, final int cellX, final int cellY) throws Exception {
		// Aims at the top-left pixel of the cell, each cell being 2*halfgridsize pixels past the
		// canvas offsets; screenCell aims at its middle instead.
		final int x = Crystal2D_Canvas.xoff + 2 * cellX * Crystal2D_Grid.halfgridsize;
		final int y = Crystal2D_Canvas.yoff + 2 * cellY * Crystal2D_Grid.halfgridsize;
		post(new MouseEvent(Crystal2D.random_canvas, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
				MouseEvent.BUTTON1));
	}

	static int generation() {
		// The status label changes only on frames that are shown, unlike
		// Crystal2D_Grid.generation, which counts every generation.
		return Integer.parseInt(Crystal2D.label_show_gen.getText().trim());
	}

	static int liveCells() {
		int n = 0;
		for (int x = 0; x < Crystal2D_Grid.hside; x++)
			for (int y = 0; y < Crystal2D_Grid.vside; y++)
				if (Crystal2D_Grid.in_grid[x][y] != 0) n++;
		return n;
	}

	/** The loop states (the state field that make_loop writes) of all non-empty cells. */
	static TreeSet<Integer> states() {
		final TreeSet<Integer> s = new TreeSet<>();
		for (int x = 0; x < Crystal2D_Grid.hside; x++)
			for (int y = 0; y < Crystal2D_Grid.vside; y++)
				if (Crystal2D_Grid.in_grid[x][y] != 0) s.add((Crystal2D_Grid.in_grid[x][y] >> 4) & 0x3f);
		return s;
	}

	/** The colour on screen at the middle of a cell. */
	static Color screenCell(final int cellX, final int cellY) {
		// getLocationOnScreen needs the canvas to be showing; the sample is one pixel up and left
		// of the centre, so with gridsize 6 cell x sits at 6*x + 2 past the offset.
		final Point p = Crystal2D.random_canvas.getLocationOnScreen();
		final int g = Crystal2D_Grid.gridsize;
		return robot.getPixelColor(p.x + Crystal2D_Canvas.xoff + cellX * g + g / 2 - 1,
				p.y + Crystal2D_Canvas.yoff + cellY * g + g / 2 - 1);
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void startShowsTheGridAndAdvancesGenerations() throws Exception {
		setPaused(false);
		assertTrue(frame.isShowing());
		assertEquals("Crystal2D", frame.getTitle());
		final int first = generation();
		// More than 32 label generations must pass; the time label must then differ from its
		// initial "0  " and parse as an integer, since parseInt throws otherwise.
		waitFor("generations", () -> generation() > first + 32);
		assertFalse("Time/gen is set", Crystal2D.label_show_time.getText().equals("0  "));
		Integer.parseInt(Crystal2D.label_show_time.getText().trim());
		// Uses the colours sampled at start-up, because later tests change what is on screen.
		assertTrue("empty cells and coloured loops on screen: " + startColours, startColours.contains(EMPTY.getRGB() & 0xffffff) && startColours.size() > 2);
		setPaused(true);
	}

	@Test
	public void startWithMenuRestartsWithThatPattern() throws Exception {
		setPaused(true);
		choose(Crystal2D.choose_start, "misc");
		// Each menu choice restarts the grid, so the whole set of states is compared, and each
		// pattern gives a different set.
		waitFor("misc loops", () -> states().equals(new TreeSet<>(List.of(8, 12, 16))));
		choose(Crystal2D.choose_start, "solids");
		waitFor("solids alone", () -> states().equals(new TreeSet<>(List.of(14))));
		// A label equal to an entry's but made at run time picks that entry too.
		post(new ItemEvent(Crystal2D.choose_start.choice, ItemEvent.ITEM_STATE_CHANGED, new String("misc"), ItemEvent.SELECTED));
		waitFor("misc from an equal label", () -> states().equals(new TreeSet<>(List.of(8, 12, 16))));
		choose(Crystal2D.choose_start, "squares");
		waitFor("squares", () -> states().equals(new TreeSet<>(List.of(6, 7, 8, 9, 10))));
	}

	@Test
	public void clearEmptiesAndRestartDrawsTheChosenPatternAgain() throws Exception {
		setPaused(true);
		// Solids is chosen first so that Restart has a known pattern to redraw; squares is put
		// back at the end.
		choose(Crystal2D.choose_start, "solids");
		press(Crystal2D.button_clear);
		waitFor("empty grid", () -> liveCells() == 0);
		press(Crystal2D.button_restart);
		waitFor("solids again", () -> states().equals(new TreeSet<>(List.of(14))));
		choose(Crystal2D.choose_start, "squares");
	}

	@Test
	public void randomiseFillsTheGridAlsoWhilePaused() throws Exception {
		setPaused(true);
		assertTrue("Randomise is on screen", Crystal2D.button_randomise.isShowing());
		// Clear runs first so no old cells survive; the live fraction must fall between 0.45 and
		// 0.68, since about 0.7 × 0.8 = 0.56 of cells end up non-zero, and every value must lie in
		// 0..4.
		press(Crystal2D.button_clear);
		press(Crystal2D.button_randomise);
		settle();
		final double live = liveCells() / (double) (Crystal2D_Grid.hside * Crystal2D_Grid.vside);
		assertTrue("about 30% empty, the rest random cells of which 0 is one of five: " + live, live > 0.45 && live < 0.68);
		for (int x = 0; x < Crystal2D_Grid.hside; x++)
			for (int y = 0; y < Crystal2D_Grid.vside; y++)
				assertTrue(Crystal2D_Grid.in_grid[x][y] >= 0 && Crystal2D_Grid.in_grid[x][y] <= 4);
	}

	@Test
	public void pausedStopsTheGenerationCountAndUntickingResumesIt() throws Exception {
		setPaused(true);
		assertTrue("Step is enabled while paused", Crystal2D.button_step.isEnabled());
		final int held = Crystal2D_Grid.generation;
		// Over 300 ms neither the grid counter nor the label may move while paused.
		Thread.sleep(300);
		assertEquals(held, Crystal2D_Grid.generation);
		assertEquals(held, generation());
		setPaused(false);
		assertFalse("Step is disabled while running", Crystal2D.button_step.isEnabled());
		waitFor("generations resume", () -> Crystal2D_Grid.generation > held + 10);
		setPaused(true);
	}

	@Test
	public void stepRunsTheStepSizeThenPausesAndCancelStopsARun() throws Exception {
		setPaused(true);
		int before = Crystal2D_Grid.generation;
		// A step size of 5 runs exactly five generations, after which the program is paused again
		// and the button reads Step.
		Crystal2D.textfield_step_size.setText("5");
		press(Crystal2D.button_step);
		settle();
		waitFor("step run ends", () -> Crystal2D.paused == 1 && Crystal2D.button_step.getLabel().equals("Step"));
		assertEquals(before + 5, Crystal2D_Grid.generation);

		before = Crystal2D_Grid.generation;
		// A size that is not a number runs a single generation.
		Crystal2D.textfield_step_size.setText("five");
		press(Crystal2D.button_step);
		settle();
		waitFor("one step", () -> Crystal2D.paused == 1);
		assertEquals(before + 1, Crystal2D_Grid.generation);

		// A hundred million steps cannot finish before the second press, which turns the run into
		// a Cancel; afterwards the counter must stay still for 200 ms.
		Crystal2D.textfield_step_size.setText("100000000");
		press(Crystal2D.button_step);
		waitFor("Cancel label", () -> Crystal2D.button_step.getLabel().equals("Cancel"));
		assertFalse("Restart is greyed during a step run", Crystal2D.button_restart.isEnabled());
		press(Crystal2D.button_step);
		waitFor("cancelled", () -> Crystal2D.paused == 1 && Crystal2D.button_step.getLabel().equals("Step"));
		assertTrue(Crystal2D.button_restart.isEnabled());
		final int held = Crystal2D_Grid.generation;
		Thread.sleep(200);
		assertEquals(held, Crystal2D_Grid.generation);
		Crystal2D.textfield_step_size.setText("1");
	}

	@Test
	public void mouseEditsTheGridWithTheChosenToolAndAction() throws Exception {
		setPaused(true);
		press(Crystal2D.button_clear);
		waitFor("empty grid", () -> liveCells() == 0);
		choose(Crystal2D.choose_tool, "a pencil");
		// Make walls with a pencil writes 0x7f (127) into the pressed cell only.
		choose(Crystal2D.choose_kill, "make walls");
		mouse(MouseEvent.MOUSE_PRESSED, 10, 10);
		mouse(MouseEvent.MOUSE_RELEASED, 10, 10);
		settle();
		assertEquals(127, Crystal2D_Grid.in_grid[10][10]);
		assertEquals("a pencil marks one cell", 1, liveCells());

		mouse(MouseEvent.MOUSE_PRESSED, 20, 20);
		// A press, a drag and a release along row 20 wall every cell from 20 to 30.
		mouse(MouseEvent.MOUSE_DRAGGED, 30, 20);
		mouse(MouseEvent.MOUSE_RELEASED, 30, 20);
		settle();
		for (int x = 20; x <= 30; x++)
			assertEquals("dragged wall at " + x, 127, Crystal2D_Grid.in_grid[x][20]);

		choose(Crystal2D.choose_tool, "a brush");
		choose(Crystal2D.choose_kill, "clear walls");
		// The brush with clear walls empties cells two columns either side of 25, but not column
		// 20, which is five away; the pencil wall at (10,10) stays.
		mouse(MouseEvent.MOUSE_PRESSED, 25, 20);
		mouse(MouseEvent.MOUSE_RELEASED, 25, 20);
		settle();
		assertEquals("the brush clears around the click", 0, Crystal2D_Grid.in_grid[23][20] | Crystal2D_Grid.in_grid[27][20]);
		assertEquals("but not beyond its radius", 127, Crystal2D_Grid.in_grid[20][20]);
		assertEquals(127, Crystal2D_Grid.in_grid[10][10]);
		// These restore the tool and action the other tests run with.
		choose(Crystal2D.choose_tool, "an aerosol");
		choose(Crystal2D.choose_kill, "clear");
	}

	@Test
	public void displayMenuSwitchesBetweenMainAndStatic() throws Exception {
		setPaused(true);
		choose(Crystal2D.choose_display, "main");
		press(Crystal2D.button_restart);
		settle();
		final int start = Crystal2D_Grid.generation;
		setPaused(false);
		// After more than 100 generations from a restart, some cells hold data in the top half
		// only: low 16 bits zero, high 16 bits non-zero.
		waitFor("grown loops", () -> Crystal2D_Grid.generation > start + 100);
		setPaused(true);
		// A cell with a top and no bottom is coloured in the main display only.
		int tx = -1, ty = -1;
		// Stops at the first such cell; the main display colours it, while static, display_type 1,
		// draws it as empty.
		for (int x = 0; x < Crystal2D_Grid.hside && tx < 0; x++)
			for (int y = 0; y < Crystal2D_Grid.vside && tx < 0; y++)
				if ((Crystal2D_Grid.in_grid[x][y] & 0xffff) == 0 && (Crystal2D_Grid.in_grid[x][y] & 0xffff0000) != 0) {
					tx = x;
					ty = y;
				}
		assertTrue("a cell with a top only", tx >= 0);
		final int x = tx, y = ty;
		waitFor("main colour", () -> !EMPTY.equals(screenCell(x, y)));
		choose(Crystal2D.choose_display, "static");
		assertEquals(1, Crystal2D_Grid.display_type);
		waitFor("static colour", () -> EMPTY.equals(screenCell(x, y)));
		choose(Crystal2D.choose_display, "main");
	}

	@Test
	public void sizeMenuResizesAndDrawsTheStartPatternAtTheNewSize() throws Exception {
		setPaused(true);
		// Several times over, since the canvas makes its new image while the run thread draws.
		for (int i = 0; i < 6; i++) {
			// Alternates 64 and 32, so each pass really changes the size.
			final int side = i % 2 == 0 ? 64 : 32;
			choose(Crystal2D.choose_resolution, side + "x" + side + " (x3)");
			waitFor(side + "x" + side, () -> Crystal2D_Grid.hside == side && Crystal2D_Grid.vside == side);
			waitFor("squares", () -> states().equals(new TreeSet<>(List.of(6, 7, 8, 9, 10))));
			// make_loop(200,200,6,...) starts at (side*200)>>>10 and its first step, N, writes the
			// cell above.
			final int loop = (side * 200) >>> 10;
			// For side 64, loop is 12800 >>> 10 = 12, so cell (12,11) must be coloured; for 32 it
			// is 6400 >>> 10 = 6, giving cell (6,5); the empty corner shows the new image has been
			// drawn.
			waitFor("drawn at the new size", () -> EMPTY.equals(screenCell(0, 0))
					&& !EMPTY.equals(screenCell(loop, loop - 1)));
		}
	}

	@Test
	public void resizeButtonTakesTheFieldsAndANonNumberGives32() throws Exception {
		setPaused(true);
		// The fields give 50x70; then "abc" in the x field gives 32 while y keeps 70; then
		// 144x116.
		Crystal2D.textfield_size_x.setText("50");
		Crystal2D.textfield_size_y.setText("70");
		press(Crystal2D.button_setsize);
		waitFor("50x70", () -> Crystal2D_Grid.hside == 50 && Crystal2D_Grid.vside == 70 && liveCells() > 0);
		Crystal2D.textfield_size_x.setText("abc");
		press(Crystal2D.button_setsize);
		waitFor("32x70", () -> Crystal2D_Grid.hside == 32 && Crystal2D_Grid.vside == 70);
		Crystal2D.textfield_size_x.setText("144");
		Crystal2D.textfield_size_y.setText("116");
		press(Crystal2D.button_setsize);
		waitFor("144x116", () -> Crystal2D_Grid.hside == 144);
	}

	@Test
	public void showDelayRadiationAndMutationMenusTakeEffect() throws Exception {
		setPaused(false);
		// One frame in four sets frame_frequency to 3, and from then on the label only shows
		// generations divisible by four.
		choose(Crystal2D.choose_frequency, "one frame in four");
		assertEquals(3, Crystal2D.frame_frequency);
		Thread.sleep(50);
		for (int i = 0; i < 20; i++) {
			assertEquals("only shown frames update the status", 0, generation() % 4);
			Thread.sleep(5);
		}
		choose(Crystal2D.choose_frequency, "every frame");

		choose(Crystal2D.choose_delay, "200");
		assertEquals(200, Crystal2D.delay);
		Thread.sleep(300);
		final int from = Crystal2D_Grid.generation;
		Thread.sleep(1000);
		// At 200 ms a generation one second gives about five; seven leaves room for timing slack.
		assertTrue("200 ms a generation", Crystal2D_Grid.generation - from <= 7);

		// The radiation label "0 " with its trailing space is not the delay's "0", so it turns
		// radiation off (-1) and leaves the delay at 200.
		choose(Crystal2D.choose_radiation, "0 ");
		assertEquals("0 is off", -1, Crystal2D_Grid.radiation_rate);
		assertEquals("the delay's own 0 is another label", 200, Crystal2D.delay);
		choose(Crystal2D.choose_delay, "0");
		assertEquals(0, Crystal2D.delay);
		assertEquals(-1, Crystal2D_Grid.radiation_rate);
		choose(Crystal2D.choose_radiation, "2 ");
		assertEquals(2, Crystal2D_Grid.radiation_rate);

		// Mutation high gives a rate of 8, and zero gives -1.
		choose(Crystal2D.choose_mutation, "high");
		assertEquals(8, Crystal2D_Grid.mutation_rate);
		choose(Crystal2D.choose_mutation, "zero");
		assertEquals(-1, Crystal2D_Grid.mutation_rate);
		setPaused(true);
	}

	/** Closing the window of a program started by Crystal2D.main, in a JVM of its own. */
	@Test
	public void closingTheWindowStopsTheRunThreadAndEndsTheProgram() throws Exception {
		// Runs this class's main in a child JVM with the same classpath, logging to
		// target/close.log; exit status 0 can only come from the close listener's System.exit,
		// because main itself exits with 2.
		final Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp",
				System.getProperty("java.class.path"), "Crystal2DTest").redirectErrorStream(true).redirectOutput(new File("target/close.log")).start();
		assertTrue("the program ends", p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
	}

	/** Starts the program, lets it run, then closes its window as the window manager would. */
	public static void main(final String[] args) throws Exception {
		Crystal2D.main(args);
		while (Crystal2D_Grid.generation < 50) Thread.sleep(10);
		final Frame f = Frame.getFrames()[0];
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
		// If closing does not end the JVM, it exits with 2 after 30 s, so the parent test sees a
		// non-zero status.
		Thread.sleep(30000);
		System.exit(2);
	}
}
