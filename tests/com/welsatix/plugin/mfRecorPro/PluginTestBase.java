package com.welsatix.plugin.mfRecorPro;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

import com.servoy.j2db.plugins.IClientPluginAccess;

/**
 * What the tests of both parts share: the plugin as Servoy loads it, a client that keeps the
 * methods it is asked to run, and the files of the sound card stand-in's microphone and speaker.
 */
public abstract class PluginTestBase {

	/** The plugin records 8000 Hz, 8 bit, mono. */
	static final int BYTES_PER_SECOND = 8000;

	/** Form, method and arguments of each executeMethod call. */
	final List<Object[]> executed = new CopyOnWriteArrayList<Object[]>();

	/** What the microphone hears. */
	final byte[] heard = new byte[10 * BYTES_PER_SECOND];

	/**
	 * The raw file the speaker writes played bytes to; tests empty it before playing again.
	 */
	Path speaker;

	RecordPro recordPro = new RecordPro();

	RecordProProvider plugin;

	@Before
	public void loadPlugin() throws Exception {
		// Random bytes let a recording be matched to the start of heard, and silence could not be.
		new Random().nextBytes(heard);
		Path microphone = Files.createTempFile("microphone", ".raw");
		Files.write(microphone, heard);
		speaker = Files.createTempFile("speaker", ".raw");
		microphone.toFile().deleteOnExit();
		speaker.toFile().deleteOnExit();
		// These are set before initialize and before any line opens, because the microphone reads
		// its file when it opens.
		System.setProperty("soundcard.microphone", microphone.toString());
		System.setProperty("soundcard.speaker", speaker.toString());
		// Exceptions are dropped here, so tests read them through js_getLastExceptionMessage.
		recordPro.initialize(new IClientPluginAccess() {
			public void handleException(String message, Exception e) {
			}

			public Object executeMethod(String form, String method, Object[] args, boolean async) {
				executed.add(new Object[] { form, method, args });
				// Every call is kept, and each gives null back to the plugin.
				return null;
			}
		});
		plugin = (RecordProProvider) recordPro.getScriptObject();
	}

	@After
	public void stopPlugin() {
		// These run even when nothing was started; the window is disposed only if one was shown.
		plugin.js_stopRecord();
		plugin.js_stopPlaying();
		if (plugin.recWin != null) plugin.recWin.dispose();
	}

	/** Records for about ms, and waits until the plugin has closed the line. */
	byte[] record(long ms) throws Exception {
		plugin.js_startRecord();
		await(plugin::js_isRecording);
		Thread.sleep(ms);
		plugin.js_stopRecord();
		await(() -> plugin.audioInputStream != null);
		return plugin.js_getData();
	}

	byte[] played() throws Exception {
		return Files.readAllBytes(speaker);
	}

	static void await(Callable<Boolean> done) throws Exception {
		// Polls every 20 ms and fails after 15 s, so a plugin that never gets there fails the test
		// instead of hanging it.
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** A script's method, as Servoy hands it to a plugin. */
	static Function method(String form, String name) {
		Context cx = Context.enter();
		try {
			Scriptable scope = cx.initStandardObjects();
			// The tests find these names in the form and method of each executed call.
			scope.put("_formname_", scope, form);
			// One parameter, because the plugin passes the recording as the single argument.
			Function method = cx.compileFunction(scope, "function " + name + "(audio) {}", form, 1, null);
			method.put("_methodname_", method, name);
			return method;
		} finally {
			Context.exit();
		}
	}
}
