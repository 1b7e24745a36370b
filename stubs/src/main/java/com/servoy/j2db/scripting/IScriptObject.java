/*
 * Stand-in for Servoy's plugin API (servoy_shared, shipped only inside a Servoy install):
 * only what mfRecordPro's script objects implement.
 */
package com.servoy.j2db.scripting;

/**
 * The scripting object of a plugin: its js_ methods, and what Servoy Developer shows of them.
 */
public interface IScriptObject {

	public Class[] getAllReturnedTypes();

	public String[] getParameterNames(String methodName);

	public String getSample(String methodName);

	public String getToolTip(String methodName);

	public boolean isDeprecated(String methodName);
}
