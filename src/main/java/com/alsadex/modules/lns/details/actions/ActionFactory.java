/*
 * Creates a new handler; LnsActionHandler keeps one factory per action type key.
 */
package com.alsadex.modules.lns.details.actions;

interface ActionFactory
{
	public LnsActionHandler newAction();
}
