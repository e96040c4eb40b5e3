package com.alsadex.modules.lns.details.actions;

import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.alsadex.utils.CollectionUtils;
import com.alsadex.lns.LnsRepository;
import com.alsadex.models.LnsSection;
import com.heidelberg.diabeteskongress.R;

import java.util.List;

public class TableOfContentsAction extends LnsActionHandler
{
	private List<LnsSection> sections;

	@Override
	protected void validate()
	{
		// Never rejects the action. The sections are loaded here for populateMenu.
		sections = LnsRepository.getSections(getEntity().getId());
	}

	@Override
	protected void parseParams(String params)
	{
	}

	@Override
	public CharSequence getTitle2()
	{
		return "Table of Content";
	}

	@Override
	public void execute()
	{
	}

	@Override
	public int getIconRes()
	{
		return resolveAttrResource(R.attr.ic_action_sections);
	}

	/**
	 * Adds a submenu of sections at the action's priority, always shown as an action, with id as
	 * its item id. Nothing is added when there are no sections.
	 */
	public void populateMenu(Menu menu, int id)
	{
		if (!CollectionUtils.isEmpty(sections))
		{
			SubMenu menu2 = menu.addSubMenu(0, id, getLnsAction().getPrio(), getTitle2());
			menu2.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu2.setHeaderIcon(getIconRes());
			menu2.setHeaderTitle(getTitle2());
			menu2.setIcon(getIconRes());
			for (LnsSection section : sections)
				menu2.add(section.getName()).setOnMenuItemClickListener(new SectionMenuItemClickListener(this, section));
		}
	}
}
