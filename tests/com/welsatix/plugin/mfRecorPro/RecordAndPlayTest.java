package com.welsatix.plugin.mfRecorPro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class RecordAndPlayTest extends PluginTestBase {

	@Test
	public void recordsWhatTheMicrophoneHears() throws Exception {
		plugin.js_startRecord();
		await(plugin::js_isRecording);
		// About 1.5 s of sound at 8000 bytes per second.
		Thread.sleep(1500);
		plugin.js_stopRecord();
		assertFalse(plugin.js_isRecording());
		await(() -> plugin.audioInputStream != null);
		byte[] data = plugin.js_getData();
		// the plugin reads the line a second at a time
		assertTrue(data.length + " bytes", data.length >= 2 * BYTES_PER_SECOND && data.length <= 4 * BYTES_PER_SECOND);
		// The microphone plays its file from the start, so the recording is a prefix of heard.
		assertArrayEquals(Arrays.copyOf(heard, data.length), data);
		// The duration is in milliseconds: 16000 bytes gives 16000 * 1000 / 8000 = 2000.
		assertEquals(data.length * 1000 / BYTES_PER_SECOND, plugin.js_getDuration(data), 0.0);
	}

	@Test
	public void playsTheRecordingAndGivenAudio() throws Exception {
		byte[] recorded = record(500);
		// With no argument, the current recording is played.
		plugin.js_play();
		await(plugin::js_isPlaying);
		await(() -> !plugin.js_isPlaying());
		assertArrayEquals(recorded, played());

		byte[] audio = new byte[BYTES_PER_SECOND / 2];
		new Random().nextBytes(audio);
		// Truncating the speaker file means only the next playback is compared.
		Files.write(speaker, new byte[0]);
		plugin.js_play(audio);
		await(plugin::js_isPlaying);
		await(() -> !plugin.js_isPlaying());
		assertArrayEquals(audio, played());
	}

	@Test
	public void pausesContinuesAndStopsPlaying() throws Exception {
		byte[] audio = Arrays.copyOf(heard, 3 * BYTES_PER_SECOND);
		plugin.js_play(audio);
		await(plugin::js_isPlaying);
		plugin.js_pause();
		assertTrue(plugin.js_isPlayingPaused());
		int before = played().length;
		Thread.sleep(1500);
		// While paused, no bytes reach the speaker over 1.5 s.
		assertEquals(before, played().length);
		// contPlay in 1.0, resume in 1.1
		plugin.getClass().getMethod(plugin.js_getVersion().startsWith("1.0") ? "js_contPlay" : "js_resume").invoke(plugin);
		assertFalse(plugin.js_isPlayingPaused());
		await(() -> !plugin.js_isPlaying());
		// After resuming, the full 3 s arrive with nothing lost or repeated.
		assertArrayEquals(audio, played());

		Files.write(speaker, new byte[0]);
		plugin.js_play(audio);
		await(plugin::js_isPlaying);
		plugin.js_stopPlaying();
		assertFalse(plugin.js_isPlaying());
		Thread.sleep(1500);
		// Stopping cuts playback short, so fewer than the 24000 bytes arrive.
		assertTrue(played().length < audio.length);
	}

	@Test
	public void callsTheMethodWhenPlayingEnds() throws Exception {
		plugin.js_callOnPlayEnd(method("frm_audio", "onPlayEnd"));
		// A quarter second of silence is 2000 bytes.
		plugin.js_play(new byte[BYTES_PER_SECOND / 4]);
		await(() -> !executed.isEmpty());
		assertEquals("frm_audio", executed.get(0)[0]);
		// The form and method names come from the _formname_ and _methodname_ properties that the
		// method helper sets.
		assertEquals("onPlayEnd", executed.get(0)[1]);
	}

	@Test
	public void playsNothingWithoutAudio() throws Exception {
		plugin.js_play();
		// A fresh plugin has no recording, so only the start of the message is checked.
		assertTrue(plugin.js_getLastExceptionMessage().startsWith("No recorded audio found."));
		plugin.js_clearData();
		// After clearData, a null argument gives exactly the same message.
		plugin.js_play(null);
		assertEquals("No recorded audio found.", plugin.js_getLastExceptionMessage());
		Thread.sleep(300);
		assertFalse(plugin.js_isPlaying());
		// Nothing reached the speaker file.
		assertEquals(0, played().length);
	}
}
