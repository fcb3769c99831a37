package app.ui.styles.update;

import callback.Callback;
import kotlin.Unit;

/**
 * A callback run for its effect.
 */
public interface UpdateCallback extends Callback<Unit> {
}
