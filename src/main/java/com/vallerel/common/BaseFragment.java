package com.vallerel.common;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.vallerel.client.AppContext;

/**
 * Base fragment: gives subclasses the application context and config, set when it attaches.
 */
public class BaseFragment extends Fragment {
    protected AppContext appContext;
    protected AppConfig appConfig;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = (AppContext) context.getApplicationContext();
        appConfig = AppConfig.getAppConfig(context.getApplicationContext());
    }
}
