package mobi.callavex.ahome.ui.widgets.settings;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The host's part, not the project's. A home screen pushes the views that a provider sends to every
 * widget id bound to it; Robolectric's AppWidgetManager ignores this form of updateAppWidget, the one
 * both widgets call. The system keeps each widget's views and merges a partial update into them,
 * ignoring it before the first full update, and a removed widget's id is deleted: Robolectric does
 * neither.
 */
@Implements(AppWidgetManager.class)
public class ShadowHomeScreen extends ShadowAppWidgetManager {
	private final Map<Integer, RemoteViews> shown = new HashMap<>();
	private final Set<Integer> deleted = new HashSet<>();

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		for (int id : getAppWidgetIds(provider)) {
			shown.put(id, views.clone());
			updateAppWidget(id, shown.get(id));
		}
	}

	@Implementation
	protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
		for (int id : ids) {
			if (shown.containsKey(id)) {
				shown.get(id).mergeRemoteViews(views);
				updateAppWidget(id, shown.get(id));
			}
		}
	}

	@Implementation
	protected int[] getAppWidgetIds(ComponentName provider) {
		return Arrays.stream(super.getAppWidgetIds(provider)).filter(id -> !deleted.contains(id)).toArray();
	}

	/** The home screen deletes a widget's id when the user removes it. */
	void delete(int id) {
		deleted.add(id);
	}
}
