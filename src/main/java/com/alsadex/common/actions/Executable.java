package com.alsadex.common.actions;

/**
 * Something the user can run, e.g. by tapping a button.
 */
public interface Executable
{
	void execute();
}
