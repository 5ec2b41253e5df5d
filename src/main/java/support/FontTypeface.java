/*
 * Loads typefaces from the activity's assets for different text roles. Every getter currently
 * reads the same Poppins asset file, so the roles differ only by method name.
 */
package support;

import android.app.Activity;
import android.graphics.Typeface;

public class FontTypeface {
    /**
     * Source of the AssetManager; it must be non-null before any getter is called.
     */
    Activity activity;
   public FontTypeface(Activity activity){
       this.activity=activity;
    }

   /**
    * Each call builds a new Typeface from the asset with no caching, and it reads the same file as
    * the other getters.
    */
   public Typeface getSemiBoldTypeface(){
       Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Poppins-Regular.ttf");
       return typeface;
   }
   public Typeface getHeaderTypeface(){
       Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Poppins-Regular.ttf");
       return typeface;
   }
  public Typeface getSubheaderTypeface(){
      Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Poppins-Regular.ttf");
      return typeface;
   }
   public Typeface getDescriptionTypeface(){
       Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Poppins-Regular.ttf");
       return typeface;
   }
    public Typeface getTagTypeface(){
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Poppins-Regular.ttf");
        return typeface;
    }
    public Typeface getItalicTypeface(){
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Poppins-Regular.ttf");
        return typeface;
    }
}
