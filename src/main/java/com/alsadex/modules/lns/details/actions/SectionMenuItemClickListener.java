package com.alsadex.modules.lns.details.actions;

import android.view.MenuItem;

import com.alsadex.models.LnsSection;

import de.greenrobot.event.EventBus;

/**
 * A section of the table of contents: choosing it scrolls the details to it.
 */
class SectionMenuItemClickListener implements MenuItem.OnMenuItemClickListener
{
	final TableOfContentsAction action;
	final LnsSection section;

	SectionMenuItemClickListener(TableOfContentsAction action, LnsSection section)
	{
		this.action = action;
		this.section = section;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		EventBus.getDefault().post(new SectionSelectedEvent(section));
		return true;
	}
}
