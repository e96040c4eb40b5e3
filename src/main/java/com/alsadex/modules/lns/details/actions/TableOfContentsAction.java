/*
 * Adds a submenu listing the entity's sections, with each item wired to a
 * SectionMenuItemClickListener. The work is done in populateMenu rather than on click, and
 * validate only loads the sections without ever rejecting.
 */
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
		sections = LnsRepository.getSections(getEntity().getId());
	}

	@Override
	protected void parseParams(String params)
	{
	}

	@Override
	public CharSequence getTitle()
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

	public void populateMenu(Menu menu, int id)
	{
		if (!CollectionUtils.isEmpty(sections))
		{
			// The caller supplies the item id and the menu order comes from the action's prio;
			// with no sections nothing is added.
			SubMenu sectionsMenu = menu.addSubMenu(0, id, getLnsAction().getPrio(), getTitle());
			// The submenu is always shown as an action in the bar.
			sectionsMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			sectionsMenu.setHeaderIcon(getIconRes());
			sectionsMenu.setHeaderTitle(getTitle());
			sectionsMenu.setIcon(getIconRes());
			for (LnsSection section : sections)
				sectionsMenu.add(section.getName()).setOnMenuItemClickListener(new SectionMenuItemClickListener(this, section));
		}
	}
}
