/*
 * Base for fragments tied to one module. The module id comes from the "key_lns_module_id"
 * argument, which onCreate checks. The same id feeds both the LnsRepository built as the data
 * model and the LnsHeaderTheme built as the presenter. The module is loaded from that repository
 * on first use and then cached, and its name serves as the title key.
 */
package com.alsadex.modules.lns.base;

import android.os.Bundle;
import android.text.TextUtils;

import com.alsadex.lns.BaseModule;
import com.alsadex.lns.LnsRepository;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.alsadex.theme.style.LnsHeaderTheme;
import com.alsadex.models.LnsModule;
import com.alsadex.modules.basic.GEBasicFragment;

public abstract class GELnsBasicFragment extends GEBasicFragment<BaseModule, LnsAdapterFlags> {

    private LnsModule module;
    private String moduleId;

    @Override
    public LnsAdapterFlags createPresenter() {
        return createTheme();
    }

    @Override
    public BaseModule createDataModel() {
        return createRepository();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing bundle and a null or empty id both end creation with the same exception.
        if (getArguments() == null) {
            throw new RuntimeException("You need to pass the module id as an argument");
        } else if (TextUtils.isEmpty(getArguments().getString("key_lns_module_id"))) {
            throw new RuntimeException("You need to pass the module id as an argument");
        }
    }

    public LnsRepository createRepository() {
        return new LnsRepository(getEventId(), getModuleId());
    }

    public LnsHeaderTheme createTheme() {
        return new LnsHeaderTheme(getModuleId());
    }

    public LnsModule getModule() {
        if (module == null) {
            // The cast holds because createDataModel returns the LnsRepository from
            // createRepository. A null result is not cached, so the next call loads it again.
            module = ((LnsRepository) getDataModel()).loadModule(getModuleId());
        }
        return module;
    }

    protected String getModuleId() {
        if (moduleId == null) {
            moduleId = getArguments().getString("key_lns_module_id");
        }
        return moduleId;
    }

    @Override
    protected String getTitleKey() {
        return getModule().getName();
    }
}
