// Stand-in for androidx.databinding:viewbinding, which no registry here serves: the binding type.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
