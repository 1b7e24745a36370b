/*
 * Checks what the script object documents. It collects every public method name of
 * RecordProProvider, then takes each js_ method that is not half of a get/set pair. Each such
 * method needs a tooltip and, if it takes arguments, at least one parameter name per argument. A
 * last check confirms the exportAudio sample uses the %%elementName%% placeholder.
 */
package com.welsatix.plugin.mfRecorPro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** What Servoy Developer shows of the script object's methods. */
public class DocsTest extends PluginTestBase {

	@Test
	public void documentsEachMethod() {
		Set<String> names = new HashSet<String>();
		for (Method method : RecordProProvider.class.getMethods()) {
			names.add(method.getName());
		}
		for (Method method : RecordProProvider.class.getMethods()) {
			if (!method.getName().startsWith("js_")) continue;
			String name = method.getName().substring(3);
			// a getter with a setter is a property
			if (names.contains("js_get" + name.substring(3)) && names.contains("js_set" + name.substring(3))) continue;
			assertNotNull(name, plugin.getToolTip(name));
			if (method.getParameterCount() > 0) {
				assertNotNull(name, plugin.getParameterNames(name));
				// Extra parameter names are allowed; fewer than the declared parameters are not.
				assertTrue(name, plugin.getParameterNames(name).length >= method.getParameterCount());
			}
		}
		assertTrue(plugin.getSample("exportAudio").contains("%%elementName%%.exportAudio(%%elementName%%.WAVEFileFormat)"));
	}
}
