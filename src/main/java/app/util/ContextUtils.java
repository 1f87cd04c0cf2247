package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

public class ContextUtils {

    /**
     * Wraps context to ignore current app's font scale when supported.
     * @param base Context to be wrapped
     * @return a wrapped context which ignores the font scale
     */
    public static Context wrapContext(Context base) {
        // Below Android N the base context is returned as is, so the user's font scale still
        // applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createDefaultConfigContext(base);
        }
        return base;
    }

    public static void applyReducedFontScale(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Forces a fixed font scale of 0.9.
        configuration.fontScale = 0.9f;
        // Changes the configuration of this context's resources in place rather than building a
        // new context.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createDefaultConfigContext(Context context) {
        Configuration fontScaleIgnoredConfig = new Configuration(context.getResources().getConfiguration());
        // setToDefaults resets every configuration field, not only fontScale.
        fontScaleIgnoredConfig.setToDefaults();
        return context.createConfigurationContext(fontScaleIgnoredConfig);
    }

}
