/*
 * Loads the plugin through PluginTestBase and checks its version string, that its script object is
 * the one the base test holds, that its icon has a width, and that unload drops that object.
 */
package com.welsatix.plugin.mfRecorPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Version 1.0, loaded as Servoy loads it. */
public class RecordProTest extends PluginTestBase {

	@Test
	public void loadsVersionOnePointZero() throws Exception {
		assertEquals("1.0 - [2008-08-05]", plugin.js_getVersion());
		assertSame(plugin, recordPro.getScriptObject());
		assertTrue(recordPro.getImage().getIconWidth() > 0);
		recordPro.unload();
		assertNotSame(plugin, recordPro.getScriptObject());
	}
}
