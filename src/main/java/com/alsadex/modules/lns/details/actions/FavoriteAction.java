/*
 * Toggles the favorite flag on the entity's single visit and keeps the bound TextView's title,
 * star icon and optional remote icon in step with that flag. parseParams reads the alternate
 * favorite title and icon into favoriteData. validate accepts the action only when the repository
 * has visits enabled. bindView and refresh redraw from the current visit state, while execute
 * saves the change, marks the event's visit for sync and posts FavoritesChangedEvent without
 * redrawing the view itself.
 */
package com.alsadex.modules.lns.details.actions;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.alsadex.Application;
import com.alsadex.common.image.ImageLoader;
import com.alsadex.utils.BooleanUtils;
import com.alsadex.models.MvLns;
import com.alsadex.modules.lns.FavoritesChangedEvent;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;
import com.heidelberg.diabeteskongress.R;

import java.io.IOException;

/**
 * Favorite entry whose title and icon change once the entity's visit is marked favorite. A click
 * marks or unmarks it.
 */
public class FavoriteAction extends LnsActionHandler
{
	/**
	 * Null when the params string is empty; a favorited entry then shows no title and no remote
	 * icon.
	 */
	private FavoriteData favoriteData;

	@Override
	public void execute()
	{
		// The visit is created first so getSingleVisit has a record to toggle; a null flag counts
		// as not favorite and becomes true.
		getEntity().createVisitIfNeeded();
		MvLns visit = getEntity().getSingleVisit();
		visit.setFavorite(!BooleanUtils.isTrue(visit.getFavorite()));
		visit.setTimestampFavorite(System.currentTimeMillis());
		visit.update();
		// The sync flag is keyed by this handler's event id, after update has persisted the visit.
		Application.getInstance().setMyVisitNeedsSync(getEventId(), true);
		EventBus.getDefault().post(new FavoritesChangedEvent());
	}

	@Override
	protected void validate() throws ActionNotValidException
	{
		// refresh draws only when a view is already bound, and createAction binds none before
		// calling validate.
		if (getRepository().hasVisitEnabled())
			refresh();
		else
			throw new ActionNotValidException(this);
	}

	@Override
	public void refresh()
	{
		if (getBoundView() != null && getBoundView() instanceof TextView)
		{
			// A missing visit counts as not favorite.
			boolean isFavorite = getEntity().getSingleVisit() != null && BooleanUtils.isTrue(getEntity().getSingleVisit().getFavorite());
			((TextView) getBoundView()).setCompoundDrawablesWithIntrinsicBounds(getIconRes(), 0, 0, 0);
			String actionTitle;
			String actionIcon;
			if (!isFavorite)
			{
				actionTitle = getLnsAction().getName();
				actionIcon = getLnsAction().getIcon();
			}
			else
			{
				if (favoriteData != null)
				{
					actionTitle = favoriteData.name;
					actionIcon = favoriteData.icon;
				}
				else
				{
					actionTitle = null;
					actionIcon = null;
				}
			}

			((TextView) getBoundView()).setText(actionTitle);

			// The remote icon is only loaded when one is set and the bound view is a Target.
			if (!TextUtils.isEmpty(actionIcon) && getBoundView() instanceof Target)
				ImageLoader.with(getContext()).load(actionIcon).into((Target) getBoundView());
		}
	}

	@Override
	public int getIconRes()
	{
		MvLns visit = getEntity().getSingleVisit();
		// star_10 is used only when the flag is exactly TRUE, otherwise star_0.
		return visit != null && Boolean.TRUE.equals(visit.getFavorite()) ? resolveAttrResource(R.attr.ic_action_star_10)
				: resolveAttrResource(R.attr.ic_action_star_0);
	}

	@Override
	protected void parseParams(String params) throws IOException
	{
		if (!TextUtils.isEmpty(params))
		{
			ObjectMapper objectMapper = new ObjectMapper();
			favoriteData = objectMapper.readValue(params, FavoriteData.class);
		}
	}

	@Override
	public CharSequence getTitle()
	{
		boolean isFavorite = getEntity().getSingleVisit() != null && BooleanUtils.isTrue(getEntity().getSingleVisit().getFavorite());

		// Same choice as refresh: the action's own name when not favorite, otherwise the name from
		// params, or null without params.
		return !isFavorite ? getLnsAction().getName() : favoriteData != null ? favoriteData.name : null;
	}
	
	@Override
	public void bindView(View view)
	{
		// super draws the generic title and icon, and refresh then replaces them with the
		// favorite-dependent ones.
		super.bindView(view);
		refresh();
	}
}
