package com.welsatix.plugin.mfRecorPro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The window of showRecordingWindow, clicked as a person would; it needs a display. */
public class RecordingWindowTest extends PluginTestBase {

	@Test
	public void recordsPlaysAndHandsOnTheRecording() throws Exception {
		plugin.js_setButtonProperty("Save Audio", "Save audio to the database.", method("frm_audio", "saveAudio"), false);
		// The title, an empty string, then the window's x and y.
		plugin.js_showRecordingWindow("Recording Window", "", 100, 200);
		assertTrue(plugin.recWin.isVisible());
		assertFalse(plugin.recWin.isResizable());
		assertEquals("Recording Window", plugin.recWin.getTitle());
		// the X server may report the window's place a moment late
		await(() -> plugin.recWin.getLocation().equals(new Point(100, 200)));
		JButton button = (JButton) find(plugin.recWin, "Save audio to the database.");
		assertEquals("Save Audio", button.getText());
		Component startPlay = find(plugin.recWin, "Start Playing...");
		// Playing is disabled until there is a recording, and becomes enabled once one exists.
		assertFalse(startPlay.isEnabled());

		click(find(plugin.recWin, "Start Recording..."));
		await(plugin::js_isRecording);
		Thread.sleep(500);
		click(find(plugin.recWin, "Stop Recording..."));
		await(() -> plugin.audioInputStream != null);
		assertTrue(startPlay.isEnabled());
		byte[] recorded = plugin.js_getData();

		// The same button starts, pauses and resumes playback in turn.
		click(startPlay);
		await(plugin::js_isPlaying);
		click(startPlay);
		assertTrue(plugin.js_isPlayingPaused());
		click(startPlay);
		assertFalse(plugin.js_isPlayingPaused());
		await(() -> !plugin.js_isPlaying());
		assertArrayEquals(recorded, played());
		click(startPlay);
		await(plugin::js_isPlaying);
		// Stopping is immediate: isPlaying is false with no wait.
		click(find(plugin.recWin, "Stop Playing..."));
		assertFalse(plugin.js_isPlaying());

		// doClick runs on the event thread through invokeAndWait, so the button's handler has
		// finished before the assertions.
		SwingUtilities.invokeAndWait(button::doClick);
		assertEquals(1, executed.size());
		assertEquals("frm_audio", executed.get(0)[0]);
		assertEquals("saveAudio", executed.get(0)[1]);
		// The script method's argument array holds the recorded bytes as its first element.
		assertArrayEquals(recorded, (byte[]) ((Object[]) executed.get(0)[2])[0]);
		assertFalse(plugin.recWin.isVisible());
	}

	@Test
	public void playsLoadedAudioAndStaysOpenWhenTold() throws Exception {
		byte[] audio = new byte[BYTES_PER_SECOND / 2];
		new Random().nextBytes(audio);
		// Loaded data alone enables playing, with nothing recorded.
		plugin.js_loadDataForRecordingWindow(audio);
		plugin.js_setButtonProperty("Keep", "Keep the window.", method("frm_audio", "keep"), true);
		plugin.js_showRecordingWindow("Loaded", "", 0, 0);
		Component startPlay = find(plugin.recWin, "Start Playing...");
		assertTrue(startPlay.isEnabled());

		click(startPlay);
		// The progress bar's maximum is the duration in ms: 4000 bytes * 1000 / 8000 = 500.
		assertEquals(audio.length * 1000 / BYTES_PER_SECOND, ((JProgressBar) find(plugin.recWin, null)).getMaximum());
		assertEquals("", plugin.js_getLastExceptionMessage());
		await(plugin::js_isPlaying);
		await(() -> !plugin.js_isPlaying());
		assertArrayEquals(audio, played());

		SwingUtilities.invokeAndWait(((JButton) find(plugin.recWin, "Keep the window."))::doClick);
		assertEquals(1, executed.size());
		// For loaded rather than recorded audio, the script method receives null as its argument.
		assertNull(((Object[]) executed.get(0)[2])[0]);
		assertTrue(plugin.recWin.isVisible());
	}

	/** The component with this tooltip, or the progress bar for null. */
	static Component find(Container container, String toolTip) {
		for (Component c : container.getComponents()) {
			// The search is depth-first and returns the first match. A null tooltip matches the
			// first JProgressBar instead.
			if (toolTip == null ? c instanceof JProgressBar : c instanceof JComponent && toolTip.equals(((JComponent) c).getToolTipText())) return c;
			Component found = c instanceof Container ? find((Container) c, toolTip) : null;
			if (found != null) return found;
		}
		return null;
	}

	static void click(Component c) throws Exception {
		// Only a MOUSE_CLICKED event at (1, 1) is sent, with no press or release, so only
		// mouseClicked listeners see it. invokeAndWait returns after they have run.
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
	}
}
