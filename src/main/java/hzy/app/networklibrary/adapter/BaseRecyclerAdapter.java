/*
 * Drives a RecyclerView from one row layout and a caller-owned list. The subclass makes the holder
 * and fills each row. onBindViewHolder attaches the tap and long-press handlers. The list is held
 * by reference, so the caller changes it and then calls a notify method. The adapter itself never
 * copies or edits the list.
 */
package hzy.app.networklibrary.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/** A list adapter over one row layout; rows report taps and, when enabled, long presses. */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClickListener(int position, RecyclerView.ViewHolder holder);

        /**
         * This has an empty default, so tap-only listeners need not implement it.
         */
        default void onItemLongClickListener(int position, RecyclerView.ViewHolder holder) {
        }
    }

    private final int layoutId;
    private final ArrayList<T> list;
    private OnItemClickListener listener;
    private boolean isLongClick;

    public BaseRecyclerAdapter(int layoutId, ArrayList<T> list) {
        this.layoutId = layoutId;
        this.list = list;
    }

    public abstract RecyclerView.ViewHolder getViewHolder(View view);

    public abstract void initView(RecyclerView.ViewHolder holder, int position);

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setIsLongClick(boolean isLongClick) {
        this.isLongClick = isLongClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        initView(holder, position);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, so rows that have moved since binding
            // still report correctly. A holder that has been removed reports a negative position
            // and is ignored.
            if (listener != null && holder.getAdapterPosition() >= 0) {
                listener.onItemClickListener(holder.getAdapterPosition(), holder);
            }
        });
        // Long press is wired only if it is enabled when the row binds. Changing the flag affects
        // rows bound after the change.
        holder.itemView.setOnLongClickListener(isLongClick ? v -> {
            if (listener != null && holder.getAdapterPosition() >= 0) {
                listener.onItemLongClickListener(holder.getAdapterPosition(), holder);
            }
            // Returning true consumes the long press, so no tap follows it.
            return true;
        } : null);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
