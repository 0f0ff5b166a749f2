package posti.mobile.postimobile.viewmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.SpannedString;

import com.jalviza.pomo.client.apiv3.Session;
import com.jalviza.pomo.client.apiv3.SessionFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import posti.mobile.postimobile.AppListFixtures;
import posti.mobile.postimobile.viewmodels.apps.PomoApplication;

@RunWith(RobolectricTestRunner.class)
public class ApplicationListTest {

    private static final String LIST = "application_role_policy=enforce\n"
            + "tools_foldername=tools\ntools_description=Tools\n"
            + "tools_a_url=https://a.example/\ntools_a_folder=TOOLS\ntools_a_description=In folder\n"
            + "top_url=https://top.example/\ntop_description=Top\ntop_visible-without-login=true\n"
            + "boss_url=https://boss.example/\nboss_description=Boss\nboss_role=boss\n"
            + "need_url=https://need.example/\nneed_description=Needs\n"
            + "need_required-packages=com.example.present,com.example.missing\n"
            + "mail_packagename=com.example.mail\nmail_description=Mail";

    private final Context context = RuntimeEnvironment.getApplication();

    /** The parser keeps language, policy and prompts in statics; no test sees another's. */
    @Before
    @After
    public void clearStatics() throws Exception {
        for (String name : new String[]{"cachedLanguage", "rolePolicy"}) {
            Field field = ApplicationList.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field prompts = ApplicationList.class.getDeclaredField("policyPrompts");
        prompts.setAccessible(true);
        ((Map<?, ?>) prompts.get(null)).clear();
    }

    private List<String> titles(Session session, boolean loggedIn, String folderId) {
        List<String> titles = new ArrayList<>();
        for (PomoApplication app : ApplicationList.build(context, session, loggedIn, folderId)) {
            titles.add(app.title);
        }
        return titles;
    }

    @Test
    public void parseEntriesGroupsAdjacentLinesByIdAndSkipsCommentsAndSettings() {
        List<Map<String, String>> entries = ApplicationList.parseEntries(String.join("\n",
                "# comment",
                "",
                "   # indented comment",
                "mail_1_packagename = com.mail",
                "MAIL_1_url: https://mail.example/?a=b",
                "no separator",
                "nounderscore=x",
                "application_role_policy=ignore",
                "application_role_policy_prompt-en=Open anyway?",
                "web_url=https://web.example/",
                "mail_1_description=Again"));

        assertEquals(List.of(Map.of("packagename", "com.mail", "url", "https://mail.example/?a=b"),
                Map.of("url", "https://web.example/"), Map.of("description", "Again")), entries);
        assertEquals("ignore", ApplicationList.rolePolicy);
        assertEquals("Open anyway?", ApplicationList.getPolicyPrompt(context));
    }

    @Test
    public void parseVersionEncodesThreePartsAndRejectsOtherForms() {
        assertEquals(11000, ApplicationList.parseVersion("1.10.0"));
        assertEquals(10203, ApplicationList.parseVersion(" 1.2.3 "));
        assertTrue(ApplicationList.parseVersion("1.9.99") < ApplicationList.parseVersion("1.10.0"));
        for (String bad : new String[]{null, "1.2", "1.2.3.4", "1.100.0", "1.a.0"}) {
            try {
                ApplicationList.parseVersion(bad);
                fail("accepted " + bad);
            } catch (IllegalStateException expected) {
            }
        }
    }

    @Test
    public void buildFiltersByFolderLoginRoleAndRequiredPackages() throws Exception {
        AppListFixtures.saveAppList(LIST);
        PackageInfo present = new PackageInfo();
        present.packageName = "com.example.present";
        shadowOf(context.getPackageManager()).installPackage(present);

        // Top level: the folder and top-level apps; the role app is denied without a session, the
        // app missing a required package is skipped, the uninstalled managed app is not launchable.
        assertEquals(List.of("Tools", "Top"), titles(null, true, ""));
        assertEquals(List.of("In folder"), titles(null, true, "tools"));
        assertEquals(List.of("Top"), titles(null, false, ""));

        String token = AppListFixtures.token("boss");
        assertEquals(List.of("Tools", "Top", "Boss"), titles(SessionFactory.createSession(token, token), true, ""));

        AppListFixtures.saveAppList(LIST.replace("policy=enforce", "policy=ignore"));
        assertEquals(List.of("Tools", "Top", "Boss"), titles(null, true, ""));
    }

    @Test
    @Config(qualifiers = "fi")
    public void descriptionFallsBackFromLanguageToPlainToEnglishToPackage() {
        AppListFixtures.saveAppList(String.join("\n",
                "a_url=https://a/", "a_description=Plain", "a_description-fi=Suomi", "a_description-en=English",
                "b_url=https://b/", "b_description=Plain", "b_description-en=English",
                "c_url=https://c/", "c_description-en=English",
                "d_url=https://d/", "d_packagename=com.example.d",
                "e_url=https://e/", "e_packagename=com.example.e"));
        PackageInfo styled = new PackageInfo();
        styled.packageName = "com.example.e";
        styled.applicationInfo = new ApplicationInfo();
        styled.applicationInfo.packageName = "com.example.e";
        styled.applicationInfo.nonLocalizedLabel = new SpannedString("Styled");
        shadowOf(context.getPackageManager()).installPackage(styled);

        assertEquals(List.of("Suomi", "Plain", "English", "com.example.d", "Styled"), titles(null, true, ""));
    }
}
