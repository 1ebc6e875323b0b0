// Stand-in for the MRAID view of the Nexage SourceKit library, which no package registry serves
// here. It is a plain RelativeLayout with nothing of its own: the SDK only adds and finds its
// spinner among the view's children.
package org.nexage.sourcekit.mraid;

import android.content.Context;
import android.widget.RelativeLayout;

public class MRAIDView extends RelativeLayout {
    public MRAIDView(Context context) {
        super(context);
    }
}
