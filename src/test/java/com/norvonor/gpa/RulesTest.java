/*
 * Checks standalone helpers against fixed answers under Robolectric: TeaCipher and Base64Encoder
 * outputs, channel values read from a tag entry inside the APK zip before falling back when no tag
 * is found, and parsing of rgba() colour strings into packed colours.
 */
package com.norvonor.gpa;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;

import com.app.mgdata.core.Base64Encoder;
import com.app.mgdata.core.ChannelInfo;
import com.app.mgdata.device.crypto.TeaCipher;
import com.norvonor.utils.ColorUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void teaCipherAndBase64OnKnownValues() {
        // The two keys sit on either side of 16 bytes, so one is padded and one cut, and the
        // second plaintext holds multi-byte UTF-8 characters.
        assertEquals("bjz/S2f3Xkxr08hu", TeaCipher.encrypt("hello", "key"));
        assertEquals("6mIngafIYKvoLRmNv5YX4Xigfv0=", TeaCipher.encrypt("数据 analytics", "0123456789abcdefXYZ"));
        assertEquals("", TeaCipher.encrypt("", "key"));
        // Lengths 0 to 5 give every remainder modulo 3, so the no-padding, one '=' and two '='
        // cases are each compared with the JDK encoder.
        for (int length = 0; length <= 5; length++) {
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                // Before the cast the bytes run 250, 189, 128, 67, 6, so the first three are
                // negative as Java bytes and must be masked to 0..255 to encode right.
                bytes[i] = (byte) (250 - 61 * i);
            }
            assertEquals(Base64.getEncoder().encodeToString(bytes), new String(Base64Encoder.encode(bytes)));
        }
    }

    @Test
    public void channelsFromApkTagElseMetaData() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File apk = tmp.newFile("tagged.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            // The entry has no content; the three values come from the parts of its name after
            // mgchannel_, split on underscores.
            zip.putNextEntry(new ZipEntry("META-INF/mgchannel_a1_b2_c3"));
        }
        context.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("a1", ChannelInfo.getChannel(context));
        assertEquals("b2", ChannelInfo.getQdChannel(context));
        assertEquals("c3", ChannelInfo.getChannelName(context));
        // The sub-channel takes the third part as well.
        assertEquals("c3", ChannelInfo.getSubChannel(context));

        // Pointing sourceDir at a file that does not exist leaves no tag to find, so the fallback
        // values are returned.
        context.getApplicationInfo().sourceDir = new File(tmp.getRoot(), "missing.apk").getPath();
        assertEquals("1001", ChannelInfo.getChannel(context));
        assertEquals("1", ChannelInfo.getQdChannel(context));
        assertEquals("official", ChannelInfo.getChannelName(context));
        assertEquals("default", ChannelInfo.getSubChannel(context));
        // Once qd_code is removed from the meta-data the qd channel changes from 1 to p1, so the 1
        // above came from qd_code.
        org.robolectric.Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.remove("qd_code");
        assertEquals("p1", ChannelInfo.getQdChannel(context));
    }

    @Test
    public void parseRgbaWithAlphaBounds() {
        // Alpha scales by 255: 0.5 gives 127.5, expected as 128, while 0 and 1 map to the ends 0
        // and 255; spaces after the commas are accepted.
        assertEquals(Color.argb(128, 255, 0, 10), ColorUtils.parseRgba("rgba(255, 0, 10, 0.5)"));
        assertEquals(Color.argb(0, 1, 2, 3), ColorUtils.parseRgba("rgba(1,2,3,0)"));
        assertEquals(Color.argb(255, 1, 2, 3), ColorUtils.parseRgba("rgba(1,2,3,1)"));
    }
}
