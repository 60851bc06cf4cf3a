/*
 * An AndroidViewModel whose subclasses must define what a back click does.
 */
package com.teldarex.qilix.jy.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel

abstract class BaseViewModel(application: Application) : AndroidViewModel(application) {
    abstract fun onClickBack()
}
