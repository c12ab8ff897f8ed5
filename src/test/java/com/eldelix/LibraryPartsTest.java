/*
 * Exercises custom view and emoji parts directly: a progress ring is drawn into a real bitmap and
 * restored from a parcel, a chip's outline is read from its drawable, and emoji metadata is built
 * as a flatbuffer, wrapped in a minimal OpenType font, read back, and used to size and draw a
 * span. The font() helper feeds both emoji reading tests. Native graphics mode is on so drawing
 * produces real pixels that getPixel can check.
 */
package com.eldelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.flatbuffer.FlatBufferBuilder;
import androidx.emoji2.text.flatbuffer.MetadataItem;
import androidx.emoji2.text.flatbuffer.MetadataList;

import com.eldelix.activities.EnhanceSecurityActivity;
import com.eldelix.custom.CircleProgressBar;
import com.google.android.material.chip.Chip;

import emoji.DefaultLoader;
import emoji.EmojiInitRunnable;
import emoji.EmojiItem;
import emoji.EmojiTypefaceSpan;
import emoji.MetadataReader;
import emoji.MetadataRepo;

import flatbuffer.MetadataTable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ui.chip.ChipOutlineProvider;

/** Job 13: CircleProgressBar, ChipOutlineProvider and emoji/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryPartsTest extends AppTest {

    @Test
    public void circleProgressBarDrawsItsProgressAndKeepsIt() {
        // Any set-up activity serves as the views' context.
        Activity activity = Robolectric.buildActivity(EnhanceSecurityActivity.class).setup().get();
        // Start and end colors are the same, so the gradient has one color and a single pixel
        // check holds anywhere on the progress arc.
        AttributeSet attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.progress_style, "solid")
            .addAttribute(R.attr.progress_start_color, "#FF00C000")
            .addAttribute(R.attr.progress_end_color, "#FF00C000")
            .addAttribute(R.attr.progress_background_color, "#FF0000C0")
            .build();
        CircleProgressBar bar = new CircleProgressBar(activity, attrs);
        // The "solid" style attribute is read into style 1.
        assertEquals(1, bar.style);
        bar.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 100, 100);
        // With the 100 by 100 layout, progress 50 must cover the point at (80, 50) right of centre
        // but not the one at (20, 50) left of it, which shows the background color.
        bar.setProgress(50);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        assertEquals(Color.parseColor("#FF00C000"), bitmap.getPixel(80, 50));
        assertEquals(Color.parseColor("#FF0000C0"), bitmap.getPixel(20, 50));

        Parcelable state = bar.onSaveInstanceState();
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // The parcel is rewound after writing, else createFromParcel would start reading at the
        // end of the data.
        parcel.setDataPosition(0);
        CircleProgressBar restored = new CircleProgressBar(activity, attrs);
        // A fresh bar built from the same attributes takes its progress only from the saved state.
        restored.onRestoreInstanceState(CircleProgressBar.ProgressSavedState.CREATOR.createFromParcel(parcel));
        assertEquals(50, restored.getProgress());
    }

    @Test
    public void chipOutlineComesFromItsDrawable() {
        Activity activity = Robolectric.buildActivity(EnhanceSecurityActivity.class).setup().get();
        Chip chip = new Chip(activity);
        chip.setText("chip");
        chip.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.EXACTLY));
        chip.layout(0, 0, 200, 64);
        // The drawable's bounds are set to the chip's own 200 by 64 area so the provider has a
        // shape to turn into an outline.
        chip.getChipDrawable().setBounds(0, 0, 200, 64);
        Outline outline = new Outline();
        new ChipOutlineProvider(chip).getOutline(chip, outline);
        assertFalse(outline.isEmpty());
    }

    /** An OpenType font holding only a 'meta' table whose 'Emji' block is the metadata list. */
    static ByteBuffer font() {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        // One item for a single codepoint; the arguments after the id are the style flag, two
        // version shorts, and the width 136 and height 100 that the span test scales.
        int codepoints = MetadataItem.createCodepointsVector(builder, new int[] {0x1F600});
        int item = MetadataItem.createMetadataItem(builder, 0x1F600, true, (short) 1, (short) 1,
            (short) 136, (short) 100, codepoints);
        int list = MetadataList.createListVector(builder, new int[] {item});
        // finish must come before sizedByteArray, which copies out the finished buffer.
        builder.finish(MetadataList.createMetadataList(builder, 1, list, 0));
        byte[] data = builder.sizedByteArray();
        // 28 bytes of font header and table record, 28 bytes of meta header and data map, then the
        // flatbuffer.
        ByteBuffer font = ByteBuffer.allocate(28 + 28 + data.length);
        // Offset table: version, one table, then zeros for the three search fields, 12 bytes in
        // all.
        font.putInt(0x00010000).putShort((short) 1).putShort((short) 0).putInt(0);
        // Table record: tag, zero checksum, table offset 28 right after the header, and a length
        // covering the meta header plus the data.
        font.putInt(0x6D657461).putInt(0).putInt(28).putInt(28 + data.length);
        // Meta header: version 1, zero flags, a reserved zero and one data map.
        font.putInt(1).putInt(0).putInt(0).putInt(1);
        // The data map's offset 28 counts from the start of the meta table, so the flatbuffer
        // lands at byte 56 of the font.
        font.putInt(0x456D6A69).putInt(28).putInt(data.length);
        font.put(data);
        // rewind puts the position back at zero so the reader sees the font from its first byte.
        font.rewind();
        return font;
    }

    @Test
    public void metadataReaderFindsTheEmojiEntries() throws Exception {
        MetadataTable table = MetadataReader.read(font());
        assertEquals(1, table.listLength());
        EmojiItem item = new EmojiItem(new MetadataRepo(Typeface.DEFAULT, table), 0);
        assertEquals(0x1F600, item.getId());
        assertEquals(1, item.codepointCount());
        assertEquals(0x1F600, item.codepointAt(0));
        assertEquals(100, item.getFlags());
        try {
            // 64 zero bytes hold no valid font header, so the reader must fail with this message
            // instead of returning a table.
            MetadataReader.read(ByteBuffer.wrap(new byte[64]));
            throw new AssertionError("read plain data");
        } catch (IOException e) {
            assertEquals("Cannot read metadata.", e.getMessage());
        }
    }

    @Test
    public void emojiSpanIsSizedFromTheLineHeightAndDrawsItsEntry() throws Exception {
        EmojiItem item = new EmojiItem(new MetadataRepo(Typeface.MONOSPACE, MetadataReader.read(font())), 0);
        EmojiTypefaceSpan span = new EmojiTypefaceSpan(item);
        Paint paint = new Paint();
        paint.setTextSize(50);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // The span scales the metadata height of 100 to the paint's line height, so for a 58-pixel
        // line the scale is 0.58 and the expected width is (int) (136 * 0.58) = 78.
        float scale = Math.abs(metrics.descent - metrics.ascent) / 100f;
        assertEquals((int) (136 * scale), span.getSize(paint, "x", 0, 1, null));

        // EmojiCompat gets a singleton before the span draws; its loader never calls back.
        EmojiCompat.init(new EmojiCompat.Config(callback -> { }) { });
        AtomicReference<String> drawn = new AtomicReference<>();
        AtomicReference<Typeface> typeface = new AtomicReference<>();
        // Overriding the char-array drawText captures the text and typeface the span draws with.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(char[] text, int index, int count, float x, float y, Paint p) {
                drawn.set(new String(text, index, count));
                typeface.set(p.getTypeface());
            }
        };
        Typeface before = paint.getTypeface();
        span.draw(canvas, "x", 0, 1, 0, 0, 5, 10, paint);
        // The drawn text is the codepoint's surrogate pair taken from the metadata, not the "x"
        // passed in.
        assertEquals(new String(Character.toChars(0x1F600)), drawn.get());
        assertSame(Typeface.MONOSPACE, typeface.get());
        // Whatever typeface the span puts on the paint is undone after drawing.
        assertSame(before, paint.getTypeface());
    }

    @Test
    public void emojiInitReportsAMissingDefaultConfig() {
        DefaultLoader loader = new DefaultLoader(RuntimeEnvironment.getApplication());
        AtomicReference<Throwable> failure = new AtomicReference<>();
        new EmojiInitRunnable(loader, new EmojiCompat.MetadataRepoLoaderCallback() {
            @Override
            public void onLoaded(androidx.emoji2.text.MetadataRepo metadataRepo) {
            }

            @Override
            public void onFailed(Throwable throwable) {
                failure.set(throwable);
            }
        }, null).run();
        // Without a usable default config the loader reports the failure through onFailed, and its
        // executor is shut down afterwards.
        assertNotNull(failure.get());
        assertTrue(loader.executor.isShutdown());
    }
}
