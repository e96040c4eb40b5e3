package com.alsadex.remote.dispatch;

/**
 * Opens a target (such as an entity id) of one module in the main screen.
 */
public interface ModuleHandler {

	/**
	 * @return whether the target was opened
	 */
	boolean handleTarget(Object target);
}
