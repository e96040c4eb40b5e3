/*
 * Lets the user pick which visit modules go into a report and where it is e-mailed, then queues
 * the send. refreshDataModel loads the visit modules into a field. onLoadResult lists their names
 * with every row checked and fills in the address from the account, and onClick maps the checked
 * positions back to module ids. The upload's start, failure and success are posted on the EventBus
 * as report events that carry the event id, and the screen is popped right after the task is
 * queued.
 */
package com.alsadex.modules.myvisit.report;

import android.accounts.Account;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.alsadex.auth.AuthAccounts;
import com.alsadex.common.upload.SendMyVisitTask;
import com.alsadex.common.upload.TaskCallback;
import com.alsadex.common.upload.UploadTasksManager;
import com.alsadex.lns.LnsRepository;
import com.alsadex.lns.MyVisitModule;
import com.alsadex.models.LnsModule;
import com.alsadex.modules.basic.GEBasicFragment;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.theme.style.VisitSettings;
import com.heidelberg.diabeteskongress.R;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Sends a report of my visit: the modules to report on (all checked at first) and the e-mail
 * address the server sends it to (the account's at first). Its progress is told by the
 * ReportStart/End/FailEvents.
 */
public class MyReportFragment extends GEBasicFragment<MyVisitModule, VisitSettings> implements View.OnClickListener {

    private ListView listView;
    private EditText emailView;
    /**
     * The list rows follow this order, so a row's position is also its index here.
     */
    private List<LnsModule> modules;

    @Override
    protected VisitSettings createPresenter() {
        return VisitSettings.getInstance();
    }

    @Override
    protected MyVisitModule createDataModel() {
        return MyVisitModule.getInstance();
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_report_layout;
    }

    @Override
    protected String getTitleKey() {
        return getString(R.string.send_report);
    }

    @Override
    protected void bindViews(View parent) {
        super.bindViews(parent);
        listView = (ListView) parent.findViewById(R.id.listView_list);
        emailView = (EditText) parent.findViewById(R.id.report_email);
        parent.findViewById(R.id.report_send).setOnClickListener(this);
    }

    @Override
    protected Object refreshDataModel() {
        super.refreshDataModel();
        // Kept in the field because both onLoadResult and onClick read the modules from it, not
        // from a returned value.
        modules = new LnsRepository(getEventId(), null).getVisitModules();
        return null;
    }

    @Override
    protected void onLoadResult(Object data) {
        List<String> names = new ArrayList<>();
        for (LnsModule module : modules) {
            names.add(module.getName());
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
        // Every module starts checked, so sending without changes reports on all of them.
        for (int i = 0; i < names.size(); i++) {
            listView.setItemChecked(i, true);
        }
        Account account = AuthAccounts.getAccount(getActivity(), getEventId());
        // An address the user has already typed is kept; the account name fills the field only
        // while it is empty, for example on a reload.
        if (account != null && TextUtils.isEmpty(emailView.getText())) {
            emailView.setText(account.name);
        }
        super.onLoadResult(data);
    }

    @Override
    public void onClick(View v) {
        // Row i shows modules.get(i), since the names were added in the same order; if nothing is
        // checked, the id list stays empty and is sent as it is.
        List<String> moduleIds = new ArrayList<>();
        for (int i = 0; i < modules.size(); i++) {
            if (listView.isItemChecked(i)) {
                moduleIds.add(modules.get(i).getId());
            }
        }
        // Copied into a final local so the anonymous callback can post it without calling back
        // into the fragment.
        final long eventId = getEventId();
        UploadTasksManager.getInstance().runTaskWithCallback(getActivity(),
                new SendMyVisitTask(eventId, moduleIds, emailView.getText().toString(), false), new TaskCallback() {
                    // The callbacks only post events and never touch the fragment, so they still
                    // work after it has been popped.
                    @Override
                    public void onStart() {
                        EventBus.getDefault().post(new ReportStartEvent(eventId));
                    }

                    @Override
                    public void onError(int status) {
                        // The status code is dropped, so listeners learn only that the send
                        // failed.
                        EventBus.getDefault().post(new ReportFailEvent(eventId));
                    }

                    @Override
                    public void onSuccess() {
                        EventBus.getDefault().post(new ReportEndEvent(eventId));
                    }
                });
        ((GEMainActivity) getActivity()).popFragment();
    }
}
