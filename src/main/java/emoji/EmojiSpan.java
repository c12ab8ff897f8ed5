/*
 * Sizes an emoji replacement span from the current paint's font metrics and the width stored in
 * its EmojiItem; subclasses draw the glyph.
 */
package emoji;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import flatbuffer.FlatTable;
import androidx.core.util.Preconditions;

public abstract class EmojiSpan extends ReplacementSpan {
    public float scale = 1.0f;
    public final EmojiItem metadata;

    /**
     * Reused on each getSize call to receive the paint's metrics.
     */
    public final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();

    public EmojiSpan(EmojiItem metadata) {
        Preconditions.checkNotNull(metadata, "metadata cannot be null");
        this.metadata = metadata;
    }

    @Override
    public final int getSize(Paint paint, @SuppressLint({"UnknownNullness"}) CharSequence text, int start,
                       int end, Paint.FontMetricsInt fm) {
        paint.getFontMetricsInt(this.fontMetrics);
        Paint.FontMetricsInt metrics = this.fontMetrics;
        int descent = metrics.descent;
        int ascent = metrics.ascent;
        // The scale is the paint's line height divided by the value from getFlags; with ascent
        // -32, descent 8 and that value 20, the scale is 40 / 20 = 2.0.
        this.scale = (Math.abs(descent - ascent) * 1.0f) / this.metadata.getFlags();
        short width = 0;
        EmojiItem emojiMetadata = this.metadata;
        FlatTable view = emojiMetadata.reader();
        int fieldOffset = view.offset(12);
        if (fieldOffset != 0) {
            width = view.buffer.getShort(fieldOffset + view.position);
        }
        // The stored width is multiplied by the scale and truncated, so width 18 at scale 2.0
        // gives 36.
        short scaledWidth = (short) (int) (width * 1.0f * this.scale);
        // Copying the paint's own metrics into fm leaves the line height unchanged by the span.
        if (fm != null) {
            Paint.FontMetricsInt current = this.fontMetrics;
            fm.ascent = current.ascent;
            fm.descent = current.descent;
            fm.top = current.top;
            fm.bottom = current.bottom;
        }
        return scaledWidth;
    }
}
