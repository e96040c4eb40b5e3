/*
 * Opens a calendar-insert intent for the entity with its title, its descriptions joined by
 * newlines, and its start and end dates. It takes no params and never rejects itself, so it is
 * offered for every entity.
 */
package com.alsadex.modules.lns.details.actions;

import android.content.Intent;

import com.alsadex.utils.PushRegistrar;
import com.alsadex.utils.StringUtils;
import com.heidelberg.diabeteskongress.R;

public class AddToCalendarAction extends LnsActionHandler
{
	@Override
	protected void validate()
	{
	}

	@Override
	protected void parseParams(String params)
	{
	}

	@Override
	public CharSequence getTitle()
	{
		return getLnsAction().getName();
	}

	@Override
	public void execute()
	{
		Intent intent = PushRegistrar.createCalendarIntent(
				getEntity().getTitle(),
				StringUtils.join(getEntity().getDescriptions(), '\n'),
				null,
				getEntity().getStartDate(),
				getEntity().getEndDate());

		getContext().startActivity(intent);
	}

	@Override
	public int getIconRes()
	{
		return resolveAttrResource(R.attr.ic_action_calendar_day);
	}
}
