/*
 * Checks that MainActivity builds its map fragment and side drawer, and that the workbench child
 * of MainFragment appears and completes its root setup within the wait.
 */
package vellanor.hzy.app

import hzy.app.networklibrary.base.BaseFragment
import org.junit.Assert.assertNotNull
import org.junit.Test
import vellanor.hzy.app.main.MainFragment
import vellanor.hzy.app.main.MainGongzuotaiBotFragment
import vellanor.hzy.app.mine.MineDrawFragment

class MainActivityTest : AppTest() {

    @Test
    fun startShowsMapWorkbenchAndDrawer() {
        val activity = start<MainActivity>()
        // One second of looper time lets delayed fragment work run first.
        idleFor(1000)
        val fragments = activity.supportFragmentManager.fragments
        val main = fragments.filterIsInstance<MainFragment>().single()
        assertNotNull(fragments.filterIsInstance<MineDrawFragment>().single().view)
        waitFor("workbench") { main.childFragmentManager.fragments.any { it is MainGongzuotaiBotFragment && (it as BaseFragment).isInitRoot } }
    }
}
