/*
 * Stand-in for the Servoy client (the host program, not rebuilt here): what it hands the plugin in
 * initialize(), printing what it is asked.
 */
package host;

import java.util.ArrayList;
import java.util.List;

import com.servoy.j2db.plugins.IClientPluginAccess;

public class ClientPluginAccess implements IClientPluginAccess {

	public void handleException(String message, Exception e) {
		System.out.println("handleException: " + message + " " + e);
	}

	public Object executeMethod(String form, String method, Object[] args, boolean async) {
		List<String> shown = new ArrayList<String>();
		for (Object arg : args) {
			shown.add(arg instanceof byte[] ? "byte[" + ((byte[]) arg).length + "]" : String.valueOf(arg));
		}
		System.out.println("executeMethod: form " + form + ", method " + method + ", arguments " + shown);
		return null;
	}
}
