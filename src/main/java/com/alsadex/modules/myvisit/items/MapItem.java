/*
 * A visit row that opens the event's map plans, with a place drawable tinted in the configured
 * text color as its icon and no count shown. On tap it reads the plans for the current event. With
 * no plans it shows a toast, with exactly one it opens MapViewerFragment directly, and with
 * several it opens a chooser dialog backed by PlanAdapter whose selection opens the viewer the
 * same way.
 */
package com.alsadex.modules.myvisit.items;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.alsadex.Application;
import com.alsadex.common.ui.dialogs.CustomDialog;
import com.alsadex.lns.MapModule;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.alsadex.models.Plan;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.modules.map.viewer.MapViewerFragment;
import com.alsadex.utils.DrawableUtils;
import com.heidelberg.diabeteskongress.R;

import java.util.List;

public class MapItem extends VisitItem {
    /**
     * Must be a GEMainActivity, since execute casts it to open the viewer.
     */
    Activity activity;
    private FragmentManager fragmentManager;

    public MapItem(Activity context, FragmentManager fragmentManager, LnsAdapterFlags displayConfig) {
        // Uses the drawable constructor, so the count is -1 and SectionAdapter hides it.
        super(context.getString(R.string.visit_map),
                context.getString(R.string.visit_map_desc),
                DrawableUtils.tint(ContextCompat.getDrawable(context, R.drawable.ic_action_place_holo_dark), displayConfig.getTextColor())
        );
        this.activity = context;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void execute() {

        final List<Plan> plans = MapModule.getPlans(Application.getInstance()
                .getCurrentEventId());
        // A null list and an empty list are both treated as having no plans and fall through to
        // the toast.
        if (plans != null && plans.size() > 0) {

            if (plans.size() == 1) {
                Plan plan = plans.get(0);
                Bundle args = new Bundle();
                // The viewer receives the plan id, the plan's module id and the exhibitor ids
                // linked to that plan for the current event.
                args.putString("module_key", plan.getId());
                args.putString("key_dispatch_module_id", plan.getModuleId());
                args.putStringArray(
                        "mv_exh_ids",
                        MapModule.getExhibitorIds(
                                Application.getInstance().getCurrentEventId(),
                                plan.getId()));

                Fragment fragment = MapViewerFragment.newInstance(args);
                ((GEMainActivity) activity).showFragment(fragment, "mapv");
            } else {

                CustomDialog dialog = CustomDialog
                        .newInstance(
                                3,
                                null,
                                0,
                                0,
                                null);

                // which is the tapped row's position in PlanAdapter, which shows the plans in list
                // order, so plans.get(which) is the plan on that row. plans is final so the
                // listener can read it after execute returns.
                dialog.setAdapter(new PlanAdapter(activity, plans),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Bundle args = new Bundle();
                                args.putString("module_key",
                                        plans.get(which).getId());
                                args.putString("key_dispatch_module_id",
                                        plans.get(which).getModuleId());
                                args.putStringArray(
                                        "mv_exh_ids",
                                        MapModule.getExhibitorIds(Application
                                                .getInstance().getCurrentEventId(),
                                                plans.get(which).getId()));
                                Fragment fragment = MapViewerFragment
                                        .newInstance(args);

                                ((GEMainActivity) activity).showFragment(
                                        fragment, "mapv");
                            }
                        });

                // The chooser is shown with the fragment manager given at construction, which is
                // the one MyVisitFragment passed in.
                dialog.show(fragmentManager,
                        "choosemapdialog");

            }
        } else {
            Toast.makeText(activity, R.string.visit_map_empty,
                    Toast.LENGTH_SHORT).show();
        }
    }

}
