/*
 * Renders an LnsField that points to another entity as a row with that entity's title and icon,
 * and makes the row open that entity. The icon falls back to the module's header theme icon, and
 * the image view is hidden when neither exists. A value that loads no entity gives a row with
 * empty text and no click listener.
 */
package com.alsadex.modules.lns.details.adapters.entities;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsadex.Application;
import com.alsadex.remote.dispatch.LnsDispatcher;
import com.alsadex.common.image.ImageLoader;
import com.alsadex.libs.delegateadapter.AbstractViewHolder.TextViewImageViewHolder;
import com.alsadex.libs.delegateadapter.DelegateAdapter;
import com.alsadex.libs.delegateadapter.DelegateAdapterDispatcher;
import com.alsadex.libs.delegateadapter.ViewType;
import com.alsadex.lns.LnsRepository;
import com.alsadex.models.LnsEntity;
import com.alsadex.models.LnsField;
import com.alsadex.theme.style.LnsHeaderTheme;

/**
 * Adapter pour les liens vers d'autres entités
 */
public class LnsEntityLinkAdapter implements DelegateAdapter<LnsField>
{
    private LnsRepository mLnsModuleProvider;
	
	public LnsEntityLinkAdapter()
	{
		mLnsModuleProvider = new LnsRepository();
	}

	@Override
	public View getView(
		DelegateAdapterDispatcher adapterDispatcher,
		View convertView,
		ViewGroup parent,
		LayoutInflater inflater,
		LnsField lnsField,
		String parentIdModule,
		int level)
	{
		TextViewImageViewHolder holder = (TextViewImageViewHolder) ViewType.TEXT_IMAGEVIEW.getViewHolder(convertView);

		// The field's string value is used as the linked entity's id.
		final LnsEntity entity = mLnsModuleProvider.loadEntity(lnsField.getStringValue());
		String imagePath = null;

		if (entity != null)
		{
			holder.textView.setText(entity.getTitle());
			imagePath = entity.getIcon();

			// Example: an entity with no icon in module M shows the LnsHeaderTheme icon for M; if
			// that is also empty, the image is hidden.
			if (TextUtils.isEmpty(imagePath))
			{
				LnsHeaderTheme theme = new LnsHeaderTheme(entity.getIdModule());
				imagePath = theme.getIcon();
			}
		}
		else
			holder.textView.setText(null);

		if (!TextUtils.isEmpty(imagePath))
		{
			holder.imageView.setVisibility(View.VISIBLE);
			ImageLoader.with(inflater.getContext()).load(imagePath).into(holder.imageView);
		}
		else
			holder.imageView.setVisibility(View.GONE);

		setupClickListener(convertView, entity);

		return convertView;
	}

	private void setupClickListener(View view, LnsEntity entity)
	{
		if (view != null)
		{
			if (entity == null)
			{
				// Cleared so a recycled row does not keep opening a previously shown entity.
				view.setOnClickListener(null);
			}
			else
			{
				final String id = entity.getId();
				view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The dispatcher is built at click time from the clicked view's context
						// and the application's current event id.
						new LnsDispatcher(v.getContext(), Application.getInstance().getCurrentEventId()).open(id);
					}
				});
			}
		}
	}
}
