/*
 * Shows server entries in a RecyclerView, giving each row a country flag, a "code - city" label
 * and a VIP badge. A click on a row goes through ActionClickListener to the ItemClickListener
 * supplied at construction. The items list starts empty and is public, so callers fill or replace
 * it directly. Counting, binding and clicks all read the list when they run.
 */
package app.serverlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tools.free.fast.privatemaster.R;
import com.tools.free.fast.privatemaster.ui.server.ConnServerEntity;

import kotlin.jvm.internal.Intrinsics;
import util.CountryFlags;

import java.util.ArrayList;

public final class ServerListAdapter extends RecyclerView.Adapter {
    public final ItemClickListener listener;
    /**
     * ActionClickListener also reads this list on each click. Changes reach the screen only after
     * an adapter notify call.
     */
    public ArrayList<ConnServerEntity> items;
    public final Context context;

    public ServerListAdapter(Context context, ItemClickListener listener) {

        this.context = context;
        this.listener = listener;
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        // Out-of-range positions are skipped, leaving the row with its previous contents.
        if (i < 0 || i >= this.items.size()) return;

        ConnServerEntity entity = this.items.get(i);
        Intrinsics.checkNotNullExpressionValue(entity, "mList[position]");
        viewHolder.flagView.setImageResource(CountryFlags.INSTANCE.getFlagRes(entity.getCountryCode()));

        // For example, code "DE" and city "Berlin" give "DE - Berlin".
        viewHolder.nameView.setText(entity.getCountryCode() + " - " + entity.getCityName());
        // INVISIBLE keeps the badge's space, so VIP and other rows lay out alike.
        viewHolder.vipBadge.setVisibility(entity.isVip() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches rows itself. The parent is passed
        // only so that layout parameters apply.
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_server, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        ViewHolder holder = new ViewHolder(view);
        // Each created holder gets its own listener.
        view.setOnClickListener(new ActionClickListener(holder, this));
        return holder;
    }

    /**
     * Looks up the row's three child views once, so binding reuses them.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView flagView;
        public final ImageView vipBadge;
        public TextView nameView;

        public ViewHolder(View itemView) {
            super(itemView);
            View child = itemView.findViewById(R.id.iv_flag);
            Intrinsics.checkNotNullExpressionValue(child, "itemView.findViewById(R.id.iv_flag)");
            this.flagView = (ImageView) child;
            child = itemView.findViewById(R.id.iv_vip);
            Intrinsics.checkNotNullExpressionValue(child, "itemView.findViewById(R.id.iv_vip)");
            this.vipBadge = (ImageView) child;
            child = itemView.findViewById(R.id.tv_name);
            Intrinsics.checkNotNullExpressionValue(child, "itemView.findViewById(R.id.tv_name)");
            this.nameView = (TextView) child;
        }
    }

    public interface ItemClickListener {
        void onItemClick(ConnServerEntity item);
    }
}
