/*
 * Shows a login prompt for the current event's visit and, after sign-in, replaces itself with
 * whatever fragment MyVisitRouter picks. A button click calls AuthAccounts.signIn with auth
 * options built from the event id, and passes this fragment as the AccountCallback. Success
 * arrives either through onAccountReady or through onActivityResult with request code 100 and
 * RESULT_OK. Both paths lead to onLoginSucceeded, which selects the event, queues a prioritized
 * SendMyVisitTask, starts UploadTaskService and swaps the fragment on the GEMainActivity stack.
 */
package com.alsadex.modules.myvisit;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alsadex.Application;
import com.alsadex.auth.AccountCallback;
import com.alsadex.auth.AuthAccounts;
import com.alsadex.common.upload.SendMyVisitTask;
import com.alsadex.common.upload.UploadTasksManager;
import com.alsadex.lns.BaseModule;
import com.alsadex.lns.MyVisitModule;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.alsadex.theme.style.VisitSettings;
import com.alsadex.modules.basic.GEBasicFragment;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.services.UploadTaskService;
import com.heidelberg.diabeteskongress.R;

public class AskForLoginFragment extends GEBasicFragment
        implements View.OnClickListener, AccountCallback {

    private Button loginButton;

    @Override
    protected LnsAdapterFlags createPresenter() {
        return VisitSettings.getInstance();
    }

    @Override
    protected BaseModule createDataModel() {
        return MyVisitModule.getInstance();
    }

    public static Fragment newInstance() {
        return new AskForLoginFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ask_login_fragment;
    }

    @Override
    protected boolean hasCustomBackground() {
        return false;
    }


    @Override
    protected boolean usesActionBar() {
        return false;
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);

        // The layout must contain button_login, and its clicks reach onClick, which is the only
        // path into startLogin.
        loginButton = (Button) rootView.findViewById(R.id.button_login);
        loginButton.setOnClickListener(this);

    }

    private void startLogin() {
        // The event id is passed for both option arguments, and this fragment serves as both the
        // requesting fragment and the AccountCallback.
        AuthAccounts.signIn(this, getActivity(),
                BaseModule.buildAuthOptions(getEventId(), getEventId()), this);
    }

    @Override
    public void onAccountReady(Account account) {
        onLoginSucceeded();
    }

    @Override
    public void onAuthError() {
        Toast.makeText(getActivity(), "ERROR", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAuthCancelled() {
        Toast.makeText(getActivity(), "CANCELLED", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 is handled here. Any result other than RESULT_OK counts as a
        // cancellation and shows the same toast as onAuthCancelled, and every result is still
        // passed to super.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                onLoginSucceeded();
            } else {
                onAuthCancelled();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        startLogin();
    }

    private void onLoginSucceeded() {
        // setEvent runs before the task is built, so getCurrentEventId on the next line is read
        // after the event has been set.
        Application.getInstance().setEvent(getEventId(), 0L);
        UploadTasksManager.getInstance().prioritizeTask(new SendMyVisitTask(Application.getInstance().getCurrentEventId(), true));
        UploadTaskService.start(getActivity());

        GEMainActivity activity = (GEMainActivity) getActivity();

        // Popping first removes this login screen from the stack before the new fragment is
        // pushed. The router checks needsLogin again, so it can return another login prompt.
        activity.popFragment();
        activity.pushFragment(MyVisitRouter.createFragment(), "myvisit");
    }
}
