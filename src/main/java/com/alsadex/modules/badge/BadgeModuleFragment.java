/*
 * Shows the user's own card and lets them look up a badge. A refresh asks EncounterStore for the
 * own card, and onLoadResult fills the four text views from it or shows the empty view when there
 * is none. The lookup button opens a badge dialog; a non-empty submission starts a
 * BadgeLookupTask. On success the task triggers a new load, so the freshly kept card is shown; on
 * error its message is shown.
 */
package com.alsadex.modules.badge;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.alsadex.common.ui.dialogs.BadgeDialog;
import com.alsadex.common.ui.dialogs.DialogCallback;
import com.alsadex.exceptions.BadgeException;
import com.alsadex.lns.BadgeModule;
import com.alsadex.lns.BaseModule;
import com.alsadex.lns.EncounterStore;
import com.alsadex.models.Encounter;
import com.alsadex.modules.badge.lookup.BadgeLookupTask;
import com.alsadex.modules.badge.lookup.ResultListener;
import com.alsadex.modules.basic.GEBasicFragment;
import com.alsadex.theme.style.BadgeStyle;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.heidelberg.diabeteskongress.R;

/**
 * The user's badge: the card a badge lookup kept as their own (name, badge number, mail, phone).
 * Another badge number can be looked up here; its card then takes the place of the own card.
 */
public class BadgeModuleFragment extends GEBasicFragment implements View.OnClickListener {

    /**
     * Bound in bindViews and read by onLoadResult, so a load result must not arrive before the
     * views are bound.
     */
    private TextView nameView;
    private TextView badgeView;
    private TextView mailView;
    private TextView phoneView;
    private View emptyView;

    @Override
    protected LnsAdapterFlags createPresenter() {
        return BadgeStyle.getInstance();
    }

    @Override
    protected BaseModule createDataModel() {
        return BadgeModule.getInstance();
    }

    @Override
    public int getLayoutId() {
        return R.layout.module_badge;
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        nameView = (TextView) rootView.findViewById(R.id.textview_badge_name);
        badgeView = (TextView) rootView.findViewById(R.id.textview_badge_number);
        mailView = (TextView) rootView.findViewById(R.id.textview_badge_mail);
        phoneView = (TextView) rootView.findViewById(R.id.textview_badge_phone);
        emptyView = rootView.findViewById(android.R.id.empty);
        rootView.findViewById(R.id.button_badge_lookup).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A new dialog on each click; cancel only dismisses it.
        final BadgeDialog dialog = BadgeDialog.newInstance(getString(R.string.badge), null);
        dialog.setNegativeButton(getString(R.string.cancel), new DialogCallback() {
            @Override
            public void onClick(Dialog shownDialog) {
                shownDialog.dismiss();
            }
        });
        // Reads the input from the outer dialog but dismisses the Dialog it is handed.
        dialog.setPositiveButton(getString(R.string.submit), new DialogCallback() {
            @Override
            public void onClick(Dialog shownDialog) {
                // Empty input keeps the dialog open.
                if (dialog.getInput() != null && dialog.getInput().length() > 0) {
                    shownDialog.dismiss();
                    // The text is sent as typed, spaces included.
                    lookUp(dialog.getInput().toString());
                }
            }
        });
        dialog.show(getChildFragmentManager(), "dialog_badge");
    }

    private void lookUp(String badgeId) {
        BadgeLookupTask task = new BadgeLookupTask(getActivity(), true);
        task.setSuccessListener(new ResultListener<Void>() {
            @Override
            public void onResult(Void result) {
                // Told before the card is kept, so the card is read once that is done.
                fragmentView.post(new Runnable() {
                    @Override
                    public void run() {
                        startLoadTask();
                    }
                });
            }
        });
        task.setErrorListener(new ResultListener<BadgeException>() {
            @Override
            public void onResult(BadgeException error) {
                // Told on the lookup's thread.
                showMessageOnUiThread(error.getMessage());
            }
        });
        task.executeTask(new String[]{badgeId});
    }

    /**
     * Runs the base refresh first, then returns the own card, or null, which onLoadResult reads as
     * an Encounter.
     */
    @Override
    protected Object refreshDataModel() {
        super.refreshDataModel();
        return EncounterStore.getInstance().getMyCard();
    }

    @Override
    protected void onLoadResult(Object data) {
        Encounter card = (Encounter) data;
        // Only the empty view's visibility depends on a null card; the text views are filled only
        // when there is one.
        emptyView.setVisibility(card == null ? View.VISIBLE : View.GONE);
        if (card != null) {
            // The cast assumes the presenter is the LnsAdapterFlags that createPresenter returns,
            // BadgeStyle's instance.
            int color = ((LnsAdapterFlags) getPresenter()).getTextColor();
            show(nameView, card.getName(), color);
            show(badgeView, card.getBadge(), color);
            show(mailView, card.getMail(), color);
            show(phoneView, card.getPhone(), color);
        }
        // The base class gets the data after the views are filled.
        super.onLoadResult(data);
    }

    /**
     * Null or empty text hides the view: a mail of "" is hidden, a phone of "0123" is shown.
     */
    private static void show(TextView view, String text, int color) {
        view.setText(text);
        view.setTextColor(color);
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
