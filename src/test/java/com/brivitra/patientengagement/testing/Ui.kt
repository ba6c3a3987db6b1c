/*
 * Drives Robolectric UI tests by walking a view tree. nodes collects Compose semantics from every
 * compose root under a view, and texts, node and click build on that list. type searches ordinary
 * EditTexts by hint. Every action ends by idling the main looper, so posted work runs before the
 * caller asserts.
 */
package com.brivitra.patientengagement.testing

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Shadows.shadowOf

/** Test helpers: read and drive the Compose semantics and the Android views below a root view. */
object Ui {
    /**
     * Runs every task already queued on the paused main looper; the other helpers call it after
     * each action.
     */
    @JvmStatic
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds (work on other threads posts back to it), at most 10 s. */
    @JvmStatic
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (done()) return
            // The deadline is checked only after done() has failed, so a condition met on the last
            // pass still returns; on timeout check throws IllegalStateException.
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    @JvmStatic
    fun nodes(root: View): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(v: View) {
            // Unmerged nodes are taken, so a text and its clickable container appear as separate
            // nodes; the walk also continues into a compose root's children.
            if (v is ViewRootForTest) out += v.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    @JvmStatic
    fun texts(root: View): List<String> =
        nodes(root).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    @JvmStatic
    fun node(root: View, tag: String): SemanticsNode? =
        nodes(root).firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

    /** Clicks the control tagged [tag] (or its nearest clickable ancestor). */
    @JvmStatic
    fun click(root: View, tag: String) {
        var n: SemanticsNode? = node(root, tag) ?: error("no node $tag in ${texts(root)}")
        // Climbs from the tagged node to the first ancestor that has an OnClick action; if none
        // has one, n ends null and the !! below throws.
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        n!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Types [text] into the EditText whose hint is [hint]. */
    @JvmStatic
    fun type(root: View, hint: String, text: String) {
        fun find(v: View): EditText? = when {
            v is EditText && v.hint?.toString() == hint -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        (find(root) ?: error("no field $hint")).setText(text)
        idle()
    }
}
