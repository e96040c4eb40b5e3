package com.alsadex.drawer;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.heidelberg.diabeteskongress.R;

/**
 * A side menu over an activity's content, opened by a swipe from the start edge; it holds the
 * view its screen gives it.
 */
public class MenuDrawer extends DrawerLayout {

	private final FrameLayout menu;

	MenuDrawer(Context context) {
		super(context);
		menu = new FrameLayout(context);
		addView(menu, new DrawerLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.menu_drawer_width),
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
	}

	/**
	 * The activity's drawer: on the first call its content is moved into a new drawer.
	 */
	static MenuDrawer attach(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof MenuDrawer) {
				return (MenuDrawer) content.getChildAt(i);
			}
		}
		MenuDrawer drawer = new MenuDrawer(activity);
		FrameLayout main = new FrameLayout(activity);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			main.addView(child);
		}
		drawer.addView(main, 0, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		content.addView(drawer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return drawer;
	}

	/**
	 * Replaces the menu's view; null leaves the menu empty.
	 */
	public void setMenuView(View view) {
		menu.removeAllViews();
		if (view != null) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			menu.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	public void closeMenu() {
		closeDrawer(menu, false);
	}

	/**
	 * Lets a swipe open the menu, when it holds a view; an empty menu stays closed.
	 */
	public void enableSwipe() {
		setDrawerLockMode(menu.getChildCount() > 0 ? LOCK_MODE_UNLOCKED : LOCK_MODE_LOCKED_CLOSED, menu);
	}

	/**
	 * Closes the drawer holding the view, if any.
	 */
	public static void closeFrom(View view) {
		for (Object parent = view.getParent(); parent != null; parent = ((View) parent).getParent()) {
			if (parent instanceof MenuDrawer) {
				((MenuDrawer) parent).closeMenu();
				return;
			}
			if (!(parent instanceof View)) {
				return;
			}
		}
	}
}
