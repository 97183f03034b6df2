package com.jalnoren.app;

import android.app.Activity;
import android.os.Bundle;

import com.jalnoren.base.AppModule;
import com.jalnoren.base.constants.AppModuleName;
import com.jalnoren.plugins.interfaces.IAudioPlay;
import com.jalnoren.utils.UIUtil;
import com.ralbetec.jalnoren.baseservice.AppModuleManager;
import com.ralbetec.jalnoren.baseservice.manager.StartProcessManager;

/**
 * The home page: tells the modules it was created, opens the welcome-audio page for the album in
 * the settings and runs the start processes.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.get().mainActivity = this;
        for (AppModule<?> module : AppModuleManager.get().getModules()) {
            module.onHomePageCreate();
        }
        IAudioPlay audioPlay = (IAudioPlay) AppModuleManager.get().getModule(AppModuleName.AudioPlay);
        audioPlay.openAudioPlayPage(AppSettings.getWelcomeAlbumId());
        // The page's launch is posted; the start processes run after it, so their windows show over
        // the page.
        UIUtil.postTaskSafely(() -> StartProcessManager.getInstance().runProcesses(this, savedInstanceState));
    }
}
