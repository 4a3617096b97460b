/*
 * Starts the MIDlet under MicroEmulator in headless mode before each test, then works it through
 * DisplayAccess: firing commands by label, sending key events and writing the canvas's
 * package-visible fields to force scoring or a crash. Every helper that waits polls through
 * waitFor, because the emulator runs the MIDlet, its timer and its repaints on other threads.
 * Stored scores are read straight from the record store named by MotorwayMadness.REC_STORE, each
 * record starting with an int.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.ui.CommandUI;

/* Runs the game in MicroEmulator without a window and drives it as a user would. */
public class MotorwayMadnessTest
{
	private DisplayAccess display;

	@Before
	public void start() throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "MotorwayMadness" });
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		// Launch completes on emulator threads, so tests may only begin once the main Form is
		// current.
		waitFor(() -> display.getCurrent() instanceof Form);
	}

	private void press(String label) throws Exception
	{
		// The screen is captured first so the command is dispatched against the Displayable it was
		// listed on.
		Displayable current = display.getCurrent();
		for (Object ui : display.getCurrentUI().getCommandsUI())
		{
			Command command = ((CommandUI) ui).getCommand();
			if (command.getLabel().equals(label))
			{
				display.commandAction(command, current);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + current);
	}

	private MMAnimationCanvas startGame() throws Exception
	{
		press("Start");
		waitFor(() -> display.getCurrent() instanceof MMAnimationCanvas);
		MMAnimationCanvas canvas = (MMAnimationCanvas) display.getCurrent();
		// showNotify sets timer, so this ensures the tick task exists before a test sends keys or
		// reads task.
		waitFor(() -> canvas.timer != null);
		return canvas;
	}

	/* Puts a traffic car on the player's car and waits for the Score alert. */
	private Alert crash(MMAnimationCanvas canvas, int score) throws Exception
	{
		canvas.score = score;
		// The lane is the one holding carX: with width 240 a lane is 80 wide and carW is 40, so a
		// centred car at x 100 gives lane 1, whose traffic is drawn at x 100.
		canvas.trafficLane[0] = canvas.carX / (canvas.getWidth() / MMAnimationCanvas.LANES);
		// The next paint adds speed, putting trafficY exactly on carY so the rectangles overlap
		// and the crash path runs.
		canvas.trafficY[0] = canvas.carY - canvas.speed;
		waitFor(() -> display.getCurrent() instanceof Alert);
		return (Alert) display.getCurrent();
	}

	private static int[] scores() throws Exception
	{
		// Passing false makes this fail if the store was never created; records are read as ids 1
		// to n.
		RecordStore store = RecordStore.openRecordStore(MotorwayMadness.REC_STORE, false);
		int[] scores = new int[store.getNumRecords()];
		for (int i = 0; i < scores.length; i++)
			scores[i] = new DataInputStream(new ByteArrayInputStream(store.getRecord(i + 1))).readInt();
		store.closeRecordStore();
		return scores;
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// Gives up after five seconds, polling every 20 ms.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	@Test
	public void launchShowsTheMainForm() throws Exception
	{
		Form form = (Form) display.getCurrent();
		assertEquals("Motorway Madness", form.getTitle());
		assertTrue(form.get(0) instanceof ImageItem);
		assertEquals("Motorway Madness. (Version 1.0) \u00a9 Sample Studio", ((StringItem) form.get(1)).getText());
		String labels = "";
		for (Object ui : display.getCurrentUI().getCommandsUI())
			labels += ((CommandUI) ui).getCommand().getLabel() + " ";
		assertEquals("Start Exit ", labels);
	}

	@Test
	public void exitEndsTheMidlet() throws Exception
	{
		press("Exit");
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}

	@Test
	public void firstStartSeedsTheStoreAndReplacesTheText() throws Exception
	{
		Form form = (Form) display.getCurrent();
		startGame();
		assertEquals(3, scores().length);
		assertEquals("[1, 1, 1]", Arrays.toString(scores()));
		assertEquals(1, form.size());
		assertEquals("www.publisher.example presents Motorway Madness. (Version 1.0) \u00a9 Sample Studio",
				((StringItem) form.get(0)).getText());
	}

	@Test
	public void heldArrowKeysSteerAndPassingCarsScore() throws Exception
	{
		MMAnimationCanvas canvas = startGame();
		int x = canvas.carX;
		display.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
		// One press moves only STEP, so passing x + STEP shows the task repeating the key on later
		// ticks.
		waitFor(() -> canvas.carX > x + MMAnimationCanvas.STEP);
		display.keyReleased(canvas.getKeyCode(Canvas.RIGHT));
		// Lets any tick already under way finish before the held position is read.
		Thread.sleep(200);
		int held = canvas.carX;
		display.keyPressed(canvas.getKeyCode(Canvas.LEFT));
		display.keyReleased(canvas.getKeyCode(Canvas.LEFT));
		Thread.sleep(300);
		assertEquals(held - MMAnimationCanvas.STEP, canvas.carX);

		canvas.trafficLane[0] = canvas.trafficLane[1] = 0;
		canvas.trafficY[1] = -canvas.getHeight();
		// One pixel above the bottom, this car leaves the screen on the next tick and scores; it
		// sits below the player's car, which ends two pixels above the bottom, so nothing is hit.
		canvas.trafficY[0] = canvas.getHeight() - 1;
		waitFor(() -> canvas.score == 1);
		assertSame(canvas, display.getCurrent());
	}

	@Test
	public void crashShowsTheScoreAndKeepsTheBest() throws Exception
	{
		MMAnimationCanvas canvas = startGame();
		Alert alert = crash(canvas, 5);
		assertTrue(alert.getString().startsWith("Present Score    5 "));
		assertEquals("[5, 5, 5]", Arrays.toString(scores()));
		// paint cancels the timer on a crash, so the task's last scheduled time must stay the
		// same.
		long tick = canvas.task.scheduledExecutionTime();
		Thread.sleep(300);
		assertEquals("the timer still runs", tick, canvas.task.scheduledExecutionTime());
		press("OK");
		waitFor(() -> display.getCurrent() instanceof Form);

		alert = crash(startGame(), 3);
		assertTrue(alert.getString().endsWith("Best Score         5"));
		assertEquals("[3, 3, 5]", Arrays.toString(scores()));
	}

	@Test
	public void startAgainPlaysAFreshGameOnOneTimer() throws Exception
	{
		MMAnimationCanvas canvas = startGame();
		int x = canvas.carX;
		// Moving the car lets the test see reStartSA put it back in the centre.
		canvas.carX = 0;
		crash(canvas, 4);
		press("OK");
		waitFor(() -> display.getCurrent() instanceof Form);
		Thread.sleep(200);
		// Threads alive now are excluded, so only timers started by the new game are counted.
		Set<Thread> before = Thread.getAllStackTraces().keySet();

		assertSame(canvas, startGame());
		assertEquals(0, canvas.score);
		assertEquals(x, canvas.carX);
		Thread.sleep(300);
		int timers = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().startsWith("Timer-") && !before.contains(thread))
				timers++;
		assertEquals(1, timers);
	}

	@Test
	public void backShowsTheFormAndStartPlaysAgain() throws Exception
	{
		MMAnimationCanvas canvas = startGame();
		int x = canvas.carX;
		canvas.carX = 0;
		// A score set mid-game must be reset to 0 by the next Start.
		canvas.score = 4;
		press("Back");
		waitFor(() -> display.getCurrent() instanceof Form);
		startGame();
		assertEquals(0, canvas.score);
		assertEquals(x, canvas.carX);
	}
}
