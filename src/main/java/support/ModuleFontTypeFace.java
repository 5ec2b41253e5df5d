/*
 * Loads the Montserrat typeface from the activity's assets for module screens. All four getters
 * read the same file, and each call creates a fresh Typeface.
 */
package support;

import android.app.Activity;
import android.graphics.Typeface;

public class ModuleFontTypeFace {
    Activity activity;
   public ModuleFontTypeFace(Activity activity){
       this.activity=activity;
    }

   public Typeface getHeaderTypeface(){
       Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Montserrat-Medium.ttf");
       return typeface;
   }
  public Typeface getSubheaderTypeface(){
      Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Montserrat-Medium.ttf");
      return typeface;
   }
   public Typeface getDescriptionTypeface(){
       Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Montserrat-Medium.ttf");
       return typeface;
   }
    public Typeface getTagTypeface(){
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Montserrat-Medium.ttf");
        return typeface;
    }
}
