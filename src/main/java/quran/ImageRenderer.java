package quran;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.zenlator.qurantv.Utility.QTextView;

/**
 * Draws an aya's text in the Quran font as an image as wide as the screen.
 */
public class ImageRenderer {
    private static final float TEXT_SIZE_SP = 28;

    /** Splits the aya's text into its words. */
    public String[] decode(String text, Context context) {
        return text.trim().split("\\s+");
    }

    /** Lays the words out right to left, wrapped to width, in white on a clear background. */
    public Bitmap render(Context context, String[] words, String text, int width) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTypeface(QTextView.getQuranFont(context));
        paint.setColor(Color.WHITE);
        paint.setTextSize(TEXT_SIZE_SP * context.getResources().getDisplayMetrics().scaledDensity);
        StaticLayout layout = new StaticLayout(TextUtils.join(" ", words), paint, width,
                Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, layout.getHeight()), Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        return bitmap;
    }
}
