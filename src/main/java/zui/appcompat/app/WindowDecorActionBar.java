/*
 * Wraps a support-library action bar through ReflectClass and refreshes its decor toolbar via
 * ToolbarWidgetWrapper. The wrapper is created lazily on the first updateToolbar call, from the
 * mDecorToolbar field of the wrapped object. It receives the parent context at that moment, so
 * setParentContext has to be called before the first update.
 */
package zui.appcompat.app;

import android.content.Context;

import zui.appcompat.widget.ToolbarWidgetWrapper;
import zui.util.ReflectClass;

public class WindowDecorActionBar extends ReflectClass {
    private Context parentContext;
    private ToolbarWidgetWrapper toolbarWrapper;

    public WindowDecorActionBar() {
        super("androidx.appcompat.app.WindowDecorActionBar");
    }

    private ToolbarWidgetWrapper createToolbarWrapper() {
        ToolbarWidgetWrapper toolbarWidgetWrapper = null;
        // When the field is absent this returns null and updateToolbar does nothing; because
        // nothing is cached in that case, creation is retried on the next update.
        if (this.hasHiddenField("mDecorToolbar")) {
            Object decorToolbar = this.getHiddenConstObject("mDecorToolbar");
            toolbarWidgetWrapper = new ToolbarWidgetWrapper();
            toolbarWidgetWrapper.setRealObject(decorToolbar);
            toolbarWidgetWrapper.setParentContext(parentContext);
        }
        return toolbarWidgetWrapper;
    }

    public void setParentContext(Context context) {
        parentContext = context;
    }

    @Override
    public void setRealObject(Object realObject) {
        // Stores the wrapped instance directly in the inherited field; it has to be set before
        // updateToolbar reads mDecorToolbar.
        this.mRealObject = realObject;
    }

    public void updateToolbar() {
        if (toolbarWrapper == null) {
            toolbarWrapper = createToolbarWrapper();
        }
        if (toolbarWrapper != null) {
            toolbarWrapper.updateToolbar();
        }
    }
}
