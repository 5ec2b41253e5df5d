/*
 * Formats MPAndroidChart values as whole numbers with thousands grouping and leaves any value that
 * prints as 0 without a label.
 */
package exams;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class valueformatter implements ValueFormatter {

    private DecimalFormat mFormat;

    public valueformatter(){
        // The pattern drops all decimals and groups digits in threes, so 1234.6 prints as 1,235.
        mFormat = new DecimalFormat("###,###,##0");
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

        // zero values are shown as empty labels
        if(mFormat.format(value).equals("0")){
            // The test is on the formatted text, so 0.4, which prints as 0, also gets an empty
            // label.
            return  "";
        }
        else {
            return mFormat.format(value);
        }
    }
}
