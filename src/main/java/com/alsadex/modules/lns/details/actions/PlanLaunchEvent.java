/*
 * Immutable message that MapAction posts on EventBus when a plan is chosen, carrying the plan,
 * that plan's module id and the entity being located.
 */
package com.alsadex.modules.lns.details.actions;

import com.alsadex.models.LnsEntity;
import com.alsadex.models.Plan;

public class PlanLaunchEvent
{
	private Plan plan;
	private String moduleId;
	private LnsEntity entity;

	public PlanLaunchEvent(Plan plan, String moduleId, LnsEntity entity)
	{
		this.plan = plan;
		this.moduleId = moduleId;
		this.entity = entity;
	}

	public Plan getPlan()
	{
		return plan;
	}

	public String getModuleId()
	{
		return moduleId;
	}

	public LnsEntity getEntity()
	{
		return entity;
	}
}
