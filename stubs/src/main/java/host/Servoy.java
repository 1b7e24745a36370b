/*
 * Stand-in for Servoy (the host program, not rebuilt here): loads the plugin from its jar as Servoy
 * loads a plugin, and runs the plugin's own sample in Rhino as a solution's script would.
 *
 * java -jar stubs.jar <plugin jar> [raw audio file: 8000 Hz, 8 bit, mono, signed]
 */
package host;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;

import com.servoy.j2db.plugins.IClientPlugin;
import com.servoy.j2db.scripting.IScriptObject;

public class Servoy {

	public static void main(String[] args) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Servoy.class.getClassLoader());
		IClientPlugin plugin = (IClientPlugin) loader.loadClass("com.welsatix.plugin.mfRecorPro.RecordPro").getDeclaredConstructor().newInstance();
		plugin.initialize(new ClientPluginAccess());
		IScriptObject scriptObject = plugin.getScriptObject();

		// no media library stands here: the sample's media URL becomes a file of the plugin's own icon
		Path icon = Files.createTempFile("icon", ".png");
		icon.toFile().deleteOnExit();
		try (InputStream in = plugin.getClass().getResourceAsStream("images/icon.png")) {
			Files.copy(in, icon, StandardCopyOption.REPLACE_EXISTING);
		}
		String sample = scriptObject.getSample("showRecordingWindow").replace("%%elementName%%", "plugins." + plugin.getName())
			.replace("media:///icon.png", icon.toString());
		System.out.println(sample);

		Context cx = Context.enter();
		try {
			Scriptable form = cx.initStandardObjects();
			form.put("_formname_", form, "frm_recording");
			Function method = cx.compileFunction(form, "function saveAudio(audio) {}", "frm_recording", 1, null);
			method.put("_methodname_", method, "saveAudio");
			form.put("methodName", form, method);
			form.put("audio_data", form, args.length > 1 ? Context.javaToJS(Files.readAllBytes(Paths.get(args[1])), form) : null);
			Scriptable plugins = cx.newObject(form);
			plugins.put(plugin.getName(), plugins, new NativeJavaObject(form, scriptObject, null) {
				private static final long serialVersionUID = 1L;

				// a script calls plugins.mfRecordPro.X(...), Servoy runs js_X
				public Object get(String name, Scriptable start) {
					return super.get("js_" + name, start);
				}
			});
			form.put("plugins", form, plugins);
			cx.evaluateString(form, sample, "sample", 1, null);
		} finally {
			Context.exit();
		}
	}
}
