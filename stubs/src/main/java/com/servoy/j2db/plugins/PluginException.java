/*
 * Stand-in for Servoy's plugin API (servoy_shared, shipped only inside a Servoy install).
 */
package com.servoy.j2db.plugins;

/**
 * Thrown by a plugin that can't be initialized or unloaded.
 */
public class PluginException extends Exception {

	private static final long serialVersionUID = 1L;
}
