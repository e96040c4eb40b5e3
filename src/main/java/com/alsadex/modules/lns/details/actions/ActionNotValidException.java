/*
 * Checked exception that a handler's validate throws to reject itself; createAction catches it,
 * logs a warning and returns null.
 */
package com.alsadex.modules.lns.details.actions;

class ActionNotValidException extends Exception
{
	final LnsActionHandler action;
	
	public ActionNotValidException(LnsActionHandler action)
	{
		super();

		this.action = action;
	}
	
	public ActionNotValidException(LnsActionHandler action, String message)
	{
		super(message);
		
		this.action = action;
	}
}
