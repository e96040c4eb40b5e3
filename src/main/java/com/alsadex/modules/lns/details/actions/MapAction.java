/*
 * Links an entity to the map plans that locate it. validate queries the event's MapLocation rows
 * that target this lns entity and keeps their distinct plans, rejecting the action when there are
 * none. With a single plan, execute launches it at once by posting PlanLaunchEvent. With several,
 * the choice is offered in a popup anchored to the bound view, or through populateSubMenu in a
 * submenu.
 */
package com.alsadex.modules.lns.details.actions;

import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Toast;

import com.alsadex.Application;
import com.alsadex.common.ui.views.ActionPopupMenu;
import com.alsadex.common.ui.views.MenuItemSelectListener;
import com.alsadex.dao.MapLocationDao;
import com.alsadex.utils.CollectionUtils;
import de.greenrobot.event.EventBus;
import com.alsadex.models.MapLocation;
import com.alsadex.models.Plan;
import com.heidelberg.diabeteskongress.R;

import java.util.ArrayList;
import java.util.List;

public class MapAction extends LnsActionHandler
{
	/**
	 * Distinct plans in first-seen order; set only by validate, and never empty once the handler
	 * exists.
	 */
	private List<Plan> plans;

	@Override
	protected void validate() throws ActionNotValidException
	{
		List<MapLocation> locations = Application.getInstance().getDaoSession(getEventId())
				.getMapLocationDao()
				.queryBuilder()
				.where(MapLocationDao.Properties.TargetType.eq("lns"),
						MapLocationDao.Properties.TargetId.eq(getEntity().getId()))
				.list();

		if (CollectionUtils.isEmpty(locations))
			throw new ActionNotValidException(this);

		plans = new ArrayList<Plan>();
		// Deduplication relies on Plan equality: locations on plans A, A and B give [A, B], so a
		// plan with two pins is listed once.
		for (MapLocation location : locations)
		{
			if (!plans.contains(location.getMap()))
				plans.add(location.getMap());
		}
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
		if (!CollectionUtils.isEmpty(plans))
		{
			// Example: [A] launches A at once, while [A, B] opens a two-entry popup.
			if (plans.size() > 1)
			{
				showPlanMenu(plans);
			}
			else
			{
				launchPlan(plans.get(0));
			}
		}
	}

	private void launchPlan(Plan plan)
	{
		// The plan's own module id travels with the plan and the entity.
		EventBus.getDefault().post(new PlanLaunchEvent(plan, plan.getModuleId(), getEntity()));
	}

	private void showPlanMenu(final List<Plan> list)
	{
		// The popup is anchored to the bound view.
		ActionPopupMenu apm = new ActionPopupMenu(getContext(), getBoundView());
		int i = 0;
		for (Plan plan : list)
		{
			// Item ids are the list indices 0 to n-1, so the selection handler maps an id back
			// with list.get.
			apm.getMenu().add(Menu.NONE, i, Menu.NONE, plan.getName());
			i++;
		}
		apm.setListener(new MenuItemSelectListener()
		{
			@Override
			public boolean onItemSelected(MenuItem item)
			{
				int index = item.getItemId();
				Toast.makeText(getContext(), "launch plan " + index, Toast.LENGTH_SHORT).show();
				launchPlan(list.get(index));
				return true;
			}
		});
		apm.show();
	}

	@Override
	public void populateSubMenu(SubMenu subMenu)
	{
		for (final Plan plan : plans)
			subMenu.add(plan.getName()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
			{
				@Override
				public boolean onMenuItemClick(MenuItem item)
				{
					launchPlan(plan);
					return true;
				}
			});
	}

	@Override
	public boolean isAvailable()
	{
		// Availability follows the plan list instead of the base class's constant true.
		return !CollectionUtils.isEmpty(plans);
	}

	@Override
	public int getIconRes()
	{
		return resolveAttrResource(R.attr.ic_action_locate);
	}

	@Override
	public boolean hasSubMenu()
	{
		return CollectionUtils.hasMultiple(plans);
	}
}
