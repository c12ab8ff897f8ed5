package ui.chip;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build.VERSION_CODES;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;

/**
 * Outline provider that takes the outline from the chip drawable.
 */
public final class ChipOutlineProvider extends ViewOutlineProvider {

  public final Chip chip;

  public ChipOutlineProvider(final Chip chip) {
    this.chip = chip;
  }

  /**
   * Runs when the view's outline is needed. Without a chip drawable the outline gets alpha 0, so
   * it casts no shadow.
   */
  @Override
  @TargetApi(VERSION_CODES.LOLLIPOP)
  public final void getOutline(final View view, final Outline outline) {
    // Use chip drawable outline, or a transparent outline when the drawable is not available.
    if (this.chip.getChipDrawable() != null) {
      this.chip.getChipDrawable().getOutline(outline);
    } else {
      outline.setAlpha(0.0f);
    }
  }
}
