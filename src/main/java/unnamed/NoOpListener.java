package unnamed;

/**
 * Lifecycle listener that ignores every event.
 */
public class NoOpListener implements LifecycleListener {

    @Override public void onStart() { /* No op */ }
    @Override public void onStop() { /* No op */ }
    @Override public void onReset() { /* No op */ }

}
