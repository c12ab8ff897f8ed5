package app.auth;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

/**
 * Provides spacing between list elements.
 */
public final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

  @Override
  public final void getItemOffsets(Rect outRect, final View view, RecyclerView parent,
      RecyclerView.State state) {

    // Reset first, because outRect may hold earlier values.
    outRect.set(0, 0, 0, 0);

    // Add bottom spacing.
    outRect.bottom = 5;

    // Every item gets 5 px at the bottom, and only position 0 gets 5 px on top, so every gap is 5
    // px. A missing holder counts as -1 and gets no top offset.
    Objects.requireNonNull(parent);
    RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);

    // Add top margin only if item is first
    if ((holder != null ? holder.getLayoutPosition() : -1) == 0) {
      outRect.top = 5;
    } else {
      // Not First
      outRect.top = 0;
    }
  }
}
