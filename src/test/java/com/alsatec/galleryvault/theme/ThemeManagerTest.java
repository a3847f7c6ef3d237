/*
 * Robolectric tests that a theme picked and saved through the gallery's ThemeManager survives a
 * simulated restart and reaches the colour lookups of com.alsatec.tools.theme.ThemeManager.
 * Between saving and reading, the static caches of both managers are cleared by reflection, so the
 * values read back must come from storage. The second test checks that, with nothing saved, the
 * default theme is returned and apply copies its tint and card colours into the tools manager.
 */
package com.alsatec.galleryvault.theme;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.alsatec.tools.theme.ThemeColorType;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Static fields can outlive a single test, so each test starts from a cleared state
        // instead of a theme left by an earlier one.
        forgetCachedThemes();
    }

    /** What a new process would have: no theme in memory, the DB helper not yet opened. */
    private static void forgetCachedThemes() throws Exception {
        // setAccessible lets the test null this static field whatever its declared access.
        Field current = ThemeManager.class.getDeclaredField("current");
        current.setAccessible(true);
        current.set(null, null);
        // Clearing the tools manager's singleton as well means colours() cannot hand back an
        // instance built before the save.
        Field instance = com.alsatec.tools.theme.ThemeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private com.alsatec.tools.theme.ThemeManager colours() {
        return com.alsatec.tools.theme.ThemeManager.getInstance(context);
    }

    @Test
    public void aPickedThemeIsWhatTheScreensReadBack() throws Exception {
        ThemeInfo picked = ThemeManager.createDefaultTheme(context.getResources());
        picked.setPrimaryColor(0xff00796b);
        picked.setTintColor(0xffff5722);
        // as ThemeAdapter saves a tapped theme
        ThemeManager.saveThemeColor(context, new Gson().toJson(picked));
        ThemeManager.saveTheme(context, picked);

        // Dropping both caches here makes the asserts below check what was persisted, not what is
        // still held in memory.
        forgetCachedThemes();
        ThemeInfo read = ThemeManager.getSavedTheme(context);
        assertEquals(0xff00796b, read.getPrimaryColor());
        assertEquals(0xffff5722, read.getTintColor());
        // The primary colour is expected under TOOLBAR_BG_COLOR and the tint under WIDGET_COLOR.
        assertEquals(0xff00796b, colours().getTheme(ThemeColorType.TOOLBAR_BG_COLOR).getColor());
        assertEquals(0xffff5722, colours().getTheme(ThemeColorType.WIDGET_COLOR).getColor());
    }

    @Test
    public void withNothingSavedApplyWritesTheDefaultColours() {
        ThemeInfo theme = ThemeManager.getSavedTheme(context);
        assertEquals(0xff4949b2, theme.getPrimaryColor());

        ThemeManager.apply(context, 8);
        assertEquals(theme.getTintColor(), colours().getTheme(ThemeColorType.WIDGET_COLOR).getColor());
        assertEquals(theme.getCardColor(), colours().getTheme(ThemeColorType.BODY_BG_COLOR).getColor());
    }
}
