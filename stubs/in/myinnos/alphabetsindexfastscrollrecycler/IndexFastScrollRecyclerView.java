/*
 * Stand-in for IndexFastScrollRecyclerView (not served): a RecyclerView that keeps the index
 * bar settings PasswordListFragment gives it.
 */
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Unlike the library's view, this stub draws no index bar; the setters below only store their
 * values.
 */
public class IndexFastScrollRecyclerView extends RecyclerView {

    public float indexBarTransparentValue = 0.6f;
    public int indexBarTextColor = Color.WHITE;
    public boolean indexBarStrokeVisibility = true;

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndexBarTransparentValue(float value) {
        indexBarTransparentValue = value;
    }

    public void setIndexBarTextColor(String color) {
        indexBarTextColor = Color.parseColor(color);
    }

    public void setIndexBarStrokeVisibility(boolean visible) {
        indexBarStrokeVisibility = visible;
    }
}
