package com.welsatix.plugin.mfRecorPro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;

import org.junit.Test;

/** Version 1.1, loaded as Servoy loads it, and what only it can do. */
public class RecordProTest extends PluginTestBase {

	@Test
	public void loadsVersionOnePointOne() throws Exception {
		assertEquals("1.1 - [2008-09-29]", plugin.js_getVersion());
		assertSame(plugin, recordPro.getScriptObject());
		assertTrue(recordPro.getImage().getIconWidth() > 0);
		recordPro.unload();
		assertNotSame(plugin, recordPro.getScriptObject());
	}

	@Test
	public void documentsItsProperties() {
		// These names have no js_ method of their own to document, so each is checked here by
		// name.
		for (String property : new String[] { "volume", "AUFileFormat", "AIFFFileFormat", "WAVEFileFormat", "AIFCFileFormat", "SNDFileFormat" }) {
			assertNotNull(property, plugin.getToolTip(property));
			// The single expected parameter name is the property name after one space, for example
			// " volume".
			assertArrayEquals(new String[] { " " + property }, plugin.getParameterNames(property));
		}
	}

	@Test
	public void mergesRecordings() {
		// The first array comes first: [1, 2] followed by [3, 4, 5].
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, plugin.js_merge(new byte[] { 1, 2 }, new byte[] { 3, 4, 5 }));
	}

	@Test
	public void measuresTheCurrentRecording() throws Exception {
		// With nothing recorded yet, the duration is 0 and the error message is set as a side
		// effect.
		assertEquals(0.0, plugin.js_getDuration(), 0.0);
		assertEquals("No recorded audio available.", plugin.js_getLastExceptionMessage());
		byte[] data = record(500);
		assertTrue(plugin.js_getDuration() > 0);
		// The no-argument form measures the current recording, so it must equal the duration of
		// the bytes js_getData returned, with zero tolerance.
		assertEquals(plugin.js_getDuration(data), plugin.js_getDuration(), 0.0);
	}

	@Test
	public void playsSoundFiles() throws Exception {
		// A hundred zero bytes carry no sound file header that AudioSystem recognises.
		plugin.js_playFile(new byte[100]);
		assertTrue(plugin.js_getLastExceptionMessage().startsWith("Unsupported Audio File."));

		byte[] audio = new byte[BYTES_PER_SECOND];
		new Random().nextBytes(audio);
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// Each 16-bit mono frame takes two bytes, so the 8000 random bytes make 4000 frames, which
		// is half a second at 8000 Hz.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(audio), format, audio.length / 2), AudioFileFormat.Type.WAVE, file);
		// The speaker file was created empty in loadPlugin, so anything found in it later came
		// from this playback.
		assertEquals(0, played().length);
		plugin.js_callOnPlayEnd(method("frm_audio", "onPlayEnd"));
		plugin.js_playFile(file.toByteArray());
		assertTrue(plugin.js_isPlaying());
		// The end of playback is detected by the client receiving its first executeMethod call,
		// from the method registered above.
		await(() -> !executed.isEmpty());
		assertFalse(plugin.js_isPlaying());
		// The speaker received exactly the samples, without the WAVE header.
		assertArrayEquals(audio, played());
	}

	@Test
	public void setsTheVolumeWithinTheSpeakersRange() throws Exception {
		// No line is open before anything plays, so the volume and both limits read 0.
		assertEquals(0.0f, plugin.js_getVolume(), 0f);
		assertEquals(0.0f, plugin.js_getMaxVolume(), 0f);
		assertEquals(0.0f, plugin.js_getMinVolume(), 0f);
		// Three seconds of silence keep the line open while the limits are read.
		plugin.js_play(new byte[3 * BYTES_PER_SECOND]);
		await(plugin::js_isPlaying);
		FloatControl gain = (FloatControl) plugin.line.getControl(FloatControl.Type.MASTER_GAIN);
		assertEquals(gain.getMinimum(), plugin.js_getMinVolume(), 0f);
		assertEquals(gain.getMaximum(), plugin.js_getMaxVolume(), 0f);
		plugin.js_setVolume(-10f);
		assertEquals(-10f, plugin.js_getVolume(), 0f);
		// A value above the gain's maximum leaves the earlier -10 in place.
		plugin.js_setVolume(gain.getMaximum() + 1);
		assertEquals(-10f, plugin.js_getVolume(), 0f);
	}

	@Test
	public void pausesAndResumesRecording() throws Exception {
		plugin.js_startRecord();
		await(plugin::js_isRecording);
		long started = System.nanoTime();
		Thread.sleep(1000);
		plugin.js_pauseRecording();
		assertTrue(plugin.js_isRecordingPaused());
		Thread.sleep(3000);
		plugin.js_resumeRecording();
		assertFalse(plugin.js_isRecordingPaused());
		Thread.sleep(1000);
		plugin.js_stopRecord();
		await(() -> plugin.audioInputStream != null);
		double seconds = (System.nanoTime() - started) / 1e9;
		// the microphone's line stops while paused
		int length = plugin.js_getData().length;
		// Recording runs for 1 s, pauses for 3 s, then runs for 1 s more. The lower bound is 1.9
		// s, or 15200 bytes. The upper bound is the elapsed time less 1.5 s: with 5.2 s elapsed
		// that allows 29600 bytes, while a recording that kept the pause would hold about 41600.
		assertTrue(length + " bytes in " + seconds + " s", length > 1.9 * BYTES_PER_SECOND && length <= (seconds - 1.5) * BYTES_PER_SECOND);

		plugin.js_startRecord();
		await(plugin::js_isRecording);
		plugin.js_pauseRecording();
		// Stopping while paused must clear both the recording flag and the paused flag.
		plugin.js_stopRecord();
		assertFalse(plugin.js_isRecording());
		assertFalse(plugin.js_isRecordingPaused());
		// the stopped recording is closed and exported, not the one before it
		await(() -> !plugin.captureThread.isAlive());
		byte[] file = plugin.js_exportAudio(plugin.js_getWAVEFileFormat());
		AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(file));
		assertEquals(AudioFileFormat.Type.WAVE, AudioSystem.getAudioFileFormat(new ByteArrayInputStream(file)).getType());
		// The exported WAVE file, decoded back to 8000 Hz, 8-bit, mono, signed big-endian, must
		// give the same bytes as js_getData.
		assertArrayEquals(plugin.js_getData(), AudioSystem.getAudioInputStream(new AudioFormat(8000, 8, 1, true, true), in).readAllBytes());
	}

	@Test
	public void opensTheRecordingWindowWithDefaults() throws Exception {
		plugin.js_showRecordingWindow();
		assertTrue(plugin.recWin.isVisible());
		assertEquals("Recording...", plugin.recWin.getTitle());
		// The window's reported place can settle after it is shown, so the test polls for it.
		await(() -> plugin.recWin.getLocation().equals(new Point(0, 0)));
	}
}
