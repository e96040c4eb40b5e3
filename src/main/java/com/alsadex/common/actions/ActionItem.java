package com.alsadex.common.actions;

/**
 * An action shown with an icon.
 */
public interface ActionItem
{
	/**
	 * @return the drawable resource of the action's icon, 0 for none
	 */
	int getIconRes();
}
