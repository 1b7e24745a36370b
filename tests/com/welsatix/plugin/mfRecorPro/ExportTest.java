package com.welsatix.plugin.mfRecorPro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

public class ExportTest extends PluginTestBase {

	@Test
	public void exportsTheRecordingAsSoundFiles() throws Exception {
		// With no recording, export returns null and sets the message.
		assertNull(plugin.js_exportAudio(plugin.js_getWAVEFileFormat()));
		assertEquals("No recorded audio to save.", plugin.js_getLastExceptionMessage());
		byte[] data = record(500);
		// A null file type fails with its own message once data exists.
		assertNull(plugin.js_exportAudio(null));
		assertEquals("Not a valid audio format specified.", plugin.js_getLastExceptionMessage());

		// The format the exported files are decoded to before comparing: 8000 Hz, 8-bit, mono,
		// signed big-endian.
		AudioFormat recorded = new AudioFormat(8000, 8, 1, true, true);
		for (AudioFileFormat.Type type : new AudioFileFormat.Type[] { plugin.js_getWAVEFileFormat(), plugin.js_getAUFileFormat(), plugin.js_getAIFFFileFormat() }) {
			byte[] file = plugin.js_exportAudio(type);
			AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(file));
			assertEquals(type, AudioSystem.getAudioFileFormat(new ByteArrayInputStream(file)).getType());
			assertArrayEquals(type.toString(), data, AudioSystem.getAudioInputStream(recorded, in).readAllBytes());
			// Exporting the same type twice must give identical bytes.
			assertArrayEquals(file, plugin.js_exportAudio(type));
		}
		// Java's own sound file writers write neither
		for (AudioFileFormat.Type type : new AudioFileFormat.Type[] { plugin.js_getAIFCFileFormat(), plugin.js_getSNDFileFormat() }) {
			assertNull(plugin.js_exportAudio(type));
			// Both unwritable types return null with the same I/O message.
			assertEquals("I/O error occured in writing to file.", plugin.js_getLastExceptionMessage());
		}
	}

	@Test
	public void namesTheExtensionOfEachFileType() {
		assertEquals("au", plugin.js_getNameExtOfFileType(plugin.js_getAUFileFormat()));
		assertEquals("aif", plugin.js_getNameExtOfFileType(plugin.js_getAIFFFileFormat()));
		assertEquals("wav", plugin.js_getNameExtOfFileType(plugin.js_getWAVEFileFormat()));
		assertEquals("aifc", plugin.js_getNameExtOfFileType(plugin.js_getAIFCFileFormat()));
		assertEquals("snd", plugin.js_getNameExtOfFileType(plugin.js_getSNDFileFormat()));
	}

	@Test
	public void clearsTheRecording() throws Exception {
		record(500);
		// This failing export sets a message first, so the empty message afterwards shows that
		// clearData reset it.
		plugin.js_exportAudio(null);
		plugin.js_clearData();
		assertEquals("", plugin.js_getLastExceptionMessage());
		assertNull(plugin.js_getData());
		assertFalse(plugin.js_isRecording());
		assertFalse(plugin.js_isPlaying());
		// After clearing, export is back to its no-recording result.
		assertNull(plugin.js_exportAudio(plugin.js_getWAVEFileFormat()));
	}
}
