/*
 * Shares text assembled from one entity field. parseParams reads the fdid, prefix and suffix with
 * the shared JSON mapper, and validate builds the text once. execute hands that text to the share
 * helper and records the share in analytics.
 */
package com.alsadex.modules.lns.details.actions;

import android.text.TextUtils;

import com.alsadex.Application;
import com.alsadex.utils.JsonMapperProvider;
import com.alsadex.utils.PushRegistrar;
import com.alsadex.utils.StringUtils;
import com.alsadex.modules.analytics.Analytics;
import com.heidelberg.diabeteskongress.R;
import timber.log.Timber;

import java.io.IOException;

/**
 * Gère le partage avec une chaîne de caractères fixe avec ShareActionParams et
 * LnsFieldDescription.
 * 
 */
public class ShareAction extends LnsActionHandler
{
	private ShareActionParams params;
	private String shareText;

	@Override
	protected void parseParams(String params) throws IOException
	{
		this.params = JsonMapperProvider.getMapper().readValue(params, ShareActionParams.class);
	}

	@Override
	protected void validate() throws ActionNotValidException
	{
		String fieldValue = getRepository().getFieldValue(getEntity(), params.getFdid());
		if (TextUtils.isEmpty(fieldValue))
			throw new ActionNotValidException(this, "FieldValue not found");

		// Null parts become empty: prefix "See ", value "Room 4" and no suffix give "See Room 4".
		// An empty field value has already rejected the action above.
		shareText = StringUtils.nullToEmpty(params.getPrefix()) +
				StringUtils.nullToEmpty(fieldValue) +
				StringUtils.nullToEmpty(params.getSuffix());
	}

	@Override
	public CharSequence getTitle()
	{
		return getLnsAction().getName();
	}

	@Override
	public void execute()
	{
		// Any failure while sharing or logging is logged and swallowed, so a click never throws.
		try
		{
			PushRegistrar.share(getContext(), shareText);
			// Analytics uses the application's current event id, not this handler's eventId.
			Analytics.getInstance().logShare(Application.getInstance().getCurrentEventId(), getEntity().getId());
		}
		catch (Exception e)
		{
			Timber.e(e, "Unable to launch Share action with message %s", getLnsAction().getName());
		}
	}

	@Override
	public int getIconRes()
	{
		return resolveAttrResource(R.attr.ic_action_share);
	}
}
