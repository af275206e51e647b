package app.ads.core.util;

import android.content.Context;
import android.widget.Toast;

public class Toaster {

    public static void showToast(Context context, String message) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
