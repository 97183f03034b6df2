package com.jalnoren.app;

import android.app.Activity;
import android.os.Bundle;

import com.jalnoren.base.AppModule;
import com.jalnoren.base.constants.AppModuleName;
import com.jalnoren.plugins.interfaces.IAudioPlay;
import com.ralbetec.jalnoren.baseservice.AppModuleManager;
import com.ralbetec.jalnoren.baseservice.manager.StartProcessManager;

/**
 * The home page: tells the modules it was created, runs the start processes and opens the
 * welcome-audio page for the album in the settings.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.get().mainActivity = this;
        for (AppModule<?> module : AppModuleManager.get().getModules()) {
            module.onHomePageCreate();
        }
        StartProcessManager.getInstance().runProcesses(this, savedInstanceState);
        IAudioPlay audioPlay = (IAudioPlay) AppModuleManager.get().getModule(AppModuleName.AudioPlay);
        audioPlay.openAudioPlayPage(AppSettings.getWelcomeAlbumId());
    }
}
