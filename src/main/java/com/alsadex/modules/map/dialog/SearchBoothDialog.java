/*
 * onCreateDialog builds an alert with a single-line search field above a list, and runs the search
 * once with the empty text so the list starts filled. Each edit calls afterTextChanged, which
 * queries a new MapModule with the event and module ids from the arguments for the plan id, stores
 * the result in booths and refills the adapter with the names in the same order. A tap takes the
 * booth at that position, passes it to the listener if one is set, and closes the dialog.
 */
package com.alsadex.modules.map.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alsadex.lns.MapModule;
import com.alsadex.models.Booth;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the map module's booths by name as the user types (those of the plan shown first) and
 * gives the one tapped to its listener.
 */
public class SearchBoothDialog extends DialogFragment implements TextWatcher, AdapterView.OnItemClickListener {

    private BoothSelectionListener listener;
    private ArrayAdapter<String> adapter;
    /**
     * Its indices match the adapter's rows, which onItemClick relies on.
     */
    private List<Booth> booths = new ArrayList<>();

    public static SearchBoothDialog newInstance(long eventId, String dispatchModuleId, String planId) {
        final SearchBoothDialog dialog = new SearchBoothDialog();
        final Bundle args = new Bundle();
        args.putLong("key_event_id", eventId);
        args.putString("key_dispatch_module_id", dispatchModuleId);
        // The plan id is stored under this key and read back by afterTextChanged.
        args.putString("module_key", planId);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(BoothSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText search = new EditText(getActivity());
        search.setSingleLine();
        search.addTextChangedListener(this);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        final ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        final LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(search);
        content.addView(list);
        // The adapter must already exist here, because the first search fills it.
        afterTextChanged(search.getText());
        return new AlertDialog.Builder(getActivity()).setView(content).create();
    }

    @Override
    public void afterTextChanged(Editable text) {
        booths = new MapModule(getArguments().getLong("key_event_id"), getArguments().getString("key_dispatch_module_id"))
                .searchBooths(getArguments().getString("module_key"), text.toString());
        // The adapter is cleared before names are added, so each row index stays aligned with
        // booths.
        adapter.clear();
        for (Booth booth : booths) {
            adapter.add(booth.getName());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // The tapped position indexes booths, because the adapter holds their names in the
            // same order.
            listener.onBoothSelected(booths.get(position));
        }
        // The dialog closes even when no listener was set.
        dismiss();
    }
}
