/*
 * Starts a contact-creation intent built from the entity. The title becomes the name and the
 * descriptions, joined by newlines, become the note. Address, phone, email and url are taken from
 * the entity's fields, matched by their field description type. It has no params and never rejects
 * itself, so createAction keeps it whenever its type is requested.
 */
package com.alsadex.modules.lns.details.actions;

import android.content.Intent;

import com.alsadex.utils.CollectionUtils;
import com.alsadex.utils.PushRegistrar;
import com.alsadex.utils.StringUtils;
import com.alsadex.models.LnsField;
import com.alsadex.models.LnsFieldDescription;
import com.heidelberg.diabeteskongress.R;

import java.util.List;

public class AddContactAction extends LnsActionHandler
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
		String name = getEntity().getTitle();
		// Each description goes on its own line, so descriptions a and b become two lines in the
		// note.
		String description = StringUtils.join(getEntity().getDescriptions(), '\n');

		String address = null;
		String url = null;
		String email = null;
		String phone = null;

		List<LnsField> fields = getEntity().getLnsFieldList();
		// A later field of the same type overwrites an earlier one, so with two phone fields the
		// second is used. Fields of other types are ignored, and a slot with no matching field
		// stays null.
		if (!CollectionUtils.isEmpty(fields))
		{
			for (LnsField field : fields)
			{
				LnsFieldDescription fieldDescription = field.getLnsFieldDescription();
				if ("address".equals(fieldDescription.getType()))
					address = field.getStringValue();
				else if ("phone".equals(fieldDescription.getType()))
					phone = field.getStringValue();
				else if ("email".equals(fieldDescription.getType()))
					email = field.getStringValue();
				else if ("url".equals(fieldDescription.getType()))
					url = field.getStringValue();
			}
		}
		// Every position not filled from the entity is passed as null.
		Intent intent = PushRegistrar.createContactIntent(name,
			null,
			email,
			null,
			phone,
			null,
			address,
			null,
			url,
			null,
			description);

		getContext().startActivity(intent);
	}

	@Override
	public int getIconRes()
	{
		return resolveAttrResource(R.attr.ic_action_add_person);
	}
}
