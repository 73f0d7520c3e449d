/*
 * Click handler that sends a view click to the server screen's back-press handling, so the click
 * has the same effect as the system back action.
 */
package app.serverlist;

import android.view.View;

import com.tools.free.fast.privatemaster.ui.server.ServersActivity;

import kotlin.jvm.internal.Intrinsics;

public final class BackClickListener implements View.OnClickListener {
    public final ServersActivity activity;

    public BackClickListener(ServersActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ServersActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.onBackPressed();
    }
}
