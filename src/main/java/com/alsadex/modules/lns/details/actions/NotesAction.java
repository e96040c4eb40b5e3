/*
 * Opens the notes screen for the entity by posting a PushFragmentEvent whose
 * LnsNotesDetailsFragment is built from the entity's module id and id. It takes no params and
 * validate never rejects, so the action is always offered.
 */
package com.alsadex.modules.lns.details.actions;

import android.widget.TextView;

import com.alsadex.common.events.fragments.PushFragmentEvent;
import de.greenrobot.event.EventBus;
import com.alsadex.modules.lns.notes.details.LnsNotesDetailsFragment;
import com.heidelberg.diabeteskongress.R;

public class NotesAction extends LnsActionHandler
{
	@Override
	public void execute()
	{
		LnsNotesDetailsFragment fragment = LnsNotesDetailsFragment.newInstance(getEntity().getIdModule(), getEntity().getId());
		// The fragment is passed on inside a PushFragmentEvent tagged lns_notes.
		EventBus.getDefault().post(new PushFragmentEvent(fragment, "lns_notes"));
	}

	@Override
	public int getIconRes()
	{
		return resolveAttrResource(R.attr.ic_action_document);
	}

	@Override
	protected void validate()
	{
		// Only styles an already bound TextView with the document icon and the action name;
		// nothing here rejects the action.
		if (getBoundView() != null && getBoundView() instanceof TextView)
		{
			((TextView) getBoundView()).setCompoundDrawablesWithIntrinsicBounds(getIconRes(), 0, 0, 0);
			((TextView) getBoundView()).setText(getLnsAction().getName());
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
}
