/*
 * Exposes one entity field as an action. The params name a field description id, and validate
 * looks up that description and the entity's value for it. It then builds an Executable chosen by
 * the description type: url, email, phone or address. execute only runs that delegate, and the
 * globe icon is used for every type.
 */
package com.alsadex.modules.lns.details.actions;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.alsadex.common.actions.AddressAction;
import com.alsadex.common.actions.EmailAction;
import com.alsadex.common.actions.Executable;
import com.alsadex.common.actions.PhoneAction;
import com.alsadex.common.actions.UrlAction;
import com.alsadex.models.LnsFieldDescription;
import com.heidelberg.diabeteskongress.R;

import java.io.IOException;

public class FieldAction extends LnsActionHandler
{
	private FieldActionParams params;
	private Executable delegate;

	/**
	 * The delegate is built during validation. Missing params, a missing description, a null type,
	 * an empty value or any other type rejects the action, so it is never shown.
	 */
	@Override
	protected void validate() throws ActionNotValidException, FieldDescriptionNotFoundException
	{
		if (params == null)
			throw new ActionNotValidException(this, "Params null");
		String fdid = params.getFdid();
		
		LnsFieldDescription fieldDescription = getRepository().findFieldDescription(fdid);
		// A missing description throws the separate FieldDescriptionNotFoundException, which
		// createAction logs as an error rather than a warning.
		if (fieldDescription == null)
			throw new FieldDescriptionNotFoundException(this, String.format("lnsFieldDescription not found for fdid %s", fdid));
		
		String type = fieldDescription.getType();
		if (type == null)
			throw new ActionNotValidException(this, String.format("Found type null for lnsFieldDescription with fdid %s", fdid));

		String value = getRepository().getFieldValue(getEntity(), fdid);
		if (TextUtils.isEmpty(value))
			throw new ActionNotValidException(this, "FieldValue null");
		
		switch (type)
		{
			case "url":
				// The url delegate also receives the entity title and the event id.
				delegate = UrlAction.create(getContext(), value, getEntity().getTitle(), getEventId());
				break;
			case "email":
				delegate = new EmailAction(getContext(), value);
				break;
			case "phone":
				delegate = new PhoneAction(getContext(), value);
				break;
			case "address":
				delegate = new AddressAction(getContext(), value);
				break;
			default:
				throw new ActionNotValidException(this, String.format("Unknown FieldValue %s", value));
		}
	}

	@Override
	public void parseParams(String params) throws IOException
	{
		// Empty params leave this.params null, which validate then rejects.
		if (!TextUtils.isEmpty(params))
		{
			ObjectMapper objectMapper = new ObjectMapper();
			this.params = objectMapper.readValue(params, FieldActionParams.class);
		}
	}

	@Override
	public CharSequence getTitle()
	{
		return getLnsAction().getName();
	}

	@Override
	public void execute()
	{
		if (delegate != null)
		{
			delegate.execute();
		}
	}
	
	@Override
	public int getIconRes()
	{
		return resolveAttrResource(R.attr.ic_action_globe);
	}
}
