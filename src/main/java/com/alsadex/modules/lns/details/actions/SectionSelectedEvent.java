package com.alsadex.modules.lns.details.actions;

import com.alsadex.models.LnsSection;

/**
 * A section of an entity's details was chosen (table of contents): the details scroll to it.
 */
public class SectionSelectedEvent
{
	private final LnsSection section;

	public SectionSelectedEvent(LnsSection section)
	{
		this.section = section;
	}

	public LnsSection getSection()
	{
		return section;
	}
}
