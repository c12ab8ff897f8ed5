/*
 * Shows a list of Credential objects as RecyclerView rows. Each entry's isHeader flag picks one of
 * two layouts. While headerVisible is false, header entries are hidden by collapsing their view to
 * zero height. Ordinary entries show a title and username, and pass click, long-click and
 * delete-icon taps to the listener along with the row's current adapter position. Callers change
 * items and headerVisible directly and must notify the adapter themselves; removeAt is the
 * exception, removing and notifying in one step.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldelix.R;

import java.util.ArrayList;
import java.util.List;

import models.Credential;

/**
 * Rows of the credential list: one row per credential, and the header row that the list
 * fragment inserts, shown only while headerVisible is set.
 */
public final class PasswordAdapter extends RecyclerView.Adapter<PasswordAdapter.RowHolder> {

    public interface ItemClickListener {
        void onItemClick(Credential item, int position);

        void onItemDelete(Credential item, int position);

        void onItemLongClick(Credential item, int position);
    }

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_HEADER = 1;

    public List<Credential> items = new ArrayList<>();
    public boolean headerVisible = true;
    public ItemClickListener listener;

    public static final class RowHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView username;
        public final ImageView delete;

        public RowHolder(View view) {
            super(view);
            title = view.findViewById(R.id.itemTitle);
            username = view.findViewById(R.id.itemUsername);
            delete = view.findViewById(R.id.itemDelete);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type follows the entry, not its position, so a header can sit anywhere in
        // items.
        return items.get(position).isHeader ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.item_password_header : R.layout.item_password;
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        Credential item = items.get(position);
        if (item.isHeader) {
            holder.itemView.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
            // GONE alone can leave the row's space in the list; forcing height 0 collapses it, and
            // WRAP_CONTENT brings it back when the header is shown again. Header rows return here
            // and get no listeners.
            holder.itemView.getLayoutParams().height =
                    headerVisible ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            return;
        }
        holder.title.setText(item.getTitle());
        holder.username.setText(item.username);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read when the tap happens, not captured at bind time, so it
                // stays correct after earlier rows are removed.
                listener.onItemClick(item, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onItemLongClick(item, holder.getAdapterPosition());
            }
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        });
        holder.delete.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemDelete(item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void removeAt(int position) {
        // The item leaves the backing list before the RecyclerView is notified, so the view sees
        // the new size when it asks for it.
        items.remove(position);
        notifyItemRemoved(position);
    }
}
