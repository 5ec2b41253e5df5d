/*
 * Keeps the enabled flag and progress of a CircularProgressButton, captured when it is created.
 */
package progressbutton;

class StateManager {
    private boolean mIsEnabled;
    private int mProgress;

    public StateManager(CircularProgressButton cpb) {
        mIsEnabled = cpb.isEnabled();
        mProgress = cpb.getProgress();
    }

    /**
     * Only progress can be refreshed later; the enabled flag stays as it was when the object was
     * built.
     */
    public void saveProgress(CircularProgressButton cpb) {
        mProgress = cpb.getProgress();
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Compares the button with the stored values, checking progress first; on a mismatch it
     * re-applies the button's own current value.
     */
    public void checkState(CircularProgressButton cpb) {
        if (cpb.getProgress() != getProgress()) {
            cpb.setProgress(cpb.getProgress());
        }
        else if (cpb.isEnabled() != isEnabled()) {
            cpb.setEnabled(cpb.isEnabled());
        }
    }
}
