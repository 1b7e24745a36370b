/*
 * Stand-in for Servoy's plugin API (servoy_shared, shipped only inside a Servoy install):
 * only what mfRecordPro calls.
 */
package com.servoy.j2db.plugins;

/**
 * What the client hands a plugin in initialize().
 */
public interface IClientPluginAccess {

	/**
	 * Reports an exception to the user.
	 */
	public void handleException(String message, Exception e);

	/**
	 * Runs a method of a form (a global method when form is null) with the arguments.
	 */
	public Object executeMethod(String form, String method, Object[] args, boolean async) throws Exception;
}
