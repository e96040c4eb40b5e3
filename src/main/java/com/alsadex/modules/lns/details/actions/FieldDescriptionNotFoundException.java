package com.alsadex.modules.lns.details.actions;

/**
 * On envoie cette Exception si un fdid n'a pas été trouvé 
 * en table LnsFieldDescription pour un LnsField
 * 
 */
class FieldDescriptionNotFoundException extends Exception
{
	/**
	 * The handler whose field description lookup failed.
	 */
	final LnsActionHandler action;
	
	public FieldDescriptionNotFoundException(LnsActionHandler action, String message)
	{
		super(message);
		
		this.action = action;
	}
}
