package com.teldarex.qilix.jy.base

import android.view.View
import android.view.ViewGroup
import com.calbevik.common.base.BaseActivity
import java.lang.reflect.ParameterizedType

/**
 * BaseActivity with a binding and a view model. [mBinding] is made from the setLayout() view by VB's
 * static bind(View) as soon as the layout is set, so it is ready before setView() runs.
 */
abstract class BaseMvvMActivity<VB : Any, VM : BaseViewModel> : BaseActivity() {
    lateinit var mBinding: VB

    abstract fun getMViewModel(): VM

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        val root = (findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
        @Suppress("UNCHECKED_CAST")
        mBinding = type.getMethod("bind", View::class.java).invoke(null, root) as VB
    }
}
