package vellanor.hzy.app.base

import hzy.app.networklibrary.base.BaseActivity

/**
 * The app's own base for its screens; everything comes from BaseActivity.
 */
abstract class AppBaseActivity : BaseActivity()
