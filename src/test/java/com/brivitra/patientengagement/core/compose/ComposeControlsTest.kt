/*
 * Checks the shared Compose text fields and core buttons by rendering their content holders and
 * inspecting the platform views, semantics and drawn pixels. show calls each holder with the
 * current composer and 0 for its extra int argument, stacking them in one Column. edit finds the
 * first EditText in the view tree. The text-field tests cover hint, value, line and length limits,
 * enabled state, autofill hints and masking. The button test loads an image from a local server,
 * taps each button, then samples colours and label positions from a rendered bitmap, which needs
 * native graphics mode.
 */
package com.brivitra.patientengagement.core.compose

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.InputFilter
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import com.brivitra.patientengagement.core.compose.button.CoreButtonContent
import com.brivitra.patientengagement.core.compose.button.DrawableCoreButtonContent
import com.brivitra.patientengagement.core.compose.button.DrawableImageCoreButtonContent
import com.brivitra.patientengagement.core.compose.button.ImageCoreButtonContent
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.IPETheme.BrandedColor
import com.brivitra.patientengagement.core.ui.buttons.ButtonOrientation.HORIZONTAL
import com.brivitra.patientengagement.core.ui.buttons.ButtonOrientation.VERTICAL
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority.PRIMARY
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority.SECONDARY
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone.DESTRUCTIVE
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone.NEUTRAL
import com.brivitra.patientengagement.core.ui.buttons.CoreButton.ButtonType.BUTTON
import com.brivitra.patientengagement.core.ui.buttons.CoreButton.ButtonType.LINK
import com.brivitra.patientengagement.stubs.OrganizationServer
import com.brivitra.patientengagement.testing.Ui
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import androidx.compose.ui.graphics.Color as ComposeColor

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ComposeControlsTest {
    private lateinit var root: ComposeView
    private val typed = mutableListOf<String>()
    /**
     * Records each value handed to the field callback; the cast fails loudly if the callback
     * passes something other than a String.
     */
    private val onType = { s: Any? -> typed += s as String; Unit }

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        root = ComposeView(activity)
        activity.setContentView(root)
    }

    @Suppress("UNCHECKED_CAST")
    private fun show(vararg holders: Function2<*, *, *>) {
        // All holders share one Column, so a single screen holds every button for the taps and
        // pixel checks.
        root.setContent { Column { holders.forEach { (it as Function2<Composer, Int, Any?>)(currentComposer, 0) } } }
        Ui.idle()
    }

    /**
     * Depth-first search that returns the first EditText found, or null; the tests here show one
     * field at a time, so the first one is the field under test.
     */
    private fun edit(v: View = root): EditText? =
        v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }

    @Test
    fun textFieldShowsItsStateLimitsTypingAndIsAutofillable() {
        val field = { on: Boolean ->
            TextFieldContent(Modifier, 4, "ab", "Label", onType, "Hint", on, null, 3, listOf("Bad"), null, null, null, 0, 0, 0)
        }
        show(field(true))
        val e = edit()!!
        assertTrue(Ui.texts(root).containsAll(listOf("Label", "Bad")))
        assertEquals("Hint" to "ab", e.hint.toString() to e.text.toString())
        assertEquals(3, e.maxLines)
        assertTrue(e.isEnabled && e.filters.any { it is InputFilter.LengthFilter && it.max == 4 })
        assertEquals(View.IMPORTANT_FOR_AUTOFILL_YES, e.importantForAutofill)
        assertArrayEquals(arrayOf(View.AUTOFILL_HINT_USERNAME), e.autofillHints)
        // Typing "abcdef" is cut to "abcd" by the length filter before it reaches onType, so the
        // log holds that single truncated value.
        Ui.type(root, "Hint", "abcdef")
        assertEquals(listOf("abcd"), typed)
        show(field(false))
        assertFalse(edit()!!.isEnabled)
    }

    @Test
    fun secureFieldHidesTypingAndPassesItOn() {
        // Empty value, hint "Password" and error "8+"; the field must be masked and offer the
        // password autofill hint.
        show(SecureTextFieldContent(null, "Password", null, onType, "", 1, listOf("8+"), null, null, null, null, 0, 0, 0))
        assertTrue(edit()!!.transformationMethod is PasswordTransformationMethod)
        assertTrue(View.AUTOFILL_HINT_PASSWORD in edit()!!.autofillHints!!)
        Ui.type(root, "Password", "s3cret")
        assertEquals(listOf("s3cret"), typed)
        assertTrue(Ui.texts(root).contains("8+"))
    }

    @Test
    fun coreButtonsShowTextColoursAndClickOnlyWhenEnabled() {
        // The local server serves the button image; the finally block stops it even when an
        // assertion fails.
        val server = OrganizationServer().apply { start() }
        try {
            val clicks = mutableListOf<String>()
            fun c(n: String) = { clicks += n; Unit }
            fun m(n: String) = Modifier.testTag(n)
            // The primary-button role maps to blue, the error role to red and every other role to
            // black, so the sampled pixels show which role each button used.
            val theme = IPETheme { _, role ->
                when (role) { BrandedColor.PRIMARY_BUTTON_COLOR -> Color.BLUE; BrandedColor.ERROR_COLOR -> Color.RED; else -> Color.BLACK }
            }
            val icon = ColorDrawable(Color.GREEN)
            val src = ICacheableImageDataSource { server.baseUrl() + "/images/x.png" }
            val processed = mutableListOf<Bitmap>()
            show(
                CoreButtonContent(c("plain"), m("plain"), BUTTON, true, "Plain", null, null, PRIMARY, NEUTRAL, theme, HORIZONTAL, 0, 0, 0),
                DrawableCoreButtonContent(c("icon"), m("icon"), BUTTON, true, "Icon", null, null, PRIMARY, DESTRUCTIVE, theme, VERTICAL, icon, 0, 0, 0),
                ImageCoreButtonContent(c("image"), m("image"), BUTTON, true, "Image", null, null, SECONDARY, NEUTRAL, theme, HORIZONTAL, src, true, { b -> processed += b; b }, 0, 0, 0),
                DrawableImageCoreButtonContent(c("both"), m("both"), LINK, false, "Both", ComposeColor.Yellow, null, PRIMARY, NEUTRAL, theme, HORIZONTAL, icon, src, true, null, 0, 0, 0)
            )
            // The post-processor is called with the loaded bitmap, so waiting for it means the
            // image has loaded before the taps and drawing.
            Ui.waitUntil { processed.isNotEmpty() }
            assertTrue(Ui.texts(root).containsAll(listOf("Plain", "Icon", "Image", "Both")))
            for (t in listOf("plain", "icon", "image", "both")) {
                val c = Ui.node(root, t)!!.boundsInRoot.center
                // A raw down and up at each node's centre simulates a tap. The disabled "both"
                // button ignores it, so only three clicks are recorded.
                for (a in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) root.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, c.x, c.y, 0))
                Ui.idle()
            }
            assertEquals(listOf("plain", "icon", "image"), clicks)
            val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(shot))
            // Samples 6 px in from the left edge at mid-height, inside the button background
            // rather than on its label.
            fun pixel(tag: String) = Ui.node(root, tag)!!.boundsInRoot.let { shot.getPixel(it.left.toInt() + 6, it.center.y.toInt()) }
            // Primary neutral is blue, primary destructive is red, secondary is white, and the
            // disabled link shows its explicit yellow.
            assertEquals(listOf(Color.BLUE, Color.RED, Color.WHITE, Color.YELLOW), listOf("plain", "icon", "image", "both").map(::pixel))
            fun textTop(t: String) = Ui.nodes(root).first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == t } == true }.boundsInRoot.top
            // 24 dp in pixels at the current density; at a density of 2, for example, this is 48
            // px.
            val dp = root.resources.displayMetrics.density * 24
            // The vertical button puts its icon above the label, so the label's top sits more than
            // 24 dp below the button's top; the horizontal one keeps it within 24 dp.
            assertTrue(textTop("Icon") - Ui.node(root, "icon")!!.boundsInRoot.top > dp)
            assertTrue(textTop("Plain") - Ui.node(root, "plain")!!.boundsInRoot.top < dp)
        } finally {
            server.stop()
        }
    }
}
