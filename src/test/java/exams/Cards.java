package exams;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/** Test helpers: the rows a RecyclerView's adapter binds, and the lists of a screen's fragments. */
public final class Cards {
    private Cards() {
    }

    public static int count(RecyclerView list) {
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The row at position, as the adapter binds it. */
    public static View card(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The RecyclerView (by id, or the fragment's own view) of the screen's fragment of that class. */
    public static RecyclerView list(FragmentActivity screen, Class<?> tab, int id) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment) && fragment.getView() != null) {
                View view = fragment.getView();
                return view instanceof RecyclerView ? (RecyclerView) view : (RecyclerView) view.findViewById(id);
            }
        }
        return null;
    }
}
