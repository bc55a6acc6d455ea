/*
 * Checks under Robolectric that the app's caches return what was put into them, that
 * IconFontTextview loads the icon font from assets whether built in code or from XML attributes,
 * and that every resource id pinned in public.xml equals the field in both R classes. The cache
 * tests read back through fresh instances or straight from shared preferences. That way they check
 * stored state, not just the object that was written to.
 */
package com.torlaren.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.torlaren.common.data.cache.SPrefHelper;
import com.torlaren.common.json.JsonHelper;
import com.torlaren.vip.data.Constants;
import com.torlaren.vip.data.cache.CityCache;
import com.torlaren.vip.data.cache.SearchListCache;
import com.torlaren.vip.data.cache.UserInfoCache;
import com.torlaren.vip.data.model.city.CityModel;
import com.torlaren.vip.data.model.user.User;
import com.torlaren.vip.data.model.user.UserLoginInfo;
import com.torlaren.vip.view.IconFontTextview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The app's caches, its icon font view, and the resource ids that com.torlaren.ui.R holds by hand. */
@RunWith(RobolectricTestRunner.class)
public class AppPartsTest {

    @Test
    public void userInfoCacheKeepsUserAndLoginInfoUntilCleared() {
        // Robolectric gives each test empty shared preferences, so nothing is stored yet. The
        // Handle getter then yields an object with empty account and password, where
        // getUserLoginInfo gives null once cleared.
        UserInfoCache cache = UserInfoCache.getInstance();
        UserLoginInfo empty = cache.getUserLoginInfoHandle();
        assertEquals("", empty.getAccount());
        assertEquals("", empty.getPassword());

        User user = new User();
        user.setId("7");
        user.setName("张三");
        cache.putUserInfo(user);
        cache.putUserLoginInfo(new UserLoginInfo("zhang", "secret"));
        // Reads the raw string under USERINFO_CACHE in the CACHE_SCHEMA preferences and parses it
        // as JSON, proving putUserInfo wrote the user there and not only into memory.
        String stored = new SPrefHelper(Constants.User.CACHE_SCHEMA).getString(Constants.User.USERINFO_CACHE);
        assertEquals("张三", JsonHelper.getObjectByStr(stored, User.class).getName());
        assertEquals("7", cache.getUserInfo().getId());
        assertEquals("secret", cache.getUserLoginInfoHandle().getPassword());

        // clearUserInfo drops only the user: the login info stays, so its account is still
        // "zhang". Only clearAll removes it.
        cache.clearUserInfo();
        assertNull(cache.getUserInfo());
        assertEquals("zhang", cache.getUserLoginInfo().getAccount());
        cache.clearAll();
        assertNull(cache.getUserLoginInfo());
    }

    @Test
    public void cityAndSearchCachesKeepWhatWasPut() {
        CityModel city = new CityModel();
        city.setId("21");
        city.setName("上海");
        CityCache.getInstance().setCityInfo(city);
        CityCache.getInstance().setEvaluateType("good");
        SearchListCache.getInstance().putSearchList(Arrays.asList("a", "b"));
        SearchListCache.getInstance().putTypeList(Arrays.asList("t"));

        // Each read uses a new instance, so the values must live outside the singleton that stored
        // them.
        assertEquals("上海", new CityCache().getCityInfo().getName());
        assertEquals("good", new CityCache().getEvaluateType());
        assertEquals(Arrays.asList("a", "b"), new SearchListCache().getSearchList());
        assertEquals(Arrays.asList("t"), new SearchListCache().getTypeList());
        // Clearing the search cache leaves the city cache alone, as the last assertion checks.
        SearchListCache.getInstance().clearSearchCache();
        assertNull(new SearchListCache().getSearchList());
        assertEquals("21", new CityCache().getCityInfo().getId());
    }

    @Test
    public void iconFontTextviewUsesTheAssetFontInCodeAndFromXml() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String font = "iconfont/fontawesome-webfont.ttf";
        // Robolectric's shadow typeface reports the asset path it was created from as its family
        // name, so this checks the font came from that asset.
        assertEquals(font, shadowOf(new IconFontTextview(activity).getTypeface()).getFontDescription().getFamilyName());
        // The two-argument constructor is the one layout inflation uses; the attribute set carries
        // only a text value.
        IconFontTextview fromXml = new IconFontTextview(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "x").build());
        assertEquals(font, shadowOf(fromXml.getTypeface()).getFontDescription().getFamilyName());
    }

    /** Every id pinned in public.xml is the one aapt generated and the one ui.R holds. */
    @Test
    public void uiRIdsAreTheGeneratedOnes() throws Exception {
        // The path is relative to the module directory, which is the working directory when the
        // tests run.
        String xml = new String(Files.readAllBytes(new File("src/main/res/values/public.xml").toPath()), "UTF-8");
        Matcher m = Pattern.compile("type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x(\\w+)\"").matcher(xml);
        int pinned = 0;
        while (m.find()) {
            // Parsing as long and then casting keeps the 32-bit pattern even for ids above
            // Integer.MAX_VALUE: "ffffffff" gives 4294967295L, which casts to -1.
            int id = (int) Long.parseLong(m.group(3), 16);
            // The resource name is the assertion message, so a mismatch names the resource.
            assertEquals(m.group(2), id, field(com.torlaren.ui.R.class, m.group(1), m.group(2)));
            assertEquals(m.group(2), id, field(com.torlaren.vip.R.class, m.group(1), m.group(2)));
            pinned++;
        }
        // The count fails the test if the pattern stops matching, for example when attribute order
        // changes. Without it, zero matches would pass. It must change whenever entries are added
        // to or removed from public.xml.
        assertEquals(67, pinned);
    }

    /**
     * Looks up the nested class, for example R$id, and its public static field, reading it with a
     * null target. A missing class or field throws, which fails the test.
     */
    private static int field(Class<?> r, String type, String name) throws Exception {
        Field field = Class.forName(r.getName() + "$" + type).getField(name);
        return field.getInt(null);
    }
}
