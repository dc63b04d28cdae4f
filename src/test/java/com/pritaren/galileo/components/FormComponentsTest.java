/*
 * Builds form components on a WeexPage and checks their views and effects. The checkbox reports
 * only user clicks as change events and writes the new value into its attributes. The input and
 * the textarea set the adjust part of the activity window's soft input mode. The switch has no
 * background, and its context's theme resolves the switch thumb colour attribute to a fixed value.
 */
package com.pritaren.galileo.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.method.ScrollingMovementMethod;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.pritaren.galileo.views.ARCheckbox;
import com.taobao.weex.ui.view.WXEditText;
import com.taobao.weex.ui.view.WXSwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FormComponentsTest {
    private final WeexPage page = new WeexPage();

    @Test
    public void checkboxReportsTheUsersChangeButNotThePagesOwn() throws Exception {
        ARCheckboxComponent box = page.make("ar-checkbox", null, "checked", "true", "@change", null);
        CheckBox view = box.getHostView();
        assertTrue(view instanceof ARCheckbox);
        assertTrue(view.isChecked());
        // The click unchecks the box: one change event with value false, and checked is written
        // back as the string false.
        view.performClick();
        assertEquals("[{value=false}]", page.events("change").toString());
        assertEquals("false", box.getDomObject().getAttrs().get("checked"));
        // A change made from the page's side fires no event, so the count stays at 1.
        box.setChecked(true);
        assertEquals(1, page.events("change").size());
    }

    @Test
    public void inputAndTextareaSetTheWindowsSoftInputMode() throws Exception {
        // Only the adjust bits are compared, since the window's soft input mode also holds other
        // bits.
        int mask = WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
        ARInput input = page.make("ar-input", null, "windowSoftInputMode", "pan", "value", "abc");
        assertEquals("abc", input.getHostView().getText().toString());
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN,
                page.activity.getWindow().getAttributes().softInputMode & mask);
        ARTextarea area = page.make("ar-textarea", null, "windowSoftInputMode", "adjustResize");
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                page.activity.getWindow().getAttributes().softInputMode & mask);
        WXEditText text = area.getHostView();
        assertTrue(text.getMovementMethod() instanceof ScrollingMovementMethod);
        // Per the assert below, a value other than the known modes leaves the window at
        // adjust-nothing.
        area.setWindowSoftInputMode("other");
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING,
                page.activity.getWindow().getAttributes().softInputMode & mask);
    }

    @Test
    public void switchTakesTheAppsSwitchThemeWithoutBackground() throws Exception {
        ARSwitchComponent component = page.make("ar-switch", null, "checked", true);
        WXSwitchView view = component.getHostView();
        assertTrue(view.isChecked());
        assertNull(view.getBackground());
        android.util.TypedValue value = new android.util.TypedValue();
        // Resolves against the switch's own context, so the theme the component applied is what is
        // checked.
        view.getContext().getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorSwitchThumbNormal, value, true);
        assertEquals(0xFFBDBDBD, value.data);
    }
}
