/*
 * Stand-in for Servoy's plugin API (servoy_shared, shipped only inside a Servoy install).
 */
package com.servoy.j2db.preference;

/**
 * A panel that a plugin adds to the client's preferences.
 */
public abstract class PreferencePanel {
}
