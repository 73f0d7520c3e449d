/*
 * Click handler with two roles, chosen by which constructor is used. One role passes a tapped
 * server row to the adapter's item listener. The other dismisses an alert dialog and then runs an
 * optional callback. The role is stored in kind, and target and payload hold the objects that role
 * needs, which onClick casts back to their types.
 */
package app.serverlist;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tools.free.fast.privatemaster.ui.server.ConnServerEntity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

import java.util.Collection;

final public class ActionClickListener implements View.OnClickListener {
    /**
     * Either the row's view holder or the dialog, depending on kind.
     */
    public final Object target;
    /**
     * The adapter for row clicks, or a callback that may be null for dialog clicks.
     */
    public final Object payload;
    // 0: click on a server list item, 1: dismiss the dialog and run the callback
    public final int kind;

    public ActionClickListener(AlertDialog target, Function0 payload) {
        this.kind = 1;
        this.target = target;
        this.payload = payload;
    }

    public ActionClickListener(ServerListAdapter.ViewHolder target, ServerListAdapter payload) {
        this.kind = 0;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                RecyclerView.ViewHolder holder = (ServerListAdapter.ViewHolder) this.target;
                ServerListAdapter adapter = (ServerListAdapter) this.payload;
                Intrinsics.checkNotNullParameter(holder, "$holder");
                Intrinsics.checkNotNullParameter(adapter, "this$0");
                // The position is read at click time, so it follows the row after recycling. It is
                // negative (NO_POSITION) when the holder no longer maps to an item.
                int k = holder.getAdapterPosition();
                Collection items = adapter.items;
                // Drops clicks whose position no longer fits the list, for example k = 3 when only
                // two items remain, so the listener is never called with a missing entry.
                if (k < 0 || items == null || items.isEmpty() || k >= adapter.items.size()) return;

                ServerListAdapter.ItemClickListener listener = adapter.listener;
                Object item = adapter.items.get(k);
                Intrinsics.checkNotNullExpressionValue(item, "mList[pos]");
                listener.onItemClick((ConnServerEntity)item);
                break;
            }
            case 1: {
                AppCompatDialog target = (AlertDialog) this.target;
                Function0 payload = (Function0) this.payload;
                // Dismissing first means the callback runs with the dialog already closed.
                target.dismiss();
                if (payload != null) payload.invoke();
                break;

            }
        }
    }
}
