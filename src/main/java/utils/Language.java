/*
 * Maps the default locale's language code to one of three app languages, and can open the system
 * locale settings screen.
 */
package utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.Locale;

public class Language {

    public enum Languages{
        EN, FI, SE
    }

    //TODO, for now countries are EN, SE, FI
    public static Languages getAppLanguage(){
        String appLanguage = getDeviceLanguage();
        Languages lang = Languages.EN;
        // Only the codes "fi" and "sv" are matched. Any other code, for example "de" or "en",
        // falls to EN. Note that "sv" maps to SE.
        switch(appLanguage){
            case "fi":
                lang = Languages.FI;
                break;
            case "sv":
                lang = Languages.SE;
                break;
            default:
                lang = Languages.EN;
                break;
        }

        return lang;
    }

    public static String getDeviceLanguage(){
        return Locale.getDefault().getLanguage();
    }

    /**
     * Opens the system language settings; the language is not changed here but by the user on that
     * screen.
     */
    public static void setDeviceLanguage(Context activity){
        activity.startActivity(new Intent(Settings.ACTION_LOCALE_SETTINGS));
    }
}
