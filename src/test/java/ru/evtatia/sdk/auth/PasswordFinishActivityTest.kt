/*
 * Robolectric tests that drive PasswordFinishActivity end to end. The activity starts with a
 * client id and a process id, and settle() steps frames forward. The merged Compose semantics tree
 * gives texts and clicks, and answer() plays the auth center by returning a result to the launch
 * made at start.
 */
package ru.evtatia.sdk.auth

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import ru.evtatia.sdk.auth.password.finish.ACTION_FINISH_PASSWORD
import ru.evtatia.sdk.auth.password.finish.EXTRA_CLIENT_ID
import ru.evtatia.sdk.auth.password.finish.EXTRA_PROCESS_ID
import ru.evtatia.sdk.auth.password.finish.EXTRA_TOKEN

@RunWith(RobolectricTestRunner::class)
class PasswordFinishActivityTest {
    init {
        // Frames run only as settle() moves the clock, so the progress indicator's endless animation can't keep the looper busy.
        ShadowChoreographer.setPaused(true)
    }

    private val activity = Robolectric.buildActivity(
        PasswordFinishActivity::class.java,
        Intent().putExtra(EXTRA_CLIENT_ID, "client-1").putExtra(EXTRA_PROCESS_ID, "process-7")
    ).setup().get().also { settle() }

    /**
     * Fifty steps of one frame delay each; with the choreographer paused, frames and the work they
     * trigger run only here.
     */
    private fun settle() = repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay()) }

    private fun nodes(): List<SemanticsNode> {
        // setContent puts a ComposeView under the content view, and that view's first child owns
        // the semantics tree.
        val compose = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        // Depth first, parent before children, so texts() lists labels in tree order.
        fun withChildren(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::withChildren)
        return withChildren((compose.getChildAt(0) as ViewRootForTest).semanticsOwner.rootSemanticsNode)
    }

    private fun texts() = nodes().flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }

    private fun click(text: String) {
        // On the merged tree a button's label sits on the button's own node, which holds OnClick;
        // the !! fails the test if that node has no action.
        val button = nodes().first { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        button.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** Answers the launch of the auth center's action. */
    private fun answer(resultCode: Int, data: Intent?): Intent {
        // The launch the step made at start; taking it leaves none, so each test answers once.
        val launch = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(launch, resultCode, data)
        settle()
        return launch
    }

    @Test
    fun resultWithTokenFinishesWithIt() {
        assertEquals(listOf("Завершаем вход…", "Отмена"), texts())
        val result = Intent().putExtra(EXTRA_TOKEN, "token-1")
        val launch = answer(Activity.RESULT_OK, result)
        assertEquals(ACTION_FINISH_PASSWORD, launch.action)
        assertEquals("process-7", launch.getStringExtra(EXTRA_PROCESS_ID))
        assertEquals("client-1", launch.getStringExtra(EXTRA_CLIENT_ID))
        // The token result moves the logic to loading, and the collector returns this very intent
        // with RESULT_OK.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertSame(result, shadowOf(activity).resultIntent)
    }

    @Test
    fun cancelledResultStaysInTheFormAndCancelGoesBack() {
        // A cancelled answer maps back to the form, so the screen is unchanged and the activity
        // stays open.
        answer(Activity.RESULT_CANCELED, null)
        assertEquals(listOf("Завершаем вход…", "Отмена"), texts())
        assertFalse(activity.isFinishing)
        click("Отмена")
        assertTrue(activity.isFinishing)
        // The cancel button's result is RESULT_CANCELED, the code navigateBack sets.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun backKeyFinishesWith100() {
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
        // Back ends with code 100, not the RESULT_CANCELED the cancel button gives.
        assertEquals(100, shadowOf(activity).resultCode)
    }

    @Test
    fun resultWithoutTokenShowsTheErrorWhoseButtonFinishes() {
        // Without a token the logic throws; the error's message replaces the form, and only the
        // close button finishes the activity.
        answer(Activity.RESULT_OK, Intent())
        assertEquals(listOf("Не удалось завершить вход: нет токена", "Закрыть"), texts())
        assertFalse(activity.isFinishing)
        click("Закрыть")
        assertTrue(activity.isFinishing)
    }
}
