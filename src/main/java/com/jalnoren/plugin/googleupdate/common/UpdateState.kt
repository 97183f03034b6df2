package com.jalnoren.plugin.googleupdate.common

/**
 * The current in-app update: its type (0 flexible, 1 forced, -1 none) and the version offered.
 */
object UpdateState {
    var updateType = -1
    var updateVersion = 0
}
