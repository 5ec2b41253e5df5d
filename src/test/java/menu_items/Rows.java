package menu_items;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

/** What the screens' lists show: a row drawn by the list's own adapter, and a text in it. */
public final class Rows {
    private Rows() {
    }

    public static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row on each call, detached from the
        // list on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** The row at position, as the adapter binds it. */
    public static View row(RecyclerView list, int position) {
        // Creating and binding a holder directly gives the row even before the RecyclerView has
        // laid out any children.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static int count(RecyclerView list) {
        // -1 means there is no list or no adapter yet, which is different from an empty list's 0.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The RecyclerView (by id, or the fragment's own view) of the screen's fragment of that class. */
    public static RecyclerView list(FragmentActivity screen, Class<?> tab, int id) {
        // Returns the first fragment of the class that has a view, or null if none does.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment) && fragment.getView() != null) {
                View view = fragment.getView();
                return view instanceof RecyclerView ? (RecyclerView) view : (RecyclerView) view.findViewById(id);
            }
        }
        return null;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Lets the paused main looper's clock run on, so layout passes (and a spinner's selection callback) happen. */
    public static boolean frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Always true, so it can be chained with && inside a polled condition to move the clock on
        // each poll.
        return true;
    }
}
