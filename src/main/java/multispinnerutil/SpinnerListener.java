/*
 * Callback that receives the full item list after the user confirms.
 */
package multispinnerutil;

import java.util.List;

public interface SpinnerListener {
    void onItemsSelected(List<KeyPairBoolData> items);
}
