/*
 * Callback with one method, called when an animation ends.
 */
package progressbutton;

interface OnAnimationEndListener {
    public void onAnimationEnd();
}
