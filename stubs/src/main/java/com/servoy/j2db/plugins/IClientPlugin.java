/*
 * Stand-in for Servoy's plugin API (servoy_shared, shipped only inside a Servoy install):
 * only what mfRecordPro's RecordPro overrides.
 */
package com.servoy.j2db.plugins;

import java.beans.PropertyChangeListener;

import javax.swing.Icon;

import com.servoy.j2db.preference.PreferencePanel;
import com.servoy.j2db.scripting.IScriptObject;

/**
 * A plugin that Servoy loads into a client.
 */
public interface IClientPlugin extends PropertyChangeListener {

	public Icon getImage();

	public String getName();

	public PreferencePanel[] getPreferencePanels();

	public IScriptObject getScriptObject();

	public void initialize(IClientPluginAccess pluginAccess) throws PluginException;

	public void unload() throws PluginException;
}
