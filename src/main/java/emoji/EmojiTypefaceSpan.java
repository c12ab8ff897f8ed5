/*
 * Draws an emoji span as its character pair from the repo's char array, in the repo's typeface.
 */
package emoji;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import androidx.emoji2.text.EmojiCompat;

import java.util.Objects;

public final class EmojiTypefaceSpan extends EmojiSpan {
    public EmojiTypefaceSpan(EmojiItem metadata) {
        super(metadata);
    }

    @Override
    public final void draw(Canvas canvas, @SuppressLint({"UnknownNullness"}) CharSequence text, int start,
                     int end, float x, int top, int y, int bottom, Paint paint) {
        Objects.requireNonNull(EmojiCompat.get());
        Typeface emojiFontTypeface = this.metadata.table.typeface;
        Typeface paintTypeface = paint.getTypeface();
        paint.setTypeface(emojiFontTypeface);
        // Each emoji takes two chars in the array, so index 5 draws chars 10 and 11.
        canvas.drawText(this.metadata.table.emojiCharArray, this.metadata.index * 2, 2, x, y, paint);
        // The paint's own typeface is put back, because the same Paint goes on to draw the
        // surrounding text.
        paint.setTypeface(paintTypeface);
    }
}
