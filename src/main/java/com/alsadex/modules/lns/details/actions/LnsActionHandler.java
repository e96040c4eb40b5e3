/*
 * Base for the entity actions defined in the database. createAction maps the action's type string
 * to a subclass, fills in the context, action, repository, entity and event id, then runs
 * parseParams and validate in that order. A subclass rejects itself by throwing from either step,
 * and the caller then gets null. After creation a view may be bound; the base class draws the
 * title and icon on it and routes clicks to execute. The menu hooks and refresh have neutral
 * defaults that subclasses override.
 */
package com.alsadex.modules.lns.details.actions;

import android.content.Context;
import android.util.TypedValue;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import timber.log.Timber;
import com.alsadex.common.actions.ActionItem;
import com.alsadex.common.actions.Executable;
import com.alsadex.lns.LnsRepository;
import com.alsadex.models.LnsAction;
import com.alsadex.models.LnsEntity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Exécute une action définie en Base LNS par {@link LnsAction}
 */
public abstract class LnsActionHandler implements View.OnClickListener,
		Executable, ActionItem
{
	/**
	 * Keyed by LnsAction type. Each factory returns a new handler, so no handler is shared between
	 * actions, and a new type needs its own entry in this unmodifiable map.
	 */
	private static final Map<String, ActionFactory> factories =
	Collections.unmodifiableMap(new HashMap<String, ActionFactory>()
	{
		{
			put("note", new ActionFactory()
			{
				@Override
				public LnsActionHandler newAction()
				{
					return new NotesAction();
				}
			});
			put("fav", new ActionFactory()
			{
				@Override
				public LnsActionHandler newAction()
				{
					return new FavoriteAction();
				}
			});
			put("share2", new ActionFactory()
			{
				@Override
				public LnsActionHandler newAction()
				{
					return new ShareAction();
				}
			});
			put("toc", new ActionFactory()
			{
				@Override
				public LnsActionHandler newAction()
				{
					return new TableOfContentsAction();
				}
			});
			put("mapLoc", new ActionFactory()
			{
				@Override
				public LnsActionHandler newAction()
				{
					return new MapAction();
				}
			});
			put("addCont", new ActionFactory()
			{
				@Override
				public LnsActionHandler newAction()
				{
					return new AddContactAction();
				}
			});
			put("addCal", new ActionFactory()
			{
				@Override
				public LnsActionHandler newAction()
				{
					return new AddToCalendarAction();
				}
			});
			put("field", new ActionFactory()
			{
				@Override
				public LnsActionHandler newAction()
				{
					return new FieldAction();
				}
			});
		}
	});

	private Context context;
	private LnsAction lnsAction;
	private LnsRepository repository;
	private LnsEntity entity;
	private WeakReference<View> viewRef;
	/**
	 * Event whose database session and sync state subclasses use.
	 */
	private long eventId;

	public static LnsActionHandler createAction(Context context, LnsAction action,
			LnsRepository repository, LnsEntity entity, long eventId)
	{
		// A null action is a caller error and throws, whereas an unknown type only logs and
		// returns null.
		if (action == null)
			throw new IllegalArgumentException("Action is null");

		ActionFactory actionFactory = factories.get(action.getType());

		LnsActionHandler handler = null;
		if (actionFactory == null)
			Timber.e(new Exception(), "Unknown Lns Action %s", action.getType());
		else
		{
			// The fields are set directly because handlers come from no-argument factories. They
			// must be set before parseParams, since subclasses read them during validate.
			handler = actionFactory.newAction();
			handler.context = context;
			handler.lnsAction = action;
			handler.repository = repository;
			handler.entity = entity;
			handler.eventId = eventId;
			try
			{
				// Order matters: FieldAction and ShareAction validate against the params parsed
				// here.
				handler.parseParams(action.getJsonParams());
				handler.validate();
				// ok on est OK avec cette Action
			}
			catch (IOException e)
			{
				// Each of the three checked failures drops the handler; runtime exceptions are not
				// caught here and reach the caller.
				Timber.e(e, "Error while parsing Action params JSON %s", action.getJsonParams());
				handler = null;
			}
			catch (ActionNotValidException e)
			{
				Timber.w(e, "LnsActionNotValid");
				handler = null;
			}
			catch (FieldDescriptionNotFoundException e)
			{
				Timber.e(e, "LnsActionNotValid");
				handler = null;
			}
		}
		return handler;
	}

	protected abstract void parseParams(String params) throws IOException;

	/**
	 * Vérifie que l'action est utilisable pour l'entité
	 * 
	 * @throws ActionNotValidException
	 * @throws FieldDescriptionNotFoundException 
	 */
	protected abstract void validate() throws ActionNotValidException, FieldDescriptionNotFoundException;

	public Context getContext()
	{
		return context;
	}

	public LnsAction getLnsAction()
	{
		return lnsAction;
	}

	public LnsEntity getEntity()
	{
		return entity;
	}

	public LnsRepository getRepository()
	{
		return repository;
	}

	public View getBoundView()
	{
		return viewRef == null ? null : viewRef.get();
	}

	public long getEventId()
	{
		return eventId;
	}

	protected int resolveAttrResource(int res)
	{
		// With resolveRefs true, references are followed so resourceId is the final resource; it
		// stays 0 when the attribute resolves to no resource.
		TypedValue typedvalue = new TypedValue();
		getContext().getTheme().resolveAttribute(res, typedvalue, true);
		return typedvalue.resourceId;
	}

	public void bindView(View view)
	{
		// Clearing the old view's listener stops a view that is no longer bound from still
		// triggering this handler.
		if (viewRef != null)
		{
			View oldView = viewRef.get();
			if (oldView != null)
			{
				oldView.setOnClickListener(null);
			}
		}

		// Held weakly so the handler does not keep the view alive; getBoundView can therefore
		// return null later.
		viewRef = new WeakReference<>(view);

		if (view != null && view instanceof TextView)
		{
			int iconRes = getIconRes();
			// A zero id means the icon attribute did not resolve, so the view's existing drawable
			// is left in place.
			if (iconRes != 0)
				((TextView) getBoundView()).setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
			((TextView) view).setText(getTitle());
		}

		if (view != null)
			view.setOnClickListener(this);
	}

	public abstract CharSequence getTitle();

	/**
	 * Defaults for menu use: always available, no submenu, nothing to add to one and nothing to
	 * redraw.
	 */
	public boolean isAvailable()
	{
		return true;
	}

	public boolean hasSubMenu()
	{
		return false;
	}

	public void populateSubMenu(SubMenu subMenu)
	{
	}

	public void refresh()
	{
	}

	@Override
	public void onClick(View v)
	{
		execute();
	}
}
