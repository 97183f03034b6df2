package com.ralbetec.android.audioplayer

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate keeps one DataStore for "player_last_record" per process.
 */
internal val Context.playerLastDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "player_last_record"
)
