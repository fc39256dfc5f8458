package drasavik.shopuu.base

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/**
 * Sets the screen's layout, then calls initView() and start() in that order.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun layoutId(): Int

    abstract fun initView()

    abstract fun start()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        initView()
        start()
    }
}
