/*
 * Converts dp to pixels: 10 dp at density 2.0 gives 20.0 px.
 */
package solmenia.app.photovault.utils;

import android.content.Context;

public class Utils {
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
