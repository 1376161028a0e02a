/*
 * Checks that the language passed to init becomes the locale of ResourcesUtil's resources, for
 * three known codes and one language-region code.
 */
package com.valrovan.official.util;

import static org.junit.Assert.assertEquals;

import com.valrovan.official.OfficialTestBase;

import java.util.Locale;

import org.junit.Test;

public class ResourcesUtilTest extends OfficialTestBase {

    @Test
    public void theInitLanguageSetsTheLocale() {
        // "xx-rYY" uses the resource qualifier form and must yield language xx with region YY.
        String[] languages = {"zh", "tw", "en", "xx-rYY"};
        Locale[] locales = {Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Locale.ENGLISH, new Locale("xx", "YY")};
        for (int i = 0; i < languages.length; i++) {
            init(languages[i]);
            assertEquals(locales[i], ResourcesUtil.get().getResources().getConfiguration().locale);
        }
    }
}
