/*
 * Base activity that gives subclasses the application object, the shared AppConfig and an input
 * method manager, and hides the soft keyboard on creation. It also has helpers to install a
 * toolbar as the action bar and to give it a navigation icon that closes the activity.
 */
package com.vallerel.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.vallerel.client.AppContext;
import com.vallerel.client.R;

public class BaseAppCompatActivity extends AppCompatActivity {
    protected InputMethodManager inputMethodManager;
    Toolbar toolbar;
    protected AppContext appContext;
    protected AppConfig appConfig;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the app's Application class to be AppContext.
        appContext=(AppContext) getApplication();
        // Passing the Application means the AppConfig singleton holds a context that lives as long
        // as the process.
        appConfig = AppConfig.getAppConfig(this.getApplication());
        inputMethodManager =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        hideSoftKeyboard();
    }

    public void initActionBar(String title){
        initActionBar();
        setTitle(title);
    }
    public void initActionBar(){
        toolbar=(Toolbar) findViewById(R.id.activity_main_toolbar);
        setSupportActionBar(toolbar);
    }
    /**
     * toolbar is set only by initActionBar, so that must be called first.
     */
    public void SetBack(){
        toolbar .setNavigationIcon(R.drawable.ic_home_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseAppCompatActivity.this.finish();
            }
        });
    }
    protected void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        // Beyond hiding any keyboard that is open now, this tells the window to keep the keyboard
        // hidden when it first gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
