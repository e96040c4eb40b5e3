package com.alsadex.drawer;

/**
 * A screen that fills the side menu of its activity.
 */
public interface DrawerContent {

	void drawTo(MenuDrawer drawer);
}
