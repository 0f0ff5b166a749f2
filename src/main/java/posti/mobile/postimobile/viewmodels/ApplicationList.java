/*
 * Builds the launcher's list of apps from a remote configuration text. parseEntries turns the text
 * into one property map per app. Along the way it records the role policy and its prompts in
 * static fields and, in BYOD mode, flags an installed version that is too old. loadApplications
 * turns each map into a folder, a preinstalled app, a web link or a managed app. build then
 * filters that list by folder, login state, the session's roles and launchability. The static
 * language, role policy and prompts last for the process and are shared by every call.
 */
package posti.mobile.postimobile.viewmodels;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.jalviza.pomo.client.apiv3.Session;
import com.jalviza.pomo.client.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import posti.mobile.postimobile.BuildConfig;
import posti.mobile.postimobile.activities.MainLauncherActivity;
import posti.mobile.postimobile.models.RemoteConfig;
import posti.mobile.postimobile.utils.BYODApplicationUpdater;
import posti.mobile.postimobile.viewmodels.apps.AppFolder;
import posti.mobile.postimobile.viewmodels.apps.AppUtil;
import posti.mobile.postimobile.viewmodels.apps.ManagedPomoApp;
import posti.mobile.postimobile.viewmodels.apps.PomoApplication;
import posti.mobile.postimobile.viewmodels.apps.PreinstalledApp;
import posti.mobile.postimobile.viewmodels.apps.WebLink;

public class ApplicationList {
    public static final String EXTRAS_MENU_NAME = "extras";
    /**
     * Folder id of the top level; build treats an app with no folder id as belonging here.
     */
    public static final String TOP_MENU_NAME = "";
    /**
     * Written by the first getDescription call and returned by getLanguage from then on, so a
     * later locale change does not alter descriptions or prompts.
     */
    private static String cachedLanguage;
    private static PackageManager packageManager;

    /**
     * Last value read from an application_role_policy line, which build passes to
     * ApplicationRoleChecker; it keeps its value when a later config has no such line.
     */
    public static String rolePolicy;
    /**
     * Prompt texts keyed by lowercase key, e.g. application_role_policy_prompt-en; entries are
     * added or replaced but never removed.
     */
    private static HashMap<String, String> policyPrompts = new HashMap<>();

    private static String getLanguage(Context context) {
        if(!TextUtils.isEmpty(cachedLanguage)) {
            return cachedLanguage;
        } else {
            return context.getResources().getConfiguration().locale.getLanguage();
        }
    }

    /**
     * Falls back in order: description-<language>, plain description, description-en, then the
     * installed app's name for packagename. E.g. with language fi and only description-en set, the
     * third step wins.
     */
    private static String getDescription(Context context, Map<String, String> map) {
        String description = null;

        cachedLanguage = getLanguage(context);

        description = map.get("description-" + cachedLanguage);
        if (!TextUtils.isEmpty(description))
            return description;

        description = map.get("description");
        if (!TextUtils.isEmpty(description))
            return description;

        description = map.get("description-en");
        if (!TextUtils.isEmpty(description))
            return description;

        description = AppUtil.getApplicationName(context, map.get("packagename"));

        return description;
    }

    /**
     * Builds one PomoApplication per parsed entry and skips entries whose required packages are
     * missing. The kind is chosen in order: foldername, then intent, then url, otherwise a managed
     * app, so an entry with both foldername and url becomes a folder. A
     * Resources.NotFoundException ends the loop and returns the apps built so far, while other
     * exceptions, such as the version check's, propagate.
     */
    private static List<PomoApplication> loadApplications(Context context, String appList) {
        packageManager = context.getPackageManager();
        List<PomoApplication> pomoApplications = new ArrayList<>();
        appList = appList != null ? appList.trim() : appList;

        String intent, foldername, url, packagename, iconname, folder, role, pushId;
        boolean useAuthentication, visibleWithoutLogin;

        try {
            List<Map<String, String>> parsedEntries = parseEntries(appList);
            for (Map<String, String> entries : parsedEntries) {
            	String requiredPackagesStr = entries.get("required-packages");
            	if (!hasRequiredPackages(packageManager, requiredPackagesStr)) {
            		Log.d("ApplicationList", "Skipping because required packages not installed: "+ entries.get("required-packages"));
            		continue;
            	}
                foldername = entries.get("foldername");
                folder = entries.get("folder");
                packagename = entries.get("packagename");
                intent = entries.get("intent");
                url = entries.get("url");
                iconname = entries.get("icon");
                role = entries.get("role");
                String description = getDescription(context, entries);
                // parseBoolean is true only for "true" in any case, so a missing value gives
                // false.
                useAuthentication = Boolean.parseBoolean(entries.get("useauthentication"));
                visibleWithoutLogin = Boolean.parseBoolean(entries.get("visible-without-login"));
                pushId = entries.get("push-id");

                PomoApplication pomoApplication;
                if (!TextUtils.isEmpty(foldername)) {
                    Log.d("ApplicationList", "Creating folder: " + foldername);
                    pomoApplication = new AppFolder(context, foldername, description, false);
                } else if (!TextUtils.isEmpty(intent)) {
                    Log.d("ApplicationList", "Creating app launchable with intent: " + intent);
                    String type = entries.get("type");
                    pomoApplication = new PreinstalledApp(context, description, visibleWithoutLogin, intent, type);
                } else if (!TextUtils.isEmpty(url)) {
                	Log.d("ApplicationList", "Creating web link app: " + packagename + " (" + url + ")");
                	pomoApplication = new WebLink(
                			context,
                			packagename,
                			folder,
                			description,
                			visibleWithoutLogin,
                			url,
                			useAuthentication,
                			new OptionalIntentExtras(entries));
                } else {
                	Log.d("ApplicationList", "Creating managed pomo app: " + packagename);
                	pomoApplication = new ManagedPomoApp(context, packagename, folder, description, visibleWithoutLogin);
                	if (BuildConfig.BYOD_MODE) {
                		BYODApplicationUpdater.setAppUpgradeVersionState(packageManager, (ManagedPomoApp)pomoApplication, entries);
                	}
                }

                if (!TextUtils.isEmpty(iconname)) {
                    if (!iconname.startsWith("http")) {
                        pomoApplication.setIconUrl(url + iconname);
                    } else {
                        pomoApplication.setIconUrl(iconname);
                    }
                } else {
                    pomoApplication.icon = AppUtil.getApplicationIcon(context, packagename);
                }


                if (!TextUtils.isEmpty(role)) {
                    pomoApplication.role = role;
                }

                pomoApplication.setPushId(pushId);
                pomoApplication.usesAuthentication(useAuthentication);

                pomoApplications.add(pomoApplication);
            }

        } catch (Resources.NotFoundException ex) {
            Log.e("ApplicationList", "Failed to read properties");
        }

        return pomoApplications;
    }

    /**
     * Data lines are key=value or key:value, where the key is <id>_<property>; e.g. app1_url=...
     * goes into app1's map under url. Consecutive lines with the same id (case-insensitive) fill
     * one map, and a new map starts whenever the id changes, so lines for one id split by another
     * id give two entries. Property names keep their case, so loadApplications finds only
     * lowercase ones.
     */
    static List<Map<String, String>> parseEntries(String appList) {
        Scanner scanner = new Scanner(appList);
        String previousId = "";
        List<Map<String, String>> result = new ArrayList<>();
        Map<String, String> current = null;
        while(scanner.hasNextLine()) {
            String line = scanner.nextLine();
            if (isIgnorableLine(line)) {
                continue;
            }
            else if (isRolePolicyLine(line)) {
                parseRolePolicyLine(line);
                continue;
            }
            else if (BuildConfig.BYOD_MODE && isMinVersionLine(line)) {
                String[] keyAndValue = splitKeyValue(line);
                if (keyAndValue == null) {
                    continue;
                }

                String minVersion = keyAndValue[1];
                // Compares the installed version with the configured minimum. A malformed value
                // throws IllegalArgumentException.
                checkMinVersion(BuildConfig.VERSION_NAME, minVersion);
                continue;
            }

            String[] keyAndValue = splitKeyValue(line);
            if (keyAndValue == null) {
                continue;
            }
            String key = keyAndValue[0];
            String value = keyAndValue[1];

            // The last underscore splits id from property, so my_app_url gives id my_app and
            // property url.
            int separatorIndex = key.lastIndexOf("_");
            if (separatorIndex == -1) {
                continue;
            }
            String id = key.substring(0,  separatorIndex);
            String propertyName = key.substring(separatorIndex +1);

            if (!id.equalsIgnoreCase(previousId)) {
                current = new HashMap<String, String>();
                result.add(current);
                previousId = id;
            }
            Logger.i("Putting propertyName: " + propertyName + ", value: " + value);
            current.put(propertyName,  value);
        }
        return result;
    }

    /**
     * Sets the launcher's too-old flag when the installed version encodes lower than the
     * configured minimum, e.g. 1.9.5 (10905) against 1.10.0 (11000). The flag is only set here,
     * never cleared.
     */
    private static void checkMinVersion(String buildVersionName, String currentString) {
        int current, factual;
        try {
            factual = parseVersion(buildVersionName);
            current = parseVersion(currentString);
        }
        catch (IllegalStateException ex) {
            throw new IllegalArgumentException("Failed to perform up-to-date check since version info is corrupt");
        }

        if (factual < current) {
            MainLauncherActivity.installedVersionIsTooOld = true;
        }
    }

    /**
     * Returns false if any comma-separated package is not installed; a null or empty list means no
     * requirement.
     */
    private static boolean hasRequiredPackages(PackageManager packageManager, String packages) {
		if (packages != null && packages.length() != 0) {
			String[] packageNames = packages.split(",");
			try {
				for (String packageName : packageNames) {
					packageManager.getPackageInfo(packageName, 0);
				}
			} catch (PackageManager.NameNotFoundException ex) {
				return false;
			}
		}

		return true;
	}

    /**
     * Encodes major.minor.revision as major*10000 + minor*100 + revision, e.g. 1.10.0 gives 11000.
     * Each part has at most two digits, so the encoding keeps version order. Null or malformed
     * input is reported remotely and throws IllegalStateException.
     */
    static int parseVersion(String versionName) {
        // expects version string such as 1.10.0
        if (versionName == null || !versionName.trim().matches("^([0-9]{1,2})\\.([0-9]{1,2})\\.([0-9]{1,2})$")) {
            String message = "Version name " + versionName + " is not properly formatted or null!";
            Logger.remote(message, "POMO_VERSION_UPDATE_CHECK_FAILED");
            throw new IllegalStateException(message);
        }
        Pattern major_minor = Pattern.compile("^([0-9]{1,2})\\.([0-9]{1,2})\\.([0-9]{1,2})$");
        Matcher matcher = major_minor.matcher(versionName.trim());
        // matches() must run before group() can be read; the format was already checked above, so
        // it succeeds.
        matcher.matches();

        int major = Integer.parseInt(matcher.group(1));
        int minor = Integer.parseInt(matcher.group(2));
        int revision = Integer.parseInt(matcher.group(3));

        return major * 10000 + minor * 100 + revision;
    }

    /**
     * Reloads and reparses the config on every call, then filters for folderId, which must not be
     * null; the top level is the empty string. Apps in other folders go first, and inside a folder
     * all folders are removed, so folders show only at the top level. When logged out, only
     * non-folder apps visible without login remain. The rest are dropped if the role check denies
     * while logged in, or if they cannot be launched.
     */
    public static List<PomoApplication> build(Context context, Session session, boolean loggedIn, String folderId) {
        List<PomoApplication> appList = loadApplications(context, RemoteConfig.getApplicationList(context));
        for (Iterator<PomoApplication> iterator = appList.iterator(); iterator.hasNext();) {
            PomoApplication pomoApplication = iterator.next();
            String currentFolderId = pomoApplication.folderId != null ? pomoApplication.folderId : "";
            if (!currentFolderId.equalsIgnoreCase(folderId) && !(pomoApplication instanceof AppFolder)) {
            	// remove apps in other folders
                iterator.remove();
            }
            else if (!folderId.isEmpty() && pomoApplication instanceof AppFolder) {
                // nested folder, remove
                iterator.remove();
            }
            else if (!loggedIn && (pomoApplication instanceof AppFolder || !pomoApplication.isVisibleWithoutLogin())) {
                // when logged out, show only non-folder apps visible without login
                iterator.remove();
            }
            else {
                // rolePolicy was just set by the parse above, or keeps an earlier value if this
                // config has none.
                ApplicationRoleChecker.Result access = ApplicationRoleChecker.checkRole(pomoApplication, session, rolePolicy);
                if (loggedIn && access == ApplicationRoleChecker.Result.DENY) {
                    iterator.remove();
                    continue;
                }
                if (!pomoApplication.isLaunchable(context)) {
                    // app not launchable
                    iterator.remove();
                }
            }
        }
        return appList;
    }

    /**
     * Splits at the separator chosen by indexOfSeparator and trims both sides; returns null when
     * the line has none.
     */
    static String[] splitKeyValue(String line) {

        int separatorIndex = indexOfSeparator(line);
        if (separatorIndex == -1) {
            return null;
        }
        return new String[] {
                line.substring(0, separatorIndex).trim(),
                line.substring(separatorIndex + 1).trim()
        };
    }

    private static boolean isMinVersionLine(String line) {
        return line.trim().toLowerCase().startsWith("application_min_version");
    }

    /**
     * Stores prompt lines in policyPrompts and any other application_role_policy line as
     * rolePolicy; any exception is logged and the line ignored.
     */
    private static void parseRolePolicyLine(String line) {
        try {
            if (TextUtils.isEmpty(line)) {
                return;
            }

            String keyAndValue[] = splitKeyValue(line);
            if (keyAndValue == null) {
                return;
            }

            String key = keyAndValue[0];
            String value = keyAndValue[1];
            // Prompt keys are checked first because they also start with the policy prefix. They
            // are stored in lowercase, as getPolicyPrompt looks them up.
            if (key.toLowerCase().startsWith("application_role_policy_prompt")) {
                policyPrompts.put(key.toLowerCase(), value);
            } else if (key.toLowerCase().startsWith("application_role_policy")) {
                rolePolicy = value;
            }

        } catch (Exception exception) {
            Logger.w("Failed to parse " + line+ ". Exception: " + exception.getMessage());
        }
    }

    /**
     * Case-insensitive prefix test on the trimmed line; prompt lines match too, so parseEntries
     * sends them here as well.
     */
    private static boolean isRolePolicyLine(String line) {
        if (TextUtils.isEmpty(line)) {
            return false;
        }
        if (line.trim().toLowerCase().startsWith("application_role_policy")) {
            return true;
        }
        return false;
    }

    private static boolean isIgnorableLine(String line) {
        if (TextUtils.isEmpty(line)) {
            return true;
        }
        if (line.trim().startsWith("#")) {
            return true;
        }
        return false;
    }

    /**
     * Falls back to en only when the language is empty; returns null if no prompt exists for that
     * language.
     */
    public static String getPolicyPrompt(Context context) {
        String language = getLanguage(context);
        language = TextUtils.isEmpty(language) ? "en" : language;
        return policyPrompts.get("application_role_policy_prompt-" + language);
    }

    /**
     * Picks the earliest separator, e.g. a:b=c splits at ':' (index 1). The first separator's
     * index is taken as it is; a later one replaces it only when found at a position above zero
     * and before it.
     */
    private static int indexOfSeparator(String line) {
        int result = -1;
        for (char ch : separators) {
            int index = line.indexOf(ch);
            if (result < 0 || (index > 0 && index < result)) {
                result = index;
            }
        }
        return result;
    }
    private static final char[] separators = {'=', ':'};
}
