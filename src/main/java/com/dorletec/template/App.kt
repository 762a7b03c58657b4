package com.dorletec.template

import android.app.Application
import androidx.work.Configuration

/** The app's Application: WorkManager starts on demand with the default configuration. */
class App : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
