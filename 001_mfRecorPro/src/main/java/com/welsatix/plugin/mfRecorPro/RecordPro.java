package com.welsatix.plugin.mfRecorPro;

import com.servoy.j2db.plugins.IClientPlugin;
import com.servoy.j2db.plugins.IClientPluginAccess;
import com.servoy.j2db.plugins.PluginException;
import com.servoy.j2db.preference.PreferencePanel;
import com.servoy.j2db.scripting.IScriptObject;

import java.beans.PropertyChangeEvent;
import java.net.URL;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Plugin Class
 */
public class RecordPro implements IClientPlugin {

	private ImageIcon icon;
	private IClientPluginAccess application;
	private IScriptObject scriptObject;

	/**
	 * Returns icon of the plugin
	 */
	@Override
	public Icon getImage() {
		// Path is relative to this class's package; a missing file yields a null URL and the
		// ImageIcon constructor then throws. A new icon is built on every call.
		URL resource = this.getClass().getResource("images/icon.png");
		icon = new ImageIcon(resource);
		return icon;
	}

	/**
	 * Returns name of the plugin
	 */
	@Override
	public String getName() {
		return "mfRecordPro";
	}

	/**
	 * Returns preference panel portion of plugin
	 */
	@Override
	public PreferencePanel[] getPreferencePanels() {
		return null;
	}

	/**
	 * Returns scripting-object portion of plugin
	 */
	@Override
	public IScriptObject getScriptObject() {
		// Created once and cached, capturing whatever access object is set at that moment, so it
		// holds null if called before initialize; after unload it is rebuilt on the next call.
		if (scriptObject == null)
			scriptObject = new RecordProProvider(application);
		return scriptObject;
	}

	/**
	 * Applies plugin specific initialization after everything is
	 * initialized(except for load)
	 */
	@Override
	public void initialize(IClientPluginAccess pluginAccess) throws PluginException {
		this.application = pluginAccess;
	}

	public Properties getProperties() {
		Properties p = new Properties();
		p.put("display_name", "mfRecordPro");
		return p;
	}

	/**
	 * Releases plugin specific resources which are already initialized
	 */
	@Override
	public void unload() throws PluginException {
		// Clearing both drops the provider tied to the old access object.
		this.application = null;
		this.scriptObject = null;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	}

	public void load() throws PluginException {
	}

	public static void main(String[] args) {
	}
}
