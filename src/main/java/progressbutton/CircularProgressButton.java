/*
 * Shows a button in one of four states chosen from an integer progress, and gives each state its
 * own text and background colour. The constructor reads each state's text and colour from the
 * cpb_* attributes and starts idle. setProgress maps the value to a state and hands the value to
 * StateManager. On a change of state it goes through morphTo, which applies show at once and then
 * reports to StateManager.checkState.
 */
package progressbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.jaltetor.iqss.R;

/**
 * The project's progress button: idle (progress 0), in progress (1-99), complete (100) or error (-1),
 * each with its own text and colour (cpb_* attributes). Morphs between states at once; StateManager
 * keeps the progress and enabled state it was last set to.
 */
public class CircularProgressButton extends AppCompatButton {
    private enum State { IDLE, PROGRESS, COMPLETE, ERROR }

    private StateManager mStateManager;
    private State mState = State.IDLE;
    private int mProgress;
    /**
     * mMorphingInProgress is true only between the start of morphTo and its end listener;
     * mIndeterminateProgressMode turns off the percentage text.
     */
    private boolean mIndeterminateProgressMode, mMorphingInProgress;
    private CharSequence mIdleText, mProgressText, mCompleteText, mErrorText;
    private int mIdleColor, mProgressColor, mCompleteColor, mErrorColor;

    public CircularProgressButton(Context context) {
        this(context, null);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressButton);
        mIdleText = a.getText(R.styleable.CircularProgressButton_cpb_textIdle);
        mProgressText = a.getText(R.styleable.CircularProgressButton_cpb_textProgress);
        mCompleteText = a.getText(R.styleable.CircularProgressButton_cpb_textComplete);
        mErrorText = a.getText(R.styleable.CircularProgressButton_cpb_textError);
        // The second argument is the colour used when the layout leaves that attribute out.
        mIdleColor = a.getColor(R.styleable.CircularProgressButton_cpb_colorIdle, 0xFF9E9E9E);
        mProgressColor = a.getColor(R.styleable.CircularProgressButton_cpb_colorProgress, 0xFF90CAF9);
        mCompleteColor = a.getColor(R.styleable.CircularProgressButton_cpb_colorComplete, 0xFF4CAF50);
        mErrorColor = a.getColor(R.styleable.CircularProgressButton_cpb_colorError, 0xFFF44336);
        a.recycle();
        mStateManager = new StateManager(this);
        show(State.IDLE);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setIndeterminateProgressMode(boolean indeterminate) {
        mIndeterminateProgressMode = indeterminate;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        // The value is stored first, so getProgress returns it even for a call that arrives
        // mid-morph and is otherwise ignored.
        if (mMorphingInProgress) {
            return;
        }
        mStateManager.saveProgress(this);
        // For example, 45 gives PROGRESS, 100 or 150 give COMPLETE, exactly -1 gives ERROR, and 0
        // or any other negative such as -5 gives IDLE.
        final State target = progress >= 100 ? State.COMPLETE : progress > 0 ? State.PROGRESS
                : progress == -1 ? State.ERROR : State.IDLE;
        // This runs before morphTo, and a null progress text leaves show unable to overwrite it,
        // so entering PROGRESS at 45 displays 45%.
        if (target == State.PROGRESS && !mIndeterminateProgressMode && mProgressText == null) {
            setText(progress + "%");
        }
        // A new value in the same state, such as 30 then 60, only updates the percentage and skips
        // StateManager.checkState.
        if (target != mState) {
            morphTo(target, new OnAnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    mMorphingInProgress = false;
                    mStateManager.checkState(CircularProgressButton.this);
                }
            });
        }
    }

    private void morphTo(State target, OnAnimationEndListener listener) {
        mMorphingInProgress = true;
        show(target);
        listener.onAnimationEnd();
    }

    private void show(State state) {
        mState = state;
        CharSequence text = state == State.IDLE ? mIdleText : state == State.PROGRESS ? mProgressText
                : state == State.COMPLETE ? mCompleteText : mErrorText;
        // A null text for a state keeps whatever the button already shows; the colour is replaced
        // in every state.
        if (text != null) {
            setText(text);
        }
        setBackgroundColor(state == State.IDLE ? mIdleColor : state == State.PROGRESS ? mProgressColor
                : state == State.COMPLETE ? mCompleteColor : mErrorColor);
    }
}
